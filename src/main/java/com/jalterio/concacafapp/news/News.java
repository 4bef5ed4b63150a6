package com.jalterio.concacafapp.news;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One news node as Firebase maps it (getValue(News.class)): needs the public no-argument
 * constructors; fields missing from the data keep their defaults ("", timestamp 0, an image with
 * src ""), unknown ones are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class News {

    private String title = "";
    private String date = "";
    private String description = "";
    private String content = "";
    private String idCompetition = "";
    private String link = "";
    /**
     * A primitive long, so a node without timestamp leaves 0.
     */
    private long timestamp;
    private Image image = new Image();

    /**
     * The news image node, {src: url}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Image {

        private String src = "";

        /**
         * Public no-argument constructor, so the mapper can build the nested image node.
         */
        public Image() {
        }

        public String getSrc() {
            return src;
        }
    }

    public News() {
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getIdCompetition() {
        return idCompetition;
    }

    public String getLink() {
        return link;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Image getImage() {
        return image;
    }
}
