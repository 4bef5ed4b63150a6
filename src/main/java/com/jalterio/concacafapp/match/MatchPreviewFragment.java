/*
 * Shows a pre-match comparison of the two teams in a Score passed through the fragment arguments,
 * combining a live score read from Firebase with each team's standings row. onCreate fixes two
 * database paths from the Score; onStart attaches a value listener to each, and onStop detaches
 * them and empties the data. Both listeners fill two lists that the fragment owns and hands by
 * reference to MatchPreviewFragmentAdapter, so each change is followed by notifyDataSetChanged
 * rather than a new adapter. A pull-to-refresh waits one second, then drops the current listeners
 * and data and attaches fresh ones.
 */
package com.jalterio.concacafapp.match;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.jalterio.concacafapp.ConcacafApplication;
import com.jalterio.concacafapp.DividerItemDecoration;
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.scores.Score;
import com.jalterio.concacafapp.standings.Standing;
import com.jalterio.concacafapp.teams.Team;

import java.util.ArrayList;
import java.util.List;

public class MatchPreviewFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the Score and onCreate reads it back.
     */
    private static final String SCORE_OBJ = "score_obj";
    /**
     * Row labels in display order; the adapter maps row position 1..6 to these.
     */
    private final String[] items = {"Points", "Games", "Goals", "Yellow Cards", "Red Cards", "Fouls"};
    /**
     * Match being previewed; onCreate dereferences it to build both paths, so the fragment should
     * be created through newInstance.
     */
    private Score mScore;
    private RecyclerView.Adapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Shared with the adapter; the score listener clears it before each add, so it holds at most
     * one Match, and the header falls back to the Score's own goals while it is empty.
     */
    private List<Match> liveMatch;
    /**
     * Shared with the adapter; holds only standings whose team key equals the local or visitor
     * team id.
     */
    private List<Standing> standings;
    private Firebase myFirebase;
    private String standingsChildUrl;
    private String matchScoresChildUrl;
    /**
     * Kept so the same listener objects can be removed from the same paths in onStop and
     * refreshContent.
     */
    private ValueEventListener standingsListener;
    private ValueEventListener matchScoresListener;

    /**
     * Putting the Score in the arguments bundle lets the framework restore it when it recreates
     * the fragment through the empty constructor.
     */
    public static MatchPreviewFragment newInstance(Score score) {
        MatchPreviewFragment fragment = new MatchPreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable(SCORE_OBJ, score);
        fragment.setArguments(args);
        return fragment;
    }

    public MatchPreviewFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path building below dereferences mScore, so arguments carrying a Score are required.
        if (getArguments() != null)
            mScore = getArguments().getParcelable(SCORE_OBJ);
        liveMatch = new ArrayList<>();
        standings = new ArrayList<>();
        ConcacafApplication app = (ConcacafApplication) getActivity().getApplication();
        myFirebase = new Firebase(app.getEditionsUrl());
        // Example: edition key E, score id S and match id M give the paths "E/standings" and
        // "E/scores/S/M", both relative to the editions root URL.
        standingsChildUrl = mScore.getEditionKey() + "/standings";
        matchScoresChildUrl = mScore.getEditionKey() + "/scores/" + mScore.getScoreId() + "/" + mScore.getMatchId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout's root is the SwipeRefreshLayout itself, which is why the inflated view is
        // cast and returned directly.
        mSwipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(
                R.layout.fragment_match_preview, container, false);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });
        RecyclerView mRecyclerView = (RecyclerView) mSwipeRefreshLayout.findViewById(R.id.match_preview_fragment_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // The adapter receives the live lists, not copies, so later clear and add calls followed
        // by notifyDataSetChanged are enough to redraw.
        mAdapter = new MatchPreviewFragmentAdapter(getActivity(), mScore, liveMatch, items, standings);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        Drawable divider = getResources().getDrawable(R.drawable.divider);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(divider));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        return mSwipeRefreshLayout;
    }

    private void refreshContent() {
        //This code is to show the refresh swipe spinner for 1 second
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A fragment stopped meanwhile has no listeners to renew; onStart loads again.
                if (!isResumed())
                    return;
                // The earlier load's listeners go before new ones take their stored references.
                myFirebase.child(standingsChildUrl).removeEventListener(standingsListener);
                myFirebase.child(matchScoresChildUrl).removeEventListener(matchScoresListener);
                // Clearing before the reload empties the rows and drops the live score until the
                // new snapshots arrive.
                liveMatch.clear();
                standings.clear();
                mAdapter.notifyDataSetChanged();
                loadContent();
            }
        }, 1000);
    }

    private void loadContent() {
        // Ordering by key makes groups and teams arrive in key order, and the list is rebuilt in
        // that order.
        Query query = myFirebase.child(standingsChildUrl).orderByKey();

        standingsListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A value listener delivers the whole standings node on every change, so the list
                // is rebuilt rather than appended to.
                standings.clear();

                // Two levels: each child of standings is a group, and each child of a group is one
                // team's row.
                for (DataSnapshot snapshotChild : snapshot.getChildren()) {
                    for (DataSnapshot snapshotGroup : snapshotChild.getChildren()) {
                        String teamKey = snapshotGroup.child("team_id").getValue(String.class);
                        String standingsGamesPlayed = snapshotGroup.child("games").getValue(String.class);
                        String standingsVictory = snapshotGroup.child("wins").getValue(String.class);
                        String standingsTie = snapshotGroup.child("ties").getValue(String.class);
                        String standingsLoss = snapshotGroup.child("losses").getValue(String.class);
                        String standingsPoints = snapshotGroup.child("points").getValue(String.class);
                        String standingsGoals = snapshotGroup.child("gf").getValue(String.class);
                        String standingsYellows = snapshotGroup.child("yellow").getValue(String.class);
                        String standingsReds = snapshotGroup.child("red").getValue(String.class);
                        String standingsFouls = snapshotGroup.child("fouls").getValue(String.class);
                        // Only the two teams in this match are kept; every other row in every
                        // group is skipped.
                        if (teamKey.equals(mScore.getLocalTeamId()) || teamKey.equals(mScore.getVisitorTeamId())) {
                            // The Team carries only its key, since the adapter matches standings
                            // by team id; the adapter rows show points, games, goals, cards and
                            // fouls.
                            standings.add(new Standing(new Team("", teamKey, "", "", "", ""), standingsGamesPlayed, standingsVictory, standingsTie, standingsLoss, "", standingsPoints, standingsGoals, standingsYellows, standingsReds, standingsFouls));
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                // Only the standings listener stops the spinner, on data or on cancel; the score
                // listener leaves it as it is.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(FirebaseError error) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        Query matchScoresQuery = myFirebase.child(matchScoresChildUrl);
        matchScoresListener = matchScoresQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing score node leaves any earlier Match in place.
                if (snapshot.exists()) {
                    liveMatch.clear();
                    // Some values might be missing depending on the state of the match
                    String goalsLocal = snapshot.hasChild("gLocal") ? snapshot.child("gLocal").getValue(String.class) : "";
                    String overtimeLocal = snapshot.hasChild("otLocal") ? snapshot.child("otLocal").getValue(String.class) : "0";
                    String penaltiesLocal = snapshot.hasChild("pkLocal") ? snapshot.child("pkLocal").getValue(String.class) : "";
                    String goalsVisitor = snapshot.hasChild("gVisitor") ? snapshot.child("gVisitor").getValue(String.class) : "";
                    String overtimeVisitor = snapshot.hasChild("otVisitor") ? snapshot.child("otVisitor").getValue(String.class) : "0";
                    String penaltiesVisitor = snapshot.hasChild("pkVisitor") ? snapshot.child("pkVisitor").getValue(String.class) : "";

                    // Overtime goals are added only when both regular goal values exist; example:
                    // gLocal "2", otLocal "1", gVisitor "2" and no otVisitor give "3" and "2".
                    // Otherwise the strings pass through unchanged, possibly empty.
                    if (!goalsLocal.equals("") && !goalsVisitor.equals("")) {
                        Integer goalsIntLocal = Integer.parseInt(goalsLocal);
                        Integer overtimeIntLocal = Integer.parseInt(overtimeLocal);
                        Integer goalsIntVisitor = Integer.parseInt(goalsVisitor);
                        Integer overtimeIntVisitor = Integer.parseInt(overtimeVisitor);

                        goalsIntLocal = goalsIntLocal + overtimeIntLocal;
                        goalsIntVisitor = goalsIntVisitor + overtimeIntVisitor;

                        goalsLocal = goalsIntLocal.toString();
                        goalsVisitor = goalsIntVisitor.toString();
                    }

                    // Penalty strings stay empty unless present; the adapter shows the penalty
                    // card only when both are non-empty.
                    liveMatch.add(new Match(goalsLocal, goalsVisitor, penaltiesLocal, penaltiesVisitor));
                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onCancelled(FirebaseError error) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are attached on every start to pair with the removal in onStop, so a stopped
        // fragment receives no updates.
        loadContent();
    }

    @Override
    public void onStop() {
        super.onStop();
        myFirebase.child(standingsChildUrl).removeEventListener(standingsListener);
        myFirebase.child(matchScoresChildUrl).removeEventListener(matchScoresListener);
        liveMatch.clear();
        standings.clear();
        // After clearing and notifying, the header shows the Score's own goals and the rows get no
        // standings until onStart loads again.
        mAdapter.notifyDataSetChanged();
    }
}
