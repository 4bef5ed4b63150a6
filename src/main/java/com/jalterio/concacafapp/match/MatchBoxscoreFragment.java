/*
 * Shows a match's box score by listening to two Firebase locations under the edition URL: the
 * match's box score events and its score entry. onCreate reads the Score argument, builds both
 * child paths and creates three lists, and onCreateView hands those same list objects to the
 * adapter, so every update mutates them in place and calls notifyDataSetChanged. onStart attaches
 * both listeners through loadContent and onStop detaches them through cleanup, which also empties
 * the lists. A swipe refresh runs cleanup and then loadContent after one second.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the box score of a match: the live result, the goals and the other events.
 */
public class MatchBoxscoreFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the Score and onCreate reads it back.
     */
    private static final String SCORE_OBJ = "score_obj";

    /**
     * The match whose box score is shown.
     */
    private Score mScore;

    // The {@link android.support.v4.widget.SwipeRefreshLayout} that detects swipe gestures and
    // triggers callbacks in the app.
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Built over the shared lists in onCreateView; both listener callbacks and cleanup notify it
     * after changing those lists.
     */
    private RecyclerView.Adapter mAdapter;

    /**
     * Reference at the application's editions URL; both child paths are resolved relative to it.
     */
    private Firebase myFirebase;

    /**
     * Listeners are attached and removed using these same strings, so they must stay fixed between
     * loadContent and cleanup.
     */
    private String boxScoreChildUrl;
    private String matchScoresChildUrl;

    /**
     * Handles returned by addValueEventListener, replaced on every loadContent, so that cleanup
     * removes exactly the listeners last attached.
     */
    private ValueEventListener boxScoreListener;
    private ValueEventListener matchScoresListener;

    /**
     * Holds at most one Match, because the score callback clears it before adding.
     */
    private List<Match> liveMatch;

    /**
     * Goal events go to boxScoreGoals and every other event to boxScoreDisc, in key order.
     */
    private List<BoxScoreItem> boxScoreGoals;
    private List<BoxScoreItem> boxScoreDisc;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MatchBoxscoreFragment() {
    }

    /**
     * Use this instead of the constructor: the Score travels in the arguments bundle, so a
     * fragment recreated by the system still finds it in onCreate.
     */
    public static MatchBoxscoreFragment newInstance(Score score) {
        MatchBoxscoreFragment fragment = new MatchBoxscoreFragment();
        Bundle args = new Bundle();
        args.putParcelable(SCORE_OBJ, score);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments mScore stays null and building the paths below throws a
            // NullPointerException, so the fragment must come from newInstance.
            mScore = getArguments().getParcelable(SCORE_OBJ);
        }

        // The cast requires the hosting activity's application to be ConcacafApplication.
        final ConcacafApplication app = (ConcacafApplication)getActivity().getApplication();

        myFirebase = new Firebase(app.getEditionsUrl());

        boxScoreChildUrl = mScore.getEditionKey() + "/boxscores/" + mScore.getBoxscoreId();
        // For example, edition key "e1", score id "s2" and match id "m3" give "e1/scores/s2/m3".
        matchScoresChildUrl = mScore.getEditionKey() + "/scores/" + mScore.getScoreId() + "/" + mScore.getMatchId();

        // Created once and never replaced, since the adapter keeps references to these exact
        // objects.
        liveMatch = new ArrayList<>();
        boxScoreGoals = new ArrayList<>();
        boxScoreDisc = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mSwipeRefreshLayout = (SwipeRefreshLayout)inflater
                .inflate(R.layout.fragment_match_boxscore, container, false);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });

        final RecyclerView mRecyclerView = (RecyclerView)mSwipeRefreshLayout
                .findViewById(R.id.match_boxscore_fragment_recycler_view);

        // The adapter receives the lists themselves, not copies, so in-place changes become
        // visible on notify.
        mAdapter = new MatchBoxscoreFragmentAdapter(getActivity(), mScore, liveMatch, boxScoreGoals, boxScoreDisc);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // This is the line for the list
        final Drawable divider = getResources().getDrawable(R.drawable.divider);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(divider));

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        return mSwipeRefreshLayout;
    }

    private void refreshContent() {
        // Reload after a short delay; the refresh indicator is stopped once the box score arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A fragment stopped meanwhile has no listeners to renew; onStart loads again.
                if (!isResumed())
                    return;
                // Removing the old listeners first keeps each refresh from adding another pair of
                // listeners on top of the existing ones.
                cleanup();
                loadContent();
            }
        }, 1000);
    }

    private void loadContent() {
        // orderByKey makes getChildren return events sorted by their keys, which fixes the order
        // in both lists.
        final Query query = myFirebase.child(boxScoreChildUrl).orderByKey();
        boxScoreListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each callback delivers the whole location, so the lists are rebuilt from scratch
                // rather than appended to.
                boxScoreGoals.clear();
                boxScoreDisc.clear();
                for (DataSnapshot item : dataSnapshot.getChildren()) {
                    // Missing fields fall back to "", 0 or false, so a sparse event still produces
                    // an item.
                    String comment = "";
                    if (item.hasChild("comment")) {
                        comment = item.child("comment").getValue(String.class);
                    }

                    String playerInvolved = "";
                    if (item.hasChild("playerInvolved")) {
                        playerInvolved = item.child("playerInvolved").getValue(String.class);
                    }

                    int teamId = 0;
                    if (item.hasChild("teamId")) {
                        teamId = item.child("teamId").getValue(Integer.class);
                    }

                    String time = "";
                    if (item.hasChild("time")) {
                        time = item.child("time").getValue(String.class);
                    }

                    boolean goal = false;
                    if (item.hasChild("goal")) {
                        goal = item.child("goal").getValue(Boolean.class);
                    }

                    boolean red = false;
                    if (item.hasChild("red")) {
                        red = item.child("red").getValue(Boolean.class);
                    }

                    boolean yellow = false;
                    if (item.hasChild("yellow")) {
                        yellow = item.child("yellow").getValue(Boolean.class);
                    }

                    // A goal without a team id is dropped; any non-goal event is kept whatever its
                    // team. For example {goal: true} with no teamId is skipped, while {yellow:
                    // true, teamId: 5} goes to boxScoreDisc.
                    if (goal) {
                        if (teamId != 0) {
                            boxScoreGoals.add(new BoxScoreItem(comment, playerInvolved, teamId, time, goal, red, yellow));
                        }
                    } else {
                        boxScoreDisc.add(new BoxScoreItem(comment, playerInvolved, teamId, time, goal, red, yellow));
                    }
                }
                mAdapter.notifyDataSetChanged();
                // Stops the pull-to-refresh spinner once fresh box score data has arrived; the
                // score callback leaves the spinner alone.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        final Query query2 = myFirebase.child(matchScoresChildUrl);
        matchScoresListener = query2.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When the score entry is absent, liveMatch keeps its current contents, which is
                // empty after cleanup.
                if (dataSnapshot.exists()) {
                    liveMatch.clear();

                    String localTeamGoals = "";
                    if (dataSnapshot.hasChild("gLocal")) {
                        localTeamGoals = dataSnapshot.child("gLocal").getValue(String.class);
                    }

                    // Overtime defaults to "0" rather than "" because it is parsed whenever both
                    // regular counts are present.
                    String localTeamOvertimeGoals = "0";
                    if (dataSnapshot.hasChild("otLocal")) {
                        localTeamOvertimeGoals = dataSnapshot.child("otLocal").getValue(String.class);
                    }

                    // Penalty counts default to "" and are never parsed, only forwarded.
                    String localTeamPenaltyGoals = "";
                    if (dataSnapshot.hasChild("pkLocal")) {
                        localTeamPenaltyGoals = dataSnapshot.child("pkLocal").getValue(String.class);
                    }

                    String visitorTeamGoals = "";
                    if (dataSnapshot.hasChild("gVisitor")) {
                        visitorTeamGoals = dataSnapshot.child("gVisitor").getValue(String.class);
                    }

                    String visitorTeamOvertimeGoals = "0";
                    if (dataSnapshot.hasChild("otVisitor")) {
                        visitorTeamOvertimeGoals = dataSnapshot.child("otVisitor").getValue(String.class);
                    }

                    String visitorTeamPenaltyGoals = "";
                    if (dataSnapshot.hasChild("pkVisitor")) {
                        visitorTeamPenaltyGoals = dataSnapshot.child("pkVisitor").getValue(String.class);
                    }

                    // Overtime is folded in only when both regular counts exist: gLocal "2",
                    // otLocal "1", gVisitor "1" and no otVisitor give "3" and "1". A non-numeric
                    // value makes Integer.parseInt throw NumberFormatException.
                    if (!localTeamGoals.equals("") && !visitorTeamGoals.equals("")) {
                        Integer lt = Integer.parseInt(localTeamGoals);
                        Integer ltO = Integer.parseInt(localTeamOvertimeGoals);

                        Integer vt = Integer.parseInt(visitorTeamGoals);
                        Integer vtO = Integer.parseInt(visitorTeamOvertimeGoals);

                        lt = lt + ltO;
                        vt = vt + vtO;

                        localTeamGoals = lt.toString();
                        visitorTeamGoals = vt.toString();
                    }

                    // Exactly one Match per callback, because the list was cleared above.
                    liveMatch.add(new Match(localTeamGoals, visitorTeamGoals, localTeamPenaltyGoals, visitorTeamPenaltyGoals));

                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the cleanup call in onStop, so listeners exist only while the fragment is
        // started.
        loadContent();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Detaching here stops callbacks from touching the lists and adapter while the fragment is
        // not visible.
        cleanup();
    }

    private void cleanup() {
        // A fresh child reference at the same path identifies the location the listener was added
        // to.
        myFirebase.child(boxScoreChildUrl).removeEventListener(boxScoreListener);
        myFirebase.child(matchScoresChildUrl).removeEventListener(matchScoresListener);

        // Emptying the lists makes the next start show only newly delivered data, not stale rows.
        liveMatch.clear();

        boxScoreGoals.clear();
        boxScoreDisc.clear();
        mAdapter.notifyDataSetChanged();
    }
}
