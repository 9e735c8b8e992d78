package com.pridalia.akura.android.DB;

/**
 * One row of DBHelper's connection table: a student profile the account is connected to. DBHelper
 * also sets the type and image hash, which are not kept, as nothing reads them.
 */
public class ConnectionModel {

    private int profile_id;
    private String name;
    private String school;
    private String image;

    public ConnectionModel() {
    }

    public int getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(int profile_id) {
        this.profile_id = profile_id;
    }

    public void setType(int type) {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImage_hash(String image_hash) {
    }
}
