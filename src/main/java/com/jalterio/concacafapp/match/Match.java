/*
 * Immutable score of one match kept as strings: regular goals and penalty shootout goals for the
 * local and the visiting team.
 */
package com.jalterio.concacafapp.match;

public class Match {

    /**
     * As built by the box score fragment, these already include overtime goals when both regular
     * counts were present, and are empty when the source had none.
     */
    private String localTeamGoals;
    private String visitorTeamGoals;
    /**
     * Penalty counts are passed through unparsed; an empty string means no penalty entry was
     * stored.
     */
    private String localTeamPenaltyGoals;
    private String visitorTeamPenaltyGoals;

    public Match(String localTeamGoals, String visitorTeamGoals, String localTeamPenaltyGoals, String visitorTeamPenaltyGoals) {
        this.localTeamGoals = localTeamGoals;
        this.visitorTeamGoals = visitorTeamGoals;
        this.localTeamPenaltyGoals = localTeamPenaltyGoals;
        this.visitorTeamPenaltyGoals = visitorTeamPenaltyGoals;
    }

    public String getLocalTeamGoals() {
        return localTeamGoals;
    }

    public String getVisitorTeamGoals() {
        return visitorTeamGoals;
    }

    public String getLocalTeamPenaltyGoals() {
        return localTeamPenaltyGoals;
    }

    public String getVisitorTeamPenaltyGoals() {
        return visitorTeamPenaltyGoals;
    }
}
