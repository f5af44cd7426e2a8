/*
 * Fetches offline IM data for one user and hands it to abstract callbacks that a concrete subclass
 * implements. GetMsgBroker builds the fetch request. Its response reaches handleResponseOk from
 * onResponseOk through the SpyAspect closure. That method walks each session record and each
 * message inside it, sorting them by their type header into lists and maps and collecting clear
 * sequences. Chat messages go through MsgParser, which reports back through onMsg into the
 * broker's msgList and msgClrSeqMap, keyed to the curClrSeq set just before parsing.
 * ClearMsgBroker takes clear and error sequence lists of the kind collected here and sends them
 * back; its response fires onClearMsgOk or onClearMsgFailed. Both brokers are inner classes, so
 * they exist only through an instance of a concrete subclass, and they reach its callbacks through
 * getOuter.
 */
package com.meltara.zh.sdk.im.protocol.message.offlinemsg;

import com.meltara.zh.sdk.baselib.aop.SpyAspect;
import com.meltara.zh.sdk.baselib.aop.SpyTime;
import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.ZHUtils;
import com.meltara.zh.sdk.baselib.utils.android.DeviceUtil;
import com.meltara.zh.sdk.im.api.friend.model.ApplyDirection;
import com.meltara.zh.sdk.im.api.friend.model.ApplyStatus;
import com.meltara.zh.sdk.im.api.friend.model.ReadStatus;
import com.meltara.zh.sdk.im.api.message.constant.MsgAlertType;
import com.meltara.zh.sdk.im.api.user.model.UserRelation;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.model.FriendApply;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.message.model.ApplyInfo;
import com.meltara.zh.sdk.im.logic.black.service.message.model.NoticeInfo;
import com.meltara.zh.sdk.im.logic.black.service.message.model.RedPacketInfo;
import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadSyncInfo;
import com.meltara.zh.sdk.im.protocol.ZHBroker;
import com.meltara.zh.sdk.im.protocol.message.CheckCode;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.InfoParser;
import com.meltara.zh.sdk.im.protocol.message.Msg;
import com.meltara.zh.sdk.im.protocol.message.MsgParser;
import com.meltara.zh.sdk.im.protocol.message.model.info.IEntityDetail;
import com.meltara.zh.sdk.im.utils.MsgLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 收取IM客户端离线消息
 */
public abstract class GetChatMsgBroker {

    /**
     * 离线消息收取成功，将消息分类，<br/>
     * 如果无消息需要收取确认，会调用 {@link #onGetMsgEmpty()} 回调
     *
     * @param isAll           是否全部取完
     * @param mapClrSeqByMsg  按消息ID分类到清除序列回应<br/>
     * @param msgList         收到的消息<br/>
     * @param mapUndoNotify   按会话ID分类的撤回通知消息<br/>
     * @param clrSeqList      需要回应收取确认的序列列表<br/>
     * @param errClrSeqList   无效的回应收取确认的序列列表<br/>
     */
    public abstract void onGetMsgOk(boolean isAll,//
                                       Map<String, Long> mapClrSeqByMsg,//
                                       List<Msg> msgList,//
                                       Map<Long, List<Long>> mapUndoNotify,//
                                       List<Long> clrSeqList,//
                                       List<Long> errClrSeqList);


    /**
     * 离线消息已取完
     */
    public abstract void onGetMsgEmpty();


    /**
     * 请求离线消息失败
     *
     * @param respStatCode 响应状态码
     */
    public abstract void onGetMsgFailed(int respStatCode);


    /**
     * 请求离线消息清除序列收到成功响应
     */
    public abstract void onClearMsgOk();

    /**
     * 请求离线消息清除序列收到失败响应
     *
     * @param respStatCode 响应状态码
     */
    public abstract void onClearMsgFailed(int respStatCode);

    /**
     * 收到离线通知会话相关信息
     *
     * @param sesInfoList 离线通知会话相关信息
     */
    public abstract void onSesInfo(List<IEntityDetail> sesInfoList);

    /**
     * 收到离线群组申请信息
     *
     * @param applyInfoList 离线群组申请信息
     */
    public abstract void onApplyInfo(List<ApplyInfo> applyInfoList);

    /**
     * 收到离线群公告变更信息
     *
     * @param noticeInfoList 离线群公告变更信息
     */
    public abstract void onNoticeInfo(List<NoticeInfo> noticeInfoList);

    /**
     * 收到离线读扩散同步信息
     *
     * @param readSyncInfoList 离线读扩散同步信息
     */
    public abstract void onReadSync(List<ReadSyncInfo> readSyncInfoList);

    /**
     * 收到离线好友申请消息
     *
     * @param friend    请求申请好友的用户信息
     * @param apply     好友申请信息
     */
    public abstract void onFriendInfoNew(ZHUser friend,FriendApply apply);

    /**
     * 收到离线好友申请通过消息
     *
     * @param friend    已为好友的用户信息
     * @param apply     好友申请信息
     */
    public abstract void onFriendInfoAgree(ZHUser friend, FriendApply apply);
    /**
     * 收到离线拉拽一个新建群通知消息
     *
     * @param sponsorId     建群发起人
     * @param group         建群信息
     */
    public abstract void onInNewGroup(long sponsorId, ZHGroup group);

    /**
     * 收到离线退群通知
     *
     * @param groupIdList 退出的群ID列表
     */
    public abstract void onGrpQuit(List<Long> groupIdList);

    /**
     * 收到离线消息提示信息通知
     *
     * @param groupMsgAlerts 按会话ID分类的消息提示
     */
    public abstract void onMsgAlert(Map<Long, List<MsgAlertBean>> groupMsgAlerts);


    /**
     * 收到离线通知阅读回执信息
     *
     * @param receiptVerMap 含会话ID的阅读回执映射
     */
    public abstract void onReadReceipt(Map<Long, Long> receiptVerMap);

    /**
     * 收到离线群红包信息
     *
     * @param redPacketInfoList 离线群红包信息
     */
    public abstract void onRedPacketInfo(List<RedPacketInfo> redPacketInfoList);

    /**
     * 收取离线消息
     */
    public class GetMsgBroker extends ZHBroker implements MsgParser.MsgHandler {

        // onResponseOk 的切面连接点
        private static JoinPoint.StaticPart responseOkPart;

        static {
            // The static part must exist before any onResponseOk call, because that method passes
            // responseOkPart to Factory.makeJP.
            initStaticParts();
        }

        /**
         * Builds the single JoinPoint.StaticPart describing execution of onResponseOk(CinResponse
         * response) with a void return. The signature strings must match the real method, or the
         * aspect sees the wrong name, declaring type or parameter.
         */
        private static void initStaticParts() {
            Factory factory = new Factory("GetChatMsgBroker.java", GetMsgBroker.class);
            responseOkPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onResponseOk",
                            "com.meltara.zh.sdk.im.protocol.message.offlinemsg.GetChatMsgBroker$GetMsgBroker",
                            "com.meltara.zh.sdk.baselib.cinmessage.CinResponse", "response", "", "void"), 184);
        }

        /**
         * Sent as both header 1 and header 2 of the fetch request.
         */
        private long userId;
        /**
         * 当前处理消息的清除序列
         */
        private long curClrSeq;

        /**
         * 消息ID与清除序列映射
         */
        private Map<String, Long> msgClrSeqMap = new HashMap<>();

        /**
         * 收到的离线消息
         */
        private List<Msg> msgList = new ArrayList<>();

        public GetMsgBroker(long userId) {
            this.userId = userId;
        }

        @Override
        public CinRequest createRequest() {
            // Request type 2. Header 13 is 13 when isCmbMobile is set or the device is not a pad,
            // and 52 only on a pad without isCmbMobile.
            CinRequest req = new CinRequest((byte) 2);
            if (ZHClientBlack.config().functionProfile.isCmbMobile || !DeviceUtil.isPadDevice(ZHClientBlack.getAppContext())) {
                req.addHeader(new CinHeader((byte) 13, (byte) 13));
            } else {
                req.addHeader(new CinHeader((byte) 13, (byte) 52));
            }
            req.addHeader(new CinHeader((byte) 1, userId));
            req.addHeader(new CinHeader((byte) 2, userId));

            return req;
        }

        /**
         * Static because the AroundClosure calls it with the broker passed in explicitly, so all
         * broker state is reached through the broker argument; point is not read here. An empty
         * body list means nothing is left to fetch, so only onGetMsgEmpty fires.
         */
        static final void handleResponseOk(GetMsgBroker broker, CinResponse ack, JoinPoint point) {
            if (ack.getBodys().isEmpty()) {
                broker.getOuter().onGetMsgEmpty();
                return;
            }

            // isAll is true only when header 19 is absent; when it is present, onGetMsgOk receives
            // false.
            boolean isAll = !ack.containsHeader((byte) 19);
            // Collects sequences to report as failed: originSeq for chat messages that failed to
            // parse, and curClrSeq for notifications with a wrong entity or missing ids.
            List<Long> errClrSeqList = new ArrayList<>();
            List<Long> clrSeqList = new ArrayList<>();
            Map<Long, List<Long>> mapUndoNotify = new HashMap<>();
            List<Long> quitGrpList = new ArrayList<>();
            List<ApplyInfo> applyList = new ArrayList<>();
            List<NoticeInfo> noticeList = new ArrayList<>();
            List<RedPacketInfo> redPacketInfoList = new ArrayList<>();
            //离线消息阅读版本号，可能存在不连续的消息，但阅读回执消息最终以最大版本号为准
            Map<Long, Long> receiptVerMap = new HashMap<>();
            List<IEntityDetail> sesVerList = new ArrayList<>();
            List<ReadSyncInfo> readSyncList = new ArrayList<>();
            Map<Long, List<MsgAlertBean>> groupMsgAlerts = new HashMap<>();

            // 收到离线消息
            for (CinBody body : ack.getBodys()) {
                // Reset for each session record, so a record whose entity is neither a group nor a
                // user id yields no session info, and case 5 below can only remove this record's
                // own entry.
                IEntityDetail sesInfo = null;
                // Each top-level body is a session record: the entity id is in header 1 and its
                // messages are nested bodies. A record that doesn't parse is skipped whole and
                // contributes no clear sequences.
                CinMessage respMsg = CinHelper.parseMsgFromBody(body);
                if (respMsg == null) {
                    continue;
                }
                long entityId = respMsg.getInt64Header((byte) 1, 0L);
                if (ZHUtils.isGroupId(entityId)) {
                    sesInfo = InfoParser.parseGroup(respMsg, false);
                } else if (ZHUtils.isUserId(entityId)) {
                    sesInfo = InfoParser.parseUser(respMsg, false);
                }
                // Session info with an id of 0 or below is dropped. A read version above 0 also
                // yields a ReadSyncInfo; for example, a group with read version 42 gives
                // ReadSyncInfo(id, 42).
                if (sesInfo != null && sesInfo.getId() > 0L) {
                    sesVerList.add(sesInfo);
                    //收取会话消息后同步
                    if (sesInfo.getReadVersion() > 0) {
                        readSyncList.add(new ReadSyncInfo(sesInfo.getId(), sesInfo.getReadVersion()));
                    }
                }

                List<CinBody> msgBodys = respMsg.getBodys();
                for (CinBody msgBody : msgBodys) {
                    CinMessage msgMsg = CinHelper.parseMsgFromBody(msgBody);
                    if (msgMsg == null) {
                        continue;
                    }

                    // Header 10 selects the switch case below. A missing header gives 0, which is
                    // handled as a chat message.
                    int msgType = (int) msgMsg.getInt64Header((byte) 10, 0L);

                    // Stored on the broker rather than locally, so onMsg can tag each message
                    // MsgParser delivers. Values of 0 or below are logged and never acknowledged;
                    // for example, a record without header 22 gets 0 and never enters clrSeqList.
                    broker.curClrSeq = msgMsg.getInt64Header((byte) 22, 0L);
                    if (broker.curClrSeq <= 0) {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_OFFLINE_MSG).content("聊天离线消息清除序列错误，clrSeq=" + broker.curClrSeq));
                    } else {
                        clrSeqList.add(broker.curClrSeq);
                    }

                    // 解析离线消息内容
                    CinMessage msgContentMsg = CinHelper.parseMsgFromBody(msgMsg.getBody());
                    // The clear sequence was already queued above, so a record whose content
                    // doesn't parse is still acknowledged through clrSeqList.
                    if (msgContentMsg == null) {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_OFFLINE_MSG).content("聊天离线消息CinMessage为空！"));
                        continue;
                    }

                    switch (msgType) {
                        case 0: // 聊天消息
                            // Read before parsing so the catch block can still report it.
                            long originSeq = msgContentMsg.getInt64Header((byte) 21, 0L);
                            try {
                                // The broker is passed as the MsgHandler, so parsed messages land
                                // in msgList and msgClrSeqMap through onMsg rather than in a local
                                // list.
                                MsgParser.parse(msgContentMsg, broker);
                            } catch (Exception e) {
                                StringBuilder sbContent = new StringBuilder();

                                if (e instanceof CinException) {
                                    // Only a CinException with DECODE_FAILED withdraws this
                                    // record's clear sequence. remove gets a boxed Long here, so
                                    // it removes the value, not an index. Example: clrSeq 57 and
                                    // originSeq 120 with a decode failure means 57 leaves
                                    // clrSeqList and 120 goes to errClrSeqList; any other
                                    // exception keeps 57 and still adds 120.
                                    if (CheckCode.DECODE_FAILED == ((CinException) e).getCode()) {
                                        clrSeqList.remove(broker.curClrSeq);
                                    }
                                    sbContent.append("【消息校验失败】");
                                } else {
                                    sbContent.append("【消息解析失败】");
                                }
                                sbContent.append("聊天离线消息解析异常！");

                                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_OFFLINE_MSG).content(sbContent.toString()).stack(e));

                                // If originSeq is 0 or missing, nothing is added to errClrSeqList
                                // and the problem is only logged.
                                if (originSeq > 0) {
                                    errClrSeqList.add(originSeq);
                                } else {
                                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_OFFLINE_MSG).content("聊天离线消息seq错误，seq=" + originSeq));
                                }
                            }
                            break;
                        case 6: // 消息撤回通知
                            long msgId = msgContentMsg.getInt64Header((byte) 18, 0L);
                            // Undo notices are grouped per session: two notices for entity 1001
                            // with ids 7 and 9 give {1001: [7, 9]}. A msgId or entity id of 0 or
                            // below reports the current clear sequence as an error instead.
                            if (msgId > 0 && entityId > 0) {
                                if (mapUndoNotify.get(entityId) == null) {
                                    mapUndoNotify.put(entityId, new ArrayList<Long>());
                                }
                                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("02").target(String.valueOf(entityId)).param(MsgLogUtil.NOTIFY_MESSAGE_UNDO_NOTIFY).result("1"));
                                mapUndoNotify.get(entityId).add(msgId);
                            } else {
                                errClrSeqList.add(broker.curClrSeq);
                                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("02").target(String.valueOf(entityId)).param(MsgLogUtil.NOTIFY_MESSAGE_UNDO_NOTIFY).result("0"));
                                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_OFFLINE_MSG).content("聊天离线撤回通知seq错误或会话ID错误，seq=" + msgId + "，targetId=" + entityId));
                            }
                            break;
                        case 7: // 通知-申请会话
                            // Cases 7, 8, 5, 12 and 15 accept only group entity ids, and cases 13
                            // and 14 only user ids. A mismatch logs a failure and adds curClrSeq
                            // to errClrSeqList; if that sequence is positive it was also already
                            // added to clrSeqList.
                            if (ZHUtils.isGroupId(entityId)) {
                                String msg = msgContentMsg.getStringHeader((byte) 23, "");
                                long createTime = msgContentMsg.getInt64Header((byte) -5, 0L);
                                applyList.add(new ApplyInfo(entityId, createTime, msg));
                                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("02").target(String.valueOf(entityId)).param(MsgLogUtil.NOTIFY_APPLY_NOTIFY).result("1"));
                            } else {
                                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("02").target(String.valueOf(entityId)).param(MsgLogUtil.NOTIFY_APPLY_NOTIFY).result("0"));
                                errClrSeqList.add(broker.curClrSeq);
                            }
                            break;
                        case 8: // 通知-群公告变更
                            if (ZHUtils.isGroupId(entityId)) {
                                String notice = msgContentMsg.getStringBody("");
                                long createTime = msgContentMsg.getInt64Header((byte) -5, 0L);
                                noticeList.add(new NoticeInfo(entityId, createTime, notice));
                                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("02").target(String.valueOf(entityId)).param(MsgLogUtil.NOTIFY_ANNOUNCEMENT_CHANGE).result("1"));
                            } else {
                                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("02").target(String.valueOf(entityId)).param(MsgLogUtil.NOTIFY_ANNOUNCEMENT_CHANGE).result("0"));
                                errClrSeqList.add(broker.curClrSeq);
                            }
                            break;
                        case 5:// 用户被踢出群通知
                            if (ZHUtils.isGroupId(entityId)) {
                                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("02").target(String.valueOf(entityId)).param(MsgLogUtil.NOTIFY_BUDDY_LEAVE).result("1"));
                                // A group the user was removed from is reported through onGrpQuit,
                                // and this record's session info is taken back out of sesVerList
                                // so it does not reach onSesInfo.
                                quitGrpList.add(entityId);
                                sesVerList.remove(sesInfo);
                            } else {
                                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("02").target(String.valueOf(entityId)).param(MsgLogUtil.NOTIFY_BUDDY_LEAVE).result("0"));
                                errClrSeqList.add(broker.curClrSeq);
                            }
                            break;
                        case 12:// 离线红包通知
                            if (ZHUtils.isGroupId(entityId)) {
                                long redPacketVersion = msgContentMsg.getInt64Header((byte) 22, 0L);
                                int redPacketStatus = (int) msgContentMsg.getInt64Header((byte) -126, 0L);
                                long sendUid = msgContentMsg.getInt64Header((byte) 2, 0L);
                                // The id is read as a hex string with a null default, so a missing
                                // header 21 leaves redPacketId null.
                                String redPacketId = msgContentMsg.getHexStrHeader((byte) 21, null);
                                String msg = msgContentMsg.getStringBody("");
                                RedPacketInfo redPacketInfo = new RedPacketInfo(entityId,redPacketId,redPacketVersion,sendUid,msg,redPacketStatus);
                                redPacketInfoList.add(redPacketInfo);
                                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("02").target(String.valueOf(entityId)).param(MsgLogUtil.NOTIFY_REDPACKET_RECEIVED).result("1"));
                            } else {
                                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("02").target(String.valueOf(entityId)).param(MsgLogUtil.NOTIFY_REDPACKET_RECEIVED).result("0"));
                                errClrSeqList.add(broker.curClrSeq);
                            }
                            break;
                        case 9:
                        case 11:
                            // 开启阅读同步时记录，同一会话保留最大版本号
                            if (ZHClientBlack.config().functionProfile.isSyncRead) {
                                // Several receipts for one session keep only the largest version:
                                // versions 5, 3 and 8 leave 8. With isSyncRead off these types are
                                // ignored, yet their clear sequences are still acknowledged.
                                long readver = msgContentMsg.getInt64Header((byte) 21, 0L);
                                Long verOld = receiptVerMap.get(entityId);
                                if (verOld == null || verOld < readver) {
                                    receiptVerMap.put(entityId, readver);
                                }
                            }
                            break;
                        case 10:
                            // Alerts are grouped by entity id with no group or user check and
                            // never add to errClrSeqList. The sequence defaults to -1 when header
                            // 18 is missing, and every alert is typed RISK.
                            List<MsgAlertBean> groupAlert = groupMsgAlerts.get(entityId);
                            if (null == groupAlert) {
                                groupAlert = new ArrayList<>();
                                groupMsgAlerts.put(entityId, groupAlert);
                            }
                            long messageSequenceId = msgContentMsg.getInt64Header((byte) 18, -1L);
                            String messageIdStr = msgContentMsg.getHexStrHeader((byte) -126, "");
                            String strContent = msgContentMsg.getBody().getString();
                            MsgAlertBean msgAlertBean = new MsgAlertBean();
                            msgAlertBean.setMessageId(messageIdStr);
                            msgAlertBean.setContent(strContent);
                            msgAlertBean.setSequence(messageSequenceId);
                            msgAlertBean.setMsgAlertType(MsgAlertType.RISK);//风险类型提示
                            msgAlertBean.setTargetId(entityId);
                            groupAlert.add(msgAlertBean);
                            break;
                        case 13: // 好友申请通知
                            if (ZHUtils.isUserId(entityId)) {
                                // The ZHUser is built for the applicant from the content headers.
                                // The callback fires at once inside the loop, so it runs before
                                // every list callback, even when the response later ends in
                                // onGetMsgEmpty.
                                ZHUser friend = new ZHUser();
                                friend.setId(entityId);
                                friend.setName(msgContentMsg.getStringHeader((byte) 17, ""));
                                friend.setNickName(msgContentMsg.getStringHeader((byte) 18, ""));
                                friend.setRemark(msgContentMsg.getStringHeader((byte) 19, ""));
                                friend.setMsgSet((int) msgContentMsg.getInt64Header((byte) 20, 0L));
                                friend.setVersion((int) msgContentMsg.getInt64Header((byte) 21, 0L));
                                friend.setRealName(msgContentMsg.getStringHeader((byte) 27, ""));
                                friend.setAvatarId(msgContentMsg.getStringHeader((byte) 70, ""));
                                friend.setAvatarUrl(msgContentMsg.getStringHeader((byte) 120, ""));
                                friend.setOpenId(msgContentMsg.getStringHeader((byte) 65, ""));
                                friend.setDetailUrl(msgContentMsg.getStringHeader((byte) 103, ""));
                                FriendApply apply = new FriendApply();
                                apply.setTargetId(entityId);
                                apply.setDirection(ApplyDirection.RECEIVE);
                                // The relation becomes FRIEND only when header 23 maps to AGREE.
                                // The application is stored as received and unread, with create
                                // and update time both taken from header 25.
                                apply.setApplyStatus(ApplyStatus.typeOfVal((int) msgContentMsg.getInt64Header((byte) 23, 0L)));
                                if (apply.applyStatus() == ApplyStatus.AGREE) {
                                    friend.setRelation(UserRelation.FRIEND);
                                }
                                apply.setReadStatus(ReadStatus.UNREAD);
                                apply.setSummary(msgContentMsg.getStringHeader((byte) 26, ""));
                                long applyTime = msgContentMsg.getInt64Header((byte) 25, 0L);
                                apply.setCreateTime(applyTime);
                                apply.setUpdateTime(applyTime);
                                broker.getOuter().onFriendInfoNew(friend, apply);
                            } else {
                                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND).content("离线好友申请targetId非法=" + entityId));
                                errClrSeqList.add(broker.curClrSeq);
                            }
                            break;
                        case 14: // 好友申请通过通知
                            if (ZHUtils.isUserId(entityId)) {
                                ZHUser friend = new ZHUser();
                                friend.setId(entityId);
                                friend.setName(msgContentMsg.getStringHeader((byte) 17, ""));
                                friend.setNickName(msgContentMsg.getStringHeader((byte) 18, ""));
                                friend.setRemark(msgContentMsg.getStringHeader((byte) 19, ""));
                                friend.setMsgSet((int) msgContentMsg.getInt64Header((byte) 20, 0L));
                                friend.setVersion((int) msgContentMsg.getInt64Header((byte) 21, 0L));
                                friend.setRealName(msgContentMsg.getStringHeader((byte) 27, ""));
                                friend.setAvatarId(msgContentMsg.getStringHeader((byte) 70, ""));
                                friend.setAvatarUrl(msgContentMsg.getStringHeader((byte) 120, ""));
                                friend.setOpenId(msgContentMsg.getStringHeader((byte) 65, ""));
                                friend.setDetailUrl(msgContentMsg.getStringHeader((byte) 103, ""));
                                FriendApply apply = new FriendApply();
                                apply.setTargetId(entityId);
                                // Built the same way as in case 13, but marked as sent and already
                                // read, and delivered through onFriendInfoAgree.
                                apply.setDirection(ApplyDirection.SEND);
                                apply.setApplyStatus(ApplyStatus.typeOfVal((int) msgContentMsg.getInt64Header((byte) 23, 0L)));
                                if (apply.applyStatus() == ApplyStatus.AGREE) {
                                    friend.setRelation(UserRelation.FRIEND);
                                }
                                apply.setReadStatus(ReadStatus.READ);
                                apply.setSummary(msgContentMsg.getStringHeader((byte) 26, ""));
                                long applyTime = msgContentMsg.getInt64Header((byte) 25, 0L);
                                apply.setCreateTime(applyTime);
                                apply.setUpdateTime(applyTime);
                                broker.getOuter().onFriendInfoAgree(friend, apply);
                            } else {
                                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND).content("离线好友申请通过通知targetId非法=" + entityId));
                                errClrSeqList.add(broker.curClrSeq);
                            }
                            break;
                        case 15: // 新建群通知
                            if (ZHUtils.isGroupId(entityId)) {
                                // The sponsor comes from header 2 and the owner from header 18, so
                                // the two may differ. Like the friend cases, the group is passed
                                // to onInNewGroup immediately.
                                long sponsorId = msgContentMsg.getInt64Header((byte) 2, 0L);
                                ZHGroup group = new ZHGroup(entityId);
                                group.setGroupType((int) msgContentMsg.getInt64Header((byte) -96, 0L));
                                group.setName(msgContentMsg.getStringHeader((byte) 23, ""));
                                group.setAvatarId(msgContentMsg.getStringHeader((byte) 70, ""));
                                group.setOwnerId(msgContentMsg.getInt64Header((byte) 18, 0L));
                                broker.getOuter().onInNewGroup(sponsorId, group);
                            } else {
                                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND).content("离线建群通知targetId非法=" + entityId));
                                errClrSeqList.add(broker.curClrSeq);
                            }
                            break;

                        // Unknown types are dropped, but the clear sequence queued above stays in
                        // clrSeqList, so they are still acknowledged.
                        default:
                            // 消息类型没处理，丢弃
                            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_OFFLINE_MSG).content("聊天离线消息收到未知类别，丢弃！type=" + msgType));
                            break;
                    }
                }
            }
            // Checks clrSeqList, not the message list. If every record had a clear sequence of 0
            // or below, or all were removed after decode failures, the response counts as empty
            // and none of the collected lists are delivered.
            if (clrSeqList.isEmpty()) {
                // 某些异常情况导致消息为空
                broker.getOuter().onGetMsgEmpty();
                return;
            }
            // Callbacks fire in a fixed order: session info, apply, notice and read sync before
            // onGetMsgOk, then receipts, group quits, alerts and red packets. Each list or map is
            // passed even when empty.
            broker.getOuter().onSesInfo(sesVerList);
            broker.getOuter().onApplyInfo(applyList);
            broker.getOuter().onNoticeInfo(noticeList);
            broker.getOuter().onReadSync(readSyncList);
            // 阅读回执在消息回调之后通知
            broker.getOuter().onGetMsgOk(isAll, broker.msgClrSeqMap, broker.msgList, mapUndoNotify, clrSeqList, errClrSeqList);
            broker.getOuter().onReadReceipt(receiptVerMap);
            broker.getOuter().onGrpQuit(quitGrpList);
            broker.getOuter().onMsgAlert(groupMsgAlerts);
            broker.getOuter().onRedPacketInfo(redPacketInfoList);


        }

        @Override
        @SpyTime
        public void onResponseOk(CinResponse ack) {
            try {
                // The join point records this broker as both this and target, with ack as the only
                // argument. The args array order (broker, response, join point) must match the
                // indices that the closure's run reads.
                JoinPoint point = Factory.makeJP(responseOkPart, this, this, ack);
                SpyAspect aspect = SpyAspect.aspectOf();
                Object[] args = {this, ack, point};
                // The closure goes to SpyAspect.aroundCallMethod; under AspectJ's around-closure
                // model, proceeding from the aspect calls run, which calls handleResponseOk.
                aspect.aroundCallMethod(new GetChatMsgBroker$GetMsgBroker$AjcClosure1(args).linkClosureAndJoinPoint(69648));
            } catch (Throwable thrown) {
                // Whatever the aspect or the handler throws, checked or not, is rethrown
                // unchanged.
                throw rethrow(thrown);
            }
        }

        @Override
        public void onRespNotOk(byte statCode, CinResponse ack) {
            // The byte status code widens to int and keeps its sign.
            getOuter().onGetMsgFailed(statCode);
        }

        @Override
        public void onMsg(Msg msg) {
            // Each message MsgParser delivers is appended and mapped by its id to curClrSeq, the
            // clear sequence of the record being parsed. A repeated id overwrites the earlier
            // mapping.
            msgList.add(msg);
            msgClrSeqMap.put(msg.id, curClrSeq);
        }

        // 原样抛出切面调用中的异常
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // Erasure makes the cast to T unchecked at run time, so any Throwable, including a
            // checked one, escapes without wrapping. The RuntimeException return type only lets
            // callers write throw rethrow(...); the method never returns normally.
            throw (T) thrown;
        }

        /**
         * Returns the enclosing GetChatMsgBroker instance, whose abstract callbacks receive every
         * result.
         */
        private GetChatMsgBroker getOuter() {
            return GetChatMsgBroker.this;
        }
    }

    /**
     * 收取消息前清空离线消息队列
     */
    public class ClearMsgBroker extends ZHBroker {

        private long userId;
        private List<Long> clrSeqList;
        private List<Long> errSeqList;

        /**
         * The lists are kept by reference and read only when createRequest runs, so any changes
         * made to them before then are sent.
         */
        public ClearMsgBroker(long userId, List<Long> clrSeqList, List<Long> errSeqList) {
            this.userId = userId;
            this.clrSeqList = clrSeqList;
            this.errSeqList = errSeqList;
        }

        @Override
        public CinRequest createRequest() {
            // Request type 4 uses the same device choice as the fetch request: header 13 is 111,
            // or 53 on a pad without isCmbMobile. Each clear sequence becomes its own header 19
            // and each error sequence its own header 24, in list order, so an empty list adds no
            // such headers.
            CinRequest req = new CinRequest((byte) 4);
            if (ZHClientBlack.config().functionProfile.isCmbMobile || !DeviceUtil.isPadDevice(ZHClientBlack.getAppContext())) {
                req.addHeader(new CinHeader((byte) 13, (byte) 111));
            } else {
                req.addHeader(new CinHeader((byte) 13, (byte) 53));
            }
            req.addHeader(new CinHeader((byte) 1, userId));
            req.addHeader(new CinHeader((byte) 2, userId));
            for (long clrSeq : clrSeqList) {
                req.addHeader(new CinHeader((byte) 19, clrSeq));
            }
            for (long errSeq : errSeqList) {
                req.addHeader(new CinHeader((byte) 24, errSeq));
            }
            return req;
        }

        @Override
        public void onResponseOk(CinResponse ack) {
            // The response body is not read; any OK response counts as a successful clear.
            getOuter().onClearMsgOk();
        }

        @Override
        public void onRespNotOk(byte statCode, CinResponse ack) {
            // The byte status code widens to int and keeps its sign.
            getOuter().onClearMsgFailed(statCode);
        }

        private GetChatMsgBroker getOuter() {
            return GetChatMsgBroker.this;
        }
    }
}
