/*
 * Holds the raw fields of one match score, with teams as int values instead of Team objects. The
 * private constructor and the absence of setters mean callers outside this class only read its
 * fields.
 */
package com.jalterio.concacafapp.scores;

/**
 * Model class holding the raw data of a match score
 */
public class ScoreMap {
    private String gLocal;
    private String gVisitor;
    private int localTeam;
    private int visitorTeam;
    private long dateTime;
    private String boxscoreId;

    private ScoreMap() {
    }

    public String getBoxscoreId() {
        return this.boxscoreId;
    }

    public long getDateTime() {
        return dateTime;
    }

    public String getGLocal() {
        return this.gLocal;
    }

    public String getGVisitor() {
        return this.gVisitor;
    }

    public int getLocalTeam() {
        return this.localTeam;
    }

    public int getVisitorTeam() {
        return this.visitorTeam;
    }
}
