/*
 * An unchanging holder read by DiciplineAdapter, which shows the date and action as they are and
 * adds labels before actionTaken and actionApproved.
 */
package com.pridalia.akura.android.ListView;

/**
 * One disciplinary action. The time passed (always "") is not kept.
 */
public class DiciplineModel {

    private String date;
    private String action;
    private String actionTaken;
    private String actionApproved;

    /**
     * The arguments are in the order date, time, action, actionTaken, actionApproved; because all
     * are strings, swapping the last two still compiles but swaps their labels on screen.
     */
    public DiciplineModel(String date, String time, String action, String actionTaken, String actionApproved) {
        this.date = date;
        this.action = action;
        this.actionTaken = actionTaken;
        this.actionApproved = actionApproved;
    }

    public String getDate() {
        return date;
    }

    public String getAction() {
        return action;
    }

    public String getActionTaken() {
        return actionTaken;
    }

    public String getActionApproved() {
        return actionApproved;
    }
}
