/*
 * Decodes incoming message-event requests and dispatches them by command code. onRequestReceived
 * reads the command, session id and sender id from request headers, then validates the fields that
 * command needs. Each outcome is logged as a business event, with result "1" for accepted data and
 * "0" for rejected data. Accepted data is forwarded to the IChatMsgHandler returned by
 * ServiceRouter. Rejected data throws CinException with BASE_LACK, and every path that returns at
 * all returns false.
 */
package com.meltara.zh.sdk.im.protocol.message;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.ZHUtils;
import com.meltara.zh.sdk.im.api.message.constant.MsgAlertType;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.DispatchApi;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IChatMsgHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;
import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadSyncInfo;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransaction;
import com.meltara.zh.sdk.im.transport.dispatch.ReceiverType;
import com.meltara.zh.sdk.im.transport.dispatch.ZhReceiver;
import com.meltara.zh.sdk.im.utils.MsgLogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息事件请求报文
 */
public class MsgEventReceiver extends ZhReceiver {

    /**
     * 消息事件监听
     */
    public interface IMsgEventListener extends DispatchApi.IReadSyncHandler {

        /**
         * 单聊消息已读回执
         *
         * @param sessionId 会话Id
         * @param fromId    消息发送方ID
         * @param version   已读版本号
         */
        void onReadReceiptReceived(long sessionId, long fromId, long version);

        /**
         * Group read receipt; the receiver passes the session id as groupId, header 18 as
         * targetId, header 2 as fromId and header 21 as version, and only after checking all four.
         */
        void onGrpReadReceiptReceived(long groupId, long targetId, long fromId, long version);

        /**
         * 红包状态通知
         */
        void onRedPacketStatusChanged(long sessionId, long fromId, String redPacketSerialNumber,
                                      String sendMsgId, int status);

        /**
         * 自己领取红包通知
         *
         * @param sessionId 会话id
         * @param fromId    发送方id
         * @param sendMsgId 消息发送id
         * @param name      名称
         */
        void onRedPacketReceivedBySelf(long sessionId, long fromId, String sendMsgId, String name);

        /**
         * 自己发送的红包被他人领取通知
         *
         * @param sessionId   会话id
         * @param grabId      领取人id
         * @param receiverNum 红包被领取数量
         * @param sendMsgId   消息发送id
         * @param name        领取人name
         */
        void onRedPacketReceivedByOther(long sessionId, long grabId, String sendMsgId, String name, int receiverNum);

        /**
         * 消息提示
         *
         * @param sessionId    会话id
         * @param referMsgId   参考消息id
         * @param description  描述
         * @param msgAlertType 消息提示类型
         */
        void onMsgAlert(long sessionId, String referMsgId, String description, MsgAlertType msgAlertType);

        /**
         * 消息撤回
         *
         * @param sessionId 会话id
         * @param version   操作的版本号
         * @param msgId     消息id
         */
        void onMsgUndo(long sessionId, long version, String msgId);
    }

    /**
     * Reports ReceiverType.MSG_EVENT as the kind of this receiver.
     */
    @Override
    public ReceiverType getType() {
        return ReceiverType.MSG_EVENT;
    }

    @Override
    public boolean onRequestReceived(CinTransaction trans) throws CinException {
        CinMessage msg = trans.request();
        // The command is read as a 64-bit header and cast to int. An absent header yields 0, which
        // matches no case and ends in default. Headers 1 and 2 also default to 0, so a missing
        // session id fails the later sessionId <= 0 checks.
        int cmdMsg = (int) msg.getInt64Header((byte) 13, 0);
        long sessionId = msg.getInt64Header((byte) 1, 0);
        long fromId = msg.getInt64Header((byte) 2, 0);

        switch (cmdMsg) {
            // 订阅号会话已读同步
            case 129:
                // With isSyncRead off this case does nothing and the method falls through to
                // return false, neither logging nor throwing.
                if (ZHClientBlack.config().functionProfile.isSyncRead) {
                    List<CinBody> bodyList = msg.getBodys();
                    // No bodies means nothing to sync; it returns before any logging or handler
                    // call.
                    if (bodyList == null || bodyList.isEmpty())
                        return false;

                    List<ReadSyncInfo> list = new ArrayList<>();
                    for (CinBody cinBody : bodyList) {
                        // Bodies that do not parse into a message are skipped without a log entry.
                        // If every body is skipped, onReadSync still runs with an empty list.
                        CinMessage readMsg = CinHelper.parseMsgFromBody(cinBody);
                        if (readMsg != null) {
                            long readSessionId = readMsg.getLong((byte) 18);
                            long readVersionId = readMsg.getLong((byte) 21);
                            // A single bad entry throws and discards everything gathered so far,
                            // so the handler never sees the batch. For example, with bodies (5,10)
                            // and (0,7), the first entry is added, the second throws, and
                            // onReadSync is not reached.
                            if (readSessionId <= 0 || readVersionId <= 0) {
                                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").
                                        target(String.valueOf(sessionId)).param(MsgLogUtil.NOTIFY_MESSAGE_SYNC_NOTIFY).result("0"));
                                throw new CinException(CheckCode.BASE_LACK, "订阅号会话已读同步通知,数据非法，"
                                        + "targetId=" + readSessionId + ",versionId=" + readVersionId);
                            }
                            list.add(new ReadSyncInfo(readSessionId, readVersionId));
                            // Success is logged once per valid entry, but its target is the outer
                            // header-1 session id, not the entry's readSessionId.
                            ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").
                                    target(String.valueOf(sessionId)).param(MsgLogUtil.NOTIFY_MESSAGE_SYNC_NOTIFY).result("1"));
                        }
                    }
                    // All entries go to the handler in one call, in body order.
                    ServiceRouter.getHandler(IChatMsgHandler.class).onReadSync(list);
                }
                break;

            // 会话已读同步
            case 113:
                // Parsing, validation and logging match the 129 case; only the exception text
                // differs.
                if (ZHClientBlack.config().functionProfile.isSyncRead) {
                    List<CinBody> bodyList = msg.getBodys();
                    if (bodyList == null || bodyList.isEmpty())
                        return false;

                    List<ReadSyncInfo> list = new ArrayList<>();
                    for (CinBody cinBody : bodyList) {
                        CinMessage readMsg = CinHelper.parseMsgFromBody(cinBody);
                        if (readMsg != null) {
                            long readSessionId = readMsg.getLong((byte) 18);
                            long readVersionId = readMsg.getLong((byte) 21);
                            if (readSessionId <= 0 || readVersionId <= 0) {
                                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").
                                        target(String.valueOf(sessionId)).param(MsgLogUtil.NOTIFY_MESSAGE_SYNC_NOTIFY).result("0"));
                                throw new CinException(CheckCode.BASE_LACK, "会话已读同步通知,数据非法，"
                                        + "targetId=" + readSessionId + ",versionId=" + readVersionId);
                            }
                            list.add(new ReadSyncInfo(readSessionId, readVersionId));
                            ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").
                                    target(String.valueOf(sessionId)).param(MsgLogUtil.NOTIFY_MESSAGE_SYNC_NOTIFY).result("1"));
                        }
                    }
                    ServiceRouter.getHandler(IChatMsgHandler.class).onReadSync(list);
                }
                break;

            // 单聊消息已读回执
            case 114: {
                if (ZHClientBlack.config().functionProfile.isSyncRead) {
                    // The read version comes from header 21, which defaults to 0 when absent and
                    // then fails the dataId > 0 check.
                    long dataId = msg.getInt64Header((byte) 21, 0);
                    // The session must pass ZHUtils.isUserId and the version must be positive.
                    // Unlike the group case, fromId is not checked here.
                    if (ZHUtils.isUserId(sessionId) && dataId > 0) {
                        ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").
                                target(String.valueOf(sessionId)).param(MsgLogUtil.NOTIFY_SINGLE_CHAT_SYNC_NOTIFY).result("1"));
                        ServiceRouter.getHandler(IChatMsgHandler.class).onReadReceiptReceived(sessionId, fromId, dataId);
                    } else {
                        ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").
                                target(String.valueOf(sessionId)).param(MsgLogUtil.NOTIFY_SINGLE_CHAT_SYNC_NOTIFY).result("0"));
                        throw new CinException(CheckCode.BASE_LACK, "单聊消息已读回执通知,数据非法，会话Id="
                                + sessionId + ",version=" + dataId);
                    }
                }
                break;
            }
            // 群消息已读回执
            case 119: {
                if (ZHClientBlack.config().functionProfile.isSyncRead) {
                    // The reader whose receipt this is comes from header 18; absent, it is 0.
                    long targetId = msg.getInt64Header((byte) 18, 0);
                    long version = msg.getInt64Header((byte) 21, 0);
                    // All four checks must pass: the session is a group id, sender and target are
                    // user ids, and the version is positive. Both branches log under
                    // NOTIFY_SINGLE_CHAT_SYNC_NOTIFY, so group and single-chat receipts share that
                    // log key.
                    if (ZHUtils.isGroupId(sessionId) && ZHUtils.isUserId(fromId) && ZHUtils.isUserId(targetId) &&
                            version > 0) {
                        ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").
                                target(String.valueOf(sessionId)).param(MsgLogUtil.NOTIFY_SINGLE_CHAT_SYNC_NOTIFY).result("1"));
                        ServiceRouter.getHandler(IChatMsgHandler.class).onGrpReadReceiptReceived(sessionId, targetId, fromId, version);
                    } else {
                        ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").
                                target(String.valueOf(sessionId)).param(MsgLogUtil.NOTIFY_SINGLE_CHAT_SYNC_NOTIFY).result("0"));
                        throw new CinException(CheckCode.BASE_LACK, "群消息已读回执通知,数据非法，会话Id="
                                + sessionId + ",version=" + version);
                    }
                }
                break;
            }

            // 红包状态变化
            case 115: {
                // The red-packet cases run regardless of isSyncRead and require only a positive
                // session id.
                if (sessionId <= 0) {
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").
                            target(String.valueOf(sessionId)).param(MsgLogUtil.NOTIFY_REDPACKET_STATUS).result("0"));
                    throw new CinException(CheckCode.BASE_LACK, "红包状态通知,招乎ID非法，招乎ID="
                            + sessionId);
                }
                // The serial number from header 18 is passed on without any check.
                String serialNumber = msg.getString((byte) 18);
                // The null default lets TextUtils.isEmpty catch an absent header 21 as well as an
                // empty one.
                String sendMsgId = msg.getHexStrHeader((byte) 21, null);
                if (TextUtils.isEmpty(sendMsgId)) {
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").
                            target(String.valueOf(sessionId)).param(MsgLogUtil.NOTIFY_REDPACKET_STATUS).result("0"));
                    throw new CinException(CheckCode.BASE_LACK, "红包状态通知,消息id为空");
                }
                // Status comes from header 10, defaults to 0, and is forwarded without a range
                // check.
                int status = (int) msg.getInt64Header((byte) 10, 0);
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").
                        target(String.valueOf(sessionId)).param(MsgLogUtil.NOTIFY_REDPACKET_STATUS).result("1"));
                ServiceRouter.getHandler(IChatMsgHandler.class).onRedPacketStatusChanged(sessionId, fromId, serialNumber, sendMsgId, status);
                break;
            }

            // 红包被他人领取
            case 116: {
                if (sessionId <= 0) {
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").
                            target(String.valueOf(sessionId)).param(MsgLogUtil.NOTIFY_REDPACKET_RECEIVED).result("0"));
                    throw new CinException(CheckCode.BASE_LACK, "红包被他人领取通知,targetId非法="
                            + sessionId);
                }
                // The grabber id falls back to the session id when header 22 is absent.
                long user_id_from = msg.getInt64Header((byte) 22, sessionId);
                // The received count comes from header -126 as a 64-bit value cast to int,
                // defaulting to 0.
                int numbers = (int) msg.getInt64Header((byte) -126, 0);
                // The grabber name is the string body, or "" when there is none.
                String name = msg.getStringBody("");
                // Unlike case 115, this message id is not validated and can reach the handler as
                // null.
                String msg_id = msg.getHexStrHeader((byte) 21, null);
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").
                        target(String.valueOf(sessionId)).param(MsgLogUtil.NOTIFY_REDPACKET_RECEIVED).result("1"));
                ServiceRouter.getHandler(IChatMsgHandler.class).onRedPacketReceivedByOther(sessionId, user_id_from, msg_id, name, numbers);
                break;
            }

            // 自己领取红包
            case 117: {
                if (sessionId <= 0) {
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").
                            target(String.valueOf(sessionId)).param(MsgLogUtil.NOTIFY_REDPACKET_RECEIVED).result("0"));
                    throw new CinException(CheckCode.BASE_LACK, "自己领取红包通知，targetId非法="
                            + sessionId);
                }
                // Uses the same header-22 fallback and body name as case 116, but carries no
                // count.
                long user_id_from = msg.getInt64Header((byte) 22, sessionId);
                String name = msg.getStringBody("");
                String msg_id = msg.getHexStrHeader((byte) 21, null);
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").
                        target(String.valueOf(sessionId)).param(MsgLogUtil.NOTIFY_REDPACKET_RECEIVED).result("1"));
                ServiceRouter.getHandler(IChatMsgHandler.class).onRedPacketReceivedBySelf(sessionId, user_id_from, msg_id, name);
                break;
            }
            // 消息撤回
            case 106:
            // Codes 106 and 130 take the same path.
            case 130: {
                // 会话不正确
                if (sessionId <= 0) {
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").
                            target(String.valueOf(sessionId)).param(MsgLogUtil.NOTIFY_MESSAGE_UNDO_NOTIFY).result("0"));
                    throw new CinException(CheckCode.BASE_LACK, "消息撤回通知,招乎ID非法，招乎ID="
                            + sessionId);
                }

                // These defaults leave version 0 and msgId empty whenever the branch below does
                // not set them.
                long version =0;
                String msgId ="";
                // When header 10 equals 996, msgId is the string in header 18, taken only if
                // header 36 is 1, and version stays 0. Otherwise msgId is header -126 read as hex
                // and version is header 18.
                if(msg.getInt64Header((byte) 10, 0)==996){
                    if(msg.getInt64Header((byte) 36, 0)==1){
                        msgId = msg.getString((byte) 18);
                    }
                }else {
                    msgId = msg.getHexStrHeader((byte) -126, "");
                    // 操作的版本号
                    version = msg.getInt64Header((byte) 18, 0);
                }
                // The notice is rejected only when both identifiers are missing. For example,
                // version 7 with an empty msgId passes, while version 0 with an empty msgId
                // throws. Under the 996 layout with header 36 not equal to 1, both stay at their
                // defaults, so it always throws.
                if (version <= 0 && TextUtils.isEmpty(msgId)) {
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").
                            target(String.valueOf(sessionId)).param(MsgLogUtil.NOTIFY_MESSAGE_UNDO_NOTIFY).result("0"));
                    throw new CinException(CheckCode.BASE_LACK, "消息撤回通知,消息id不正确，version=" + version + " msgId="+msgId);
                }

                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").
                        target(String.valueOf(sessionId)).param(MsgLogUtil.NOTIFY_MESSAGE_UNDO_NOTIFY).result("1"));
                ServiceRouter.getHandler(IChatMsgHandler.class).onMsgUndo(sessionId, version, msgId);
                break;
            }

            // 高风险提示消息
            case 118: {
                // 会话不正确
                if (sessionId <= 0) {
                    // Both the failure and success logs for this case use the
                    // NOTIFY_MESSAGE_UNDO_NOTIFY param.
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").
                            target(String.valueOf(sessionId)).param(MsgLogUtil.NOTIFY_MESSAGE_UNDO_NOTIFY).result("0"));
                    throw new CinException(CheckCode.BASE_LACK, "高风险提示消息,群ID非法，群ID="
                            + sessionId);
                }

                // Success is logged before the alert fields are read.
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").
                        target(String.valueOf(sessionId)).param(MsgLogUtil.NOTIFY_MESSAGE_UNDO_NOTIFY).result("1"));

                long long_version = msg.getInt64Header((byte) 18, -1);
                // The referenced message id is header -126 read as hex, and "" when absent.
                String msgId = msg.getHexStrHeader((byte) -126, "");
                // The alert description is the message body's string, and the alert type is always
                // MsgAlertType.RISK.
                String content = msg.getBody().getString();
                ServiceRouter.getHandler(IChatMsgHandler.class).onMsgAlert(sessionId, msgId, content, MsgAlertType.RISK);
                break;
            }

            // Unknown command codes, including an absent one read as 0, return false without
            // logging or throwing.
            default:
                return false;
        }
        // Each handled case also reaches here, so a successful dispatch returns false too.
        return false;
    }
}
