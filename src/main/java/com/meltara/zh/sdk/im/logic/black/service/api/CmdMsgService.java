/*
 * Declares two message calls: one stores call history and returns an Integer, the other sends a
 * command message and reports through a callback.
 */
package com.meltara.zh.sdk.im.logic.black.service.api;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;

public interface CmdMsgService {

    ZHResult<Integer> insertOrUpdateCallHistoryMsg(ZHMessage message);

    void sendCmdMsg(ZHMessage message, ResultCallback<Void> callback);
}
