/*
 * Exercises the settings section and the wizard against the backing data. Favourites and
 * notifications are saved through dialogs, sign-in and sign-out change the status text, the saved
 * choices survive a restart, and a save writes preferences under a user's node. row polls find for
 * a RecyclerView child that is laid out and holds the text, so taps land on bound rows. ticked,
 * tapWhenShown and text each wait before they read or tap. The last test clears users/u-1001 first
 * and then listens on it until the saved map arrives.
 */
package com.jalterio.concacafapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.jalterio.concacafapp.wizard.ConfigWizardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/** Settings (drawer section 7) and the wizard's sign-in and notifications steps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SettingsTest {

    /** The list row under root that shows the text, once it is there. */
    private static View row(final View root, final String text) throws Exception {
        // The match is assigned inside the condition, so the polled result is returned without a
        // second search. Throws AssertionError after 20 seconds if no row holds the text.
        final View[] found = new View[1];
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return (found[0] = find(root, text)) != null;
            }
        });
        return found[0];
    }

    /**
     * Searches depth-first, children in order. A view counts only if it is a direct child of a
     * RecyclerView and has nonzero width, so the same text elsewhere, such as in a title or a row
     * not yet laid out, is skipped. The row itself is returned, not its label.
     */
    private static View find(View view, String text) {
        if (view.getParent() instanceof RecyclerView && view.getWidth() > 0 && Ui.texts(view).contains(text))
            return view;
        // For a leaf view the loop condition fails at once, so leaves need no separate check.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private static boolean ticked(View root, String text) throws Exception {
        // Assumes the row contains a check_box; a row without one throws NullPointerException.
        return ((CheckBox) row(root, text).findViewById(R.id.check_box)).isChecked();
    }

    /**
     * Buttons appear only after a dialog or step is shown, so tapping without this wait could hit
     * a null view.
     */
    private static void tapWhenShown(View root, int id) throws Exception {
        FirebaseStandIn.await(AppRun.shown(root, id));
        Ui.tap(root.findViewById(id));
    }

    private static String text(View root, int id) throws Exception {
        FirebaseStandIn.await(AppRun.shown(root, id));
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsKeepsFavoritesAndNotificationsAndSignsInAndOut() throws Exception {
        HomeActivity home = AppRun.home();
        View root = home.getWindow().getDecorView();
        AppRun.tapDrawerRow(home, R.id.DrawerLayout, R.id.RecyclerView, 7);
        // A fresh run starts signed out.
        assertEquals("User is logged out", text(root, R.id.settings_user_status));

        tapWhenShown(root, R.id.settings_favorite_teams);
        Ui.tap(row(root, "Mexico"));
        assertTrue(ticked(root, "Mexico"));
        tapWhenShown(root, R.id.save_button);
        // Ticked again, then Cancel: the saved choice is what a restart shows.
        tapWhenShown(root, R.id.settings_favorite_teams);
        // Mexico is still ticked after the save, which shows the dialog reloads the stored choice.
        assertTrue(ticked(root, "Mexico"));
        Ui.tap(row(root, "Mexico"));
        assertFalse(ticked(root, "Mexico"));
        // Cancel must drop the untick. The restart check below proves Mexico stayed saved.
        tapWhenShown(root, R.id.cancel_button);

        tapWhenShown(root, R.id.settings_notifications);
        // Favorite teams is ticked, saved and the dialog reopened, to check that only that option
        // is stored while General Notifications stays off.
        Ui.tap(row(root, "Favorite teams"));
        tapWhenShown(root, R.id.save_button);
        tapWhenShown(root, R.id.settings_notifications);
        assertTrue(ticked(root, "Favorite teams"));
        assertFalse(ticked(root, "General Notifications"));
        tapWhenShown(root, R.id.cancel_button);

        // The same button toggles the sign-in: the first tap signs in as fan1 and the second signs
        // out.
        tapWhenShown(root, R.id.settings_login_button);
        assertEquals("User is logged in as fan1", text(root, R.id.settings_user_status));
        tapWhenShown(root, R.id.settings_login_button);
        assertEquals("User is logged out", text(root, R.id.settings_user_status));

        // Restart: the wizard's first step shows the saved favourite, and Scores' FAVORITES tab uses it.
        ConfigWizardActivity wizard = AppRun.startWizard();
        assertTrue(ticked(wizard.getWindow().getDecorView(), "Mexico"));
        // The wizard is skipped to get the home intent, so this new home reads the preferences
        // saved above.
        final HomeActivity again = Robolectric.buildActivity(HomeActivity.class,
                AppRun.skipWizard(wizard)).setup().get();
        AppRun.tapDrawerRow(again, R.id.DrawerLayout, R.id.RecyclerView, 1);
        FirebaseStandIn.await(AppRun.shown(again.getWindow().getDecorView(), R.id.tabs));
        // With a favourite saved, the FAVORITES tab shows its pager and not the no-favourite
        // placeholder.
        assertNotNull(again.findViewById(R.id.tab1_pager));
        assertNull(again.findViewById(R.id.placeholder_no_favorite_team_text));
    }

    @Test
    public void favoriteTeamsTellTheirListWhenEmptiedByARefreshOrALeave() throws Exception {
        // The controller is kept so the activity can be paused, stopped and restarted by hand.
        ActivityController<ConfigWizardActivity> run = AppRun.wizardRun();
        ConfigWizardActivity wizard = run.get();
        final RecyclerView teams = (RecyclerView) wizard.findViewById(R.id.fragment_favorite_teams_recycler_view);
        Callable<Boolean> listed = new Callable<Boolean>() {
            public Boolean call() {
                return Ui.texts(teams).contains("Panama");
            }
        };
        // A refresh of the wizard's first step must empty the list and tell it, and the teams then
        // reload until Panama is back.
        assertTrue(Ui.rowsInAdapterAfterRefresh(
                wizard.getSupportFragmentManager().findFragmentById(R.id.container).getView(), teams));
        FirebaseStandIn.await(listed);

        // Leaving the screen is the second way the list can be emptied, and it is checked while
        // the activity is stopped.
        run.pause().stop();
        assertTrue(Ui.rowsInAdapter(teams));
        run.start().resume();
        FirebaseStandIn.await(listed);
        // Panama must appear exactly once, since a reload that did not empty the list first would
        // list each team twice.
        assertEquals(1, Collections.frequency(Ui.texts(teams), "Panama"));
    }

    @Test
    public void wizardSocialStepSignsInThenGoesToNotifications() throws Exception {
        // Cancel on the first step leads on to the sign-in step.
        ConfigWizardActivity wizard = AppRun.startWizard();
        View root = wizard.getWindow().getDecorView();
        tapWhenShown(root, R.id.cancel_button);
        assertEquals("User is logged out", text(root, R.id.social_status));
        tapWhenShown(root, R.id.social_login_button);
        assertEquals("User is logged in as fan1", text(root, R.id.social_status));
        tapWhenShown(root, R.id.social_continue_button);
        // row fails when it times out, so these two calls assert that the notifications step lists
        // both options.
        row(root, "General Notifications");
        row(root, "Favorite teams");
    }

    @Test
    public void wizardSaveSignedInWritesThePreferencesUnderTheUser() throws Exception {
        // The server must be listening before the reference below is used; start returns at once
        // when port 5000 already answers.
        FirebaseStandIn.start();
        final Firebase user = new Firebase("http://localhost:5000/users/u-1001");
        // The sentinel "unset" becomes null only in the removal's completion callback. The null
        // check after the save therefore shows the old user data was cleared before the written
        // data is inspected.
        final Object[] value = {"unset"};
        user.removeValue(new Firebase.CompletionListener() {
            public void onComplete(FirebaseError error, Firebase ref) {
                value[0] = null;
            }
        });
        ConfigWizardActivity wizard = AppRun.startWizard();
        View root = wizard.getWindow().getDecorView();
        // Jamaica's key, 204, is what the saved favoriteTeams map must hold.
        Ui.tap(row(root, "Jamaica"));
        tapWhenShown(root, R.id.save_button);
        tapWhenShown(root, R.id.social_login_button);
        assertEquals("User is logged in as fan1", text(root, R.id.social_status));
        tapWhenShown(root, R.id.social_continue_button);
        Ui.tap(row(root, "General Notifications"));
        tapWhenShown(root, R.id.save_button);
        assertNull(value[0]);

        // The node was emptied, so the snapshot value stays null until the wizard's saved data
        // arrives, and the wait below ends at that point.
        user.addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            public void onCancelled(FirebaseError error) {
            }
        });
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return value[0] != null;
            }
        });
        // The map is copied into a TreeMap so its keys print sorted and the string compare does
        // not depend on the returned map's order.
        assertEquals("{favoriteTeams={204=true}, notifications={generalNotifications=true}}",
                new TreeMap<Object, Object>((Map<?, ?>) value[0]).toString());
    }
}
