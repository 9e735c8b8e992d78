/*
 * Holds one transport task as plain strings. The constructor copies nine of its fourteen arguments
 * into fields, and each getter returns one of those fields unchanged. Nothing is checked or
 * converted, so a null or empty argument comes back the same from its getter.
 */
package com.pridalia.akura.android.ListView.Transport;

/**
 * One transport task; type is "pickup" or "unavailability". The parent_id, child_id, task_id,
 * task_status and task_description passed are not kept, as nothing reads them.
 */
public class TaskModel {

    private String booking_id;
    private String task_date;
    private String task_name;
    private String task_start;
    private String driver_name;
    private String regno;
    private String task_type;
    private String child_present;
    private String type;

    /**
     * Every argument is a String taken by position, so callers must keep exactly this order.
     * Swapping two arguments still compiles, and the values then come back from the wrong getters.
     */
    public TaskModel(String booking_id, String parent_id, String child_id, String task_id, String task_date, String task_status, String task_name, String task_description, String task_start, String driver_name, String regno, String task_type, String child_present, String type) {
        this.booking_id = booking_id;
        this.task_date = task_date;
        this.task_name = task_name;
        this.task_start = task_start;
        this.driver_name = driver_name;
        this.regno = regno;
        this.task_type = task_type;
        this.child_present = child_present;
        this.type = type;
    }

    public String getBooking_id() {
        return booking_id;
    }

    public String getTask_date() {
        return task_date;
    }

    public String getTask_name() {
        return task_name;
    }

    public String getTask_start() {
        return task_start;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public String getRegno() {
        return regno;
    }

    public String getTask_type() {
        return task_type;
    }

    public String getChild_present() {
        return child_present;
    }

    public String getType() {
        return type;
    }
}
