/*
 * Adapts one match to a RecyclerView: position 0 is a header with both teams, their logos, score,
 * stadium and competition, and every later position is a text row taken from the labels array. The
 * Score supplies the fixed details. The liveMatch list, shared with the fragment that fills it,
 * overrides the scores and supplies penalties when it has an entry. getItemViewType picks header
 * or row, onCreateViewHolder inflates the matching layout, ViewHolder looks up only that layout's
 * views, and onBindViewHolder fills them by the type the holder recorded.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.scores.Score;
import com.jalterio.concacafapp.teams.Team;
import com.jalterio.concacafapp.teams.TeamsDetailFragment;

import java.util.List;

public class MatchFragmentAdapter extends RecyclerView.Adapter<MatchFragmentAdapter.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and stored in each ViewHolder's holderId.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private String[] mItems;
    private Score score;
    /**
     * Same list instance the caller fills; only its first element is read, and an empty list means
     * no live data yet.
     */
    private List<Match> liveMatch;
    /**
     * Used for Glide loads and cast to FragmentActivity when navigating, so it must be an activity
     * of that kind.
     */
    private Context context;

    // Provide a suitable constructor (depends on the kind of dataset)
    public MatchFragmentAdapter(Context context, Score score, List<Match> liveMatch, String[] mItems) {
        this.context = context;
        this.score = score;
        this.liveMatch = liveMatch;
        this.mItems = mItems;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {

        // create a new view
        ViewHolder holder = null;
        // getItemViewType only yields these two types, so the null holder for any other type does
        // not arise from the shown code.
        if (viewType == TYPE_ITEM) {
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_match_item_row, parent, false);
            holder = new ViewHolder(itemLayoutView, viewType);

        } else if (viewType == TYPE_HEADER) {
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_match_header_big, parent, false);
            holder = new ViewHolder(itemLayoutView, viewType);
        }
        return holder;


    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // holderId rather than the position picks the branch, since only a header holder has the
        // header views looked up.
        if(holder.holderId == TYPE_ITEM) {
            // Shifted by one because position 0 is the header, e.g. position 1 shows mItems[0].
            String text = mItems[position - 1];
            holder.itemRowTextView.setText(text);
        }
        else {
            String localTeamPenaltyGoals = "";
            String visitorTeamPenaltyGoals = "";
            Glide.with(context).load(R.drawable.match_back_big).into(holder.matchHeaderBackgroundImage);
            String teamImageUrl = score.getLocalTeamImageUrl();
            // An empty URL shows the placeholder directly instead of handing Glide an empty
            // address.
            if(!teamImageUrl.equals("")) {
                Glide.with(context).load(teamImageUrl).placeholder(R.mipmap.no_team_place_holder).fitCenter().into(holder.localTeamIconImageView);
            }
            else {
                holder.localTeamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
            }
            holder.localTeamNameTextView.setText(score.getLocalTeamName());

            // Live data, when present, replaces the score carried in the Score object and sets the
            // penalty text; without it the penalty strings stay empty and the card below is
            // hidden.
            if(liveMatch.size() > 0) {
                holder.localTeamScoreTextView.setText(liveMatch.get(0).getLocalTeamGoals());
                localTeamPenaltyGoals = liveMatch.get(0).getLocalTeamPenaltyGoals();
                holder.localTeamPenaltiesTextView.setText(localTeamPenaltyGoals);
            } else {
                holder.localTeamScoreTextView.setText(score.getLocalTeamGoals());
            }

            teamImageUrl = score.getVisitorTeamImageUrl();
            if(!teamImageUrl.equals("")) {
                Glide.with(context).load(teamImageUrl).placeholder(R.mipmap.no_team_place_holder).fitCenter().into(holder.visitorTeamIconImageView);
            }
            else {
                holder.visitorTeamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
            }
            holder.visitorTeamNameTextView.setText(score.getVisitorTeamName());

            if(liveMatch.size() > 0) {
                holder.visitorTeamScoreTextView.setText(liveMatch.get(0).getVisitorTeamGoals());
                visitorTeamPenaltyGoals = liveMatch.get(0).getVisitorTeamPenaltyGoals();
                holder.visitorTeamPenaltiesTextView.setText(visitorTeamPenaltyGoals);
            } else {
                holder.visitorTeamScoreTextView.setText(score.getVisitorTeamGoals());
            }
            holder.stadiumNameTextView.setText(score.getStadiumName());
            holder.competitionTextView.setText(score.getEditionName());

            // Shown only when both penalty values are non-empty; INVISIBLE rather than GONE keeps
            // the card's space in the layout, so the header does not shift.
            if(!localTeamPenaltyGoals.equals("") && !visitorTeamPenaltyGoals.equals(""))
                holder.penaltiesCardView.setVisibility(View.VISIBLE);
            else
                holder.penaltiesCardView.setVisibility(View.INVISIBLE);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // One more than the labels to make room for the header at position 0.
        return mItems.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView localTeamNameTextView, visitorTeamNameTextView;
        TextView localTeamScoreTextView, visitorTeamScoreTextView;
        TextView stadiumNameTextView, competitionTextView;
        TextView itemRowTextView;
        TextView localTeamPenaltiesTextView, visitorTeamPenaltiesTextView;
        ImageView localTeamIconImageView, visitorTeamIconImageView;
        ImageView matchHeaderBackgroundImage;
        /**
         * Records which layout this holder was built for; onBindViewHolder branches on it.
         */
        int holderId;
        CardView penaltiesCardView;

        /**
         * Looks up views only from the layout that matches ViewType; the fields for the other
         * layout stay null.
         */
        public ViewHolder(View itemView, int ViewType) {
            super(itemView);
            if(ViewType == TYPE_ITEM) {
                itemRowTextView = (TextView) itemView.findViewById(R.id.row_text);
                holderId = TYPE_ITEM;
            }
            else {
                matchHeaderBackgroundImage = (ImageView) itemView.findViewById(R.id.match_header_background_image);
                localTeamIconImageView = (ImageView) itemView.findViewById(R.id.match_local_team_icon);
                localTeamNameTextView = (TextView) itemView.findViewById(R.id.match_local_team_name);
                localTeamScoreTextView = (TextView) itemView.findViewById(R.id.match_local_team_score);
                localTeamPenaltiesTextView = (TextView) itemView.findViewById(R.id.match_local_team_penalties);
                visitorTeamIconImageView = (ImageView) itemView.findViewById(R.id.match_visitor_team_icon);
                visitorTeamNameTextView = (TextView) itemView.findViewById(R.id.match_visitor_team_name);
                visitorTeamScoreTextView = (TextView) itemView.findViewById(R.id.match_visitor_team_score);
                visitorTeamPenaltiesTextView = (TextView) itemView.findViewById(R.id.match_visitor_team_penalties);
                stadiumNameTextView = (TextView) itemView.findViewById(R.id.match_stadium_name);
                competitionTextView = (TextView) itemView.findViewById(R.id.match_competition_name);
                penaltiesCardView = (CardView) itemView.findViewById(R.id.penalties_card_view);
                holderId = TYPE_HEADER;

                // The listeners read the adapter's score field at click time, so they follow
                // whatever Score the adapter holds; the logo and the name of a team both lead to
                // the same screen.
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
         * Replaces the activity's container with the team's detail fragment and adds the change to
         * the back stack, so Back returns to the match.
         */
        private void navigateToTeam(Team team) {
            FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
            Fragment nextScreen;
            nextScreen = TeamsDetailFragment.newInstance(team);
            fragmentManager.beginTransaction()
                    .replace(R.id.container, nextScreen)
                    .addToBackStack(null)
                    .commit();
        }
    }
}
