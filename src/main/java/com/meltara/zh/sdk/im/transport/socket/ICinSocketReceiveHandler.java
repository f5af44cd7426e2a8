/*
 * CinSocket's read thread passes each parsed message here in the order it arrived.
 */
package com.meltara.zh.sdk.im.transport.socket;

import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;

public interface ICinSocketReceiveHandler {
    void received(CinMessage message);
}
