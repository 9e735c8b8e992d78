package com.pridalia.akura.android.ListView.Transport;

/**
 * One connected student in the transport list; image "0" means none. The type passed is not kept,
 * as nothing reads it.
 */
public class StudentModel {

    private String school;
    private String name;
    private int profile_id;
    private String image;
    private boolean added;

    public StudentModel(String school, String name, int profile_id, int type, String image, boolean added) {
        this.school = school;
        this.name = name;
        this.profile_id = profile_id;
        this.image = image;
        this.added = added;
    }

    public String getSchool() {
        return school;
    }

    public String getName() {
        return name;
    }

    public int getProfile_id() {
        return profile_id;
    }

    public String getImage() {
        return image;
    }

    public boolean isAdded() {
        return added;
    }
}
