/*
 * Receives a batch of offline messages with a more-to-come flag and returns client message ids.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.offlinemsg;

import com.meltara.zh.sdk.im.protocol.message.Msg;

import java.util.List;

public interface OfflineHandler{

    List<String> onMsg(boolean hasNext, List<Msg> msgs);
}
