/*
 * Turns incoming group-event requests into calls on the group handler. onRequestReceived reads the
 * event number, and the matching switch case checks the sender group ID and any required headers
 * or bodies. It then passes the extracted values to the IGroupHandler obtained from ServiceRouter.
 * When a check fails, the case writes a business log entry with result "0" and throws
 * CinException. On success it writes result "1" just before the handler call, so each handled
 * notification leaves exactly one such entry. The nested GroupEventListener interface declares
 * callbacks whose parameter lists match the arguments passed in those handler calls.
 */
package com.meltara.zh.sdk.im.protocol.group;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.ZHUtils;
import com.meltara.zh.sdk.baselib.utils.log.FinLog;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IGroupHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;
import com.meltara.zh.sdk.im.protocol.message.CheckCode;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransaction;
import com.meltara.zh.sdk.im.transport.dispatch.ReceiverType;
import com.meltara.zh.sdk.im.transport.dispatch.ZhReceiver;
import com.meltara.zh.sdk.im.utils.MsgLogUtil;

import java.util.HashMap;

/**
 * Receiver for the GRP_EVENT type; it holds no fields, so each call works only on the transaction
 * it is given.
 */
public class GroupEventReceiver extends ZhReceiver {

    /**
     * Returns the fixed GRP_EVENT type, independent of any state.
     */
    @Override
    public ReceiverType getType() {
        return ReceiverType.GRP_EVENT;
    }

    /**
     * Handles one request: the event number selects a case, and unknown event numbers do nothing.
     * A failed check throws CinException with CheckCode.BASE_LACK after logging the failure, so
     * the handler is not called.
     */
    @Override
    public boolean onRequestReceived(CinTransaction transaction) throws CinException {
        CinMessage msg = transaction.request();
        // The event value is cast to int so it can drive the switch; a wider value would be
        // narrowed by the cast.
        int event = (int) msg.getEvent();
        // Logs every received event number, including ones that no case handles.
        FinLog.i("TESTXU","Group Receive:" + event);
        switch (event) {
            // Event 21 builds a ZHGroup from the request headers and reports it through
            // onGroupCreate.
            case 21: {
                //群创建
                long groupId = 0;
                // The group ID comes from the From header; when that header is absent, groupId
                // stays 0 and ZHUtils.isGroupId decides whether that is accepted.
                CinHeader groupHeader = msg.From;
                if (groupHeader != null) {
                    groupId = groupHeader.getInt64();
                }
                // On failure the "0" business entry is logged before the throw, so the log records
                // the rejected ID even though the handler never runs.
                if (!ZHUtils.isGroupId(groupId)) {
                    //日志
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                            .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_GROUP_CREATE).result("0"));

                    throw new CinException(CheckCode.BASE_LACK, "建群通知,群ID非法，groupId=" + groupId);
                }

                //通知客户端群创建
                long version = msg.getInt64Header((byte) 2, 0);

                // The version read just above from header 2 defaults to 0 and is not checked. Each
                // group field falls back to 0 or an empty string when its header is missing, so a
                // sparse notification still yields a group object.
                ZHGroup group = new ZHGroup(groupId);
                // The group type is read as a 64-bit header and cast to int.
                group.setGroupType((int) msg.getInt64Header((byte) -96, 0));
                group.setName(msg.getStringHeader((byte) 23, ""));
                group.setAvatarId(msg.getStringHeader((byte) 70, ""));
                group.setOwnerId(msg.getInt64Header((byte) 18, 0));

                //日志
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                        .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_GROUP_CREATE).result("1"));

                // Reached only after the group ID check passes. The success entry is logged before
                // the handler runs, so it appears even if the handler throws.
                ServiceRouter.getHandler(IGroupHandler.class).onGroupCreate(version, group);
            }
            break;
            // Event 22 checks three values in order: group ID, new owner ID, then group version.
            // The first that fails decides the exception message, while each failure logs the same
            // NOTIFY_OWNER_CHANGE entry with result "0".
            case 22: {
                //群主变更
                long groupId = 0;
                CinHeader groupHeader = msg.From;
                if (groupHeader != null) {
                    groupId = groupHeader.getInt64();
                }
                if (!ZHUtils.isGroupId(groupId)) {
                    //日志
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                            .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_OWNER_CHANGE).result("0"));

                    throw new CinException(CheckCode.BASE_LACK, "群主变更通知,群ID非法，groupId=" + groupId);
                }
                // A missing owner header yields 0, which is then judged by ZHUtils.isUserId.
                long ownerId = msg.getInt64Header((byte) 18, 0);
                if (!ZHUtils.isUserId(ownerId)) {
                    //日志
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                            .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_OWNER_CHANGE).result("0"));
                    throw new CinException(CheckCode.BASE_LACK, "群主变更通知,群主ID非法，userId=" + ownerId);
                }
                long groupVersion = msg.getInt64Header((byte) 21, 0);
                // The group version must be positive; a missing header gives 0, so groupVersion=0
                // throws here.
                if (groupVersion <= 0) {
                    //日志
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                            .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_OWNER_CHANGE).result("0"));

                    throw new CinException(CheckCode.BASE_LACK, "群主变更通知,groupVersion非法，groupVersion=" + groupVersion);
                }
                // sourceId is read from header 10 with default 0 and passed on without any check.
                long sourceId = msg.getInt64Header((byte) 10, 0);

                //日志
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                        .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_OWNER_CHANGE).result("1"));

                // The group version goes last in the argument list, after sourceId.
                ServiceRouter.getHandler(IGroupHandler.class).onGroupOwnerChange(groupId, ownerId, sourceId, groupVersion);
            }
            break;
            // Event 109 forwards the group ID, the name from header 23 and the operator from
            // header -5 to onGroupEnterApply; only the group ID is validated.
            case 109: {
                //邀请审批
                long groupId = 0;
                CinHeader groupHeader = msg.From;
                if (groupHeader != null) {
                    groupId = groupHeader.getInt64();
                }
                if (!ZHUtils.isGroupId(groupId)) {
                    //日志
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                            .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_APPLY_NOTIFY).result("0"));

                    throw new CinException(CheckCode.BASE_LACK, "邀请审批通知,群ID非法，groupId=" + groupId);
                }
                // Unlike in events 17, 18 and 19, this name is passed as read, without cutting at
                // '/'.
                String name = msg.getStringHeader((byte) 23, "");
                long operateId = msg.getInt64Header((byte) -5, 0);

                //日志
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                        .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_APPLY_NOTIFY).result("1"));

                ServiceRouter.getHandler(IGroupHandler.class).onGroupEnterApply(groupId, name, operateId);
            }
            break;
            // Events 110 and 111 share one block and are handled identically.
            case 110:
            case 111: {
                //群公告更新
                long groupId = 0;
                CinHeader groupHeader = msg.From;
                if (groupHeader != null) {
                    groupId = groupHeader.getInt64();
                }
                if (!ZHUtils.isGroupId(groupId)) {
                    //日志
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                            .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_ANNOUNCEMENT_CHANGE).result("0"));

                    throw new CinException(CheckCode.BASE_LACK, "群公告更新通知,群ID非法，groupId=" + groupId);
                }
                long operateId = msg.getInt64Header((byte) -5, 0);
                // The notice is the message body read as a string, with "" given as the default.
                String notice = msg.getStringBody("");

                //日志
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                        .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_ANNOUNCEMENT_CHANGE).result("1"));

                ServiceRouter.getHandler(IGroupHandler.class).onGroupNoticeChange(groupId, notice, operateId);
            }
            break;
            // Event 83 accepts only the switch types 1 and 2.
            case 83: {
                //群邀请开关变更
                long groupId = 0;
                CinHeader groupHeader = msg.From;
                if (groupHeader != null) {
                    groupId = groupHeader.getInt64();
                }
                if (!ZHUtils.isGroupId(groupId)) {
                    //日志
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                            .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_APPLY_CHANGE).result("0"));

                    throw new CinException(CheckCode.BASE_LACK, "群邀请开关通知,群ID非法，groupId=" + groupId);
                }
                // The type comes from header 10 cast to int; a missing header gives 0, which fails
                // the 1-or-2 check below, as does a value such as 3.
                int type = (int) msg.getInt64Header((byte) 10, 0);
                if (type != 1 && type != 2) {
                    //日志
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                            .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_APPLY_CHANGE).result("0"));

                    throw new CinException(CheckCode.BASE_LACK, "群邀请开关通知,开关类型type不合法，type=" + type);
                }
                //日志
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                        .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_APPLY_CHANGE).result("1"));

                // The type reaches the handler unchanged, so it is always 1 or 2 here.
                ServiceRouter.getHandler(IGroupHandler.class).onGroupApplyChange(groupId, type);
            }
            break;
            // Event 16 carries nothing but the group ID, so its only check is on that ID.
            case 16: {
                //被拉入群
                long groupId = 0;
                CinHeader groupHeader = msg.From;
                if (groupHeader != null) {
                    groupId = groupHeader.getInt64();
                }
                if (!ZHUtils.isGroupId(groupId)) {
                    //日志
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                            .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_JOIN_GROUP).result("0"));

                    throw new CinException(CheckCode.BASE_LACK, "被拉入群通知,群ID非法，groupId=" + groupId);
                }
                //日志
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                        .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_JOIN_GROUP).result("1"));

                ServiceRouter.getHandler(IGroupHandler.class).onGroupJoin(groupId);
            }
            break;
            // Event 18 gathers the entering members from the message bodies into a map keyed by
            // user ID.
            case 18: {
                //成员入群
                long groupId = 0;
                CinHeader groupHeader = msg.From;
                if (groupHeader != null) {
                    groupId = groupHeader.getInt64();
                }
                if (!ZHUtils.isGroupId(groupId)) {
                    //日志
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                            .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_BUDDY_ENTER).result("0"));

                    throw new CinException(CheckCode.BASE_LACK, "成员入群通知,群ID非法，groupId=" + groupId);
                }
                long version = msg.getInt64Header((byte) 21, 0);
                long operateId = msg.getInt64Header((byte) 18, 0);
                String operateName = msg.getStringHeader((byte) 23, "");
                // Keeps only the text before the first '/': "abc/def/g" splits into
                // ["abc","def","g"] and becomes "abc", while "/def" becomes an empty string. Empty
                // names and names without '/' are left as they are.
                if (!TextUtils.isEmpty(operateName) && operateName.contains("/")) {
                    operateName = operateName.split("/", -1)[0];
                }
                // Each value is a two-element array holding the member's name and avatar; a user
                // ID repeated across bodies keeps only the last body's values.
                HashMap<Long, String[]> buddyInfos = new HashMap<Long, String[]>();
                // Bodies that are null, have a null value or fail to parse are logged and skipped,
                // so the map can hold fewer members than there are bodies, or none.
                for (CinBody body : msg.getBodys()) {
                    if (body != null && body.getValue() != null) {
                        CinMessage bodyMsg = CinHelper.parseMsgFromBody(body);
                        if (bodyMsg != null) {
                            // The member's user ID is header 1 inside the parsed body; a missing
                            // header gives 0, which the check below rejects.
                            long userId = bodyMsg.getInt64Header((byte) 1, 0);
                            //检测userId
                            if (userId <= 0 || !ZHUtils.isUserId(userId)) {
                                //日志
                                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                                        .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_BUDDY_ENTER).result("0"));

                                // One bad user ID aborts the whole notification: members parsed
                                // earlier in the loop are discarded and the handler is not called.
                                throw new CinException(CheckCode.BASE_LACK, "成员入群通知,userId非法，userId=" + userId);
                            }
                            // Member names are cut at '/' the same way as operateName.
                            String name = bodyMsg.getStringHeader((byte) 2, "");
                            if (!TextUtils.isEmpty(name) && name.contains("/")) {
                                name = name.split("/", -1)[0];
                            }
                            // A missing avatar header leaves an empty string in infos[1].
                            String avatar = bodyMsg.getStringHeader((byte) 71, "");
                            String[] infos = new String[2];
                            infos[0] = name;
                            infos[1] = avatar;
                            buddyInfos.put(userId, infos);
                        } else {
                            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                                    .content("接收群成员加入通知，解析群成员信息为空"));
                        }
                    } else {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                                .content("解析消息体时消息体为空或者消息体值为空"));
                    }
                }
                //快速提示
                boolean isQuick = msg.getInt64Header((byte) 10, 0) == 1;
                //日志
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                        .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_BUDDY_ENTER).result("1"));

                // isQuick, computed above, is true only when header 10 equals exactly 1; a missing
                // header or any other value gives false.
                ServiceRouter.getHandler(IGroupHandler.class).onGroupBuddyEnter(groupId, version, operateId, operateName, buddyInfos, isQuick);
            }
            break;
            // Event 19 follows the same pattern as event 18, but maps each leaving member's user
            // ID to the name alone, with no avatar.
            case 19: {
                //群成员离开
                long groupId = 0;
                CinHeader groupHeader = msg.From;
                if (groupHeader != null) {
                    groupId = groupHeader.getInt64();
                }
                // Here the group ID must also be positive before isGroupId is asked, so 0 from a
                // missing From header and negative IDs are rejected outright.
                if (groupId <= 0 || !ZHUtils.isGroupId(groupId)) {
                    //日志
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                            .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_BUDDY_LEAVE).result("0"));

                    throw new CinException(CheckCode.BASE_LACK, "群成员离开通知,群ID非法，groupId=" + groupId);
                }
                long version = msg.getInt64Header((byte) 21, 0);
                long operateId = msg.getInt64Header((byte) 18, 0);
                String operateName = msg.getStringHeader((byte) 23, "");
                if (!TextUtils.isEmpty(operateName) && operateName.contains("/")) {
                    operateName = operateName.split("/", -1)[0];
                }
                HashMap<Long, String> buddyIds = new HashMap<Long, String>();
                for (CinBody body : msg.getBodys()) {
                    // Each body goes straight to parseMsgFromBody, without the null checks on the
                    // body and its value used for event 18.
                    CinMessage bodyMsg = CinHelper.parseMsgFromBody(body);
                    if (bodyMsg != null) {
                        long userId = bodyMsg.getInt64Header((byte) 1, 0);
                        //检测userID
                        if (userId <= 0 || !ZHUtils.isUserId(userId)) {
                            //日志
                            ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                                    .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_BUDDY_LEAVE).result("0"));

                            // As with event 18, one invalid user ID discards every member gathered
                            // so far and skips the handler call.
                            throw new CinException(CheckCode.BASE_LACK, "群成员离开通知,用户ID非法，userId=" + userId);
                        }
                        String name = bodyMsg.getStringHeader((byte) 2, "");
                        if (!TextUtils.isEmpty(name) && name.contains("/")) {
                            name = name.split("/", -1)[0];
                        }
                        // A repeated user ID overwrites the earlier name.
                        buddyIds.put(userId, name);
                        // continue skips the parse-error log below, which is written only when
                        // parsing returned null.
                        continue;
                    }
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                            .content("接收群成员离开通知，解析群成员信息为空"));
                }
                //日志
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                        .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_BUDDY_LEAVE).result("1"));

                ServiceRouter.getHandler(IGroupHandler.class).onGroupBuddyLeave(groupId, version, operateId, operateName, buddyIds);
            }
            break;
            // Event 17 reports a group name change with the old name, the new name, a modify type,
            // the operator and the avatar.
            case 17://群名称变更
            {
                //群名称变更
                long groupId = 0;
                CinHeader groupHeader = msg.From;
                if (groupHeader != null) {
                    groupId = groupHeader.getInt64();
                }
                if (!ZHUtils.isGroupId(groupId)) {
                    //日志
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                            .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_NAME_CHANGE).result("0"));

                    throw new CinException(CheckCode.BASE_LACK, "群名称变化通知,群ID非法，groupId=" + groupId);
                }
                long version = msg.getInt64Header((byte) 21, 0);
                String operateName = msg.getStringHeader((byte) 23, "");
                long operateId = msg.getInt64Header((byte) 18, 0);
                // The old name and operator name are passed as read; only the new name is cut at
                // '/'.
                String oldName = msg.getStringHeader((byte) 25, "");
                // modifyType comes from header 19 cast to int, defaults to 0 and is not validated.
                int modifyType = (int) msg.getInt64Header((byte) 19, 0);
                String newName = msg.getStringHeader((byte) 22, "");
                if (!TextUtils.isEmpty(newName) && newName.contains("/")) {
                    newName = newName.split("/", -1)[0];
                }

                String avatar = "";
                // The avatar is read only when header 70 is present; otherwise it stays an empty
                // string.
                if (msg.getHeader((byte) 70) != null) {
                    avatar = msg.getHeader((byte) 70).getString();
                }

                //日志
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01")
                        .target(String.valueOf(groupId)).param(MsgLogUtil.NOTIFY_NAME_CHANGE).result("1"));
                // The argument order differs from the read order: operateId comes before
                // operateName, and version sits between operateName and modifyType.
                ServiceRouter.getHandler(IGroupHandler.class).onGroupInfoChange(groupId, operateId, operateName, version, modifyType, newName, oldName,avatar);
            }
            break;
        }


        // Each case that completes, and each event number without a case, ends here with false.
        return false;
    }

    /**
     * Callback contract whose parameter lists match the arguments onRequestReceived passes to the
     * group handler, so each parsed value lines up with one parameter here.
     */
    public static interface GroupEventListener {
        /**
         * When fed from event 21, version may be 0, and group carries the type, name, avatar and
         * owner read from the headers.
         */
        void onGroupCreate(long version, ZHGroup group);

        void onGroupJoin(long groupId);

        void onGroupInfoChange(long groupId, long operateId, String operateName,
                               long version, int modifyType, String newName, String oldName,String avatar);

        /**
         * Coming from event 22, version is always positive, because lower values are rejected
         * first.
         */
        void onGroupOwnerChange(long groupId, long ownerId, long sourceId, long version);

        /**
         * buddyInfos maps each user ID to {name, avatar} and can be empty when there are no bodies
         * or all were skipped.
         */
        void onGroupBuddyEnter(long groupId, long version, long operateId, String operateName, HashMap<Long, String[]> buddyInfos, boolean isQuick);

        /**
         * buddyIds maps each user ID to the member's name only.
         */
        void onGroupBuddyLeave(long groupId, long version, long operateId, String operateName, HashMap<Long, String> buddyIds);

        void onGroupNoticeChange(long groupId, String notice, long operateId);

        /**
         * Coming from event 83, type is always 1 or 2.
         */
        void onGroupApplyChange(long groupId, int type);

        void onGroupEnterApply(long groupId, String name, long operateId);

    }
}
