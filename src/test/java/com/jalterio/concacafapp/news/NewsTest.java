/*
 * Runs the news screens from AppRun's home on seed data: a drawer row opens the News list, whose
 * rows are awaited until all are laid out, then titles, images and share icons are tapped and the
 * views or started intents checked. A competition's home, built from the intent the drawer starts,
 * shows only its news. The older ListView form is fed live edits through Firebase and awaited as
 * rows appear, change and go, with the added item removed in a finally block.
 */
package com.jalterio.concacafapp.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.request.Request;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.jalterio.concacafapp.AppRun;
import com.jalterio.concacafapp.ConcacafApplication;
import com.jalterio.concacafapp.FirebaseStandIn;
import com.jalterio.concacafapp.GigyaUser;
import com.jalterio.concacafapp.HomeActivity;
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.Ui;
import com.jalterio.concacafapp.competitions.SimpleHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The news screens, run from the app's start on the seed data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NewsTest {

    /**
     * Titles of the five seed news items, in key order, and the two competition names shown under
     * them.
     */
    private static final String N1 = "Tigres edge Whitecaps in the first leg", N2 = "América and Dallas share the points",
            N3 = "Gold Cup 2017 schedule announced", N4 = "United States start with a win over Jamaica",
            N5 = "Extra time drama as Costa Rica beat Panama", CL = "CONCACAF Champions League", GC = "CONCACAF Gold Cup";

    /** The drawer's News list of the home screen, once its rows are all laid out. */
    private static RecyclerView newsOf(final AppCompatActivity activity, final int rows) throws Exception {
        // getChildCount counts laid-out rows only, so every row must fit on the h1600dp screen for
        // the count to reach rows.
        FirebaseStandIn.await(() -> {
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_news3_teams_recycler_view);
            return list != null && list.isShown() && list.getChildCount() == rows;
        });
        return (RecyclerView) activity.findViewById(R.id.fragment_news3_teams_recycler_view);
    }

    private static HomeActivity homeNews() throws Exception {
        HomeActivity home = AppRun.home();
        // Row 3 of the drawer opens the News list.
        AppRun.tapDrawerRow(home, R.id.DrawerLayout, R.id.RecyclerView, 3);
        return home;
    }

    /**
     * The resource the drawable was created from, read from its shadow; an ImageView with no
     * drawable throws here.
     */
    private static int shownResource(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeListsAllNewsNewestFirstWithImagesThroughTheFetcher() throws Exception {
        RecyclerView list = newsOf(homeNews(), 5);
        // Each row shows three texts, title, competition name and date, newest first.
        assertEquals(Arrays.asList(N5, GC, "July 9, 2017", N4, GC, "July 9, 2017", N3, GC, "March 5, 2017",
                N2, CL, "March 2, 2017", N1, CL, "March 2, 2017"), Ui.texts(list));
        // The fetched image replaces the loading image; the item without an image keeps it, unfetched.
        final View noImage = list.getChildAt(2).findViewById(R.id.image);
        for (final int i : new int[] {0, 1, 3, 4}) {
            final View image = list.getChildAt(i).findViewById(R.id.image);
            // Each row with an image waits until its drawable is no longer the list placeholder.
            FirebaseStandIn.await(() -> shownResource(image) != R.drawable.no_content_place_holder2);
        }
        assertEquals(R.drawable.no_content_place_holder2, shownResource(noImage));
        // No tag means no image request was attached, unlike the detail image below, whose tag
        // holds a Request.
        assertNull(noImage.getTag());

        // A refresh empties the list and tells it at once; the news come back.
        assertTrue(Ui.rowsInAdapterAfterRefresh((View) list.getParent(), list));
        FirebaseStandIn.await(() -> Ui.texts(list).contains(N1));
    }

    @Test
    public void competitionHomeListsOnlyItsNews() throws Exception {
        HomeActivity home = AppRun.home();
        // Row 11 starts the competition's home, which Robolectric records instead of launching, so
        // it is built from that intent.
        AppRun.tapDrawerRow(home, R.id.DrawerLayout, R.id.RecyclerView, 11);
        Intent next = shadowOf(home).getNextStartedActivity();
        SimpleHomeActivity simple = Robolectric.buildActivity(SimpleHomeActivity.class, next).setup().get();
        AppRun.tapDrawerRow(simple, R.id.simple_drawer_layout, R.id.simple_recycler_view, 3);
        // Two rows, both Champions League: the Gold Cup news are left out.
        assertEquals(Arrays.asList(N2, CL, "March 2, 2017", N1, CL, "March 2, 2017"), Ui.texts(newsOf(simple, 2)));
    }

    @Test
    public void titleAndImageOpenTheDetailAndBackReturns() throws Exception {
        final HomeActivity home = homeNews();
        Ui.tap(newsOf(home, 5).getChildAt(0).findViewById(R.id.title));
        FirebaseStandIn.await(AppRun.shown(home.getWindow().getDecorView(), R.id.news_detail_content));
        List<String> detail = Ui.texts(home.findViewById(R.id.container));
        assertEquals(Arrays.asList(N5, "July 9, 2017"), detail.subList(0, 2));
        // The body is trimmed, so whitespace around it is allowed.
        assertEquals(N5 + ".\n\nFull story of the day with quotes from both coaches.", detail.get(2).trim());
        assertTrue(home.findViewById(R.id.news_detail_image).getTag() instanceof Request);

        home.onBackPressed();
        // The item without an image: its detail shows the placeholder.
        Ui.tap(newsOf(home, 5).getChildAt(2).findViewById(R.id.image));
        FirebaseStandIn.await(AppRun.shown(home.getWindow().getDecorView(), R.id.news_detail_content));
        assertEquals(N3, Ui.texts(home.findViewById(R.id.container)).get(0));
        // The detail's placeholder differs from the list's no_content_place_holder2.
        assertEquals(R.drawable.no_content_place_holder, shownResource(home.findViewById(R.id.news_detail_image)));
    }

    @Test
    public void shareSignsInFirstThenOffersTitleAndLink() throws Exception {
        HomeActivity home = homeNews();
        final GigyaUser user = ((ConcacafApplication) home.getApplication()).getGigyaUser();
        // For a signed-out user the first tap leads to sign-in; the wait ends once the user is
        // logged in.
        Ui.tap(newsOf(home, 5).getChildAt(0).findViewById(R.id.share_icon));
        FirebaseStandIn.await(() -> user.isUserLoggedIn());
        assertEquals(Arrays.asList("u-1001", "fan1", "fan1@example.com"), Arrays.asList(user.getUid(), user.getNickname(), user.getEmail()));
        // That first tap started no share.
        assertNull(shadowOf(home.getApplication()).getNextStartedActivity());

        Ui.tap(newsOf(home, 5).getChildAt(0).findViewById(R.id.share_icon));
        Intent chooser = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the title, a newline, then the item's page link.
        assertEquals(N5 + "\nhttp://localhost:5000/news/n005.html", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void olderListShowsTheSameNewsAndFollowsTheQuery() throws Exception {
        HomeActivity home = AppRun.home();
        // commitNow puts the fragment in place before the list is looked up.
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, NewsFragment.newInstance(3, "all-topics", "")).commitNow();
        final ListView list = (ListView) home.findViewById(android.R.id.list);
        awaitRows(list, 5);
        // This form lists the news oldest first by key and shows the competition id, not its name.
        assertEquals(Arrays.asList(N1, "champions", "March 2, 2017", N2, "champions", "March 2, 2017", N3, "gold-cup",
                "March 5, 2017", N4, "gold-cup", "July 9, 2017", N5, "gold-cup", "July 9, 2017"), Ui.texts(list));

        // A news item added between two others takes its place in the key order, changes and goes.
        Firebase added = new Firebase(((ConcacafApplication) home.getApplication()).getNewsUrl()).child("n0025");
        Map<String, Object> news = new HashMap<>();
        news.put("title", "Added");
        news.put("idCompetition", "gold-cup");
        try {
            added.setValue(news);
            awaitRows(list, 6);
            // Texts 3 to 8: N2's row, then the added one, whose missing date adds no text, so N3's
            // title follows right after "gold-cup".
            assertEquals(Arrays.asList(N2, "champions", "March 2, 2017", "Added", "gold-cup", N3), Ui.texts(list).subList(3, 9));
            added.child("title").setValue("Changed");
            FirebaseStandIn.await(() -> Ui.texts(list).contains("Changed"));
        } finally {
            final boolean[] removed = {false};
            added.removeValue(new Firebase.CompletionListener() {
                public void onComplete(FirebaseError error, Firebase ref) {
                    removed[0] = true;
                }
            });
            // Waits for the removal to complete before the final row count.
            FirebaseStandIn.await(() -> removed[0]);
        }
        awaitRows(list, 5);
    }

    private static void awaitRows(final ListView list, final int rows) throws Exception {
        // Both the adapter's count and the laid-out rows must match, so a row counted but not yet
        // laid out keeps the wait going.
        FirebaseStandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() == rows);
    }
}
