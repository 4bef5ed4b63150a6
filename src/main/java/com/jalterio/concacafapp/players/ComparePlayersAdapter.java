/*
 * Holds, for the whole process, the two players being compared and a map of compare items keyed by
 * string, each item holding one value per player. getInstance creates the single instance on first
 * use. Callers such as RosterFragment blank one player's side of every item and then set that
 * player, which leaves the other side unchanged.
 */
package com.jalterio.concacafapp.players;

import com.jalterio.concacafapp.CompareItem;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used for compare players statistics.
 */
public class ComparePlayersAdapter {

    private static ComparePlayersAdapter instance = null;

    private Player player1 = null;
    private Player player2 = null;

    /**
     * Filled by callers through getCompareItemMap; this class only empties it.
     */
    private Map<String, CompareItem> compareItemMap = new HashMap<>();

    protected ComparePlayersAdapter() {
    }

    public static ComparePlayersAdapter getInstance() {
        // Created on the first call; later calls return the same object, so players set from one
        // screen are seen by the next.
        if (instance == null) {
            instance = new ComparePlayersAdapter();
        }
        return instance;
    }

    public Player getPlayer1() {
        return player1;
    }

    public Player getPlayer2() {
        return player2;
    }

    public Map<String, CompareItem> getCompareItemMap() {
        return compareItemMap;
    }

    public void setPlayer1(Player player1) {
        this.player1 = player1;
    }

    public void setPlayer2(Player player2) {
        this.player2 = player2;
    }

    /**
     * Unlike the two methods below, this also drops every map entry, not just the values.
     */
    public void clear(){
        player1 = null;
        player2 = null;
        compareItemMap.clear();
    }

    public void clearPlayer1Stats() {
        // Keeps every key and sets only player 1's value to an empty string.
        for(Map.Entry<String, CompareItem> item: compareItemMap.entrySet()) {
            item.getValue().setPlayer1Value("");
        }
    }

    public void clearPlayer2Stats() {
        // Same as clearPlayer1Stats, but for player 2's values.
        for(Map.Entry<String, CompareItem> item: compareItemMap.entrySet()) {
            item.getValue().setPlayer2Value("");
        }
    }

}
