/*
 * Covers the teams section. It checks the teams list for all current editions and its refresh,
 * then a team's detail, roster and biography. It also checks the same lists limited to one
 * competition, and that TeamsFragment2Adapter keeps the placeholder when a row is rebound while an
 * image load is running. until polls for an activity view that is shown and holds a text, then
 * returns what Ui.texts gives for that view. The compare tests reuse until and waitForPlayers.
 * Roster reads wait for Goalkeeper, a position text that appears once player rows are bound.
 */
package com.jalterio.concacafapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalterio.concacafapp.competitions.SimpleHomeActivity;
import com.jalterio.concacafapp.teams.Team;
import com.jalterio.concacafapp.teams.TeamsFragment2Adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Drawer "Teams": the teams of the current editions, a team's detail, roster and biography. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TeamsTest {

    @Test
    public void teamsListOpensDetailRosterAndBiography() throws Exception {
        HomeActivity home = AppRun.home();
        AppRun.tapDrawerRow(home, R.id.DrawerLayout, R.id.RecyclerView, 4);
        // Panama is waited for as one team of the combined list, which holds ten teams across both
        // editions.
        List<String> teams = until(home, R.id.fragment_teams2_teams_recycler_view, "Panama");
        assertEquals(10, teams.size());
        // A refresh must empty the list and tell it. The reload must then bring back exactly ten
        // teams, with no duplicates.
        refreshEmptiesAndTellsTheList(home, R.id.fragment_teams2_teams_recycler_view);
        teams = until(home, R.id.fragment_teams2_teams_recycler_view, "Panama");
        assertEquals(10, teams.size());
        assertTrue(teams.containsAll(Arrays.asList("Club América", "Tigres UANL", "FC Dallas", "Vancouver Whitecaps",
                "United States", "Mexico", "Costa Rica", "Jamaica", "Honduras")));

        // The match must be shown: textView skips views that are not VISIBLE.
        Ui.tap(StandingsTest.textView(home.findViewById(R.id.fragment_teams2_teams_recycler_view), "Jamaica"));
        assertEquals(Arrays.asList("Schedule", "Roster", "Biography"),
                until(home, R.id.teams_detail_fragment_recycler_view, "Biography"));
        View detail = home.findViewById(R.id.teams_detail_fragment_recycler_view);
        // The icon and back image show.
        assertTrue(AppRun.shown(detail, R.id.team_icon).call() && AppRun.shown(detail, R.id.team_back).call());

        // Without this wait the roster can open before the players load and show no rows.
        waitForPlayers();
        Ui.tap(StandingsTest.textView(detail, "Roster"));
        // Each player takes six texts (name, number, position, birth date, height and weight),
        // giving twelve for Jamaica's two players.
        assertEquals(Arrays.asList("Michael Reyna", "1", "Goalkeeper", "1991-07-15", "180 cm", "75 kg",
                "Christian Pulido", "8", "Midfielder", "1992-08-22", "183 cm", "80 kg"),
                rosterOnceLoaded(home));
        refreshEmptiesAndTellsTheList(home, R.id.fragment_roster_players_recycler_view);
        // Twelve texts again, two players at six each, so the refresh neither duplicated nor
        // dropped players.
        assertEquals(12, rosterOnceLoaded(home).size());

        // Back returns from the roster to the detail list.
        home.onBackPressed();
        until(home, R.id.teams_detail_fragment_recycler_view, "Biography");
        Ui.tap(StandingsTest.textView(home.findViewById(R.id.teams_detail_fragment_recycler_view), "Biography"));
        // This is the app's own R.id.content, the biography text, not android.R.id.content.
        FirebaseStandIn.await(AppRun.shown(home.getWindow().getDecorView(), R.id.content));
        assertEquals("Jamaica", ((TextView) home.findViewById(R.id.team_name)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.content)).getText().toString()
                .startsWith("Jamaica (JAM) takes part in this edition."));
    }

    @Test
    public void aCompetitionListsOnlyItsEditionsTeamsAndPlayers() throws Exception {
        HomeActivity home = AppRun.home();
        // Row 11 opens the Champions League's own home.
        AppRun.tapDrawerRow(home, R.id.DrawerLayout, R.id.RecyclerView, 11);
        SimpleHomeActivity champions = Robolectric.buildActivity(SimpleHomeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        AppRun.tapDrawerRow(champions, R.id.simple_drawer_layout, R.id.simple_recycler_view, 4);
        // Only that edition's four club teams are listed, in this order.
        assertEquals(Arrays.asList("Club América", "Tigres UANL", "FC Dallas", "Vancouver Whitecaps"),
                until(champions, R.id.fragment_teams2_teams_recycler_view, "Club América"));

        Ui.tap(StandingsTest.textView(champions.findViewById(R.id.fragment_teams2_teams_recycler_view), "Tigres UANL"));
        until(champions, R.id.teams_detail_fragment_recycler_view, "Roster");
        waitForPlayers();
        Ui.tap(StandingsTest.textView(champions.findViewById(R.id.teams_detail_fragment_recycler_view), "Roster"));
        List<String> roster = rosterOnceLoaded(champions);
        // Positions 0 and 6 hold the first and second players' names, since each player takes six
        // entries.
        assertEquals(Arrays.asList("Luis Morales", "Javier Castillo"), Arrays.asList(roster.get(0), roster.get(6)));
        // Twelve entries means this team has two players in the edition.
        assertEquals(12, roster.size());
    }

    @Test
    public void aRowReboundToATeamWithoutImageKeepsThePlaceholder() throws Exception {
        // The adapter is driven by hand on a bare activity.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TeamsFragment2Adapter adapter = new TeamsFragment2Adapter(home, Arrays.asList(
                new Team("champions", "101", "Club América", "android.resource://com.jalterio.concacafapp/drawable/match_back_small", "", ""),
                new Team("champions", "102", "Tigres UANL", "", "", "")));
        // The holders are added to a view set as content so they are laid out before binding.
        LinearLayout screen = new LinearLayout(home);
        home.setContentView(screen);
        TeamsFragment2Adapter.ViewHolder row = adapter.createViewHolder(screen, 0), other = adapter.createViewHolder(screen, 0);
        screen.addView(row.itemView);
        screen.addView(other.itemView);
        // Idling lets the layout pass finish before any binding starts.
        shadowOf(Looper.getMainLooper()).idle();
        // The row's load of the first team's icon is still running when it is rebound.
        adapter.bindViewHolder(row, 0);
        // Rebinding to Tigres, whose image string is empty, must keep the pending Club América
        // icon from landing in this row.
        adapter.bindViewHolder(row, 1);
        // The other holder starts the same icon load. Once it shows a drawable, the first row's
        // earlier load has had the time to finish too.
        adapter.bindViewHolder(other, 0);
        final ImageView loaded = (ImageView) other.itemView.findViewById(R.id.team_icon);
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return loaded.getDrawable() != null;
            }
        });
        Drawable icon = ((ImageView) row.itemView.findViewById(R.id.team_icon)).getDrawable();
        // The row still shows the no-team placeholder, checked by the resource id it was created
        // from.
        assertEquals(R.mipmap.no_team_place_holder, shadowOf(icon).getCreatedFromResId());
        assertEquals("Tigres UANL", ((TextView) row.itemView.findViewById(R.id.team_name)).getText().toString());
    }

    /** A refresh of the shown list empties it and tells the list at once, before the reload. */
    static void refreshEmptiesAndTellsTheList(AppCompatActivity activity, int id) {
        // The refresh runs on the container fragment's root view, while the list is looked up by
        // id in the activity.
        assertTrue(Ui.rowsInAdapterAfterRefresh(activity.getSupportFragmentManager()
                .findFragmentById(R.id.container).getView(), (RecyclerView) activity.findViewById(id)));
    }

    /** The texts under the view with this id once they contain the text. */
    static List<String> until(final AppCompatActivity activity, final int id, final String text) throws Exception {
        // The view must be shown, not just present, so a list behind another fragment does not
        // satisfy the wait.
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                View view = activity.findViewById(id);
                return view != null && view.isShown() && Ui.texts(view).contains(text);
            }
        });
        return Ui.texts(activity.findViewById(id));
    }

    /** The players load 3 s after the home screen starts: a user waits that long. */
    static void waitForPlayers() throws Exception {
        // Advances the main looper by three simulated seconds so the delayed load is posted. It
        // then sleeps one real second and idles again to run anything posted in the meantime.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static List<String> rosterOnceLoaded(AppCompatActivity activity) throws Exception {
        // Goalkeeper is a position text that is present once player rows are bound.
        return until(activity, R.id.fragment_roster_players_recycler_view, "Goalkeeper");
    }
}
