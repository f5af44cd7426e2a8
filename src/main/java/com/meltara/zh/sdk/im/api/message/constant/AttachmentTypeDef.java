package com.meltara.zh.sdk.im.api.message.constant;

/**
 * 附件类型
 */
public class AttachmentTypeDef {
    /**
     * 文件
     */
    public static final byte FILE = 0x0;

    /**
     * 图片
     */
    public static final byte IMAGE = 0x1;

    /**
     * 音频
     */
    public static final byte VOICE = 0x2;

    /**
     * GIF
     */
    public static final byte GIF = 0x4;

    /**
     * 无附件普通url
     */
    public static final byte IMAGEURL = 0x5;

    /**
     * 小招图片附件
     */
    public static final byte XIAOZHAO_URL = 0x6;
}
