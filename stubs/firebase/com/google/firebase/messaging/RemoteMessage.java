/*
 * Stand-in for the Firebase Cloud Messaging client's message. It reads the extras of the service
 * start that delivered it: "from" is the sender, "body" the notification's text (no notification
 * without it), and every other text extra is a data field.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Notification notification;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        Bundle fields = extras != null ? extras : new Bundle();
        from = fields.getString("from");
        notification = fields.getString("body") != null ? new Notification(fields.getString("body")) : null;
        for (String key : fields.keySet()) {
            if (!"from".equals(key) && !"body".equals(key) && fields.get(key) instanceof String) {
                data.put(key, fields.getString(key));
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
