/*
 * Callback for the team loader, which passes an EditionTeams as the Object.
 */
package com.jalterio.concacafapp;

public interface OnLoadTeamsTaskCompleted {
    public void onLoadTeamsTaskCompleted(Object result);
}
