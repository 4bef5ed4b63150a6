/*
 * Shows one team's lineup for a match as a list of players. The Score and a team-type string
 * arrive through the argument bundle. Each onStart runs a single read of that team's players under
 * the score's lineup key, ordered by key, and turns each child into a LineupItem in the players
 * list the adapter shares. onStop empties the list and refreshes the adapter, so each start
 * reloads from scratch.
 */
package com.jalterio.concacafapp.match;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class MatchLineupFragment extends Fragment {
    private static final String SCORE_OBJ = "score_obj";
    private static final String TEAM_TYPE = "team_type";

    // Firebase references
    private Firebase myFirebase;

    //Competition related variables
    private Score mScore;
    /**
     * Used both as a path segment in the query and passed to the adapter.
     */
    private String mTeamType;

    /**
     * Shared with the adapter; it must be changed in place and followed by notifyDataSetChanged
     * for the rows to update.
     */
    private List<LineupItem> players;
    private RecyclerView.Adapter mAdapter;

    public MatchLineupFragment() {
        // Required empty public constructor
    }

    public static MatchLineupFragment newInstance(Score scoreObj, String teamType) {
        MatchLineupFragment fragment = new MatchLineupFragment();
        Bundle args = new Bundle();
        args.putParcelable(SCORE_OBJ, scoreObj);
        args.putString(TEAM_TYPE, teamType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mScore = getArguments().getParcelable(SCORE_OBJ);
            mTeamType = getArguments().getString(TEAM_TYPE);
        }

        players = new ArrayList<>();

        ConcacafApplication mApplication = (ConcacafApplication) getActivity().getApplication();
        myFirebase = new Firebase(mApplication.getEditionsUrl());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_match_lineup, container, false);

        RecyclerView mRecyclerView = (RecyclerView) rootview.findViewById(R.id.match_lineup_fragment_recycler_view);

        // specify an adapter
        mAdapter = new MatchLineupFragmentAdapter(players, mTeamType);
        mRecyclerView.setAdapter(mAdapter);

        //set the layout manager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        //add the divider decoration
        Drawable drawable = getResources().getDrawable(R.drawable.divider);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(drawable));

        //set the default item animator
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        return rootview;
    }

    private void loadContent() {
        // For example edition key E, lineup id L and team type T read E/lineups/L/T/players;
        // ordering by key gives the rows the order of the children's keys.
        Query lineupQuery = myFirebase.child(mScore.getEditionKey() + "/lineups/" + mScore.getLineUpId() + "/" + mTeamType + "/players").orderByKey();
        // A one-time read needs no removal in onStop, unlike a value listener; later changes on
        // the server only appear after the next start.
        lineupQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot holds the whole lineup, so a read that returns after a restart
                // replaces the rows instead of adding to them.
                players.clear();
                for (DataSnapshot player : dataSnapshot.getChildren()) {
                    // Missing fields fall back to 0 or an empty string, so a partial player record
                    // still yields a row.
                    int number = 0;
                    if(player.hasChild("number"))
                        number = player.child("number").getValue(Integer.class);

                    String position = "";
                    if(player.hasChild("position"))
                        position = player.child("position").getValue(String.class);

                    String lastname = "";
                    if (player.hasChild("lastname"))
                        lastname = player.child("lastname").getValue(String.class);

                    players.add(new LineupItem(number, position, lastname));
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        loadContent();
    }

    @Override
    public void onStop() {
        // Clearing here stops the next onStart from adding duplicate rows.
        players.clear();
        // Refreshing after the clear keeps the adapter's count in step with the emptied list.
        mAdapter.notifyDataSetChanged();
        super.onStop();
    }
}
