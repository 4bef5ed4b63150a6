/*
 * Checks three paths from the home screen. A competition drawer row starts SimpleHomeActivity with
 * that competition's title and tint. The videos section lists clips and plays one when tapped. A
 * section number past the menu falls back to HomeFragment. tint reads the color of the
 * tool_bar_border_color layer of a view's LayerDrawable background, and both the toolbar check and
 * the drawer header check use it. Robolectric records started activities without launching them,
 * so the test reads each intent and builds the next activity itself.
 */
package com.jalterio.concacafapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.request.Request;
import com.jalterio.concacafapp.competitions.SimpleHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** The home screens: a competition's own home, the videos section and the landing page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeTest {

    /**
     * Throws ClassCastException if the background is not a LayerDrawable or the layer is not a
     * GradientDrawable. getColor gives a ColorStateList, and its default color is what gets
     * compared.
     */
    private static int tint(View view) {
        LayerDrawable layers = (LayerDrawable) view.getBackground();
        return ((GradientDrawable) layers.findDrawableByLayerId(R.id.tool_bar_border_color)).getColor().getDefaultColor();
    }

    @Test
    public void competitionRowOpensItsOwnHomeAndAllCompetitionsGoesBack() throws Exception {
        HomeActivity home = AppRun.home();
        // Row 11 launches an activity rather than swapping a fragment, so the test reads the next
        // started intent.
        AppRun.tapDrawerRow(home, R.id.DrawerLayout, R.id.RecyclerView, 11);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SimpleHomeActivity.class.getName(), intent.getComponent().getClassName());

        // The activity is built from the captured intent, so the extras it carries decide which
        // competition is shown.
        SimpleHomeActivity simple = Robolectric.buildActivity(SimpleHomeActivity.class, intent).setup().get();
        assertEquals("CONCACAF Champions League", simple.getSupportActionBar().getTitle().toString());
        assertEquals(Color.parseColor("#1a3d7c"), tint(simple.findViewById(R.id.toolbar)));
        // Row 10 of the competition drawer goes back to the all-competitions home, which the last
        // assertion checks through the next started activity.
        AppRun.tapDrawerRow(simple, R.id.simple_drawer_layout, R.id.simple_recycler_view, 10);
        // Position 0 of the drawer list is the header, and its tint must match the competition's
        // toolbar.
        View header = ((RecyclerView) simple.findViewById(R.id.simple_recycler_view)).getLayoutManager().findViewByPosition(0);
        assertEquals(Color.parseColor("#1a3d7c"), tint(header));
        // A Glide Request stored as the view's tag shows that an image load was started for the
        // header background and the logo.
        assertTrue(header.findViewById(R.id.headerImageBG).getTag() instanceof Request);
        assertTrue(header.findViewById(R.id.headerImageLogo).getTag() instanceof Request);
        assertEquals(HomeActivity.class.getName(), shadowOf(simple).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videosListsTheEditionsVideosNewestFirstAndATapPlaysOne() throws Exception {
        final HomeActivity home = AppRun.home();
        AppRun.tapDrawerRow(home, R.id.DrawerLayout, R.id.RecyclerView, 5);
        // The expected list below is three title and date pairs, so waiting for six entries means
        // all three videos are bound before the list is read.
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                View list = home.findViewById(R.id.videos_recycler_view);
                return list != null && Ui.texts(list).size() == 6;
            }
        });
        RecyclerView list = (RecyclerView) home.findViewById(R.id.videos_recycler_view);
        // Newest first puts the third clip at the top, which is why tapping the first row plays
        // video3.mp4.
        assertEquals(Arrays.asList("Tigres back in front after the break", "March 1, 2017",
                "Whitecaps equalise before half time", "March 1, 2017",
                "Tigres vs Whitecaps: Gignac opens the scoring", "March 1, 2017"), Ui.texts(list));
        Ui.tap(list.getChildAt(0));
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof VideoPlayingFragment);
        // The stream URL travels in the fragment's arguments under the key stream_url.
        assertEquals("http://localhost:5000/video3.mp4", shown.getArguments().getString("stream_url"));
    }

    @Test
    public void aSectionNumberOutsideTheMenuShowsTheHomeFragment() throws Exception {
        // Section 20 is past the last drawer row, so the activity must fall back to HomeFragment.
        Intent intent = AppRun.skipWizard(AppRun.startWizard()).putExtra("sectionNumber", 20);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }
}
