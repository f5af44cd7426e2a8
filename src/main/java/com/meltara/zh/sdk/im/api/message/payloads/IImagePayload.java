package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

/**
 * 图片消息；读取到的都是本地附件 id
 */
public interface IImagePayload extends IMsgPayload {

    /**
     * @return 缩略图附件 id
     */
    String getThumbId();

    /**
     * @return 图片附件 id
     */
    String getFileId();

    /**
     * @return 原图附件 id
     */
    String getOriginId();

    /**
     * @param srcPath  本地图片路径
     * @param isOrigin 是否发送原图
     */
    void setSrc(String srcPath, boolean isOrigin);
}
