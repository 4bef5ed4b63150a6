/*
 * Gathers the videos of all current editions into one list shared with the adapter. onStart starts
 * one single-value read of editions/{ek}/match per edition, each answer puts its videos at the
 * front and notifies the adapter, and onStop empties the list. Reads answer independently, so the
 * videos of whichever edition answers last end up at the top.
 */
package com.jalterio.concacafapp;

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
import com.firebase.client.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Drawer section 5: the videos of every match of the current editions ({ek}/match/{mid}/live),
 * newest first. A tap plays the video (see VideosAdapter).
 */
public class VideosFragment extends Fragment {

    private ConcacafApplication app;
    private Firebase myFirebase;
    /**
     * The same list object is handed to VideosAdapter and changed in place, so it must not be
     * reassigned or the adapter would stop seeing updates.
     */
    private List<VideoItem> videos;
    private RecyclerView.Adapter mAdapter;

    public VideosFragment() {
        // Required empty public constructor
    }

    public static VideosFragment newInstance() {
        return new VideosFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ConcacafApplication) getActivity().getApplication();
        // The root of the editions node; each edition is read as a child path below it.
        myFirebase = new Firebase(app.getEditionsUrl());
        videos = new ArrayList<VideoItem>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView mRecyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_videos, container, false);
        mAdapter = new VideosAdapter(getActivity(), videos);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Add the ItemDecoration (Divider)
        Drawable divider = this.getResources().getDrawable(R.drawable.divider);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(divider));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        return mRecyclerView;
    }

    private void loadContent(String editionKey) {
        // A one-time read, so later changes to the match data only appear after the next onStart.
        myFirebase.child(editionKey + "/match").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot match : snapshot.getChildren()) {
                    // As in MatchLiveFragment: each video is put in front, so the newest comes first.
                    for (DataSnapshot vid : match.child("live").getChildren()) {
                        // A missing child gives "", so an absent field never leaves a null in
                        // VideoItem.
                        String date = (vid.hasChild("date")) ? vid.child("date").getValue(String.class) : "";
                        String stream = (vid.hasChild("stream")) ? vid.child("stream").getValue(String.class) : "";
                        String thumb = (vid.hasChild("thumb")) ? vid.child("thumb").getValue(String.class) : "";
                        String title = (vid.hasChild("title")) ? vid.child("title").getValue(String.class) : "";
                        // Inserting at index 0 reverses the order: live children a, b, c end up in
                        // the list as c, b, a.
                        videos.add(0, new VideoItem(date, stream, thumb, title));
                    }
                }
                // One notification per edition's answer, after all of its matches are added.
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
        // With no current editions loaded yet, no reads start and the list stays empty.
        for (Map.Entry<String, Edition> edition : app.getCurrentEditions().entrySet()) {
            loadContent(edition.getValue().getEditionKey());
        }
    }

    @Override
    public void onStop() {
        // Cleared on stop because onStart loads again.
        videos.clear();
        super.onStop();
    }
}
