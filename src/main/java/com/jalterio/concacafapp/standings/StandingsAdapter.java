/*
 * Shows one group table: a header row with the group name, then one row per team with icon, name,
 * games, wins, ties, losses, goal difference and points. getItemViewType marks position 0 as the
 * header, and every later position maps to the standing one index lower. Clicking a team's icon or
 * name swaps the activity's container to that team's detail fragment and adds it to the back
 * stack. Rows without a team keep their statistics but clear the icon, name and click handlers
 * left by a recycled view.
 */
package com.jalterio.concacafapp.standings;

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
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.teams.Team;
import com.jalterio.concacafapp.teams.TeamsDetailFragment;

public class StandingsAdapter
        extends RecyclerView.Adapter<StandingsAdapter.ViewHolder>
{
    private Context context;

    private StandingGroup standingGroup;

    /**
     * The view type decides both which layout is inflated and which views the holder looks up.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public static class ViewHolder
            extends RecyclerView.ViewHolder {

        // Header views
        TextView standingGroupNameTextView;

        // Standing item views
        ImageView standingTeamIconImageView;
        TextView standingTeamNameTextView;
        TextView standingGamesTextView;
        TextView standingWinsTextView;
        TextView standingTiesTextView;
        TextView standingLossesTextView;
        TextView standingGoalsDiffTextView;
        TextView standingPointsTextView;

        /**
         * TYPE_ITEM for a team row or TYPE_HEADER for the header; binding picks its branch from it.
         */
        int holderId;

        /**
         * Only the views of its own layout are looked up, so the other type's fields stay null and
         * binding must branch on holderId.
         */
        public ViewHolder(View itemView, int ViewType)
        {
            super(itemView);

            // Standing Item
            if(ViewType == TYPE_ITEM) {
                standingTeamIconImageView = (ImageView) itemView.findViewById(R.id.standing_team_icon);
                standingTeamNameTextView = (TextView) itemView.findViewById(R.id.standing_team_name);
                standingGamesTextView = (TextView) itemView.findViewById(R.id.standing_games);
                standingWinsTextView = (TextView) itemView.findViewById(R.id.standing_wins);
                standingTiesTextView = (TextView) itemView.findViewById(R.id.standing_ties);
                standingLossesTextView = (TextView) itemView.findViewById(R.id.standing_losses);
                standingGoalsDiffTextView = (TextView) itemView.findViewById(R.id.standing_goals_difference);
                standingPointsTextView = (TextView) itemView.findViewById(R.id.standing_points);

                this.holderId = TYPE_ITEM;
            }
            else
            {
                standingGroupNameTextView = (TextView) itemView.findViewById(R.id.standing_group_name);

                this.holderId = TYPE_HEADER;
            }
        }
    }

    // constructor
    public StandingsAdapter(Context context, StandingGroup standingGroup)
    {
        this.context = context;
        this.standingGroup = standingGroup;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // getItemViewType returns only the two known types, so one of the branches below always
        // assigns a holder.
        ViewHolder holder = null;

        // create a new holder instance
        if (viewType == TYPE_ITEM)
        {
            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_standings_card_group_row, parent, false);

            holder = new ViewHolder(view, viewType);
        }
        else if (viewType == TYPE_HEADER)
        {
            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_standings_card_group_header, parent, false);

            holder = new ViewHolder(view, viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        if (holder.holderId == TYPE_ITEM) {
            // the header takes position 0
            final Standing currentStanding = this.standingGroup.getStanding(position - 1);

            // With no team, the icon, name and click listeners of a recycled view are reset, and
            // the statistics below are still set.
            if(currentStanding.hasValidTeam())
            {
                // Glide loads the image asynchronously into the icon view, scaled with fitCenter
                // and shown with a cross-fade.
                String teamImageUrl = currentStanding.getTeamImageUrl();

                if (!teamImageUrl.equals("")) {
                    Glide.with(context).load(teamImageUrl)
                            .fitCenter()
                            .crossFade()
                            .into(holder.standingTeamIconImageView);
                } else {
                    // Clearing cancels any load Glide started on this recycled view for an earlier
                    // team, so a late image cannot overwrite the placeholder.
                    Glide.clear(holder.standingTeamIconImageView);
                    holder.standingTeamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
                }

                holder.standingTeamNameTextView.setText(currentStanding.getTeamName());

                // The listeners capture this bind's standing; binding the view again replaces
                // them, so a click always opens the team now shown.
                holder.standingTeamIconImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        StandingsAdapter.this.navigateToTeam(currentStanding.getTeam());
                    }
                });

                holder.standingTeamNameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        StandingsAdapter.this.navigateToTeam(currentStanding.getTeam());
                    }
                });
            } else {
                Glide.clear(holder.standingTeamIconImageView);
                holder.standingTeamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
                holder.standingTeamNameTextView.setText("");
                holder.standingTeamIconImageView.setOnClickListener(null);
                holder.standingTeamNameTextView.setOnClickListener(null);
            }

            // Set for every row, with or without a team, so a recycled row never keeps an earlier
            // team's numbers.
            holder.standingGamesTextView.setText(currentStanding.getGames());
            holder.standingWinsTextView.setText(currentStanding.getWins());
            holder.standingTiesTextView.setText(currentStanding.getTies());
            holder.standingLossesTextView.setText(currentStanding.getLosses());
            holder.standingGoalsDiffTextView.setText(currentStanding.getGoalsDiff());
            holder.standingPointsTextView.setText(currentStanding.getPoints());
        }
        else
        {
            holder.standingGroupNameTextView.setText(this.standingGroup.getName());
        }
    }

    private void navigateToTeam(Team team) {

        // Needs the context given to the constructor to be a FragmentActivity, or the cast throws
        // ClassCastException.
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();

        Fragment fragment = TeamsDetailFragment.newInstance(team);

        // Replacing the container and adding to the back stack lets the back button return from
        // the team detail to the standings.
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public int getItemCount()
    {
        // One extra item for the header: a group of 4 teams gives 5 items, and position 4 binds
        // standing index 3.
        return this.standingGroup.getStandingsCount() + 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        return isPositionHeader(position)
                ? TYPE_HEADER
                : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position)
    {
        return position == 0;
    }
}
