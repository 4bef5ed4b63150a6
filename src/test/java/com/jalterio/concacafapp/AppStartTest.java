package com.jalterio.concacafapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalterio.concacafapp.scores.ScoresFragment;
import com.jalterio.concacafapp.wizard.ConfigWizardActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app's start as a user runs it: the launcher's wizard, then the home screen's drawer. Also the
 * README's start command, which prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        FirebaseStandIn.start();
    }

    @Test
    public void wizardLeadsToTheHomeDrawerAndScores() throws Exception {
        final ConfigWizardActivity wizard = Robolectric.buildActivity(ConfigWizardActivity.class).setup().get();
        final RecyclerView teams = (RecyclerView) wizard.findViewById(R.id.fragment_favorite_teams_recycler_view);
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.texts(teams).contains("Vancouver Whitecaps");
            }
        });
        System.out.println("First screen: " + Ui.texts(wizard.getWindow().getDecorView()));
        assertTrue(Ui.texts(teams).containsAll(Arrays.asList("CANCEL", "SAVE", "Club América", "Mexico")));

        Ui.tap(wizard.findViewById(R.id.cancel_button));
        FirebaseStandIn.await(visible(wizard.getWindow().getDecorView(), R.id.social_continue_button));
        Ui.tap(wizard.findViewById(R.id.social_continue_button));
        FirebaseStandIn.await(visible(wizard.getWindow().getDecorView(), R.id.cancel_button));
        Ui.tap(wizard.findViewById(R.id.cancel_button));

        Intent next = shadowOf(wizard).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(wizard.isFinishing());

        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.DrawerLayout);
        drawer.openDrawer(GravityCompat.START, false);
        final RecyclerView menu = (RecyclerView) home.findViewById(R.id.RecyclerView);
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.texts(menu).size() == 11;
            }
        });
        List<String> rows = Ui.texts(menu);
        assertEquals(Arrays.asList("Scores", "Standings", "News", "Teams", "Videos", "Compare", "Settings",
                "Competitions", "All competitions", "CONCACAF Champions League", "CONCACAF Gold Cup"), rows);
        assertFalse(rows.contains("CONCACAF Champions League 2015-16"));

        // The drawer taps open a section in the container; its close animation never ends here,
        // so one tap is made.
        final Fragment first = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(first instanceof ScoresFragment);
        Ui.tap(menu.getChildAt(1));
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
                return shown instanceof ScoresFragment && shown != first;
            }
        });
    }

    static Callable<Boolean> visible(final View root, final int id) {
        return new Callable<Boolean>() {
            public Boolean call() {
                View view = root.findViewById(id);
                return view != null && view.isShown() && view.getWidth() > 0;
            }
        };
    }
}
