/*
 * Lists one date's matches (scoreKey) as score cards in a RecyclerView inside a swipe-to-refresh
 * layout. On start, loadContent takes the application's current edition for competition, or every
 * current edition when there is none. For each of these whose teams are loaded, it registers a
 * live listener on that edition's scores for this date. Each update replaces that edition's
 * ScoreCard in cards with one built from its matches, filtered by teamId, and notifies the
 * Tab21Adapter. Listeners are tracked with their paths and removed on stop and before a refresh,
 * and both of these also empty cards.
 */
package com.jalterio.concacafapp.scores;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.jalterio.concacafapp.ConcacafApplication;
import com.jalterio.concacafapp.Edition;
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.teams.EditionTeams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Tab21 extends Fragment {
    private static final String COMPETITION = "competition";
    private static final String SCORE_KEY = "score_key";
    private static final String TEAM_ID = "team_id";

    private Firebase myFirebase;
    /**
     * A Tab21Adapter over the cards list itself, so notifying after changes to cards is enough.
     */
    private RecyclerView.Adapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ConcacafApplication app;
    /**
     * Holds only the most recently registered listener; removal goes through scoreListeners.
     */
    private ValueEventListener scoreListener;
    /**
     * Every live listener registered and not yet removed, with its path: one per edition loaded.
     * The loads register them off the main thread.
     */
    private Map<ValueEventListener, String> scoreListeners = new ConcurrentHashMap<>();
    private Edition currentEdition;

    private List<ScoreCard> cards;
    /**
     * scoreChildUrl is rewritten by each load, so every listener's own path is kept in
     * scoreListeners. An empty teamId means no team filter.
     */
    private String competition, scoreChildUrl, teamId;
    /**
     * The date key passed in by Tab2; it forms the query path and is stored in each Score.
     */
    private Long scoreKey;

    public Tab21() {
    }

    public static Tab21 newInstance(String competition, Long scoreKey, String teamId) {
        Tab21 fragment = new Tab21();
        Bundle args = new Bundle();
        args.putString(COMPETITION, competition);
        args.putLong(SCORE_KEY, scoreKey);
        args.putString(TEAM_ID, teamId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            competition = getArguments().getString(COMPETITION);
            scoreKey = getArguments().getLong(SCORE_KEY);
            teamId = getArguments().getString(TEAM_ID);
        }
        app = (ConcacafApplication) getActivity().getApplication();
        cards = new ArrayList<>();
        myFirebase = new Firebase(app.getEditionsUrl());
        // When this is null, loadContent covers every current edition instead of one.
        currentEdition = app.getCurrentEdition(competition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.tab_2_1, container, false);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });

        // Begin sponsors banner handling
        if (currentEdition != null) {
            String scoresFooterSponsor = currentEdition.getScoresFooterSponsor();
            // An empty URL means no banner; the sponsor value must be non-null for equals.
            if (!scoresFooterSponsor.equals("")) {
                ImageView sponsorsBanner = (ImageView) mSwipeRefreshLayout.findViewById(R.id.sponsors_banner);
                Glide.with(getActivity()).load(scoresFooterSponsor).fitCenter().into(sponsorsBanner);
            }
        }
        // End sponsors banner handling

        RecyclerView mRecyclerView = (RecyclerView) mSwipeRefreshLayout.findViewById(R.id.tab_2_1_recycler_view);
        // The adapter shares cards, so it sees each card added or removed by the listeners.
        mAdapter = new Tab21Adapter(getActivity(), competition, cards);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return mSwipeRefreshLayout;
    }

    /**
     * Waits 1000 ms on a Handler of the calling thread, then renews the listeners. The spinner is
     * turned off by the next listener answer.
     */
    private void refreshContent() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A fragment stopped meanwhile has no listeners to renew; onStart loads again.
                if (!isResumed())
                    return;
                // Done before loading again, so old and new listeners never both rebuild cards.
                removeScoreListeners();
                cards.clear();
                mAdapter.notifyDataSetChanged();
                loadContent();
            }
        }, 1000);
    }

    private void loadContent() {
        // Editions whose teams are not in this map are skipped, because each Score needs team
        // objects from EditionTeams.getTeam.
        Map<String, EditionTeams> currentEditionsTeams = app.getCurrentEditionsTeams();
        if (currentEdition != null) {
            if (currentEditionsTeams.containsKey(currentEdition.getEditionKey())) {
                loadContent(currentEdition, currentEditionsTeams.get(currentEdition.getEditionKey()));
            }
        } else {
            Map<String, Edition> currentEditions = app.getCurrentEditions();
            for (Map.Entry<String, Edition> edition : currentEditions.entrySet()) {
                if (currentEditionsTeams.containsKey(edition.getValue().getEditionKey())) {
                    loadContent(edition.getValue(), currentEditionsTeams.get(edition.getValue().getEditionKey()));
                }
            }
        }
    }

    private void loadContent(final Edition edition, final EditionTeams editionTeams) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Example: edition key "E" with scoreKey 7 gives the path "E/scores/7".
                scoreChildUrl = edition.getEditionKey() + "/scores/" + String.valueOf(scoreKey);
                Query query = myFirebase.child(scoreChildUrl).orderByKey();
                // A live listener, so the card updates as scores change; each one is kept in
                // scoreListeners and removed in onStop.
                scoreListener = query.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // A missing date node leaves cards as they are but still stops the spinner
                        // below.
                        if (snapshot.exists()) {
                            ScoreCard scoreCard = new ScoreCard(edition);
                            // Drops only this edition's card of an earlier update, so the cards
                            // of the other editions of this date stay.
                            for (Iterator<ScoreCard> it = cards.iterator(); it.hasNext(); )
                                if (it.next().getEdition().getEditionKey().equals(edition.getEditionKey()))
                                    it.remove();
                            for (DataSnapshot match : snapshot.getChildren()) {
                                String localTeamId = (match.hasChild("localTeam") ? match.child("localTeam").getValue(String.class) : "");
                                String visitorTeamId = (match.hasChild("visitorTeam") ? match.child("visitorTeam").getValue(String.class) : "");
                                // A match lacking either team id is skipped whatever the filter.
                                if (!localTeamId.equals("") && !visitorTeamId.equals("")) {
                                    if (teamId.equals("") || localTeamId.equals(teamId) || visitorTeamId.equals(teamId)) {
                                        String localTeamGoals = (match.hasChild("gLocal") ? match.child("gLocal").getValue(String.class) : "");
                                        // Missing overtime defaults to "0" so that adding it
                                        // leaves regulation goals unchanged; missing penalties
                                        // stay "" and are passed as text.
                                        String localTeamOvertimeGoals = (match.hasChild("otLocal") ? match.child("otLocal").getValue(String.class) : "0");
                                        String localTeamPenaltyGoals = (match.hasChild("pkLocal") ? match.child("pkLocal").getValue(String.class) : "");
                                        String visitorTeamGoals = (match.hasChild("gVisitor") ? match.child("gVisitor").getValue(String.class) : "");
                                        String visitorTeamOvertimeGoals = (match.hasChild("otVisitor") ? match.child("otVisitor").getValue(String.class) : "0");
                                        String visitorTeamPenaltyGoals = (match.hasChild("pkVisitor") ? match.child("pkVisitor").getValue(String.class) : "");
                                        // Missing dateTime gives 0.
                                        long matchDate = (match.hasChild("dateTime") ? match.child("dateTime").getValue(Long.class) : 0);
                                        String playByPlayId = (match.hasChild("playByPlayId") ? match.child("playByPlayId").getValue(String.class) : "");
                                        String boxscoreId = (match.hasChild("boxscoreId") ? match.child("boxscoreId").getValue(String.class) : "");
                                        String lineUpId = (match.hasChild("lineUpId") ? match.child("lineUpId").getValue(String.class) : "");
                                        String stadiumName = (match.hasChild("stadiumName") ? match.child("stadiumName").getValue(String.class) : "");
                                        // Handle overtime goals. If we have them, we will add them to Local and Visitor Team goals
                                        if (!localTeamGoals.equals("") && !visitorTeamGoals.equals("")) {
                                            // Example: gLocal "1" with otLocal "2" becomes "3".
                                            // Any non-numeric goal text makes parseInt throw
                                            // NumberFormatException.
                                            Integer localTeamGoalsInt = Integer.parseInt(localTeamGoals);
                                            Integer localTeamOvertimeGoalsInt = Integer.parseInt(localTeamOvertimeGoals);
                                            Integer visitorTeamGoalsInt = Integer.parseInt(visitorTeamGoals);
                                            Integer visitorTeamOvertimeGoalsInt = Integer.parseInt(visitorTeamOvertimeGoals);
                                            localTeamGoalsInt += localTeamOvertimeGoalsInt;
                                            visitorTeamGoalsInt += visitorTeamOvertimeGoalsInt;
                                            localTeamGoals = localTeamGoalsInt.toString();
                                            visitorTeamGoals = visitorTeamGoalsInt.toString();
                                        }
                                        // Teams are looked up by id in this edition's teams; the
                                        // match's own key and the date key identify the Score.
                                        scoreCard.addScore(new Score(edition, editionTeams.getTeam(localTeamId), editionTeams.getTeam(visitorTeamId), localTeamGoals, visitorTeamGoals, localTeamPenaltyGoals, visitorTeamPenaltyGoals, matchDate, playByPlayId, boxscoreId, stadiumName, lineUpId, match.getKey(), scoreKey));
                                    }
                                }
                            }
                            // An edition whose matches were all filtered out, for instance by
                            // teamId, gets no card.
                            if (scoreCard.getScoresCount() > 0) {
                                cards.add(scoreCard);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // The edition's earlier card was dropped above.
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // Runs on every answer, including a missing node, so a refresh stops
                        // spinning once any listener reports.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
                // Keyed by the listener object, so each edition's listener keeps its own path even
                // though scoreChildUrl is overwritten by later loads.
                scoreListeners.put(scoreListener, scoreChildUrl);
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {

            }
        }.execute(null, null, null);
    }

    /**
     * Each listener is removed from the path it was registered on. Clearing afterwards makes a
     * second call, such as onStop after a refresh, do nothing.
     */
    private void removeScoreListeners() {
        for (Map.Entry<ValueEventListener, String> listener : scoreListeners.entrySet())
            myFirebase.child(listener.getValue()).removeEventListener(listener.getKey());
        scoreListeners.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadContent();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // No listener can add cards while the fragment is stopped; onStart registers new ones and
        // rebuilds cards from scratch.
        removeScoreListeners();
        cards.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(COMPETITION, competition);
        // Read back in onActivityCreated.
        outState.putLong(SCORE_KEY, scoreKey);
        outState.putString(TEAM_ID, teamId);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These override the argument values, but currentEdition was already resolved in onCreate
        // and is not recomputed here.
        if (savedInstanceState != null) {
            competition = savedInstanceState.getString(COMPETITION);
            scoreKey = savedInstanceState.getLong(SCORE_KEY);
            teamId = savedInstanceState.getString(TEAM_ID);
        }
    }

}
