/*
 * Stand-in for the vivo notification message (com.vivo.push.model.UPSNotificationMessage): only
 * the key/value parameters its receivers read.
 */
package com.vivo.push.model;

import java.util.HashMap;
import java.util.Map;

public class UPSNotificationMessage {

    private final Map<String, String> params = new HashMap<>();

    public Map<String, String> getParams() {
        return params;
    }
}
