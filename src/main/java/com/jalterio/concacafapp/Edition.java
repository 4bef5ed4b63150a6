/*
 * Holds one current edition's competition key, edition key, display name, images, color and
 * priority, and carries them through a Parcel. writeToParcel and the private Parcel constructor
 * must handle the nine fields in the same order and with the same types, and CREATOR is what the
 * platform calls to rebuild an instance from that Parcel. ConcacafApplication finds editions by
 * competition and sorts the drawer rows by priority.
 */
package com.jalterio.concacafapp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One current edition of a competition, as read from the competitions node. Parcelable because
 * Score carries it into fragment arguments.
 */
public class Edition implements Parcelable {

    /**
     * The competition key that getCurrentEdition compares against and that becomes the drawer
     * row's itemKey.
     */
    private String competition;
    /**
     * Used as the path segment under the editions node, as in {ek}/match.
     */
    private String editionKey;
    private String competitionName;
    private String competitionImageLogo;
    private String competitionImageBG;
    private String competitionColor;
    private String competitionImageFooter;
    /**
     * Lower values come earlier in the drawer, because the sort there subtracts one priority from
     * the other.
     */
    private int competitionPriority;
    private String competitionMenuIconImage;

    public Edition(String competition, String editionKey, String competitionName,
                   String competitionImageLogo, String competitionImageBG, String competitionColor,
                   String competitionImageFooter, int competitionPriority,
                   String competitionMenuIconImage) {
        this.competition = competition;
        this.editionKey = editionKey;
        this.competitionName = competitionName;
        this.competitionImageLogo = competitionImageLogo;
        this.competitionImageBG = competitionImageBG;
        this.competitionColor = competitionColor;
        this.competitionImageFooter = competitionImageFooter;
        this.competitionPriority = competitionPriority;
        this.competitionMenuIconImage = competitionMenuIconImage;
    }

    public String getCompetition() {
        return competition;
    }

    public String getEditionKey() {
        return editionKey;
    }

    public String getCompetitionName() {
        return competitionName;
    }

    public String getCompetitionImageLogo() {
        return competitionImageLogo;
    }

    public String getCompetitionImageBG() {
        return competitionImageBG;
    }

    public String getCompetitionColor() {
        return competitionColor;
    }

    /**
     * The scores footer image (sponsors/scoresFooter), "" when the edition has none.
     */
    public String getScoresFooterSponsor() {
        // Returns competitionImageFooter; the getter's name differs from the field it reads.
        return competitionImageFooter;
    }

    public int getCompetitionPriority() {
        return competitionPriority;
    }

    /**
     * The small_image url shown as the competition's drawer icon, "" when the edition has none.
     */
    public String getCompetitionMenuIconImage() {
        return competitionMenuIconImage;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(competition);
        dest.writeString(editionKey);
        dest.writeString(competitionName);
        dest.writeString(competitionImageLogo);
        dest.writeString(competitionImageBG);
        dest.writeString(competitionColor);
        dest.writeString(competitionImageFooter);
        // The only int field: it is written with writeInt between strings, and the reader must
        // call readInt at the same point.
        dest.writeInt(competitionPriority);
        dest.writeString(competitionMenuIconImage);
    }

    public static final Parcelable.Creator<Edition> CREATOR =
            new Parcelable.Creator<Edition>() {

                @Override
                public Edition createFromParcel(Parcel source) {
                    return new Edition(source);
                }

                @Override
                public Edition[] newArray(int size) {
                    // Used by Parcel when it needs a typed array of editions.
                    return new Edition[size];
                }

            };

    /**
     * Reads must follow writeToParcel exactly: swapping two readString calls silently swaps those
     * fields, and moving readInt shifts every field read after it.
     */
    private Edition(Parcel in) {
        competition = in.readString();
        editionKey = in.readString();
        competitionName = in.readString();
        competitionImageLogo = in.readString();
        competitionImageBG = in.readString();
        competitionColor = in.readString();
        competitionImageFooter = in.readString();
        competitionPriority = in.readInt();
        competitionMenuIconImage = in.readString();
    }
}
