/*
 * One group table inside a competition card: a display name and the team rows in the order they
 * were added.
 */
package com.jalterio.concacafapp.standings;

import java.util.ArrayList;
import java.util.List;

public class StandingGroup {

    private String name;

    private List<Standing> standings;

    public StandingGroup() {

        // The empty name means "not named yet"; StandingsFragment sets it from the first row only
        // while it is still empty.
        this.name ="";
        this.standings = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public int getStandingsCount() {
        return standings.size();
    }

    public Standing getStanding(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to count minus 1.
        return standings.get(position);
    }

    public List<Standing> getStandings() {
        return standings;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addStanding(Standing standing) {
        this.standings.add(standing);
    }
}
