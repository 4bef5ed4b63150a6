/*
 * Shows a match recap as a RecyclerView list whose first row is a score header and whose other
 * rows each render one HTML string from the recap list in a WebView. getItemViewType marks only
 * position 0 as the header. onCreateViewHolder inflates the matching layout, and the ViewHolder
 * constructor looks up only that layout's views and records the type in holderId, which
 * onBindViewHolder then branches on. The Score passed to the constructor fills the header, and it
 * is read again when a team icon or name is tapped to open that team's detail screen.
 */
package com.jalterio.concacafapp.match;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.scores.Score;
import com.jalterio.concacafapp.teams.Team;
import com.jalterio.concacafapp.teams.TeamsDetailFragment;

import java.util.List;

public class MatchRecapFragmentAdapter extends RecyclerView.Adapter<MatchRecapFragmentAdapter.ViewHolder> {

    /**
     * Used for Glide and cast to FragmentActivity in navigateToTeam, so header taps need this
     * context to be an activity of that type.
     */
    private Context context;
    /**
     * Each string is a full HTML fragment; entry i is shown at adapter position i + 1.
     */
    private List<String> recap;
    private Score score;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;


    public MatchRecapFragmentAdapter(Context context, Score score, List<String> recap){
        this.context = context;
        this.score = score;
        this.recap = recap;
    }

    @Override
    public MatchRecapFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so only the two known types reach the branches
        // below.
        MatchRecapFragmentAdapter.ViewHolder viewHolder = null;
        if (viewType == TYPE_ITEM) {
            // attachToRoot is false because the RecyclerView attaches the row itself when it lays
            // it out.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_match_recap_item_row, parent, false);
            viewHolder = new ViewHolder(v, viewType);
        } else if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_match_header, parent, false);
            viewHolder = new ViewHolder(v, viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MatchRecapFragmentAdapter.ViewHolder holder, int position) {
        // Position 0 is always the header, so position - 1 never goes below 0 in this branch.
        if (holder.holderId == TYPE_ITEM) {
            // The client is set on every bind, so a recycled holder gets a new one along with its
            // new content.
            holder.itemWebView.setWebChromeClient(new WebChromeClient());
            // Putting the charset in the MIME type lets non-ASCII recap text render with the right
            // characters.
            holder.itemWebView.loadData(recap.get(position-1) , "text/html; charset=utf-8", "UTF-8");
        } else {
            // Header view loading and formating...
            Glide.with(context)
                    .load(R.drawable.match_back_small)
                    .into(holder.matchHeaderBackgroundImage);

            // An empty URL means there is no team image, so the placeholder is set directly
            // instead of asking Glide to load a blank address; the visitor side repeats this
            // check.
            String urlString = score.getLocalTeamImageUrl();
            if (!urlString.equals("")) {
                Glide.with(context)
                        .load(urlString)
                        .placeholder(R.mipmap.no_team_place_holder)
                        .fitCenter()
                        .into(holder.localTeamIconImageView);
            } else {
                holder.localTeamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
            }
            holder.localTeamNameTextView.setText(score.getLocalTeamName());
            holder.localTeamScoreTextView.setText(score.getLocalTeamGoals());
            String penalties = score.getLocalTeamPenaltyGoals();
            holder.localTeamPenaltiesTextView.setText(penalties);

            urlString = score.getVisitorTeamImageUrl();
            if (!urlString.equals("")) {
                Glide.with(context)
                        .load(urlString)
                        .placeholder(R.mipmap.no_team_place_holder)
                        .fitCenter()
                        .into(holder.visitorTeamIconImageView);
            } else {
                holder.visitorTeamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
            }

            holder.visitorTeamNameTextView.setText(score.getVisitorTeamName());
            holder.visitorTeamScoreTextView.setText(score.getVisitorTeamGoals());

            String visitorPenalties = score.getVisitorTeamPenaltyGoals();
            holder.visitorTeamPenaltiesTextView.setText(visitorPenalties);
            // The penalty card shows only when both sides have a penalty value: "4" and "3" show
            // it, while "" and "3" hide it. INVISIBLE rather than GONE keeps the card's space, so
            // the header keeps the same layout either way.
            if (!penalties.equals("") && !visitorPenalties.equals("")) {
                holder.penaltiesCardView.setVisibility(View.VISIBLE);
            } else {
                holder.penaltiesCardView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty recap still shows the header alone.
        return recap.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        /**
         * Copied from the view type at construction and used by onBindViewHolder to pick which
         * views to fill; only the view fields of that type are set.
         */
        int holderId;

        //Webview
        WebView itemWebView;

        //Match data
        ImageView localTeamIconImageView;
        TextView localTeamNameTextView;
        TextView localTeamScoreTextView;
        TextView localTeamPenaltiesTextView;

        ImageView visitorTeamIconImageView;
        TextView visitorTeamNameTextView;
        TextView visitorTeamScoreTextView;
        TextView visitorTeamPenaltiesTextView;

        ImageView matchHeaderBackgroundImage;

        CardView penaltiesCardView;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == TYPE_ITEM) {
                itemWebView = (WebView) itemView.findViewById(R.id.content);
                holderId = TYPE_ITEM;
            } else {
                matchHeaderBackgroundImage = (ImageView) itemView.findViewById(R.id.match_header_background_image);

                localTeamIconImageView = (ImageView) itemView.findViewById(R.id.match_local_team_icon);
                localTeamNameTextView = (TextView) itemView.findViewById(R.id.match_local_team_name);
                localTeamScoreTextView = (TextView) itemView.findViewById(R.id.match_local_team_score);
                localTeamPenaltiesTextView = (TextView) itemView.findViewById(R.id.match_local_team_penalties);

                visitorTeamIconImageView = (ImageView) itemView.findViewById(R.id.match_visitor_team_icon);
                visitorTeamNameTextView = (TextView) itemView.findViewById(R.id.match_visitor_team_name);
                visitorTeamScoreTextView = (TextView) itemView.findViewById(R.id.match_visitor_team_score);
                visitorTeamPenaltiesTextView = (TextView) itemView.findViewById(R.id.match_visitor_team_penalties);

                penaltiesCardView = (CardView) itemView.findViewById(R.id.penalties_card_view);
                holderId = TYPE_HEADER;

                // Onclick listeners for the Images and Teams
                localTeamIconImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigateToTeam(score.getLocalTeam());
                    }
                });

                localTeamNameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigateToTeam(score.getLocalTeam());
                    }
                });

                visitorTeamIconImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigateToTeam(score.getVisitorTeam());
                    }
                });

                visitorTeamNameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navigateToTeam(score.getVisitorTeam());
                    }
                });
            }
        }

        /**
         * Replaces whatever fragment is in R.id.container with the team detail and adds the
         * transaction to the back stack, so Back returns to the recap.
         */
        private void navigateToTeam(Team team){
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            Fragment fragment = TeamsDetailFragment.newInstance(team);
            fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
        }
    }
}
