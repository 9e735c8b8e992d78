/*
 * An unchanging holder for one condition's title and detail, read by MedicalAdapter.
 */
package com.pridalia.akura.android.ListView;

/**
 * One medical condition.
 */
public class MedicalModel {

    private String title;
    private String detail;

    public MedicalModel(String title, String detail) {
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
