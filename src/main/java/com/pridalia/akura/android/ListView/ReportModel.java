package com.pridalia.akura.android.ListView;

/**
 * One academic row: a report (term, year, name), an assignment (mark, date, name) or another
 * item ("", date, name).
 */
public class ReportModel {

    private String marks;
    private String date;
    private String detail;

    public ReportModel(String marks, String date, String detail) {
        this.marks = marks;
        this.date = date;
        this.detail = detail;
    }

    public String getMarks() {
        return marks;
    }

    public String getDate() {
        return date;
    }

    public String getDetail() {
        return detail;
    }
}
