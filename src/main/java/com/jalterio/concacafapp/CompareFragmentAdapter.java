/*
 * Feeds the comparison list. Position 0 is a header with the two players' photos and names, and
 * each later position is one stat row from the shared compare item map. getItemCount rebuilds the
 * row list from that map, and onBindViewHolder indexes the list at position minus one, so binding
 * depends on a count taken beforehand. Tapping either header photo replaces the container fragment
 * with a TeamsFragment2 carrying a tag for that slot, and adds the swap to the back stack.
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
import com.jalterio.concacafapp.players.ComparePlayersAdapter;
import com.jalterio.concacafapp.players.Player;
import com.jalterio.concacafapp.teams.TeamsFragment2;

import java.util.ArrayList;
import java.util.List;

public class CompareFragmentAdapter extends RecyclerView.Adapter<CompareFragmentAdapter.ViewHolder> {

    /**
     * Tell TeamsFragment2 which header photo was tapped.
     */
    private static final String PLAYER1_COMPARE_REQUEST = "requestForComparePlayer1";
    private static final String PLAYER2_COMPARE_REQUEST = "requestForComparePlayer2";

    /**
     * Returned by getItemViewType and stored in each holder's holderId, which onBindViewHolder
     * checks.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private List<CompareItem> compareItemList;
    /**
     * Read once in the constructor, so a player chosen later shows in the header only after a new
     * adapter is built.
     */
    private Player player1;
    private Player player2;
    /**
     * Used for Glide loads and cast to FragmentActivity when navigating, so it must be a
     * FragmentActivity or navigation throws.
     */
    private Context context;


    public CompareFragmentAdapter(Context context) {
        this.context = context;

        ComparePlayersAdapter players = ComparePlayersAdapter.getInstance();
        player1 = players.getPlayer1();
        player2 = players.getPlayer2();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Stays null for any view type other than the two known ones, but getItemViewType returns
        // only those two.
        ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_compare_item_row, parent, false);
            holder = new ViewHolder(v, viewType);
        } else if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_compare_header, parent, false);
            holder = new ViewHolder(v, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // holderId, not position, picks the branch; an item holder at position p shows entry p-1
        // of the list built in getItemCount, so position 3 shows the third stat.
        if (holder.holderId == TYPE_ITEM) {
            // Position 0 is the header row
            CompareItem currentItem = compareItemList.get(position-1);
            holder.rowLabelTextView.setText(currentItem.getItemKey());
            holder.player1StatTextView.setText(currentItem.getPlayer1Value());
            holder.player2StatTextView.setText(currentItem.getPlayer2Value());
        } else {
            // An unset player leaves that half of the header untouched; a blank photo URL skips
            // the image load but the name is still set.
            if (player1 != null) {
                String imgUrl = player1.getPhotoUrl();
                if (!imgUrl.equals("")) {
                    Glide.with(context)
                            .load(imgUrl)
                            .fitCenter()
                            .crossFade()
                            .into(holder.player1IconImageView);
                }
                holder.player1NameTextView.setText(player1.getFullName());
            }
            if (player2 != null) {
                String imgUrl = player2.getPhotoUrl();
                if (!imgUrl.equals("")) {
                    Glide.with(context)
                            .load(imgUrl)
                            .fitCenter()
                            .crossFade()
                            .into(holder.player2IconImageView);
                }
                holder.player2NameTextView.setText(player2.getFullName());
            }
        }
    }

    @Override
    public int getItemCount() {
        // A snapshot of the map's values, taken at each count so the stats that arrive after the
        // adapter was built show too; rows follow the map's iteration order. Plus one for the
        // header, so an empty map still yields a single header row.
        compareItemList = new ArrayList<>(ComparePlayersAdapter.getInstance().getCompareItemMap().values());
        return compareItemList.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Only position 0 is the header, which matches the +1 in getItemCount.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Holds the views for either row type; only the fields of its own type are looked up, and the
     * rest stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView rowLabelTextView;
        TextView player1StatTextView;
        TextView player2StatTextView;
        ImageView player1IconImageView;
        ImageView player2IconImageView;
        TextView player1NameTextView;
        TextView player2NameTextView;
        int holderId;

        public ViewHolder(View itemView, int ViewType) {
            super(itemView);

            // Item rows take a label and two stat cells; any other type is set up as the header.
            if (ViewType == TYPE_ITEM) {
                rowLabelTextView = (TextView) itemView.findViewById(R.id.row_label_text);
                player1StatTextView = (TextView) itemView.findViewById(R.id.player1_text);
                player2StatTextView = (TextView) itemView.findViewById(R.id.player2_text);

                holderId = TYPE_ITEM;
            } else {
                player1IconImageView = (ImageView) itemView.findViewById(R.id.player1_icon);
                player1NameTextView = (TextView) itemView.findViewById(R.id.player1_name);
                player2IconImageView = (ImageView) itemView.findViewById(R.id.player2_icon);
                player2NameTextView = (TextView) itemView.findViewById(R.id.player2_name);

                holderId = TYPE_HEADER;

                // Each header photo passes its own slot tag to navigateToPlayers.
                player1IconImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateToPlayers(PLAYER1_COMPARE_REQUEST);
                    }
                });
                player2IconImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateToPlayers(PLAYER2_COMPARE_REQUEST);
                    }
                });
            }

        }

        /**
         * Swaps the fragment in R.id.container for a TeamsFragment2 built with the request tag;
         * addToBackStack(null) lets Back return to the comparison, where onStart reloads the
         * stats.
         */
        private void navigateToPlayers(String request) {
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            Fragment fragment = TeamsFragment2.newInstance(
                    5,
                    "all-topics",
                    request
            );
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

}
