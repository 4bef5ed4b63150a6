/*
 * Carries one news entry and lets Android flatten it into a Parcel so it can travel in a Bundle or
 * Intent. writeToParcel writes the eight fields in sequence. The private Parcel constructor,
 * reached through CREATOR, reads them back in that same sequence, while the public constructor
 * builds entries directly. Only getters are exposed, so an entry does not change after it is
 * built.
 */
package com.jalterio.concacafapp.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The field order in writeToParcel must match the read order in the Parcel constructor exactly.
 */
public class News2 implements Parcelable{

    private String content;
    private String date;
    private String description;
    private String idCompetition;
    private String imageUrl;
    private String externalLink;
    /**
     * The only non-string field, so it is written with writeLong between the string fields.
     */
    private long timestamp;
    private String title;

    public News2(String content, String date, String description, String idCompetition, String imageUrl, String externalLink, long timestamp, String title) {
        this.content = content;
        this.date = date;
        this.description = description;
        this.idCompetition = idCompetition;
        this.imageUrl = imageUrl;
        this.externalLink = externalLink;
        this.timestamp = timestamp;
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getIdCompetition() {
        return idCompetition;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getExternalLink() {
        return externalLink;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(date);
        dest.writeString(description);
        dest.writeString(this.idCompetition);
        dest.writeString(imageUrl);
        dest.writeString(externalLink);
        dest.writeLong(timestamp);
        dest.writeString(title);
    }

    /**
     * Android looks up this static field by name to rebuild News2 objects and arrays when
     * unparcelling.
     */
    public static final Parcelable.Creator<News2> CREATOR = new Creator<News2>() {
        @Override
        public News2 createFromParcel(Parcel source) {
            return new News2(source);
        }

        @Override
        public News2[] newArray(int size) {
            return new News2[size];
        }
    };

    private News2(Parcel in) {
        content = in.readString();
        date = in.readString();
        description = in.readString();
        idCompetition = in.readString();
        imageUrl = in.readString();
        externalLink = in.readString();
        // Must be readLong to match writeLong; reading any other type here would shift every field
        // read after it.
        timestamp = in.readLong();
        title = in.readString();
    }


}
