/*
 * Holds one team's row in a group table: the team and its statistics, kept as the text read from
 * the database, so nothing here parses, adds or sorts. The team getters pass through to the Team
 * object and need a non-null team, which hasValidTeam checks.
 */
package com.jalterio.concacafapp.standings;

import com.jalterio.concacafapp.teams.Team;

public class Standing {

    /**
     * Null when the edition's teams have no entry for the row's team id; the statistics are still
     * filled in that case.
     */
    private Team team;
    /**
     * All statistics are strings that go straight into TextViews, so a value such as "-2" for
     * goalsDiff is shown exactly as stored.
     */
    private String games;
    private String wins;
    private String ties;
    private String losses;
    private String goalsDiff;
    private String points;
    private String goals;
    private String yellows;
    private String reds;
    private String fouls;

    public Standing(Team team, String games, String wins, String ties, String losses, String goalsDiff,
                    String points, String goals, String yellows, String reds, String fouls) {

        this.team = team;
        this.games = games;
        this.wins = wins;
        this.ties = ties;
        this.losses = losses;
        this.goalsDiff = goalsDiff;
        this.points = points;
        this.goals = goals;
        this.yellows = yellows;
        this.reds = reds;
        this.fouls = fouls;
    }

    // The team can be missing when the edition has no team for the standing's team id
    public boolean hasValidTeam() {
        return this.team != null;
    }

    /**
     * This and the next two getters throw NullPointerException when team is null, so callers check
     * hasValidTeam first, as StandingsAdapter does.
     */
    public String getTeamId() {
        return this.team.getTeamId();
    }

    public String getTeamImageUrl() {
        return this.team.getTeamImageUrl();
    }

    public String getTeamName() {
        return this.team.getTeamName();
    }

    public Team getTeam() {
        return team;
    }

    public String getGames() {
        return games;
    }

    public String getWins() {
        return wins;
    }

    public String getTies() {
        return ties;
    }

    public String getLosses() {
        return losses;
    }

    public String getGoalsDiff() {
        return goalsDiff;
    }

    public String getPoints() {
        return points;
    }

    public String getGoals() {
        return goals;
    }

    public String getYellows() {
        return yellows;
    }

    public String getReds() {
        return reds;
    }

    public String getFouls() {
        return fouls;
    }
}
