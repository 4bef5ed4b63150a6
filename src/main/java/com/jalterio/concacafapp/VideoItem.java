package com.jalterio.concacafapp;

/**
 * One video of a match's live node: its date text, stream url, thumbnail url and title.
 */
public class VideoItem {

    private String date;
    private String stream;
    private String thumb;
    private String title;

    /**
     * VideosFragment passes "" for any missing child, so these fields are never null.
     */
    public VideoItem(String date, String stream, String thumb, String title) {
        this.date = date;
        this.stream = stream;
        this.thumb = thumb;
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public String getStream() {
        return stream;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }
}
