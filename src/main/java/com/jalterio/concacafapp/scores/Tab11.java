/*
 * Shows the matches stored under one score key as cards in a pull-to-refresh list. When the
 * application returns an edition for the competition, only that edition is read. Otherwise every
 * current edition that has team data is read. For each edition a live Firebase listener on
 * "<editionKey>/scores/<scoreKey>" replaces that edition's card whenever its data changes. The
 * card keeps matches involving a favourite team, or every match when there are no favourites, and
 * adds extra-time goals to regular goals. Each listener is recorded with its path so onStop and
 * the delayed refresh can detach them all before a new load.
 */
package com.jalterio.concacafapp.scores;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Tab11 extends Fragment {

    private static final String COMPETITION = "competition";
    private static final String SCORE_KEY = "score_key";

    private ConcacafApplication app;
    private RecyclerView.Adapter mAdapter;
    /**
     * Shared by reference with the RecyclerView adapter, so each change here is followed by
     * notifyDataSetChanged.
     */
    private List<ScoreCard> cards;
    private String competition;
    private Long scoreKey;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds the path of the last listener that was registered.
     */
    private String scoreChildUrl;
    private ValueEventListener scoreListener;
    /**
     * Every live listener registered and not yet removed, with its path: one per edition loaded.
     */
    private Map<ValueEventListener, String> scoreListeners = new HashMap<>();
    private Firebase myFirebase;
    private Map<String, Boolean> favoriteTeams;
    /**
     * Null selects the all-editions path in loadContent.
     */
    private Edition currentEdition;

    public Tab11() {
        // Required empty public constructor
    }

    public static Tab11 newInstance(String competition, Long scoreKey) {
        Tab11 fragment = new Tab11();
        Bundle args = new Bundle();
        args.putString(COMPETITION, competition);
        args.putLong(SCORE_KEY, scoreKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            competition = getArguments().getString(COMPETITION);
            scoreKey = getArguments().getLong(SCORE_KEY);
        }

        app = (ConcacafApplication) getActivity().getApplication();
        cards = new ArrayList<>();
        myFirebase = new Firebase(app.getEditionsUrl());
        favoriteTeams = app.getGigyaUser().getFavoriteTeams();
        // When this returns null, loadContent covers every current edition instead of one.
        currentEdition = app.getCurrentEdition(competition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mSwipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.tab_1_1, container, false);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });

        if (currentEdition != null) {
            String sponsorsBannerUrl = currentEdition.getScoresFooterSponsor();
            // An empty sponsor URL leaves the banner view unloaded.
            if (!sponsorsBannerUrl.equals("")) {
                ImageView sponsorsBanner = ((ImageView) mSwipeRefreshLayout.findViewById(R.id.sponsors_banner));
                Glide.with(getActivity()).load(sponsorsBannerUrl).fitCenter().into(sponsorsBanner);
            }
        }

        RecyclerView mRecyclerView = (RecyclerView) mSwipeRefreshLayout.findViewById(R.id.tab_1_1_recycler_view);
        // The adapter receives the cards list itself, which the listeners and lifecycle methods
        // mutate.
        mAdapter = new Tab21Adapter(getActivity(), competition, cards);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return mSwipeRefreshLayout;
    }

    private void refreshContent() {
        // The Handler is created in onRefresh and runs the reload one second later on that same
        // thread. The spinner keeps turning until a listener callback calls setRefreshing(false).
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        // A fragment stopped meanwhile has no listeners to renew; onStart loads
                        // again.
                        if (!isResumed())
                            return;
                        // Listeners are detached before cards are cleared, so an old listener
                        // cannot add a card back; loadContent then attaches new ones, which
                        // deliver the current data.
                        removeScoreListeners();
                        cards.clear();
                        mAdapter.notifyDataSetChanged();
                        loadContent();
                    }
                }, 1000);
    }

    private void loadContent() {
        Map<String, EditionTeams> allEditionsTeams = app.getCurrentEditionsTeams();
        if (currentEdition != null) {
            // Editions with no entry in the teams map are skipped, since each Score needs team
            // objects from EditionTeams.
            if (allEditionsTeams.containsKey(currentEdition.getEditionKey())) {
                EditionTeams eTeams = allEditionsTeams.get(currentEdition.getEditionKey());
                loadContent(currentEdition, eTeams);
            }
        } else {
            Map<String, Edition> currentEditions = app.getCurrentEditions();
            for (Map.Entry<String, Edition> editionEntry : currentEditions.entrySet()) {
                if (allEditionsTeams.containsKey(editionEntry.getValue().getEditionKey())) {
                    EditionTeams eTeams = allEditionsTeams.get(editionEntry.getValue().getEditionKey());
                    loadContent(editionEntry.getValue(), eTeams);
                }
            }
        }
    }

    /**
     * Each call overwrites scoreChildUrl and scoreListener, and keeps the pair in scoreListeners, so
     * with several editions onStop removes every listener.
     */
    private void loadContent(final Edition edition, final EditionTeams editionTeams) {
        // Example: edition key "e1" and score key 20 give the path "e1/scores/20".
        scoreChildUrl = edition.getEditionKey() + "/scores/" + scoreKey;
        Query refQuery = myFirebase.child(scoreChildUrl).orderByKey();
        // addValueEventListener returns the listener passed in. It fires once with the current
        // data and again on every change until removed.
        scoreListener = refQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing path leaves the cards untouched, but the spinner is still stopped
                // below.
                if (dataSnapshot.exists()) {
                    // A new card per callback, so the edition's previous matches are not carried
                    // over.
                    ScoreCard scoreCard = new ScoreCard(edition);
                    // Every data change rebuilds this edition's card; the other editions' cards
                    // stay.
                    for (Iterator<ScoreCard> it = cards.iterator(); it.hasNext(); )
                        if (it.next().getEdition().getEditionKey().equals(edition.getEditionKey()))
                            it.remove();
                    for (DataSnapshot match : dataSnapshot.getChildren()) {
                        String localTeam = "";
                        if (match.hasChild("localTeam")) {
                            localTeam = match.child("localTeam").getValue(String.class);
                        }
                        String visitorTeam = "";
                        if (match.hasChild("visitorTeam")) {
                            visitorTeam = match.child("visitorTeam").getValue(String.class);
                        }

                        // Both team ids are required. An empty favourites map shows every match;
                        // otherwise at least one side must be a favourite.
                        if (!localTeam.equals("") && !visitorTeam.equals("") && (favoriteTeams.size() == 0 || favoriteTeams.containsKey(localTeam) || favoriteTeams.containsKey(visitorTeam))) {
                            String localTeamGoals = "";
                            if (match.hasChild("gLocal")) {
                                localTeamGoals = match.child("gLocal").getValue(String.class);
                            }

                            // Extra-time goals default to "0" so they can be parsed and added,
                            // while penalty goals default to "" and are passed on unchanged.
                            String localTeamExtraTimeGoals = "0";
                            if (match.hasChild("otLocal")) {
                                localTeamExtraTimeGoals = match.child("otLocal").getValue(String.class);
                            }

                            String localTeamPenaltyGoals = "";
                            if (match.hasChild("pkLocal")) {
                                localTeamPenaltyGoals = match.child("pkLocal").getValue(String.class);
                            }

                            String visitorTeamGoals = "";
                            if (match.hasChild("gVisitor")) {
                                visitorTeamGoals = match.child("gVisitor").getValue(String.class);
                            }

                            String visitorTeamExtraTimeGoals = "0";
                            if (match.hasChild("otVisitor")) {
                                visitorTeamExtraTimeGoals = match.child("otVisitor").getValue(String.class);
                            }

                            String visitorTeamPenaltyGoals = "";
                            if (match.hasChild("pkVisitor")) {
                                visitorTeamPenaltyGoals = match.child("pkVisitor").getValue(String.class);
                            }

                            // Stays 0 when the match has no dateTime child.
                            long matchDate = 0;
                            if (match.hasChild("dateTime")) {
                                matchDate = match.child("dateTime").getValue(Long.class);
                            }

                            String playByPlayId = "";
                            if (match.hasChild("playByPlayId")) {
                                playByPlayId = match.child("playByPlayId").getValue(String.class);
                            }

                            String boxscoreId = "";
                            if (match.hasChild("boxscoreId")) {
                                boxscoreId = match.child("boxscoreId").getValue(String.class);
                            }

                            String lineUpId = "";
                            if (match.hasChild("lineUpId")) {
                                lineUpId = match.child("lineUpId").getValue(String.class);
                            }

                            String stadium = "";
                            if (match.hasChild("stadiumName")) {
                                stadium = match.child("stadiumName").getValue(String.class);
                            }

                            // Regular time and extra time goals are shown together
                            if (!localTeamGoals.equals("") && !visitorTeamGoals.equals("")) {
                                // Only when both regular-time scores exist; for example, gLocal
                                // "1" with otLocal "2" becomes "3", while a missing side leaves
                                // both values as "".
                                Integer localTeamGoalsInt = Integer.parseInt(localTeamGoals);
                                Integer localTeamExtraTimeGoalsInt = Integer.parseInt(localTeamExtraTimeGoals);
                                Integer visitorTeamGoalsInt = Integer.parseInt(visitorTeamGoals);
                                Integer visitorTeamExtraTimeGoalsInt = Integer.parseInt(visitorTeamExtraTimeGoals);

                                localTeamGoalsInt = localTeamGoalsInt + localTeamExtraTimeGoalsInt;
                                visitorTeamGoalsInt = visitorTeamGoalsInt + visitorTeamExtraTimeGoalsInt;
                                localTeamGoals = localTeamGoalsInt.toString();
                                visitorTeamGoals = visitorTeamGoalsInt.toString();
                            }

                            // Team ids become team objects through this edition's teams. The
                            // match's own key and the score key are stored with the score.
                            scoreCard.addScore(new Score(edition, editionTeams.getTeam(localTeam), editionTeams.getTeam(visitorTeam), localTeamGoals, visitorTeamGoals, localTeamPenaltyGoals, visitorTeamPenaltyGoals, matchDate, playByPlayId, boxscoreId, stadium, lineUpId, match.getKey(), scoreKey));
                        }
                    }
                    // The new card is appended, so an edition whose data changed moves to the end
                    // of the list.
                    if (scoreCard.getScoresCount() > 0) {
                        cards.add(scoreCard);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // The edition's earlier card was dropped above.
                        mAdapter.notifyDataSetChanged();
                    }

                }
                // Runs after every data callback, whether or not the snapshot existed, ending a
                // pull-to-refresh.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        // Keyed by the listener, so each edition's registration stays recorded even though the two
        // fields above are overwritten by the next edition.
        scoreListeners.put(scoreListener, scoreChildUrl);
    }

    private void removeScoreListeners() {
        for (Map.Entry<ValueEventListener, String> listener : scoreListeners.entrySet())
            myFirebase.child(listener.getValue()).removeEventListener(listener.getKey());
        // Emptying the map makes a second call do nothing.
        scoreListeners.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadContent();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches the live listeners so no updates arrive while the fragment is stopped; onStart
        // attaches new ones.
        removeScoreListeners();
        // Cards are dropped so the next onStart fills the list from an empty state.
        cards.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(COMPETITION, competition);
        // scoreKey is unboxed here, just as in newInstance.
        outState.putLong(SCORE_KEY, scoreKey);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the same values onCreate read from the arguments; currentEdition was already
        // resolved there.
        if (savedInstanceState != null) {
            competition = savedInstanceState.getString(COMPETITION);
            scoreKey = savedInstanceState.getLong(SCORE_KEY);
        }
    }

}
