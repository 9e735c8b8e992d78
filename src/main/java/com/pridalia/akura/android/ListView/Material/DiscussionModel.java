/*
 * Stores a discussion's details as the strings it is given; nothing here parses the date or times
 * or checks the url.
 */
package com.pridalia.akura.android.ListView.Material;

/**
 * One live discussion; an empty username hides the meeting details.
 */
public class DiscussionModel {

    private String name;
    private String description;
    private String date;
    private String startTime;
    private String endTime;
    private String url;
    private String username;
    private String password;

    /**
     * Takes eight strings in a fixed order: name, description, date, startTime, endTime, url,
     * username, password. A call with them in the wrong order still compiles.
     */
    public DiscussionModel(String name, String description, String date, String startTime, String endTime, String url, String username, String password) {
        this.name = name;
        this.description = description;
        this.date = date;
        this.startTime = startTime;
        this.endTime = endTime;
        this.url = url;
        this.username = username;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getUrl() {
        return url;
    }

    /**
     * An empty value here hides the meeting details, so null and "" are different cases to any
     * code that checks it.
     */
    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
