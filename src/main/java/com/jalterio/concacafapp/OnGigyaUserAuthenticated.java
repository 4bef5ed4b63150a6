/*
 * Callback interface whose single method takes no arguments and returns nothing.
 */
package com.jalterio.concacafapp;

public interface OnGigyaUserAuthenticated {
    public void OnGigyaUserAuthenticated();
}
