/*
 * Static entry points for group operations. Most methods wrap their arguments in a request object
 * and pass it to sendRequest, and results arrive later through the ResultCallback that each
 * request holds. refreshGroupList and refreshGroupTotalInfo go through ReqMergeAspect's around
 * advice instead: each builds a join point and a closure holding its arguments, and the closure's
 * run calls the matching Impl method. inviteMembers does local work before sending: it filters the
 * user list against the locally stored member ids and encodes one invite body per remaining user.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.im.aop.ReqMerge;
import com.meltara.zh.sdk.im.aop.ReqMergeAspect;
import com.meltara.zh.sdk.im.api.group.model.IGroup;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroupApply;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.white.impl_yst.QRGroup;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 群聊模块Service
 */

class GroupWorker {
    /**
     * Values for the requestType argument of inviteMembers: 1 builds invite bodies from numeric
     * user ids, 2 from open id strings.
     */
    public static final int REQUEST_TYPE_LONG = 1;
    public static final int REQUEST_TYPE_STRING = 2;
    private static Annotation refreshGroupListAnnotation;
    private static Annotation refreshGroupTotalInfoAnnotation;
    /**
     * Static join point descriptions, built once in the static initializer so they exist before
     * any refresh call reads them, and passed to Factory.makeJP on every call.
     */
    private static JoinPoint.StaticPart refreshGroupListJoinPoint;
    private static JoinPoint.StaticPart refreshGroupTotalInfoJoinPoint;

    static {
        initJoinPoints();
    }

    // 为@ReqMerge切面准备连接点信息
    private static void initJoinPoints() {
        // Each signature names the class, the colon-separated parameter types and names, and a
        // void return, so the aspect sees the same method shape as the real refreshGroupList and
        // refreshGroupTotalInfo.
        Factory factory = new Factory("GroupWorker.java", GroupWorker.class);
        refreshGroupListJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("9", "refreshGroupList",
                "com.meltara.zh.sdk.im.logic.black.service.group.GroupWorker",
                "long:int:com.meltara.zh.sdk.baselib.api.ResultCallback", "userId:groupType:callback", "", "void"), 90);
        refreshGroupTotalInfoJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("9", "refreshGroupTotalInfo",
                "com.meltara.zh.sdk.im.logic.black.service.group.GroupWorker",
                "long:long:com.meltara.zh.sdk.baselib.api.ResultCallback", "groupId:version:callback", "", "void"), 96);
    }

    static void updateGroupPortrait(long selfId, String portraitID, long portraitSize, long groupId, ResultCallback<Void> callback) {
        sendRequest(new GroupPortraitUpdateReq(selfId, portraitID, portraitSize, groupId, callback));
    }

    static void createGroup(ZHUser user, String groupName, String portraitID, long portraitSize, List<String> memberIds, List<ZHUser> groupUserList, ResultCallback<CreateGroupReqResult> callback) {
        sendRequest(new CreateGroupReq(user, groupName, portraitID, portraitSize, memberIds, groupUserList, callback));
    }

    static void getGroupQrCodeID(long groupId, long userId, ResultCallback<String> callback) {
        sendRequest(new FetchGroupQRReq(groupId, userId, callback));
    }

    static void parseGroupQRInfo(String uuid, long userId, ResultCallback<QRGroup> callback) {
        // ParseGroupQRReq takes userId before uuid, the reverse of this method's parameter order.
        sendRequest(new ParseGroupQRReq(userId, uuid, callback));
    }

    public static void changeGroupName(long groupId, long accountId, String groupName, String memberName, String memberId, ResultCallback<Void> callback) {
        sendRequest(new ChangeGroupNameReq(groupId, accountId, groupName, memberName, memberId, callback));

    }

    public static void refreshGroupInfo(long groupId, long accountId, ResultCallback<QRGroup> callback) {
        sendRequest(new GroupInfoReq(groupId, accountId, callback));

    }

    public static void dissolveGroup(long groupId, long accountID, ResultCallback<Long> callback) {
        sendRequest(new DissolveGroupReq(groupId, accountID, callback));
    }


    @ReqMerge
    public static void refreshGroupList(long userId, int groupType, ResultCallback<Integer> callback) {
        try {
            // The join point carries the boxed arguments so the aspect can read them. The same
            // values are boxed again into args, with the join point appended as a fourth element
            // that the closure unpacks by position.
            JoinPoint joinPoint = Factory.makeJP(refreshGroupListJoinPoint, null, null,
                    new Object[]{Conversions.longObject(userId), Conversions.intObject(groupType), callback});
            ReqMergeAspect aspect = ReqMergeAspect.aspectOf();
            Object[] args = {Conversions.longObject(userId), Conversions.intObject(groupType), callback, joinPoint};
            // 由@ReqMerge切面包裹实际请求
            ProceedingJoinPoint proceedingJoinPoint = new RefreshGroupListClosure(args).linkClosureAndJoinPoint(65536);
            Annotation annotation = refreshGroupListAnnotation;
            // Reflection runs only while the cached field is null. The parameter types given to
            // getDeclaredMethod must match the method exactly, or NoSuchMethodException is thrown
            // and rethrown below.
            if (annotation == null) {
                annotation = GroupWorker.class
                        .getDeclaredMethod("refreshGroupList", long.class, int.class, ResultCallback.class)
                        .getAnnotation(ReqMerge.class);
                refreshGroupListAnnotation = annotation;
            }
            aspect.aroundRequest(proceedingJoinPoint, (ReqMerge) annotation);
        } catch (Throwable thrown) {
            // Any Throwable leaves through rethrow with its original type, whether it comes from
            // reflection, the aspect or the request, and this method does not have to declare it.
            throw rethrow(thrown);
        }
    }

    /**
     * Reached only through the closure. GroupListByPageReq is started directly with start() rather
     * than through sendRequest, and the joinPoint argument is not used.
     */
    static final void refreshGroupListImpl(long userId, int groupType, ResultCallback callback, JoinPoint joinPoint) {
        new GroupListByPageReq(userId, groupType, callback).start();
    }

    /**
     * Works like refreshGroupList, with groupId, accountID and callback as the closure state.
     * InviteMemberReq and JoinGroupReq call it with accountID 0.
     */
    @ReqMerge
    public static void refreshGroupTotalInfo(long groupId, long accountID, ResultCallback<ZHGroup> callback) {
        try {
            JoinPoint joinPoint = Factory.makeJP(refreshGroupTotalInfoJoinPoint, null, null,
                    new Object[]{Conversions.longObject(groupId), Conversions.longObject(accountID), callback});
            ReqMergeAspect aspect = ReqMergeAspect.aspectOf();
            Object[] args = {Conversions.longObject(groupId), Conversions.longObject(accountID), callback, joinPoint};
            // 由@ReqMerge切面包裹实际请求
            ProceedingJoinPoint proceedingJoinPoint = new RefreshGroupTotalInfoClosure(args).linkClosureAndJoinPoint(65536);
            Annotation annotation = refreshGroupTotalInfoAnnotation;
            if (annotation == null) {
                annotation = GroupWorker.class
                        .getDeclaredMethod("refreshGroupTotalInfo", long.class, long.class, ResultCallback.class)
                        .getAnnotation(ReqMerge.class);
                refreshGroupTotalInfoAnnotation = annotation;
            }
            aspect.aroundRequest(proceedingJoinPoint, (ReqMerge) annotation);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Reached only through RefreshGroupTotalInfoClosure, and sends GroupTotalInfoReq through
     * sendRequest like the plain methods.
     */
    static final void refreshGroupTotalInfoImpl(long groupId, long accountID, ResultCallback callback, JoinPoint joinPoint) {
        sendRequest(new GroupTotalInfoReq(groupId, accountID, callback));
    }

    public static void changeOwner(long groupId, long orignalId, long newOwnerId, ResultCallback<Void> callback) {
        sendRequest(new ChangeOwnerReq(groupId, orignalId, newOwnerId, callback));
    }

    public static void publishNotice(long groupId, long userId, String content, ResultCallback<Void> callback) {
        sendRequest(new PublishNoticeReq(groupId, userId, content, callback));

    }

    public static void getNotice(long groupId, long accountID, ResultCallback<IGroup> callback) {
        sendRequest(new GetNoticeReq(groupId, accountID, callback));

    }

    public static void quitGroup(long groupId, String urlKey, ResultCallback<Void> callback) {
        sendRequest(new QuitGroupReq(groupId, urlKey, callback));

    }

    /**
     * Removes the inviter and every user already in the local member list from groupUserList in
     * place, so the caller's list changes and InviteMemberReq receives the trimmed list. For
     * example, inviter 7 with users 7, 8 and 9 and local members [9] leaves only 8, which gives
     * one invite body. If nothing remains, the callback fails with 203031 and no request is sent.
     */
    public static void inviteMembers(long groupId, ZHUser fromUser, List<ZHUser> groupUserList, int requestType, final ResultCallback<List<ZHUser>> callback) {
        ArrayList<CinBody> cinBodyArrayList = new ArrayList<>();
        // -1 is passed as the second argument as it stands. A result code of 203043 ends the
        // invite with a failure before any user is examined.
        Result result = ZHClientBlack.service(GroupService.class).queryLocalGroupMemberIds(groupId, -1);
        if (result.code() == 203043) {
            callback.onFailed(result.code(), "\u9080\u4eba\u5165\u7fa4\u5931\u8d25");
            return;
        }
        // A null result means there is no local member list, so no user is dropped as an existing
        // member.
        List<Long> localMemberIds = result.result() != null ? (List<Long>) result.result() : null;
        Iterator<ZHUser> iterator = groupUserList.iterator();
        while (iterator.hasNext()) {
            ZHUser zhUser = iterator.next();
            long userId = zhUser.getId();
            if (userId == fromUser.getId()) {
                // Iterator.remove drops entries during the loop without causing a
                // ConcurrentModificationException.
                iterator.remove();
                continue;
            }

            if (localMemberIds != null && localMemberIds.contains(userId)) {
                iterator.remove();
                continue;
            }
            CinBody body = null;
            // requestType chooses which identifier goes into header 1 of the body; header 2 always
            // holds the display name.
            switch (requestType) {
                case REQUEST_TYPE_LONG:
                    body = buildInviteBodyWithUserId(zhUser.getId(), zhUser.getName());
                    break;
                case REQUEST_TYPE_STRING:
                    body = buildInviteBodyWithOpenId(zhUser.getOpenId(), zhUser.getName());
                    break;
                default:
                    break;
            }
            cinBodyArrayList.add(body);
        }
        if (cinBodyArrayList.isEmpty()) {
            callback.onFailed(203031, "\u9080\u4eba\u5165\u7fa4\u5931\u8d25");
            return;
        }
        // The bodies and the trimmed groupUserList come from the same loop, so they have the same
        // order and count.
        sendRequest(new InviteMemberReq(groupId, fromUser.getName(), cinBodyArrayList, groupUserList, callback));
    }

    /**
     * 构造一条邀请消息
     *
     * @param fromId 被邀请人id
     * @param name   被邀请人姓名
     * @return 构造好的消息
     */
    private static CinBody buildInviteBodyWithUserId(long fromId, String name) {
        // The message is serialized with toBytes and wrapped in a CinBody, so each invitee becomes
        // one encoded entry.
        CinMessage message = new CinMessage((byte) 16);
        message.addHeader(new CinHeader((byte) 1, fromId));
        message.addHeader(new CinHeader((byte) 2, name));
        return new CinBody(message.toBytes());
    }

    /**
     * Same message layout as buildInviteBodyWithUserId, except that header 1 holds the open id
     * string instead of the numeric id.
     */
    private static CinBody buildInviteBodyWithOpenId(String openId, String name) {
        CinMessage message = new CinMessage((byte) 16);
        message.addHeader(new CinHeader((byte) 1, openId));
        message.addHeader(new CinHeader((byte) 2, name));
        return new CinBody(message.toBytes());
    }

    public static void deleteMembers(long groupId, String operateAccountName, List<ZHUser> users, ResultCallback<List<Long>> callback) {
        sendRequest(new DeleteMemberReq(groupId, operateAccountName, users, callback));

    }

    public static void setDND(long groupId, int dndInt, ResultCallback<Void> callback) {
        sendRequest(new DNDReq(groupId, dndInt, callback));
    }

    public static void joinGroup(long groupId, String selfName, long inviterId, String inviterName, ResultCallback<Void> callback) {
        sendRequest(new JoinGroupReq(groupId, selfName, inviterId, inviterName, callback));
    }

    public static void setApply(long groupId, long selfId, int set, ResultCallback<Void> callback) {
        sendRequest(new ApplySetReq(groupId, selfId, set, callback));
    }

    public static void fetchApplyList(long selfId, long groupId, ResultCallback<List<ZHGroupApply>> callback) {
        sendRequest(new GroupApplyListReq(selfId, groupId, callback));
    }

    public static void checkApply(long selfId, long operateAccountId, long oppId, long groupId, String selfName, String date,
                                  ResultCallback<Void> callback) {
        sendRequest(new ApplyCheckReq(selfId, operateAccountId, oppId, groupId, selfName, date, callback));
    }

    /**
     * A null request is ignored. Otherwise sending is delegated to the SystemService obtained from
     * ZHClientBlack, and the outcome comes back through the request's own callbacks.
     */
    private static void sendRequest(ZHBroker request) {
        if (request != null) {
            SystemService systemService = ZHClientBlack.service(SystemService.class);
            systemService.sendRequest(request);
        }
    }

    // 不声明地重新抛出受检异常
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to the inferred T lets a checked Throwable be thrown without being
        // declared. The method never returns; the RuntimeException return type only lets callers
        // write throw rethrow(...).
        throw (T) thrown;
    }
}
