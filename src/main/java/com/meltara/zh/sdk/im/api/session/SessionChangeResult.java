/*
 * Pairs a session with the kind of change, creation or deletion, that session list observers
 * receive.
 */
package com.meltara.zh.sdk.im.api.session;

import com.meltara.zh.sdk.im.api.session.constant.SessionChangeType;
import com.meltara.zh.sdk.im.api.session.model.ISession;

public interface SessionChangeResult {

    SessionChangeType getType();

    ISession getSession();

}
