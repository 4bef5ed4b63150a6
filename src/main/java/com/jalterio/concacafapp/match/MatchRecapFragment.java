/*
 * Shows a match's recap text in a list, read live from Firebase under the edition's recaps node
 * for the match given in its arguments. onCreate builds the path, onStart attaches a value
 * listener that refills the list handed to MatchRecapFragmentAdapter with one string, and onStop
 * removes that listener and empties the list.
 */
package com.jalterio.concacafapp.match;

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
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.scores.Score;

import java.util.ArrayList;
import java.util.List;

public class MatchRecapFragment extends Fragment {
    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String SCORE_OBJ = "score_obj";
    private Score mScore;
    private RecyclerView.Adapter mAdapter;
    /**
     * Shared with the adapter by reference; holds at most one string, because each update clears
     * it before adding.
     */
    private List<String> recap;
    private Firebase myFirebase;
    private String recapChildUrl;
    private ValueEventListener recapListener;

    public static MatchRecapFragment newInstance(Score score) {
        MatchRecapFragment fragment = new MatchRecapFragment();
        Bundle args = new Bundle();
        args.putParcelable(SCORE_OBJ, score);
        fragment.setArguments(args);
        return fragment;
    }

    public MatchRecapFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            mScore = getArguments().getParcelable(SCORE_OBJ);
        recap = new ArrayList<>();
        ConcacafApplication app = (ConcacafApplication) getActivity().getApplication();
        myFirebase = new Firebase(app.getEditionsUrl());
        // Example: edition key E and match id M give "E/recaps/M" under the editions root URL;
        // mScore must already be read from the arguments.
        recapChildUrl = mScore.getEditionKey() + "/recaps/" + mScore.getMatchId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_match_recap, container, false);
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.match_recap_fragment_recycler_view);
        // The adapter gets the live list, so notifyDataSetChanged after each change is enough to
        // redraw it.
        mAdapter = new MatchRecapFragmentAdapter(getActivity(), mScore, recap);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        return view;
    }

    private void loadContent() {
        Query query = myFirebase.child(recapChildUrl);
        recapListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing node leaves the list as it was, and a node without a content child
                // shows an empty recap.
                if (snapshot.exists()) {
                    String content = snapshot.hasChild("content") ? snapshot.child("content").getValue(String.class) : "";
                    // Each change Firebase sends carries the whole recap, which replaces the last.
                    recap.clear();
                    recap.add(content);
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
        // Attached on each start to pair with the removal in onStop.
        loadContent();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the stored listener from the same path stops updates while the fragment is
        // stopped.
        myFirebase.child(recapChildUrl).removeEventListener(recapListener);
        recap.clear();
    }
}
