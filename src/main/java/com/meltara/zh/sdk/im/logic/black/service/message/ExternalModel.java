package com.meltara.zh.sdk.im.logic.black.service.message;

import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.payloads.IExternalPayload;

/**
 * The JSON form an external (pass-through, type 270) message is handed to the app in: the
 * message's id, peers and time, and the external payload's fields. A message whose payload is not
 * external carries only the message fields.
 */
public class ExternalModel {
    private String msgId;
    private long targetId;
    private long senderId;
    private long time;
    private String title;
    private String content;
    private long msgType;
    private long msgFrom;
    private String msgParam;
    private String msgHandle;
    private String url;

    public ExternalModel(IMessage message) {
        this.msgId = message.getId();
        this.targetId = message.getTargetId();
        this.senderId = message.getSenderId();
        this.time = message.getTime();
        if (message.getPayload() instanceof IExternalPayload) {
            IExternalPayload payload = (IExternalPayload) message.getPayload();
            this.title = payload.getTitle();
            this.content = payload.getContent();
            this.msgType = payload.getMsgType();
            this.msgFrom = payload.getMsgFrom();
            this.msgParam = payload.getMsgParam();
            this.msgHandle = payload.getMsgHandle();
            this.url = payload.getUrl();
        }
    }
}
