/*
 * Extends the base attachment with local transfer state: a status, the bytes moved so far, and the
 * local file path.
 */
package com.meltara.zh.sdk.im.api.message.model;

import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;

/**
 * 附件及其本地传输状态
 */
public interface IAttachment extends IBaseAttach {

    AttachmentStatus getStatus();

    /**
     * @return 已传输大小
     */
    long getTransferredSize();

    /**
     * @return 本地文件路径
     */
    String getPath();
}
