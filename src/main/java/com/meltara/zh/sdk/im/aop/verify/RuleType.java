package com.meltara.zh.sdk.im.aop.verify;

/**
 * @Description 消息校验规则类型，与@CinCheck一起标注在各消息Detail的解析方法上
 */
public enum RuleType {
    // 文本(127) TextDetail
    TEXT,
    // @文本(55) AtTextDetail
    AT_TEXT,
    // 图片(0) ImageDetail
    IMAGE,
    // 语音(1) VoiceDetail
    VOICE,
    // 图文(12) ImageTextDetail
    IMG_TEXT,
    // 图文格式的文件链接(12，头22为6) FileLinkDetail
    FILE_LINK_IMG_TXT,
    // 外链格式的文件链接(54/56) FileLinkDetail
    FILE_LINK_OUT,
    // 卡片(6) CardDetail
    CARD,
    // 自定义(9) CustomDetail
    CUSTOM,
    // 金融(17) PaymentDetail
    PAYMENT,
    // 营销名片(10) BusinessCardDetail
    BUSINESS_CARD,
    // 红包(11) RedPacketDetail
    RED_PACKET,
    // 下单(33) OrderDetail
    ORDER,
    // 账单通知(57/86) BillNotifyDetail
    BILL_NOTIFY,
    // 信令(68) SignalDetail
    SIGNAL,
    // 欢迎(14) WelcomeDetail
    WELCOME,
    // 合并转发(16) MergeDetail
    MERGE_FORWARD,
    // 转发(13) ForwardDetail
    FORWARD,
    // 公众号通知(86的每个body) PublicNotifyDetail
    PUBLIC_NOTIFY
}
