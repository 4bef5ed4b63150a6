/*
 * Drives the match screens inside a Robolectric HomeActivity by taps, as a user would. openMatch
 * opens a date tab of the Scores screen and taps a match card, then open taps a row of the match
 * list and waits until the chosen screen's list shows given texts. Each step waits on
 * FirebaseStandIn.await and looks views up by id afresh, because fragments replace views as data
 * arrives. Back presses return to the match list between screens, so the row helpers always start
 * from it, and edits made with FirebaseStandIn.write are undone in finally blocks.
 */
package com.jalterio.concacafapp.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.jalterio.concacafapp.AppRun;
import com.jalterio.concacafapp.ConcacafApplication;
import com.jalterio.concacafapp.FirebaseStandIn;
import com.jalterio.concacafapp.HomeActivity;
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.VideoPlayingActivity;
import com.jalterio.concacafapp.Ui;
import com.jalterio.concacafapp.scores.ScoresTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The match screens, reached from the Scores screen as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MatchTest {

    /** The shown TextView under root with this text. */
    static View text(View root, String text) {
        // Depth-first search in child order, so the first shown TextView whose whole text equals
        // the argument wins; isShown also needs every ancestor visible, so a text on a hidden page
        // is passed over.
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return root;
        // A group that is itself hidden is still walked, but its children then fail isShown, so
        // nothing below it is returned.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        // Callers pass the result straight to Ui.tap, which needs a view, so the text must be
        // present when this runs.
        return null;
    }

    /** Waits until the list with this id shows all texts. */
    static View await(final HomeActivity home, final int id, final String... texts) throws Exception {
        // The list is looked up inside the condition rather than once before waiting, because the
        // screen's fragment may create it after the wait begins; isShown keeps the list of a
        // screen left behind from passing.
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                View list = home.findViewById(id);
                // containsAll ignores order and counts: awaiting "2" and "1" passes even if only
                // one row shows each.
                return list != null && list.isShown() && Ui.texts(list).containsAll(Arrays.asList(texts));
            }
        });
        return home.findViewById(id);
    }

    /** Home, the date tab, then a tap on the match whose local team is named local. */
    static HomeActivity openMatch(String date, List<String> card, String local, String visitor) throws Exception {
        // This form keeps no handle on the activity run; tests that pause or stop the activity use
        // the overload that takes the run.
        return openMatch(AppRun.homeRun(), date, card, local, visitor);
    }

    static HomeActivity openMatch(ActivityController<HomeActivity> run, String date, List<String> card, String local,
                                  String visitor) throws Exception {
        HomeActivity home = run.get();
        // openDate only returns once the card's texts are on the date page, so the team name
        // searched next is already laid out.
        ScoresTest.openDate(home, R.id.tab2_tabs, R.id.tab2_pager, date, card);
        // Only the page at the pager's current scroll is searched, so a same-named team on a
        // neighbouring page is never tapped.
        Ui.tap(text(ScoresTest.pageView(home, R.id.tab2_pager), local));
        // Waiting for "Live", the first row under the header, as well as both names shows that the
        // header and the rows are bound.
        await(home, R.id.match_fragment_recycler_view, local, visitor, "Live");
        return home;
    }

    /**
     * findViewByPosition finds only laid-out rows, so the position must be on screen; a missing
     * row hands null to Ui.tap.
     */
    static void tapRow(HomeActivity home, int listId, int position) {
        Ui.tap(((RecyclerView) home.findViewById(listId)).getLayoutManager().findViewByPosition(position));
    }

    /** Taps row of the match screen, then waits until listId shows the texts. */
    static View open(HomeActivity home, int row, int listId, String... texts) throws Exception {
        // After a back press the match list comes back, and it must be shown again before one of
        // its rows is looked up.
        await(home, R.id.match_fragment_recycler_view, "Live");
        // Row 0 is the header; rows 1 to 7 open Live, Preview, Recap, Play by play, Boxscore,
        // Lineup and Formation, in the order the first test's texts list them.
        tapRow(home, R.id.match_fragment_recycler_view, row);
        return await(home, listId, texts);
    }

    @Test
    public void aMatchShowsItsHeaderAndEachRowOpensItsScreen() throws Exception {
        final HomeActivity home = openMatch(ScoresTest.MAR01, ScoresTest.CHAMPIONS_MAR01, "Tigres UANL", "Vancouver Whitecaps");
        // The header's texts come first: competition, local team, its goals, the visitor's goals,
        // visitor, stadium; then the seven row titles.
        assertEquals(Arrays.asList("CONCACAF Champions League", "Tigres UANL", "2", "1", "Vancouver Whitecaps",
                "Estadio Universitario", "Live", "Preview", "Recap", "Play by play", "Boxscore", "Lineup", "Formation"),
                Ui.texts(home.findViewById(R.id.match_fragment_recycler_view)));

        View live = open(home, 1, R.id.match_live_fragment_recycler_view, "Tigres back in front after the break",
                "Whitecaps equalise before half time", "Tigres vs Whitecaps: Gignac opens the scoring");
        // Row 1 of the live list is a video; Robolectric records the intent the tap starts without
        // running that activity, so it can be read next.
        tapRow(home, R.id.match_live_fragment_recycler_view, 1);
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayingActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://localhost:5000/video3.mp4", video.getStringExtra("stream_url"));
        home.onBackPressed();

        View preview = open(home, 2, R.id.match_preview_fragment_recycler_view, "Points");
        // indexOfSubList needs these texts as one unbroken run in this order: each label sits
        // between the two teams' values, as in 21 Fouls 25.
        assertTrue(Collections.indexOfSubList(Ui.texts(preview), Arrays.asList("3", "Points", "1", "2", "Games", "2",
                "3", "Goals", "1", "4", "Yellow Cards", "5", "0", "Red Cards", "1", "21", "Fouls", "25")) >= 0);
        home.onBackPressed();

        // No texts are awaited because the recap goes into a WebView; the wait instead reads the
        // HTML last passed to its loadData.
        open(home, 3, R.id.match_recap_fragment_recycler_view);
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                WebView web = (WebView) home.findViewById(R.id.content);
                return web != null && shadowOf(web).getLastLoadData() != null
                        && shadowOf(web).getLastLoadData().data.contains("<h2>Tigres edge Whitecaps</h2>");
            }
        });
        home.onBackPressed();

        open(home, 4, R.id.match_play_by_play_fragment_recycler_view, "2nd half 78'", "Kick-off.",
                "Goal! Tigres UANL 2, Vancouver Whitecaps 1.");
        home.onBackPressed();

        View box = open(home, 5, R.id.match_boxscore_fragment_recycler_view, "Goals & Assists");
        assertTrue(Ui.texts(box).containsAll(Arrays.asList("Goal", "Disciplinary", "Yellow card", "Red card")));
        home.onBackPressed();

        // Row 6 opens a tabbed lineup screen whose tabs carry the two teams' names; its first page
        // is awaited for three local players.
        open(home, 6, R.id.tabs, "Tigres UANL", "Vancouver Whitecaps");
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return ScoresTest.page(home, R.id.pager).containsAll(Arrays.asList("Morales", "Juárez", "Sosa"));
            }
        });
        // Rojas only shows up after the second tab is tapped, so its absence shows the first page
        // holds one team only.
        assertTrue(!ScoresTest.page(home, R.id.pager).contains("Rojas"));
        Ui.tap(ScoresTest.tabs(home, R.id.tabs).get(1));
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                return ScoresTest.page(home, R.id.pager).containsAll(Arrays.asList("Rojas", "Techera"));
            }
        });
        home.onBackPressed();

        await(home, R.id.match_fragment_recycler_view, "Live");
        tapRow(home, R.id.match_fragment_recycler_view, 7);
        // The formation draws each player at X and Y of the field (the local team 100 px lower).
        final List<String> circles = new ArrayList<>();
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                // The field is the first child of the container's first child; its size is read on
                // each attempt, since a draw may come before layout.
                View field = ((ViewGroup) home.findViewById(R.id.container)).getChildAt(0);
                field = ((ViewGroup) field).getChildAt(0);
                final int w = field.getWidth(), h = field.getHeight();
                // Cleared on each attempt, or circles from earlier draws would pile up and
                // overshoot the count.
                circles.clear();
                field.draw(new Canvas() {
                    @Override
                    public void drawCircle(float cx, float cy, float radius, Paint paint) {
                        // Only filled circles count; circles painted in any other style are left
                        // out.
                        if (paint.getStyle() == Paint.Style.FILL)
                            circles.add(Math.round(cx * 100f / w) + "," + Math.round((cy - 100) * 100f / h));
                    }
                });
                // Positions become percentages of the field: a circle at cx = 0.5 × w gives 50,
                // one at cy = 100 + 0.92 × h gives 92, so "50,92" is a player mid-width, near the
                // bottom.
                return circles.size() == 22;
            }
        });
        // The circle list is the failure message, so a failing run shows every position found.
        assertTrue(circles.toString(), circles.containsAll(Arrays.asList("50,92", "15,72", "65,25")));
    }

    /**
     * Each section leaves a screen, then edits its data; a left list or fragment that stays
     * unchanged shows the screen dropped its listeners when left.
     */
    @Test
    public void leftMatchScreensKeepNoListenerAndTheirListsStayWhole() throws Exception {
        ActivityController<HomeActivity> run = AppRun.homeRun();
        final HomeActivity home = openMatch(run, ScoresTest.MAR01, ScoresTest.CHAMPIONS_MAR01, "Tigres UANL",
                "Vancouver Whitecaps");
        // The champions2017 edition under the editions URL; the paths written below are relative
        // to it.
        Firebase edition = new Firebase(((ConcacafApplication) home.getApplication()).getEditionsUrl())
                .child("champions2017");

        // A video plays over the live screen, which stops; its rows stay.
        RecyclerView live = (RecyclerView) open(home, 1, R.id.match_live_fragment_recycler_view,
                "Tigres back in front after the break");
        tapRow(home, R.id.match_live_fragment_recycler_view, 1);
        // Pausing and stopping as the started video would; the rows still held must each map to an
        // adapter item.
        run.pause().stop();
        assertTrue(Ui.rowsInAdapter(live));
        // After resuming, the live list must load its rows again before back is pressed.
        run.start().resume();
        await(home, R.id.match_live_fragment_recycler_view, "Tigres back in front after the break");
        home.onBackPressed();

        // The recap changes while it is shown: the new one replaces the old.
        final RecyclerView recap = (RecyclerView) open(home, 3, R.id.match_recap_fragment_recycler_view);
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                // The recap settles at two items before the edit, so a count still at two
                // afterwards shows the new content replaced the old rather than adding a row.
                return recap.getAdapter().getItemCount() == 2;
            }
        });
        Firebase content = edition.child("recaps/m1004/content");
        String recapText = "<h2>Tigres edge Whitecaps</h2>";
        try {
            FirebaseStandIn.write(content, recapText + "<p>Updated.</p>");
            assertEquals(2, recap.getAdapter().getItemCount());
        } finally {
            // Restores the seed recap so later steps read the original.
            FirebaseStandIn.write(content, recapText);
        }
        home.onBackPressed();

        // Play by play: a refresh empties the list at once, then the user leaves within the
        // second a second refresh waits.
        RecyclerView plays = (RecyclerView) open(home, 4, R.id.match_play_by_play_fragment_recycler_view, "Kick-off.");
        // The list's parent is the swipe layout, whose listener Ui.pull calls.
        assertTrue(Ui.rowsInAdapterAfterRefresh((View) plays.getParent(), plays));
        await(home, R.id.match_play_by_play_fragment_recycler_view, "Kick-off.");
        Ui.pull((View) plays.getParent());
        // Leaving right after the second pull, then idling one second, lets any delayed refresh
        // run against a screen already gone.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Firebase comment = edition.child("playbyplay/pbp1004/e01/comment");
        try {
            FirebaseStandIn.write(comment, "Kick-off at last.");
            // The edit must not reach the left list: its count stays at two.
            assertEquals(2, plays.getAdapter().getItemCount());
        } finally {
            FirebaseStandIn.write(comment, "Kick-off.");
        }

        // Preview: after a refresh, leaving drops the first load's listeners too.
        open(home, 2, R.id.match_preview_fragment_recycler_view, "Points");
        // The fragment is kept after leaving so its private standings field can be read by
        // reflection.
        Fragment preview = home.getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment's root view is the swipe layout, so pulling it starts a refresh and a
        // second load.
        Ui.pull(preview.getView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(home, R.id.match_preview_fragment_recycler_view, "Points");
        home.onBackPressed();
        Firebase fouls = edition.child("standings/groupA/r1/fouls");
        try {
            FirebaseStandIn.write(fouls, "22");
            // Still empty after the fouls edit: neither the first load's listeners nor the
            // refresh's refilled the left screen's standings.
            assertEquals(0, ((List<?>) ReflectionHelpers.getField(preview, "standings")).size());
        } finally {
            // 21 is the seed figure the first test reads as the local Fouls value.
            FirebaseStandIn.write(fouls, "21");
        }
    }

    @Test
    public void aTeamInTheMatchHeaderOpensItsDetailWhoseScheduleListsOnlyItsMatches() throws Exception {
        HomeActivity home = openMatch(ScoresTest.MAR01, ScoresTest.CHAMPIONS_MAR01, "Tigres UANL", "Vancouver Whitecaps");
        // The visitor's name in the header opens that team's detail.
        Ui.tap(home.findViewById(R.id.match_visitor_team_name));
        await(home, R.id.teams_detail_fragment_recycler_view);
        // Row 1 of the detail opens its schedule, shown as date tabs like the Scores screen.
        tapRow(home, R.id.teams_detail_fragment_recycler_view, 1);
        ScoresTest.openDate(home, R.id.tab2_tabs, R.id.tab2_pager, ScoresTest.MAR01,
                Arrays.asList("CONCACAF Champions League", "Tigres UANL", "2", "-", "1", "Vancouver Whitecaps"));
        // Only the three dates with a match of this team get tabs.
        assertEquals(Arrays.asList("WED \nFEB 22", ScoresTest.MAR01, "SAT \nJUN 15"), Ui.texts(home.findViewById(R.id.tab2_tabs)));
        // Six texts make one card with one match: competition, local, 2, "-", 1, visitor.
        assertEquals(6, ScoresTest.page(home, R.id.tab2_pager).size());
    }

    @Test
    public void theHeaderAddsOvertimeGoalsAndShowsPenaltiesOnlyWhenPresent() throws Exception {
        // The card shows 3-2 and the header must show the same two numbers; the penalties card is
        // INVISIBLE, keeping its space, not GONE.
        HomeActivity home = openMatch("SAT \nJUL 08", Arrays.asList("Costa Rica", "3", "-", "2", "Panama"), "Costa Rica", "Panama");
        assertTrue(Ui.texts(home.findViewById(R.id.match_fragment_recycler_view)).containsAll(Arrays.asList("3", "2")));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.penalties_card_view).getVisibility());
        home.onBackPressed();
        ScoresTest.openDate(home, R.id.tab2_tabs, R.id.tab2_pager, ScoresTest.MAR01, ScoresTest.CHAMPIONS_MAR01);
        Ui.tap(text(ScoresTest.pageView(home, R.id.tab2_pager), "Club América"));
        // The card that read 1-1 opens a header showing 4 and 3, with the penalties card visible.
        await(home, R.id.match_fragment_recycler_view, "Club América", "FC Dallas", "4", "3");
        assertEquals(View.VISIBLE, home.findViewById(R.id.penalties_card_view).getVisibility());
    }

    @Test
    public void playByPlayShowsTheIconOfEachTypeId() throws Exception {
        final HomeActivity home = openMatch(ScoresTest.MAR01, ScoresTest.CHAMPIONS_MAR01, "Tigres UANL", "Vancouver Whitecaps");
        ViewGroup list = (ViewGroup) open(home, 4, R.id.match_play_by_play_fragment_recycler_view, "Kick-off.");
        // Rows without an icon view add nothing; an icon view with no drawable adds "none", as
        // type 42 does.
        List<String> icons = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView icon = (ImageView) list.getChildAt(i).findViewById(R.id.row_event_type_icon);
            if (icon != null)
                icons.add(icon.getDrawable() == null ? "none" : home.getResources()
                        .getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
        }
        // Newest first: types 28, 42, 5, 7, 11, 17, 2, 10, 3, 9, 28, 1.
        assertEquals(Arrays.asList("ic_corner", "none", "ic_red_car", "ic_in_out", "ic_goal", "ic_start_end_game",
                "ic_start_end_game", "ic_goal", "ic_yellow_card", "ic_goal", "ic_corner", "ic_start_end_game"), icons);
    }
}
