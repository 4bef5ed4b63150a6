/*
 * Middle list level: one item per group of a single StandingCard, where each item is itself a
 * RecyclerView listing that group's rows through a new StandingsAdapter. Item positions map
 * directly onto group indexes, so position 2 binds the card's third group.
 */
package com.jalterio.concacafapp.standings;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalterio.concacafapp.ManuelsLinearLayoutManager;
import com.jalterio.concacafapp.R;

public class StandingGroupsAdapter
        extends RecyclerView.Adapter<StandingGroupsAdapter.ViewHolder> {

    private Context context;

    private StandingCard standingCard;

    public static class ViewHolder
            extends RecyclerView.ViewHolder {

        // the whole item view is the recycler view
        RecyclerView standingRecyclerView;

        public ViewHolder(View itemView) {

            super(itemView);
            // Throws ClassCastException unless the root view of fragment_standings_card_group is a
            // RecyclerView.
            standingRecyclerView = (RecyclerView) itemView;
        }
    }

    // constructor
    public StandingGroupsAdapter(Context context, StandingCard standingCard) {
        this.context = context;
        this.standingCard = standingCard;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_standings_card_group, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        StandingGroup currentStandingGroup = standingCard.getStandingGroup(position);

        // A fresh layout manager per bind, since one cannot serve two RecyclerViews and this
        // holder may be rebound to another group.
        RecyclerView.LayoutManager linearLayoutManager = new ManuelsLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.standingRecyclerView.setLayoutManager(linearLayoutManager);

        // Replacing the adapter drops the rows a recycled holder showed for a different group.
        RecyclerView.Adapter standingsAdapter = new StandingsAdapter(context, currentStandingGroup);
        holder.standingRecyclerView.setAdapter(standingsAdapter);
    }

    @Override
    public int getItemCount() {
        // Equals the number of groups, so an empty card shows no group lists.
        return standingCard.getStandingGroupsCount();
    }
}
