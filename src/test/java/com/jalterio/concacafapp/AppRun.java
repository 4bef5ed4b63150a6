package com.jalterio.concacafapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalterio.concacafapp.wizard.ConfigWizardActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** Test helper: runs the app from its launcher as a user does, up to its home screen. */
public final class AppRun {

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private AppRun() {
    }

    /** Starts the launcher and waits until the wizard's first step lists the favourite teams. */
    public static ConfigWizardActivity startWizard() throws Exception {
        return wizardRun().get();
    }

    /** The wizard's run, once its first step lists the favourite teams. */
    public static ActivityController<ConfigWizardActivity> wizardRun() throws Exception {
        // FirebaseStandIn starts before the activity, because the activity's onCreate already
        // starts loading the editions.
        FirebaseStandIn.start();
        // setup takes the activity through create, start and resume, as a launch does.
        ActivityController<ConfigWizardActivity> run = Robolectric.buildActivity(ConfigWizardActivity.class).setup();
        final ConfigWizardActivity wizard = run.get();
        final ConcacafApplication app = (ConcacafApplication) wizard.getApplication();
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                View teams = wizard.findViewById(R.id.fragment_favorite_teams_recycler_view);
                // Ready only when the team list shows and both current editions are in the
                // application's map.
                return teams != null && Ui.texts(teams).contains("Panama") && app.getCurrentEditions().size() == 2;
            }
        });
        return run;
    }

    /** Cancel, Continue, Cancel through the wizard: the activity it starts then, not yet created. */
    public static Intent skipWizard(ConfigWizardActivity wizard) throws Exception {
        View root = wizard.getWindow().getDecorView();
        // Each step is awaited before its button is tapped, because the replace of the step runs
        // later on the main looper.
        Ui.tap(wizard.findViewById(R.id.cancel_button));
        FirebaseStandIn.await(shown(root, R.id.social_continue_button));
        Ui.tap(wizard.findViewById(R.id.social_continue_button));
        FirebaseStandIn.await(shown(root, R.id.cancel_button));
        Ui.tap(wizard.findViewById(R.id.cancel_button));
        // Only the intent is returned; creating the activity is left to the caller.
        return shadowOf(wizard).getNextStartedActivity();
    }

    /** The home screen, reached from the launcher through the wizard. */
    public static HomeActivity home() throws Exception {
        return homeRun().get();
    }

    /** The home screen's run, which a test stops and starts as the user leaves and returns. */
    public static ActivityController<HomeActivity> homeRun() throws Exception {
        // Home is built from the intent the wizard started, as the system would build it.
        return Robolectric.buildActivity(HomeActivity.class, skipWizard(startWizard())).setup();
    }

    /** Opens the drawer (without its animation, which never ends here): its list, once shown. */
    public static RecyclerView openDrawer(AppCompatActivity activity, int drawerId, int listId) throws Exception {
        ((DrawerLayout) activity.findViewById(drawerId)).openDrawer(GravityCompat.START, false);
        // Opening without animation lets the list be shown at once.
        RecyclerView menu = (RecyclerView) activity.findViewById(listId);
        FirebaseStandIn.await(shown(menu, listId));
        return menu;
    }

    /** Taps a row of the opened drawer, then closes the drawer where its animation would end. */
    public static void tapDrawerRow(AppCompatActivity activity, int drawerId, int listId, int position) throws Exception {
        Ui.tap(openDrawer(activity, drawerId, listId).getLayoutManager().findViewByPosition(position));
        ((DrawerLayout) activity.findViewById(drawerId)).closeDrawer(GravityCompat.START, false);
        // Runs the work posted by the tap and the close before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view with this id under root is shown and laid out. */
    public static Callable<Boolean> shown(final View root, final int id) {
        return new Callable<Boolean>() {
            public Boolean call() {
                View view = root.getId() == id ? root : root.findViewById(id);
                // A width above 0 means the view has been laid out; isShown alone is already true
                // before layout.
                return view != null && view.isShown() && view.getWidth() > 0;
            }
        };
    }
}
