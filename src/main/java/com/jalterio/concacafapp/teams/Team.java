/*
 * Holds six string fields of a team and writes them into a Parcel, so a team can travel in
 * fragment arguments and be rebuilt by CREATOR. Parcel strings are read back by position, so
 * writeToParcel and the private Parcel constructor must keep the same field order.
 */
package com.jalterio.concacafapp.teams;

import android.os.Parcel;
import android.os.Parcelable;

public class Team implements Parcelable {

    private String competition;
    private String teamId;
    private String teamName;
    private String teamImageUrl;
    private String bio;
    private String teamBackImageUrl;

    public Team(String competition, String teamId, String teamName, String teamImageUrl, String bio,
                String teamBackImageUrl) {
        this.competition = competition;
        this.teamId = teamId;
        this.teamName = teamName;
        this.teamImageUrl = teamImageUrl;
        this.bio = bio;
        this.teamBackImageUrl = teamBackImageUrl;
    }

    public String getCompetition() {
        return competition;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getTeamImageUrl() {
        return teamImageUrl;
    }

    public String getBio() {
        return bio;
    }

    public String getTeamBackImageUrl() {
        return teamBackImageUrl;
    }

    @Override
    public int describeContents() {
        // Zero: the parcel carries only strings and no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is competition, id, name, image, bio, back image; the Parcel constructor must read
        // in this same order.
        dest.writeString(competition);
        dest.writeString(teamId);
        dest.writeString(teamName);
        dest.writeString(teamImageUrl);
        dest.writeString(bio);
        dest.writeString(teamBackImageUrl);
    }

    /**
     * Parcelable requires this static field to rebuild Team objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Team> CREATOR =
            new Parcelable.Creator<Team>() {

                @Override
                public Team createFromParcel(Parcel source) {
                    return new Team(source);
                }

                @Override
                public Team[] newArray(int size) {
                    return new Team[size];
                }

            };

    /**
     * Reads the fields in the order writeToParcel wrote them; swapping two reads would silently
     * swap their values.
     */
    private Team(Parcel in) {
        competition = in.readString();
        teamId = in.readString();
        teamName = in.readString();
        teamImageUrl = in.readString();
        bio = in.readString();
        teamBackImageUrl = in.readString();
    }
}
