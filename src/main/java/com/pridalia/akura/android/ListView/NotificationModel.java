package com.pridalia.akura.android.ListView;

/**
 * One notification; time is epoch milliseconds as a string. The status passed is not kept, as
 * nothing reads it.
 */
public class NotificationModel {

    private String id;
    private String time;
    private String from;
    private String title;
    private String message;

    public NotificationModel(String id, String time, String status, String from, String title, String message) {
        this.id = id;
        this.time = time;
        this.from = from;
        this.title = title;
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getFrom() {
        return from;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
