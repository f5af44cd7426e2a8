/*
 * Stand-in for HMSAgent (com.huawei.android.hms.agent.HMSAgent), the helper Huawei's HMS tooling
 * generates into apps to reach the HMS push service on a device. There is no HMS service here:
 * a token request is accepted and answered by nobody.
 */
package com.huawei.android.hms.agent;

import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {

    public static final class Push {

        public static void getToken(GetTokenHandler handler) {
        }
    }
}
