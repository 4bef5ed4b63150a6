/*
 * Collects the group tables of one competition edition under the competition name;
 * StandingsFragment fills it, and the nested adapters read its groups by position.
 */
package com.jalterio.concacafapp.standings;

import java.util.ArrayList;
import java.util.List;

public class StandingCard {

    private String competitionName;

    /**
     * Starts empty and keeps insertion order, which is the order the groups appear on screen.
     */
    private List<StandingGroup> standingGroups;

    public StandingCard(String competitionName) {

        this.competitionName = competitionName;
        this.standingGroups = new ArrayList<>();
    }

    public String getCompetitionName() {
        return competitionName;
    }

    public int getStandingGroupsCount() {
        return standingGroups.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to count minus 1.
     */
    public StandingGroup getStandingGroup(int position) {
        return standingGroups.get(position);
    }

    public List<StandingGroup> getStandingGroups() {
        return standingGroups;
    }

    public void addStandingGroup(StandingGroup standingGroup) {
        this.standingGroups.add(standingGroup);
    }
}
