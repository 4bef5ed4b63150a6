/*
 * Callback for the edition loader, which passes a Boolean through the Object parameter.
 */
package com.jalterio.concacafapp;

public interface OnLoadCurrentEditionsTaskCompleted {
    public void onLoadCurrentEditionsTaskCompleted(Object result);
}
