package com.pridalia.akura.android.ListView;

/**
 * One school event; type is 1 coming, 2 past.
 */
public class EventModel {

    private String title;
    private String detail;
    private int type;

    public EventModel(String title, String detail, int type) {
        this.title = title;
        this.detail = detail;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}
