/*
 * Drives the app through Robolectric as a user would. The first test goes from the wizard's
 * favourite teams, through its skip path, to the home screen and a drawer tap. The second runs the
 * edition, team and player loads directly and records what each hands to its callback. Each await
 * waits for asynchronous loads before the next step runs.
 */
package com.jalterio.concacafapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.firebase.client.Firebase;
import com.jalterio.concacafapp.players.EditionPlayers;
import com.jalterio.concacafapp.scores.ScoresFragment;
import com.jalterio.concacafapp.teams.EditionTeams;
import com.jalterio.concacafapp.wizard.ConfigWizardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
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
        // The check covers team names and the CANCEL and SAVE labels, all found under the teams
        // list view.
        assertTrue(Ui.texts(wizard.findViewById(R.id.fragment_favorite_teams_recycler_view))
                .containsAll(Arrays.asList("CANCEL", "SAVE", "Club América", "Mexico")));

        Intent next = AppRun.skipWizard(wizard);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The last wizard step finishes the launcher after starting the home screen.
        assertTrue(wizard.isFinishing());

        // The home screen is built from the intent the wizard started, as the system would build
        // it.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        final Fragment first = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(first instanceof ScoresFragment);
        // The edition that is not current (Champions League 2015-16) is absent.
        assertEquals(Arrays.asList("Scores", "Standings", "News", "Teams", "Videos", "Compare", "Settings",
                "Competitions", "All competitions", "CONCACAF Champions League", "CONCACAF Gold Cup"),
                Ui.texts(AppRun.openDrawer(home, R.id.DrawerLayout, R.id.RecyclerView)));
        // Tapping the drawer row at position 1 should replace the first fragment with a new
        // ScoresFragment. Comparing identity rules out the first fragment still showing.
        AppRun.tapDrawerRow(home, R.id.DrawerLayout, R.id.RecyclerView, 1);
        FirebaseStandIn.await(new Callable<Boolean>() {
            public Boolean call() {
                Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
                return shown instanceof ScoresFragment && shown != first;
            }
        });
    }

    @Test
    public void theLoadsHandOnTheirDataOnceItIsIn() throws Exception {
        FirebaseStandIn.start();
        ConcacafApplication app = (ConcacafApplication) RuntimeEnvironment.getApplication();
        // A TreeMap keeps the keys sorted, so the recorded key list is stable, with champions2017
        // before goldcup2017.
        final Map<String, Edition> editions = new TreeMap<>();
        final List<String> handedOn = new ArrayList<>();
        new LoadCurrentEditions(new OnLoadCurrentEditionsTaskCompleted() {
            public void onLoadCurrentEditionsTaskCompleted(Object result) {
                // The keys are read when the callback runs, which proves the map was filled before
                // the load handed on its result.
                handedOn.add(result + " " + editions.keySet());
            }
        }, editions).execute(new Firebase(app.getCompetitionsUrl()));
        FirebaseStandIn.await(() -> handedOn.size() == 1);
        assertEquals("true [champions2017, goldcup2017]", handedOn.get(0));

        // The teams and players loads share one reference and both read the champions2017 edition
        // filled above.
        Firebase ref = new Firebase(app.getEditionsUrl());
        new LoadCurrentEditionTeams2(new OnLoadTeamsTaskCompleted() {
            public void onLoadTeamsTaskCompleted(Object result) {
                handedOn.add("teams " + ((EditionTeams) result).getTeams().size());
            }
        }, editions.get("champions2017")).execute(ref);
        // Each load is awaited before the next one starts, so the list order is fixed: the teams
        // entry at index 1 and the players entry at index 2.
        FirebaseStandIn.await(() -> handedOn.size() == 2);
        new LoadCurrentEditionPlayers(new OnLoadPlayersTaskCompleted() {
            public void onLoadPlayersTaskCompleted(Object result) {
                handedOn.add("players " + ((EditionPlayers) result).containsPlayer("p10101"));
            }
        }, editions.get("champions2017")).execute(ref);
        FirebaseStandIn.await(() -> handedOn.size() == 3);
        // The champions2017 data is expected to hold four teams and player p10101.
        assertEquals(Arrays.asList("teams 4", "players true"), handedOn.subList(1, 3));
    }
}
