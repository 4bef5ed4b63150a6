package com.jalterio.concacafapp.scores;

import com.jalterio.concacafapp.Edition;

import java.util.ArrayList;
import java.util.List;

/**
 * One edition's matches of one date, shown as a single card by Tab21Adapter; its rows are bound
 * by ScoresAdapter, which reads the scores by index.
 */
public class ScoreCard {

    private Edition edition;
    /**
     * Kept in the order added; ScoresAdapter's row positions are these indices.
     */
    private List<Score> scores;

    public ScoreCard(Edition edition) {
        this.edition = edition;
        this.scores = new ArrayList<>();
    }

    public Edition getEdition() {
        return edition;
    }

    public void addScore(Score score) {
        scores.add(score);
    }

    public int getScoresCount() {
        return scores.size();
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 to getScoresCount() - 1.
     */
    public Score getScore(int position) {
        return scores.get(position);
    }
}
