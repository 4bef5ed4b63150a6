/*
 * Verifies the standings cards. The all-competitions view shows a card per edition with grouped
 * team rows, survives a refresh and opens a team's detail. A single competition's view shows only
 * its own card. StandingsAdapter rebinds a row to a standing without a team. textView is a
 * recursive search for a visible TextView with an exact text, and the compare and teams tests also
 * use it to find what to tap. Data waits go through FirebaseStandIn.await.
 */
package com.jalterio.concacafapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalterio.concacafapp.competitions.SimpleHomeActivity;
import com.jalterio.concacafapp.standings.Standing;
import com.jalterio.concacafapp.standings.StandingGroup;
import com.jalterio.concacafapp.standings.StandingsAdapter;
import com.jalterio.concacafapp.teams.Team;
import com.jalterio.concacafapp.teams.TeamsDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Drawer "Standings": a card per current edition, a header per group, a row per team. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class StandingsTest {

    @Test
    public void standingsShowEachEditionsGroupsAndATeamOpensItsDetail() throws Exception {
        final HomeActivity home = AppRun.home();
        // Drawer row 2 is the Standings section.
        AppRun.tapDrawerRow(home, R.id.DrawerLayout, R.id.RecyclerView, 2);
        final View cards = home.findViewById(R.id.fragment_standings_cards_recycler_view);
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.texts(cards).containsAll(Arrays.asList("CONCACAF Champions League", "CONCACAF Gold Cup"));
            }
        });
        List<String> texts = Ui.texts(cards);
        // Each row: name, games, wins, ties, losses, goal difference, points; rows in key order.
        assertTrue(Collections.indexOfSubList(texts, Arrays.asList("Group A", "Tigres UANL", "2", "1", "0", "1", "0", "3",
                "Club América", "2", "1", "1", "0", "1", "4")) >= 0);
        // The points match three per win and one per tie: Club América's 1 win and 1 tie give 4,
        // and Jamaica's 1 win gives 3.
        assertTrue(Collections.indexOfSubList(texts, Arrays.asList("Group B", "Jamaica", "2", "1", "0", "1", "-1", "3")) >= 0);
        // The Gold Cup title must not repeat. Group A appears twice because two edition cards each
        // have a Group A.
        assertEquals(1, Collections.frequency(texts, "CONCACAF Gold Cup"));
        assertEquals(2, Collections.frequency(texts, "Group A"));

        // A refresh empties the cards and tells the list at once; the cards come back.
        assertTrue(Ui.rowsInAdapterAfterRefresh(home.getSupportFragmentManager().findFragmentById(R.id.container)
                .getView(), (RecyclerView) cards));
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.texts(cards).containsAll(Arrays.asList("CONCACAF Champions League", "CONCACAF Gold Cup"));
            }
        });

        // Tapping a team name opens its TeamsDetailFragment, whose list holds Schedule, Roster and
        // Biography.
        Ui.tap(textView(cards, "FC Dallas"));
        FirebaseStandIn.await(AppRun.shown(home.getWindow().getDecorView(), R.id.teams_detail_fragment_recycler_view));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TeamsDetailFragment);
        assertEquals(Arrays.asList("Schedule", "Roster", "Biography"),
                Ui.texts(home.findViewById(R.id.teams_detail_fragment_recycler_view)));
    }

    @Test
    public void aRowWithoutItsTeamShowsNothingOfTheTeamItsViewShowedBefore() {
        // A plain activity is enough because the adapter is driven by hand with a group built
        // here, with no backing data.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandingGroup group = new StandingGroup();
        group.addStanding(new Standing(new Team("champions", "102", "Tigres UANL", "", "", ""),
                "2", "1", "0", "1", "0", "3", "3", "4", "0", "21"));
        // This standing has no team, which is the case under test; its points value is 2.
        group.addStanding(new Standing(null, "2", "0", "2", "0", "0", "2", "1", "2", "0", "15"));
        StandingsAdapter adapter = new StandingsAdapter(home, group);
        // Binding positions 1 and then 2 on one holder reuses the view as scrolling would, so
        // anything left over from the first bind would still show.
        StandingsAdapter.ViewHolder row = adapter.createViewHolder(new LinearLayout(home), adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        adapter.bindViewHolder(row, 2);
        TextView name = (TextView) row.itemView.findViewById(R.id.standing_team_name);
        // An empty name and no click listeners on the name or icon mean neither the Tigres text
        // nor its detail link carried over.
        assertEquals("", name.getText().toString());
        assertFalse(name.hasOnClickListeners());
        assertFalse(row.itemView.findViewById(R.id.standing_team_icon).hasOnClickListeners());
        // Points of 2 come from the teamless standing, so the row was rebound, not skipped.
        assertEquals("2", ((TextView) row.itemView.findViewById(R.id.standing_points)).getText().toString());
    }

    @Test
    public void standingsOfOneCompetitionShowOnlyItsCard() throws Exception {
        HomeActivity home = AppRun.home();
        // Row 12 starts the Gold Cup's own home.
        AppRun.tapDrawerRow(home, R.id.DrawerLayout, R.id.RecyclerView, 12);
        SimpleHomeActivity gold = Robolectric.buildActivity(SimpleHomeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        AppRun.tapDrawerRow(gold, R.id.simple_drawer_layout, R.id.simple_recycler_view, 2);
        final View cards = gold.findViewById(R.id.fragment_standings_cards_recycler_view);
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for a Gold Cup team name makes sure the card's rows are bound before
                // they are read.
                return Ui.texts(cards).contains("Panama");
            }
        });
        List<String> texts = Ui.texts(cards);
        // The card title comes first, and no Champions League title or club may appear.
        assertEquals("CONCACAF Gold Cup", texts.get(0));
        assertFalse(texts.contains("CONCACAF Champions League") || texts.contains("Club América"));
    }

    /** The shown TextView under root with this text. */
    static TextView textView(View root, String text) {
        // A view that is not VISIBLE ends the search of its whole subtree, so hidden copies of a
        // text are skipped. The search is depth-first, matches the whole text exactly, and returns
        // null when nothing matches.
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
