/*
 * Holds two public string constants for other classes to share.
 */
package com.jalterio.concacafapp;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

}
