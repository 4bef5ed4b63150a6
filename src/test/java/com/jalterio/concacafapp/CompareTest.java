/*
 * Drives the Compare section end to end. start opens the home screen, waits for players, taps
 * drawer row 6 and waits for the header's player1_icon. pick walks one header slot through the
 * teams list and a roster, then back to Compare. assertRow polls row until a stat's two values
 * match. Every wait goes through FirebaseStandIn.await, which idles the main looper until the
 * condition holds or 20 seconds pass. Both tests depend on the backing data holding the named
 * teams, players and stats.
 */
package com.jalterio.concacafapp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** Drawer "Compare": each slot picks a team, then a player; rows show both players' stats. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CompareTest {

    @Test
    public void bothSlotsPickAPlayerAndTheRowsShowTheirStats() throws Exception {
        HomeActivity home = start();
        pick(home, R.id.player1_icon, "Club América", "Carlos Ramírez");
        // Only slot 1 is filled, so player 2's side is empty and the joined value ends in a bare
        // separator.
        assertRow(home, "Goals", "5|");
        assertRow(home, "Minutes played", "217|");

        pick(home, R.id.player2_icon, "Costa Rica", "Jorge Ochoa");
        // Filling slot 2 must leave slot 1's pick in place.
        assertEquals("Carlos Ramírez", text(home, R.id.player1_name));
        assertRow(home, "Goals", "5|0");
        assertRow(home, "Assists", "0|1");
        assertRow(home, "Minutes played", "217|236");
        assertRow(home, "Yellow cards", "2|3");
    }

    @Test
    public void aNewPlayerBlanksTheOldValuesOfAStatOnlyTheOtherHas() throws Exception {
        HomeActivity home = start();
        pick(home, R.id.player1_icon, "Club América", "Diego Torres");
        pick(home, R.id.player2_icon, "Mexico", "Kevin Bradley");
        assertRow(home, "Assists", "1|5");
        // Javier Castillo has no assists: the row stays with player 2's value only.
        pick(home, R.id.player1_icon, "Tigres UANL", "Javier Castillo");
        // Both players have goals, so player 1's side now reads Javier Castillo's value while
        // player 2's side keeps Kevin Bradley's.
        assertRow(home, "Goals", "1|4");
        // The left side must be the empty string, not Diego Torres's old 1, so the earlier value
        // in the row is cleared.
        assertRow(home, "Assists", "|5");
    }

    /**
     * Players are waited for before Compare opens, so the roster step inside pick can find them.
     */
    private static HomeActivity start() throws Exception {
        HomeActivity home = AppRun.home();
        TeamsTest.waitForPlayers();
        // Drawer row 6 is the Compare section in this menu.
        AppRun.tapDrawerRow(home, R.id.DrawerLayout, R.id.RecyclerView, 6);
        FirebaseStandIn.await(AppRun.shown(home.getWindow().getDecorView(), R.id.player1_icon));
        return home;
    }

    /** Taps a slot of the header, then the team, then the player, and waits for Compare again. */
    private static void pick(final HomeActivity home, int slot, String team, final String player) throws Exception {
        Ui.tap(home.findViewById(slot));
        TeamsTest.until(home, R.id.fragment_teams2_teams_recycler_view, team);
        Ui.tap(StandingsTest.textView(home.findViewById(R.id.fragment_teams2_teams_recycler_view), team));
        TeamsTest.until(home, R.id.fragment_roster_players_recycler_view, player);
        Ui.tap(StandingsTest.textView(home.findViewById(R.id.fragment_roster_players_recycler_view), player));
        // The return to Compare counts only when the header icon is present again and the chosen
        // player's name is among the content's texts. Checking the icon alone could pass before
        // the new pick is shown.
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return home.findViewById(R.id.player1_icon) != null
                        && Ui.texts(home.findViewById(android.R.id.content)).contains(player);
            }
        });
    }

    /** Waits until the stat's row shows these values (player 1's and player 2's, joined by "|"). */
    private static void assertRow(final HomeActivity home, final String label, final String values) throws Exception {
        // A timed-out poll is caught and replaced by assertEquals on one more read. The failure
        // then names the stat and shows the expected and actual values, not only the generic
        // timeout message.
        try {
            FirebaseStandIn.await(new Callable<Boolean>() {
                public Boolean call() {
                    return values.equals(row(home, label));
                }
            });
        } catch (AssertionError timedOut) {
            assertEquals(label, values, row(home, label));
        }
    }

    /**
     * Finds the label's TextView and reads the two value TextViews from its parent, the row. For
     * example, Goals with 5 and an empty right side gives "5|". It returns null while the label is
     * not shown; null never equals values, so assertRow keeps polling.
     */
    private static String row(HomeActivity home, String label) {
        TextView name = StandingsTest.textView(home.findViewById(android.R.id.content), label);
        if (name == null)
            return null;
        View row = (View) name.getParent();
        return text(row, R.id.player1_text) + "|" + text(row, R.id.player2_text);
    }

    private static String text(HomeActivity home, int id) {
        return text(home.findViewById(android.R.id.content), id);
    }

    /**
     * Throws NullPointerException if the id is absent under root, so callers pass ids that exist
     * in the row or the content view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
