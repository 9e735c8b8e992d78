/*
 * An unchanging holder for one string, read by AttendanceAdapter.
 */
package com.pridalia.akura.android.ListView;

/**
 * One attendance detail line.
 */
public class AttendanceModel {

    private String detail;

    public AttendanceModel(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
