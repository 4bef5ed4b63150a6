/*
 * Plays a video stream from a URL given in the launching intent, with standard media controls. The
 * playback position is saved in milliseconds when the state is saved. After recreation, playback
 * seeks there once the video is prepared and waits paused, while a fresh start begins playing at
 * once.
 */
package com.jalterio.concacafapp;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayingActivity extends AppCompatActivity {

    private static final String STREAM_URL = "stream_url";
    private static final String VIDEO_POSITION = "video_position";

    private VideoView videoView;
    private MediaController videoMediaControls;

    private int videoPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_playing);

        if (savedInstanceState != null) {
            // Restores the position written by onSaveInstanceState; on a fresh start it stays 0.
            videoPosition = savedInstanceState.getInt(VIDEO_POSITION);
        }

        // The launching intent must carry extras with a stream_url string, since getExtras()
        // returns null when there are none.
        String url = getIntent().getExtras().getString(STREAM_URL);

        if (videoMediaControls == null)
            videoMediaControls = new MediaController(this);

        videoView = (VideoView) findViewById(R.id.featured_video);

        try {
            videoView.setMediaController(videoMediaControls);
            videoView.setVideoURI(Uri.parse(url));
        } catch (Exception e) {

        }

        videoView.requestFocus();
        // Seeking must wait for preparation: a saved position of 12000 seeks to 12 seconds and
        // stays paused, while 0 starts playback.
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
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_video_playing, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Pauses before reading the position, so the stored value matches where playback stopped.
        videoView.pause();
        savedInstanceState.putInt(VIDEO_POSITION, videoView.getCurrentPosition());
    }
}
