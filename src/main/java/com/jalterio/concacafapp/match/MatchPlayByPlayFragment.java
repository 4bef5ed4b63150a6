/*
 * Shows one match's live details (score, game clock and a newest-first list of events) by
 * subscribing to three Firebase locations built from the Score passed in the arguments. onCreate
 * builds the three paths and the three lists, and onCreateView hands those same list instances to
 * the adapter. Each listener clears and refills its list, then calls notifyDataSetChanged so the
 * adapter redraws from them. onStart attaches the listeners and onStop detaches them and empties
 * the lists. A pull to refresh does the same detach and reattach after a one-second delay.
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

public class MatchPlayByPlayFragment extends Fragment {

    /**
     * Kept so every listener and cleanup can call notifyDataSetChanged; it reads the three lists
     * below by reference, so they are cleared and refilled, never reassigned.
     */
    private RecyclerView.Adapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Holds at most one Match, since the score listener clears it before each add; the header row
     * reads element 0.
     */
    private List<Match> liveMatch;
    private List<PlayByPlayItem> playByPlay;
    /**
     * Holds at most one string, the latest value at the game-time path; cleared before each add.
     */
    private List<String> matchGameTime;
    private Firebase myFirebase;
    /**
     * The objects returned by addValueEventListener, kept because removeEventListener needs the
     * same instance to detach it.
     */
    private ValueEventListener playByPlayListener, matchScoresListener, gameTimeListener;

    /**
     * Paths relative to the editions root, built once in onCreate and reused by both loadContent
     * and cleanup so both act on the same locations.
     */
    private String playByPlayChildUrl, matchScoresChildUrl, gameTimeChildUrl;
    private Score mScore;

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String SCORE_OBJ = "score_obj";

    /**
     * Use this factory method to create a new instance of
     * this fragment with the desired score object
     * @return A new instance of fragment MatchPlayByPlayFragment.
     */
    public static MatchPlayByPlayFragment newInstance(Score score) {
        // The Score travels in the arguments Bundle rather than a field because the framework
        // keeps arguments when it recreates the fragment and calls the empty constructor.
        MatchPlayByPlayFragment fragment = new MatchPlayByPlayFragment();
        Bundle args = new Bundle();
        args.putParcelable(SCORE_OBJ, score);
        fragment.setArguments(args);
        return fragment;
    }

    public MatchPlayByPlayFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mScore is read before any of the paths below, since each path is built from its keys.
        if (getArguments() != null) {
            mScore = getArguments().getParcelable(SCORE_OBJ);
        }

        // The cast needs the app's Application class to be ConcacafApplication; its editions URL
        // is the root that all child paths hang from.
        ConcacafApplication app = (ConcacafApplication) getActivity().getApplication();
        myFirebase = new Firebase(app.getEditionsUrl());

        // With edition key "E" and play-by-play id "P" this yields "E/playbyplay/P".
        playByPlayChildUrl = mScore.getEditionKey() + "/playbyplay/" + mScore.getPlayByPlayId();
        // With edition "E", score id "S" and match id "M" this yields "E/scores/S/M", a single
        // match node.
        matchScoresChildUrl = mScore.getEditionKey() + "/scores/" + mScore.getScoreId() + "/" + mScore.getMatchId();
        gameTimeChildUrl = mScore.getEditionKey() + "/match/" + mScore.getMatchId() + "/gameTime";

        // Created here, once, so they exist before onCreateView passes them to the adapter and
        // before onStart starts filling them.
        liveMatch = new ArrayList<>();
        matchGameTime = new ArrayList<>();
        playByPlay = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The SwipeRefreshLayout is the layout's root and is returned as the fragment's view, so
        // the RecyclerView is looked up inside it.
        mSwipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(
                R.layout.fragment_match_play_by_play, container, false);

        //Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.orange);
        // A pull sets the spinner running; it is stopped by the play-by-play listener's
        // onDataChange or onCancelled after the reload.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });

        // Get a reference to the RecyclerView
        RecyclerView mRecyclerView = (RecyclerView) mSwipeRefreshLayout.findViewById(R.id.match_play_by_play_fragment_recycler_view);
        // Improve performance if you know that changes in content
        // do not change the size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // Set up the Adapter
        mAdapter = new MatchPlayByPlayFragmentAdapter(this.getActivity(), mScore, liveMatch, playByPlay, matchGameTime);
        // The adapter gets the same list objects the listeners fill, so a notify is all it needs
        // to show new data.
        mRecyclerView.setAdapter(mAdapter);

        // Set up the layout manager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));

        // Get a reference to the drawable divider line
        Drawable mDivider = getResources().getDrawable(R.drawable.divider);
        // Add item decoration
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mDivider));

        // Add the animator
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        return mSwipeRefreshLayout;
    }

    /**
     * Waits one second on a Handler bound to the calling thread's looper, then detaches and
     * reattaches all three listeners. cleanup must come first; reattaching alone would leave the
     * old listeners registered and each change would be processed twice.
     */
    private void refreshContent() {
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                // A fragment stopped meanwhile has no listeners to renew; onStart loads again.
                if (!isResumed())
                    return;
                cleanup();
                loadContent();
            }
        }, 1000);
    }

    /**
     * Registers three value listeners; Firebase calls each once with the current data and again on
     * every change. Each call must be paired with cleanup, which removes exactly the listener
     * objects stored here.
     */
    private void loadContent() {
        // orderByKey makes the children arrive in ascending key order, which the insert at index 0
        // below reverses.
        Query query = myFirebase.child(playByPlayChildUrl).orderByKey();
        playByPlayListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Each callback carries the whole node, so the list is rebuilt from scratch rather
                // than appended to.
                playByPlay.clear();

                for (DataSnapshot playByPlayItem : snapshot.getChildren()) {

                    // A missing field stays as the empty string; the adapter tests for "" to leave
                    // out the time and the team icon.
                    String comment = "";
                    if (playByPlayItem.hasChild("comment")) {
                        comment = playByPlayItem.child("comment").getValue(String.class);
                    }
                    String typeId = "";
                    if (playByPlayItem.hasChild("typeId")) {
                        typeId = playByPlayItem.child("typeId").getValue(String.class);
                    }
                    String uniqueId = "";
                    if (playByPlayItem.hasChild("uniqueId")) {
                        uniqueId = playByPlayItem.child("uniqueId").getValue(String.class);
                    }
                    String playerInvolved = "";
                    if (playByPlayItem.hasChild("playerInvolved")) {
                        playerInvolved = playByPlayItem.child("playerInvolved").getValue(String.class);
                    }
                    String teamId = "";
                    if (playByPlayItem.hasChild("teamId")) {
                        teamId = playByPlayItem.child("teamId").getValue(String.class);
                    }
                    String time = "";
                    if (playByPlayItem.hasChild("time")) {
                        time = playByPlayItem.child("time").getValue(String.class);
                    }

                    //insert each play by play at the front of the array (top of the list)
                    //so the array is in descending order
                    playByPlay.add(0, new PlayByPlayItem(comment, typeId, uniqueId, playerInvolved, teamId, time));
                }

                // The whole list was rebuilt, so a full notify is used instead of item-level ones.
                mAdapter.notifyDataSetChanged();

                // Stop refresh animation
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                // Stops the spinner on failure too, so a cancelled read does not leave it
                // spinning.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        query = myFirebase.child(matchScoresChildUrl);
        matchScoresListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing node leaves the previous Match in liveMatch, and the header keeps its
                // last score.
                if (snapshot.exists()) {
                    liveMatch.clear();

                    String localTeamGoals = "";
                    if (snapshot.hasChild("gLocal")) {
                        localTeamGoals = snapshot.child("gLocal").getValue(String.class);
                    }
                    // Overtime defaults to "0" so the sum below works when it is absent; penalty
                    // goals default to "" so the adapter hides the penalties card.
                    String localTeamOvertimeGoals = "0";
                    if (snapshot.hasChild("otLocal")) {
                        localTeamOvertimeGoals = snapshot.child("otLocal").getValue(String.class);
                    }
                    String localTeamPenaltyGoals = "";
                    if (snapshot.hasChild("pkLocal")) {
                        localTeamPenaltyGoals = snapshot.child("pkLocal").getValue(String.class);
                    }
                    String visitorTeamGoals = "";
                    if (snapshot.hasChild("gVisitor")) {
                        visitorTeamGoals = snapshot.child("gVisitor").getValue(String.class);
                    }
                    String visitorTeamOvertimeGoals = "0";
                    if (snapshot.hasChild("otVisitor")) {
                        visitorTeamOvertimeGoals = snapshot.child("otVisitor").getValue(String.class);
                    }
                    String visitorTeamPenaltyGoals = "";
                    if (snapshot.hasChild("pkVisitor")) {
                        visitorTeamPenaltyGoals = snapshot.child("pkVisitor").getValue(String.class);
                    }

                    // Overtime is added only when both regular scores exist; for example gLocal
                    // "1" with otLocal "1" becomes "2". Otherwise the raw strings, possibly "",
                    // are passed on.
                    if (!localTeamGoals.equals("") && !visitorTeamGoals.equals("")) {
                        //add overtime goals to the normal goals
                        Integer localTeamGoalsInt = Integer.parseInt(localTeamGoals);
                        Integer localTeamOvertimeGoalsInt = Integer.parseInt(localTeamOvertimeGoals);
                        Integer visitorTeamGoalsInt = Integer.parseInt(visitorTeamGoals);
                        Integer visitorTeamOvertimeGoalsInt = Integer.parseInt(visitorTeamOvertimeGoals);

                        localTeamGoals = String.valueOf(localTeamGoalsInt + localTeamOvertimeGoalsInt);
                        visitorTeamGoals = String.valueOf(visitorTeamGoalsInt + visitorTeamOvertimeGoalsInt);
                    }

                    // The one Match for the header, built from the totals and penalty strings
                    // above.
                    liveMatch.add(new Match(localTeamGoals, visitorTeamGoals, localTeamPenaltyGoals, visitorTeamPenaltyGoals));

                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) { }
        });

        // The game-time location is a single leaf string, not a list.
        query = myFirebase.child(gameTimeChildUrl);
        gameTimeListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // Replacing the one element keeps matchGameTime at a size of at most one.
                    String matchGameTimeStr = snapshot.getValue(String.class);

                    matchGameTime.clear();
                    matchGameTime.add(matchGameTimeStr);

                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) { }
        });
    }


    @Override
    public void onStart() {
        // Pairs with onStop; listeners live only while the fragment is started.
        super.onStart();

        //load the content
        loadContent();
    }

    @Override
    public void onStop(){
        super.onStop();

        // Detaches the listeners so no callbacks arrive while stopped, and empties the lists so
        // onStart reloads from empty.
        cleanup();
    }

    /**
     * Removing a listener needs the same location it was added at, which is why the stored paths
     * are rebuilt into references here. Clearing the lists afterwards means the next loadContent
     * starts from empty data, and the adapter is told so its rows go with them.
     */
    private void cleanup() {
        //remove listeners and clear loaded data
        myFirebase.child(playByPlayChildUrl).removeEventListener(playByPlayListener);
        myFirebase.child(matchScoresChildUrl).removeEventListener(matchScoresListener);
        myFirebase.child(gameTimeChildUrl).removeEventListener(gameTimeListener);

        liveMatch.clear();
        playByPlay.clear();
        matchGameTime.clear();
        mAdapter.notifyDataSetChanged();
    }
}
