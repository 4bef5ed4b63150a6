package com.jalterio.concacafapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalterio.concacafapp.scores.ScoresFragment;
import com.jalterio.concacafapp.wizard.ConfigWizardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The app's start as a user runs it: the launcher's wizard, then the home screen's drawer. Also the
 * README's start command, which prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AppStartTest {

    @Test
    public void wizardLeadsToTheHomeDrawerAndScores() throws Exception {
        ConfigWizardActivity wizard = AppRun.startWizard();
        System.out.println("First screen: " + Ui.texts(wizard.getWindow().getDecorView()));
        assertTrue(Ui.texts(wizard.findViewById(R.id.fragment_favorite_teams_recycler_view))
                .containsAll(Arrays.asList("CANCEL", "SAVE", "Club América", "Mexico")));

        Intent next = AppRun.skipWizard(wizard);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(wizard.isFinishing());

        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        final Fragment first = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(first instanceof ScoresFragment);
        // The edition that is not current (Champions League 2015-16) is absent.
        assertEquals(Arrays.asList("Scores", "Standings", "News", "Teams", "Videos", "Compare", "Settings",
                "Competitions", "All competitions", "CONCACAF Champions League", "CONCACAF Gold Cup"),
                Ui.texts(AppRun.openDrawer(home, R.id.DrawerLayout, R.id.RecyclerView)));
        AppRun.tapDrawerRow(home, R.id.DrawerLayout, R.id.RecyclerView, 1);
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
                return shown instanceof ScoresFragment && shown != first;
            }
        });
    }
}
