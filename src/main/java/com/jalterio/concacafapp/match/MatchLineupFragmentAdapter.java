/*
 * Lists the players of one team's lineup in a RecyclerView, each row showing number, position and
 * last name. The teamType string picks the row layout: "localTeam" uses the left-aligned row, and
 * any other value uses the right-aligned one. The player list is kept by reference, so changing it
 * outside needs a notify call before the rows update.
 */
package com.jalterio.concacafapp.match;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalterio.concacafapp.R;

import java.util.List;

public class MatchLineupFragmentAdapter extends RecyclerView.Adapter<MatchLineupFragmentAdapter.ViewHolder> {

    private String teamType;
    private List<LineupItem> players;

    public MatchLineupFragmentAdapter(List<LineupItem> players, String teamType) {
        this.players = players;
        this.teamType = teamType;
    }

    @Override
    public MatchLineupFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Must match the "localTeam" string passed by MatchLineupFragment2PagerAdapter; the match
        // is exact and case-sensitive.
        if (teamType.equals("localTeam")) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_match_lineup_item_row_left, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_match_lineup_item_row_right, parent, false);
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LineupItem currentPlayer = players.get(position);
        // String.valueOf makes sure text is set; setText with an int would be read as a string
        // resource id.
        holder.playerNumberTextView.setText(String.valueOf(currentPlayer.getPlayerNumber()));
        holder.playerPositionTextView.setText(currentPlayer.getPlayerPosition());
        holder.playerLastNameTextView.setText(currentPlayer.getPlayerLastName());
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    /**
     * Looks up the three text views once per row view, and onBindViewHolder then reuses them as
     * rows scroll.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView playerNumberTextView;
        TextView playerPositionTextView;
        TextView playerLastNameTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            playerNumberTextView = (TextView) itemView.findViewById(R.id.number);
            playerPositionTextView = (TextView) itemView.findViewById(R.id.position);
            playerLastNameTextView = (TextView) itemView.findViewById(R.id.last_name);
        }
    }
}
