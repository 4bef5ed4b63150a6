/*
 * Holds one match as an immutable object: its edition, the two teams, goals and penalty goals as
 * strings, a long date value, several ids and the stadium name. Edition and team getters forward
 * to the wrapped Edition and Team objects, while the rest return stored fields unchanged. A team
 * may be null, so callers check hasValidLocalTeam or hasValidVisitorTeam before using that team's
 * getters, as ScoresAdapter does. Instances cross Android component boundaries through Parcel:
 * writeToParcel and the private Score(Parcel) constructor must handle the same fields in the same
 * order.
 */
package com.jalterio.concacafapp.scores;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalterio.concacafapp.Edition;
import com.jalterio.concacafapp.teams.Team;

/**
 * Model class to hold the info about a specific match
 */
public class Score implements Parcelable {
    /**
     * The edition is dereferenced by getEditionKey and getEditionName with no null check, so those
     * two calls need a non-null edition.
     */
    private Edition edition;
    private Team localTeam;
    private Team visitorTeam;
    /**
     * Goals and penalty goals are kept as strings and handed back exactly as given, so empty text
     * or null reaches the caller as is.
     */
    private String gLocal;
    private String gVisitor;
    private String pkLocal;
    private String pkVisitor;
    private long dateTime;
    private String playByPlayId;
    private String boxscoreId;
    private String stadiumName;
    private String lineUpId;
    private String matchId;
    private long scoreId;

    /**
     * Stores every argument as given with no validation; null teams are allowed and are reported
     * by the hasValid methods.
     */
    public Score(Edition edition, Team localTeam, Team visitorTeam, String gLocal,
                 String gVisitor, String pkLocal, String pkVisitor, long dateTime, String playByPlayId,
                 String boxscoreId, String stadiumName, String lineUpId, String matchId, long scoreId) {
        this.edition = edition;
        this.localTeam = localTeam;
        this.visitorTeam = visitorTeam;
        this.gLocal = gLocal;
        this.gVisitor = gVisitor;
        this.pkLocal = pkLocal;
        this.pkVisitor = pkVisitor;
        this.dateTime = dateTime;
        this.playByPlayId = playByPlayId;
        this.boxscoreId = boxscoreId;
        this.stadiumName = stadiumName;
        this.lineUpId = lineUpId;
        this.matchId = matchId;
        this.scoreId = scoreId;
    }

    public String getEditionKey() {
        return this.edition.getEditionKey();
    }

    public String getEditionName() {
        return this.edition.getCompetitionName();
    }

    /**
     * Guard for the local team getters below, which call localTeam directly and fail on a null
     * team.
     */
    public boolean hasValidLocalTeam() {
        return this.localTeam != null;
    }

    /**
     * Precondition: hasValidLocalTeam() must be true, since this dereferences localTeam.
     */
    public String getLocalTeamId() {
        return this.localTeam.getTeamId();
    }

    public String getLocalTeamImageUrl() {
        return this.localTeam.getTeamImageUrl();
    }

    public String getLocalTeamName() {
        return this.localTeam.getTeamName();
    }

    public String getLocalTeamGoals() {
        return this.gLocal;
    }

    public String getLocalTeamPenaltyGoals() {
        return this.pkLocal;
    }

    /**
     * Guard for the visitor team getters, which dereference visitorTeam without checking it.
     */
    public boolean hasValidVisitorTeam() {
        return this.visitorTeam != null;
    }

    public String getVisitorTeamId() {
        return this.visitorTeam.getTeamId();
    }

    public String getVisitorTeamImageUrl() {
        return this.visitorTeam.getTeamImageUrl();
    }

    public String getVisitorTeamName() {
        return this.visitorTeam.getTeamName();
    }

    public String getVisitorTeamGoals() {
        return this.gVisitor;
    }

    public String getVisitorTeamPenaltyGoals() {
        return this.pkVisitor;
    }

    public long getDateTime() {
        return dateTime;
    }

    public String getPlayByPlayId() {
        return this.playByPlayId;
    }

    public String getBoxscoreId() {
        return this.boxscoreId;
    }

    public String getStadiumName() {
        return this.stadiumName;
    }

    public String getLineUpId() {
        return this.lineUpId;
    }

    public String getMatchId() {
        return this.matchId;
    }

    public long getScoreId() {
        return this.scoreId;
    }

    public Team getLocalTeam() {
        return this.localTeam;
    }

    public Team getVisitorTeam() {
        return this.visitorTeam;
    }


    /* Implementation of Parcelable methods */
    public static final Parcelable.Creator<Score> CREATOR
            = new Parcelable.Creator<Score>() {
        // Android calls this to rebuild a Score; it delegates to the private constructor, which
        // reads fields in write order.
        public Score createFromParcel(Parcel in) {
            return new Score(in);
        }

        // Allocates an empty array of the requested length for the Parcelable framework to fill.
        public Score[] newArray(int size) {
            return new Score[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero tells Android the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Score(Parcel) field for field.
        dest.writeParcelable(this.edition, flags);
        // Teams are written as nested parcelables; a null team is written as null and read back as
        // null, so hasValidLocalTeam and hasValidVisitorTeam still work after unparceling.
        dest.writeParcelable(this.localTeam, flags);
        dest.writeParcelable(this.visitorTeam, flags);
        dest.writeString(this.gLocal);
        dest.writeString(this.gVisitor);
        dest.writeString(this.pkLocal);
        dest.writeString(this.pkVisitor);
        dest.writeLong(this.dateTime);
        dest.writeString(this.playByPlayId);
        dest.writeString(this.boxscoreId);
        dest.writeString(this.stadiumName);
        dest.writeString(this.lineUpId);
        dest.writeString(this.matchId);
        dest.writeLong(this.scoreId);
    }

    private Score(Parcel in) {
        // The class loader lets readParcelable find Edition's CREATOR; the team reads below pass
        // Team's loader for the same reason.
        this.edition = in.readParcelable(Edition.class.getClassLoader());
        this.localTeam = in.readParcelable(Team.class.getClassLoader());
        this.visitorTeam = in.readParcelable(Team.class.getClassLoader());
        this.gLocal = in.readString();
        this.gVisitor = in.readString();
        this.pkLocal = in.readString();
        this.pkVisitor = in.readString();
        this.dateTime = in.readLong();
        this.playByPlayId = in.readString();
        this.boxscoreId = in.readString();
        this.stadiumName = in.readString();
        this.lineUpId = in.readString();
        this.matchId = in.readString();
        this.scoreId = in.readLong();
    }
}
