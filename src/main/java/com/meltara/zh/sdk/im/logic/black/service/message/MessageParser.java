/*
 * Maps between protocol messages (a Msg carrying an IMsgDetail) and local ZHMessage objects with
 * typed Payloads, using three static tables filled once in the static block. PAYLOAD_MAPPING turns
 * a stored payload type into an empty payload that MessageBox fills from the database.
 * TYPE_MAPPING turns an incoming detail type into the payload class that parseReceived builds.
 * DETAIL_MAPPING decides which payload types format will send. Unmapped types and construction
 * errors on the incoming and stored side fall back to UnknownPayload, while format rejects
 * unmapped types with an exception.
 */
package com.meltara.zh.sdk.im.logic.black.service.message;

import android.text.TextUtils;
import android.util.SparseArray;

import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.ZHUtils;
import com.meltara.zh.sdk.im.api.message.constant.MsgDirection;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.AtTextPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.BillPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.BusinessCardPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.CallHistoryPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.CustomPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ExternalPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.FileLinkPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImagePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImageTextPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.InnerNotifyPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.MergePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.OrderPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.PublicCardPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.PublicForwardPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.PublicNotifyPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.RedPacketPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ShortVideoPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.SignalPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.TextPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.UnknownPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.UserCardPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.VoicePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.WebLinkPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.WelcomePayload;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;
import com.meltara.zh.sdk.im.protocol.message.Msg;
import com.meltara.zh.sdk.im.protocol.message.model.AtTextDetail;
import com.meltara.zh.sdk.im.protocol.message.model.BillNotifyDetail;
import com.meltara.zh.sdk.im.protocol.message.model.CardDetail;
import com.meltara.zh.sdk.im.protocol.message.model.CustomDetail;
import com.meltara.zh.sdk.im.protocol.message.model.FileLinkDetail;
import com.meltara.zh.sdk.im.protocol.message.model.ForwardDetail;
import com.meltara.zh.sdk.im.protocol.message.model.ImageDetail;
import com.meltara.zh.sdk.im.protocol.message.model.ImageTextDetail;
import com.meltara.zh.sdk.im.protocol.message.model.MergeDetail;
import com.meltara.zh.sdk.im.protocol.message.model.RedPacketDetail;
import com.meltara.zh.sdk.im.protocol.message.model.SignalDetail;
import com.meltara.zh.sdk.im.protocol.message.model.TextDetail;
import com.meltara.zh.sdk.im.protocol.message.model.VoiceDetail;
import com.meltara.zh.sdk.im.protocol.message.model.WebLinkDetail;
import com.meltara.zh.sdk.im.protocol.message.model.WelcomeDetail;

public class MessageParser {

    /**
     * Keyed by local payload type, the value that MessageBox.save stores in msg_type; the keys run
     * from 256 upward, plus 511 for unknown. Read only by getPayloadInstance.
     */
    private static final SparseArray<Class<? extends Payload>> PAYLOAD_MAPPING = new SparseArray<>();
    /**
     * Keyed by the incoming detail's getType(); types 6 and 9 are resolved before this lookup. 252
     * is put twice and the later put replaces the first, so 252 yields UnknownPayload, while 127
     * and 50 yield TextPayload.
     */
    private static final SparseArray<Class<? extends Payload>> TYPE_MAPPING = new SparseArray<>();
    /**
     * Keyed by local payload type; format only checks whether a key is present and builds the
     * detail with toDetail. Types without a key, such as 260, 267, 269, 270, 274, 275 and 511,
     * cannot be sent. 261 and 262 share CardDetail, and 272 and 277 share CustomDetail.
     */
    private static final SparseArray<Class<? extends IMsgDetail>> DETAIL_MAPPING =
            new SparseArray<>();

    static {
        PAYLOAD_MAPPING.put(256, TextPayload.class);
        PAYLOAD_MAPPING.put(260, InnerNotifyPayload.class);
        PAYLOAD_MAPPING.put(257, ImagePayload.class);
        PAYLOAD_MAPPING.put(258, VoicePayload.class);
        PAYLOAD_MAPPING.put(259, ImageTextPayload.class);
        PAYLOAD_MAPPING.put(261, UserCardPayload.class);
        PAYLOAD_MAPPING.put(262, PublicCardPayload.class);
        PAYLOAD_MAPPING.put(263, AtTextPayload.class);
        PAYLOAD_MAPPING.put(264, FileLinkPayload.class);
        PAYLOAD_MAPPING.put(265, WebLinkPayload.class);
        PAYLOAD_MAPPING.put(266, BillPayload.class);
        PAYLOAD_MAPPING.put(267, OrderPayload.class);
        PAYLOAD_MAPPING.put(268, PublicForwardPayload.class);
        PAYLOAD_MAPPING.put(269, PublicNotifyPayload.class);
        PAYLOAD_MAPPING.put(270, ExternalPayload.class);
        PAYLOAD_MAPPING.put(271, MergePayload.class);
        PAYLOAD_MAPPING.put(277, ShortVideoPayload.class);
        PAYLOAD_MAPPING.put(272, CustomPayload.class);
        PAYLOAD_MAPPING.put(273, SignalPayload.class);
        PAYLOAD_MAPPING.put(274, CallHistoryPayload.class);
        PAYLOAD_MAPPING.put(276, WelcomePayload.class);
        PAYLOAD_MAPPING.put(275, BusinessCardPayload.class);
        PAYLOAD_MAPPING.put(278, RedPacketPayload.class);
        PAYLOAD_MAPPING.put(511, UnknownPayload.class);

        TYPE_MAPPING.put(127, TextPayload.class);
        TYPE_MAPPING.put(252, TextPayload.class);
        TYPE_MAPPING.put(55, AtTextPayload.class);
        TYPE_MAPPING.put(0, ImagePayload.class);
        TYPE_MAPPING.put(1, VoicePayload.class);
        TYPE_MAPPING.put(50, TextPayload.class);
        TYPE_MAPPING.put(9, CustomPayload.class);
        TYPE_MAPPING.put(54, FileLinkPayload.class);
        TYPE_MAPPING.put(13, PublicForwardPayload.class); // 公众号转发
        TYPE_MAPPING.put(56, WebLinkPayload.class);
        TYPE_MAPPING.put(12, ImageTextPayload.class);
        TYPE_MAPPING.put(57, BillPayload.class);
        TYPE_MAPPING.put(33, OrderPayload.class);
        TYPE_MAPPING.put(85, PublicNotifyPayload.class); // 公众号通知
        TYPE_MAPPING.put(65, ExternalPayload.class);
        TYPE_MAPPING.put(16, MergePayload.class);
        TYPE_MAPPING.put(68, SignalPayload.class);
        TYPE_MAPPING.put(14, WelcomePayload.class);
        TYPE_MAPPING.put(10, BusinessCardPayload.class);//营销卡片通用消息
        TYPE_MAPPING.put(11, RedPacketPayload.class);
        TYPE_MAPPING.put(252, UnknownPayload.class);

        DETAIL_MAPPING.put(256, TextDetail.class);
        DETAIL_MAPPING.put(257, ImageDetail.class);
        DETAIL_MAPPING.put(258, VoiceDetail.class);
        DETAIL_MAPPING.put(259, ImageTextDetail.class);
        DETAIL_MAPPING.put(261, CardDetail.class);
        DETAIL_MAPPING.put(262, CardDetail.class);
        DETAIL_MAPPING.put(263, AtTextDetail.class);
        DETAIL_MAPPING.put(264, FileLinkDetail.class);
        DETAIL_MAPPING.put(265, WebLinkDetail.class);
        DETAIL_MAPPING.put(266, BillNotifyDetail.class);
        DETAIL_MAPPING.put(268, ForwardDetail.class);
        DETAIL_MAPPING.put(271, MergeDetail.class);
        DETAIL_MAPPING.put(272, CustomDetail.class);
        DETAIL_MAPPING.put(277, CustomDetail.class);
        DETAIL_MAPPING.put(273, SignalDetail.class);
        DETAIL_MAPPING.put(276, WelcomeDetail.class);
        DETAIL_MAPPING.put(278, RedPacketDetail.class);
    }

    /**
     * Creates the payload through its public no-arg constructor. An unmapped type, or any
     * exception while constructing, returns a new UnknownPayload, so the result is never null.
     * Example: 257 gives an empty ImagePayload and 300 gives an UnknownPayload.
     */
    public static Payload getPayloadInstance(int type) {
        Class<? extends Payload> clazz = PAYLOAD_MAPPING.get(type);
        if (null != clazz) {
            try {
                return clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new UnknownPayload();
    }

    /**
     * Builds a ZHMessage from a received protocol message: the header fields are copied, the
     * status and notify flags are derived from bit and string fields, and the payload class is
     * chosen from the detail type.
     */
    public static ZHMessage parseReceived(final Msg proto) {
        ZHMessage msg = new ZHMessage(proto.id);
        msg.setSequence(proto.sequence);
        msg.setDirection(MsgDirection.typeOfValue(proto.direction));
        msg.setTime(proto.dateTime);
        msg.setSenderId(proto.senderId);
        msg.setTargetId(proto.targetId);

        // Status is a bit set checked in order, so the revoked bit wins: 0x22 gives REVOKED, 0x02
        // gives SUCCESS, and 0x00 or 0x01 gives UNREAD.
        if ((proto.status & 0x20) != 0) {
            msg.setStatus(MsgStatus.REVOKED);
        } else if ((proto.status & 0x02) != 0) {
            msg.setStatus(MsgStatus.SUCCESS);
        } else {
            msg.setStatus(MsgStatus.UNREAD);
        }

        msg.setAppNotify("01".equals(proto.appNotice)); // 是否为APP通知消息
        // TextUtils.isEmpty treats null and "" alike, so a message with no appNotice is a system
        // notify; an appNotice of "01" with a localNotice of "01" sets both flags.
        msg.setSystemNotify(TextUtils.isEmpty(proto.appNotice) || "01".equals(proto.localNotice)); // 是否为系统通知消息

        Class<? extends Payload> payloadClazz;
        IMsgDetail detail = proto.getDetail();
        int type = detail.getType();
        // Example: type 6 with a userId that ZHUtils.isUserId accepts gives UserCardPayload,
        // otherwise PublicCardPayload; type 9 with subType 10 gives ShortVideoPayload; type 99 is
        // absent from TYPE_MAPPING and gives UnknownPayload.
        if (6 == type) {
            // 名片消息需要特殊处理一下
            payloadClazz = ZHUtils.isUserId(((CardDetail) detail).userId) ? UserCardPayload.class : PublicCardPayload.class;
        } else if (9 == type) {
            // Custom details are split by subType here, because TYPE_MAPPING alone would always
            // give CustomPayload for type 9.
            CustomDetail customDetail = (CustomDetail) detail;
            payloadClazz = getCustomPayload(customDetail.subType);
        } else {
            payloadClazz = TYPE_MAPPING.get(type);
            if (payloadClazz == null) {
                payloadClazz = UnknownPayload.class;
            }
        }

        Payload payload;
        // Both construction and fromDetail are covered: on any exception the error is logged
        // through ZhLog with its stack, and the message gets an UnknownPayload so it is still
        // returned.
        try {
            payload = payloadClazz.newInstance();
            payload.fromDetail(proto.getDetail());
        } catch (Exception e) {
            e.printStackTrace();
            // 上报错误日志
            ZhLog.error(ZhLog.ErrBuilder
                    .create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                    .content("消息解析发生错误！")
                    .stack(e));
            payload = new UnknownPayload();
        }

        msg.setPayload(payload);

        return msg;
    }

    /**
     * Only subType 10 selects ShortVideoPayload; every other value, including 0 and negatives,
     * gives CustomPayload.
     */
    private static Class<? extends Payload> getCustomPayload(int subType) {
        switch (subType) {
            case 10:
                return ShortVideoPayload.class;
            default:
                return CustomPayload.class;
        }
    }

    /**
     * Converts an outgoing message to the protocol form. The payload type is checked against
     * DETAIL_MAPPING first, so an unsupported type throws IllegalArgumentException before anything
     * is built. msg must be a ZHMessage whose payload is a Payload, since both are cast;
     * direction, status and sequence are not copied.
     */
    public static Msg format(final IMessage msg) {
        Class<? extends IMsgDetail> type = DETAIL_MAPPING.get(msg.getPayload().getType());
        if (null == type) {
            throw new IllegalArgumentException("不支持发送该类型消息！");
        }
        Msg protoMsg = new Msg();
        protoMsg.id = msg.getId();
        // isVerify is read through the ZHMessage cast.
        protoMsg.isVerify = ((ZHMessage) msg).isVerify();
        protoMsg.senderId = msg.getSenderId();
        protoMsg.targetId = msg.getTargetId();
        protoMsg.dateTime = msg.getTime();
        // The detail comes from the payload's own toDetail, not from the class listed in
        // DETAIL_MAPPING.
        protoMsg.detail = ((Payload) msg.getPayload()).toDetail();
        return protoMsg;
    }

}
