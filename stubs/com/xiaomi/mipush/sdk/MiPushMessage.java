/*
 * Stand-in for the Xiaomi MiPush message (com.xiaomi.mipush.sdk.MiPushMessage): only the extra
 * key/value map its receivers read.
 */
package com.xiaomi.mipush.sdk;

import java.util.HashMap;
import java.util.Map;

public class MiPushMessage {

    private final Map<String, String> extra = new HashMap<>();

    public Map<String, String> getExtra() {
        return extra;
    }
}
