package com.jalterio.concacafapp.scores;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalterio.concacafapp.Edition;
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.match.MatchFragment;

import java.util.List;

/**
 * One card per ScoreCard: a header naming the edition's competition above a nested list of its
 * matches. The nested rows are bound by ScoresAdapter; tapping one opens the match screen.
 */
public class Tab21Adapter extends RecyclerView.Adapter<Tab21Adapter.ViewHolder> {

    private Context context;
    /**
     * Handed to MatchFragment with every match opened from this list.
     */
    private String competition;
    private List<ScoreCard> cards;

    /**
     * The list is shared with the fragment that fills it, which calls notifyDataSetChanged.
     * The context must be a FragmentActivity holding R.id.container.
     */
    public Tab21Adapter(Context context, String competition, List<ScoreCard> cards) {
        this.context = context;
        this.competition = competition;
        this.cards = cards;
    }

    @Override
    public Tab21Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tab_2_1_card, parent, false);
        return new Tab21Adapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(Tab21Adapter.ViewHolder holder, int position) {
        // A new ScoresAdapter is set on every bind, so a recycled card always shows the matches of
        // its new ScoreCard.
        final ScoreCard scoreCard = cards.get(position);
        Edition edition = scoreCard.getEdition();
        holder.headerTextView.setText(edition.getCompetitionName());

        // ScoresAdapter binds the rows but sets no click; the click is added to each bound row.
        holder.scoresRecyclerView.setAdapter(new ScoresAdapter(context, scoreCard) {
            @Override
            public void onBindViewHolder(final ScoresAdapter.ViewHolder scoreHolder, int scorePosition) {
                // The base binding runs first, then the listener is set again on each bind, so a
                // recycled row never keeps a click from an earlier card.
                super.onBindViewHolder(scoreHolder, scorePosition);
                scoreHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than bind time, so it follows
                        // rows that moved since binding.
                        navigateToMatch(scoreCard.getScore(scoreHolder.getAdapterPosition()));
                    }
                });
            }
        });
    }

    private void navigateToMatch(Score score) {
        // The cast holds only when the context is a FragmentActivity, as the constructor requires.
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        Fragment fragment = MatchFragment.newInstance(competition, score);
        // On the back stack, so Back returns to the scores.
        fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView headerTextView;
        RecyclerView scoresRecyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.headerTextView = (TextView) itemView.findViewById(R.id.card_header);
            this.scoresRecyclerView = (RecyclerView) itemView.findViewById(R.id.card_scores);
            // The card grows with its rows; the outer list does the scrolling.
            this.scoresRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            this.scoresRecyclerView.setNestedScrollingEnabled(false);
        }
    }
}
