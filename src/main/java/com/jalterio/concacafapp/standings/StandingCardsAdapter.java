/*
 * Outer list of the standings screen, with one card per competition showing its name above an
 * inner vertical list of groups. Binding a card gives that inner RecyclerView a new layout manager
 * and a StandingGroupsAdapter, which in turn nests a StandingsAdapter for each group, so three
 * adapters stack card, group and team row.
 */
package com.jalterio.concacafapp.standings;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalterio.concacafapp.ManuelsLinearLayoutManager;
import com.jalterio.concacafapp.R;

import java.util.List;

public class StandingCardsAdapter
        extends RecyclerView.Adapter<StandingCardsAdapter.ViewHolder> {

    private Context context;

    /**
     * The same list object the fragment clears and fills; the fragment calls notifyDataSetChanged
     * after each change, so no copy is kept here.
     */
    private List<StandingCard> cards;

    public static class ViewHolder
            extends RecyclerView.ViewHolder {

        TextView competitionTextView;
        RecyclerView standingCardGroupsRecyclerView;

        public ViewHolder(View itemView) {

            super(itemView);
            competitionTextView = (TextView) itemView.findViewById(R.id.standing_competition_text);
            standingCardGroupsRecyclerView = (RecyclerView) itemView.findViewById(R.id.standing_groups);
        }
    }

    // constructor
    public StandingCardsAdapter(Context context, List<StandingCard> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_standings_card, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        StandingCard currentCard = cards.get(position);

        holder.competitionTextView.setText(currentCard.getCompetitionName());

        // Built on every bind because a LayoutManager can be attached to only one RecyclerView,
        // and a recycled holder may now show a different card.
        RecyclerView.LayoutManager linearLayoutManager = new ManuelsLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.standingCardGroupsRecyclerView.setLayoutManager(linearLayoutManager);

        // Setting a new adapter replaces the groups a recycled holder showed for its previous
        // card.
        RecyclerView.Adapter layoutAdapter = new StandingGroupsAdapter(context, currentCard);
        holder.standingCardGroupsRecyclerView.setAdapter(layoutAdapter);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }
}
