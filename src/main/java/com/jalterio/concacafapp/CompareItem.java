/*
 * Holds one comparison row, a stat name and each player's value as text, with setters so that
 * later replies can fill or overwrite a column.
 */
package com.jalterio.concacafapp;

public class CompareItem {
    private String itemKey;
    private String player1Value;
    private String player2Value;

    /**
     * The fragment creates rows with blank values and sets each column as data arrives.
     */
    public CompareItem(String label, String p1Value, String p2Value) {
        itemKey = label;
        player1Value = p1Value;
        player2Value = p2Value;
    }

    public String getItemKey () {
        return itemKey;
    }

    public String getPlayer1Value () {
        return player1Value;
    }

    public String getPlayer2Value () {
        return player2Value;
    }

    public void setPlayer1Value (String player1Value) {
        this.player1Value = player1Value;
    }

    public void setPlayer2Value (String player2Value) {
        this.player2Value = player2Value;
    }

}
