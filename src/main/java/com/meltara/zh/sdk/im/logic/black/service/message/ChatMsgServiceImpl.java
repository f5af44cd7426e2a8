package com.meltara.zh.sdk.im.logic.black.service.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import com.meltara.zh.sdk.baselib.api.QueryDirection;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.baselib.gson.GSON;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ErrLevel;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog.ErrBuilder;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.magi.task.impl.TaskMaker;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.baselib.utils.ContextUtil;
import com.meltara.zh.sdk.baselib.utils.android.Base64;
import com.meltara.zh.sdk.baselib.utils.bitmap.BitmapUtils;
import com.meltara.zh.sdk.baselib.utils.bitmap.HaffmanCompressUtils;
import com.meltara.zh.sdk.baselib.utils.file.FileUtils;
import com.meltara.zh.sdk.baselib.utils.lang.ListUtils;
import com.meltara.zh.sdk.baselib.utils.log.FinLog;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.api.friend.model.ApplyDirection;
import com.meltara.zh.sdk.im.api.friend.model.IFriendApplyEvent;
import com.meltara.zh.sdk.im.api.message.MsgDeleteParam;
import com.meltara.zh.sdk.im.api.message.MsgQueryParam;
import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;
import com.meltara.zh.sdk.im.api.message.constant.MsgAlertType;
import com.meltara.zh.sdk.im.api.message.constant.MsgDirection;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.api.message.constant.NotifyTypeDef;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;
import com.meltara.zh.sdk.im.api.message.model.ReceiptContent;
import com.meltara.zh.sdk.im.api.message.payloads.ICustomPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IImageTextEntity;
import com.meltara.zh.sdk.im.api.message.payloads.IMergePayload;
import com.meltara.zh.sdk.im.api.session.model.IReadReceiptEvent;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.InnerProvider;
import com.meltara.zh.sdk.im.logic.black.database.ProviderExecSQL;
import com.meltara.zh.sdk.im.logic.black.database.table.ImSelection;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.SessionService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.Attachment;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IChatMsgHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;
import com.meltara.zh.sdk.im.logic.black.service.friend.event.FriendApplyEvent;
import com.meltara.zh.sdk.im.logic.black.service.group.event.InnerNotifyEvent;
import com.meltara.zh.sdk.im.logic.black.service.message.event.MessageRevokeEvent;
import com.meltara.zh.sdk.im.logic.black.service.message.event.MsgReceiveEvent;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.AtTextPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.CustomPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImagePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImageTextEntity;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImageTextPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.InnerNotifyPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.MergePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.PublicForwardPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.RedPacketPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ShortVideoPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.TextPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.UnknownPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.VoicePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.WebLinkPayload;
import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadReceiptEventList;
import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadReceiptInfo;
import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadSyncEventList;
import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadSyncInfo;
import com.meltara.zh.sdk.im.logic.black.service.system.SystemServiceImpl;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.Msg;
import com.meltara.zh.sdk.im.protocol.message.MsgParser;
import com.meltara.zh.sdk.im.protocol.message.model.PublicOderDetail;
import com.meltara.zh.sdk.im.utils.MsgLogUtil;
import com.meltara.zh.sdk.im.utils.MsgUtil;
import com.vincent.videocompressor.VideoCompress;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

/**
 * Message storage keeps one table per conversation, named "message" plus the target id, so target
 * 42 uses table message42.
 *
 * Sends chat messages and prepares their attachments. The payload type codes in the switches below
 * decide whether attachments are skipped, looked up, copied from an existing file or generated.
 *
 * 消息发送接收服务
 *
 * Message storage for per-peer tables. Every call reports failure through a ZHResult or callback
 * code and does not throw.
 *
 * Service for reading one peer's messages. Each peer has its own table named "message" + targetId,
 * so every query first builds that name from the id.
 *
 * 消息服务实现
 */
@ZHService
@Observer("ChatMsgServiceImpl")
public class ChatMsgServiceImpl implements ChatMsgService, IChatMsgHandler {

    /**
     * Tag passed to FinLog in the exception paths of the id-based lookups.
     */
    private static final String TAG = ChatMsgServiceImpl.class.getSimpleName();

    /**
     * FILE_ID_NULL through ASSEMBLE_ATTACHMENT_FAILED are the error codes this class puts into
     * ZHResult while preparing attachments. FILE_ID_NULL (1) is returned when a checked attachment
     * has an empty fileId, which checkAttachFileExist reports with the same value 1.
     */
    private static final int FILE_ID_NULL = 1;

    private static final int ALREADY_GOT_FILE = 2;

    private static final int FILE_NOT_EXIST = 3;

    /**
     * Returned by createImageAttach when the thumbnail and the big-image attachment are both null,
     * so there is nothing to generate.
     */
    private static final int CHECK_ATTACHMENT_FAILED = 4;

    /**
     * Returned when no local copy could be reused and the payload has no source path to generate
     * the attachment from (image srcPath, voice or web-link src, or videoPath).
     */
    private static final int SRC_IS_NULL = 5;

    /**
     * Returned by createThumb when the resized thumbnail could not be written to disk.
     */
    private static final int CREATE_THUMB_FAILED = 6;

    /**
     * Returned by createBig when copying a GIF or writing the compressed big image throws.
     */
    private static final int CREATE_FILE_FAILED = 7;

    /**
     * Returned by createOrigin and copyOrigin when the original-size image cannot be written.
     */
    private static final int CREATE_ORIGIN_FAILED = 8;

    /**
     * Returned when the combined thumbnail, big and origin generation fails, or when copying a
     * voice, web-link or short-video source throws.
     */
    private static final int HANDLE_ATTACHMENT_FAILED = 9;

    /**
     * Returned by createShortVideoAttach and createVoiceAttach when a required attachment object
     * is missing.
     */
    private static final int ATTACHMENT_IS_NULL = 10;

    /**
     * Returned by assembleAttachment for an attachment without a fileId; the receiving switch
     * treats this as "attachment not available".
     */
    private static final int ASSEMBLE_ATTACHMENT_FAILED = 11;

    /**
     * Maps a folder path to its File object so createDir builds each File once. It is only read
     * and written inside the synchronized createDir, so the instance lock guards it.
     */
    private HashMap<String, File> fileCache;

    /**
     * The service router sends protocol callbacks (online, offline and history messages, undo,
     * read sync, receipts, red packets) to this instance. The two GodsEye watches deliver
     * InnerNotifyEvent to onGroupNotify and FriendApplyEvent to onFriendApply, whose "*"
     * ActionToken accepts any action.
     */
    public ChatMsgServiceImpl() {
        fileCache = new HashMap<>();
        // Registration happens in the constructor, so incoming messages reach this class only
        // after an instance has been built.
        ServiceRouter.registerHandler(IChatMsgHandler.class, this);
        GodsEye.global().watch(GodsEye.focusOn(InnerNotifyEvent.class))
                .assignTo(this);
        GodsEye.global().watch(GodsEye.focusOn(FriendApplyEvent.class))
                .assignTo(this);
    }

    /**
     * Turns a group notify event into a local, already-read notice message and stores it in the
     * group's table. Because the message has no server counterpart, its id, sequence and time are
     * produced locally.
     */
    @ActionToken(action = "*")
    void onGroupNotify(InnerNotifyEvent event) {
        // These three notify types produce no local message at all; every other type, including
        // RED_PACKET_RECEIVED from the red-packet handlers below, is stored.
        if (event.getNotifyType() == NotifyTypeDef.GROUP_NOTICE_CHANGE || event.getNotifyType() == NotifyTypeDef.GROUP_BUDDY_QUIT || event.getNotifyType() == NotifyTypeDef.GROUP_BUDDY_KICKED) {
            return;
        }
        // The id comes from CinHelper.getHexUUID rather than from the server, since no server
        // message exists for a notice.
        ZHMessage msg = new ZHMessage(CinHelper.getHexUUID());
        // The group id fills both sender and target: insertOrReplaceMessage rejects a sender id of
        // 0 or less, and the target decides which table the row goes to.
        msg.setSenderId(event.getGroupId());
        msg.setTargetId(event.getGroupId());
        msg.setDirection(MsgDirection.RECEIVE);
        msg.setStatus(MsgStatus.READ);
        // A sequence of 0 makes insertOrReplaceMessage assign one: 1 in a table it has just
        // created, otherwise the largest stored msg_sequence plus one, for example 58 when the
        // largest is 57.
        msg.setSequence(0);
        long notifyTime = event.getNotifyTime();
        // A notify time of 0 or less falls back first to the server time from SystemService and,
        // if that call fails, to the device clock.
        if (notifyTime <= 0) {
            ZHResult<Long> serverTimeResult = ZHClientBlack.service(SystemService.class).getSeverTime();
            if (serverTimeResult.isSuc()) {
                msg.setTime(serverTimeResult.result());
            } else {
                msg.setTime(System.currentTimeMillis());
            }
        } else {
            msg.setTime(notifyTime);
        }
        InnerNotifyPayload payload = new InnerNotifyPayload();
        payload.setContent(event.getMsgContent());
        payload.setNotifyType(event.getNotifyType());
        msg.setPayload(payload);
        // The event is published only after a successful insert, so listeners never see a notice
        // that is missing from the table.
        ZHResult<Void> result = insertOrReplaceMessage(msg);
        if (result.isSuc()) {
            //发布事件
            MsgReceiveEvent msgReceiveEvent = new MsgReceiveEvent();
            msgReceiveEvent.setTargetId(msg.getTargetId());
            msgReceiveEvent.setMsg(msg, false);
            GodsEye.global().publish(GodsEye.possessOn(msgReceiveEvent));
        }
    }

    /**
     * Writes the friend-apply summary into the new friend's conversation as a text message once an
     * application is agreed. Every other event type is ignored.
     */
    @ActionToken(action = "*")
    void onFriendApply(FriendApplyEvent event) {
        if (event.type() == IFriendApplyEvent.EventType.AGREE) {
            // The summary is the only content of the text payload, so without it no message is
            // built and the failure is logged.
            if (TextUtils.isEmpty(event.info().summary())) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND)
                        .content("申请通过后构造本地消息时无最新摘要消息"));
                return;
            }
            ZHMessage msg = new ZHMessage(CinHelper.getHexUUID());
            // When the application was received, the peer is the sender and the message starts
            // UNREAD. When it was sent by the logged-in user, the user is the sender and the
            // message is stored as already SUCCESS, because it is never sent over the network.
            if (event.info().direction() == ApplyDirection.RECEIVE) {
                msg.setSenderId(event.info().targetId());
                msg.setTargetId(event.info().targetId());
                msg.setDirection(MsgDirection.RECEIVE);
                msg.setStatus(MsgStatus.UNREAD);
            } else {
                // For the sending side the login user is required to fill the sender id; without a
                // logged-in user nothing is stored.
                ZHResult<ZHUser> loginUserResult = ZHClientBlack.service(SystemService.class).getLoginZHUser();
                if (!loginUserResult.isSuc()) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND)
                            .content("申请通过后构造本地消息时无登录用户"));
                    return;
                }
                msg.setSenderId(loginUserResult.result().getId());
                msg.setTargetId(event.info().targetId());
                msg.setDirection(MsgDirection.SEND);
                msg.setStatus(MsgStatus.SUCCESS);
            }
            // Sequence 0 again leaves numbering to insertOrReplaceMessage (1 for a new table,
            // otherwise max + 1).
            msg.setSequence(0);
            // The apply record's update time is preferred; 0 or less falls back to server time,
            // then to the device clock, as in onGroupNotify.
            long updateTime = event.info().updateTime();
            if (updateTime <= 0) {
                ZHResult<Long> serverTimeResult = ZHClientBlack.service(SystemService.class).getSeverTime();
                if (serverTimeResult.isSuc()) {
                    msg.setTime(serverTimeResult.result());
                } else {
                    msg.setTime(System.currentTimeMillis());
                }
            } else {
                msg.setTime(updateTime);
            }
            TextPayload payload = new TextPayload();
            payload.setContent(event.info().summary());
            msg.setPayload(payload);
            // As in onGroupNotify, the receive event is published only when the row was written.
            ZHResult<Void> result = insertOrReplaceMessage(msg);
            if (result.isSuc()) {
                //发布事件
                MsgReceiveEvent msgReceiveEvent = new MsgReceiveEvent();
                msgReceiveEvent.setTargetId(msg.getTargetId());
                msgReceiveEvent.setMsg(msg, false);
                GodsEye.global().publish(GodsEye.possessOn(msgReceiveEvent));
            }
        }
    }

    /**
     * Requests a page of server history for one peer through MsgWorker, passing the logged-in
     * user's id. The messages themselves come back through onMsgHistory; this callback only relays
     * MsgWorker's Long result or error code.
     */
    @Override
    public void fetchMsgHistory(final long peerId, long msgSeq, int pageCount, final ResultCallback<Long> callback) {
        ZHResult<ZHUser> userResult = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        // Without a logged-in user the request is not sent and the callback, if any, gets 201045.
        if (!userResult.isSuc()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_GET_LOGIN_USER)
                    .content("获取历史消息用户未登录"));
            if (callback != null) {
                callback.onFailed(201045, "用户未登录");
            }
            return;
        }
        long selfId = userResult.result().getId();
        // The wrapper callback only adds null checks, so a null callback is allowed here.
        MsgWorker.fetchHistoryMsg(peerId, selfId, msgSeq, pageCount, new ResultCallback<Long>() {
            @Override
            public void onSuccess(Long res) {
                if (null != callback) {
                    callback.onSuccess(res);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                if (null != callback) {
                    callback.onFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Handles one message pushed while online. It returns true when the message was consumed:
     * either it was a receipt handled by updateReceipt, or it was stored. It returns false when
     * attachment assembly or the insert failed.
     */
    @Override
    public boolean onMsgOnline(Msg imMsg) {
        // Holds the value returned at the end; only a successful insert sets it to true.
        boolean result = false;
        // One BusinessLog builder per call. It records the outcome under event MSG, subtype "10",
        // with result "1" or "0" plus an error text.
        BusinessLog log = new BusinessLog();
        // 更新时间管理器。
        if (imMsg.dateTime > 0) {
            SystemServiceImpl.openingServerTime = imMsg.dateTime;
            SystemServiceImpl.openingMachineTime = SystemClock.elapsedRealtime();
        }
        ZHMessage msg = MessageParser.parseReceived(imMsg);
        // Receipt messages (custom subtype 6) that updateReceipt consumes are not stored, so true
        // is returned right away. Passing null means there is no batch to search for the receipt's
        // original message.
        if (updateReceipt(msg, null)) {
            return true;
        }
        // 消息解析
        List<AttachmentInfo> attachInfoList = assembleReceivedMsg(msg);
        // A null list means a required attachment was missing or malformed. The message is dropped
        // and logged with result "0|5", while insert failures below log "0|4".
        if (attachInfoList == null) {
            log.eventId(BusinessEvent.MSG).subType("10").target(msg.getId())
                    .params(MsgLogUtil.getMessageParams(msg)).result("0").err("在线接收消息解析附件信息失败").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_ONLINE).content("在线接收消息解析附件信息失败"));
            result = false;
            ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType("01").target(msg.getId())
                    .param(MsgLogUtil.getMessageParams(msg)).result("0|5"));
        } else {
            // 消息入库
            ZHResult<Void> insertResult = insertOrReplaceMessage(msg);
            if (insertResult.isSuc()) {
                result = true;
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType("01").target(msg.getId())
                        .param(MsgLogUtil.getMessageParams(msg)).result("1"));
                // 下载附件并更新数据库
                publishAndDownload(msg, attachInfoList);
                log.eventId(BusinessEvent.MSG).subType("10").target(msg.getId())
                        .params(MsgLogUtil.getMessageParams(msg)).result("1").write();
            } else {
                result = false;
                log.eventId(BusinessEvent.MSG).subType("10").target(msg.getId())
                        .params(MsgLogUtil.getMessageParams(msg)).result("0").err("插入消息异常").write();
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType("01").target(msg.getId())
                        .param(MsgLogUtil.getMessageParams(msg)).result("0|4"));
            }
        }
        return result;
    }

    /**
     * Decides whether insertOrReplaceMessage writes the message at all. Custom payloads (type 272)
     * with subtype 11 or 13 are reported as stored but never written; every other type and subtype
     * is written.
     */
    private boolean needSaveToDB(ZHMessage msg) {
        boolean result = true;
        // The cast to ICustomPayload relies on type 272 always being carried by a custom payload.
        if (msg.getPayload().getType() == 272) {
            int subType = ((ICustomPayload) msg.getPayload()).getSubType();
            switch (subType) {
                case 11:
                case 13:
                    result = false;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * 更新消息已读状态
     * @param result 如果是离线消息，放入集合里，方便后面筛选是否有已经读取过的回执
     * @return 返回是否有回执，存在则不用继续入库了
     */
    private boolean updateReceipt(ZHMessage msg, List<ZHMessage> result) {
        // Only type 272 with subtype 6 is treated as a receipt; every other message returns false
        // and continues on the normal storing path.
        if (msg.getPayload().getType() == 272) {
            CustomPayload customPayload = (CustomPayload) msg.getPayload();
            switch (customPayload.getSubType()) {
                case 6:
                    // Every subtype-6 message is added to the batch list before its content is
                    // checked. Later receipts in the same batch can then find it by id in the loop
                    // further down.
                    if (result != null) {
                        result.add(msg);
                    }
                    // The receipt body is JSON parsed into ReceiptContent. If it cannot be parsed,
                    // or is not a sync receipt, false is returned and the message is stored like
                    // any other.
                    ReceiptContent receiptContent = GSON.fromJson(customPayload.getContent(), ReceiptContent.class);
                    if (receiptContent == null) {
                        return false;
                    }
                    if (!receiptContent.isSync()) {
                        return false;
                    }
                    // A sync receipt coming from the peer is consumed without any change.
                    if (msg.getDirection() == MsgDirection.RECEIVE) {
                        return true;
                    }
                    //更改和发送人会话聊天框的已读
                    String msgId = receiptContent.getMsgid();
                    // queryMessageById skips deleted rows, and it may also re-parse the message if
                    // it is of type 511 or 271.
                    ZHResult<ZHMessage> queryResult = queryMessageById(msg.getTargetId(), msgId);
                    if (queryResult.isSuc()) {
                        ZHMessage target = queryResult.result();
                        ReceiptContent content = GSON.fromJson(((CustomPayload) target.getPayload()).getContent(), ReceiptContent.class);
                        content.setIsfeedback("true");
                        ((CustomPayload) target.getPayload()).setContent(GSON.toJson(content));
                        ZHResult<Void> updateResult = insertOrReplaceMessage(target);
                        if (!updateResult.isSuc()) {
                            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_UPDATE)
                                    .content("回执同步消息更新失败：msgId:" + msgId + ",peerId:" + msg.getTargetId()));
                        }
                        // The updated original is published so the chat screen can redraw its
                        // receipt state, even when re-saving it failed and was only logged.
                        GodsEye.global().publish(GodsEye.possessOn(target));
                    } else {
                        // When the original is not in the table, it may still be in the current
                        // offline or history batch. Because only subtype-6 messages enter this
                        // list, the match is an earlier receipt of the same batch. It is the same
                        // object that was queued for insertion, so the changed content is what
                        // insertBatchMsg writes; an original that appears later in the batch is
                        // not matched.
                        if (result != null) {
                            for (ZHMessage re : result) {
                                if (re.getId().equals(msgId)) {
                                    ReceiptContent content = GSON.fromJson(((CustomPayload) re.getPayload()).getContent(), ReceiptContent.class);
                                    content.setIsfeedback("true");
                                    ((CustomPayload) re.getPayload()).setContent(GSON.toJson(content));
                                }
                            }
                        }
                    }
                    // Every sync receipt sent by this user ends here with true, so the receipt
                    // itself is never stored.
                    return true;
            }
        }
        return false;
    }

    /**
     * History pages fetched through fetchMsgHistory are handled like offline messages, with the
     * history flag set on the published events.
     */
    @Override
    public List<String> onMsgHistory(List<Msg> imMsgList) {
        return onHandleOfflineKindMsg(true, imMsgList);
    }

    /**
     * hasMore is not used; each offline batch is handled on its own.
     */
    @Override
    public List<String> onMsgOffline(boolean hasMore, List<Msg> imMsgList) {
        return onHandleOfflineKindMsg(false, imMsgList);
    }

    /**
     * 处理离线消息与历史消息对外
     *
     * @param history   是否是历史消息
     * @param imMsgList 消息
     * @return 插入失败的消息msgId
     */
    private List<String> onHandleOfflineKindMsg(boolean history, List<Msg> imMsgList) {
        // 先插入，后通知

        // 消息解析
        int pos;
        // The first message's isHistory flag chooses the insert mode passed to insertBatchMsg (4
        // or 5), the business-log subtype ("04" or "02"), and whether UNREAD messages are stored
        // as READ. For an empty list the non-history values apply, nothing is inserted,
        // insertBatchMsg reports 201071, and an empty list is returned.
        String tag;
        boolean isReadMsg = false;
        if (imMsgList.size() > 0 && imMsgList.get(0).isHistory) {
            pos = 4;
            tag = "04";
            isReadMsg = true;
        } else {
            pos = 5;
            tag = "02";
        }
        // Despite its name, this list ends up holding the ids of messages that were NOT inserted.
        // insertBatchMsg returns the failed rows, and on total failure every parsed id is added.
        // It is the list this method returns.
        List<String> success = new ArrayList<>();
        //最终的消息 key:peerId
        HashMap<Long, List<ZHMessage>> msgHashMap = new HashMap<>();
        // Collects this batch's receipt messages so that updateReceipt can match sync receipts
        // against originals that have not been stored yet.
        ArrayList<ZHMessage> receipts = new ArrayList<>();
        for (Msg imMsg : imMsgList) {
            // Messages handled by updateReceipt are consumed here; they are neither stored nor
            // counted.
            ZHMessage punishMsg = MessageParser.parseReceived(imMsg);
            if (updateReceipt(punishMsg, receipts)) {
                continue;
            }
            List<AttachmentInfo> attachInfoList = assembleReceivedMsg(punishMsg);
            // A message whose attachments cannot be assembled is skipped with result "0|5". The
            // rest of the batch continues.
            if (attachInfoList == null) {
                if (isReadMsg) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_HISTORY_MESSAGE)
                            .content("接收历史消息解析附件信息失败"));
                } else {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_OFFLINE_MSG)
                            .content("离线接收消息解析附件信息失败"));
                }
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType(tag).target(punishMsg.getId())
                        .param(MsgLogUtil.getMessageParams(punishMsg)).result("0|5"));
                continue;
            }

            long peerId = punishMsg.getTargetId();
            // Example: in a history batch, a message parsed as UNREAD is stored as READ, so old
            // history does not raise the unread count. Offline batches keep UNREAD.
            if (isReadMsg && punishMsg.getStatus() == MsgStatus.UNREAD) {
                punishMsg.setStatus(MsgStatus.READ);
            }
            if (msgHashMap.get(peerId) == null) {
                msgHashMap.put(peerId, new ArrayList<ZHMessage>());
            }
            msgHashMap.get(peerId).add(punishMsg);
        }
        // The map can be empty when every message was a receipt or failed assembly; insertBatchMsg
        // then fails with 201071 and the else branch has nothing to log.
        ZHResult<List<ZHMessage>> insertResult = insertBatchMsg(msgHashMap, pos);
        // On success the result lists the rows the provider could not insert. Their ids go into
        // the returned list and are logged "0|4". Every other message is logged "1" and collected
        // per target for publishing.
        if (insertResult.isSuc()) {
            List<ZHMessage> mResult = insertResult.result();
            for (ZHMessage message : mResult) {
                success.add(message.getId());
            }
            HashMap<Long, List<ZHMessage>> msgReceiveHashMap = new HashMap<>();
            Set<Long> msgHashMapKeySet = msgHashMap.keySet();
            for (Long key : msgHashMapKeySet) {
                List<ZHMessage> sub = msgHashMap.get(key);
                for (ZHMessage message : sub) {
                    // The contains check is a linear scan of the failed-id list for each message,
                    // which is fine for batch sizes but grows with the number of failures.
                    if (success.contains(message.getId())) {
                        ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType(tag).target(message.getId())
                                .param(MsgLogUtil.getMessageParams(message)).result("0|4"));
                    } else {
                        if (msgReceiveHashMap.get(key) == null) {
                            msgReceiveHashMap.put(key, new ArrayList<ZHMessage>());
                        }
                        msgReceiveHashMap.get(key).add(message);
                        ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType(tag).target(message.getId())
                                .param(MsgLogUtil.getMessageParams(message)).result("1"));
                    }
                }
            }
            // One MsgReceiveEvent is published per conversation, carrying all of that
            // conversation's newly stored messages; history events are additionally flagged.
            Set<Long> msgReceiveHashMapKeySet = msgReceiveHashMap.keySet();
            for (Long key : msgReceiveHashMapKeySet) {
                MsgReceiveEvent msgReceiveEvent = new MsgReceiveEvent();
                msgReceiveEvent.setTargetId(key);
                msgReceiveEvent.setMsgList(msgReceiveHashMap.get(key), true);
                if (history) {
                    msgReceiveEvent.setHistory(true);
                }
                GodsEye.global().publish(GodsEye.possessOn(msgReceiveEvent));
            }
        } else {
            // When the whole batch insert fails, every grouped message is logged "0|4" and its id
            // returned, so the caller sees the entire batch as not inserted.
            Set<Long> msgHashMapKeySet = msgHashMap.keySet();
            for (Long key : msgHashMapKeySet) {
                List<ZHMessage> sub = msgHashMap.get(key);
                for (ZHMessage message : sub) {
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType(tag).target(message.getId())
                            .param(MsgLogUtil.getMessageParams(message)).result("0|4"));
                    success.add(message.getId());
                }
            }
        }
        return success;
    }

    /**
     * 1、创建消息相关文件夹
     * 2、装配本地消息附件信息
     * 3、存入附件表等待下载
     */
    private List<AttachmentInfo> assembleReceivedMsg(ZHMessage msg) {
        // Prepares a received message's attachments. It creates the local folder, gives each
        // attachment a local id and file name, and builds an AttachmentInfo for each usable one.
        // Every built info is written to the attachment table in one batch at the end. It returns
        // the infos that must be downloaded now, or null when the message must be dropped.
        int payloadType = msg.getPayload().getType();

        // 附件存储路径
        String base64Sender = Base64.encode(String.valueOf(msg.getSenderId()).getBytes());
        String sender = base64Sender + File.separator;
        String base64To = Base64.encode(String.valueOf(msg.getTargetId()).getBytes());
        String to = base64To + File.separator;

        // Receives the infos whose file is not yet local (status 3 in assembleAttachment);
        // publishAndDownload downloads these in the background.
        List<AttachmentInfo> waitDownloadAttachs = new ArrayList<>();
        // Receives every info built for the message, whether downloaded or still pending; these
        // are all inserted into the attachment table.
        List<AttachmentInfo> senArchiveFileList = new ArrayList<>();

        // 获取每条消息的具体类型
        switch (payloadType) {
            case 257: {
                // 聊天图片消息

                // 创建目录
                ImagePayload imgPayload = (ImagePayload) msg.getPayload();
                String imgPath = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + sender + to;
                createDir(imgPath);

                // Set once any of thumbnail, big image or origin could be assembled; with none of
                // them the image message is rejected.
                boolean imageExist = false;
                boolean isGif = false;
                Attachment thumbImg = imgPayload.getThumb();
                Attachment file = imgPayload.getFile();
                Attachment originSource = imgPayload.getOrigin();
                // Whether the big image is a GIF is decided from the sender's file name before
                // that name is overwritten below, so the local copy keeps the .gif suffix.
                if (file != null && !TextUtils.isEmpty(file.getName())) {
                    String name = file.getName().toLowerCase();
                    if (name.endsWith(".gif")) {
                        isGif = true;
                    }
                }
                if (thumbImg != null) {
                    // Each attachment gets a fresh local id from MsgUtil.getFileId with a kind
                    // suffix, and the local file name is that id plus an extension.
                    thumbImg.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                    thumbImg.setName(thumbImg.getId() + ".jpg");
                    // The thumbnail is left in the wait list, so when it is not already local it
                    // is the only part of an image message downloaded right away.
                    ZHResult<AttachmentInfo> attaRet = assembleAttachment(thumbImg, imgPath, waitDownloadAttachs, false);
                    if (attaRet.isSuc()) {
                        imageExist = true;
                        senArchiveFileList.add(attaRet.result());
                    }
                

                }
                if (file != null) {
                    file.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_IMAGE"));
                    file.setName(isGif ? file.getId() + ".gif" : file.getId() + ".jpg");
                    ZHResult<AttachmentInfo> attaRet = assembleAttachment(file, imgPath, waitDownloadAttachs, false);
                    if (attaRet.isSuc()) {
                        // The big image is taken out of the wait list again; it is recorded in the
                        // attachment table but not downloaded here. remove finds it because it is
                        // the same object just added.
                        waitDownloadAttachs.remove(attaRet.result());
                        senArchiveFileList.add(attaRet.result());
                        imageExist = true;
                    }
                }
                // The origin is optional; when its fileId is empty it is skipped without affecting
                // imageExist.
                if (originSource != null && !TextUtils.isEmpty(originSource.getFileId())) {
                    originSource.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_SRCIMAGE"));
                    originSource.setName(originSource.getId() + ".jpg");
                    ZHResult<AttachmentInfo> attaRet = assembleAttachment(originSource, imgPath, waitDownloadAttachs, false);
                    if (attaRet.isSuc()) {
                        senArchiveFileList.add(attaRet.result());
                        waitDownloadAttachs.remove(attaRet.result());
                        imageExist = true;
                        // The payload's src points at the local origin path, whether or not the
                        // file is there yet.
                        imgPayload.setSrc(imgPath + originSource.getName(), true);
                    }
                }
                // 没有任何可用的图片附件
                if (!imageExist) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_DOWNLOAD_ATTACHMENT).content("收到图片消息附件为空：msgId:" + msg.getId() + ",peerId:" + msg.getTargetId()));
                    return null;
                }
                break;
            }
            case 258: {

                // 创建目录
                String voicePath = ContextUtil.DirectoryBuilder.DIR_DATA_VOICE + sender + to;
                createDir(voicePath);
                VoicePayload voicePayload = (VoicePayload) msg.getPayload();
                Attachment voiceAttachment = voicePayload.getVoice();
                // A voice message needs an attachment of type 2 with a fileId; otherwise the whole
                // message is rejected.
                if (!checkDownloadAttachment(voiceAttachment, msg.getId(), msg.getTargetId(), 2, payloadType)) {
                    return null;
                }
                voiceAttachment.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_SOUND"));
                voiceAttachment.setName(voiceAttachment.getId() + ".amr");
                // Unlike the image case, a voice message that cannot be assembled is rejected
                // outright.
                ZHResult<AttachmentInfo> attaRet = assembleAttachment(voiceAttachment, voicePath, waitDownloadAttachs, false);
                if (attaRet.isSuc()) {
                    senArchiveFileList.add(attaRet.result());
                } else {
                    return null;
                }
                break;
            }
            case 259: {
                // 图文消息
                ImageTextPayload imgTextPayload = (ImageTextPayload) msg.getPayload();

                List<IImageTextEntity> imgEntitylist = imgTextPayload.getList();

                // A list with no entries rejects the message; missing or empty images on single
                // entries are skipped instead.
                if (imgEntitylist == null || imgEntitylist.size() <= 0) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_DOWNLOAD_ATTACHMENT).content("收到图文消息附件为空:" + msg.getId() + ",peerId:" + msg.getTargetId()));
                    return null;
                }

                // 创建目录
                String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + sender + to;
                createDir(path);

                for (IImageTextEntity iImageTextEntity : imgEntitylist) {
                    ImageTextEntity entity = (ImageTextEntity) iImageTextEntity;
                    if (entity != null) {
                        // Each entry's image goes into the wait list when it is not local;
                        // failures of single entries are ignored.
                        Attachment thumbImg = entity.getImage();
                        if (thumbImg != null && !TextUtils.isEmpty(thumbImg.getFileId())) {
                            thumbImg.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                            thumbImg.setName(thumbImg.getId() + ".jpg");
                            ZHResult<AttachmentInfo> attaRet = assembleAttachment(thumbImg, path, waitDownloadAttachs, false);
                            if (attaRet.isSuc()) {
                                senArchiveFileList.add(attaRet.result());
                            }
                        }

                        Attachment pushImg = entity.getPushImage();
                        if (pushImg != null && !TextUtils.isEmpty(pushImg.getFileId())) {
                            pushImg.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                            pushImg.setName(pushImg.getId() + ".jpg");
                            // The push image is passed a null list, so it is recorded in the
                            // attachment table but never queued for download here.
                            ZHResult<AttachmentInfo> attaRet = assembleAttachment(pushImg, path, null, false);
                            if (attaRet.isSuc()) {
                                senArchiveFileList.add(attaRet.result());
                            }
                        }
                    }
                }
                break;
            }
            case 265: {
                // 网页分享消息
                // 创建目录
                String linkPath = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + sender + to;
                createDir(linkPath);
                Attachment linkImg = ((WebLinkPayload) msg.getPayload()).getImage();
                // A web link without an image is accepted. An image that is present must have a
                // fileId and type 1, otherwise the message is rejected.
                if (linkImg != null) {
                    if (TextUtils.isEmpty(linkImg.getFileId())) {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_DOWNLOAD_ATTACHMENT).content("收到图文消息附件为空:" + msg.getId() + ",peerId:" + msg.getTargetId()));
                        return null;
                    }
                    if (linkImg.getType() != 1) {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_DOWNLOAD_ATTACHMENT).content("收到网页分享消息附件类型为空:" + msg.getId() + ",peerId:" + msg.getTargetId()));
                        return null;
                    }
                    linkImg.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                    linkImg.setName(linkImg.getId() + ".jpg");
                    ZHResult<AttachmentInfo> attaRet = assembleAttachment(linkImg, linkPath, waitDownloadAttachs, false);
                    if (!attaRet.isSuc()) {
                        return null;
                    }
                    senArchiveFileList.add(attaRet.result());
                }
                break;
            }
            case 268: {
                // 公众号图文消息
                // 创建目录
                String imgTextPath = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + sender + to;
                createDir(imgTextPath);

                // 设置封面图路径
                PublicForwardPayload imgTextPayload = (PublicForwardPayload) msg.getPayload();
                Attachment picToForward = imgTextPayload.getImage();

                // Here a failed check skips the cover without rejecting the message. Only a cover
                // that passes the check but cannot be assembled returns null.
                if (checkDownloadAttachment(picToForward, msg.getId(), msg.getTargetId(), 1, payloadType)) {
                    picToForward.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                    picToForward.setName(picToForward.getId() + ".jpg");
                    ZHResult<AttachmentInfo> attaRet = assembleAttachment(picToForward, imgTextPath, waitDownloadAttachs, false);
                    // The cover path is set on the payload before the assembly result is checked,
                    // so it is filled even when null is returned next.
                    imgTextPayload.setSrcPath(imgTextPath + picToForward.getName());
                    if (!attaRet.isSuc()) {
                        return null;
                    }
                    senArchiveFileList.add(attaRet.result());
                }
                break;
            }
            case 271: {
                // 合并转发消息，逐条装配其中各消息的附件
                for (IMergePayload.MergedMessage mergedMessage : ((MergePayload) msg.getPayload()).getMergedMsgList()) {
                    ZHMessage mergedMsg = (ZHMessage) mergedMessage.message;
                    String mergedMsgId = mergedMsg.getId();
                    long mergedTargetId = mergedMsg.getTargetId();
                    IMsgPayload mergedPayload = mergedMsg.payload;
                    switch (mergedPayload.getType()) {
                        case 257: {
                            String imgPath = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + sender + to;
                            createDir(imgPath);
                            ImagePayload imgPayload = (ImagePayload) mergedPayload;
                            Attachment thumbImg = imgPayload.getThumb();
                            if (thumbImg != null && !TextUtils.isEmpty(thumbImg.getFileId())) {
                                thumbImg.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                                thumbImg.setName(thumbImg.getId() + ".jpg");
                                ZHResult<AttachmentInfo> attaRet = assembleAttachment(thumbImg, imgPath, waitDownloadAttachs, true);
                                if (attaRet.isSuc()) {
                                    senArchiveFileList.add(attaRet.result());
                                }
                            }
                            Attachment file = imgPayload.getFile();
                            if (file != null && !TextUtils.isEmpty(file.getFileId())) {
                                String suffix = !TextUtils.isEmpty(file.getName())
                                        && file.getName().toLowerCase().endsWith(".gif") ? ".gif" : ".jpg";
                                file.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_IMAGE"));
                                file.setName(file.getId() + suffix);
                                ZHResult<AttachmentInfo> attaRet = assembleAttachment(file, imgPath, waitDownloadAttachs, true);
                                if (attaRet.isSuc()) {
                                    senArchiveFileList.add(attaRet.result());
                                }
                            }
                            Attachment originSource = imgPayload.getOrigin();
                            if (originSource != null && !TextUtils.isEmpty(originSource.getFileId())) {
                                originSource.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_SRCIMAGE"));
                                originSource.setName(originSource.getId() + ".jpg");
                                ZHResult<AttachmentInfo> attaRet = assembleAttachment(originSource, imgPath, waitDownloadAttachs, true);
                                if (attaRet.isSuc()) {
                                    imgPayload.setSrc(ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + sender + to
                                            + originSource.getName(), true);
                                    senArchiveFileList.add(attaRet.result());
                                }
                            }
                            break;
                        }
                        case 258: {
                            String voicePath = ContextUtil.DirectoryBuilder.DIR_DATA_VOICE + sender + to;
                            createDir(voicePath);
                            Attachment voiceAttachment = ((VoicePayload) mergedPayload).getVoice();
                            // In the merged case a voice attachment that fails the type-2 check
                            // only ends this entry's handling (break leaves the inner switch).
                            if (!checkDownloadAttachment(voiceAttachment, mergedMsgId, mergedTargetId, 2, payloadType)) {
                                break;
                            }
                            voiceAttachment.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_SOUND"));
                            voiceAttachment.setName(voiceAttachment.getId() + ".amr");
                            ZHResult<AttachmentInfo> attaRet = assembleAttachment(voiceAttachment, voicePath, waitDownloadAttachs, true);
                            if (attaRet.isSuc()) {
                                senArchiveFileList.add(attaRet.result());
                            }
                            break;
                        }
                        case 259: {
                            String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + sender + to;
                            createDir(path);
                            // Unlike the top-level 259 case, the entry list is iterated without a
                            // null check.
                            for (IImageTextEntity iImageTextEntity : ((ImageTextPayload) mergedPayload).getList()) {
                                ImageTextEntity entity = (ImageTextEntity) iImageTextEntity;
                                Attachment thumbImg = entity.getImage();
                                if (checkDownloadAttachment(thumbImg, mergedMsgId, mergedTargetId, 1, payloadType)) {
                                    thumbImg.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                                    thumbImg.setName(thumbImg.getId() + ".jpg");
                                    ZHResult<AttachmentInfo> attaRet = assembleAttachment(thumbImg, path, waitDownloadAttachs, true);
                                    if (attaRet.isSuc()) {
                                        senArchiveFileList.add(attaRet.result());
                                    }
                                }
                            }
                            break;
                        }
                        case 265: {
                            String linkPath = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + sender + to;
                            createDir(linkPath);
                            Attachment linkImg = ((WebLinkPayload) mergedPayload).getImage();
                            // Merged web links must have an image with a fileId and type 1 for
                            // anything to be recorded; otherwise the entry is skipped quietly.
                            if (linkImg != null && !TextUtils.isEmpty(linkImg.getFileId()) && linkImg.getType() == 1) {
                                linkImg.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                                linkImg.setName(linkImg.getId() + ".jpg");
                                ZHResult<AttachmentInfo> attaRet = assembleAttachment(linkImg, linkPath, waitDownloadAttachs, true);
                                if (attaRet.isSuc()) {
                                    senArchiveFileList.add(attaRet.result());
                                }
                            }
                            break;
                        }
                        case 268: {
                            String imgTextPath = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + sender + to;
                            createDir(imgTextPath);
                            PublicForwardPayload imgTextPayload = (PublicForwardPayload) mergedPayload;
                            Attachment picToForward = imgTextPayload.getImage();
                            if (checkDownloadAttachment(picToForward, mergedMsgId, mergedTargetId, 1, payloadType)) {
                                picToForward.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                                picToForward.setName(picToForward.getId() + ".jpg");
                                ZHResult<AttachmentInfo> attaRet = assembleAttachment(picToForward, imgTextPath, waitDownloadAttachs, true);
                                if (attaRet.isSuc()) {
                                    imgTextPayload.setSrcPath(imgTextPath + picToForward.getName());
                                    senArchiveFileList.add(attaRet.result());
                                }
                            }
                            break;
                        }
                        case 277: {
                            String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + sender + to;
                            createDir(path);
                            ShortVideoPayload shortVideoPayload = (ShortVideoPayload) mergedPayload;
                            Attachment thumbImg = shortVideoPayload.getFile();
                            if (thumbImg != null && !TextUtils.isEmpty(thumbImg.getFileId())) {
                                thumbImg.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                                thumbImg.setName(thumbImg.getId() + ".jpg");
                                ZHResult<AttachmentInfo> attaRet = assembleAttachment(thumbImg, path, waitDownloadAttachs, true);
                                if (attaRet.isSuc()) {
                                    senArchiveFileList.add(attaRet.result());
                                }
                            }
                            Attachment video = shortVideoPayload.getVideo();
                            if (video != null && !TextUtils.isEmpty(video.getFileId())) {
                                video.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_VIDEO"));
                                video.setName(video.getId() + ".mp4");
                                ZHResult<AttachmentInfo> attaRet = assembleAttachment(video, path, waitDownloadAttachs, true);
                                if (attaRet.isSuc()) {
                                    senArchiveFileList.add(attaRet.result());
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            }
            case 277: {
                // 视频短片
                // 创建目录
                ShortVideoPayload shortVideoPayload = (ShortVideoPayload) msg.getPayload();
                String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + sender + to;
                createDir(path);

                // Set once the cover or the video could be assembled; with neither the message is
                // rejected.
                boolean shortVideoExist = false;
                Attachment thumbImg = shortVideoPayload.getFile();
                Attachment file = shortVideoPayload.getVideo();
                if (thumbImg != null) {
                    thumbImg.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                    thumbImg.setName(thumbImg.getId() + ".jpg");
                    // The cover (getFile) stays in the wait list and is downloaded right away when
                    // missing locally.
                    ZHResult<AttachmentInfo> attaRet = assembleAttachment(thumbImg, path, waitDownloadAttachs, false);
                    if (attaRet.isSuc()) {
                        shortVideoExist = true;
                        senArchiveFileList.add(attaRet.result());
                    }
                }
                if (file != null) {
                    file.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_VIDEO"));
                    file.setName(file.getId() + ".mp4");
                    ZHResult<AttachmentInfo> attaRet = assembleAttachment(file, path, waitDownloadAttachs, false);
                    if (attaRet.isSuc()) {
                        // The video is removed from the wait list as the big image is for
                        // pictures: recorded, but not downloaded here.
                        waitDownloadAttachs.remove(attaRet.result());
                        senArchiveFileList.add(attaRet.result());
                        shortVideoExist = true;
                    }
                }
                if (!shortVideoExist) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_DOWNLOAD_ATTACHMENT).content("收到图片消息附件为空：msgId:" + msg.getId() + ",peerId:" + msg.getTargetId()));
                    return null;
                }
                break;
            }
            // Payload types with no case here, such as text, have no attachments and return an
            // empty list.
            default:

                break;
        }
        // 附件信息入库
        if (!senArchiveFileList.isEmpty()) {
            AttachmentService attachmentService = ZHClientBlack.service(AttachmentService.class);
            attachmentService.insertBatchAttachment(senArchiveFileList);
        }
        return waitDownloadAttachs;
    }

    /**
     * 装配附件信息
     *
     * @return 装配好的附件信息，附件没有fileId时返回失败
     */
    private ZHResult<AttachmentInfo> assembleAttachment(Attachment attachment, String path, List<AttachmentInfo> infoList, boolean addToWaitDownListDirectly) {
        // Without a fileId there is nothing to download or copy, so the attachment is reported as
        // failed.
        if (TextUtils.isEmpty(attachment.getFileId())) {
            return new ZHResult<>(ASSEMBLE_ATTACHMENT_FAILED, "装配附件失败");
        }
        // The info's local path is the folder plus the name set by the caller, for example folder
        // + id + ".jpg".
        AttachmentInfo info = new AttachmentInfo(attachment);
        String newPath = path + attachment.getName();
        info.setPath(newPath);
        // The true flag makes checkAttachFileExist look only at copies already TRANSFERRED. It
        // copies a matching file to newPath and returns 2, returns 3 when there is none, 1 for an
        // empty fileId, or 4 when copying threw.
        int status = checkAttachFileExist(attachment, newPath, true);
        // A reused copy is already complete, so its size comes from the copied file and the info
        // is marked TRANSFERRED with transferredSize equal to the full length.
        if (status == 2) {
            File file = new File(newPath);
            attachment.setSize(file.length());
            info.setSize(file.length());
            info.setStatus(AttachmentStatus.TRANSFERRED);
            info.setTransferredSize(file.length());
        } else if (status == 3 && infoList != null && !addToWaitDownListDirectly) {
            // 只有还没初始化完成的附件信息加入等待下载列表中
            if (info.getType() != 5) {
                infoList.add(info);
            }
        }
        // The info is returned as a success even when the file is neither local nor queued, so
        // callers record it in the attachment table in every case past the fileId check.
        return new ZHResult<>(info);
    }

    /**
     * 创建目录
     */
    private synchronized void createDir(String folderPath) {
        // Synchronized because the HashMap is shared by all callers. The existence check runs on
        // every call, so a folder deleted after being cached is created again.
        File dirFile = fileCache.get(folderPath);
        if (dirFile == null) {
            dirFile = new File(folderPath);
            fileCache.put(folderPath, dirFile);
        }
        if (!dirFile.exists()) {
            // The result of mkdirs is not checked; a folder that cannot be created shows up later
            // as copy or save failures.
            dirFile.mkdirs();
        }
    }

    /**
     * 检查能否下载附件
     *
     * @param type       要下载的附件类型
     */
    private boolean checkDownloadAttachment(Attachment attachment, String msgId, long targetId, int type, int payLoadType) {
        // Used by the receiving side before naming and assembling an attachment. It rejects a
        // missing attachment, one whose type differs from the expected one (1 for images, 2 for
        // voice), and one without a fileId, logging the message id and peer for each case.
        if (attachment == null) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_DOWNLOAD_ATTACHMENT).content("收到消息附件为空:" + msgId + ",peerId:" + targetId));
            return false;
        }
        if (attachment.getType() != type) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_DOWNLOAD_ATTACHMENT).content("收到payloadType:" + payLoadType + "消息附件类型不匹配:" + msgId + ",peerId:" + targetId));
            return false;
        }
        if (TextUtils.isEmpty(attachment.getFileId())) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_DOWNLOAD_ATTACHMENT).content("收到payloadType:" + payLoadType + "消息附件Id为空:" + msgId + ",peerId:" + targetId));
            return false;
        }
        return true;
    }

    /**
     * 广播消息并下载消息对应的附件
     */
    private void publishAndDownload(ZHMessage msg, List<AttachmentInfo> attachmentInfo) {
        //广播消息
        MsgReceiveEvent MsgReceiveEvent = new MsgReceiveEvent();
        // The receive event goes out before any download starts, so listeners see the message with
        // its attachments still pending.
        MsgReceiveEvent.setMsg(msg, false);
        MsgReceiveEvent.setTargetId(msg.getTargetId());
        GodsEye.global().publish(GodsEye.possessOn(MsgReceiveEvent));

        //后台下载
        if (attachmentInfo.isEmpty()) {
            return;
        }

        for (AttachmentInfo info : attachmentInfo) {
            if (info == null) {
                continue;
            }
            //后台下载附件
            ZHClientBlack.service(AttachmentService.class).downloadAttachment(info, ResultCallback.EMPTY_CALLBACK);
        }
    }

    /**
     * 插入兼容消息
     */
    void insertCompatMessage(ZHMessage msg) {
        // Writes a message directly, with insert-or-replace on its id. Unlike
        // insertOrReplaceMessage it checks only the target id, assigns no sequence and skips
        // needSaveToDB. Errors are logged and not returned.
        long peerId = msg.getTargetId();
        if (peerId <= 0) {
            return;
        }

        // The table is created on demand, so a conversation's first message can arrive through
        // this path.
        createMsgTable(peerId);
        String tableName = "message" + peerId;

        try {
            InnerProvider.insertOrReplace(getTableUri(tableName), MessageBox.save(msg));
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_INSERT)
                    .content("插入解析后的历史消息异常,messageID:" + msg.getId() + ",messageSequence:" + msg.getSequence() + ",peerId:" + peerId)
                    .stack(e));
        }
    }

    /**
     * 更新消息实体
     */
    private ZHResult<Void> updateZHMessage(ZHMessage msg) {
        // Rewrites a whole existing row, found by msg_id, with MessageBox.save. Both re-parse
        // methods use it to replace a stored message with its freshly parsed form.
        if (msg == null || TextUtils.isEmpty(msg.getId()) || msg.getTargetId() <= 0) {
            if (msg == null) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_UPDATE)
                        .content("更新消息，消息为空"));
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_UPDATE)
                        .content("更新消息参数错误，messageId：" + msg.getId() + "peerId=" + msg.getTargetId()));
            }
            // 201072 means invalid input: null message, empty id or target id of 0 or less.
            return new ZHResult<Void>(201072, "更新消息参数错误");
        }
        long peerId = msg.getTargetId();
        String tableName = "message" + peerId;
        String where = "msg_id=?";
        String[] whereArgs = {msg.getId()};
        try {
            //按消息id更新消息
            int result = InnerProvider.update(getTableUri(tableName), MessageBox.save(msg), where, whereArgs);
            // Only a changed row is published; zero rows means no message with that id exists in
            // the table (201073).
            if (result > 0) {
                GodsEye.global().publish(GodsEye.possessOn(msg));
                return new ZHResult<Void>((Void) null);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_UPDATE)
                        .content("消息更新失败，messageId：" + msg.getId() + "peerId=" + peerId));
                return new ZHResult<Void>(201073, "更新消息失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_UPDATE)
                    .content("消息更新失败，messageId：" + msg.getId() + "peerId=" + peerId));
            return new ZHResult<Void>(201074, "更新消息数据库错误");
        }
    }


    /**
     * Applies a revoke notice from the server. It finds the local message by id, or by sequence
     * when no id is given, marks it REVOKED, deletes its attachments and publishes the message. It
     * ends by always publishing a MessageRevokeEvent carrying the outcome and a reason.
     */
    @Override
    public void onMsgUndo(long targetId, long seq, String msgId) {
        ZLog.D("targetId =" + targetId + " ; Seq =" + seq + " ; msgId =" + msgId);
        // A target of 0 or less, or neither a positive sequence nor an id, is ignored without any
        // event.
        if (targetId <= 0) {
            return;
        }
        if (seq <= 0 && TextUtils.isEmpty(msgId)) {
            return;
        }

        ZHResult<ZHMessage> queryMsgResult;
        // The id lookup is preferred when an id is present. It skips deleted rows and can trigger
        // re-parsing; the sequence lookup also skips deleted rows.
        if (TextUtils.isEmpty(msgId)) {
            queryMsgResult = queryMsgBySequence(seq, targetId);
        } else {
            queryMsgResult = queryMessageById(targetId, msgId);
        }
        boolean undoSuc = false;
        String description = "";
        // 消息在本地存在
        if (queryMsgResult.isSuc()) {
            ZHMessage msg = queryMsgResult.result();
            // 消息未被删除，且未被撤回
            if (msg.getStatus() != MsgStatus.DELETE && msg.getStatus() != MsgStatus.REVOKED) {
                // 这里按服务器序号更新状态
                ZHResult<Void> result = updateStatusByServerSequence(MsgStatus.REVOKED, targetId, msg.getSequence());
                if (result.isSuc()) {
                    //成功则删除附件
                    ZHResult<List<AttachmentInfo>> queryAttachmentsResult = ZHClientBlack.service(AttachmentService.class).queryMessageAttachments(msg);
                    if (queryAttachmentsResult.isSuc()) {
                        ZHClientBlack.service(AttachmentService.class).deleteAttachments(queryAttachmentsResult.result());
                    }

                    undoSuc = true;
                    // 更新消息状态并通知
                    msg.setStatus(MsgStatus.REVOKED);

                    GodsEye.global().publish(GodsEye.possessOn(msg));
                } else {
                    description = result.description();
                }
            } else {
                description = "消息已撤回或已删除";
            }
        } else {
            description = "消息不存在";
        }
        MessageRevokeEvent event = new MessageRevokeEvent();
        event.setTargetId(targetId);
        // The event carries the msgId argument as received, which is empty when the lookup went by
        // sequence.
        event.setMsgId(msgId);
        event.setResult(undoSuc);
        event.setDescription(description);
        GodsEye.global().publish(GodsEye.possessOn(event));
    }

    @Override
    public void onReadSync(List<ReadSyncInfo> list) {
        // Read-sync notices from other devices are applied locally and republished by
        // syncLocalReadMsg.
        syncLocalReadMsg(list);
    }

    /**
     * Wraps a single peer read receipt into a one-entry ReadReceiptEventList keyed by peerId.
     * chatId does not go into the event.
     */
    @Override
    public void onReadReceiptReceived(long peerId, long chatId, long sequence) {
        ReadReceiptEventList readReceiptEventList = new ReadReceiptEventList();
        List<IReadReceiptEvent> IReadReceiptEventList = new ArrayList<>();
        ReadReceiptInfo readReceiptInfo = new ReadReceiptInfo(peerId, sequence);
        IReadReceiptEventList.add(readReceiptInfo);
        readReceiptEventList.setList(IReadReceiptEventList);
        GodsEye.global().publish(GodsEye.possessOn(readReceiptEventList));
    }

    /**
     * Builds an HTML-like notice saying that the user opened a red packet, with the red-packet
     * link taken from message. It is published as an InnerNotifyEvent on chatId, which
     * onGroupNotify can then store as a notice message.
     */
    @Override
    public void onRedPacketReceivedBySelf(long chatId, long senderId, String fspChatId, String message) {
        Log.i("RedPacket", "senderId=" + senderId);
        StringBuilder sb = new StringBuilder();
        ZHResult<ZHUser> ret = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        // When the sender is the user themself the text needs no name lookup; otherwise the
        // sender's show name comes from UserService.
        if (ret.isSuc() && senderId == ret.result().getId()) {
            sb.append("你领取了自己发的<a href=\"");
            sb.append(message);
            sb.append("\">红包</a>");
        } else {
            // If the sender cannot be found, sb stays empty and an event with empty text is still
            // published, unlike onRedPacketReceivedByOther which checks the length.
            ZHResult<ZHUser> fspIdtfyUserResult = ZHClientBlack.service(UserService.class).queryZHUserById(senderId);
            if (fspIdtfyUserResult.isSuc()) {
                sb.append("你领取了");
                sb.append(fspIdtfyUserResult.result().getShowName());
                sb.append("的<a href=\"");
                sb.append(message);
                sb.append("\">红包</a>");
            }
        }
        InnerNotifyEvent InnerNotifyEvent = new InnerNotifyEvent(chatId, sb.toString(), NotifyTypeDef.RED_PACKET_RECEIVED);
        GodsEye.global().publish(GodsEye.possessOn(InnerNotifyEvent));
    }

    /**
     * Handles another member opening the user's red packet. It marks the stored red-packet message
     * as received and publishes a notice naming the receiver. When status is 1 it appends the text
     * saying the packet is fully taken.
     */
    @Override
    public void onRedPacketReceivedByOther(long groupId, long receiverId, String fspChatId, String message, int status) {
        Log.i("RedPacket", "receiverId=" + receiverId);
        StringBuilder sb = new StringBuilder();
        // fspChatId holds the id of the red-packet message in this group's table; without it the
        // stored message is left unchanged.
        if (!TextUtils.isEmpty(fspChatId)) {
            ZHMessage zhMessage;
            ZHResult<ZHMessage> queryMessage = queryMessageById(groupId, fspChatId);
            if (queryMessage.isSuc()) {
                zhMessage = queryMessage.result();
                if (zhMessage.getStatus() != MsgStatus.DELETE) {
                    // 278: 红包消息
                    if (zhMessage.getPayload().getType() == 278) {
                        RedPacketPayload payload = (RedPacketPayload) zhMessage.getPayload();
                        payload.setReceiveStatus(1);
                        ZHClientBlack.service(ChatMsgService.class).updatePayload(zhMessage);
                    }

                }
            }
        }
        // Without the receiver's user record no text is built and, because of the length check
        // below, no notice is published.
        ZHResult<ZHUser> fspIdtfyUserResult = ZHClientBlack.service(UserService.class).queryZHUserById(receiverId);
        if (fspIdtfyUserResult.isSuc()) {
            sb.append(fspIdtfyUserResult.result().getShowName());
            sb.append("领取了你的<a href=\"");
            sb.append(message);
            sb.append("\">红包</a>");
            if (1 == status) {
                sb.append(",你的红包已被领完");
            }
        }
        if (sb.length() > 0) {
            InnerNotifyEvent InnerNotifyEvent = new InnerNotifyEvent(groupId, sb.toString(), NotifyTypeDef.RED_PACKET_RECEIVED);
            GodsEye.global().publish(GodsEye.possessOn(InnerNotifyEvent));
        }
    }

    /**
     * Same as onReadReceiptReceived, but the event is keyed by groupId; the member's peerId and
     * chatId do not go into it.
     */
    @Override
    public void onGrpReadReceiptReceived(long groupId, long peerId, long chatId, long sequence) {
        ReadReceiptEventList readReceiptEventList = new ReadReceiptEventList();
        List<IReadReceiptEvent> iReadReceiptEventList = new ArrayList<>();
        ReadReceiptInfo readReceiptInfo = new ReadReceiptInfo(groupId, sequence);
        iReadReceiptEventList.add(readReceiptInfo);
        readReceiptEventList.setList(iReadReceiptEventList);
        GodsEye.global().publish(GodsEye.possessOn(readReceiptEventList));
    }

    /**
     * Attaches a risk alert to a stored text or @-text message, once. The alert is written only if
     * the payload has no alert value yet and the message is neither revoked nor deleted; any other
     * case is logged.
     */
    @Override
    public void onMsgAlert(long chatId, String msgId, String content, MsgAlertType type) {
        // Empty alert content is ignored before any lookup.
        if (TextUtils.isEmpty(content)) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_ONLINE)
                    .content("在线接收风险消息content为空，messageId = " + msgId + ",targetId =" + chatId));
            return;
        }
        ZHResult<ZHMessage> result = queryMessageById(chatId, msgId);
        if (result.isSuc()) {
            ZHMessage msg = result.result();
            IMsgPayload payload = msg.getPayload();
            if (payload instanceof TextPayload) {
                TextPayload textPayload = (TextPayload) payload;
                if (TextUtils.isEmpty(textPayload.getMsgAlertValue()) && msg.getStatus() != MsgStatus.REVOKED && msg.getStatus() != MsgStatus.DELETE) {
                    textPayload.setMsgAlertType(type);
                    textPayload.setMsgAlertValue(content);
                    // updatePayload persists the serialized payload and publishes the message so
                    // the alert appears on screen.
                    updatePayload(msg);
                } else {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_ONLINE)
                            .content("在线接收风险消息，状态错误,messageId = " + msgId + ",targetId =" + chatId + ",msgsatus = " + msg.getStatus()));
                }
            } else if (payload instanceof AtTextPayload) {
                AtTextPayload atTextPayload = (AtTextPayload) payload;
                if (TextUtils.isEmpty(atTextPayload.getMsgAlertValue()) && msg.getStatus() != MsgStatus.REVOKED && msg.getStatus() != MsgStatus.DELETE) {
                    atTextPayload.setMsgAlertType(type);
                    atTextPayload.setMsgAlertValue(content);
                    updatePayload(msg);
                } else {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_ONLINE)
                            .content("在线接收风险消息，状态错误,messageId = " + msgId + ",targetId =" + chatId + ",msgsatus = " + msg.getStatus()));
                }
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_ONLINE)
                        .content("在线接收风险消息，消息类型错误,messageId = " + msgId + ",targetId =" + chatId));
            }
        } else {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_ONLINE)
                    .content("在线接收风险消息，消息不存在,messageId = " + msgId + ",targetId =" + chatId));
        }

    }

    /**
     * Syncs a red packet's receive status from the server. The lookup uses the message argument as
     * the message id in chatId's table; fspChatId and receiverId are not read.
     */
    @Override
    public void onRedPacketStatusChanged(long chatId, long receiverId, String fspChatId, String message, int status) {
        ZLog.D("RedPacket status = " + status);
        ZHResult<ZHMessage> queryMessage = queryMessageById(chatId, message);
        if (queryMessage.isSuc()) {
            ZHMessage zhMessage = queryMessage.result();
            if (zhMessage.getStatus() != MsgStatus.DELETE) {
                // 278: 红包消息
                if (zhMessage.getPayload().getType() == 278) {
                    RedPacketPayload payload = (RedPacketPayload) zhMessage.getPayload();
                    // Writing only when the status differs avoids a needless update and publish
                    // when the same status arrives twice.
                    if (payload.getReceiveStatus() != status) {
                        payload.setReceiveStatus(status);
                        updatePayload(zhMessage);
                    }
                }

            }
        }
    }

    /**
     * Every table operation in this class addresses the provider through this URI, which is the
     * fixed provider authority followed by the table name, for example "message7".
     */
    private Uri getTableUri(String tableName) {
        return Uri.parse("content://com.feinno.teatalkavsdk.guagua.user/" + tableName);
    }

    /**
     * Returns the newest visible message of a conversation, by local sequence. uploadMsgReadState
     * and uploadPublicReadState use its msg_sequence as the read version.
     */
    @Override
    public ZHResult<ZHMessage> getLastMsg(long targetId) {
        //校验合法性
        if (targetId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_LAST_MESSAGES_GET)
                    .content("查询会话最新消息参数错误 targetId:" + targetId));
            return new ZHResult<ZHMessage>(201063, "查询会话最新消息参数错误");
        }
        //拼接表名
        String tableName = "message" + targetId;
        final int limit = 1;
        // The two arguments fill the two "!=?" placeholders, so drafts and locally deleted rows
        // are excluded.
        String[] whereArgs = {String.valueOf(MsgStatus.DRAFT.getValue()), String.valueOf(MsgStatus.DELETE.getValue())};
        Cursor cursor = null;
        //查询数据库
        try {
            // The ORDER BY and LIMIT clauses are appended to the selection string itself, because
            // the query call takes no separate order or limit argument here.
            cursor = InnerProvider.query(getTableUri(tableName),
                    null,
                    //消息状态为草稿和本地删除的消息都不显示
                    "msg_status" + "!=?" + " and " + "msg_status" + "!=?" +
                            //按照消息的本地排序号降序排列
                            " order by " + "msg_local_sequence" + " desc" + " limit " + limit, whereArgs, null);

            // An empty table gives 201064. A table that does not exist makes the query throw and
            // gives 201065.
            if (cursor.moveToNext()) {
                ZHMessage msg = MessageBox.restore(cursor);
                return new ZHResult<ZHMessage>(msg);
            } else {
                return new ZHResult<ZHMessage>(201064, "会话中不存在消息！");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_LAST_MESSAGES_GET)
                    .content("查询会话最新消息异常")
                    .stack(e));
            return new ZHResult<ZHMessage>(201065, "查询会话最新消息异常");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Marks messages REVOKED in bulk, given target id → msg_sequence values. It first reads each
     * message so that it can publish the updated objects. It returns the total number of rows
     * changed across all tables.
     */
    @Override
    public ZHResult<Integer> updateBatchRevoke(Map<Long,List<Long>> deleteMap) {
        if(deleteMap!=null&&deleteMap.size()>0){
            List<ZHMessage> successList=new ArrayList<>();
            int result=0;
            //先更新数据库，再更新UI内容
            ContentValues values=new ContentValues();
            // One ContentValues is shared by every table, since only msg_status changes.
            values.put("msg_status",MsgStatus.REVOKED.getValue());
            for(Long targetId:deleteMap.keySet()){
                Uri uri=getTableUri("message"+targetId);
                List<String[]> args=new ArrayList<>();
                // One argument array per sequence lets InnerProvider.updateBatch run the same
                // "msg_sequence=?" update for each of them.
                for(Long sequence:deleteMap.get(targetId)){
                    args.add(new String[]{Long.toString(sequence)});
                    // The lookup happens before the update and skips deleted rows; messages not
                    // found are still updated if a row matches, but are not published.
                    ZHResult<ZHMessage> rs=queryMsgBySequence(sequence,targetId);
                    //添加到成功列表
                    if(rs.isSuc()){
                        successList.add(rs.result());
                    }
                }
                try {
                    String whereClause="msg_sequence"+"=?";
                    // An exception for one table is logged and the loop goes on with the next
                    // target, so earlier tables stay updated.
                    result+= InnerProvider.updateBatch(uri,values,whereClause,args);
                }catch (Exception e){
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_UNDO_MSG)
                            .content("批量更新撤回状态异常")
                            .stack(e)
                            .level(ErrLevel.ERROR));
                }
            }
            // Publishing depends on the total only. Once any row changed, every message found
            // before the updates is published as REVOKED, including ones from a table whose update
            // threw.
            if(result>0){
                //更新UI
                if(successList!=null&&successList.size()>0){
                    for(ZHMessage zhMessage:successList){
                        zhMessage.setStatus(MsgStatus.REVOKED);
                        GodsEye.global().publish(GodsEye.possessOn(zhMessage));
                    }
                }
                return new ZHResult<Integer>(result);
            }else{
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_UNDO_MSG)
                        .content("批量更新撤回状态全部失败"));
                return new ZHResult<Integer>(201074,"批量更新撤回状态全部失败！");
            }
        }else{
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_UNDO_MSG)
                    .content("批量更新撤回状态参数错误 map为空"));
            return new ZHResult<Integer>(201073,"批量更新撤回状态参数错误！");
        }
    }

    /**
     * Writes several conversations' messages in one provider call. ignoreOrReplace is passed
     * straight to InnerProvider.insertBatch; the offline handler passes 4 for history batches and
     * 5 otherwise. On success the result lists the messages that could not be inserted, rebuilt
     * from the returned ContentValues.
     */
    @Override
    public ZHResult<List<ZHMessage>> insertBatchMsg(Map<Long, List<ZHMessage>> batchMsgMap, int ignoreOrReplace) {

        // A null or empty map gives 201071, so callers with nothing to insert get a failure result
        // rather than an empty list.
        if (batchMsgMap != null && batchMsgMap.size() > 0) {
            Map<Uri, List<ContentValues>> batchValuesMap = new HashMap<Uri, List<ContentValues>>();
            for (Long targetId : batchMsgMap.keySet()) {
                String tableName = "message" + targetId;

                Uri uri = getTableUri(tableName);
                // Tables are created before the batch call so that the insert never targets a
                // missing table. No sequence is assigned here; messages keep whatever sequence
                // they already carry.
                createMsgTable(targetId);
                List<ContentValues> contentValues = new ArrayList<>();
                batchValuesMap.put(uri, contentValues);
                List<ZHMessage> msgList = batchMsgMap.get(targetId);
                for (ZHMessage msg : msgList) {
                    contentValues.add(MessageBox.save(msg));
                }
            }
            List<ContentValues> failContentValues = InnerProvider.insertBatch(batchValuesMap, ignoreOrReplace);
            // A null list from the provider means nothing was inserted at all (201072); an empty
            // list means everything was.
            if (failContentValues == null) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_INSERT)
                        .content("批量插入消息全部失败"));
                return new ZHResult<List<ZHMessage>>(201072, "批量插入消息全部失败！");
            }
            List<ZHMessage> failMsgList = new ArrayList<>();
            for (ContentValues failValue : failContentValues) {
                failMsgList.add(MessageBox.createZHMessage(failValue));
            }
            return new ZHResult<List<ZHMessage>>(failMsgList);
        } else {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_INSERT)
                    .content("批量插入消息参数为空"));
            return new ZHResult<List<ZHMessage>>(201071, "批量插入消息参数错误！");
        }
    }

    /**
     * Removes a conversation completely. The attachment files and records of all its messages are
     * deleted first, drafts included, and then the table is dropped.
     */
    @Override
    public ZHResult<Void> deleteMsgTable(long targetId) {
        if (targetId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_DELETE_MSG)
                    .content("删除消息表参数错误：targetId:" + targetId));
            return new ZHResult<Void>(201078, "删除消息表参数错误");
        }
        try {
            ZHResult<Void> deleteBack = deleteTargetAttachment(targetId, true);
            // A failure deleting attachments stops the method before the drop, so messages and
            // files stay consistent.
            if (!deleteBack.isSuc()) {
                return new ZHResult<Void>(201079, "删除表失败");
            }
            ProviderExecSQL.deleteTable("message" + targetId);
            return new ZHResult<Void>(null);
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_DELETE_MSG)
                    .content("删除消息表异常").stack(e));
            return new ZHResult<Void>(201080, "删除消息表失败！");
        }
    }

    /**
     * Reads every row of a conversation without any status filter. An exception, such as a missing
     * table, is logged and yields the rows read so far, possibly none.
     */
    private List<ZHMessage> queryAllMessages(long targetId) {
        List<ZHMessage> msgList = new ArrayList<>();
        String tableName = "message" + targetId;
        Cursor cursor = null;
        try {
            cursor = InnerProvider.query(getTableUri(tableName), null, null,
                    null, null);
            while (cursor.moveToNext()) {
                msgList.add(MessageBox.restore(cursor));
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_QUERY_MSGS)
                    .content("查询消息表异常").stack(e).level(ErrLevel.ERROR));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return msgList;
    }

    /**
     * Collects the attachment records of a conversation's messages and deletes them in one call.
     * isAll true includes drafts; false skips them, matching deleteMessagesWithoutDraft, which
     * keeps the draft rows.
     */
    private ZHResult<Void> deleteTargetAttachment(long targetId, boolean isAll) {
        List<ZHMessage> msgList = queryAllMessages(targetId);
        List<AttachmentInfo> attachmentInfoList = new ArrayList<>();
        if (isAll) {
            for (ZHMessage msg : msgList) {
                ZHResult<List<AttachmentInfo>> zhResult = ZHClientBlack.service(AttachmentService.class).queryMessageAttachments(msg);
                if (zhResult.isSuc()) {
                    attachmentInfoList.addAll(zhResult.result());
                }
            }
        } else {
            for (ZHMessage msg : msgList) {
                if (msg.getStatus() != MsgStatus.DRAFT) {
                    ZHResult<List<AttachmentInfo>> zhResult = ZHClientBlack.service(AttachmentService.class).queryMessageAttachments(msg);
                    if (zhResult.isSuc()) {
                        attachmentInfoList.addAll(zhResult.result());
                    }
                }
            }
        }
        // With no attachments found, success is returned without calling AttachmentService.
        if (!ListUtils.isNullorEmpty(attachmentInfoList)) {
            return ZHClientBlack.service(AttachmentService.class).deleteAttachments(attachmentInfoList);
        }
        return new ZHResult<Void>(null);
    }

    /**
     * Counts the conversation's UNREAD rows with a count(*) projection. The status value is built
     * into the selection as a number rather than passed as an argument.
     */
    @Override
    public ZHResult<Integer> getUnReadMsgCount(long targetId) {
        if (targetId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_ALL_UNREAD_COUNT_GET)
                    .content("查询会话未读消息数参数错误 targetId:" + targetId));
            return new ZHResult<Integer>(201066, "查询会话未读消息数参数错误");
        }
        String tableName = "message" + targetId;
        Cursor cursor = null;
        String[] projection = new String[]{"count(*)"};
        String selection = "msg_status = " + (int) MsgStatus.UNREAD.getValue();
        try {
            cursor = InnerProvider.query(getTableUri(tableName), projection, selection,
                    null, null);
            int unReadCount;
            // A count(*) query returns one row even for an empty table, so the else branch is
            // reached only when the provider returns an empty cursor.
            if (cursor.moveToNext()) {
                unReadCount = cursor.getInt(0);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_ALL_UNREAD_COUNT_GET)
                        .content("查询会未读消息数失败:" + targetId));
                return new ZHResult<Integer>(201067, "获取未读消息数失败");
            }
            return new ZHResult<Integer>(unReadCount);
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_ALL_UNREAD_COUNT_GET)
                    .content("获取未读消息数异常 targetId:" + targetId).stack(e));
            return new ZHResult<Integer>(201068, "获取未读消息数异常");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts every row of the table, including drafts, deleted and revoked messages, since no
     * selection is given.
     */
    @Override
    public ZHResult<Integer> getMsgCount(long targetId) {
        if (targetId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_MESSAGES_QUERY)
                    .content("查询会话消息数参数错误 targetId:" + targetId));
            return new ZHResult<Integer>(201066, "查询会话消息数参数错误");
        }
        String tableName = "message" + targetId;
        Cursor cursor = null;
        String[] projection = new String[]{"count(*)"};
        try {
            cursor = InnerProvider.query(getTableUri(tableName), projection, null,
                    null, null);
            int msgCount;
            if (cursor.moveToNext()) {
                msgCount = cursor.getInt(0);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_MESSAGES_QUERY)
                        .content("查询会话消息数失败:" + targetId));
                return new ZHResult<Integer>(201067, "获取会话消息数失败");
            }
            return new ZHResult<Integer>(msgCount);
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_MESSAGES_QUERY)
                    .content("获取会话消息数异常 targetId:" + targetId).stack(e));
            return new ZHResult<Integer>(201068, "获取会话消息数异常");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Clears a conversation but keeps its draft: the attachments of all non-draft rows are deleted
     * first, then the non-draft rows themselves.
     */
    @Override
    public ZHResult<Void> deleteMessagesWithoutDraft(long targetId) {
        if (targetId <= 0) {
            return new ZHResult<Void>(201103, "删除会话所有消息会话id错误 targetId:" + targetId);
        }

        ZHResult<Void> deleteBack = deleteTargetAttachment(targetId, false);
        if (!deleteBack.isSuc()) {
            return new ZHResult<Void>(201101, "删除会话所有消息附件时失败");
        }
        String tableName = "message" + targetId;
        String selection = "msg_status != " + (int) MsgStatus.DRAFT.getValue();
        try {
            int deleteCount = InnerProvider.delete(getTableUri(tableName),
                    selection, null);
            // Deleting zero rows counts as failure (201101), so clearing an already empty
            // conversation reports an error.
            if (deleteCount <= 0) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_ALL_MSG_CLEAR)
                        .content("删除会话所有消息失败！"));
                return new ZHResult<Void>(201101, "删除会话所有消息失败");
            }
            return new ZHResult<Void>(null);
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_ALL_MSG_CLEAR)
                    .content("删除会话所有消息异常！").stack(e));
            return new ZHResult<Void>(201102, "删除会话所有消息异常");
        }
    }

    /**
     * 处理消息体附件
     *
     * @return 需要上传的附件
     */
    private Map<Attachment, String> handleMsgAttach(ZHMessage message, ResultCallback<Void> callback) {
        // Prepares the local files of an outgoing message and returns attachment → local path for
        // everything that must be uploaded. On any failure it reports the error through the
        // callback and returns null, so callers only check for null.
        ZHResult<ZHUser> loginZHUser = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (!loginZHUser.isSuc()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_GET_LOGIN_USER).content("发送消息用户未登录"));
            callback.onFailed(201045, "用户未登录");
            return null;
        }

        long userId = loginZHUser.result().getId();
        // Only the logged-in user may send; a sender id that differs is rejected with 201049.
        if (userId != message.getSenderId()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("发送消息发送者不是用户自己,userId:" + userId + ",senderId : " + message.getSenderId()));
            callback.onFailed(201049, "发送消息发送者不是用户自己");
            return null;
        }
        String user_folder = Base64.encode(String.valueOf(userId).getBytes()) + File.separator;
        String peer_folder = Base64.encode(String.valueOf(message.getTargetId()).getBytes()) + File.separator;
        Map<Attachment, String> map = new HashMap<>();
        switch (message.getPayload().getType()) {
            // These payload types carry no files, so an empty map is returned and the message is
            // sent without uploads.
            case 256:
            case 261:
            case 262:
            case 263:
            case 264:
            case 272:
            case 273: {
                // 不需要附件信息的消息类型
                break;
            }
            case 257: {
                String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + user_folder + peer_folder;
                ImagePayload imagePayload = (ImagePayload) message.getPayload();
                // Reuses existing local copies when possible and otherwise generates thumbnail,
                // big image and origin from the picked source image.
                ZHResult<Map<Attachment, String>> res = createImageAttach(imagePayload, path);

                if (!res.isSuc()) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("发送图片消息生成附件出错 msgId:" + message.getId() + ", peerId:" + message.getTargetId()));
                    callback.onFailed(201048, "生成图片附件是出错");
                    return null;
                }
                map.putAll(res.result());
                break;
            }
            case 258: {
                VoicePayload voicePayload = (VoicePayload) message.getPayload();
                // A voice message must carry its attachment object; the file itself is reused or
                // copied in createVoiceAttach.
                if (voicePayload.getVoice() == null) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("发送语音消息附件为空 msgId:" + message.getId() + ", peerId:" + message.getTargetId()));
                    callback.onFailed(201048, "附件为空");
                    return null;
                }
                String path = ContextUtil.DirectoryBuilder.DIR_DATA_VOICE + user_folder + peer_folder;
                ZHResult<Map<Attachment, String>> res = createVoiceAttach(voicePayload, path);
                if (!res.isSuc()) {
                    callback.onFailed(201048, "生产音频消息附件错误");
                    return null;
                }
                map.putAll(res.result());
                break;
            }
            case 265: {
                WebLinkPayload webLinkPayload = (WebLinkPayload) message.payload;
                //网页链接缩略图可以为空
                if (webLinkPayload.getImage() == null) {
                } else {
                    String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + user_folder + peer_folder;
                    ZHResult<Map<Attachment, String>> res = createWebLinkAttach(webLinkPayload, path);

                    if (!res.isSuc()) {
                        // If the thumbnail cannot be prepared, the image is removed from the
                        // payload and the link is still sent.
                        webLinkPayload.setImage(null);
                        // 网页链接上传失败时，不设置缩略图，让消息仍然发送下去。
                        break;
                    }
                    map.putAll(res.result());
                }
                break;
            }
            // A forwarded article's cover is copied from an already downloaded local file and
            // recorded as TRANSFERRED. It is not put into the map, so nothing is uploaded for it.
            case 268: {
                PublicForwardPayload forwardPayload = (PublicForwardPayload) message.payload;
                Attachment sourceImageAttach = forwardPayload.getImage();
                if (sourceImageAttach == null) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("发送图文转发消息附件为空 msgId:" + message.getId() + ", peerId:" + message.getTargetId()));
                    callback.onFailed(201048, "上传附件为空");
                    return null;
                }
                String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + user_folder + peer_folder;
                createDir(path);
                // The destination is the sender/peer folder plus the attachment's existing name.
                path += sourceImageAttach.getName();
                ZHResult<List<String>> pathsResult = ZHClientBlack.service(AttachmentService.class).queryAttachPath(sourceImageAttach.getFileId());
                if (pathsResult.isSuc()) {
                    String sourcePath = null;
                    // The first listed path whose file exists is the copy source; if none exists,
                    // sourcePath stays null when it reaches the copy call.
                    for (String p : pathsResult.result()) {
                        if (new File(p).exists()) {
                            sourcePath = p;
                            break;
                        }
                    }
                    try {
                        FileUtils.copyFile(sourcePath, path);
                        long length = new File(path).length();
                        sourceImageAttach.setSize(length);
                        AttachmentInfo info = new AttachmentInfo(sourceImageAttach);
                        // Marked TRANSFERRED because the server already has this fileId; only the
                        // new local copy is recorded.
                        info.setStatus(AttachmentStatus.TRANSFERRED);
                        info.setPath(path);
                        ZHClientBlack.service(AttachmentService.class).insertOrReplaceAttachment(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("发送图文转发消息生成附件异常 msgId:" + message.getId() + ", peerId:" + message.getTargetId()).stack(e));
                        callback.onFailed(201048, "生成图文转发附件错误");
                        return null;
                    }
                } else {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("发送图文消息附件不存在 msgId:" + message.getId() + ", peerId:" + message.getTargetId()));
                    callback.onFailed(201048, "上传附件不存在");
                    return null;
                }
                break;
            }
            case 271: {
                // For a merged forward, every sub-message's attachments that were already
                // transferred are copied into the user's folders and recorded as new TRANSFERRED
                // attachments. Nothing is added to the map, so the merged message is sent without
                // uploads.
                MergePayload payload = (MergePayload) message.payload;
                List<IMergePayload.MergedMessage> list = payload.getMergedMsgList();
                String user_folderT = Base64.encode(Long.toString(userId).getBytes()) + File.separator;
                String peer_folderT = Base64.encode(Long.toString(message.getTargetId()).getBytes()) + File.separator;
                int indexA = 0;
                for (IMergePayload.MergedMessage messageTemp : list) {
                    // 默认文件名
                    String fileName = System.nanoTime() + "" + indexA;
                    IMessage subMsg = messageTemp.message;
                    // A sub-message without a payload stops the loop, so later sub-messages are
                    // not handled.
                    if (subMsg.getPayload() == null) {
                        break;
                    }
                    switch (subMsg.getPayload().getType()) {
                        case 257: {
                            ImagePayload imagePayload = (ImagePayload) subMsg.getPayload();
                            Attachment thumb = imagePayload.getThumb();
                            String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + user_folderT + peer_folderT;
                            createDir(path);
                            if (thumb != null) {
                                // Only attachments with a fileId whose record, found by local id,
                                // is TRANSFERRED are copied; the others are left as they are.
                                if (checkMergeAttachment(thumb)) {
                                    // This id is used by checkMergeAttachment only as the lookup
                                    // key; handleMergeAttachment replaces it with a new one
                                    // generated from the suffix passed as its third argument.
                                    thumb.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                                    handleMergeAttachment(thumb, path + fileName + "_Thumb.jpg", "_THUMB");
                                }
                            }
                            Attachment file = imagePayload.getFile();
                            if (file != null) {
                                if (checkMergeAttachment(file)) {
                                    String end = ".jpg";
                                    if (file.getName().toLowerCase().endsWith(".gif")) {
                                        end = ".gif";
                                    }
                                    file.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_IMAGE"));
                                    handleMergeAttachment(file, path + fileName + end, "_IMAGE");
                                }
                            }
                            Attachment origin = imagePayload.getOrigin();
                            if (origin != null) {
                                if (checkMergeAttachment(origin)) {
                                    origin.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_SRCIMAGE"));
                                    handleMergeAttachment(origin, path + fileName + "_Origin.jpg", "_SRCIMAGE");
                                }
                            }
                            break;
                        }
                        case 258: {
                            String path = ContextUtil.DirectoryBuilder.DIR_DATA_VOICE + user_folderT + peer_folderT;
                            createDir(path);
                            VoicePayload voicePayload = (VoicePayload) subMsg.getPayload();
                            Attachment voice = voicePayload.getVoice();
                            if (voice != null) {
                                if (checkMergeAttachment(voice)) {
                                    voice.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_SOUND"));
                                    // The id set just above is replaced inside
                                    // handleMergeAttachment by one generated with the "_THUMB"
                                    // suffix passed here.
                                    handleMergeAttachment(voice, path + fileName + ".amr", "_THUMB");
                                }
                            }
                            break;
                        }
                        case 265: {
                            String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + user_folderT + peer_folderT;
                            WebLinkPayload webLinkPayload = (WebLinkPayload) subMsg.getPayload();
                            Attachment webImage = webLinkPayload.getImage();
                            if (webImage != null) {
                                if (checkMergeAttachment(webImage)) {
                                    webImage.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                                    handleMergeAttachment(webImage, path + fileName + ".jpg", "_THUMB");
                                }
                            }
                            break;
                        }
                        case 259: {
                            String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + user_folderT + peer_folderT;
                            createDir(path);
                            ImageTextPayload imageTextPayload = (ImageTextPayload) subMsg.getPayload();
                            List<IImageTextEntity> entities = imageTextPayload.getList();
                            if (entities == null || entities.size() == 0) {
                                break;
                            }
                            int indexB = 0;
                            // indexB is added to the file name so that several images of one
                            // article entry do not overwrite each other.
                            for (IImageTextEntity entity : entities) {
                                Attachment attachment = ((ImageTextEntity) entity).getImage();
                                if (checkMergeAttachment(attachment)) {
                                    attachment.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                                    handleMergeAttachment(attachment, path + fileName + indexB + ".jpg", "_THUMB");
                                }
                                indexB++;
                            }
                            break;
                        }
                        case 268: {
                            String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + user_folderT + peer_folderT;
                            createDir(path);
                            PublicForwardPayload forwardPayload = (PublicForwardPayload) subMsg.getPayload();
                            Attachment sourceImageAttach = forwardPayload.getImage();
                            if (sourceImageAttach != null) {
                                if (checkMergeAttachment(sourceImageAttach)) {
                                    sourceImageAttach.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                                    handleMergeAttachment(sourceImageAttach, path + fileName + ".jpg", "_THUMB");
                                }
                            }
                            break;
                        }
                        case 277: {
                            ShortVideoPayload shortVideoPayload = (ShortVideoPayload) subMsg.getPayload();
                            Attachment thumb = shortVideoPayload.getFile();

                            String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + user_folderT + peer_folderT;
                            createDir(path);
                            if (thumb != null) {
                                if (checkMergeAttachment(thumb)) {
                                    thumb.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                                    handleMergeAttachment(thumb, path + fileName + "_Thumb.jpg", "_THUMB");
                                }
                            }

                            Attachment file = shortVideoPayload.getVideo();
                            if (file != null) {
                                if (checkMergeAttachment(file)) {
                                    file.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_VIDEO"));
                                    handleMergeAttachment(file, path + fileName + ".mp4", "_VIDEO");
                                }
                            }
                            break;
                        }
                    }
                    indexA++;
                }
                break;
            }
            case 277: {
                ShortVideoPayload shortVideoPayload = (ShortVideoPayload) message.getPayload();
                String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + user_folder + peer_folder;
                ZHResult<Map<Attachment, String>> res = createShortVideoAttach(shortVideoPayload, path);

                if (!res.isSuc()) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("发送短视频消息生成附件出错 msgId:" + message.getId() + ", peerId:" + message.getTargetId()));
                    callback.onFailed(201048, "生成短视频附件是出错");
                    return null;
                }
                map.putAll(res.result());
                break;
            }
            // Payload types not listed above cannot be sent; the callback gets 201047.
            default: {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("不支持该类型消息发送 msgId:" + message.getId() + ", peerId:" + message.getTargetId() + ",msgType =" + message.getPayload().getType()));
                callback.onFailed(201047, "不支持该类型消息发送！");
                return null;
            }
        }
        return map;
    }

    /**
     * Sends a new message. It checks the login and the sender, works out which attachments are
     * already local, prepares the missing ones, then stores, uploads and sends the message through
     * uploadAndSendMsg.
     */
    @Override
    public void sendMsg(ZHMessage message, ResultCallback<Void> callback) {
        ZHResult<ZHUser> loginZHUser = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        // When no user is logged in, the message is still stored, marked FAILED, so it shows as
        // failed and can be resent later.
        if (!loginZHUser.isSuc()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_GET_LOGIN_USER).content("无法发送消息，用户未登录"));
            callback.onFailed(201045, "用户未登录");
            message.setStatus(MsgStatus.FAILED);
            insertOrReplaceMessage(message);
            return;
        }

        // A foreign sender id fails with 201049 and, unlike the login case, nothing is stored.
        if (loginZHUser.result().getId() != message.getSenderId()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("发送消息发送者不是用户自己,senderId : " + message.getSenderId()));
            callback.onFailed(201049, "发送消息发送者不是用户自己");
            return;
        }

        Map<Attachment, String> attachMap = new HashMap<>();
        // isMsgAttachAlready fills attachMap with attachments found locally and returns true when
        // some are still missing. handleMsgAttach then builds a new map, so the found entries are
        // replaced by its result rather than added to it.
        if (isMsgAttachAlready(message, attachMap)) {
            attachMap = handleMsgAttach(message, callback);
            if (attachMap == null) {
                return;
            }
        }
        uploadAndSendMsg(attachMap, message, callback);
    }

    /**
     * 判断消息体中的附件是否已经传输并更新消息体中的附件信息
     *
     * @return 仍有附件需要处理时为 true
     */
    private boolean isMsgAttachAlready(ZHMessage message, Map<Attachment, String> map) {
        // Looks for each attachment's existing local file by local id and puts found ones into
        // map. The return value tells sendMsg whether handleMsgAttach must still prepare files.
        // Types with no case here, such as text, return false with an empty map.
        boolean b = false;
        IMsgPayload payload = message.getPayload();
        switch (payload.getType()) {
            case 257: {
                ImagePayload imagePayload = (ImagePayload) payload;
                // For images, any one found part is enough. Example: when the thumbnail is found,
                // file and origin are merely added to the map if present and the result is false;
                // only when thumbnail, file and origin are all missing is true returned.
                boolean thumb = isAttachExist(imagePayload.getThumb(), map);
                if (thumb) {
                    isAttachExist(imagePayload.getFile(), map);
                    isAttachExist(imagePayload.getOrigin(), map);
                } else {
                    boolean image = isAttachExist(imagePayload.getFile(), map);
                    if (image) {
                        isAttachExist(imagePayload.getOrigin(), map);
                    } else {
                        boolean origin = isAttachExist(imagePayload.getOrigin(), map);
                        b = origin ? false : true;
                    }
                }
                break;
            }
            case 258: {
                VoicePayload voicePayload = (VoicePayload) payload;
                boolean voiceExist = isAttachExist(voicePayload.getVoice(), map);
                b = voiceExist ? false : true;
                break;
            }
            case 265: {
                WebLinkPayload webLinkPayload = (WebLinkPayload) payload;
                boolean attachExist = isAttachExist(webLinkPayload.getImage(), map);
                b = attachExist ? false : true;
                break;
            }
            case 271: {
                MergePayload payload2 = (MergePayload) payload;
                List<IMergePayload.MergedMessage> list = payload2.getMergedMsgList();
                for (IMergePayload.MergedMessage messageTemp : list) {
                    // Sub-messages of a merged forward only add their found attachments to the
                    // map. The method still returns false, so sendMsg uploads whatever was found
                    // and never runs handleMsgAttach for type 271.
                    isMsgAttachAlready((ZHMessage) messageTemp.message, map);
                }
                break;
            }
            case 259: {
                ImageTextPayload imageTextPayload = (ImageTextPayload) payload;
                List<IImageTextEntity> imageTextEntities = imageTextPayload.getList();
                boolean temp = false;
                // temp becomes true at the first entry whose image is found and then stays true,
                // so true is returned only when no entry's image exists locally.
                for (Object obj : imageTextEntities == null ? Collections.emptyList() : imageTextEntities) {
                    ImageTextEntity temp2 = (ImageTextEntity) obj;
                    if (temp || isAttachExist(temp2.getImage(), map)) {
                        temp = true;
                    } else {
                        temp = false;
                    }
                }
                b = temp ? false : true;
                break;
            }
            case 268: {
                PublicForwardPayload forwardPayload = (PublicForwardPayload) payload;
                Attachment sourceImage = forwardPayload.getImage();
                boolean attachExist = isAttachExist(sourceImage, map);
                b = attachExist ? false : true;
                break;
            }
            case 277: {
                ShortVideoPayload shortVideoPayload = (ShortVideoPayload) payload;
                boolean video = isAttachExist(shortVideoPayload.getVideo(), map);
                boolean file = isAttachExist(shortVideoPayload.getFile(), map);
                // A short video counts as ready only when both the video and the cover are found.
                b = video && file ? false : true;
                break;
            }
        }
        ZLog.D("isMsgAttachAlready return:" + b);
        return b;
    }

    /**
     * An attachment counts as present when it has a local id, its record exists, the recorded path
     * is not empty, and the file there exists with a length above zero. Only then is it added to
     * the map with that path.
     */
    private boolean isAttachExist(final Attachment attachment, Map<Attachment, String> attachMap) {
        if (attachment != null && !TextUtils.isEmpty(attachment.getId())) {
            ZHResult<AttachmentInfo> attachmentResult = ZHClientBlack.service(AttachmentService.class)
                    .queryAttachmentById(attachment.getId());
            if (attachmentResult.isSuc()) {
                String attachmentPath = attachmentResult.result().getPath();
                if (!TextUtils.isEmpty(attachmentPath)) {
                    File attachmentFile = new File(attachmentPath);
                    if (attachmentFile.exists() && attachmentFile.length() > 0) {
                        attachMap.put(attachment, attachmentPath);
                        return true;
                    }
                }
            }
        }

        return false;
    }
    /**
     * Checks that a merged sub-message's attachment can be reused: it needs a fileId, and its
     * record, found by local id, must be TRANSFERRED.
     */
    private boolean checkMergeAttachment(Attachment attachment) {
        if(attachment != null && !TextUtils.isEmpty(attachment.getFileId())){
            ZHResult<AttachmentInfo> result = ZHClientBlack.service(AttachmentService.class)
                    .queryAttachmentById(attachment.getId());
            if(result.isSuc() && (result.result().getStatus().equals(AttachmentStatus.TRANSFERRED))){
                return true;
            }
        }
        return false;
    }
    /**
     * 上传附件且发送消息实体
     */
    private void uploadAndSendMsg(Map<Attachment, String> attachMap, final ZHMessage message,
                                  final ResultCallback<Void> callback) {
        // step1:消息入库
        message.setStatus(MsgStatus.SENDING);
        // The message must be stored as SENDING before the stored-message notification and any
        // upload. If storing fails, the callback is told and the method returns.
        final ZHResult<Void> insertMsg = insertOrReplaceMessage(message);
        // The callback gets the insert's own code and description, so the caller sees the database
        // error rather than a send error.
        if (!insertMsg.isSuc()) {
            callback.onFailed(insertMsg.code(), insertMsg.description());
            return;
        }
        // step2:消息入库成功，发送入库成功的通知
        GodsEye.global().publish(GodsEye.possessOn(message));
        // step3:发送附件
        if (attachMap.size() == 0) {
            // 无附件，直接发送消息实体
            sendMsgEntity(message, callback);
        } else {
            // attachList and attachInfos are filled in the same keySet order. uploadAttachments
            // relies on index i in both lists referring to the same attachment when it copies
            // gateway URLs back.
            final List<Attachment> attachList = new ArrayList<>();
            final List<AttachmentInfo> attachInfos = new ArrayList<>();
            for (Attachment attachment : attachMap.keySet()) {
                attachList.add(attachment);
                AttachmentInfo attachInfo = new AttachmentInfo(attachment);
                attachInfo.setPath(attachMap.get(attachment));
                attachInfos.add(attachInfo);
            }
            // 短视频特殊处理
            if (message.getPayload().getType() != 277) {
                uploadAttachments(attachMap, message, callback, attachList, attachInfos);
            } else {
                // 短视频封面、视频入库
                boolean insertSucc = true;
                // Both infos are stored as TRANSFERRING before any upload; a failed insert for
                // either one marks the message FAILED through failVideoSend.
                for (AttachmentInfo attachInfo : attachInfos) {
                    attachInfo.setStatus(AttachmentStatus.TRANSFERRING);
                    insertSucc &= ZHClientBlack.service(AttachmentService.class)
                            .insertOrReplaceAttachment(attachInfo).isSuc();
                }
                if (!insertSucc) {
                    failVideoSend(message, callback);
                    return;
                }

                // 区分视频与视频封面
                final AttachmentInfo video;
                final AttachmentInfo videoCover;
                // The entry whose path ends in "mp4" is the video and the other one is the cover;
                // this depends on there being exactly two entries.
                if (attachInfos.get(0).getPath().endsWith("mp4")) {
                    video = attachInfos.get(0);
                    videoCover = attachInfos.get(1);
                } else {
                    video = attachInfos.get(1);
                    videoCover = attachInfos.get(0);
                }

                // When both already have gateway URLs, for example because they were uploaded in
                // an earlier attempt, the entity is sent without uploading again.
                if (!TextUtils.isEmpty(video.getGatewayUrl()) && !TextUtils.isEmpty(videoCover.getGatewayUrl())) {
                    sendMsgEntity(message, callback);
                } else {
                    // 当视频大小大于10m时，需要压缩视频，并且把压缩后的视频复制到对应的视频路径下
                    final ShortVideoPayload payload = (ShortVideoPayload) message.getPayload();
                    // Compression applies only when the payload asks for it and the file is larger
                    // than 10 * 1024 * 1024 = 10,485,760 bytes. An 8 MB video is uploaded as is.
                    if (payload.isNeedCompress() && (new File(video.getPath())).length() > 10 * 1024 * 1024) {
                        // 将同一个视频生成的压缩视频复制到不同的video目录下
                        File[] compressFiles = new File(ContextUtil.DirectoryBuilder.DIR_DATA_FILE).listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return null != name && name.endsWith(".mp4") && name.contains(
                                        "VID" + payload.getVideoPath().hashCode());
                            }
                        });
                        if (compressFiles != null && compressFiles.length > 0) {
                            try {
                                File file = new File(video.getPath());
                                file.delete();
                                // The reused compressed file replaces the copy at the video's
                                // path, and the info's size is taken from the replaced file before
                                // uploading.
                                FileUtils.copyFile(compressFiles[0].getAbsolutePath(), video.getPath());
                                video.setSize(file.length());
                                uploadAttachments(attachMap, message, callback, attachList, attachInfos);
                            } catch (Exception e) {
                                e.printStackTrace();
                                failVideoSend(message, callback);
                            }
                        } else {
                            // The target name ends in ".temp" while compressing and is renamed to
                            // ".mp4" on success. Only finished files therefore match the ".mp4"
                            // filter above.
                            final String destPath =
                                    ContextUtil.DirectoryBuilder.DIR_DATA_FILE + "VID" + payload.getVideoPath().hashCode()
                                            + "_" + System.currentTimeMillis() + ".temp";
                            VideoCompress.compressVideoMedium(video.getPath(), destPath,
                                    new VideoCompress.CompressListener() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onSuccess() {
                                            // A failed rename is treated like a failed compression
                                            // and calls this listener's onFail.
                                            final String destNewPath = destPath.replace(".temp", ".mp4");
                                            if((new File(destPath)).renameTo(new File(destNewPath))) {
                                                try {
                                                    File file = new File(video.getPath());
                                                    file.delete();
                                                    FileUtils.copyFile(destNewPath, video.getPath());
                                                    video.setSize(file.length());
                                                    ShortVideoPayload payload =
                                                            ((ShortVideoPayload) message.getPayload());
                                                    // Both the info and the payload's video attachment
                                                    // take the compressed size, and the new size is
                                                    // persisted in the attachment record and in the
                                                    // stored payload before uploading.
                                                    payload.getVideo().setSize(file.length());
                                                    ZHClientBlack.service(AttachmentService.class)
                                                            .insertOrReplaceAttachment(video);
                                                    updatePayload(message);

                                                    uploadAttachments(attachMap, message, callback, attachList, attachInfos);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    onFail();
                                                }
                                            }else {
                                                onFail();
                                            }
                                        }

                                        @Override
                                        public void onFail() {
                                            // On failure both attachment records are marked
                                            // FAILED, then the message is marked FAILED and the
                                            // callback gets 201044.
                                            video.setStatus(AttachmentStatus.FAILED);
                                            ZHClientBlack.service(AttachmentService.class).updateAttachment(video);
                                            videoCover.setStatus(AttachmentStatus.FAILED);
                                            ZHClientBlack.service(AttachmentService.class).updateAttachment(videoCover);
                                            failVideoSend(message, callback);
                                        }

                                        @Override
                                        public void onProgress(float percent) {

                                        }
                                    });
                        }
                    } else {
                        uploadAttachments(attachMap, message, callback, attachList, attachInfos);
                    }
                }


            }
        }
    }

    /**
     * Marks a message FAILED. The status is read again first, so a message deleted in the
     * meantime is not switched back to FAILED.
     */
    private void markFailedUnlessDeleted(ZHMessage message) {
        // justQueryMsgById applies no status filter, so a deleted row is still found and can be
        // told apart; if the row is missing entirely nothing is changed.
        ZHResult<ZHMessage> messageResult = justQueryMsgById(message.getTargetId(), message.getId());
        if (messageResult.isSuc() && messageResult.result().getStatus() != MsgStatus.DELETE) {
            message.setStatus(MsgStatus.FAILED);
            // Passing server sequence 0 changes only msg_status. updateZHMessageStatus then
            // publishes the updated row.
            updateZHMessageStatus(MsgStatus.FAILED.getValue(), message.getTargetId(), message.getId(), 0);
        }
    }

    /**
     * Marks a short-video message FAILED, unless it was deleted, and tells the callback with 201044.
     */
    private void failVideoSend(ZHMessage message, ResultCallback<Void> callback) {
        // Used by every short-video failure path so that the status change and the callback code
        // stay the same.
        markFailedUnlessDeleted(message);
        callback.onFailed(201044,
                "发送消息上传视频附件失败,msgId:" + message.getId() +
                        ",targetID:" + message.getTargetId());
    }

    /**
     * Stores each attachment as TRANSFERRING and starts its upload. When the last upload succeeds,
     * it copies the gateway and pre-signed URLs into the payload, saves the payload and sends the
     * message entity.
     */
    private void uploadAttachments(Map<Attachment, String> attachMap, final ZHMessage message,
                                   final ResultCallback<Void> callback, final List<Attachment> attachList,
                                   final List<AttachmentInfo> attachInfos) {
        // Counts down from the number of attachments. Example with three attachments: the first
        // two successes bring it to 2 and 1, and only the third reaches 0 and sends. A failed
        // upload never decrements it, so after any failure the entity is not sent.
        final AtomicInteger uploadSize = new AtomicInteger(attachMap.size());
        for (final AttachmentInfo attachInfo : attachInfos) {
            attachInfo.setStatus(AttachmentStatus.TRANSFERRING);
            ZHResult<Void> insertAttachmentInfo =
                    ZHClientBlack.service(AttachmentService.class)
                            .insertOrReplaceAttachment(attachInfo);
            // When a record cannot be stored, the message is marked FAILED and the loop stops;
            // uploads already started keep running.
            if (!insertAttachmentInfo.isSuc()) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG)
                        .content("上传文件失败"));
                markFailedUnlessDeleted(message);
                callback.onFailed(201044,
                        "发送消息上传文件失败,msgId:" + message.getId() +
                                ",targetID:" + message.getTargetId() + ",filePath" + attachInfo.getPath());
                // Because of the break, attachments after the failed one are neither stored nor
                // uploaded.
                break;
            }
            Log.e("Test", "uploadAttachments>>>"+attachInfo.getFileId());
            ZHClientBlack.service(AttachmentService.class).uploadAttachment(attachInfo, new ResultCallback<Void>() {
                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    // Each failing upload marks the message FAILED and calls the callback, so
                    // several failures give several onFailed calls.
                    markFailedUnlessDeleted(message);
                    callback.onFailed(201044,
                            "发送消息上传文件失败,msgId:" + message.getId() +
                                    ",targetID:" + message.getTargetId() + ",filePath" + attachInfo.getPath());
                }

                @Override
                public void onSuccess(Void data) {
                    if (uploadSize.decrementAndGet() <= 0) {
                        // 给消息设置gateway及preSign的地址
                        boolean isUpdately = false;
                        // Index i is valid in both lists because uploadAndSendMsg filled them
                        // together; attachments without a gateway URL keep their old values.
                        for (int i = 0; i < attachList.size(); i++) {
                            if (!TextUtils.isEmpty(attachInfos.get(i).getGatewayUrl())) {
                                attachList.get(i).setGatewayUrl(attachInfos.get(i).getGatewayUrl());
                                attachList.get(i).setPreSignUrl(attachInfos.get(i).getPreSignUrl());
                                isUpdately = true;
                            }
                        }
                        // The payload is stored again only when a URL changed, so the sent entity
                        // and the stored row carry the same URLs.
                        if (isUpdately) {
                            updatePayload(message);
                        }

                        // 判断登录状态
                        if (!(ZHClientBlack.service(SystemService.class).getLoginZHUser()).isSuc()) {
                            callback.onFailed(201045,
                                    "用户未登录");
                            return;
                        }

                        // 发送消息
                        sendMsgEntity(message, callback);
                    }
                }
            });
        }
    }

    /**
     * The entity is formatted by MessageParser and handed to MsgWorker together with the caller's
     * callback; the stored row keeps the SENDING status set in uploadAndSendMsg.
     */
    private void sendMsgEntity(ZHMessage message, ResultCallback<Void> callback) {
        MsgWorker.sendMsg(MessageParser.format(message), callback);
    }

    /**
     * Sends a batch one message at a time, each starting only after the previous one's send or
     * failure has been reported. The final callback reports success only when every message
     * succeeded.
     */
    @Override
    public void syncSendMsgEntities(final List<ZHMessage> batch,
                                    final ResultCallback<Void> callback) {
        // 本地已成功的消息不再发送: a message stored as SUCCESS is left out of the sequence.
        final List<ZHMessage> messages = new ArrayList<>();
        for (ZHMessage message : batch) {
            ZHResult<ZHMessage> stored = queryMessageById(message.getTargetId(), message.getId());
            if (!stored.isSuc() || stored.result().getStatus() != MsgStatus.SUCCESS) {
                messages.add(message);
            }
        }
        // When every message is already stored as SUCCESS there is nothing to send and success is
        // reported at once.
        if (messages.isEmpty()) {
            callback.onSuccess(null);
            return;
        }
        Map<String, Map<Attachment, String>> attachMaps = new HashMap<>();
        for (ZHMessage message : messages) {
            // Attachments are prepared for all messages before anything is sent. Errors go to the
            // empty callback, so a single failing message fails the whole batch with 201106 before
            // any send.
            Map<Attachment, String> attachMap = handleMsgAttach(message, ResultCallback.EMPTY_CALLBACK);
            attachMaps.put(message.getId(), attachMap);
            if (attachMap == null) {
                callback.onFailed(201106, "按序发送消息参数错误");
                return;
            }
        }

        // An array is used so the anonymous callback can change the flag. It records whether any
        // message failed while the chain goes on.
        final boolean[] isFailed = {false};
        final Map<String, Map<Attachment, String>> finalAttachMaps = attachMaps;
        ResultCallback<Void> callbackTemp = new ResultCallback<Void>() {
            // count is the index of the message whose result the callback is receiving, advanced
            // after each result. Example with three messages: results arrive for index 0, then 1,
            // then 2, and only then is the outer callback called.
            int count = 0;

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                isFailed[0] = true;
                ZHMessage tempMessage = messages.get(count);
                if (tempMessage != null) {
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE)
                            .subType("03")
                            .target(tempMessage.getId())
                            .param(MsgLogUtil.getMessageParams(tempMessage))
                            .result("0"));
                }
                count++;
                if (count < messages.size()) {
                    ZHMessage msgTemp = messages.get(count);
                    // A failed message does not stop the sequence; the next one is started with
                    // the same chaining callback.
                    uploadAndSendMsg(finalAttachMaps.get(msgTemp.getId()), msgTemp, this);
                } else {
                    // When the last message fails, the batch reports 201107 even if all the others
                    // succeeded.
                    callback.onFailed(201107, "按序发送消息，部分发送失败");
                }
            }

            @Override
            public void onSuccess(Void data) {
                ZHMessage tempMessage = messages.get(count);
                if (tempMessage != null) {
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE)
                            .subType("03")
                            .target(tempMessage.getId())
                            .param(MsgLogUtil.getMessageParams(tempMessage))
                            .result("1"));
                }
                count++;
                if (count < messages.size()) {
                    ZHMessage msgTemp = messages.get(count);
                    uploadAndSendMsg(finalAttachMaps.get(msgTemp.getId()), msgTemp, this);
                } else {
                    if (isFailed[0]) {
                        callback.onFailed(201107, "按序发送消息，部分发送失败");
                    } else {
                        callback.onSuccess(null);
                    }
                }
            }
        };
        // The chain starts with the first message; each later one is started from within the
        // callback of the one before.
        uploadAndSendMsg(attachMaps.get(messages.get(0).getId()), messages.get(0), callbackTemp);
    }


    /**
     * key is the target folder. The method first tries to reuse already transferred local copies
     * of the thumbnail, big image and origin. Only if neither thumbnail nor big image was found
     * does it generate all parts from the source image, applying its EXIF rotation.
     */
    private ZHResult<Map<Attachment, String>> createImageAttach(ImagePayload payload, String key) {
        createDir(key);
        Attachment thumb = payload.getThumb();
        Attachment file = payload.getFile();
        Attachment origin = payload.getOrigin();
        if (thumb == null && file == null) {
            return new ZHResult<>(CHECK_ATTACHMENT_FAILED, "缩略图和大图附件均为空");
        }
        Map<Attachment, String> result = new HashMap<>();

        // 处理缩略图
        int transferCode = -1;
        if (thumb != null) {
            transferCode = handleAttachTransfer(key, thumb, result);
        }

        // 处理大图
        int fileTransferCode = -1;
        if (file != null) {
            fileTransferCode = handleAttachTransfer(key, file, result);
        }

        // 处理原图
        int originTransferCode = -1;
        if (null != origin) {
            originTransferCode = handleAttachTransfer(key, origin, result);
        }

        // 处理附件错误
        if (transferCode == 1 || fileTransferCode == 1 || originTransferCode == 1) {
            return new ZHResult<>(FILE_ID_NULL, "发送的图片附件中有fileId为null的情况");

        }

        // 缩略图或大图附件本地已存在
        if (transferCode == 2 || fileTransferCode == 2) {
            return new ZHResult<>(result);
        }

        // 本地没有附件，需从src生成
        String srcPath = payload.getSrcPath();
        if (TextUtils.isEmpty(srcPath)) {
            return new ZHResult<>(SRC_IS_NULL, "附件src为空");
        }

        // 读取图片旋转角度
        int degree = 0;
        try {
            // The EXIF orientation is turned into a rotation in degrees (90, 180 or 270). Any
            // other value keeps 0, and an unreadable file is logged and also treated as 0.
            ExifInterface exifInterface = new ExifInterface(srcPath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_NEW_IMAGE)
                    .content("创建图片消息IO异常")
                    .stack(e));
        }
        ZLog.D(srcPath);



        // 压缩生成附件
        ZHResult<Map<Attachment, String>> thumbRet = createThumb(key, payload, srcPath, degree);
        ZHResult<Map<Attachment, String>> bigRet = createBig(key, payload, srcPath, degree);
        boolean createSuccess = thumbRet.isSuc() && bigRet.isSuc();
        ZHResult<Map<Attachment, String>> originRet = null;
        // 如果使用原图，则生成原图
        if(payload.isOrigin()) {
            if (degree == 0) {
                // 当图片无需旋转时，直接拷贝原图
                originRet = copyOrigin(payload, key);
                createSuccess = createSuccess && originRet.isSuc();
            } else {
                // 当图片需要旋转时按照指定角度将图片压缩生成原图
                originRet = createOrigin(key, payload, srcPath, degree);
                createSuccess = createSuccess && originRet.isSuc();
            }
        }
        if (createSuccess) {
            if (null != thumbRet.result()) {
                result.putAll(thumbRet.result());
            }
            if (null != bigRet.result()) {
                result.putAll(bigRet.result());
            }
            if(null != originRet && null != originRet.result()){
                result.putAll(originRet.result());
            }
            return new ZHResult<>(result);
        } else {
            return new ZHResult<>(HANDLE_ATTACHMENT_FAILED, "处理图片附件失败");
        }
    }

    /**
     * key is the target folder. Cover and video are reused when both have transferred local
     * copies; otherwise both are copied from the payload's cover and video source paths.
     */
    private ZHResult<Map<Attachment, String>> createShortVideoAttach(ShortVideoPayload payload, String key) {
        createDir(key);
        Attachment file = payload.getFile();
        Attachment video = payload.getVideo();
        if (file == null || video == null) {
            return new ZHResult<>(ATTACHMENT_IS_NULL, "附件为空");
        }

        Map<Attachment, String> result = new HashMap<>();
        int videoSuc = handleAttachTransfer(key, video, result);
        int coverSuc = handleAttachTransfer(key, file, result);

        // 处理附件后错误
        if (coverSuc == 1 ||
                videoSuc == 1) {
            return new ZHResult<>(FILE_ID_NULL, "发送的视频附件中有fileId为null的情况");
        }

        // 短视频附件均已存在
        if (videoSuc == 2 && coverSuc == 2) {
            return new ZHResult<>(result);
        }

        // 本地没有附件，从视频及封面源文件复制
        if (TextUtils.isEmpty(payload.getVideoPath())) {
            return new ZHResult<>(SRC_IS_NULL, "发送视频消息videoPath为空");
        }
        String coverPath = key + file.getName();
        String videoPath = key + video.getName();
        try {
            FileUtils.copyFile(payload.getCoverPath(), coverPath);
            FileUtils.copyFile(payload.getVideoPath(), videoPath);
            // Sizes are read from the new copies so that the payload carries the exact byte counts
            // being uploaded.
            video.setSize((new File(videoPath)).length());
            result.put(video, videoPath);
            file.setSize((new File(coverPath)).length());
            result.put(file, coverPath);
            return new ZHResult<>(result);
        } catch (Exception e) {
            e.printStackTrace();
            return new ZHResult<>(HANDLE_ATTACHMENT_FAILED, "处理短视频附件失败");
        }
    }

    /**
     * The transfer path is the folder plus the attachment's name; only a successful copy (code 2)
     * adds the attachment and path to the map.
     */
    private int handleAttachTransfer(String key, Attachment attachment,
                                     Map<Attachment, String> result) {
        String transferPath = key + attachment.getName();
        int flag = checkAttachFileExist(attachment, transferPath, false);
        if (flag == 2) {
            result.put(attachment, transferPath);
        }
        return flag;
    }

    /**
     * 判断消息的附件是否存在
     *
     * @param isTransfer   是否只查询已传输完成的附件
     * @return 1:fileId为空 2:文件存在,已复制到transferPath 3:文件不存在 4:复制文件异常
     */
    private int checkAttachFileExist(Attachment attachment, String transferPath, boolean isTransfer) {
        // An empty fileId returns 1 before any lookup.
        String fileId = attachment.getFileId();
        if (TextUtils.isEmpty(fileId)) {
            // fileID为空,附件不存在,fileID为空附件不能发送
            return 1;
        }

        ZHResult<List<String>> attachPaths;
        // The receiving side (isTransfer true) only considers copies already TRANSFERRED, while
        // the sending side considers every recorded path for the fileId.
        if (isTransfer) {
            attachPaths = ZHClientBlack.service(AttachmentService.class).queryPathByFileIdAndStatus(fileId, AttachmentStatus.TRANSFERRED);
        } else {
            attachPaths = ZHClientBlack.service(AttachmentService.class).queryAttachPath(fileId);
        }

        if (attachPaths.isSuc()) {
            // 3 means "no usable file". On the sending side, an attachment of type 6 or with a
            // positive size starts at 2, so it counts as present even when no listed file exists
            // or every copy throws.
            int errorCode = 3;
            if (!isTransfer && (attachment.getType() == 6 || attachment.getSize() > 0)) {
                errorCode = 2;
            }
            for (String attachPath : attachPaths.result()) {
                File attachmentFile = new File(attachPath);
                if (attachmentFile.exists()) {
                    try {
                        // A file is copied when it exists and, on the receiving side, the
                        // attachment is type 6 or its size equals the file length; on the sending
                        // side, when it is type 6 or its size is positive. Example on receive:
                        // size 2048 and file length 2048 copies and returns 2, while file length
                        // 1000 is skipped and leaves 3.
                        if ((isTransfer && ((attachment.getType() == 6) || attachment.getSize() == attachmentFile.length()))
                                || (!isTransfer) && ((attachment.getType() == 6) || attachment.getSize() > 0)) {
                            // 转发附件或非转发消息
                            FileUtils.copyFile(attachPath, transferPath);
                            errorCode = 2;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed copy sets 4 but the loop goes on, so a later listed file that
                        // copies well still returns 2.
                        errorCode = 4;
                    }
                }
            }
            return errorCode;
        } else {
            return 3;
        }
    }

    /**
     * The first parameter receives the target folder from createImageAttach. Small originals are
     * copied as the thumbnail; otherwise a resized version is rotated and saved.
     */
    private ZHResult<Map<Attachment, String>> createThumb(String msgId, ImagePayload imagePayload, String src, int degree) {
        Bitmap thumbBitmap;

        Attachment thumbAttachment = imagePayload.getThumb();

        // No thumbnail attachment is not an error: the result holds null and createImageAttach
        // adds nothing.
        if (thumbAttachment == null) {
            return new ZHResult<>(null);
        }

        String thumbDir = msgId + thumbAttachment.getName();
        boolean isSuccess = false;

        // Only when sending the original: its size is read without loading pixels. Example: 150 ×
        // 150 = 22,500 pixels is below 40,000, so the file is copied unchanged and unrotated; 300
        // × 200 = 60,000 goes through resizing.
        if (imagePayload.isOrigin()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src, opts);   // 将图片大小加载到内存中
            int pixels = opts.outWidth * opts.outHeight;

            if (pixels > 0 && pixels < 40000) {
                try {
                    FileUtils.copyFile(src, thumbDir);
                    isSuccess = true;
                } catch (Exception e) {
                    isSuccess = false;
                    e.printStackTrace();
                }
            }
        }

        if (!isSuccess) {
            // The resized bytes are decoded and then rotated by the EXIF degree so that the
            // thumbnail shows upright.
            byte[] thumb = BitmapUtils.getResizedImageData(ZHClientBlack.getAppContext(), Uri.parse(src), 75, 200, 200);
            Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length, BitmapUtils.getBitmapOptions());
            thumbBitmap = rotateImage(degree, bitmap);
            String file = FileUtils.saveByteToData(thumbBitmap, thumbDir);
            if (file == null) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_NEW_IMAGE)
                        .content("创建图片缩略图IO存储异常"));
            }
            // A failed save is logged, and the result reports failure.
            isSuccess = file != null;
        }

        // The size is taken from whatever is at the path even after a failed save; the result
        // below still reports failure then.
        File file = new File(thumbDir);
        thumbAttachment.setSize(file.length());

        if (isSuccess) {
            Map<Attachment, String> thumbMap = new HashMap<>();
            thumbMap.put(thumbAttachment, thumbDir);
            return new ZHResult<>(thumbMap);
        }

        return new ZHResult<>(CREATE_THUMB_FAILED, "构建缩略图失败");
    }

    /**
     * The first parameter receives the target folder. A GIF source is copied unchanged so its
     * animation survives; any other image is compressed with 960 * 960 = 921,600 as the size
     * argument and the EXIF degree, using Huffman compression when the configuration enables it.
     */
    private ZHResult<Map<Attachment, String>> createBig(String msgId, ImagePayload imagePayload, String src, int degree) {

        Attachment bigAttachment = imagePayload.getFile();
        if (bigAttachment == null) {
            return new ZHResult<>(null);
        }

        String bigDir = msgId + bigAttachment.getName();
        //如果是 gif 不压缩
        if (src.toLowerCase().endsWith(".gif")) {
            try {
                FileUtils.copyFile(src, bigDir);
                File file = new File(bigDir);
                bigAttachment.setSize(file.length());
                Map<Attachment, String> attachmentStringMap = new HashMap<>();
                attachmentStringMap.put(bigAttachment, bigDir);
                return new ZHResult<>(attachmentStringMap);
            } catch (Exception e) {
                e.printStackTrace();
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_NEW_IMAGE)
                        .content("创建图片消息IO存储异常")
                        .stack(e));
                return new ZHResult<>(CREATE_FILE_FAILED, "创建大图消息io异常");
            }
        }

        if (ZHClientBlack.config().functionProfile.huffmanCompress) {
            // The Huffman path writes the file itself; only reading the size is inside the try.
            HaffmanCompressUtils.compresseAndSaveImage(ZHClientBlack.getAppContext(), src, bigDir, 960 * 960, degree);
            try {
                File file = new File(bigDir);
                bigAttachment.setSize(file.length());
            } catch (Exception e) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_NEW_IMAGE)
                        .content("创建图片消息IO存储异常")
                        .stack(e));
                return new ZHResult<>(CREATE_FILE_FAILED, "构造大图消息io异常");
            }
        } else {
            // The compressed bytes are produced before the try, so an exception during compression
            // is not caught here.
            byte[] bigByte = BitmapUtils.getCompressedImage(ZHClientBlack.getAppContext(), src, 960 * 960, degree);
            try {

                File fileDir = new File(bigDir);

                FileUtils.saveByteToSDCard(ZHClientBlack.getAppContext(), fileDir, bigByte);

                File file = new File(bigDir);
                bigAttachment.setSize(file.length());
            } catch (Exception e) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_NEW_IMAGE)
                        .content("创建图片消息IO存储异常")
                        .stack(e));
                return new ZHResult<>(CREATE_FILE_FAILED, "构造大图消息io异常");
            }
        }

        Map<Attachment, String> attachmentStringMap = new HashMap<>();
        attachmentStringMap.put(bigAttachment, bigDir);
        return new ZHResult<>(attachmentStringMap);
    }

    /**
     * Produces the original-size image with the EXIF rotation applied, for pictures that need
     * rotating; unrotated ones go through copyOrigin instead.
     */
    private ZHResult<Map<Attachment, String>> createOrigin(String msgId, ImagePayload imagePayload, String src, int degree) {
        Attachment originAttachment = imagePayload.getOrigin();
        if (originAttachment == null) {
            return new ZHResult<>(null);
        }
        byte[] bigByte = BitmapUtils.getRotateImage(src, degree);
        String originDir = msgId + originAttachment.getName();
        try {
            File fileDir =new File(originDir);
            FileUtils.saveByteToSDCard(ZHClientBlack.getAppContext(), fileDir, bigByte);

            File file = new File(originDir);
            originAttachment.setSize(file.length());

            Map<Attachment, String> attachmentStringMap = new HashMap<>();
            attachmentStringMap.put(originAttachment, originDir);
            return new ZHResult<>(attachmentStringMap);
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_NEW_IMAGE)
                    .content("创建图片消息IO存储异常")
                    .stack(e));
            return new ZHResult<>(CREATE_ORIGIN_FAILED, "创建原图消息io存储异常");
        }
    }


    /**
     * Copies the source image unchanged as the origin, which keeps its full quality and size. It
     * reads the origin attachment from the payload without a null check.
     */
    private ZHResult<Map<Attachment, String>> copyOrigin(ImagePayload imagePayload, String msgId) {
        Attachment originAttachment = imagePayload.getOrigin();
        String src = imagePayload.getSrcPath();
        String originDir = msgId + originAttachment.getName();

        try {
            FileUtils.copyFile(src, originDir);
            File file = new File(originDir);
            originAttachment.setSize(file.length());

            Map<Attachment, String> attachmentStringMap = new HashMap<>();
            attachmentStringMap.put(originAttachment, originDir);
            return new ZHResult<>(attachmentStringMap);
        } catch (Exception e) {
            return new ZHResult<>(CREATE_ORIGIN_FAILED, "创建原图附件io错误");
        }
    }


    /**
     * Returns the rotated bitmap and recycles the input, so callers must not use the bitmap they
     * passed in after a successful rotation. An angle of 0 returns the input itself.
     */
    private Bitmap rotateImage(int angle, Bitmap bitmap) {

        if (angle == 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Rotation is about the image center; createBitmap with the filter flag sizes the new
        // bitmap to fit the rotated content.
        matrix.setRotate(angle, width / 2, height / 2);

        try {
            Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return bm;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_CREATE)
                    .content("内存溢出")
                    .stack(e));
            //图片太大时会内存溢出，这时不翻转图片
            return bitmap;
        }

    }

    /**
     * Copies the first existing local file recorded for the attachment's fileId to filePath and
     * records it as a new, already TRANSFERRED attachment. The third parameter is the kind suffix
     * used to generate the new local id, not a message id.
     */
    private void handleMergeAttachment(Attachment newDbAttach, String filePath, String msgId) {

        ZHResult<List<String>> result = ZHClientBlack.service(AttachmentService.class).queryAttachPath(newDbAttach.getFileId());

        if (result.isSuc()) {
            List<String> srcPathList = result.result();
            for (String src : srcPathList) {
                File file = new File(src);
                // Paths whose file is missing are skipped; a copy that throws is printed and the
                // next path is tried.
                if (file.exists()) {
                    try {
                        FileUtils.copyFile(src, filePath);
                        newDbAttach.setSize(file.length());
                        // The id is regenerated after the copy, so the stored record never shares
                        // an id with the record it was copied from.
                        newDbAttach.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), msgId));
                        AttachmentInfo attach = new AttachmentInfo(newDbAttach);
                        attach.setStatus(AttachmentStatus.TRANSFERRED);
                        attach.setTransferredSize(newDbAttach.getSize());
                        attach.setPath(filePath);
                        ZHClientBlack.service(AttachmentService.class).insertOrReplaceAttachment(attach);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * msgId holds the target folder. An already transferred local copy of the voice is reused;
     * otherwise the recorded source file is copied into the folder under the attachment's name.
     */
    private ZHResult<Map<Attachment, String>> createVoiceAttach(VoicePayload voicePayload, String msgId) {
        createDir(msgId);
        Attachment voiceAttachment = voicePayload.getVoice();

        if (voiceAttachment == null) {
            return new ZHResult<>(ATTACHMENT_IS_NULL, "附件为空");
        }
        Map<Attachment, String> payloadPaths = new HashMap<>();
        //处理转发
        int rt = handleAttachTransfer(msgId, voiceAttachment, payloadPaths);
        if (rt == 1) {
            return new ZHResult<>(FILE_ID_NULL, "附件id为空");
        }
        if (rt == 2) {
            return new ZHResult<>(payloadPaths);
        }

        String src = voicePayload.getSrc();
        if (TextUtils.isEmpty(src)) {
            return new ZHResult<>(SRC_IS_NULL, "发送语音消息src为空");
        }

        String voiceDir = msgId + voiceAttachment.getName();
        try {
            FileUtils.copyFile(src, voiceDir);
            voiceAttachment.setSize(new File(voiceDir).length());

            payloadPaths.put(voiceAttachment, voiceDir);

            return new ZHResult<>(payloadPaths);
        } catch (Exception e) {
            e.printStackTrace();
            return new ZHResult<>(HANDLE_ATTACHMENT_FAILED, "处理音频附件失败");
        }
    }

    /**
     * msgId holds the target folder. The thumbnail is reused or copied from src, and a copy is
     * accepted only when it exists and is not empty. Failures here make handleMsgAttach drop the
     * image and send the link anyway.
     */
    private ZHResult<Map<Attachment, String>> createWebLinkAttach(WebLinkPayload webLinkPayload, String msgId) {
        createDir(msgId);
        Attachment webLinkAttachment = webLinkPayload.getImage();

        Map<Attachment, String> payloadPaths = new HashMap<>();
        //处理转发
        int rt = handleAttachTransfer(msgId, webLinkAttachment, payloadPaths);
        if (rt == 1) {
            return new ZHResult<>(FILE_ID_NULL, "附件id为空");
        }
        if (rt == 2) {
            return new ZHResult<>(payloadPaths);
        }

        String src = webLinkPayload.getSrc();
        if (TextUtils.isEmpty(src)) {
            return new ZHResult<>(SRC_IS_NULL, "发送语音消息src为空");
        }
        String imageDir = msgId + webLinkAttachment.getName();
        try {
            FileUtils.copyFile(src, imageDir);
            File file = new File(imageDir);
            if (file.exists() && file.length() > 0) {
                webLinkAttachment.setSize(file.length());
                payloadPaths.put(webLinkAttachment, imageDir);
                return new ZHResult<>(payloadPaths);
            } else {
                // 9 is the same value as HANDLE_ATTACHMENT_FAILED, written as a literal.
                return new ZHResult<>(9, "网页附件不存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ZHResult<>(HANDLE_ATTACHMENT_FAILED, "处理网页附件失败");
        }
    }

    /**
     * Reads the largest msg_sequence in a conversation; insertOrReplaceMessage adds one to it for
     * messages that have no sequence yet. Errors are logged and give 0.
     */
    private long getMaxSequence(long sessionId) {
        String tableName = "message" + sessionId;
        String[] projection = new String[]{"max(msg_sequence) as ls"};
        Cursor cursor = null;
        long maxSeq = 0;
        try {
            cursor = InnerProvider.query(getTableUri(tableName), projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    maxSeq = cursor.getLong(cursor.getColumnIndex("ls"));
                }
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_SEQUENCE_GET)
                        .content("查询最大消息序列失败,targetId=" + sessionId));
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_SEQUENCE_GET)
                    .content("查询最大消息序列异常,targetId=" + sessionId)
                    .stack(e));
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return maxSeq;
    }

    /**
     * Same as getMaxSequence but over msg_local_sequence. queryMessagesByParam uses it as the
     * anchor when none is given, and checkOverdueUnreadMsg as the upper bound.
     */
    private long getMaxLocalSeq(long sessionId) {
        String tableName = "message" + sessionId;
        String[] projection = new String[]{"max(msg_local_sequence) as ls"};
        Cursor cursor = null;
        long maxSeq = 0;
        try {
            cursor = InnerProvider.query(getTableUri(tableName), projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    maxSeq = cursor.getLong(cursor.getColumnIndex("ls"));
                }
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_SEQUENCE_GET)
                        .content("查询最大消息序列失败,targetId=" + sessionId));
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_SEQUENCE_GET)
                    .content("查询最大消息序列异常,targetId=" + sessionId)
                    .stack(e));
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return maxSeq;
    }

    /**
     * Creates a conversation's table and its index if missing, and returns true only when it
     * created them. insertOrReplaceMessage uses this to start numbering at 1 in a fresh table.
     */
    private boolean createMsgTable(long sessionId) {
        String tableName = "message" + sessionId;
        if (!ProviderExecSQL.tableIsExist(null, tableName)) {
            // msg_id is the primary key, so insert-or-replace with the same id overwrites the row
            // rather than adding a second one.
            String sql = "CREATE TABLE IF NOT EXISTS message%s (msg_id TEXT PRIMARY KEY,msg_direction INTEGER,msg_content TEXT,msg_type INTEGER,msg_from INT64,msg_to INT64,msg_datatime INT64,msg_thumb_status INTEGER,msg_status INTEGER,msg_file_status INTEGER,msg_read INTEGER,msg_sequence INT64,msg_local_sequence INT64,msg_delete INTEGER,msg_multimedia BLOB,message_listen INTEGER DEFAULT 0,message_at INTEGER DEFAULT 0,message_atuserids TEXT,msg_senderUserId INT64);";
            sql = String.format(sql, sessionId);
            ProviderExecSQL.execSQL(null, sql);
            // Example for session 7: index msg_index_1_7 on message7 over (msg_local_sequence,
            // msg_status), the columns used by the ordered and status-filtered queries.
            String indexSql = "CREATE INDEX IF NOT EXISTS msg_index_1_%s on message%s (msg_local_sequence,msg_status)";
            indexSql = String.format(indexSql, sessionId, sessionId);
            ProviderExecSQL.execSQL(null, indexSql);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Marks every UNREAD message of a conversation as READ. The rows are read first so that each
     * one can be published with its new status after the update.
     */
    @Override
    public ZHResult<Void> updateAllMsgRead(long sessionId) {
        if (sessionId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                    .content("更新会话全部消息已读参数错误,targetId=" + sessionId));
            return new ZHResult<>(201081, "更新会话全部消息已读参数错误");
        }
        String tableName = "message" + sessionId;
        ContentValues values = new ContentValues();
        values.put("msg_status", MsgStatus.READ.getValue());
        String select = "msg_status = ? ";
        String[] selectArgs = new String[]{String.valueOf(MsgStatus.UNREAD.getValue())};

        Cursor cursor = null;

        try {
            // select and selectArgs are shared by the read and the update, so exactly the rows
            // read are the ones updated, barring changes in between.
            cursor = InnerProvider.query(getTableUri(tableName), null, select, selectArgs, null);

            List<ZHMessage> messageList = new ArrayList<>();
            while (cursor.moveToNext()) {
                messageList.add(MessageBox.restore(cursor));
            }

            // No unread messages is reported as a failure (201082), not as an empty success.
            if(messageList.size() > 0) {
                int update = InnerProvider.update(getTableUri(tableName), values, select, selectArgs);
                if (update > 0) {
                    //回调
                    for (ZHMessage message : messageList){
                        message.setStatus(MsgStatus.READ);
                        GodsEye.global().publish(GodsEye.possessOn(message));
                    }
                    return new ZHResult<>(null);
                } else {
                    return new ZHResult<>(201082, "更新会话全部消息已读失败");
                }
            }else{
                return new ZHResult<>(201082, "不存在可以更新为已读的消息");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                    .content("更新会话全部消息已读异常")
                    .stack(e));
            return new ZHResult<>(201083, "更新会话全部消息已读异常");
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Finds a message by id, skipping deleted rows. Stored unknown payloads (type 511) and merged
     * forwards (type 271) are re-parsed before the message is returned, so a lookup can also
     * rewrite the stored row.
     */
    @Override
    public ZHResult<ZHMessage> queryMessageById(long peerId, String messageId) {

        if (peerId <= 0 || TextUtils.isEmpty(messageId)) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_GET_MSG_BY_ID)
                    .content("查询消息参数错误，targetId="+peerId+",msgId="+messageId));
            return new ZHResult<>(201018, "查询消息参数错误");
        }

        final String table = "message" + peerId;
        // The DELETE status is placed into the SQL as a number, while the id is bound as an
        // argument.
        String selection = "msg_id =? and msg_status != " + (int) MsgStatus.DELETE.getValue();
        String[] args = new String[]{messageId};

        Cursor cursor = null;
        try {
            cursor = InnerProvider.query(
                    getTableUri(table),
                    null,
                    selection,
                    args,
                    null);
            if (cursor.moveToNext()) {
                ZHMessage zhMessage = MessageBox.restore(cursor);
                // The re-parse writes through updateZHMessage and publishes; the object returned
                // here is the one restored before that re-parse.
                if (zhMessage.getPayload().getType() == 511) {
                    reParseUnknown(zhMessage);
                } else if (zhMessage.getPayload().getType() == 271) {
                    reParseMergedMessage(zhMessage);
                }
                return new ZHResult<>(zhMessage);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_GET_MSG_BY_ID)
                        .content("查询消息不存在 peerId="+ peerId + " messageId=" + messageId));
                return new ZHResult<>(201016, "查询消息不存在");
            }
        } catch (Exception e) {
            FinLog.e(TAG, "findMessage->");
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_GET_MSG_BY_ID)
                    .content("查询消息异常 peerId="+ peerId + " messageId=" + messageId)
                    .stack(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached only after an exception, since both branches of the try return.
        return new ZHResult<>(201017, "查询消息数据库异常");
    }

    /**
     * 不做消息重新解析
     */
    private ZHResult<ZHMessage> justQueryMsgById(long peerId, String messageId) {
        // Unlike queryMessageById, deleted rows are returned too and nothing is re-parsed.
        // markFailedUnlessDeleted, updateZHMessageStatus and deleteMsg rely on this to see a row's
        // real current status.
        if (peerId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_GET_MSG_BY_ID)
                    .content("查询消息参数错误 peerId="+ peerId + " messageId=" + messageId));
            return new ZHResult<>(201018, "查询消息参数错误");
        }

        final String table = "message" + peerId;

        String selection = "msg_id =? ";

        String[] args = new String[]{messageId};

        Cursor cursor = null;
        try {
            cursor = InnerProvider.query(
                    getTableUri(table),
                    null,
                    selection,
                    args,
                    null);
            if (cursor.moveToNext()) {
                ZHMessage zhMessage = MessageBox.restore(cursor);
                return new ZHResult<>(zhMessage);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_GET_MSG_BY_ID)
                        .content("查询消息不存在 peerId="+ peerId + " messageId=" + messageId));
                return new ZHResult<>(201016, "查询消息不存在");
            }
        } catch (Exception e) {
            FinLog.e(TAG, "findMessage->");
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_GET_MSG_BY_ID)
                    .content("查询消息异常 peerId="+ peerId + " messageId=" + messageId)
                    .stack(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return new ZHResult<>(201017, "查询消息数据库异常");
    }

    /**
     * 重新解析未知消息
     */
    private void reParseUnknown(final ZHMessage zhMessage) {
        // Re-reads the raw bytes kept in an unknown payload with CinMessageReader and MsgParser,
        // so that message kinds this code now understands replace their stored placeholder.
        try {
            UnknownPayload unknownMessage = (UnknownPayload) zhMessage.getPayload();
            final byte[] msg = unknownMessage.data;
            if (msg == null) {
                return;
            }
            MsgParser.MsgHandler msgHandler = new MsgParser.MsgHandler() {
                @Override
                public void onMsg(Msg msg) {
                    // Parsed detail type 252 is left as it is.
                    if (msg.getDetail().getType() == 252) {
                        return;
                    } else if (msg.getDetail().getType() == 996) {
                        //按单据中的msgId撤回并删除本地原消息
                        PublicOderDetail readableDetail =  (PublicOderDetail) msg.getDetail();
                        if (!TextUtils.isEmpty(readableDetail.getMsgId())){
                            ZHResult<ZHMessage> zhResult = queryMessageById(msg.targetId, readableDetail.getMsgId());
                            if (zhResult.isSuc()) {
                                Map<Long, List<Long>> revokeMsgIds = new HashMap<>();
                                List<Long> delSequences = new ArrayList<>();
                                delSequences.add(zhResult.result().getSequence());
                                revokeMsgIds.put(msg.targetId, delSequences);
                                updateBatchRevoke(revokeMsgIds);
                                updateZHMessageStatus(MsgStatus.DELETE.getValue(), msg.targetId,msg.id,0);
                            }
                        }

                        return;
                    }else {
                        // Any other parsed message goes through the same receipt and attachment
                        // steps as a received one, then replaces the stored row with the same id.
                        final ZHMessage msg_ = MessageParser.parseReceived(msg);
                        //接收回执
                        if (updateReceipt(msg_, null)) {
                            return;
                        }
                        List<AttachmentInfo> attachments = assembleReceivedMsg(msg_);
                        if (attachments == null) {
                            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                                    .content("升级未知消息重新解析附件信息失败"));
                            return;
                        }
                        updateZHMessage(msg_);
                    }

                }

            };
            MsgParser.parse(CinMessageReader.parse(msg), msgHandler);
        } catch (Throwable throwable) {
            StringBuilder contentBuilder = new StringBuilder();
            if (throwable instanceof CinException) {
                contentBuilder.append("【消息校验失败】");
            } else {
                contentBuilder.append("【消息解析失败】");
            }
            contentBuilder.append("尝试解析未知消息异常,").append("msgId=").append(zhMessage.getId());
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                    .content(contentBuilder.toString())
                    .stack(throwable));
        }
    }

    /**
     * 重新解析合并消息
     */
    private void reParseMergedMessage(final ZHMessage zhMessage) {
        // Re-parses unknown entries (type 511) inside a merged forward. The new entry list is
        // saved only on the step that brings the counter to zero and has at least one re-parsed
        // entry.
        try {
            final MergePayload mergePayload = (MergePayload) zhMessage.getPayload();
            List<IMergePayload.MergedMessage> mergedMsgList = mergePayload.getMergedMsgList();

            if (mergedMsgList == null || mergedMsgList.isEmpty()) {
                return;
            }

            // countDown starts at the number of entries and drops by one per entry, known or
            // unknown; unKnownMsgCounter counts the entries that were re-parsed.
            final AtomicInteger countDown = new AtomicInteger(mergedMsgList.size());
            final AtomicInteger unKnownMsgCounter = new AtomicInteger();
            final List<IMergePayload.MergedMessage> newList = new ArrayList<>();

            // Example with three entries where only the second is unknown, if each handler runs
            // before the next entry: entry 1 makes the count 2, entry 2 is re-parsed and makes it
            // 1, entry 3 makes it 0 with one re-parsed entry, so the list is replaced and the row
            // rewritten.
            for (final IMergePayload.MergedMessage mergedMessage : mergedMsgList) {
                IMsgPayload payload = mergedMessage.message.getPayload();
                if (payload.getType() == 511) {
                    final UnknownPayload unknownMessage = (UnknownPayload) payload;
                    final byte[] body = unknownMessage.data;
                    MsgParser.MsgHandler msgHandler = new MsgParser.MsgHandler() {
                        @Override
                        public void onMsg(Msg msg) {
                            int count = countDown.decrementAndGet();

                            // Entries that parse to type 252, are consumed as receipts or fail
                            // assembly are left out of newList; their early return skips the final
                            // write even when they bring the counter to zero.
                            if (msg.getDetail().getType() == 252) {
                                return;
                            } else {
                                final ZHMessage msg_ = MessageParser.parseReceived(msg);
                                //接收回执
                                if (updateReceipt(msg_, null)) {
                                    return;
                                }
                                List<AttachmentInfo> attachments = assembleReceivedMsg(msg_);
                                if (attachments == null) {
                                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                                            .content("升级合并消息重新解析附件信息失败"));
                                    return;
                                }
                                mergedMessage.message = msg_;
                                newList.add(mergedMessage);
                                unKnownMsgCounter.addAndGet(1);
                                if (count == 0) {
                                    // The payload is changed in place on the message that was
                                    // looked up and then rewritten through updateZHMessage, which
                                    // publishes it.
                                    mergePayload.setMsgList(newList);
                                    updateZHMessage(zhMessage);
                                }

                            }
                        }
                    };
                    MsgParser.parse(CinMessageReader.parse(body), msgHandler);
                } else {
                    newList.add(mergedMessage);
                    int count = countDown.decrementAndGet();
                    if (count == 0 && unKnownMsgCounter.get() > 0) {
                        mergePayload.setMsgList(newList);
                        updateZHMessage(zhMessage);
                    }
                }
            }
        } catch (Throwable throwable) {
            StringBuilder contentBuilder = new StringBuilder();
            if (throwable instanceof CinException) {
                contentBuilder.append("【消息校验失败】");
            } else {
                contentBuilder.append("【消息解析失败】");
            }
            contentBuilder.append("尝试解析合并消息异常,").append("msgId=").append(zhMessage.getId());
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                    .content(contentBuilder.toString())
                    .stack(throwable));
        }
    }

    /**
     * Rewrites only the msg_multimedia column of many messages, one batched provider update per
     * conversation, leaving deleted rows alone. Success means at least one table changed at least
     * one row.
     */
    @Override
    public ZHResult<Void> updateBatchPayload(Map<Long, List<ZHMessage>> targetId2Msgs) {
        if (targetId2Msgs == null || targetId2Msgs.size() == 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PAYLOAD_UPDATE)
                    .content("更新消息列表为空"));
            return new ZHResult<>(201084, "更新消息附件参数错误");
        }

        String selection = "msg_id=? and msg_status!= " + (int) MsgStatus.DELETE.getValue();
        boolean suc = false;
        for (long peerId : targetId2Msgs.keySet()) {
            List<String[]> args = new ArrayList<>();
            List<ContentValues> contentValues = new ArrayList<>();
            List<ZHMessage> msgs = targetId2Msgs.get(peerId);
            String table = "message" + peerId;
            for (ZHMessage zhMessage : msgs) {
                // Invalid entries are logged and skipped; the rest of that conversation's list is
                // still written.
                if (null == zhMessage || TextUtils.isEmpty(zhMessage.getId()) || zhMessage.getTargetId() <= 0) {
                    if (null == zhMessage) {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PAYLOAD_UPDATE)
                                .content("更新消息payload 消息为空"));
                    } else {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PAYLOAD_UPDATE)
                                .content("更新消息payload 参数错误,peerId="+ zhMessage.getTargetId() + " messageId=" + zhMessage.getId()));
                    }
                    continue;
                }
                String[] arg = new String[]{zhMessage.getId()};
                ContentValues values = new ContentValues();
                //消息多媒体数据
                Record.RecordWriter writer = Record.getWriter();
                zhMessage.payload.writeTo(writer);
                values.put("msg_multimedia", writer.toBytes());


                args.add(arg);
                contentValues.add(values);

            }
            try {
                int row = InnerProvider.updateBatch(getTableUri(table), contentValues, selection, args);
                if (row > 0) {
                    suc = true;
                } else {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PAYLOAD_UPDATE)
                            .content("更新消息payload失败 peerId="+ peerId));
                }

            } catch (Exception e) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PAYLOAD_UPDATE)
                        .content("更新消息payload异常 peerId="+ peerId).stack(e));
            }
        }
        // Once any update succeeded, every message in the map is published, including those whose
        // own table changed nothing.
        if (suc) {
            for (long key : targetId2Msgs.keySet()) {
                List<ZHMessage> msgs = targetId2Msgs.get(key);
                for (ZHMessage zhMessage : msgs) {
                    GodsEye.global().publish(GodsEye.possessOn(zhMessage));
                }
            }
            return new ZHResult<>(null);
        } else {
            return new ZHResult<>(201085, "更新消息payload失败");
        }
    }

    /**
     * Turns messages left in SENDING, for example after a restart, into FAILED so they can be
     * resent. Only rows with msg_type 256 or more are changed.
     */
    @Override
    public ZHResult<Void> resetSendingMsg(long targetId) {
        if (targetId <= 0L) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                    .content("重置发送中消息状态参数错误,targetId="+targetId));
            return new ZHResult<>(201087, "重置发送中消息状态参数错误！");
        }

        final String table = "message" + targetId;
        ContentValues cv = new ContentValues();
        cv.put("msg_status", MsgStatus.FAILED.getValue());
        String selection = "msg_status = ?";
        String args[] = new String[]{String.valueOf(MsgStatus.SENDING.getValue())};
        try {
            int count = InnerProvider.update(
                    getTableUri(table),
                    cv,
                    selection + " and msg_type >= 256",
                    args);
            // Zero changed rows is reported as 201088, so a conversation with nothing in SENDING
            // returns a failure code.
            if (count > 0) {
                return new ZHResult<>(null);
            } else {
                return new ZHResult<>(201088, "重置发送中消息状态失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                    .content("重置发送中消息状态异常").stack(e));
            return new ZHResult<>(201089, "重置发送中消息状态异常");
        }

    }

    /**
     * 删除草稿信息
     *
     * @param peerId 会话ID
     */
    @Override
    public ZHResult<Void> deleteDraftMessage(long peerId) {
        // Removes the conversation's draft rows by status. Attachments are not touched, and having
        // no draft reports 201009.
        if (peerId <= 0L) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_DRAFT_DELETE)
                    .content("删除会话草稿消息参数错误,targetId="+peerId));
            return new ZHResult<>(201104, "删除会话草稿消息参数错误,targetId:" + peerId);
        }

        final String table = "message" + peerId;
        final String selection = "msg_status = ? ";
        final String[] args = new String[]{String.valueOf(MsgStatus.DRAFT.getValue())};
        try {
            int delCount = InnerProvider.delete(getTableUri(table), selection, args);
            if (delCount > 0) {
                return new ZHResult<>(null);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_DRAFT_DELETE)
                        .content("删除草稿信息失败,targetId="+peerId));
                return new ZHResult<>(201009, "删除草稿信息失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_DRAFT_DELETE)
                    .content("删除草稿信息失败,targetId="+peerId).stack(e));
            return new ZHResult<>(201009, "删除草稿信息失败");
        }
    }

    /**
     * 本地消息已读上报
     *
     * @param peerId    会话ID
     * @param versionId 时间点
     */
    private void updateMsgReadToVersion(long peerId, long versionId) {
        // Applies a read position to the local table: every UNREAD row with msg_sequence up to and
        // including versionId becomes READ. Example: with versionId 120, unread rows 118 and 120
        // become READ while 121 stays UNREAD.
        if (peerId <= 0 || versionId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                    .content("同步消息已读参数错误,"+"targetId="+peerId+",versionId="+versionId));
            return;
        }
        final String table = "message" + peerId;
        ContentValues cv = new ContentValues();
        cv.put("msg_status", MsgStatus.READ.getValue());
        String selection = "msg_status = ? and msg_sequence <= ? ";
        String[] args = new String[]{
                String.valueOf(MsgStatus.UNREAD.getValue()),
                String.valueOf(versionId)}; //包含该时间点
        Cursor cursor = null;
        try {
            cursor = InnerProvider.query(
                    getTableUri(table),
                    null,
                    selection,
                    args,
                    null);
            List<ZHMessage> messages = new ArrayList<>();
            while (cursor.moveToNext()) {
                ZHMessage zhMessage = MessageBox.restore(cursor);
                messages.add(zhMessage);
            }
            // The update runs only when rows were found, and each of them is published only after
            // the update reported changes.
            if (messages.size() > 0 && InnerProvider.update(getTableUri(table),
                    cv,
                    selection,
                    args) > 0) {
                for (ZHMessage zhMessage : messages) {
                    zhMessage.setStatus(MsgStatus.READ);
                    // 通知消息状态更新
                    GodsEye.global().publish(GodsEye.possessOn(zhMessage));
                }
            }

        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                    .content("同步消息已读异常").stack(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Persists a changed payload without touching status or sequence, and publishes the message on
     * success. Deleted rows are excluded, so a deleted message's payload is never rewritten.
     */
    @Override
    public ZHResult<Void> updatePayload(ZHMessage message) {

        if (message == null || TextUtils.isEmpty(message.getId()) || message.getTargetId() <= 0) {

            if (message == null) {
                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PAYLOAD_UPDATE)
                        .content("更新消息payload 消息为空"));
            } else {
                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PAYLOAD_UPDATE)
                        .content("更新消息payload 参数错误,peerId=" + message.getTargetId() + " messageId=" + message.getId()));
            }

            return new ZHResult<>(201084, "更新消息附件参数错误");
        }
        String messageId = message.getId();
        String tableName = "message" + message.getTargetId();
        String whereClause = "msg_id=? and "
                + "msg_status!= " + MsgStatus.DELETE.getValue();
        String[] whereArgs = new String[] { messageId };
        ContentValues values = new ContentValues();
        Record.RecordWriter recordWriter = Record.getWriter();
        // The payload is written as Record bytes into msg_multimedia, the same form the other
        // payload updates use.
        message.payload.writeTo(recordWriter);
        byte[] mediaBinary = recordWriter.toBytes();
        values.put("msg_multimedia", mediaBinary);
        try {

            int resCode = InnerProvider.update(getTableUri(tableName), values, whereClause , whereArgs);
            if (resCode > 0) {

                GodsEye.global().publish(GodsEye.possessOn(message));

                return new ZHResult<>(null);
            } else {

                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PAYLOAD_UPDATE)
                        .content("更新消息payload失败 peerId=" + message.getTargetId() + " messageId=" + message.getId()));

                return new ZHResult<>(201085, "更新消息payload失败");
            }
        } catch (Exception e) {

            ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PAYLOAD_UPDATE)
                    .content("更新消息payload异常 peerId=" + message.getTargetId() + " messageId=" + message.getId()).stack(e));

            return new ZHResult<>(201086, "更新消息payload异常");
        }
    }

    /**
     * 修改消息流状态
     */
    @Override
    public ZHResult<Void> updateStatusByServerSequence(MsgStatus status, long peerId, long serverSequence) {

        // Both ids must be positive. The update matches msg_sequence and msg_type 256 or more, and
        // nothing is published here; callers such as onMsgUndo publish themselves.
        if (peerId <= 0 || serverSequence <= 0) {

            ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                    .content("根据时序更新消息状态参数错误 peerId=" + peerId + " serverSeq=" + serverSequence));

            return new ZHResult<>(201027, "根据时序更新消息状态参数错误");
        }
        String tableName = "message" + peerId;
        ContentValues values = new ContentValues();
        values.put("msg_status", status.getValue());
        String[] whereArgs = new String[] { Long.toString(serverSequence) };
        try {
            int res = InnerProvider.update(getTableUri(tableName), values, "msg_sequence=? and " + "msg_type >= 256", whereArgs);

            if (res > 0) {
                return new ZHResult<>(null);
            } else {

                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                        .content("消息状态更新失败，serverSeq：" + serverSequence + ",status=" + status + ",peerId=" + peerId));

                return new ZHResult<>(201025, "消息更新状态失败");
            }
        } catch (Exception e) {

            ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                    .content("更新消息状态异常 status=" + status +" peerId=" + peerId + " serverSeq=" + serverSequence).stack(e));

            return new ZHResult<>(201026, "消息更新状态数据库异常");
        }
    }

    /**
     * 撤销消息
     *
     * @param message  消息实例
     */
    @Override
    public void undoMsg(final ZHMessage message, final ResultCallback<Void> callback) {
        // Rejects a null message, an empty id, or a sender or target of 0 or less with 201024.
        if (message == null || TextUtils.isEmpty(message.getId()) || message.getSenderId() <= 0 || message.getTargetId() <= 0) {
            if (message != null) {
                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_UNDO_MSG)
                        .content("撤回消息失败 messageId:" + message.getId() + " senderId:" + message.getSenderId() + " targetId" + message.getTargetId()));
            } else {
                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_UNDO_MSG).content("撤回消息失败 message is null"));
            }
            callback.onFailed(201024, "错误的撤回消息参数");
        }else {
            // Undoing needs the logged-in user's id for the server request.
            ZHResult<ZHUser> zhzhResult = ZHClientBlack.service(SystemService.class).getLoginZHUser();
            if (!zhzhResult.isSuc()) {
                callback.onFailed(201099, "撤回消息时用户未登录");
                return;
            }
            long uid = zhzhResult.result().getId();
            long peerId = message.getTargetId();
            long sequence = 0l;
            // A sequence of 0 means the message object was not updated after sending, so the
            // stored msg_sequence is read from the table.
            if (0 == message.getSequence()) {
                ZHResult<Long> queryResult = getMsgSequence(message);
                if (queryResult.isSuc()) {
                    sequence = queryResult.result();
                } else {
                    callback.onFailed(201022, "撤销消息失败");
                    return;
                }
            } else {
                sequence = message.getSequence();
            }

            // actionType is 1 only for custom payloads (type 272) with subtype 4, and 0 for
            // everything else.
            int actionType = (message.getPayload().getType() == 272
                    && ((ICustomPayload) message.getPayload()).getSubType() == 4) ? 1 : 0;

            MsgWorker.undoMsg(uid, peerId, sequence, actionType, new ResultCallback<Void>() {

                @Override
                public void onFailed(int code, String reason) {
                    callback.onFailed(201022, "撤销消息失败");
                }

                @Override
                public void onSuccess(Void result) {

                    //撤回消息成功后，将消息对应的附件信息删除
                    ZHResult<List<AttachmentInfo>> zhResult = ZHClientBlack.service(AttachmentService.class).queryMessageAttachments(message);
                    if (zhResult.isSuc()) {
                        ZHClientBlack.service(AttachmentService.class).deleteAttachments(zhResult.result());
                    }

                    //通知应用层，撤销消息成功
                    callback.onSuccess(null);
                }
            });
        }
    }

    /**
     * 撤回消息时获取当前消息在数据库的Sequence
     *
     * @param message 消息对象
     * @return 返回消息的Sequence
     */
    @Override
    public ZHResult<Long> getMsgSequence(ZHMessage message) {
        // Reads the stored msg_sequence of a message by id, ignoring deleted rows. The same checks
        // as undoMsg apply, giving 201028.
        if (message == null || TextUtils.isEmpty(message.getId()) || message.getSenderId() <= 0 || message.getTargetId() <= 0) {

            if (message != null) {
                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_SEQUENCE_GET)
                        .content("获取消息顺序参数错误 messageId:" + message.getId() + " senderId:" + message.getSenderId() + " targetId" + message.getTargetId()));
            } else {
                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_SEQUENCE_GET)
                        .content("获取消息顺序参数错误 message is null"));
            }
            return new ZHResult<>(201028, "错误的撤回消息参数");
        } else {
            long targetId = message.getTargetId();
            String messageId = message.getId();
            String tableName = "message" + targetId;
            String whereClause = "msg_id=? and "
                    + "msg_status!= " + MsgStatus.DELETE.getValue();

            String[] whereArgs = new String[] { messageId };

            Cursor cursor = null;
            try {
                cursor = InnerProvider.query(getTableUri(tableName), null, whereClause, whereArgs, null);

                // -1 marks "no row found". If several rows matched, the last one read would win,
                // but msg_id is the table's primary key.
                long sequence = -1;
                while (cursor.moveToNext()) {
                    sequence = cursor.getLong(cursor.getColumnIndex("msg_sequence"));
                }

                if (sequence != -1) {
                    return new ZHResult<>(sequence);
                } else {

                    ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_SEQUENCE_GET)
                            .content("获取消息顺序失败 messageID：" + messageId + " peerId:" + targetId));
                    return new ZHResult<>(201029, "获取消息顺序失败");
                }
            } catch (Exception e) {
                FinLog.e(TAG, "findMessage->");

                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_SEQUENCE_GET)
                        .content("获取消息顺序数据库异常 peerId=" + targetId + " messageId=" + messageId).stack(e));

                return new ZHResult<>(201030, "获取消息顺序数据库异常");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Finds the first non-deleted row with the given msg_sequence; both values must be positive.
     */
    @Override
    public ZHResult<ZHMessage> queryMsgBySequence(long sequence, long peerId) {
        if (sequence <= 0 || peerId <= 0) {
            ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_QUERY)
                    .content("通过时序获取消息参数错误 peerId:" + peerId + " sequence:" + sequence));
            return new ZHResult<>(201030, "通过时序获取消息参数错误");
        } else {

            String tableName = "message" + peerId;
            String selection = "msg_sequence =? and " + "msg_status != " + MsgStatus.DELETE.getValue();
            String[] selectionArg = new String[] { Long.toString(sequence) };
            Cursor cursor = null;
            try {
                cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArg, null);
                ZHMessage zhzhMessage;
                if (cursor.moveToNext()) {
                    zhzhMessage = MessageBox.restore(cursor);

                    return new ZHResult<>(zhzhMessage);
                } else {
                    ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_QUERY)
                            .content("通过时序获取消息无结果 peerId:" + peerId + " sequence:" + sequence));
                    return new ZHResult<>(201031, "通过时序获取消息无结果");
                }
            } catch (Exception e) {
                e.printStackTrace();

                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_QUERY)
                        .content("根据序列获取消息数据库异常 peerId=" + peerId + " serverSeq=" + sequence).stack(e));

                return new ZHResult<>(201032, "通过时序获取消息数据库异常");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * The main single-message write. It checks the message, skips the custom subtypes needSaveToDB
     * excludes, creates the table if needed, numbers messages without a sequence, then inserts or
     * replaces by id.
     */
    @Override
    public ZHResult<Void> insertOrReplaceMessage(ZHMessage message) {
        if (message == null || TextUtils.isEmpty(message.getId()) || message.getSenderId() <= 0 || message.getTargetId() <= 0) {
            if (message != null) {
                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_INSERT)
                        .content("消息插入参数错误 messageId:" + message.getId() + " senderId:" + message.getSenderId() + " targetId" + message.getTargetId()));
            } else {
                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_INSERT)
                        .content("消息插入参数错误 message is null"));
            }
            return new ZHResult<>(201033, "错误的插入消息参数");
        } else {

            // Excluded subtypes return success without writing, so callers treat them as stored
            // and go on.
            if (!needSaveToDB(message)) {
                return new ZHResult<>(null);
            }
            long peerId = message.getTargetId();
            boolean newMsgTable = createMsgTable(peerId);

            // Example: a message with sequence 0 in an existing table whose largest msg_sequence
            // is 57 gets 58; in a table just created it gets 1.
            if (message.getSequence() <= 0) {
                if (newMsgTable) {
                    message.setSequence(1);
                } else {
                    long maxSequence = getMaxSequence(peerId);
                    message.setSequence(maxSequence + 1);
                }
            }

            String tableName = "message" + peerId;
            try {
                // The provider returns the new row id; a value of 0 or less is reported as 201034.
                long resCode = InnerProvider.insertOrReplace(getTableUri(tableName), MessageBox.save(message));
                if (resCode > 0) {

                    return new ZHResult<>(null);

                } else {

                    ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_INSERT)
                            .content("插入消息失败,返回resCode=" + resCode + ",messageID:" + message.getId() +
                                    ",messageSequence:" + message.getSequence() + ",peerId:" + peerId));

                    return new ZHResult<>(201034, "插入一条消息失败");
                }
            } catch (Exception e) {

                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_INSERT)
                        .content("插入消息异常,messageID:" + message.getId() +
                                ",messageSequence:" + message.getSequence() + ",peerId:" + peerId).stack(e));

                return new ZHResult<>(201035, "插入一条消息数据库异常");
            }
        }
    }

    /**
     * Sets a message's status and, when serverSequence is positive, also its msg_sequence and
     * msg_datatime. The current row is read first so that the whole updated message can be
     * published, and setting DELETE also removes its attachments.
     */
    @Override
    public ZHResult<Void> updateZHMessageStatus(int status, long peerId, String messageId, long serverSequence) {
        if (peerId <= 0 || TextUtils.isEmpty(messageId)) {
            ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                    .content("消息状态更新失败，serverSeq：" + serverSequence + ",status=" + status + ",peerId=" + peerId + ",messageId:" + messageId));

            return new ZHResult<>(201036, "更新消息状态参数错误");
        }

        String tableName = "message" + peerId;
        ZHMessage zhzhMessage;

        // The read uses justQueryMsgById, so a deleted row is found and can still be updated.
        ZHResult<ZHMessage> messageZHResult = justQueryMsgById(peerId, messageId);
        if (messageZHResult.isSuc()) {
            zhzhMessage = messageZHResult.result();
        } else {
            ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                    .content("消息状态更新获取老状态失败，serverSeq：" + serverSequence + ",status=" + status + ",peerId=" + peerId + ",messageId:" + messageId));

            return new ZHResult<>(201037, "更改消息状态，获取老状态失败");
        }

        ContentValues values = new ContentValues();

        values.put("msg_status", status);

        zhzhMessage.setStatus(MsgStatus.typeOfValue(status));
        //更改消息Sequence
        if (serverSequence > 0) {

            values.put("msg_sequence", serverSequence);
            zhzhMessage.setSequence(serverSequence);


            // msg_local_sequence is written back with its stored value, so the local order stays
            // as it was.
            values.put("msg_local_sequence", zhzhMessage.getLocalSequence());

            //更新timestamp为服务端时序
            values.put("msg_datatime", serverSequence);
            zhzhMessage.setTime(serverSequence);
        }
        // Only rows with msg_type of 256 or more are updated; other rows give zero and 201037.
        String whereClause = "msg_id=? and " + "msg_type >= 256";
        String[] whereArgs = new String[] { messageId };

        try {
            int res = InnerProvider.update(getTableUri(tableName), values, whereClause, whereArgs);

            if (res > 0) {
                //同时更新内存中的消息状态
                zhzhMessage.setStatus(MsgStatus.typeOfValue(status));

                GodsEye.global().publish(GodsEye.possessOn(zhzhMessage));

                //当消息更新状态为删除是删除对应的附件
                if (status == MsgStatus.DELETE.getValue()) {
                    ZHResult<List<AttachmentInfo>> dbRes = ZHClientBlack.service(AttachmentService.class).queryMessageAttachments(zhzhMessage);
                    if (dbRes.isSuc()) {
                        List<AttachmentInfo> attachmentInfos = dbRes.result();

                        //批量删除本地存在的文件
                        ZHClientBlack.service(AttachmentService.class).deleteAttachments(attachmentInfos);
                    }
                }

                return new ZHResult<>(null);
            } else {

                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                        .content("消息状态更新失败，serverSeq：" + serverSequence + ",status=" + status + ",peerId=" + peerId));

                return new ZHResult<>(201037, "更新消息状态失败");
            }
        } catch (Exception e) {

            ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                    .content("更新消息状态异常,status=" + status + ",peerID=" + peerId +
                            ",messageID=" + messageId + ",serverSeq=" + serverSequence).stack(e));

            return new ZHResult<>(201038, "更新消息后状态数据库异常");
        }
    }

    /**
     * Returns the stored status of a message by id, including DELETE, since no status filter is
     * applied. A target id of 0 passes the check; only negative ids are rejected.
     */
    @Override
    public ZHResult<MsgStatus> queryMessageStatus(long targetId, String msgId) {
        if (0 > targetId || TextUtils.isEmpty(msgId)) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGES_SUBTYPE_MESSAGE_STATUS_GET).content("获取消息状态参数错误"));
            return new ZHResult<>(201039, "获取消息状态参数错误");
        }

        String tableName = "message" + targetId;
        String whereClause = "msg_id=?";
        String[] whereBuf = new String[]{msgId};
        Cursor cursor = null;
        try {
            cursor = InnerProvider.query(getTableUri(tableName), null, whereClause, whereBuf, null);
            if (cursor.moveToNext()) {
                int statusValue = cursor.getInt(cursor.getColumnIndex("msg_status"));
                MsgStatus status = MsgStatus.typeOfValue(statusValue);
                return new ZHResult<>(status);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGES_SUBTYPE_MESSAGE_STATUS_GET).content("获取消息状态查无结果 " +
                        "messageId:" + msgId + " peerId:" + targetId));
                return new ZHResult<>(201040, "获取消息状态查无结果");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGES_SUBTYPE_MESSAGE_STATUS_GET).content("查询消息状态异常,errorMsg：" + Log.getStackTraceString(e) + tableName + "peerId=" + targetId + " messageId=" + msgId).stack(e));
            return new ZHResult<>(201041, "获取消息状态数据库错误");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Returns a message's msg_local_sequence. queryMessagesByParam uses it to turn an anchor
     * message id into a position. As above, a target id of 0 passes the check.
     */
    @Override
    public ZHResult<Long> queryMsgLocalSeqById(long targetId, String msgId) {
        if (0 > targetId || TextUtils.isEmpty(msgId)) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_SEQUENCE_GET).content("获取消息本地顺序参数错误"));
            return new ZHResult<>(201058, "获取消息本地顺序参数错误");
        }

        String tableName = "message" + targetId;
        String whereClause = "msg_id =? ";
        String[] whereBuf = new String[]{msgId};
        Cursor cursor = null;
        try {
            cursor = InnerProvider.query(getTableUri(tableName), null, whereClause, whereBuf, null);
            if (cursor.moveToNext()) {
                long seq = cursor.getLong(cursor.getColumnIndex("msg_local_sequence"));
                return new ZHResult<>(seq);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_SEQUENCE_GET).content("获取消息本地顺序查无结果 " +
                        "messageId:" + msgId + " peerId:" + targetId));
                return new ZHResult<>(201056, "获取消息本地顺序查无结果");
            }
        } catch (Exception e) {
            FinLog.e(TAG, "findMessage->");
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_SEQUENCE_GET).content("查询消息状态异常,errorMsg：" + Log.getStackTraceString(e) + tableName + "peerId=" + targetId + " messageId=" + msgId).stack(e));
            return new ZHResult<>(201057, "获取消息本地顺序数据库错误");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Returns up to count messages ordered by time and id. It filters either by status when no
     * payload types are given, or by types alone otherwise. Deleted rows are also dropped in
     * memory after the query.
     */
    @Override
    public ZHResult<List<ZHMessage>> queryTopMessage(MsgQueryParam msgQueryParam) {
        if (msgQueryParam == null) {
            return new ZHResult<>(201112, "根据查询条件查询消息参数错误");
        }
        long targetId = msgQueryParam.targetId;
        long count = msgQueryParam.count;
        List<Integer> payloadType = msgQueryParam.payloadType;
        List<MsgStatus> status = msgQueryParam.status;
        if (0 >= targetId) {
            return new ZHResult<>(201112, "根据查询条件查询消息参数错误");
        }

        String tableName = "message" + targetId;
        Cursor cursor = null;

        // A missing table is answered with 201115 before any query is built.
        if (!ProviderExecSQL.tableIsExist(null,tableName)) {
            return new ZHResult<>(201115, "按条件查询消息不存在");
        }

        String messageTableName = "message" + targetId;
        List<ZHMessage> messageList = new ArrayList<>();

        ImSelection selection = new ImSelection(getTableUri(messageTableName))
                .orderBy("msg_datatime", "msg_id")
                .limit((int) count);
        // createStatus with a null list adds every status except DELETE. With payload types given,
        // no status condition is added, hence the in-memory check below.
        if (payloadType == null) {
            createStatus(selection, status);
        } else {
            selection = selection.and().addEquals("msg_type", payloadType.toArray());
        }
        try {
            cursor = selection.query(null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ZHMessage item = MessageBox.restore(cursor);
                    if (item != null && item.getStatus() != MsgStatus.DELETE) {
                        ZLog.D("msg query result:" + item.getId() + "," + item.getLocalSequence() + "," + item.getSenderId() + "," + item.getStatus());
                        messageList.add(item);
                    }

                }
            }

            if (messageList.size() > 0) {
                return new ZHResult<>(messageList);
            } else {
                // No matching rows gives 201113 with an empty description.
                return new ZHResult<>(201113, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_QUERY_MSGS).content("按条件查询消息数据库异常").stack(e));
            return new ZHResult<>(201114, "按条件查询消息数据库异常");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns, for each day in the time range, that day's earliest matching message. It can serve
     * as a date index of the conversation.
     */
    @Override
    public ZHResult<List<ZHMessage>> queryMessagesByDateList(MsgQueryParam msgQueryParam) {
        if (msgQueryParam == null) {
            return new ZHResult<>(201108, "根据查询条件查询消息参数错误");
        }
        long targetId = msgQueryParam.targetId;
        long fromTime = msgQueryParam.fromTime;
        long toTime = msgQueryParam.toTime;
        List<Integer> payloadType = msgQueryParam.payloadType;
        List<MsgStatus> status = msgQueryParam.status;
        // A range whose start lies after its end is rejected with 201108.
        if (0 >= targetId || fromTime > toTime) {
            return new ZHResult<>(201108, "根据查询条件查询消息参数错误");
        }

        String tableName = "message" + targetId;
        Cursor cursor = null;

        if (!ProviderExecSQL.tableIsExist(null,tableName)) {
            return new ZHResult<>(201111, "按条件查询消息不存在");
        }

        String messageTableName = "message" + targetId;

        ImSelection selection = new ImSelection(getTableUri(messageTableName))
                .addBetweenAnd("msg_datatime", String.valueOf(fromTime), String.valueOf(toTime))
                .and();
        createStatus(selection, status);
        if (payloadType != null && payloadType.size() > 0) {
            selection = selection.and();
            createPayloadType(selection, payloadType);
        }
        // one row per calendar day
        selection = (ImSelection) selection.groupBy("strftime('%Y-%m-%d',msg_datatime/1000,'unixepoch')")
                .orderBy("msg_datatime", "msg_id");

        List<ZHMessage> messageList = new ArrayList<>();

        try {
            // With one min() aggregate, SQLite fills the bare "*" columns from the row holding
            // that minimum, so each group yields its earliest message.
            final String[] GROUPBY_COLS = {"*", " min ( msg_datatime )"};
            cursor = selection.query(GROUPBY_COLS);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ZHMessage item = MessageBox.restore(cursor);
                    if (item != null && item.getStatus() != MsgStatus.DELETE) {
                        ZLog.D("msg query result:" + item.getId() + "," + item.getLocalSequence() + "," + item.getSenderId() + "," + item.getStatus());
                        messageList.add(item);
                    }
                }
            }

            if (messageList.size() > 0) {
                return new ZHResult<>(messageList);
            } else {
                return new ZHResult<>(201109, "");
            }

        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_QUERY_MSGS).content("按条件查询消息数据库异常").stack(e));
            return new ZHResult<>(201110, "按条件查询消息数据库异常");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Pages through a conversation around an anchor message. It first reads the anchor position
     * itself, then tops the page up with rows after it (FORWARD) or before it (BACKWARD), all
     * under the same filters. BACKWARD pages are reversed so callers always get ascending order.
     */
    @Override
    public ZHResult<List<ZHMessage>> queryMessagesByParam(MsgQueryParam msgQueryParam) {
        if (msgQueryParam == null) {
            return new ZHResult<>(201059, "根据查询条件查询消息参数错误");
        }
        long targetId = msgQueryParam.targetId;
        int count = msgQueryParam.count;

        if (0 >= targetId) {
            return new ZHResult<>(201059, "根据查询条件查询消息参数错误");
        }
        if (!ProviderExecSQL.tableIsExist(null,"message" + targetId)) {
            return new ZHResult<>(201076, "按条件查询消息不存在");
        }

        List<Integer> payloadType = msgQueryParam.payloadType;
        String achorMsgId = msgQueryParam.achorMsgId;
        boolean isContainAchorMsg = msgQueryParam.isContainAchorMsg;
        QueryDirection queryDir = msgQueryParam.queryDir;
        long toTime = msgQueryParam.toTime;
        long fromTime = msgQueryParam.fromTime;
        List<MsgStatus> status = msgQueryParam.status;
        long senderId = msgQueryParam.senderId;

        // The direction defaults to FORWARD when not given.
        if (null == queryDir) {
            queryDir = QueryDirection.FORWARD;
        }

        //先获取筛选出基准消息的消息序列号 然后再筛选
        long seqLocalId;
        if (!TextUtils.isEmpty(achorMsgId)) {
            ZHResult<Long> result = queryMsgLocalSeqById(targetId, achorMsgId);
            if (result.isSuc()) {
                seqLocalId = result.result();
            } else {
                return new ZHResult<>(201060, "获取基准消息消息序列错误");
            }
        } else {
            // Without an anchor, the newest local sequence becomes the anchor and the direction is
            // forced to BACKWARD, so the call returns the latest page.
            seqLocalId = getMaxLocalSeq(targetId);
            queryDir = QueryDirection.BACKWARD;
        }

        List<ZHMessage> messageList = new ArrayList<>();
        String tableName = "message" + targetId;
        // The first query matches exactly the anchor's local sequence, so it normally returns the
        // anchor row only.
        ImSelection selection = new ImSelection(getTableUri(tableName))
                .addEquals("msg_local_sequence", new String[]{String.valueOf(seqLocalId)});
        createQueryOrder(selection, count, queryDir);

        MsgDirection direction = msgQueryParam.msgDirection;

        createQueryBuf(selection, fromTime, toTime, status, payloadType, senderId, direction);

        Cursor cursor = null;
        try {
            cursor = selection.query(null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ZHMessage item = MessageBox.restore(cursor);
                    // When the anchor is to be excluded, reading stops at it, so this first pass
                    // then contributes nothing.
                    if (!isContainAchorMsg && item.getId().equals(achorMsgId)) {
                        break;
                    }
                    ZLog.D("msg query result:" + item.getId() + "," + item.getLocalSequence() + "," + item.getSenderId() + "," + item.getStatus());
                    messageList.add(item);
                }
            }

            // Example: count 20 with the anchor included gives one row here and a second query
            // limited to 19; count 0 means no limit on either query.
            if (count == 0 || messageList.size() < count) {
                int newCount = count;
                if (count != 0) {
                    newCount = count - messageList.size();
                }
                ImSelection bufSelection = new ImSelection(getTableUri(tableName));
                createQueryOrder(bufSelection, newCount, queryDir);
                if (queryDir == QueryDirection.FORWARD) {
                    // Strictly greater or less than the anchor, so the anchor is never read twice.
                    bufSelection = bufSelection.addGreaterThan("msg_local_sequence", seqLocalId);
                }
                if (queryDir == QueryDirection.BACKWARD) {
                    bufSelection = bufSelection.addLessThan("msg_local_sequence", seqLocalId);
                }
                direction = msgQueryParam.msgDirection;
                createQueryBuf(bufSelection, fromTime, toTime, status, payloadType, senderId, direction);
                if (cursor != null) {
                    cursor.close();
                }
                cursor = bufSelection.query(null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ZHMessage item = MessageBox.restore(cursor);
                        if (item != null) {
                            messageList.add(item);
                        }
                    }
                }

            }

            // Rows of type 511 or 271 are re-parsed on a background task after this method
            // returns; the returned objects are the ones read before that.
            if (messageList.size() > 0) {
                final List<ZHMessage> parseList = new ArrayList<>(messageList);
                TaskMaker.create(new Runnable() {
                    @Override
                    public void run() {
                        for (ZHMessage item : parseList) {
                            if (item.getPayload().getType() == 511) {
                                reParseUnknown(item);
                            } else if (item.getPayload().getType() == 271) {
                                reParseMergedMessage(item);
                            }
                        }
                    }
                }).listen(null);

                if (queryDir == QueryDirection.BACKWARD) {
                    Collections.reverse(messageList);
                }
                return new ZHResult<>(messageList);
            } else {
                return new ZHResult<>(201061, "按条件查询消息不存在");
            }

        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_QUERY_MSGS).content("按条件查询消息数据库异常").stack(e));
            return new ZHResult<>(201062, "按条件查询消息数据库异常");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //---------------查询消息-------------------------

    private void createQueryOrder(ImSelection selection, int count, QueryDirection queryDir) {
        // Sets the sort order and limit on the passed selection. FORWARD sorts by local sequence,
        // time and id ascending; BACKWARD uses the true flag on the same columns, and its pages
        // are then reversed by queryMessagesByParam. Nothing is returned, so the changes reach the
        // caller only through the ImSelection object itself.
        if (queryDir == QueryDirection.FORWARD) {
            selection = selection.orderBy("msg_local_sequence",
                    "msg_datatime",
                    "msg_id");
        }
        if (queryDir == QueryDirection.BACKWARD) {
            selection = selection.orderBy("msg_local_sequence", true)
                    .orderBy("msg_datatime", true)
                    .orderBy("msg_id", true);
        }

        // A count of 0 or less adds no limit.
        if (count > 0) {
            selection = selection.limit(count);
        }
    }

    /**
     * Adds a msg_status IN-style condition. A null list means every status except DELETE. A given
     * list has DELETE removed, which changes the caller's own list, and if nothing remains, for
     * example when only DELETE was passed, no status condition is added.
     */
    private void createStatus(ImSelection selection, List<MsgStatus> statuses) {
        if (statuses != null) {
            statuses.remove(MsgStatus.DELETE);
        } else {
            statuses = new ArrayList<>();
            statuses.add(MsgStatus.NEW);
            statuses.add(MsgStatus.DRAFT);
            statuses.add(MsgStatus.SENDING);
            statuses.add(MsgStatus.FAILED);
            statuses.add(MsgStatus.SUCCESS);
            statuses.add(MsgStatus.UNREAD);
            statuses.add(MsgStatus.READ);
            statuses.add(MsgStatus.REVOKED);
        }

        if (statuses.size() > 0) {
            List<Integer> statusIntList = new ArrayList<>();
            for (MsgStatus statusItem : statuses) {
                statusIntList.add((int) statusItem.getValue());
            }
            selection = selection.addEquals("msg_status", statusIntList.toArray());
        }
    }

    /**
     * Adds a msg_type condition for the given types; a null or empty list adds nothing.
     */
    private void createPayloadType(ImSelection selection, List<Integer> payloadTypes) {
        if (payloadTypes == null || payloadTypes.size() == 0) {
            return;
        }
        selection = selection.addEquals("msg_type", payloadTypes.toArray());
    }

    /**
     * Adds the optional filters, each joined with and(): time bounds as strict greater or less
     * comparisons, statuses, payload types, sender id on msg_from and direction. Zero or null
     * values skip their filter.
     */
    private void createQueryBuf(ImSelection selection, long fromDataTime, long toDataTime, List<MsgStatus> statuses, List<Integer> payloadTypes, long senderId, MsgDirection direction) {
        if (fromDataTime > 0) {
            selection = selection.and().addGreaterThan("msg_datatime", fromDataTime);
        }
        if (toDataTime > 0) {
            selection = selection.and().addLessThan("msg_datatime", toDataTime);
        }
        if (statuses != null && statuses.size() > 0) {
            selection = selection.and();
            createStatus(selection, statuses);
        }
        if (payloadTypes != null && payloadTypes.size() > 0) {
            selection = selection.and();
            createPayloadType(selection, payloadTypes);
        }
        if (senderId > 0) {
            selection = selection.and().addEquals("msg_from", new String[]{String.valueOf(senderId)});
        }
        if (direction != null) {
            selection = selection.and().addEquals("msg_direction", new String[]{String.valueOf(direction.getValue())});
        }
    }

    /**
     * Sends the formatted entity through MsgWorker without storing it or handling attachments.
     */
    @Override
    public void sendMsgOnly(ZHMessage message, ResultCallback<Void> resultCallback) {
        MsgWorker.sendMsgOnly(MessageParser.format(message), resultCallback);
    }

    /**
     * Reports the user's read position for each listed peer to the server. The position is the
     * msg_sequence of the peer's newest visible message; peers with no such message are left out,
     * and if none remain the callback gets 201119.
     */
    @Override
    public void uploadMsgReadState(List<Long> peerIds, ResultCallback<List<Long>> callback) {
        if (peerIds != null && !peerIds.isEmpty()) {
            ZHResult<ZHUser> userRet = ZHClientBlack.service(SystemService.class).getLoginZHUser();
            if (userRet.isSuc()) {
                List<ReadSyncInfo> infos = new ArrayList<>();
                for (long peerId : peerIds) {
                    ZHResult<ZHMessage> result = this.getLastMsg(peerId);
                    if (result.isSuc()) {
                        infos.add(new ReadSyncInfo(peerId, result.result().getSequence()));
                    }
                }
                if (!infos.isEmpty()) {
                    MsgWorker.uploadOtherReadState(userRet.result().getId(), infos, callback);
                } else {
                    callback.onFailed(201119, "同步会话时未找到最新已读消息Version");
                }
            } else {
                callback.onFailed(201119, "同步会话最新已读消息Version至服务端失败");
            }
        } else {
            callback.onFailed(201118, "同步会话最新已读消息Version至服务端参数错误");

        }
    }

    /**
     * Same as uploadMsgReadState, but the positions go through MsgWorker.uploadPublicReadState.
     */
    @Override
    public void uploadPublicReadState(List<Long> peerIds, ResultCallback<List<Long>> callback) {
        if (peerIds != null && !peerIds.isEmpty()) {
            ZHResult<ZHUser> userRet = ZHClientBlack.service(SystemService.class).getLoginZHUser();
            if (userRet.isSuc()) {
                List<ReadSyncInfo> infos = new ArrayList<>();
                for (long peerId : peerIds) {
                    ZHResult<ZHMessage> result = this.getLastMsg(peerId);
                    if (result.isSuc()) {
                        infos.add(new ReadSyncInfo(peerId, result.result().getSequence()));
                    }
                }
                if (!infos.isEmpty()) {
                    MsgWorker.uploadPublicReadState(userRet.result().getId(), infos, callback);
                } else {
                    callback.onFailed(201119, "同步会话时未找到最新已读消息Version");
                }
            } else {
                callback.onFailed(201119, "同步会话最新已读消息Version至服务端失败");
            }
        }else {
            callback.onFailed(201118, "同步会话最新已读消息Version至服务端参数错误");
        }
    }

    /**
     * Marks messages read up to each info's version with updateMsgReadToVersion, then publishes
     * the whole list as one ReadSyncEventList. Invalid entries are only logged inside that method,
     * and the result is success in every case.
     */
    public ZHResult<Void> syncLocalReadMsg(List<ReadSyncInfo> infoList) {
        for (ReadSyncInfo info : infoList) {
            long peerId = info.getTargetId();
            long version = info.getVersion();
            updateMsgReadToVersion(peerId, version);
        }
        ReadSyncEventList eventList = new ReadSyncEventList();
        eventList.setList((List) infoList);
        GodsEye.global().publish(GodsEye.possessOn(eventList));
        return new ZHResult<>(null);
    }

    /**
     * Forwards the peer's unread count straight to MsgWorker.
     */
    @Override
    public void uploadUnread(long peerId, int unreadCount, ResultCallback<Void> resultCallback) {
        MsgWorker.uploadUnread(peerId, unreadCount, resultCallback);
    }

    /**
     * Deletes rows older than toTime, optionally only some statuses, then has SessionService
     * refresh the session's last message. Attachment records are not touched here, unlike in
     * deleteMsg.
     */
    @Override
    public ZHResult<Void> deleteMsgByParam(MsgDeleteParam param) {
        if (null == param) {
            return new ZHResult<>(201103, "删除消息参数错误");
        }
        long peerId = param.targetId;
        if (peerId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_DELETE_MSG)
                    .content("删除消息参数错误：peerId:" + peerId));
            return new ZHResult<>(201103, "删除消息参数错误");
        }
        // A missing table is reported as 201120 rather than as an empty delete.
        if (!ProviderExecSQL.tableIsExist(null, "message" + peerId)) {
            return new ZHResult<>(201120, "消息表不存在");
        }
        long time = param.toTime;
        List<MsgStatus> statusList = param.status;
        String tableName = "message" + peerId;
        ImSelection selection = new ImSelection(getTableUri(tableName));
        this.createDeleteBuf(selection, time, statusList);
        try {
            selection.delete();
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_DELETE_MSG)
                    .content("按条件删除消息数据库异常").stack(e));
            return new ZHResult<>(201121, "按条件删除消息数据库异常");
        }
        ZHClientBlack.service(SessionService.class).updateLastMsg(peerId);
        return new ZHResult<>(null);
    }

    /**
     * Physically removes one message by id, then publishes it with DELETE status and deletes its
     * attachments. The row is read first, including deleted rows, so that the publish carries full
     * message data.
     */
    @Override
    public ZHResult<Void> deleteMsg(long peerId, String messageId) {
        if (peerId <= 0 || TextUtils.isEmpty(messageId)) {
            return new ZHResult<>(201103, "删除消息参数错误");
        }

        ZHResult<ZHMessage> ret = justQueryMsgById(peerId, messageId);
        if (!ret.isSuc()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_DELETE_MSG)
                    .content("删除消息，消息状态获取老状态失败 + ,peerId=" + peerId + ",messageId:" + messageId));
            return new ZHResult<>(201037, "删除消息，获取老状态失败");
        }
        String tableName = "message" + peerId;
        String[] select = {messageId};
        try {
            int uri = InnerProvider.delete(getTableUri(tableName), "msg_id = ? ", select);
            // When no row is deleted, nothing is published and no attachments are removed, yet
            // success is still returned.
            if (uri > 0) {
                ZHMessage message = ret.result();
                message.setStatus(MsgStatus.typeOfValue(MsgStatus.DELETE.getValue()));
                GodsEye.global().publish(GodsEye.possessOn(message));//删除消息回调
                ZHResult<List<AttachmentInfo>> zhResult = ZHClientBlack.service(AttachmentService.class).
                        queryMessageAttachments(message);
                if (zhResult.isSuc()) {
                    ZHClientBlack.service(AttachmentService.class).deleteAttachments(zhResult.result());//清除聊天附件信息
                }
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_DELETE_MSG)
                    .content("按msgId删除消息数据库异常").stack(e).level(ErrLevel.ERROR));
            return new ZHResult<>(201102, "按msgId删除消息数据库异常");
        }
        return new ZHResult<>(null);
    }

    /**
     * Counts UNREAD messages with local sequence up to the current maximum and, when toTime is
     * positive, with msg_datatime strictly before toTime.
     */
    @Override
    public ZHResult<Integer> checkOverdueUnreadMsg(MsgQueryParam param) {
        if (null == param) {
            return new ZHResult<>(201059, "根据查询条件查询消息参数错误");
        }
        long peerId = param.targetId;
        if (peerId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_QUERY)
                    .content("查询消息参数错误：peerId:" + peerId));
            return new ZHResult<>(201059, "根据查询条件查询消息参数错误");
        }
        String tableName = "message" + peerId;
        Cursor cursor = null;
        if (!ProviderExecSQL.tableIsExist(null, tableName)) {
            return new ZHResult<>(201076, "按条件查询消息不存在");
        }
        List<MsgStatus> statusList = new ArrayList<>();
        statusList.add(MsgStatus.UNREAD);
        long maxSequence = getMaxLocalSeq(peerId);
        String tableName1 = "message" + peerId;
        ImSelection selection = new ImSelection(getTableUri(tableName1)).
                addLessThanOrEquals("msg_local_sequence", maxSequence);
        this.createQueryBuf(selection, 0L, param.toTime, statusList, null, 0L, null);
        try {
            cursor = selection.query(null);
            // A null cursor falls through to 201060.
            if (null != cursor) {
                int count = cursor.getCount();
                return new ZHResult<>(Integer.valueOf(count));
            }
        } catch (Exception exception) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_QUERY)
                    .content("按条件查询消息数据库异常").stack(exception).level(ErrLevel.ERROR));
            return new ZHResult<>(201062, "按条件查询消息数据库异常");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return new ZHResult<>(201060, "按条件查询消息数据库失败");
    }

    /**
     * Builds the delete condition: msg_datatime strictly before the given time and, when statuses
     * are given, their filter, with DELETE removed from the list by createStatus.
     */
    private void createDeleteBuf(ImSelection selection, long time, List<MsgStatus> statusList) {
        ImSelection temp = (ImSelection) selection.addLessThan("msg_datatime", time);
        if (statusList != null && statusList.size() > 0) {
            this.createStatus((ImSelection) temp.and(), statusList);
        }
    }

}
