// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging):
// push delivery needs Google's servers and the served versions are AndroidX-only.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    // Intent extras that FirebaseMessagingService reads as the notification part; every other
    // string extra goes into the data map.
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BODY = "body";

    private final Notification notification;
    private final Map<String, String> data;

    // A null title and body give a data-only message, whose getNotification() is null.
    public RemoteMessage(String title, String body, Map<String, String> data) {
        this.notification = (title == null && body == null) ? null : new Notification(title, body);
        this.data = data;
    }

    static RemoteMessage fromExtras(Bundle extras) {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.equals(EXTRA_TITLE) && !key.equals(EXTRA_BODY)) {
                data.put(key, (String) value);
            }
        }
        return new RemoteMessage(extras.getString(EXTRA_TITLE), extras.getString(EXTRA_BODY), data);
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
