/*
 * Shows a stream in a VideoView inside a fragment that is created through newInstance, with the
 * URL as an argument. The URL and the playback position go into saved state. onCreate and
 * onCreateView take the URL back, and onActivityCreated restores the position. onPrepared then
 * uses that position to seek and to choose between playing from the start and waiting paused.
 */
package com.jalterio.concacafapp;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link VideoPlayingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VideoPlayingFragment extends Fragment {
    private static final String STREAM_URL = "stream_url";
    private static final String VIDEO_POSITION = "video_position";

    private VideoView videoView;
    private MediaController videoMediaControls;
    private String mUrl;
    /**
     * In milliseconds; 0 means play from the start, and only onActivityCreated sets it.
     */
    private int videoPosition = 0;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param url URL of the stream to play.
     * @return A new instance of fragment VideoPlayingFragment.
     */
    public static VideoPlayingFragment newInstance(String url) {
        VideoPlayingFragment fragment = new VideoPlayingFragment();
        Bundle args = new Bundle();
        args.putString(STREAM_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    public VideoPlayingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrl = getArguments().getString(STREAM_URL);
        }
        // When saved state is present, its URL overrides the one from the arguments.
        if (savedInstanceState != null) {
            mUrl = savedInstanceState.getString(STREAM_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mUrl = savedInstanceState.getString(STREAM_URL);
        }

        View v = inflater.inflate(R.layout.fragment_video_playing, container, false);

        if (videoMediaControls == null) {
            videoMediaControls = new MediaController(getActivity());
        }

        videoView = (VideoView) v.findViewById(R.id.featured_video);

        try {
            videoView.setMediaController(videoMediaControls);
            // If mUrl is null, Uri.parse throws and the catch leaves the view with no video.
            videoView.setVideoURI(Uri.parse(mUrl));
        } catch (Exception e) {

        }

        videoView.requestFocus();
        // Playback waits for preparation, and onActivityCreated runs after this view is built, so
        // the restored position is already set when onPrepared seeks.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.seekTo(videoPosition);
                if (videoPosition == 0)
                    videoView.start();
                else
                    videoView.pause();
            }
        });

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        videoView.pause();
        // Stored in milliseconds after the pause, so reopening resumes at the point where playback
        // stopped.
        outState.putInt(VIDEO_POSITION, videoView.getCurrentPosition());
        outState.putString(STREAM_URL, mUrl);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null){
            mUrl = savedInstanceState.getString(STREAM_URL);
            videoPosition = savedInstanceState.getInt(VIDEO_POSITION);
            // Seeks here as well as in onPrepared; videoView is set because onCreateView has
            // already run.
            videoView.seekTo(videoPosition);
        }
    }
}
