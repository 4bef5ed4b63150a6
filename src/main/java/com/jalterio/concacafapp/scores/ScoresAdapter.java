/*
 * Binds the matches of a ScoreCard to RecyclerView rows, one row per Score. Row count and row
 * content both come from scoreCard, so getScoresCount and getScore must agree on which positions
 * exist. Each bind sets every view in the holder, loading team icons through Glide or falling back
 * to a placeholder image, so a recycled row keeps nothing from its earlier match.
 */
package com.jalterio.concacafapp.scores;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalterio.concacafapp.R;

public class ScoresAdapter extends RecyclerView.Adapter<ScoresAdapter.ViewHolder> {

    private ScoreCard scoreCard;
    private Context context;

    public ScoresAdapter(Context context, ScoreCard scoreCard) {
        this.context = context;
        this.scoreCard = scoreCard;
    }

    @Override
    public ScoresAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tab_2_1_card_score_row, parent, false);
        return new ScoresAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ScoresAdapter.ViewHolder holder, int position) {
        Score currentScore = scoreCard.getScore(position);

        // When a team is null its views show the placeholder and no name, so a recycled holder
        // never keeps the icon and name of the row it showed before.
        if (currentScore.hasValidLocalTeam()) {
            String teamImageUrl = currentScore.getLocalTeamImageUrl();
            // An empty URL means the team has no image, so the placeholder branch is taken instead
            // of a network load.
            if (!teamImageUrl.equals("")) {
                // Glide ties the request to the adapter's context and targets the holder's image
                // view, so a new load for a recycled view replaces any earlier one on that view.
                Glide.with(this.context)
                        .load(teamImageUrl)
                        .fitCenter()
                        .crossFade()
                        .into(holder.localTeamIconImageView);
            } else {
                // Clearing first cancels any pending Glide request on this view, so a late image
                // cannot overwrite the placeholder set next.
                Glide.clear(holder.localTeamIconImageView);
                holder.localTeamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
            }
            holder.localTeamNameTextView.setText(currentScore.getLocalTeamName());
        } else {
            Glide.clear(holder.localTeamIconImageView);
            holder.localTeamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
            holder.localTeamNameTextView.setText("");
        }
        if (currentScore.hasValidVisitorTeam()) {
            String teamImageUrl = currentScore.getVisitorTeamImageUrl();
            if (!teamImageUrl.equals("")) {
                Glide.with(this.context)
                        .load(teamImageUrl)
                        .fitCenter()
                        .crossFade()
                        .into(holder.visitorTeamIconImageView);
            } else {
                Glide.clear(holder.visitorTeamIconImageView);
                holder.visitorTeamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
            }
            holder.visitorTeamNameTextView.setText(currentScore.getVisitorTeamName());
        } else {
            Glide.clear(holder.visitorTeamIconImageView);
            holder.visitorTeamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
            holder.visitorTeamNameTextView.setText("");
        }
        // Set on every bind along with the scores, so each row shows the two goal values around a
        // dash; penalty goals are not shown in this row.
        holder.separatorTextView.setText("-");
        holder.localTeamScoreTextView.setText(currentScore.getLocalTeamGoals());
        holder.visitorTeamScoreTextView.setText(currentScore.getVisitorTeamGoals());
    }

    @Override
    public int getItemCount() {
        // Drives how many positions onBindViewHolder is asked for, from 0 to this count minus one.
        return this.scoreCard.getScoresCount();
    }

    /**
     * Looks up the seven row views once when a row is inflated, so binding only sets content and
     * never searches the view tree.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView localTeamIconImageView;
        ImageView visitorTeamIconImageView;
        TextView localTeamNameTextView;
        TextView visitorTeamNameTextView;
        TextView localTeamScoreTextView;
        TextView visitorTeamScoreTextView;
        TextView separatorTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.localTeamIconImageView = (ImageView) itemView.findViewById(R.id.local_team_icon);
            this.localTeamNameTextView = (TextView) itemView.findViewById(R.id.local_team_name);
            this.localTeamScoreTextView = (TextView) itemView.findViewById(R.id.local_team_score);
            this.visitorTeamIconImageView = (ImageView) itemView.findViewById(R.id.visitor_team_icon);
            this.visitorTeamNameTextView = (TextView) itemView.findViewById(R.id.visitor_team_name);
            this.visitorTeamScoreTextView = (TextView) itemView.findViewById(R.id.visitor_team_score);
            this.separatorTextView = (TextView) itemView.findViewById(R.id.separator);
        }
    }
}
