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

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Drawer section 5: the videos of every match of the current editions ({ek}/match/{mid}/live),
 * newest first. A tap plays the video (see VideosAdapter).
 */
public class VideosFragment extends Fragment {

    private ConcacafApplication app;
    private Firebase myFirebase;
    private List<VideoItem> videos;
    private RecyclerView.Adapter mAdapter;
    private View emptyView;
    /**
     * Bumped on every load, so answers of an earlier load that arrive late are dropped instead of
     * adding their videos twice.
     */
    private int loadGeneration = 0;
    /**
     * Editions of the current load that have not answered yet; the empty text waits for them.
     */
    private int pendingLoads = 0;

    /**
     * Video dates are free text (the seed has e.g. "March 1, 2017"); these are the forms read as
     * dates, longest first. A number is taken as a timestamp.
     */
    private static final String[] DATE_PATTERNS = new String[]{
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "MMMM d, yyyy HH:mm", "MMMM d, yyyy", "MMM d, yyyy", "dd/MM/yyyy"};

    /**
     * Newest first: readable dates by time, before any unreadable ones, which go by text
     * (descending). The sort is stable, so videos of the same date keep their order.
     */
    private static final Comparator<VideoItem> NEWEST_FIRST = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem a, VideoItem b) {
            String dateA = (a.getDate() != null) ? a.getDate().trim() : "";
            String dateB = (b.getDate() != null) ? b.getDate().trim() : "";
            Long timeA = parseDate(dateA);
            Long timeB = parseDate(dateB);
            if (timeA != null && timeB != null) {
                return timeB.compareTo(timeA);
            }
            if (timeA != null) {
                return -1;
            }
            if (timeB != null) {
                return 1;
            }
            return dateB.compareTo(dateA);
        }
    };

    private static Long parseDate(String date) {
        if (date.equals("")) {
            return null;
        }
        try {
            return Long.parseLong(date);
        } catch (NumberFormatException e) {
            // not a timestamp; tried as a date below
        }
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date parsed = format.parse(date, position);
            // Only a parse of the whole text counts.
            if (parsed != null && position.getIndex() == date.length()) {
                return parsed.getTime();
            }
        }
        return null;
    }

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
        myFirebase = new Firebase(app.getEditionsUrl());
        videos = new ArrayList<VideoItem>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        emptyView = view.findViewById(R.id.videos_empty);

        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.videos_recycler_view);
        // The adapter shares the list the listeners fill, so it is only cleared and refilled.
        mAdapter = new VideosAdapter(getActivity(), videos);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Add the ItemDecoration (Divider)
        Drawable divider = this.getResources().getDrawable(R.drawable.divider);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(divider));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        updateEmptyView();
        return view;
    }

    private void loadContent() {
        loadGeneration++;
        videos.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        Map<String, Edition> currentEditions = app.getCurrentEditions();
        pendingLoads = currentEditions.size();
        updateEmptyView();
        for (Map.Entry<String, Edition> edition : currentEditions.entrySet()) {
            loadContent(edition.getValue().getEditionKey(), loadGeneration);
        }
    }

    private void loadContent(String editionKey, final int generation) {
        myFirebase.child(editionKey + "/match").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (generation != loadGeneration) {
                    return;
                }
                pendingLoads--;
                for (DataSnapshot match : snapshot.getChildren()) {
                    // As in MatchLiveFragment: each video is put in front, so within a match the
                    // last key comes first when dates are equal.
                    List<VideoItem> matchVideos = new ArrayList<VideoItem>();
                    for (DataSnapshot vid : match.child("live").getChildren()) {
                        String date = (vid.hasChild("date")) ? vid.child("date").getValue(String.class) : "";
                        String stream = (vid.hasChild("stream")) ? vid.child("stream").getValue(String.class) : "";
                        String thumb = (vid.hasChild("thumb")) ? vid.child("thumb").getValue(String.class) : "";
                        String title = (vid.hasChild("title")) ? vid.child("title").getValue(String.class) : "";
                        matchVideos.add(0, new VideoItem(date, stream, thumb, title));
                    }
                    videos.addAll(matchVideos);
                }
                // Sorted again after each edition answers, so the merged list stays newest first.
                Collections.sort(videos, NEWEST_FIRST);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                updateEmptyView();
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                if (generation == loadGeneration) {
                    pendingLoads--;
                    updateEmptyView();
                }
            }
        });
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(videos.isEmpty() && pendingLoads <= 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        loadContent();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Answers still on their way are dropped.
        loadGeneration++;
    }
}
