/*
 * Stand-in for Firebase's RemoteMessage: the data pairs are the message's string extras; the
 * notification part, if any, comes from the gcm.notification.title / gcm.notification.body extras.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Map<String, String> mData = new HashMap<>();
    private Notification mNotification;

    RemoteMessage(Bundle extras) {
        if (extras == null) {
            return;
        }
        // Only gcm.notification. keys are left out of the data here; Firebase's RemoteMessage also
        // leaves out other gcm. and google. keys and from, message_type and collapse_key.
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (!key.startsWith(NOTIFICATION_PREFIX) && value instanceof String) {
                mData.put(key, (String) value);
            }
        }
        String title = extras.getString(NOTIFICATION_PREFIX + "title");
        String body = extras.getString(NOTIFICATION_PREFIX + "body");
        if (title != null || body != null) {
            mNotification = new Notification(title, body);
        }
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
