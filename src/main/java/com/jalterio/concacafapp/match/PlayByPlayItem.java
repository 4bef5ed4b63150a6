/*
 * Holds one play-by-play event as strings: its comment text, type id, unique id, involved player,
 * team id and time. All values are set once in the constructor and exposed only through getters,
 * with no parsing or validation of their contents.
 */
package com.jalterio.concacafapp.match;

public class PlayByPlayItem {

    private String comment;
    private String typeId;
    private String uniqueId;
    private String playerInvolved;
    private String teamId;
    private String time;

    public PlayByPlayItem(String comment, String typeId, String uniqueId, String playerInvolved, String teamId, String time) {
        this.comment = comment;
        this.typeId = typeId;
        this.uniqueId = uniqueId;
        this.playerInvolved = playerInvolved;
        this.teamId = teamId;
        this.time = time;
    }

    public String getComment() {
        return comment;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getPlayerInvolved() {
        return playerInvolved;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTime() {
        return time;
    }


}
