/*
 * Checks the Scores screen from AppRun's home: a date tab is found by its title and tapped, then
 * its page is awaited until given cards show as unbroken runs of texts. pageView steps the pager's
 * scroll itself, since no frames are drawn, and picks the child whose left edge equals the scroll.
 * The favourites tab is filled through the configuration wizard before the home activity is built
 * from the intent it starts. One test refreshes, stops the activity and edits scores to show
 * emptied pagers get no updates; others check the adapter and DateTimeHelper's formatting and
 * nearest-date pick.
 */
package com.jalterio.concacafapp.scores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.firebase.client.Firebase;
import com.jalterio.concacafapp.AppRun;
import com.jalterio.concacafapp.ConcacafApplication;
import com.jalterio.concacafapp.FirebaseStandIn;
import com.jalterio.concacafapp.HomeActivity;
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.Ui;
import com.jalterio.concacafapp.competitions.SimpleHomeActivity;
import com.jalterio.concacafapp.teams.Team;
import com.jalterio.concacafapp.wizard.ConfigWizardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** The Scores screen from the app's start: date tabs, the cards of a date, the favourites tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ScoresTest {

    /**
     * Tab titles put the weekday and the date on two lines.
     */
    public static final String MAR01 = "WED \nMAR 01";

    /** The tabs of a SlidingTabLayout (its strip's children). */
    public static List<View> tabs(AppCompatActivity activity, int id) {
        // The tab layout's first child is the strip; each of its children is one tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(id)).getChildAt(0);
        List<View> tabs = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++)
            tabs.add(strip.getChildAt(i));
        return tabs;
    }

    /**
     * The texts of the page the pager shows. Its scroll moves on as frames are drawn, which never
     * happens here, so each call steps it as a frame would.
     */
    public static View pageView(AppCompatActivity activity, int pagerId) {
        ViewPager pager = (ViewPager) activity.findViewById(pagerId);
        // computeScroll moves the scroller on by one step, as a drawn frame would.
        pager.computeScroll();
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                return pager.getChildAt(i);
        // null while the scroll lies between pages; page turns this into an empty list, so waits
        // carry on.
        return null;
    }

    public static List<String> page(AppCompatActivity activity, int pagerId) {
        View page = pageView(activity, pagerId);
        return page == null ? new ArrayList<String>() : Ui.texts(page);
    }

    /** Waits until the tab titled title exists, taps it, and waits until its page shows the cards. */
    public static void openDate(final AppCompatActivity activity, final int tabsId, final int pagerId,
                         final String title, final List<String>... cards) throws Exception {
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                // The tab texts are read anew on each attempt, since tabs appear as dates load.
                return Ui.texts(activity.findViewById(tabsId)).contains(title);
            }
        });
        // The title's index among the tab texts is taken as the tab's index, which holds while
        // each tab shows one text.
        Ui.tap(tabs(activity, tabsId).get(Ui.texts(activity.findViewById(tabsId)).indexOf(title)));
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                // Each card must appear as one unbroken run in the page's texts; the page is read
                // afresh on each attempt.
                for (List<String> card : cards)
                    if (Collections.indexOfSubList(page(activity, pagerId), card) < 0)
                        return false;
                return true;
            }
        });
    }

    static int colour(View tab) {
        // The tab's background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) tab.getBackground()).getColor();
    }

    /**
     * A card's texts: the competition name, then for each match local team, its goals, "-", the
     * visitor's goals, visitor.
     */
    public static final List<String> CHAMPIONS_MAR01 = Arrays.asList("CONCACAF Champions League",
            "Club América", "1", "-", "1", "FC Dallas", "Tigres UANL", "2", "-", "1", "Vancouver Whitecaps");
    static final List<String> GOLD_CUP_MAR01 = Arrays.asList("CONCACAF Gold Cup",
            "United States", "2", "-", "0", "Jamaica", "Mexico", "1", "-", "1", "Honduras");

    @Test
    public void allMatchesShowsOneTabPerDateAndTheCardsOfEachEdition() throws Exception {
        HomeActivity home = AppRun.home();
        // A date on which both editions have matches shows both editions' cards.
        openDate(home, R.id.tab2_tabs, R.id.tab2_pager, MAR01, CHAMPIONS_MAR01, GOLD_CUP_MAR01);
        assertEquals(Arrays.asList("WED \nFEB 22", MAR01, "SAT \nJUL 08", "WED \nJUL 12", "SAT \nJUN 15",
                "SAT \nJUN 22"), Ui.texts(home.findViewById(R.id.tab2_tabs)));
        // The tapped MAR01 tab, second of six, is the selected one.
        assertTrue(tabs(home, R.id.tab2_tabs).get(1).isSelected());
        // The scores' tabs: ALL MATCHES is selected and marked with the colorizer's colour.
        assertEquals(Color.TRANSPARENT, colour(tabs(home, R.id.tabs).get(0)));
        assertEquals(0xFFFF6F00, colour(tabs(home, R.id.tabs).get(1)));

        AppRun.tapDrawerRow(home, R.id.DrawerLayout, R.id.RecyclerView, 11);
        SimpleHomeActivity champions = Robolectric.buildActivity(SimpleHomeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        openDate(champions, R.id.tab2_tabs, R.id.tab2_pager, MAR01, CHAMPIONS_MAR01);
        // The competition's home lists only the three dates with its matches, and its MAR01 page
        // holds exactly its card, with no Gold Cup card.
        assertEquals(Arrays.asList("WED \nFEB 22", MAR01, "SAT \nJUN 15"),
                Ui.texts(champions.findViewById(R.id.tab2_tabs)));
        assertEquals(CHAMPIONS_MAR01, page(champions, R.id.tab2_pager));
        assertEquals(0xFF1A3D7C, colour(tabs(champions, R.id.tabs).get(1)));
    }

    @Test
    public void favoritesSaysWhenNoTeamIsChosenElseShowsOnlyTheirMatches() throws Exception {
        HomeActivity home = AppRun.home();
        final HomeActivity first = home;
        Ui.tap(tabs(home, R.id.tabs).get(0));
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                // With no favourite team, the favourites tab shows this message instead of dates.
                return page(first, R.id.pager).contains("You have no favorite team yet. Choose your favorite teams in Settings.");
            }
        });

        home = homeWithFavorites().get();
        Ui.tap(tabs(home, R.id.tabs).get(0));
        openDate(home, R.id.tab1_tabs, R.id.tab1_pager, MAR01, FAVORITES_MAR01);
        // Twelve texts: the two six-text cards of FAVORITES_MAR01 and nothing else.
        assertEquals(12, page(home, R.id.tab1_pager).size());
        assertEquals(Arrays.asList("WED \nFEB 22", MAR01, "WED \nJUL 12", "SAT \nJUN 15"),
                Ui.texts(home.findViewById(R.id.tab1_tabs)));
    }

    /**
     * One card per edition, passed to openDate as its varargs array of cards.
     */
    static final List<String>[] FAVORITES_MAR01 = new List[] {Arrays.asList("CONCACAF Champions League",
            "Tigres UANL", "2", "-", "1", "Vancouver Whitecaps"), Arrays.asList("CONCACAF Gold Cup",
            "United States", "2", "-", "0", "Jamaica")};

    /** The wizard's favourite teams step (the one of Settings) saves Vancouver Whitecaps and Jamaica. */
    static ActivityController<HomeActivity> homeWithFavorites() throws Exception {
        ConfigWizardActivity wizard = AppRun.startWizard();
        RecyclerView teams = (RecyclerView) wizard.findViewById(R.id.fragment_favorite_teams_recycler_view);
        // Rows 4 and 8 of the wizard's team list are tapped to choose them.
        Ui.tap(teams.getLayoutManager().findViewByPosition(4));
        Ui.tap(teams.getLayoutManager().findViewByPosition(8));
        Ui.tap(wizard.findViewById(R.id.save_button));
        View root = wizard.getWindow().getDecorView();
        // Each step's button is awaited before it is tapped, as the steps show in turn.
        FirebaseStandIn.await(AppRun.shown(root, R.id.social_continue_button));
        Ui.tap(wizard.findViewById(R.id.social_continue_button));
        FirebaseStandIn.await(AppRun.shown(root, R.id.cancel_button));
        Ui.tap(wizard.findViewById(R.id.cancel_button));
        // Cancelling the last step starts the home activity, which is built and set up from that
        // recorded intent.
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(wizard).getNextStartedActivity()).setup();
    }

    @Test
    public void leftScoresKeepNoListenerAndTheirPagersStayWhole() throws Exception {
        ActivityController<HomeActivity> run = homeWithFavorites();
        HomeActivity home = run.get();
        Ui.tap(tabs(home, R.id.tabs).get(0));
        openDate(home, R.id.tab1_tabs, R.id.tab1_pager, MAR01, FAVORITES_MAR01);
        Ui.tap(tabs(home, R.id.tabs).get(1));
        openDate(home, R.id.tab2_tabs, R.id.tab2_pager, MAR01, CHAMPIONS_MAR01, GOLD_CUP_MAR01);
        // Each date page listens to both editions; a refresh renews its listeners.
        final View favorites = pageView(home, R.id.tab1_pager), all = pageView(home, R.id.tab2_pager);
        Ui.pull(favorites);
        Ui.pull(all);
        // One second of idle time lets both refreshes reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        openDate(home, R.id.tab2_tabs, R.id.tab2_pager, MAR01, CHAMPIONS_MAR01, GOLD_CUP_MAR01);
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                // The favourites page shows its Gold Cup card again once its reload ends.
                return Ui.texts(favorites).containsAll(FAVORITES_MAR01[1]);
            }
        });

        // A second refresh, and the user leaves within the second it waits.
        Ui.pull(favorites);
        Ui.pull(all);
        // Stopping right after the pulls, then idling the second the refreshes wait, leaves the
        // lists emptied and the screen gone.
        run.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The emptied date pagers were told, so a layout while the user is away finds them whole.
        for (int id : new int[] {R.id.tab1_pager, R.id.tab2_pager}) {
            View pager = home.findViewById(id);
            // Measuring each pager at its own size, exactly, runs a measure pass over the emptied
            // pages while the activity is stopped.
            pager.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(pager.getHeight(), View.MeasureSpec.EXACTLY));
        }
        Firebase scores = new Firebase(((ConcacafApplication) home.getApplication()).getEditionsUrl());
        // Both paths use the timestamp key that DateTimeHelper formats as MAR01, the date of the
        // cards.
        Firebase champions = scores.child("champions2017/scores/1488412800/m1004/stadiumName");
        Firebase goldCup = scores.child("goldcup2017/scores/1488412800/m2001/stadiumName");
        try {
            FirebaseStandIn.write(champions, "Estadio Universitario (renewed)");
            FirebaseStandIn.write(goldCup, "Rose Bowl (renewed)");
            // No listener is left to bring the cards back while the user is away.
            assertEquals(0, ((RecyclerView) favorites.findViewById(R.id.tab_1_1_recycler_view)).getAdapter().getItemCount());
            assertEquals(0, ((RecyclerView) all.findViewById(R.id.tab_2_1_recycler_view)).getAdapter().getItemCount());
        } finally {
            FirebaseStandIn.write(champions, "Estadio Universitario");
            FirebaseStandIn.write(goldCup, "Rose Bowl");
        }
        // Back on the screen, the dates and their cards come again.
        run.start().resume();
        openDate(home, R.id.tab2_tabs, R.id.tab2_pager, MAR01, CHAMPIONS_MAR01, GOLD_CUP_MAR01);
    }

    @Test
    public void aDatePageLeftBeforeAnyEditionsTeamsLoadedLeavesCleanly() throws Exception {
        // No edition is loaded yet, so the page registers no listener.
        ActivityController<HomeActivity> run = Robolectric.buildActivity(HomeActivity.class).setup();
        // add without a container gives a fragment no place in the layout; the test passes if
        // pausing and stopping with it throw nothing.
        run.get().getSupportFragmentManager().beginTransaction()
                .add(Tab11.newInstance("all-topics", 1488412800L), null).commitNow();
        run.pause().stop();
    }

    @Test
    public void aRowWithoutItsTeamsShowsNothingOfTheTeamsItsViewShowedBefore() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The card is built with null; only its scores are used here.
        ScoreCard card = new ScoreCard(null);
        card.addScore(new Score(null, new Team("champions", "101", "Club América", "", "", ""),
                new Team("champions", "103", "FC Dallas", "", "", ""), "1", "1", "", "", 1488405600L, "", "", "",
                "", "m1003", 1488412800L));
        // The second score has no teams.
        card.addScore(new Score(null, null, null, "2", "1", "", "", 1488412800L, "", "", "", "", "m1004",
                1488412800L));
        ScoresAdapter adapter = new ScoresAdapter(home, card);
        ScoresAdapter.ViewHolder row = adapter.createViewHolder(new LinearLayout(home), 0);
        // The same holder is bound to row 0, then row 1, as a recycled row is.
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        // Only row 1's score is left: the team names bound from row 0 are cleared.
        assertEquals(Arrays.asList("2", "-", "1"), Ui.texts(row.itemView));
    }

    @Test
    public void datesShowInEasternTimeAndTheTabNearestTodayIsPicked() {
        DateTimeHelper helper = new DateTimeHelper();
        assertEquals(MAR01, helper.formatDate(1488412800));
        // 1488412800 formats as MAR01 at 8:00 pm.
        assertEquals("8:00 pm", helper.formatTime(1488412800));
        long now = System.currentTimeMillis() / 1000, day = 86400;
        // Nearest by distance; on a tie the earlier date.
        assertEquals(1, helper.getNearestDatePosition(Arrays.asList(now - 10 * day, now + 3 * day, now + 9 * day)));
        // Both are 5 days away; the earlier, index 0, wins.
        assertEquals(0, helper.getNearestDatePosition(Arrays.asList(now - 5 * day, now + 5 * day)));
        // A match of today (in GMT-04:00) wins over a nearer one, whatever the device's zone.
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone 18 hours ahead of GMT-04:00 puts the device on a different day for most of
            // each day.
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
            SimpleDateFormat eastern = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            eastern.setTimeZone(TimeZone.getTimeZone("GMT-04:00"));
            // Formatting then parsing in GMT-04:00 truncates now to that zone's midnight; adding
            // 21 hours gives 9 pm that day: at 15:00 there, todayAt21 is 6 hours ahead, farther
            // than now.
            long todayAt21 = eastern.parse(eastern.format(new Date(now * 1000))).getTime() / 1000 + 21 * 3600;
            // now is at distance zero, yet today's 9 pm match, index 0, is picked.
            assertEquals(0, helper.getNearestDatePosition(Arrays.asList(todayAt21, now)));
        } catch (ParseException e) {
            throw new AssertionError(e);
        } finally {
            // The default zone is restored so later tests run in their own.
            TimeZone.setDefault(zone);
        }
    }
}
