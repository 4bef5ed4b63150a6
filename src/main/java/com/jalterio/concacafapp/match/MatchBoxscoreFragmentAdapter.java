/*
 * Builds a RecyclerView list for one match's box score: a header card with both teams' crests,
 * names and scores, then a "Goals & Assists" label, the goal events, a "Disciplinary" label and
 * the disciplinary events. getItemViewType maps each position to one of five view types.
 * onCreateViewHolder inflates the layout for that type, and the ViewHolder looks up only that
 * layout's views. onBindViewHolder fills them from the Score, the first live Match if there is
 * one, and the two event lists. Tapping a crest or team name in the header opens that team's
 * detail fragment.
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

public class MatchBoxscoreFragmentAdapter extends RecyclerView.Adapter<MatchBoxscoreFragmentAdapter.ViewHolder> {

    /**
     * View type codes. The ViewHolder stores the code it was built with in holderId, and
     * onBindViewHolder switches on that stored value rather than working it out again from the
     * position.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_GOAL_HEADER = 1;
    private static final int TYPE_DISC_HEADER = 2;
    private static final int TYPE_GOAL_ITEM = 3;
    private static final int TYPE_DISC_ITEM = 4;
    private Context context;
    private Score score;
    /**
     * When this list is non-empty, only its first element is read, and its goals and penalty goals
     * take precedence over those in score.
     */
    private List<Match> liveMatch;
    /**
     * The sizes of both event lists drive getItemCount and every position lookup. The constructor
     * keeps the caller's lists rather than copies, and they are read again on each call.
     */
    private List<BoxScoreItem> boxScoreGoals;
    private List<BoxScoreItem> boxScoreDisc;

    public MatchBoxscoreFragmentAdapter(Context context, Score score, List<Match> liveMatch, List<BoxScoreItem> boxScoreGoals, List<BoxScoreItem> boxScoreDisc){
        this.context = context;
        this.score = score;
        this.liveMatch = liveMatch;
        this.boxScoreGoals = boxScoreGoals;
        this.boxScoreDisc = boxScoreDisc;
    }

    /**
     * Inflate proper Card layout based on position.
     */
    @Override
    public MatchBoxscoreFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        View v;
        // Goal and disciplinary items share one row layout, and the two label types share another.
        // Any other code gets the header layout; getItemViewType only produces that code for
        // position 0.
        if (viewType == TYPE_GOAL_ITEM || viewType == TYPE_DISC_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_match_play_by_play_item_row, parent, false);
            viewHolder = new ViewHolder(v, viewType);
        }
        else if (viewType == TYPE_GOAL_HEADER || viewType == TYPE_DISC_HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_match_boxscore_item_row, parent, false);
            viewHolder = new ViewHolder(v, viewType);
        }
        else {
            //Inflate a specific layout for the Header Card
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_match_header, parent, false);
            viewHolder = new ViewHolder(v, viewType);
        }
        return viewHolder;
    }

    /**
     * Fill the content of every Card in the feed.
     */
    @Override
    public void onBindViewHolder(MatchBoxscoreFragmentAdapter.ViewHolder holder, int position) {
        // holderId is fixed when the holder is created. RecyclerView only hands a holder back for
        // a position whose view type matches, so holderId gives the row kind of this position.
        switch (holder.holderId) {
            case TYPE_HEADER: {
                // These stay empty unless a live match supplies penalty goals. Without a live
                // match the penalties card is therefore always hidden.
                String localTeamPenaltyGoals = "";
                String visitorTeamPenaltyGoals = "";

                Glide.with(context)
                        .load(R.drawable.match_back_small)
                        .into(holder.matchHeaderBackgroundImage);

                String teamImageUrl = this.score.getLocalTeamImageUrl();
                if (!teamImageUrl.equals("")) {
                    Glide.with(context)
                            .load(teamImageUrl)
                            .placeholder(R.mipmap.no_team_place_holder)
                            .fitCenter()
                            .into(holder.localTeamIconImageView);
                }
                else {
                    holder.localTeamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
                }
                holder.localTeamNameTextView.setText(this.score.getLocalTeamName());
                // A live match overrides the stored score, and its goal strings and penalty goals
                // are shown. Otherwise only score's goals are shown, and the penalty texts are not
                // set.
                if (this.liveMatch.size() > 0) {
                    holder.localTeamScoreTextView.setText(this.liveMatch.get(0).getLocalTeamGoals());
                    localTeamPenaltyGoals = this.liveMatch.get(0).getLocalTeamPenaltyGoals();
                    holder.localTeamPenaltiesTextView.setText(localTeamPenaltyGoals);
                }
                else {
                    holder.localTeamScoreTextView.setText(this.score.getLocalTeamGoals());
                }

                teamImageUrl = this.score.getVisitorTeamImageUrl();
                if (!teamImageUrl.equals("")) {
                    Glide.with(context)
                            .load(teamImageUrl)
                            .placeholder(R.mipmap.no_team_place_holder)
                            .fitCenter()
                            .into(holder.visitorTeamIconImageView);
                }
                else {
                    holder.visitorTeamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
                }
                holder.visitorTeamNameTextView.setText(this.score.getVisitorTeamName());
                if (this.liveMatch.size() > 0) {
                    holder.visitorTeamScoreTextView.setText(this.liveMatch.get(0).getVisitorTeamGoals());
                    visitorTeamPenaltyGoals = this.liveMatch.get(0).getVisitorTeamPenaltyGoals();
                    holder.visitorTeamPenaltiesTextView.setText(visitorTeamPenaltyGoals);
                }
                else {
                    holder.visitorTeamScoreTextView.setText(this.score.getVisitorTeamGoals());
                }

                // Both sides need a non-empty penalty value for the card to show. INVISIBLE hides
                // the card but keeps its space, so the header keeps the same height.
                if (!localTeamPenaltyGoals.equals("") && !visitorTeamPenaltyGoals.equals("")) {
                    holder.penaltiesCardView.setVisibility(View.VISIBLE);
                }
                else {
                    holder.penaltiesCardView.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case TYPE_GOAL_HEADER: {
                holder.itemRowLabelTextView.setText("Goals & Assists");
                break;
            }
            case TYPE_DISC_HEADER: {
                holder.itemRowLabelTextView.setText("Disciplinary");
                break;
            }
            case TYPE_GOAL_ITEM:
            case TYPE_DISC_ITEM: {
                // Holders are recycled across rows, so every field is cleared first. Otherwise a
                // row whose item has no time or no card type would show values left over from an
                // earlier row.
                holder.itemRowTimeTextView.setText("");
                holder.itemRowTeamIconImageView.setImageResource(0);
                holder.itemRowEventTypeIconImageView.setImageResource(0);
                holder.itemRowCommentTextView.setText("");

                BoxScoreItem boxScoreItem;
                switch (holder.holderId) {
                    case TYPE_DISC_ITEM: {
                        // Disciplinary items start after the header, the goal label, all goals and
                        // the disciplinary label. For example, with 2 goals and 1 disciplinary
                        // item the positions are: header 0, goal label 1, goals 2 and 3,
                        // disciplinary label 4, and the item at 5, which maps to index 5 - 2 - 3 =
                        // 0.
                        boxScoreItem = this.boxScoreDisc.get(position - this.boxScoreGoals.size() - 3);
                        break;
                    }
                    default: {
                        // Goal items start after the header and the goal label, so position 2 is
                        // index 0.
                        boxScoreItem = this.boxScoreGoals.get(position - 2);
                        break;
                    }
                }

                // An empty time leaves the cleared text. Otherwise a minute mark is appended, e.g.
                // "45" shows as "45'".
                if (!boxScoreItem.getTime().equals("")) {
                    holder.itemRowTimeTextView.setText(boxScoreItem.getTime() + "'");
                }

                String teamImageUrl;
                // The team id is compared as a string with the local team id. Any id that does not
                // match is treated as the visitor's.
                if (boxScoreItem.getTeamId().toString().equals(this.score.getLocalTeamId())) {
                    teamImageUrl = this.score.getLocalTeamImageUrl();
                }
                else {
                    teamImageUrl = this.score.getVisitorTeamImageUrl();
                }
                if (!teamImageUrl.equals("")) {
                    Glide.with(context)
                            .load(teamImageUrl)
                            .fitCenter()
            .crossFade()
                            .into(holder.itemRowTeamIconImageView);
                }
                else {
                    // Clearing first cancels any Glide load still pending for this recycled view.
                    // Such a load could otherwise replace the placeholder once it finishes.
                    Glide.clear(holder.itemRowTeamIconImageView);
                    holder.itemRowTeamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
                }

                // The checks run in the order goal, red, yellow, so an item flagged as more than
                // one shows only the first that matches. An item with none of these flags keeps
                // the empty icon set above.
                if (boxScoreItem.isGoal()) {
                    holder.itemRowEventTypeIconImageView.setImageResource(R.mipmap.ic_goal);
                }
                else if (boxScoreItem.isRed()) {
                    holder.itemRowEventTypeIconImageView.setImageResource(R.mipmap.ic_red_car);
                }
                else if (boxScoreItem.isYellow()) {
                    holder.itemRowEventTypeIconImageView.setImageResource(R.mipmap.ic_yellow_card);
                }
                holder.itemRowCommentTextView.setText(boxScoreItem.getComment());
                break;
            }
        }
    }

    /**
     * Get total elements.
     */
    @Override
    public int getItemCount() {
        // With 2 goals and 1 disciplinary item this gives 6 rows. With both lists empty it still
        // gives 3: the header and the two labels.
        return this.boxScoreGoals.size() + this.boxScoreDisc.size() + 3; //3 -> Header Card + 2 Label Cards (Goals & Disc)
    }

    /**
     * Define the view type in the given position.
     */
    @Override
    public int getItemViewType(int position) {
        // The order of checks matters. isPositionGoalItem only tests position < goals + 2, which
        // is also true for 0 and 1, so the header and both labels must be ruled out first.
        // Anything left after the goal range is a disciplinary item.
        return isPositionHeader(position)
                                        ? TYPE_HEADER
                                        : isPositionGoalHeader(position)
                                                                    ? TYPE_GOAL_HEADER
                                                                    : isPositionDiscHeader(position)
                                                                                                    ? TYPE_DISC_HEADER
                                                                                                    : isPositionGoalItem(position)
                                                                                                                                 ? TYPE_GOAL_ITEM
                                                                                                                                 : TYPE_DISC_ITEM;
    }

    /**
     * Check if the position is dedicated to the Header.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Check if the position is dedicated to the Goal Header.
     */
    private boolean isPositionGoalHeader(int position) {
        return position == 1;
    }

    /**
     * Check if the position is dedicated to the Disc Header.
     */
    private boolean isPositionDiscHeader(int position) {
        // With no goals, the disciplinary label moves up to position 2, directly after the goal
        // label.
        return position == this.boxScoreGoals.size() + 2;
    }

    /**
     * Check if the position is dedicated to the Goal Item.
     */
    private boolean isPositionGoalItem(int position) {
        return position < this.boxScoreGoals.size() + 2;
    }

    /**
     * Holds the views of whichever of the three layouts it was created for. Fields belonging to
     * the other layouts stay null, so only the fields matching holderId may be read.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView matchHeaderBackgroundImage;
        ImageView localTeamIconImageView;
        TextView localTeamNameTextView;
        TextView localTeamScoreTextView;
        TextView localTeamPenaltiesTextView;
        ImageView visitorTeamIconImageView;
        TextView visitorTeamNameTextView;
        TextView visitorTeamScoreTextView;
        TextView visitorTeamPenaltiesTextView;
        CardView penaltiesCardView;
        TextView itemRowTimeTextView;
        ImageView itemRowTeamIconImageView;
        ImageView itemRowEventTypeIconImageView;
        TextView itemRowCommentTextView;
        TextView itemRowLabelTextView;

        int holderId;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == TYPE_GOAL_ITEM || viewType == TYPE_DISC_ITEM) {
                itemRowTimeTextView = (TextView) itemView.findViewById(R.id.row_time_text);
                itemRowTeamIconImageView = (ImageView) itemView.findViewById(R.id.row_team_icon);
                itemRowEventTypeIconImageView = (ImageView) itemView.findViewById(R.id.row_event_type_icon);
                itemRowCommentTextView = (TextView) itemView.findViewById(R.id.row_comment_text);
                holderId = viewType == TYPE_GOAL_ITEM ? TYPE_GOAL_ITEM : TYPE_DISC_ITEM;
            }
            else if (viewType == TYPE_GOAL_HEADER || viewType == TYPE_DISC_HEADER) {
                itemRowLabelTextView = (TextView) itemView.findViewById(R.id.row_label_text);
                holderId = viewType == TYPE_GOAL_HEADER ? TYPE_GOAL_HEADER : TYPE_DISC_HEADER;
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

                penaltiesCardView = (CardView) itemView.findViewById(R.id.penalties_card_view);

                holderId = TYPE_HEADER;


                // Listeners are attached once per header holder. They read the adapter's score
                // field when clicked, not when attached.
                localTeamIconImageView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        navigateToTeam(score.getLocalTeam());
                    }
                });
                localTeamNameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        navigateToTeam(score.getLocalTeam());
                    }
                });
                visitorTeamIconImageView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        navigateToTeam(score.getVisitorTeam());
                    }
                });
                visitorTeamNameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        navigateToTeam(score.getVisitorTeam());
                    }
                });
            }
        }

        /**
         * Navigate to the Team Details Fragment.
         */
        private void navigateToTeam(Team team) {
            // The adapter's context must be a FragmentActivity, or this cast fails. The detail
            // fragment replaces whatever is in R.id.container, and the transaction goes on the
            // back stack, so pressing Back restores the container's previous content.
            FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
            Fragment fragment = TeamsDetailFragment.newInstance(team);
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }
}
