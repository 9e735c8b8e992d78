package com.pridalia.akura.android.ListView.Material;

import org.json.JSONObject;

/**
 * One study-material file; object is the file's JSON. The url "delete" marks a submission row
 * that can be deleted.
 */
public class MaterialModel {

    private String url;
    private String name;
    private String type;
    private JSONObject object;

    public MaterialModel(String url, String name, String type, JSONObject object) {
        this.url = url;
        this.name = name;
        this.type = type;
        this.object = object;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public JSONObject getObject() {
        return object;
    }
}
