package com.pridalia.akura.android.ListView;

/**
 * One co-curricular item; type is 1 sport, 2 club, 3 achievement.
 */
public class ActivityModel {

    private String title;
    private String detail;
    private String date;
    private int type;

    public ActivityModel(String title, String detail, String date, int type) {
        this.title = title;
        this.detail = detail;
        this.date = date;
        this.type = type;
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
