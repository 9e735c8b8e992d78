package com.pridalia.akura.android.ListView;

/**
 * One school event. The type passed (1 coming, 2 past) is not kept, as nothing reads it.
 */
public class EventModel {

    private String title;
    private String detail;

    public EventModel(String title, String detail, int type) {
        this.title = title;
        this.detail = detail;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}
