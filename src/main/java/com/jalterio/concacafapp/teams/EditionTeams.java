package com.jalterio.concacafapp.teams;

import com.jalterio.concacafapp.Edition;

import java.util.Map;

/**
 * Groups the teams of one edition, looked up by competition name; the map is kept as passed, not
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
     * Returns null when no team is stored under that competition name.
     */
    public Team getTeam(String competition_name) {
        return teams.get(competition_name);
    }

    public Map<String, Team> getTeams() {
        return teams;
    }

}
