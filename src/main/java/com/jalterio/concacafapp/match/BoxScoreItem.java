/*
 * Immutable record of one box score event: comment text, player, team id, minute string, and three
 * flags marking it as a goal, a red card or a yellow card.
 */
package com.jalterio.concacafapp.match;

public class BoxScoreItem {

    private String comment;

    private String playerInvolved;
    /**
     * Boxed, but always set from the int constructor argument, so getTeamId never returns null;
     * the box score fragment uses 0 when no team was stored.
     */
    private Integer teamId;

    private String time;

    private boolean goal;
    private boolean red;
    private boolean yellow;

    public BoxScoreItem(String comment, String playerInvolved, int teamId, String time, boolean goal, boolean red, boolean yellow) {
        this.comment = comment;
        this.playerInvolved = playerInvolved;
        this.teamId = teamId;
        this.time = time;
        this.goal = goal;
        this.red = red;
        this.yellow = yellow;
    }

    public String getComment() {
        return comment;
    }

    public String getPlayerInvolved() {
        return playerInvolved;
    }

    public Integer getTeamId() {
        return teamId;
    }

    public String getTime() {
        return time;
    }

    public boolean isGoal() {
        return goal;
    }

    public boolean isRed() {
        return red;
    }

    public boolean isYellow() {
        return yellow;
    }
}
