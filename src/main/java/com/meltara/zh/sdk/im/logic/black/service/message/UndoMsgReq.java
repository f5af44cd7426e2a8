package com.meltara.zh.sdk.im.logic.black.service.message;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.protocol.message.UndoMsgBroker;

import org.meltara.zhaohu.godseye.GodsEye;

/**
 * Completes an undo request: marks the local message with this peerId and serverSeq as REVOKED,
 * then reports to the callback.
 */
public class UndoMsgReq extends UndoMsgBroker {
    private long peerId;
    private long serverSeq;
    private ResultCallback<Void> callback;

    UndoMsgReq(long requestSeq, long peerId, long serverSeq, int type, ResultCallback<Void> callback) {
        super(requestSeq, peerId, serverSeq, type);
        this.peerId = peerId;
        this.serverSeq = serverSeq;
        this.callback = callback;
    }

    @Override
    protected void onUndoMessageOK() {
        ZLog.D("");
        // 将本地消息状态设置为撤回，然后发出通知
        ZHResult<?> updateResult = ZHClientBlack.service(ChatMsgService.class).updateStatusByServerSequence(MsgStatus.REVOKED, peerId, serverSeq);
        // If the local update fails, nothing is published and the caller gets 201022 instead of
        // success.
        if (!updateResult.isSuc()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_UNDO_MSG)
                    .content("撤回消息时更新消息状态失败，serverSeq=" + serverSeq + " peerId=" + peerId));
            callback.onFailed(201022, "更新消息状态本地失败");
            return;
        }
        // The query runs after the update so the published message already carries REVOKED; a
        // failed query still ends in onSuccess.
        ZHResult<ZHMessage> queryResult = ZHClientBlack.service(ChatMsgService.class).queryMsgBySequence(serverSeq, peerId);
        if (queryResult.isSuc()) {
            ZHMessage queryMessage = queryResult.result();
            GodsEye.global().publish(GodsEye.possessOn(queryMessage));
        }
        callback.onSuccess(null);

    }

    @Override
    protected void onUndoMessageFailed() {
        ZLog.D("");
        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_UNDO_MSG)
                .content("撤回消息失败，serverSeq=" + serverSeq + " peerId=" + peerId));
        // Only this failure path checks the callback for null.
        if (callback != null) {
            callback.onFailed(201023, "撤回消息请求失败");
        }
    }

}
