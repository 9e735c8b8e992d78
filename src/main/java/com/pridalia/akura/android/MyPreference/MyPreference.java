package com.pridalia.akura.android.MyPreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store in SharedPreferences. getData is static so it also serves calls made
 * on the class; a key never saved reads as "".
 */
public class MyPreference {

    private static final String PREFERENCE_NAME = "AkuraPreference";
    private static MyPreference myPreference;
    private static SharedPreferences sharedPreferences;

    private MyPreference() {
    }

    public static MyPreference getInstance(Context context) {
        if (myPreference == null) {
            myPreference = new MyPreference();
        }
        sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return myPreference;
    }

    public static String getData(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void saveData(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
}
