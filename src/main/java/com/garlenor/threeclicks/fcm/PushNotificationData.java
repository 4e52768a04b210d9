/*
 * Wraps a push message's string data map and reads its title and body entries by key.
 */
package com.garlenor.threeclicks.fcm;

import java.util.Map;

class PushNotificationData {

    private final Map<String, String> data;

    PushNotificationData(Map<String, String> data) {
        this.data = data;
    }

    String getTitle() {
        return data.get("title");
    }

    String getBody() {
        return data.get("body");
    }
}
