/*
 * Declares calls over external messages. deleteExternalMessages returns ZHResult, while the other
 * three return the baselib Result type.
 */
package com.meltara.zh.sdk.im.logic.black.service.api;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;

import java.util.List;

public interface ExternalMsgService {

    ZHResult<Void> deleteExternalMessages(List<String> idList);

    Result<Void> deleteAllMessages();

    Result<List<ZHMessage>> getAllMessages();

    Result<ZHMessage> getMsgById(String msgId);
}
