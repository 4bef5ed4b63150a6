/*
 * Lays out a match preview as one header followed by one row per label: the header shows both
 * teams' logos, names, current scores and penalty shoot-out goals, and each row shows one
 * statistic side by side for the local and visitor team. Its data are the Score plus two lists
 * owned by the fragment, read afresh on every bind, so the fragment's notifyDataSetChanged calls
 * are what make new values appear. Positions map directly: 0 is the header and 1 to n index the
 * label array with an offset of one. Tapping a header logo or name swaps the current screen for
 * that team's detail fragment.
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
import com.jalterio.concacafapp.standings.Standing;
import com.jalterio.concacafapp.teams.Team;
import com.jalterio.concacafapp.teams.TeamsDetailFragment;

import java.util.List;

public class MatchPreviewFragmentAdapter extends RecyclerView.Adapter<MatchPreviewFragmentAdapter.ViewHolder> {
    /**
     * These view type constants double as the holderId stored in each ViewHolder, which
     * onBindViewHolder checks instead of the position.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private Score score;
    /**
     * Same list object the fragment fills; only its first element is ever read.
     */
    private List<Match> liveMatch;
    private List<Standing> standings;
    /**
     * Row labels; their count fixes the row count, and position p shows mItems[p - 1].
     */
    private String[] mItems;
    /**
     * Must be a FragmentActivity, since navigateToTeam casts it to reach the support fragment
     * manager.
     */
    private Context context;

    public MatchPreviewFragmentAdapter(Context context, Score score, List<Match> liveMatch, String[] items, List<Standing> standings) {
        this.context = context;
        this.score = score;
        this.liveMatch = liveMatch;
        this.mItems = items;
        this.standings = standings;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only these two types, and both branches assign vh before the
        // return.
        ViewHolder vh = null;

        if (viewType == TYPE_ITEM) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.fragment_match_preview_item_row, parent, false);
            vh = new ViewHolder(v, viewType);
        } else if (viewType == TYPE_HEADER) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.fragment_match_header, parent, false);
            vh = new ViewHolder(v, viewType);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String localTeamPenalties;
        String visitorTeamPenalties;

        if (holder.holderId == TYPE_ITEM) {
            // Example: position 3 shows mItems[2], "Goals" with the fragment's labels, and case 3
            // below fills both sides from getGoals.
            holder.itemRowLabelTextView.setText(mItems[position - 1]);

            // Case numbers must stay in step with the label order in the fragment's items array;
            // each case scans every standing and writes the value of whichever team id matches,
            // and with an empty list neither side is written.
            switch (position) {
                case 1:
                    for (Standing standing : standings) {
                        if (standing.getTeamId().equals(score.getLocalTeamId())) {
                            holder.itemRowLocalTextView.setText(standing.getPoints());
                        } else if (standing.getTeamId().equals(score.getVisitorTeamId())) {
                            holder.itemRowVisitorTextView.setText(standing.getPoints());
                        }
                    }
                    break;
                case 2:
                    for (Standing standing : standings) {
                        if (standing.getTeamId().equals(score.getLocalTeamId())) {
                            holder.itemRowLocalTextView.setText(standing.getGames());
                        } else if (standing.getTeamId().equals(score.getVisitorTeamId())) {
                            holder.itemRowVisitorTextView.setText(standing.getGames());
                        }
                    }
                    break;
                case 3:
                    for (Standing standing : standings) {
                        if (standing.getTeamId().equals(score.getLocalTeamId())) {
                            holder.itemRowLocalTextView.setText(standing.getGoals());
                        } else if (standing.getTeamId().equals(score.getVisitorTeamId())) {
                            holder.itemRowVisitorTextView.setText(standing.getGoals());
                        }
                    }

                    break;
                case 4:
                    for (Standing standing : standings) {
                        if (standing.getTeamId().equals(score.getLocalTeamId())) {
                            holder.itemRowLocalTextView.setText(standing.getYellows());
                        } else if (standing.getTeamId().equals(score.getVisitorTeamId())) {
                            holder.itemRowVisitorTextView.setText(standing.getYellows());
                        }
                    }
                    break;
                case 5:
                    for (Standing standing : standings) {
                        if (standing.getTeamId().equals(score.getLocalTeamId())) {
                            holder.itemRowLocalTextView.setText(standing.getReds());
                        } else if (standing.getTeamId().equals(score.getVisitorTeamId())) {
                            holder.itemRowVisitorTextView.setText(standing.getReds());
                        }
                    }
                    break;
                case 6:
                    for (Standing standing : standings) {
                        if (standing.getTeamId().equals(score.getLocalTeamId())) {
                            holder.itemRowLocalTextView.setText(standing.getFouls());
                        } else if (standing.getTeamId().equals(score.getVisitorTeamId())) {
                            holder.itemRowVisitorTextView.setText(standing.getFouls());
                        }
                    }
                    break;
            }
        } else {
            // The background image is reloaded on every header bind, and logos go through Glide
            // with a placeholder shown while they load.
            Glide.with(context).load(R.drawable.match_back_small).into(holder.matchHeaderBackgroundImage);
            String teamLogoUrl = score.getLocalTeamImageUrl();
            // An empty URL skips the network load and sets the placeholder directly.
            if (!teamLogoUrl.equals("")) {
                Glide.with(context).load(teamLogoUrl).placeholder(R.mipmap.no_team_place_holder).fitCenter().into(holder.localTeamIconImageView);
            } else {
                holder.localTeamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
            }
            holder.localTeamNameTextView.setText(score.getLocalTeamName());
            // Live data wins over the Score: once the fragment holds a Match, its goals, which
            // already include overtime, and its penalties are shown; before that the Score's goals
            // are shown and the penalties count as empty.
            if (liveMatch.size() > 0) {
                holder.localTeamScoreTextView.setText(liveMatch.get(0).getLocalTeamGoals());
                localTeamPenalties = liveMatch.get(0).getLocalTeamPenaltyGoals();
                holder.localTeamPenaltiesTextView.setText(localTeamPenalties);
            } else {
                holder.localTeamScoreTextView.setText(score.getLocalTeamGoals());
                localTeamPenalties = "";
            }
            teamLogoUrl = score.getVisitorTeamImageUrl();
            if (!teamLogoUrl.equals("")) {
                Glide.with(context).load(teamLogoUrl).placeholder(R.mipmap.no_team_place_holder).fitCenter().into(holder.visitorTeamIconImageView);
            } else {
                holder.visitorTeamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
            }
            holder.visitorTeamNameTextView.setText(score.getVisitorTeamName());
            if (liveMatch.size() > 0) {
                holder.visitorTeamScoreTextView.setText(liveMatch.get(0).getVisitorTeamGoals());
                visitorTeamPenalties = liveMatch.get(0).getVisitorTeamPenaltyGoals();
                holder.visitorTeamPenaltiesTextView.setText(visitorTeamPenalties);
            } else {
                holder.visitorTeamScoreTextView.setText(score.getVisitorTeamGoals());
                visitorTeamPenalties = "";
            }

            // The card shows only when both sides have a penalty value; example: local "4" with
            // visitor "" keeps it INVISIBLE, which still reserves its space in the layout.
            if (!localTeamPenalties.equals("") && !visitorTeamPenalties.equals("")) {
                holder.penaltiesCardView.setVisibility(View.VISIBLE);
            } else {
                holder.penaltiesCardView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One header plus one row per label: six labels give seven items.
        return mItems.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every later position is a statistic row.
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Holds the views of either layout; fields of the other type stay null, so binding must go by
     * holderId.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        // Item row
        TextView itemRowLabelTextView;
        TextView itemRowLocalTextView;
        TextView itemRowVisitorTextView;
        // Header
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

        int holderId;

        /**
         * Click handlers are set once per header holder, and they read the adapter's Score when
         * tapped, not when bound.
         */
        public ViewHolder(View itemView, int ViewType) {
            super(itemView);
            if (ViewType == TYPE_ITEM) {
                itemRowLocalTextView = (TextView) itemView.findViewById(R.id.row_local_team_text);
                itemRowLabelTextView = (TextView) itemView.findViewById(R.id.row_label_text);
                itemRowVisitorTextView = (TextView) itemView.findViewById(R.id.row_visitor_team_text);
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

                // A team's logo and its name both lead to the same detail screen.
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
         * Replaces whatever is in the activity's container and adds the change to the back stack,
         * so Back returns to this preview.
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

}
