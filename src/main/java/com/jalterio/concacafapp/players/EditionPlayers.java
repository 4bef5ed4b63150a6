/*
 * Pairs an Edition with its players keyed by player id, for the lookup and membership checks that
 * filter a roster. getPlayer returns null for an id that is not in the map.
 */
package com.jalterio.concacafapp.players;

import com.jalterio.concacafapp.Edition;

import java.util.Map;

public class EditionPlayers {
    private Edition edition;
    private Map<String, Player> players;

    public EditionPlayers(Edition edition, Map<String, Player> players) {
        this.edition = edition;
        this.players = players;
    }

    public Edition getEdition() {
        return edition;
    }

    public Player getPlayer(String key) {
        return players.get(key);
    }

    public boolean containsPlayer(String playerId) {
        return players.containsKey(playerId);
    }
}
