/*
 * Each bind loads the thumbnail with Glide, fills the text views and installs a click handler that
 * captures that row's item. The handler builds the player fragment from the item's stream and
 * swaps it in through the activity's support fragment manager. It adds the change to the back
 * stack, so Back returns to the list.
 */
package com.jalterio.concacafapp;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The rows of VideosFragment, one per video; tapping a row plays its stream in R.id.container.
 */
public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.ViewHolder> {

    /**
     * Used by Glide for image loads and, cast to FragmentActivity, for fragment transactions.
     */
    private Context context;
    private List<VideoItem> videos;

    /**
     * The list is shared with the fragment that fills it. The context must be a
     * FragmentActivity holding R.id.container.
     */
    public VideosAdapter(Context context, List<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public VideosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_match_live_item_row2, parent, false);
        return new VideosAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VideosAdapter.ViewHolder holder, int position) {
        // Captured as final so the click handler opens the item bound here; rebinding the row
        // installs a new handler for the new item.
        final VideoItem currentVideo = videos.get(position);

        // The placeholder shows while the thumbnail loads.
        Glide.with(context)
                .load(currentVideo.getThumb())
                .placeholder(R.drawable.no_content_place_holder2)
                .fitCenter()
                .crossFade()
                .into(holder.thumbImageView);

        holder.videoTitleTextView.setText(currentVideo.getTitle());
        holder.videoDateTextView.setText(currentVideo.getDate());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(currentVideo);
            }
        });
    }

    private void playVideo(VideoItem video) {
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        Fragment fragment = VideoPlayingFragment.newInstance(video.getStream());
        // addToBackStack(null) lets Back undo the swap and bring the list back.
        fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    @Override
    public int getItemCount() {
        // Reads the list size on every call, so changes to the list show once the adapter is
        // notified.
        return videos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImageView;
        TextView videoTitleTextView;
        TextView videoDateTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per row here, not on every bind.
            this.thumbImageView = (ImageView) itemView.findViewById(R.id.video_thumb);
            this.videoTitleTextView = (TextView) itemView.findViewById(R.id.video_title);
            this.videoDateTextView = (TextView) itemView.findViewById(R.id.video_date);
        }
    }
}
