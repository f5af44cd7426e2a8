/*
 * Int codes for message payload kinds, kept as int to fit the int payloadType arguments of newMsg
 * and newPayload and the List<Integer> payloadType filter. Known kinds run from TEXT 0x0100 up to
 * OUTER_NOTIFY 0x0118 with no gaps, and UNKNOWN sits apart at 0x01FF. Declaration order does not
 * follow value: BUSINESS_CARD 0x0113, WELCOME_TIPS 0x0114 and SHORT_VIDEO 0x0115 are listed in
 * reverse. A new kind must take a code not already used here, since duplicates would make two
 * kinds indistinguishable.
 */
package com.meltara.zh.sdk.im.api.message.constant;

/**
 * 消息类型
 */
public class PayloadTypeDef {
    /**
     * 文字消息
     */
    public static final int TEXT = 0x0100;

    /**
     * 图片消息
     */
    public static final int IMAGE = 0x0101;

    /**
     * 音频消息
     */
    public static final int VOICE = 0x0102;

    /**
     * 图文混排消息(Rich text)
     */
    public static final int IMAGE_TEXT = 0x0103;

    /**
     * 内部通知
     */
    public static final int INNER_NOTIFY = 0x0104;

    /**
     * 名片消息1-userCard,2-publicCard
     */
    public static final int USER_CARD = 0x0105;
    /**
     * The card comment above numbers the kinds 1 and 2, but the stored codes are 0x0105 for a user
     * card and 0x0106 for a public card.
     */
    public static final int PUBLIC_CARD = 0x0106;

    /**
     * @消息(文本/图片)
     */
    public static final int AT_TEXT = 0x0107;

    /**
     * 文件链接消息
     */
    public static final int FILE_LINK = 0x0108;
    /**
     * 网络链接消息
     */
    public static final int WEB_LINK = 0x0109;

    /**
     * 账单消息
     */
    public static final int BILL = 0x010A;
    /**
     * 订单消息
     */
    public static final int ORDER = 0x010B;

    /**
     * 公共号消息转发（对其他人转发）
     */
    public static final int PUBLIC_FORWARD = 0x010C;
    /**
     * 公共号的私消息
     */
    public static final int PUBLIC_NOTIFY = 0x010D;
    /**
     * 第三方扩展
     */
    public static final int EXTERNAL = 0x010E;
    /**
     * 合并转发消息
     */
    public static final int MERGE = 0x010F;
    /**
     * 自定义消息
     */
    public static final int CUSTOM = 0x0110;
    /**
     * 信令消息
     */
    public static final int SIGNAL = 0x0111;
    /**
     * 通话历史消息
     */
    public static final int CALL_HISTORY_MSG = 0x0112;
    /**
     * 未知消息
     */
    public static final int UNKNOWN = 0x01FF;
    /**
     * 短视频消息
     */
    public static final int SHORT_VIDEO = 0x0115;
    /**
     * 欢迎消息
     */
    public static final int WELCOME_TIPS = 0x0114;

    /**
     * 小招名片
     */
    public static final int BUSINESS_CARD = 0x0113;

    /**
     * 红包消息
     */
    public static final int RED_PACKET = 0x0116;

    /**
     * 理财消息 预留
     */
    public static final int PAYMENT = 0x0117;

    /**
     * 外部通知
     */
    public static final int OUTER_NOTIFY = 0x0118;
}
