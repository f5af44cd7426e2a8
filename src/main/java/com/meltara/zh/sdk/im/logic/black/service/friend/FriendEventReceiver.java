/*
 * Turns server-pushed friend notifications (receiver type FRI_EVENT) into a ZHUser and a
 * FriendApply and hands them to the IFriendHandler found through ServiceRouter. Event 0x30 is an
 * application received from another user; event 0x31 is an application this user sent that was
 * agreed. Both branches read the same headers into the same fields. They differ only in apply
 * direction, read status and the handler method called. Event ids other than these two are
 * ignored. A missing or non-positive sender id stops parsing with a CinException.
 */
package com.meltara.zh.sdk.im.logic.black.service.friend;

import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.api.friend.model.ApplyDirection;
import com.meltara.zh.sdk.im.api.friend.model.ApplyStatus;
import com.meltara.zh.sdk.im.api.friend.model.ReadStatus;
import com.meltara.zh.sdk.im.api.user.model.UserRelation;
import com.meltara.zh.sdk.im.logic.black.service.api.model.FriendApply;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IFriendHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;
import com.meltara.zh.sdk.im.protocol.message.CheckCode;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransaction;
import com.meltara.zh.sdk.im.transport.dispatch.ReceiverType;
import com.meltara.zh.sdk.im.transport.dispatch.ZhReceiver;

public class FriendEventReceiver extends ZhReceiver {

    /**
     * Compared with the request's event value after it is narrowed to int.
     */
    private static final int EVENT_RECEIVE_FRIEND_APPLY = 0x30;
    private static final int EVENT_FRIEND_APPLY_AGREE = 0x31;

    @Override
    public ReceiverType getType() {
        return ReceiverType.FRI_EVENT;
    }

    @Override
    public boolean onRequestReceived(CinTransaction transaction) throws CinException {
        CinMessage request = transaction.request();
        int eventId = (int)request.getEvent();
        if (eventId == EVENT_RECEIVE_FRIEND_APPLY) {
            // header 1 carries the sender's user id
            long from = request.getInt64Header((byte) 1, 0);
            // The default 0 makes an absent header fail this check the same way a negative id
            // does. The error is logged and thrown before any handler call, so no partial user is
            // forwarded.
            if (from <= 0) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND)
                                .content("接收好友申请通知，from<=0"));
                throw new CinException(CheckCode.BASE_LACK, "接收好友申请通知，from<=0");
            }
            ZHUser user = new ZHUser();
            user.setId(from);
            // String headers default to empty strings, so absent fields are stored as "" rather
            // than null.
            user.setName(request.getStringHeader((byte) 17, ""));
            user.setNickName(request.getStringHeader((byte) 18, ""));
            user.setRemark(request.getStringHeader((byte) 19, ""));
            // 64-bit header values are narrowed to int with a cast; absent headers give 0.
            int msgSet = (int)request.getInt64Header((byte) 20, 0);
            user.setMsgSet(msgSet);
            int version = (int)request.getInt64Header((byte) 21, 0);
            user.setVersion(version);
            user.setRealName(request.getStringHeader((byte) 27, ""));
            user.setAvatarId(request.getStringHeader((byte) 70, ""));
            user.setAvatarUrl(request.getStringHeader((byte) 120, ""));
            user.setOpenId(request.getStringHeader((byte) 65, ""));
            user.setDetailUrl(request.getStringHeader((byte) 103, ""));
            FriendApply apply = new FriendApply();
            apply.setTargetId(from);
            apply.setDirection(ApplyDirection.RECEIVE);
            // The status code is mapped with ApplyStatus.typeOfVal. Only AGREE sets the user's
            // relation to FRIEND; any other status leaves the relation at its ZHUser default.
            int appstat = (int)request.getInt64Header((byte) 23, 0);
            apply.setApplyStatus(ApplyStatus.typeOfVal(appstat));
            if (apply.applyStatus() == ApplyStatus.AGREE) {
                user.setRelation(UserRelation.FRIEND);
            }
            // An incoming application starts UNREAD so it can be shown as new.
            apply.setReadStatus(ReadStatus.UNREAD);
            apply.setSummary(request.getStringHeader((byte) 26, ""));
            // One timestamp fills both create and update time; it is 0 when the header is absent.
            long time = request.getInt64Header((byte) 25, 0);
            apply.setCreateTime(time);
            apply.setUpdateTime(time);
            // Parsing is complete here; storage and events are left to the handler.
            ServiceRouter.getHandler(IFriendHandler.class).onFriendApplyReceive(user, apply);
        }else if (eventId == EVENT_FRIEND_APPLY_AGREE) {
            // Same sender check as event 0x30, with its own log and exception text.
            long from = request.getInt64Header((byte) 1, 0);
            if (from <= 0) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND)
                        .content("接收好友申请通过通知，from<=0"));
                throw new CinException(CheckCode.BASE_LACK, "接收好友申请通过通知，from<=0");
            }
            ZHUser user = new ZHUser();
            user.setId(from);
            user.setName(request.getStringHeader((byte) 17, ""));
            user.setNickName(request.getStringHeader((byte) 18, ""));
            user.setRemark(request.getStringHeader((byte) 19, ""));
            int msgSet = (int)request.getInt64Header((byte) 20, 0);
            user.setMsgSet(msgSet);
            int version = (int)request.getInt64Header((byte) 21, 0);
            user.setVersion(version);
            user.setRealName(request.getStringHeader((byte) 27, ""));
            user.setAvatarId(request.getStringHeader((byte) 70, ""));
            user.setAvatarUrl(request.getStringHeader((byte) 120, ""));
            user.setOpenId(request.getStringHeader((byte) 65, ""));
            user.setDetailUrl(request.getStringHeader((byte) 103, ""));
            FriendApply apply = new FriendApply();
            apply.setTargetId(from);
            // Direction SEND ties this notification to the application this user sent to the
            // sender, matching the (target, direction) key used for stored applications.
            apply.setDirection(ApplyDirection.SEND);
            int appstat = (int)request.getInt64Header((byte) 23, 0);
            apply.setApplyStatus(ApplyStatus.typeOfVal(appstat));
            if (apply.applyStatus() == ApplyStatus.AGREE) {
                user.setRelation(UserRelation.FRIEND);
            }
            // Marked READ at once, unlike a received application.
            apply.setReadStatus(ReadStatus.READ);
            apply.setSummary(request.getStringHeader((byte) 26, ""));
            // As for event 0x30, creation and update time share this value, and both default to 0.
            long time = request.getInt64Header((byte) 25, 0);
            apply.setCreateTime(time);
            apply.setUpdateTime(time);
            // Routed to the agree handler rather than the receive handler.
            ServiceRouter.getHandler(IFriendHandler.class).onFriendApplyAgree(user, apply);
        }
        // false is returned on every path, for both handled events and ignored ones.
        return false;
    }

    /**
     * Callback pair matching the two notifications; each method receives the user and application
     * parsed from one request.
     */
    public interface FriendEventListener {
        void onFriendApplyReceive(ZHUser currentUser, FriendApply apply);
        void onFriendApplyAgree(ZHUser currentUser, FriendApply apply);
    }
}
