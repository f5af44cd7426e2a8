/*
 * Turns incoming CinMessage packets into Msg objects and packs outgoing Msg objects into
 * CinRequest packets. On receive, parse routes by method and headers: multi-body method-86 packets
 * go to parsePublicNotify, other method-86 packets become bill notices, and everything else goes
 * through parseMsgBase. Those packets then pick a detail by header 10, decrypting bodies for some
 * types first. Every path ends in processDetail, which runs the detail's own parser, handles
 * validation failures and hands each finished Msg to the caller's MsgHandler. On send, format
 * chooses method and headers from the target id, lets the detail add its content, then may encrypt
 * the bodies with the shared CinHelper.token.
 */
package com.meltara.zh.sdk.im.protocol.message;

import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.ZHEnvironment;
import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.baselib.utils.ZHUtils;
import com.meltara.zh.sdk.im.protocol.message.model.AtTextDetail;
import com.meltara.zh.sdk.im.protocol.message.model.BillNotifyDetail;
import com.meltara.zh.sdk.im.protocol.message.model.BusinessCardDetail;
import com.meltara.zh.sdk.im.protocol.message.model.CardDetail;
import com.meltara.zh.sdk.im.protocol.message.model.CustomDetail;
import com.meltara.zh.sdk.im.protocol.message.model.ExternalDetail;
import com.meltara.zh.sdk.im.protocol.message.model.FileLinkDetail;
import com.meltara.zh.sdk.im.protocol.message.model.ForwardDetail;
import com.meltara.zh.sdk.im.protocol.message.model.ImageDetail;
import com.meltara.zh.sdk.im.protocol.message.model.ImageTextDetail;
import com.meltara.zh.sdk.im.protocol.message.model.MergeDetail;
import com.meltara.zh.sdk.im.protocol.message.model.OrderDetail;
import com.meltara.zh.sdk.im.protocol.message.model.PaymentDetail;
import com.meltara.zh.sdk.im.protocol.message.model.PublicNotifyDetail;
import com.meltara.zh.sdk.im.protocol.message.model.PublicOderDetail;
import com.meltara.zh.sdk.im.protocol.message.model.RedPacketDetail;
import com.meltara.zh.sdk.im.protocol.message.model.SignalDetail;
import com.meltara.zh.sdk.im.protocol.message.model.SysNotifyDetail;
import com.meltara.zh.sdk.im.protocol.message.model.TextDetail;
import com.meltara.zh.sdk.im.protocol.message.model.UnknownDetail;
import com.meltara.zh.sdk.im.protocol.message.model.VoiceDetail;
import com.meltara.zh.sdk.im.protocol.message.model.WebLinkDetail;
import com.meltara.zh.sdk.im.protocol.message.model.WelcomeDetail;

import java.util.ArrayList;

public class MsgParser {

    /**
     * Callback for finished messages. One parse call may invoke it zero times (dropped or failed
     * messages) or many times (one per body of a public-account packet). Anything it throws
     * propagates out of parse.
     */
    public interface MsgHandler {
        void onMsg(Msg msg);
    }

    /**
     * Requires msg.detail to be set and the base fields already filled and checked. A
     * FORMAT_FAILED or OUT_RANGE error is turned into a substitute message and dispatched. Any
     * other CinException is logged and rethrown without dispatch.
     */
    private static void processDetail(Msg msg, CinMessage cinMessage, MsgHandler msgHandler) throws CinException {
        try {
            //解析协议详情，不同消息有各自的解析逻辑
            msg.detail.parseDetail(msg, cinMessage);
        } catch (CinException e) {
            Log.i("CinCheck", "【消息校验失败】", e);
            String msgId = msg.id;
            int msgType = msg.detail.getType();
            long senderId = msg.senderId;
            long receiverId = msg.targetId;
            long seq = msg.sequence;
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                    .content("【消息校验失败】消息Detail校验失败,msgId=" + msgId + ",msgType=" + msgType + ",senderId=" + senderId + ",targetId=" + receiverId + ",seq=" + seq)
                    .stack(e));
            // The original detail is discarded; the message keeps its id, sender, target and
            // sequence, but appNotice and localNotice stay unset because this path returns before
            // they are read.
            if (e.getCode() == CheckCode.FORMAT_FAILED) {
                //消息格式出错时转为格式错误消息直接派发
                CustomDetail customDetail = new CustomDetail();
                customDetail.subType = 1;
                customDetail.isNotify = false;
                customDetail.content = "消息格式错误";
                msg.detail = customDetail;
                msgHandler.onMsg(msg);
                return;
            } else if (e.getCode() == CheckCode.OUT_RANGE){
                //枚举校验失败时转为未知消息
                msg.detail = new UnknownDetail();
                // The UnknownDetail is dispatched even when its own parse fails; that failure is
                // only logged, so the caller still receives the message.
                try {
                    msg.detail.parseDetail(msg, cinMessage);
                } catch (CinException e1) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                            .content("将枚举校验失败的消息转未知消息发生异常,msgId=" + msg.id)
                            .stack(e1));
                }
                msgHandler.onMsg(msg);
                return;
            }
            // For example, a BASE_LACK or DECODE_FAILED code from the detail parser ends up here,
            // and the caller gets the exception instead of a message.
            throw e;
        }
        //自定义消息(9)的子类型5不派发
        if (!(msg.detail.getType() == 9 && ((CustomDetail)msg.detail).subType == 5)) {
            // Headers 38 and 39 are read from the same packet the detail was parsed from; for
            // public-account bodies that is the inner message, not the outer packet.
            msg.appNotice = cinMessage.getStringHeader((byte) 38, null);
            msg.localNotice = cinMessage.getStringHeader((byte) 39, null);
        } else {
            return;
        }

        msgHandler.onMsg(msg);
    }

    //公众号消息是多BODY格式，每个BODY解析为一条消息
    private static void parsePublicNotify(CinMessage cinMessage, MsgHandler msgHandler) throws CinException {
        // A missing or empty header 33 becomes 0, and a non-numeric value makes Long.parseLong
        // throw NumberFormatException. A non-positive sender then falls back to the target from
        // header 1, so the sender is never left at 0 while header 1 is set.
        String from = cinMessage.getStringHeader((byte) 33, "0");
        long senderId = Long.parseLong(TextUtils.isEmpty(from) ? "0" : from);
        long targetId = cinMessage.getInt64Header((byte) 1, 0);

        senderId = senderId > 0 ? senderId : targetId;
        // A body that fails to parse is skipped without creating a new Msg, so the same object
        // simply carries on to the next body.
        Msg msg = new Msg();
        for (CinBody body : cinMessage.getBodys()) {
            CinMessage innerCinMessage = CinHelper.parseMsgFromBody(body);
            if (innerCinMessage == null) {
                continue;
            }
            msg.senderId = senderId;
            msg.targetId = targetId;
            msg.id = innerCinMessage.getStringHeader((byte) 3, "");
            msg.sequence = msg.dateTime = innerCinMessage.getInt64Header((byte) 5, 0);
            // Each inner message gets its own sequence, taken from inner header 5, else inner
            // header 4, else the clock. For example, 0 and 1700 give sequence and dateTime 1700.
            if (msg.sequence <= 0) {
                msg.sequence = msg.dateTime = innerCinMessage.getInt64Header((byte) 4, 0);
                if (msg.sequence <= 0) {
                    msg.sequence = msg.dateTime = System.currentTimeMillis();
                }
            }
            // A failed check throws out of the loop, so bodies after a bad one are not parsed at
            // all. Bodies already dispatched stay dispatched.
            checkHeader(msg);
            msg.detail = new PublicNotifyDetail();
            processDetail(msg, innerCinMessage, msgHandler);

            //一条消息处理封装完成后要重新new一个Msg，否则同一消息对象会将所有消息的seq记录为最后一条
            msg = new Msg();
        }
    }

    //消息基础属性解析
    private static Msg parseMsgBase(CinMessage cinMessage) throws CinException {
        // Sequence and dateTime always hold the same value. Header 21 wins if positive, else
        // header 6, else the current time; for example, 0 and 1500 give 1500.
        Msg msg = new Msg();
        msg.sequence = msg.dateTime = cinMessage.getInt64Header((byte) 21, 0);
        if (msg.sequence <= 0) {
            msg.sequence = msg.dateTime = cinMessage.getInt64Header((byte) 6, 0);
            if (msg.sequence <= 0) {
                msg.sequence = msg.dateTime = System.currentTimeMillis();
            }
        }

        // The 64-bit header is cast down to int; only bit 2 is tested below.
        msg.status = (int) cinMessage.getInt64Header((byte) 19, 0);

        byte method = cinMessage.getMethod();
        // Method 31 reads the id as a plain string and lets the sender fall back to the target.
        // Method 17 reads a hex id and takes the sender from header 22. Every other method uses
        // header 1 for both sender and target.
        if (method == 31) {
            msg.id = cinMessage.getStringHeader((byte) 5, null);
            msg.targetId = cinMessage.getInt64Header((byte) 1, 0);
            String from = cinMessage.getStringHeader((byte) 33, "0");
            msg.senderId = Long.parseLong(TextUtils.isEmpty(from) ? "0" : from);
            msg.senderId = msg.senderId > 0 ? msg.senderId : msg.targetId;
        } else if (method == 17) {
            msg.id = cinMessage.getHexStrHeader((byte) 5, null);
            msg.senderId = cinMessage.getInt64Header((byte) 22, 0);
            msg.targetId = cinMessage.getInt64Header((byte) 1, 0);
        } else {
            msg.id = cinMessage.getHexStrHeader((byte) 5, null);
            msg.senderId = msg.targetId = cinMessage.getInt64Header((byte) 1, 0);
        }

        // For example, status 3 gives 3 & 2 = 2, so direction becomes 1. For method 2 the sender
        // is then replaced by header 2, overriding the header-1 value set above.
        if ((msg.status & 2) != 0) {
            msg.direction = 1;
            if (method == 2) {
                msg.senderId = cinMessage.getInt64Header((byte) 2, 0);
            }
        }

        checkHeader(msg);

        return msg;
    }

    /**
     * Runs before any detail parsing or decryption, so a packet lacking an id, sender or target
     * fails with BASE_LACK and nothing is dispatched.
     */
    private static void checkHeader(Msg msg) throws CinException {
        if (TextUtils.isEmpty(msg.id)) {
            throw new CinException(CheckCode.BASE_LACK, "消息ID不可为空");
        }
        if (msg.senderId <= 0 || msg.targetId <= 0) {
            throw new CinException(CheckCode.BASE_LACK, "消息senderId和targetId不可为空");
        }
    }

    //解码BODY
    private static void decodeBodies(CinMessage cinMessage) throws CinException {
        // Header 28 is the per-message key material passed to the decoder together with
        // CinHelper.token. Without it the bodies are left exactly as received.
        byte[] receiveBodyUUID = cinMessage.getBytesHeader((byte) 28);
        if (receiveBodyUUID == null) {
            //说明没有加密
            return;
        }
        ArrayList<CinBody> bodies = cinMessage.getBodys();
        // Only value 2 selects SMS4. A missing header (default 0xFF) and any other value,
        // including the 1 that format writes, select AES.
        long encType = cinMessage.getInt64Header((byte) 18, 0xFF);
        CinHelper.MESSAGE_ENC_TYPE messageEncType = encType == 2 ? CinHelper.MESSAGE_ENC_TYPE.SMS4 : CinHelper.MESSAGE_ENC_TYPE.AES;
        byte[] bodyValue;
        for (CinBody body : bodies) {
            if (body.getValue() == null) {
                continue;
            }
            // Bodies are replaced in place. If a later body fails, the earlier ones are already
            // decrypted when DECODE_FAILED is thrown.
            bodyValue = CinHelper.getDecodeToken(body.getValue(), CinHelper.token, receiveBodyUUID, messageEncType);
            body.setValue(bodyValue);
            if (body.getValue() == null) {
                throw new CinException(CheckCode.DECODE_FAILED, "消息解密失败，解析后内容为空");
            }
        }
    }

    //parse:消息字段合法性检测,解密消息
    public static void parse(CinMessage cinMessage, MsgHandler msgHandler) throws CinException {
        Msg msg;
        byte method = cinMessage.getMethod();
        // Only a method-86 packet whose header 13 is not 4 and whose header 10 is not 57 takes the
        // multi-body path. For example, header 13 = 4 with header 10 = 3 falls through to the
        // single bill-notice branch below.
        if (method == 86
                && 4L != cinMessage.getInt64Header((byte) 13, 0)
                && 57L != cinMessage.getInt64Header((byte) 10, 0)) {
            parsePublicNotify(cinMessage, msgHandler);
            return;
        }

        // Builds the base fields inline instead of calling parseMsgBase, because the id here comes
        // from header 3 as a string and the sender from header 33.
        if (method == 86) {
            msg = new Msg();
            msg.sequence = msg.dateTime = cinMessage.getInt64Header((byte) 21, 0);
            if (msg.sequence <= 0) {
                msg.sequence = msg.dateTime = cinMessage.getInt64Header((byte) 6, 0);
                if (msg.sequence <= 0) {
                    msg.sequence = msg.dateTime = System.currentTimeMillis();
                }
            }
            msg.status = (int) cinMessage.getInt64Header((byte) 19, 0);
            msg.id = cinMessage.getStringHeader((byte) 3, null);
            String from = cinMessage.getStringHeader((byte) 33, "0");
            msg.targetId = cinMessage.getInt64Header((byte) 1, 0);
            msg.senderId = Long.parseLong(TextUtils.isEmpty(from) ? "0" : from);
            msg.senderId = msg.senderId > 0 ? msg.senderId : msg.targetId;
            checkHeader(msg);
            msg.detail = new BillNotifyDetail();
        } else {
            // A packet without header 10 defaults to 127 and is treated as text. parseMsgBase runs
            // before any decryption, so a base-field failure throws before bodies are touched.
            int msgType = (int) cinMessage.getInt64Header((byte) 10, 127L);
            //基础信息解析
            msg = parseMsgBase(cinMessage);

            //业务详情解析
            switch (msgType) {
                // Only cases that call decodeBodies decrypt. The others keep their bodies as
                // received, so if such a packet carries header 28, its detail parser sees the raw
                // bytes.
                case 127://文本
                    msg.detail = new TextDetail();
                    decodeBodies(cinMessage);
                    break;
                case 0://图片
                    msg.detail = new ImageDetail();
                    decodeBodies(cinMessage);
                    break;
                case 1://音频
                    msg.detail = new VoiceDetail();
                    decodeBodies(cinMessage);
                    break;
                case 12://图文，header 22为6时是文件链接
                    if ((int) cinMessage.getInt64Header((byte) 22, 1L) == 6) {
                        msg.detail = new FileLinkDetail();
                    } else {
                        msg.detail = new ImageTextDetail();
                    }
                    decodeBodies(cinMessage);
                    break;
                case 56://网页
                    // Decryption must come first here because body 0 is read to choose the detail;
                    // inner header 24 equal to 1 selects the file-link form.
                    decodeBodies(cinMessage);
                    CinMessage bodyMsg = CinHelper.parseMsgFromBody(cinMessage.getBody(0));
                    if (bodyMsg != null) {
                        msg.detail = (1L == bodyMsg.getLong((byte) 24)) ?
                                new FileLinkDetail() : new WebLinkDetail();
                    } else {
                        msg.detail = new WebLinkDetail();
                    }
                    break;
                case 9://自定义
                    msg.detail = new CustomDetail();
                    decodeBodies(cinMessage);
                    break;
                case 17://金融
                    msg.detail = new PaymentDetail();
                    break;
                case 10://名片
                    msg.detail = new BusinessCardDetail();
                    break;
                case 11://红包
                    msg.detail = new RedPacketDetail();
                    break;
                case 50://系统通告
                    msg.detail = new SysNotifyDetail();
                    break;
                case 33://下单
                    msg.detail = new OrderDetail();
                    decodeBodies(cinMessage);
                    break;
                case 68://信令消息
                    msg.detail = new SignalDetail();
                    decodeBodies(cinMessage);
                    break;
                case 6://卡片消息
                    msg.detail = new CardDetail();
                    decodeBodies(cinMessage);
                    break;
                case 54://文件链接消息
                    msg.detail = new FileLinkDetail();
                    decodeBodies(cinMessage);
                    break;
                case 57://账单通知
                    msg.detail = new BillNotifyDetail();
                    break;
                case 65://客服消息
                    msg.detail = new ExternalDetail();
                    break;
                case 996://公众号订单消息
                    msg.detail = new PublicOderDetail();
                    break;
                case 55://@文本消息
                    msg.detail = new AtTextDetail();
                    decodeBodies(cinMessage);
                    break;
                case 14://欢迎消息
                    msg.detail = new WelcomeDetail();
                    break;
                case 16://消息合并
                    msg.detail = new MergeDetail();
                    break;
                case 13://转发消息
                    msg.detail = new ForwardDetail();
                    decodeBodies(cinMessage);
                    break;
                default://未知
                    msg.detail = new UnknownDetail();
                    break;
            }
        }

        // Reached for every branch except the multi-body public path, which dispatches from inside
        // its own loop.
        processDetail(msg, cinMessage, msgHandler);
    }

    //==============发送封包逻辑，打包==============================
    public static CinRequest format(Msg msg) {
        CinRequest cinRequest;
        // The target id alone picks the method: 17 for groups with sender in header 22, 31 for
        // public accounts, and 2 otherwise, where header 13 is 81 for verify messages and 1
        // otherwise.
        if (ZHUtils.isGroupId(msg.targetId)) {
            cinRequest = new CinRequest((byte) 17);
            cinRequest.addHeader(new CinHeader((byte) 22, msg.senderId));
            cinRequest.addHeader(new CinHeader((byte) 5, CinHelper.toByteArray(msg.id)));
        } else if (ZHUtils.isPublicId(msg.targetId)) {
            cinRequest = new CinRequest((byte) 31);
            cinRequest.addHeader(new CinHeader((byte) 13, 1L));
            // Unlike the other branches, the id is encoded with String.getBytes, which uses the
            // platform default charset, matching parseMsgBase reading method-31 ids as plain
            // strings.
            cinRequest.addHeader(new CinHeader((byte) 5, msg.id.getBytes()));
        } else {
            cinRequest = new CinRequest((byte) 2);
            if (msg.isVerify) {
                cinRequest.addHeader(new CinHeader((byte) 13, 81L));
            } else {
                cinRequest.addHeader(new CinHeader((byte) 13, 1L));
            }
            cinRequest.addHeader(new CinHeader((byte) 5, CinHelper.toByteArray(msg.id)));
        }

        // Header 2 carries the target on every method, while header 1 is not set here.
        cinRequest.addHeader(new CinHeader((byte) 2, msg.targetId));

        // For example, a type-54 detail is written with type 56, and a type-13 detail also gets
        // header 18 holding the target id.
        int msgType = msg.detail.getType();
        //文本消息不带类型头，文件链接消息以类型56发送
        if (msgType != 127) {
            if (msgType == 54) {
                cinRequest.addHeader(new CinHeader((byte) 10, (byte) 56));
            } else {
                cinRequest.addHeader(new CinHeader((byte) 10, msgType));
                if (msgType == 13) {
                    //转发类型
                    cinRequest.addHeader(new CinHeader((byte) 18, msg.targetId));
                }
            }
        }

        //消息详情封包
        cinRequest = msg.detail.formatDetail(msg, cinRequest);

        //决定是否加密：文本(127)、类型6、@文本(55)在有token时加密BODY
        if (!(msg.targetId == 699999999999L && GlobalConf.ENV == ZHEnvironment.ST)
                && !msg.noEncrypt
                && (msgType == 127 || msgType == 6 || msgType == 55)
                && CinHelper.token != null) {
            // Encryption runs after formatDetail, so it covers every body the detail added. Header
            // 18 = 1 is read back as AES by decodeBodies. Target 699999999999 in the ST
            // environment, messages flagged noEncrypt, other types and a null token are all sent
            // in plain form.
            byte[] sendBodyUUID = CinHelper.getUUID();
            cinRequest.addHeader(new CinHeader((byte) 28, sendBodyUUID));
            cinRequest.addHeader(new CinHeader((byte) 18, 1L));
            for (CinBody body : cinRequest.getBodys()) {
                byte[] bodyValue = CinHelper.getEncodeToken(body.getValue(), CinHelper.token, sendBodyUUID, CinHelper.MESSAGE_ENC_TYPE.AES);
                body.setValue(bodyValue);
            }
        }

        return cinRequest;
    }
}
