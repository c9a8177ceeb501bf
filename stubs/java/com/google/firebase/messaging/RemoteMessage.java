// Stand-in for Firebase's RemoteMessage: a push message's data payload, built from a map so a
// run can deliver one (service.onMessageReceived(new RemoteMessage(data))).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
