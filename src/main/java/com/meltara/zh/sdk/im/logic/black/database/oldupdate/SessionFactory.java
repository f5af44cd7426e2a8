/*
 * Builds a session object from its peer id and type, logging both values first.
 */
package com.meltara.zh.sdk.im.logic.black.database.oldupdate;

import com.meltara.zh.sdk.frame.utils.ZLog;

public class SessionFactory {

    public static RCSSession createSession(long peerId, int sessionType) {
        ZLog.D(peerId + " " + sessionType);
        return new RCSSession(peerId, sessionType);
    }
}
