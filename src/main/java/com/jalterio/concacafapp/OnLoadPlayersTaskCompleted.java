/*
 * Callback for the player loader, which passes an EditionPlayers as the Object.
 */
package com.jalterio.concacafapp;

public interface OnLoadPlayersTaskCompleted {
    public void onLoadPlayersTaskCompleted(Object result);
}
