/*
 * Feeds the match screen's RecyclerView with a fixed header row at position 0 (team icons, names,
 * score and penalties), a game-clock row at position 1, and one row per play-by-play event from
 * position 2 on. It reads three lists it does not own, shared by reference with the fragment that
 * fills them, so changes show only after that fragment calls a notify method. Team names, images
 * and ids come from the Score. The header score prefers the live Match and falls back to the
 * Score's goals. Tapping a team's icon or name in the header opens that team's detail screen.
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

public class MatchPlayByPlayFragmentAdapter extends RecyclerView.Adapter<MatchPlayByPlayFragmentAdapter.ViewHolder> {

    /**
     * Must be a FragmentActivity, because navigateToTeam casts it to reach the support fragment
     * manager.
     */
    private Context context;
    private Score score;
    /**
     * Only element 0 is read; an empty list makes the header fall back to the Score's goals.
     */
    private List<Match> liveMatch;
    private List<PlayByPlayItem> playByPlay;
    private List<String> matchGameTime;

    /**
     * Compared case-insensitively, so "Final" or "FINAL" clears the game-clock text.
     */
    private static final String GAME_FINAL_LABEL = "final";

    /**
     * These values double as each holder's holderId, which onBindViewHolder uses to pick a branch.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_GAME_TIME = 2;

    public MatchPlayByPlayFragmentAdapter(Context context, Score score, List<Match> liveMatch, List<PlayByPlayItem> playByPlay, List<String> matchGameTime) {
        this.context = context;
        this.score = score;
        this.liveMatch = liveMatch;
        this.playByPlay = playByPlay;
        this.matchGameTime = matchGameTime;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Only the group of fields matching the holder's view type is looked up; the others stay
         * null for that holder.
         */
        TextView itemRowTimeTextView;
        ImageView itemRowTeamIconImageView;
        ImageView itemRowEventTypeIconImageView;
        TextView itemRowCommentTextView;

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

        /**
         * Inside the holder this name means the game-clock TextView; onBindViewHolder reaches the
         * adapter's list of the same name, and the holder's view as holder.matchGameTime.
         */
        TextView matchGameTime;

        // Holder ID: 0 = Match Header ; 1 = Item Row; 2 = Subheader
        int holderId;

        /**
         * Any view type other than item or game time is built as the header.
         */
        public ViewHolder(View itemView, int viewType) {
            // standard view holder pattern
            super(itemView);
            if (viewType == TYPE_ITEM) {
                itemRowTimeTextView = (TextView) itemView.findViewById(R.id.row_time_text);
                itemRowTeamIconImageView = (ImageView) itemView.findViewById(R.id.row_team_icon);
                itemRowEventTypeIconImageView = (ImageView) itemView.findViewById(R.id.row_event_type_icon);
                itemRowCommentTextView = (TextView) itemView.findViewById(R.id.row_comment_text);

                holderId = TYPE_ITEM;
            } else if (viewType == TYPE_GAME_TIME) {
                matchGameTime = (TextView) itemView.findViewById(R.id.match_game_time);

                holderId = TYPE_GAME_TIME;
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

                // The icon and the name on each side open the same team; the score comes from the
                // enclosing adapter, read at click time.
                localTeamIconImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateToTeam(score.getLocalTeam());
                    }
                });
                localTeamNameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateToTeam(score.getLocalTeam());
                    }
                });
                visitorTeamIconImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateToTeam(score.getVisitorTeam());
                    }
                });
                visitorTeamNameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateToTeam(score.getVisitorTeam());
                    }
                });
            }
        }

        /**
         * Replaces whatever fills R.id.container and adds the step to the back stack, so Back
         * returns to this match screen.
         */
        private void navigateToTeam(Team team) {
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            Fragment fragment = TeamsDetailFragment.newInstance(team);
            fragmentManager.beginTransaction()
                           .replace(R.id.container, fragment)
                           .addToBackStack(null)
                           .commit();
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View newView = null;
        // Inflates one of three layouts by view type; the holder then looks up only that layout's
        // views.
        ViewHolder viewHolder = null;
        if (viewType == TYPE_ITEM) {
            newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_match_play_by_play_item_row, parent, false);

            // create ViewHolder
            viewHolder = new ViewHolder(newView, viewType);
        } else if (viewType == TYPE_GAME_TIME) {
            newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_match_game_time_subheader, parent, false);

            // create ViewHolder
            viewHolder = new ViewHolder(newView, viewType);
        } else if (viewType == TYPE_HEADER) {
            newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_match_header, parent, false);

            // create ViewHolder
            viewHolder = new ViewHolder(newView, viewType);
        }

        // The holder returned here is recycled for later positions of the same view type.
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from datasource at this position
        // - replace the contents of the view with that element
        if (holder.holderId == TYPE_ITEM) {
            //reduce two positions to account for header and sub header	items
            PlayByPlayItem item = playByPlay.get(position - 2);

            //reset all icons before loading new data in them
            holder.itemRowTimeTextView.setText("");
            // Holders are recycled, so the previous event's time, icons and text are cleared
            // first. Without this, a row with no time or team would keep the old row's values.
            holder.itemRowTeamIconImageView.setImageResource(0);
            holder.itemRowEventTypeIconImageView.setImageResource(0);
            holder.itemRowCommentTextView.setText("");

            //get game time
            if (!item.getTime().equals("")) {
                // A time of "45" shows as "45'".
                holder.itemRowTimeTextView.setText(item.getTime() + "'");
            }

            //set team icon
            if (!item.getTeamId().equals("")) {
                String itemTeamIcon;
                // Only the local team id is checked; any other non-empty team id gets the
                // visitor's icon.
                if (item.getTeamId().equals(score.getLocalTeamId())) {
                    itemTeamIcon = score.getLocalTeamImageUrl();
                } else {
                    itemTeamIcon = score.getVisitorTeamImageUrl();
                }

                // An empty image URL shows the placeholder instead of a Glide load.
                if (!itemTeamIcon.equals("")) {
                    Glide.with(context)
                         .load(itemTeamIcon)
                         .fitCenter()
                         .crossFade()
                         .into(holder.itemRowTeamIconImageView);
                } else {
                    holder.itemRowTeamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
                }
            }

            //set event type icon
            switch (item.getTypeId()) {
                // Each listed type code sets the icon named in its case; any other code leaves the
                // icon empty, as reset above.
                case "1":
                case "2":
                case "17":
                case "18":
                    holder.itemRowEventTypeIconImageView.setImageResource(R.mipmap.ic_start_end_game);
                    break;
                case "28":
                    holder.itemRowEventTypeIconImageView.setImageResource(R.mipmap.ic_corner);
                    break;
                case "3":
                    holder.itemRowEventTypeIconImageView.setImageResource(R.mipmap.ic_yellow_card);
                    break;
                case "4":
                    holder.itemRowEventTypeIconImageView.setImageResource(R.mipmap.ic_yellow_red);
                    break;
                case "5":
                    holder.itemRowEventTypeIconImageView.setImageResource(R.mipmap.ic_red_car);
                    break;
                case "9":
                case "10":
                case "11":
                case "12":
                case "13":
                case "55":
                case "60":
                    holder.itemRowEventTypeIconImageView.setImageResource(R.mipmap.ic_goal);
                    break;
                case "7":
                    holder.itemRowEventTypeIconImageView.setImageResource(R.mipmap.ic_in_out);
                    break;
                default:
                    break;
            }

            //set comment
            holder.itemRowCommentTextView.setText(item.getComment());
        } else if (holder.holderId == TYPE_GAME_TIME) {
            // Before the first game-time value arrives the list is empty and the row shows
            // nothing.
            if (matchGameTime.size() > 0) {
                String gameTimeStr = matchGameTime.get(0);

                // A value of "Final" is shown as an empty row instead of the label.
                if (gameTimeStr.toLowerCase().equals(GAME_FINAL_LABEL)) {
                    gameTimeStr = "";
                }
                holder.matchGameTime.setText(gameTimeStr);
            } else {
                holder.matchGameTime.setText("");
            }
        } else {

            // Both start empty and are filled only from live data, so without a live Match the
            // penalties card is hidden.
            String localTeamPenaltyGoals = "";
            String visitorTeamPenaltyGoals = "";

            // The same background is loaded each time the header is bound.
            Glide.with(context).load(R.drawable.match_back_small).into(holder.matchHeaderBackgroundImage);

            //Load images
            String localTeamImageUrl = score.getLocalTeamImageUrl();
            // An empty URL skips Glide and shows the placeholder; a non-empty one shows the
            // placeholder until the image loads.
            if (!localTeamImageUrl.equals("")) {
                Glide.with(context)
                     .load(localTeamImageUrl)
                     .placeholder(R.mipmap.no_team_place_holder)
                     .fitCenter()
                     .into(holder.localTeamIconImageView);
            } else {
                holder.localTeamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
            }

            holder.localTeamNameTextView.setText(score.getLocalTeamName());
            // Live goals already include overtime, summed by the fragment; before the score
            // listener fires, the Score's own goals are shown.
            if (liveMatch.size() > 0) {
                holder.localTeamScoreTextView.setText(liveMatch.get(0).getLocalTeamGoals());
                localTeamPenaltyGoals = liveMatch.get(0).getLocalTeamPenaltyGoals();
                holder.localTeamPenaltiesTextView.setText(localTeamPenaltyGoals);
            } else {
                holder.localTeamScoreTextView.setText(score.getLocalTeamGoals());
            }

            String visitorTeamImageUrl = score.getVisitorTeamImageUrl();
            if (!visitorTeamImageUrl.equals("")) {
                Glide.with(context)
                     .load(visitorTeamImageUrl)
                     .placeholder(R.mipmap.no_team_place_holder)
                     .fitCenter()
                     .into(holder.visitorTeamIconImageView);
            } else {
                holder.visitorTeamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
            }

            holder.visitorTeamNameTextView.setText(score.getVisitorTeamName());
            if (liveMatch.size() > 0) {
                holder.visitorTeamScoreTextView.setText(liveMatch.get(0).getVisitorTeamGoals());
                visitorTeamPenaltyGoals = liveMatch.get(0).getVisitorTeamPenaltyGoals();
                holder.visitorTeamPenaltiesTextView.setText(visitorTeamPenaltyGoals);
            } else {
                holder.visitorTeamScoreTextView.setText(score.getVisitorTeamGoals());
            }

            //show penalties value if available or hide the view
            if (localTeamPenaltyGoals.equals("") || visitorTeamPenaltyGoals.equals("")) {
                // INVISIBLE keeps the card's space in the layout. The card is hidden unless both
                // sides have penalty text; for example "4" and "" hides it.
                holder.penaltiesCardView.setVisibility(View.INVISIBLE);
            } else {
                holder.penaltiesCardView.setVisibility(View.VISIBLE);
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        //add 2 for header and subheader rows
        return playByPlay.size() + 2;
    }

    /**
     * Position 0 is the header and 1 the game clock; position 2 and on are items, so position 2
     * binds playByPlay.get(0), the newest event.
     */
    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER :
                isPositionSubHeader(position) ? TYPE_GAME_TIME : TYPE_ITEM;
    }

    /**
     * The header is always position 0, whatever the lists hold.
     */
    private boolean isPositionHeader (int position) {
        return position == 0;
    }

    /**
     * The game-clock row is always position 1, even while matchGameTime is empty.
     */
    private boolean isPositionSubHeader (int position) {
        return position == 1;
    }
}
