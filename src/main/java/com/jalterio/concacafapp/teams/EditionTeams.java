package com.jalterio.concacafapp.teams;

import com.jalterio.concacafapp.Edition;

import java.util.Map;

/**
 * Groups the teams of one edition, looked up by team id; the map is kept as passed, not
 * copied.
 */
public class EditionTeams {

    private Edition edition;
    private Map<String, Team> teams;

    public EditionTeams(Edition edition, Map<String, Team> teams) {

        this.edition = edition;
        this.teams = teams;
    }

    public Edition getEdition() {
        return edition;
    }

    /**
     * Returns null when no team is stored under that team id.
     */
    public Team getTeam(String teamId) {
        return teams.get(teamId);
    }

    public Map<String, Team> getTeams() {
        return teams;
    }

}
