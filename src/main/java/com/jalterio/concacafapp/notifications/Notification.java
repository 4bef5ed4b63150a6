package com.jalterio.concacafapp.notifications;

/**
 * One notification category the user can enable: its stored id and its display name.
 */
public class Notification {

    /**
     * The id is the stored key of the category; the name is only what the user sees.
     */
    private String notificationId;
    private String notificationName;

    public Notification(String notificationId, String notificationName) {
        this.notificationId = notificationId;
        this.notificationName = notificationName;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getNotificationName() {
        return notificationName;
    }
}
