package com.pridalia.akura.android.ListView;

/**
 * One co-curricular item. The type passed (1 sport, 2 club, 3 achievement) is not kept, as
 * nothing reads it.
 */
public class ActivityModel {

    private String title;
    private String detail;
    private String date;

    public ActivityModel(String title, String detail, String date, int type) {
        this.title = title;
        this.detail = detail;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getDate() {
        return date;
    }
}
