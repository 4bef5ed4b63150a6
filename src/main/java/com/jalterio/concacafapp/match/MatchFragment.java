/*
 * Shows one match: a header with the two teams and a live score, followed by rows that each open a
 * detail screen for the same match. Score and competition arrive in the argument bundle built by
 * newInstance. onCreate turns the score's keys into a Firebase path, and onStart attaches a value
 * listener to it. That listener rebuilds a one-element liveMatch list and refreshes the adapter,
 * which shares that list and the items array. onStop detaches the listener, so each start is
 * paired with one stop.
 */
package com.jalterio.concacafapp.match;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class MatchFragment extends Fragment {
    /**
     * Bundle keys; newInstance writes under them and onCreate reads them back, so the two must
     * keep matching.
     */
    private static final String COMPETITION = "competition";
    private static final String SCORE_OBJ = "score_obj";

    //Match live information from Firebase
    private ValueEventListener matchScoresListener;

    // Firebase references
    private Firebase myFirebase;
    /**
     * Relative path of this match's score node under myFirebase, set once in onCreate; loadContent
     * and onStop both build their query from it, so the listener is removed from the same location
     * it was added to.
     */
    private String matchScoresChildUrl;

    //Competition related variables
    private String competition;
    private Score mScore;

    /**
     * Holds at most one Match, rebuilt on each data change; the adapter reads this same list
     * instance, so it must be changed in place rather than replaced.
     */
    private List<Match> liveMatch;
    private RecyclerView.Adapter mAdapter;

    /**
     * Labels of the rows below the header. Adapter position p shows items[p - 1], so tap positions
     * 1 to 7 line up with Live through Formation; position 8 shows the empty label and has no case
     * in the tap switch, so tapping it opens nothing.
     */
    private final String[] items = {"Live", "Preview", "Recap", "Play by play", "Boxscore", "Lineup", "Formation", ""};


    public MatchFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the arguments in a bundle so the framework can restore them when it re-creates the
     * fragment through the empty constructor.
     */
    public static MatchFragment newInstance(String competition, Score scoreObj) {
        MatchFragment fragment = new MatchFragment();
        Bundle args = new Bundle();
        args.putString(COMPETITION, competition);
        args.putParcelable(SCORE_OBJ, scoreObj);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            competition = getArguments().getString(COMPETITION);
            mScore = getArguments().getParcelable(SCORE_OBJ);
        }
        liveMatch = new ArrayList<>();

        ConcacafApplication mApplication = (ConcacafApplication) getActivity().getApplication();
        myFirebase = new Firebase(mApplication.getEditionsUrl());

        // For example edition key E, score id S and match id M give the path E/scores/S/M,
        // relative to the editions URL.
        matchScoresChildUrl = mScore.getEditionKey() + "/scores/" + mScore.getScoreId() + "/" + mScore.getMatchId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_match, container, false);

        RecyclerView mRecyclerView = (RecyclerView) rootview.findViewById(R.id.match_fragment_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        // specify an adapter
        mAdapter = new MatchFragmentAdapter(getActivity(), mScore, liveMatch, items);
        mRecyclerView.setAdapter(mAdapter);

        //set the layout manager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        //add the divider decoration
        Drawable drawable = getResources().getDrawable(R.drawable.divider);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(drawable));

        //set the default item animator
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // setup gesture detector listener
        final GestureDetector mGestureDetector = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    // Returning true only on single tap up makes the detector's onTouchEvent
                    // report true for a finished tap, so a scroll or long press does not open a
                    // screen.
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }
                });

        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

                // Finds the row under the finger; a touch on empty space gives null and is left to
                // the RecyclerView.
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (child != null && mGestureDetector.onTouchEvent(motionEvent)) {
                    final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    Fragment nextScreen = null;

                    // Adapter position 0 is the header and has no case, so a tap on it leaves
                    // nextScreen null; the team clicks in the header are then handled by the
                    // adapter's own listeners.
                    switch (recyclerView.getChildAdapterPosition(child)) {
                        case 1:
                            // Live
                            nextScreen = MatchLiveFragment.newInstance(mScore);
                            break;
                        case 2:
                            // Preview
                            nextScreen = MatchPreviewFragment.newInstance(mScore);
                            break;
                        case 3:
                            // Recap
                            nextScreen = MatchRecapFragment.newInstance(mScore);
                            break;
                        case 4:
                            // Play By Play
                            nextScreen = MatchPlayByPlayFragment.newInstance(mScore);
                            break;
                        case 5:
                            // Boxscore
                            nextScreen = MatchBoxscoreFragment.newInstance(mScore);
                            break;
                        case 6:
                            // Lineup
                            nextScreen = MatchLineupFragment2.newInstance(competition, mScore);
                            break;
                        case 7:
                            // Formation
                            nextScreen = MatchFormationFragment.newInstance(mScore);
                            break;
                    }

                    // Replacing the container and adding to the back stack lets Back return to
                    // this match screen; returning true makes the RecyclerView take over the rest
                    // of the gesture.
                    if(nextScreen != null) {
                        fragmentManager.beginTransaction()
                                .replace(R.id.container, nextScreen)
                                .addToBackStack(null)
                                .commit();

                        return true;
                    }
                }
                // Not intercepting lets the RecyclerView scroll and lets clickable header views
                // receive the touch.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {
            }
        });

        return rootview;
    }

    private void loadContent() {
        Query matchQuery = myFirebase.child(matchScoresChildUrl);
        // The returned listener is kept so onStop can remove exactly this one; without it each
        // restart would stack another listener on the same path.
        matchScoresListener = matchQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node leaves the current list and header as they are.
                if (dataSnapshot.exists()) {
                    liveMatch.clear();
                    String localTeamGoals = "";
                    if(dataSnapshot.hasChild("gLocal"))
                        localTeamGoals = dataSnapshot.child("gLocal").getValue(String.class);

                    // Overtime defaults to 0 rather than empty because it is added to the regular
                    // goals below, while the other fields use empty to mean not yet known.
                    String localTeamOvertimeGoals = "0";
                    if(dataSnapshot.hasChild("otLocal"))
                        localTeamOvertimeGoals = dataSnapshot.child("otLocal").getValue(String.class);

                    String localTeamPenaltyGoals = "";
                    if(dataSnapshot.hasChild("pkLocal"))
                        localTeamPenaltyGoals = dataSnapshot.child("pkLocal").getValue(String.class);

                    String visitorTeamGoals = "";
                    if(dataSnapshot.hasChild("gVisitor"))
                        visitorTeamGoals = dataSnapshot.child("gVisitor").getValue(String.class);

                    String visitorTeamOvertimeGoals = "0";
                    if(dataSnapshot.hasChild("otVisitor"))
                        visitorTeamOvertimeGoals = dataSnapshot.child("otVisitor").getValue(String.class);

                    String visitorTeamPenaltyGoals = "";
                    if(dataSnapshot.hasChild("pkVisitor"))
                        visitorTeamPenaltyGoals = dataSnapshot.child("pkVisitor").getValue(String.class);

                    // Totals are computed only when both regular scores exist; e.g. gLocal 1 with
                    // otLocal 1 and gVisitor 1 with otVisitor 0 show 2 to 1. If either is missing,
                    // both stay as read, and penalty values are never added to the score.
                    if(!localTeamGoals.equals("") && !visitorTeamGoals.equals("")) {
                        Integer lg = Integer.parseInt(localTeamGoals);
                        Integer lOg = Integer.parseInt(localTeamOvertimeGoals);
                        Integer vg = Integer.parseInt(visitorTeamGoals);
                        Integer vOg = Integer.parseInt(visitorTeamOvertimeGoals);
                        lg = lg + lOg;
                        vg = vg + vOg;
                        localTeamGoals = lg.toString();
                        visitorTeamGoals = vg.toString();
                    }

                    // The penalty strings pass through unchanged; the adapter shows the penalty
                    // card only when both are non-empty.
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
        // Attaching here and detaching in onStop keeps updates flowing only while the fragment is
        // started.
        loadContent();
    }

    @Override
    public void onStop() {
        super.onStop();
        Query matchQuery = myFirebase.child(matchScoresChildUrl);
        // Removes the listener loadContent stored; matchScoresListener is only set once onStart
        // has run, so this relies on start coming before stop.
        matchQuery.removeEventListener(matchScoresListener);
        // The adapter is not notified here; the next data change clears and refills the list
        // before notifying, which restores the header's live score.
        liveMatch.clear();

    }
}
