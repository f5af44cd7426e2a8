/*
 * Generates random UUID strings used as message and attachment identifiers.
 */
package com.meltara.zh.sdk.im.logic.black.service.message;

import java.util.UUID;

class IDGenerator {
    /** 消息ID */
    static String newMsgId() {
        return UUID.randomUUID().toString();
    }

    /** 附件ID */
    static String newAttachmentId() {
        return UUID.randomUUID().toString();
    }
}
