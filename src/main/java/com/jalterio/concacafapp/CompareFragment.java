/*
 * Shows the stats of two selected players side by side in a list. onCreate takes the current
 * editions and a Firebase reference from the application, and onCreateView builds the list with a
 * CompareFragmentAdapter. onStart then starts one single-read query for each selected player in
 * each edition. Each reply merges name/value pairs into the compare item map held by the
 * ComparePlayersAdapter singleton, which the adapter reads when it counts rows, and then triggers
 * a redraw. The queries rely on onCreate and onCreateView having set currentEditions, myFirebase
 * and mAdapter first.
 */
package com.jalterio.concacafapp;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.jalterio.concacafapp.players.ComparePlayersAdapter;
import com.jalterio.concacafapp.players.Player;

import java.util.Map;

/**
 * A simple {@link Fragment} subclass
 */
public class CompareFragment extends Fragment {


    /**
     * Tags passed to loadPlayerStats so each reply knows which column to fill; any tag other than
     * FIRST_PLAYER fills the second column.
     */
    private static final String FIRST_PLAYER = "player1";
    private static final String SECOND_PLAYER = "player2";

    private RecyclerView.Adapter mAdapter;
    private Firebase myFirebase;
    /**
     * Each key is used as the first path segment under the editions URL and yields one stats query
     * per player.
     */
    private Map<String, Edition> currentEditions;

    /**
     * onButtonPressed forwards only while this is non-null, and onDetach clears it.
     */
    private CompareFragment.OnFragmentInteractionListener mListener;

    public CompareFragment() {
        // Required empty public constructor
    }

    /**
     *
     * @return A new instance of fragment CompareFragment.
     */

    public static CompareFragment newInstance() {
        CompareFragment fragment = new CompareFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
        // The cast requires the host's application to be a ConcacafApplication; any other type
        // throws ClassCastException here.
        ConcacafApplication app = (ConcacafApplication) getActivity().getApplication();
        currentEditions = app.getCurrentEditions();
        myFirebase = new Firebase(app.getEditionsUrl());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        RecyclerView mRecyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_compare, container, false);
        // Kept in a field because the Firebase callbacks call notifyDataSetChanged on it after
        // their data arrives.
        mAdapter = new CompareFragmentAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        Drawable divider = getResources().getDrawable(R.drawable.divider);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(divider));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        return mRecyclerView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Lets this fragment pass an interaction on to its host.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Reads both selections from the singleton at call time; an unset (null) player is skipped, so
     * with one player chosen only one column fills.
     */
    private void loadContent() {
        ComparePlayersAdapter players = ComparePlayersAdapter.getInstance();
        Player player1 = players.getPlayer1();
        Player player2 = players.getPlayer2();

        if (player1 != null) {
            loadPlayerStats(player1, FIRST_PLAYER);
        }

        if (player2 != null) {
            loadPlayerStats(player2, SECOND_PLAYER);
        }
    }

    /**
     * Issues one read per edition, so with three editions a player triggers three callbacks that
     * all merge into the same map; when two editions report the same stat name, the reply handled
     * last decides the value shown.
     */
    private void loadPlayerStats(Player player, final String whatPlayer) {
        for(Map.Entry<String, Edition> edition : currentEditions.entrySet()) {
            // The path is <edition key>/players/<player id>/stats under the editions URL; for
            // example, key 2015 and id 7 give 2015/players/7/stats.
            Query query = myFirebase.child(edition.getKey() + "/players/" + player.getId() + "/stats");
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    ComparePlayersAdapter players = ComparePlayersAdapter.getInstance();
                    Map<String, CompareItem> compareItemMap = players.getCompareItemMap();

                    // A missing stats node leaves both the map and the list unchanged.
                    if(snapshot.exists()){
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                            // The empty defaults mean that a child lacking either name or value
                            // fails the check below and is skipped.
                            String statKey = "";
                            String statValue = "";

                            if (dataSnapshot.hasChild("name")) {
                                statKey = dataSnapshot.child("name").getValue(String.class);
                            }
                            if (dataSnapshot.hasChild("value")) {
                                statValue = dataSnapshot.child("value").getValue(String.class);
                            }

                            if (!statKey.equals("") && !statValue.equals("")) {
                                // The first sighting of a stat creates a row with both columns
                                // blank, so a stat that only one player has shows an empty cell
                                // for the other.
                                if (!compareItemMap.containsKey(statKey)) {
                                    compareItemMap.put(statKey, new CompareItem(statKey, "", ""));
                                }

                                // A later reply for the same stat and player overwrites the
                                // earlier value; goals 3 followed by goals 5 leaves 5.
                                if (whatPlayer.equals(FIRST_PLAYER)) {
                                    compareItemMap.get(statKey).setPlayer1Value(statValue);
                                } else {
                                    compareItemMap.get(statKey).setPlayer2Value(statValue);
                                }
                            }
                        }
                        // The adapter copies the map again when it counts its rows.
                        mAdapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                }
            });

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start; rows already in the shared map stay, and matching stats are
        // overwritten rather than duplicated because the map is keyed by stat name.
        loadContent();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
