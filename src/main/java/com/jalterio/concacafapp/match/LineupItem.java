/*
 * Immutable lineup entry holding a player's shirt number, position text and last name, all set
 * once by the constructor and only read afterwards through getters.
 */
package com.jalterio.concacafapp.match;

public class LineupItem {

    private int playerNumber;
    private String playerPosition;
    private String playerLastName;

    public LineupItem(int playerNumber, String playerPosition, String playerLastName) {
        this.playerNumber = playerNumber;
        this.playerPosition = playerPosition;
        this.playerLastName = playerLastName;
    }

    public int getPlayerNumber() {
        return playerNumber;
    }

    public String getPlayerPosition() {
        return playerPosition;
    }

    public String getPlayerLastName() {
        return playerLastName;
    }
}
