package com.meltara.zh.sdk.im.api.message;

import com.meltara.zh.sdk.im.api.message.model.IAttachment;

/**
 * 文件传输progress
 */
public interface IAttachmentProgress {
    /**
     * 获取对应文件对象
     *
     * @return
     */
    IAttachment getAttachment();

    /**
     * 当前传输大小
     *
     * @return
     */
    long getTransferSize();

}
