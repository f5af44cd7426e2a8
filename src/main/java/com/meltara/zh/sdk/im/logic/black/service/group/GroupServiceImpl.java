/*
 * Keeps a local database copy of groups and their member lists in step with server pushes, and
 * offers group operations to the rest of the client. Pushes arrive through the IGroupHandler
 * callbacks, which load the cached group with queryGroupById, patch it, write it back through
 * updateZHGroup or the member-mapping helpers, and publish the changed group or event lists
 * through GodsEye.global(). Most push handlers share a version rule: a change is applied in place
 * only when its version is exactly one above the stored version, and otherwise GroupRefresher is
 * asked to refetch the group. Request methods check ids, get the logged-in user from SystemService
 * where needed, and pass the network work to GroupWorker along with the caller's callback. Query
 * methods read the group table and the group-to-user mapping table through InnerProvider and
 * report failures as ZHResult codes instead of throwing.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.db.base.ZhBaseSelection;
import com.meltara.zh.sdk.baselib.db.compact.ZhBaseInnerProvider;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.aop.ReqMerge;
import com.meltara.zh.sdk.im.api.group.constant.GroupChangeType;
import com.meltara.zh.sdk.im.api.group.constant.MemberChangeType;
import com.meltara.zh.sdk.im.api.group.model.IGroup;
import com.meltara.zh.sdk.im.api.message.constant.NotifyTypeDef;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.InnerProvider;
import com.meltara.zh.sdk.im.logic.black.database.table.GroupMappingTable;
import com.meltara.zh.sdk.im.logic.black.database.table.GroupTable;
import com.meltara.zh.sdk.im.logic.black.database.table.ImSelection;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroupApply;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IGroupHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupChangeEvent;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupChangeEventList;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupMemberChangeEventList;
import com.meltara.zh.sdk.im.logic.black.service.group.event.InnerNotifyEvent;
import com.meltara.zh.sdk.im.logic.black.service.group.event.MemberChangeResultImpl;
import com.meltara.zh.sdk.im.logic.black.service.message.model.ApplyInfo;
import com.meltara.zh.sdk.im.logic.black.service.message.model.NoticeInfo;
import com.meltara.zh.sdk.im.logic.white.impl_yst.QRGroup;
import com.meltara.zh.sdk.im.protocol.message.model.info.GroupDetail;
import com.meltara.zh.sdk.im.protocol.message.model.info.IEntityDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteStatement;

import org.meltara.zhaohu.godseye.GodsEye;

/**
 * Acts as both the GroupService implementation and the IGroupHandler for server pushes, so push
 * handlers and public queries share the same database helpers and see the same rows.
 */
@ZHService
public class GroupServiceImpl implements GroupService, IGroupHandler {
    /**
     * Registering in the constructor lets group pushes reach this instance as soon as it is built,
     * with no separate setup call.
     */
    public GroupServiceImpl() {
        ServiceRouter.registerHandler(IGroupHandler.class, this);
    }

    /**
     * Merges a pushed group detail into the cache: changed fields are written in place, a missing
     * group is inserted or refetched, and a differing version schedules a refresh.
     */
    @Override
    public void onInfo(IEntityDetail iEntityDetail) {
        // The cast assumes the router hands only GroupDetail objects to this handler; any other
        // IEntityDetail subtype would throw ClassCastException here.
        GroupDetail info = (GroupDetail) iEntityDetail;
        // The avatar update is fired before the cache lookup, so it happens even when the group is
        // not stored locally.
        ZHClientBlack.service(AvatarService.class)
                .fireAvatarUpdate(info.id, info.avatarId, null);

        // The result code drives the three branches below: success, 203040 when queryGroupById
        // finds no row, and any other code for bad input or a database error.
        ZHResult result = queryGroupById(info.id);
        if (result.isSuc()) {
            ZHGroup group = (ZHGroup) GodsEye.possessOn(result.result());
            boolean updateDB = false;
            // A field is copied only when the pushed value carries data (a positive number or
            // non-empty text) and differs from the cached one. A partial detail with zeros or
            // empty strings therefore never blanks cached data, and updateDB records whether any
            // field moved.
            if (info.ownerId > 0 && info.ownerId != group.getOwnerId()) {
                group.setOwnerId(info.ownerId);
                updateDB = true;
            }
            if (!TextUtils.isEmpty(info.name) && !info.name.equals(group.getName())) {
                group.setName(info.name);
                updateDB = true;
            }
            if (info.type > 0 && info.type != group.getGroupType()) {
                group.setGroupType(info.type);
                updateDB = true;
            }
            if (!TextUtils.isEmpty(info.alias) && !info.alias.equals(group.getAliasName())) {
                group.setAliasName(info.alias);
                updateDB = true;
            }
            if (info.memCount > 0 && info.memCount != group.getMemberCount()) {
                group.setMemberCount(info.memCount);
                updateDB = true;
            }
            //版本号不一致时刷新群组
            if (info.version > 0 && info.version != group.getVersion()) {
                // A version mismatch only schedules a full refresh; the fields copied above are
                // still written, and the stored version is not changed here. For example, stored
                // version 4 and pushed version 6 post a refresh while the row keeps version 4
                // until the refetch lands.
                GroupRefresher.inst().post(info.id);
            }
            // The group is written only when a field changed, and it is published only after a
            // successful write, so listeners do not receive a state that failed to save.
            if (updateDB) {
                if (updateZHGroup(group).isSuc()) {
                    GodsEye.global().publish(group);
                }
            }
        } else if (result.code() == 203040) {
            if (info.type > 0) {
                ZHGroup group = new ZHGroup(info.id, info.type);
                group.setName(info.name);
                group.setAliasName(info.alias);
                group.setAvatarId(info.avatarId);
                group.setOwnerId(info.ownerId);
                group.setMemberCount(info.memCount);
                // insertZHGroup goes through insertOrReplace, and a successful insert is announced
                // as a CREATE change inside a one-item event list.
                if (insertZHGroup(group).isSuc()) {
                    GroupChangeEventList event = new GroupChangeEventList();
                    event.add(new GroupChangeEvent(group, GroupChangeType.CREATE));
                    GodsEye.global().publish(GodsEye.possessOn(event));
                }
            } else {
                GroupRefresher.inst().post(info.id);
            }
        } else {
            // Any other failure, such as a query exception, falls back to a refresh rather than
            // touching the cache.
            GroupRefresher.inst().post(info.id);
        }
    }

    /**
     * Removes the groups the user has left and reports each one as a DELETE change in a single
     * event list.
     */
    @Override
    public void onGroupQuit(List<Long> groupIds) {
        // 遍历目标群组，进行删除
        GroupChangeEventList changeEventList = new GroupChangeEventList();

        for (long groupId : groupIds) {
            // The DELETE event is added whether or not deleteGroup succeeded, and it carries a
            // ZHGroup built from the id alone, so listeners should rely only on the id.
            deleteGroup(groupId);

            ZHGroup group = new ZHGroup(groupId);
            changeEventList.add(new GroupChangeEvent(group, GroupChangeType.DELETE));
        }

        // An empty id list publishes nothing.
        if (changeEventList.getList().size() > 0) {
            GodsEye.global().publish(GodsEye.possessOn(changeEventList));
        }
    }

    @Override
    public void onApplyInfo(List<ApplyInfo> applyInfoList) {
        // Forwards every entry to onGroupEnterApply, so each one does its own group lookup and may
        // post its own refresh.
        for (ApplyInfo applyInfo : applyInfoList) {
            onGroupEnterApply(applyInfo.groupId, applyInfo.name, applyInfo.time);
        }
    }

    @Override
    public void onNoticeInfo(List<NoticeInfo> noticeInfoList) {
        // Forwards every entry to onGroupNoticeChange; each notice is stored and announced
        // separately, in list order.
        for (NoticeInfo noticeInfo : noticeInfoList) {
            onGroupNoticeChange(noticeInfo.groupId, noticeInfo.content, noticeInfo.time);
        }
    }

    @Override
    public void onGroupJoin(long gid) {
        // Joining requests a full refresh with version 0 rather than the cached version that
        // refreshGroupTotalInfo would pass, so the fetch does not depend on any stored row.
        GroupWorker.refreshGroupTotalInfo(gid, 0L, ResultCallback.EMPTY_CALLBACK);
    }

    @Override
    public void onGroupInfoChange(long gid, long version, String name, long ownerId, int memMax, String operatorName, String notice, String protTag) {
        // protTag is used as the avatar id: it is fired as an avatar update here and later stored
        // with setAvatarId when the version is adjacent.
        ZHClientBlack.service(AvatarService.class)
                .fireAvatarUpdate(gid, protTag, null);

        ZHResult<ZHGroup> result = queryGroupById(gid);
        if (result.isSuc()) {
            ZHGroup group = result.result();
            // The name-change notice is built only for a type 1 group whose name really changes.
            // It is published before the version check, so it appears even when the rest of the
            // change falls back to a refresh.
            if (!TextUtils.isEmpty(name) && !name.equals(group.getName()) && group.getGroupType() == 1) {
                String monitorStr = "%1$s更改群名称为%2$s";
                // The sentence head is a fixed owner label under the isCmbMobile profile and the
                // quoted operator name otherwise. For example, operator Ops and new name Team fill
                // the two placeholders with "\"Ops\"" and "\"Team\"".
                String head = ZHClientBlack.config().functionProfile.isCmbMobile ?
                        "群主": "\"" + operatorName + "\"";
                String tail = "\"" + name + "\"";
                String content = String.format(monitorStr, head, tail);

                InnerNotifyEvent event =
                        new InnerNotifyEvent(gid, content, NotifyTypeDef.GROUP_NAME_CHANGE);
                GodsEye.global()
                        .publish(GodsEye.possessOn(event));
            }

            //版本号相邻，直接全量更新；否则，刷新群组
            if (group.getVersion() + 1 == version) {
                // Only a push exactly one version ahead is merged in place. Stored 7 with version
                // 8 stores version 8 and merges the fields; stored 7 with version 9, or stored 8
                // with version 8, goes to the refresh below.
                group.setVersion(version);

                // Non-positive or empty arguments mean the push carries no change for that field,
                // so the cached value is kept. The notice argument is stored as the alias name.
                if (memMax > 0) {
                    group.setMaxMemberCount(memMax);
                }
                if (!TextUtils.isEmpty(name)) {
                    group.setName(name);
                }
                if (!TextUtils.isEmpty(notice)) {
                    group.setAliasName(notice);
                }
                if (!TextUtils.isEmpty(protTag)) {
                    group.setAvatarId(protTag);
                }

                // If the write fails after the version was raised in memory, a refresh is posted
                // so the stored row catches up with the server instead of staying one version
                // behind.
                if (updateZHGroup(group).isSuc()) {
                    GodsEye.global()
                            .publish(GodsEye.possessOn(group));
                } else {
                    GroupRefresher.inst().post(gid);
                }
            } else {
                GroupRefresher.inst().post(gid);
            }
        } else {
            GroupRefresher.inst().post(gid);
        }
    }

    /**
     * Applies a member-join push to the cache and publishes JOIN events plus a join notice that
     * names the new members.
     */
    @Override
    public void onGroupBuddyEnter(long groupId, long version, long inviter,
                                  String inviterName, HashMap<Long, String[]> memNames, boolean inviteByType) {
        // An empty member map is logged and dropped without a refresh.
        if (memNames.size() <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_PERSON_JOIN)
                    .content("群成员加入通知没有成员信息！"));
            return;
        }

        // Without a cached group there is no version or count to build on, so the whole push is
        // replaced by a refresh and no notice is shown.
        ZHResult result = queryGroupById(groupId);
        if (result.isSuc()) {
            List<ZHUser> users = new ArrayList<>();
            List<Long> uids = new ArrayList<>();

            StringBuilder stringBuilder = new StringBuilder();
            for (Map.Entry<Long, String[]> entry : memNames.entrySet()) {
                // For each new member, names[0] and names[1] become the ZHUser's first two name
                // fields, so every array needs at least two entries. The display text uses
                // names[0], except under the isCmbMobile profile where groups of type other than 2
                // use getShowName; that profile also appends the uid after each name.
                Long uid = entry.getKey();
                String[] names = entry.getValue();
                uids.add(uid);

                ZHUser user = new ZHUser(uid, names[0], names[1], "");
                users.add(user);

                if (ZHClientBlack.config().functionProfile.isCmbMobile) {
                    if (((ZHGroup) result.result()).getGroupType() == 2) {
                        stringBuilder
                                .append(" \"")
                                .append(names[0])
                                .append("[<")
                                .append(uid)
                                .append(" \"")
                                .append("、");
                    } else {
                        stringBuilder
                                .append(" \"")
                                .append(user.getShowName())
                                .append("[<")
                                .append(uid)
                                .append(" \"")
                                .append("、");
                    }
                } else {
                    // Every name ends with the separator "、" so that a single trailing character
                    // can be cut off once the loop ends.
                    stringBuilder
                            .append("\"")
                            .append(names[0])
                            .append("\"")
                            .append("、");
                }
            }

            ZLog.D("加入 " + groupId + " : " + stringBuilder.toString());

            ZHGroup group = (ZHGroup) result.result();

            //版本号相邻，直接全量更新；否则，刷新群组
            if (group.getVersion() + 1 == version) {
                // Members are inserted and announced only on an adjacent version. insertMembers
                // reports success once its batch is handed to fastInsert, so the JOIN events
                // follow straight after.
                ZHResult r1 = insertMembers(groupId, uids);
                if (r1.isSuc()) {
                    //成员信息变更通知
                    GroupMemberChangeEventList changeEventList = new GroupMemberChangeEventList();
                    changeEventList.setGroupId(groupId);

                    for (long uid : uids) {
                        changeEventList.add(new MemberChangeResultImpl(uid, MemberChangeType.JOIN));
                    }
                    GodsEye.global().publish(GodsEye.possessOn(changeEventList));

                    // The member count grows by the number of joiners in the push: 10 stored
                    // members and 3 joiners store 13 together with the new version.
                    group.setVersion(version);
                    group.setMemberCount(group.getMemberCount() + uids.size());

                    if (updateZHGroup(group).isSuc()) {
                        GodsEye.global()
                                .publish(GodsEye.possessOn(group));
                    }
                }
                // 更新全量联系人
                ZHClientBlack.service(UserService.class).insertZHUserList(users);
            } else {
                // On a version gap nothing is inserted and a refresh is posted, but the join
                // notice below is still built and published.
                GroupRefresher.inst().post(groupId);
            }

            // Drops the trailing separator: "\"A\"、\"B\"、" becomes "\"A\"、\"B\"". An empty builder
            // is left as it is.
            String newMemStr = stringBuilder.toString();
            newMemStr = stringBuilder.length() > 0 ?
                    newMemStr.substring(0, stringBuilder.length() - 1) : newMemStr;

            String monitorStr;
            // inviteByType picks the invitation wording. When group apply is open and the
            // logged-in user is the inviter, the text switches to the first-person form. Without
            // inviteByType, an empty inviterName gives a plain join text and a non-empty one names
            // the person whose QR code was used.
            if (inviteByType) {
                monitorStr = newMemStr + "被" + "\"" + inviterName + "\"" + "邀请加入了群";
                if (group.isGroupApplyOpen()) {
                    Result result1 = ZHClientBlack.service(SystemService.class).getLoginZHUser();
                    if (result1.isSuc() && ((ZHUser) result1.result()).getId() == inviter)
                            monitorStr = "您邀请" + newMemStr + "加入了群";
                }
            } else {
                if (TextUtils.isEmpty(inviterName)) {
                    monitorStr = newMemStr + "加入了群聊";
                } else {
                    monitorStr = newMemStr + "通过" + "\"" + inviterName + "\"" + "分享的二维码加入了群";
                }
            }

            // The join notice is published for any cached group, whatever its type.
            InnerNotifyEvent event = new InnerNotifyEvent(groupId, monitorStr, NotifyTypeDef.GROUP_BUDDY_ENTER);
            GodsEye.global()
                    .publish(GodsEye.possessOn(event));
        } else {
            GroupRefresher.inst().post(groupId);
        }
    }

    /**
     * Applies a member-leave push: either the current user was removed, so the whole group is
     * dropped, or other members were kicked or quit, so their mapping rows go and the count is
     * checked.
     */
    @Override
    public void onGroupBuddyLeave(long groupId, long version, long localId, String localName, HashMap<Long, String> usersInfo) {
        ZHResult<ZHGroup> result = queryGroupById(groupId);
        if (result.isSuc()) {
            ZHGroup group = result.result();

            // Without a logged-in user the handler returns at once, with no database change and no
            // refresh, because it cannot tell whether the current user is among the leavers.
            ZHResult<ZHUser> rs = ZHClientBlack.service(SystemService.class).getLoginZHUser();
            if (!rs.isSuc()) {
                return;
            }
            long loginId = rs.result().getId();

            // A push that names the current user as localId but lists no users is turned into a
            // one-entry map for that user, so it takes the self-removal path below. A non-null
            // empty map passed by the caller is filled in place.
            if (loginId == localId && (usersInfo == null || usersInfo.isEmpty())) {
                if (usersInfo == null) {
                    usersInfo = new HashMap<>();
                }
                usersInfo.put(localId, localName);
            }

            List<Long> ids = new ArrayList<>();
            String monitorStr = "";
            boolean isKick = false;
            // A non-empty map is handled as a kick of the listed users. An empty map whose localId
            // is someone else is handled as that user quitting.
            if (usersInfo != null && usersInfo.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (Map.Entry<Long, String> entry : usersInfo.entrySet()) {
                    Long uid = entry.getKey();
                    String name = entry.getValue();
                    if (TextUtils.isEmpty(name)) {
                        // A missing name falls back to a label ending in the last four digits of
                        // the uid; uid 1234567 gives the label followed by 4567.
                        name = "用户" + uid % 10000;
                    }

                    ids.add(uid);
                    stringBuilder.append("\"").append(name).append("\"").append("、");
                }

                // If the current user is among the removed ids, the group and its member rows are
                // deleted and a DELETE event carrying the id and the cached type is published. The
                // method then returns before any member events or notices.
                if (ids.contains(loginId)) {
                    deleteGroup(groupId);
                    ZHGroup targetGp = new ZHGroup(groupId);
                    targetGp.setGroupType(group.getGroupType());

                    GroupChangeEvent gpChangeEvent = new GroupChangeEvent(targetGp, GroupChangeType.DELETE);
                    GroupChangeEventList eventList = new GroupChangeEventList();
                    eventList.add(gpChangeEvent);
                    GodsEye.global()
                            .publish(GodsEye.possessOn(eventList));
                    return;
                } else {
                    // Mapping rows are removed before the count check further down, so that check
                    // sees the table after the removal.
                    deleteMembers(groupId, ids);
                    ZLog.D("踢出 " + groupId + " : " + stringBuilder.toString());

                    String newMemStr = stringBuilder.toString();
                    newMemStr = stringBuilder.length() > 0 ?
                            newMemStr.substring(0, stringBuilder.length() - 1) : newMemStr;
                    monitorStr = newMemStr;
                    isKick = true;
                }
            } else {
                // The quitting user's id is the only entry, so the LEAVE events and the count
                // check below treat it as one leaver.
                ids.add(localId);

                deleteMembers(groupId, ids);
                ZLog.D("退出 " + groupId + " : " + localId);

                monitorStr = "\"" + localName + "\"";
            }

            // One LEAVE event per removed id is published before the version check, so listeners
            // see the departure even when a refresh follows.
            if (ids.size() > 0) {
                //成员信息变更通知
                GroupMemberChangeEventList changeEventList = new GroupMemberChangeEventList();
                changeEventList.setGroupId(groupId);

                for (long uid : ids) {
                    changeEventList.add(new MemberChangeResultImpl(uid, MemberChangeType.LEAVE));
                }
                GodsEye.global().publish(GodsEye.possessOn(changeEventList));
            }

            //版本号相邻，直接全量更新；否则，刷新群组
            if (group.getVersion() + 1 == version) {
                // On an adjacent version the new count is stored only when the mapping table now
                // holds exactly the cached count minus one minus the leavers. With cached count 10
                // and 2 leavers, 7 mapping rows are needed; the group then stores count 8 and the
                // new version. Any other row count posts a refresh.
                ZHResult<Integer> memResult = getMemberCounts(groupId);
                if (memResult.isSuc() && memResult.result().intValue() == group.getMemberCount() - 1 - ids.size()) {
                    group.setVersion(version);
                    group.setMemberCount(group.getMemberCount() - ids.size());

                    if (updateZHGroup(group).isSuc()) {
                        GodsEye.global()
                                .publish(GodsEye.possessOn(group));
                    } else {
                        GroupRefresher.inst().post(groupId);
                    }
                } else {
                    GroupRefresher.inst().post(groupId);
                }
            } else {
                GroupRefresher.inst().post(groupId);
            }

            // Kick and quit notices are published only for type 1 groups, after all database work
            // and whether or not a refresh was posted.
            if (group.getGroupType() == 1) {
                InnerNotifyEvent event;
                if (isKick) {
                    String content =
                            String.format("%s被移出了群", monitorStr);
                    event = new InnerNotifyEvent(groupId, content, NotifyTypeDef.GROUP_BUDDY_KICKED);
                } else {
                    String content =
                            String.format("%s退出了群", monitorStr);
                    event = new InnerNotifyEvent(groupId, content, NotifyTypeDef.GROUP_BUDDY_QUIT);
                }
                GodsEye.global()
                        .publish(GodsEye.possessOn(event));
            }
        } else {
            GroupRefresher.inst().post(groupId);
        }
    }

    /**
     * Handles a group-creation push: optionally shows a creation notice, then always refetches the
     * group unless the inviter check drops the push.
     */
    @Override
    public void onGroupCreate(long inviter, ZHGroup group) {
        // isCreateGroupNotify gates both the check and the notice. A push naming someone other
        // than the current user as inviter is logged and dropped, including the refresh at the
        // end; if the login lookup itself fails, the check is skipped and processing continues.
        if (ZHClientBlack.config().functionProfile.isCreateGroupNotify) {
            Result result = ZHClientBlack.service(SystemService.class).getLoginZHUser();
            if (result.isSuc() && ((ZHUser) result.result()).getId() != inviter) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_CREATE)
                        .content("建群通知内容错误，非本人"));
                return;
            }

            // The creation notice needs the inviter to be the owner and the group to be type 1.
            if (group.getOwnerId() == inviter && group.getGroupType() == 1) {
                InnerNotifyEvent event =
                        new InnerNotifyEvent(group.getId(), "你已成功创建" + "\"" + group.getName() + "\"", NotifyTypeDef.GROUP_CREATE);
                GodsEye.global()
                        .publish(GodsEye.possessOn(event));
            }
        }
        // Passing version 0 requests the full group whether or not a row exists yet.
        GroupWorker.refreshGroupTotalInfo(group.getId(), 0L, ResultCallback.EMPTY_CALLBACK);
    }

    @Override
    public void onGroupOwnerChange(long gid, long owner, long from, long time) {
        // Applies an ownership transfer to the cache and, for type 1 groups, publishes a notice
        // naming the new owner.
        ZHResult<ZHGroup> result = queryGroupById(gid);
        if (result.isSuc()) {
            ZHGroup group = result.result();
            // The owner is set on the in-memory group, but updateOwner writes only that one
            // column; the group is published only after that write succeeds, and a failure posts a
            // refresh.
            group.setOwnerId(owner);
            if (updateOwner(gid, owner).isSuc()) {
                GodsEye.global().publish(GodsEye.possessOn(group));
            } else {
                GroupRefresher.inst().post(gid);
            }

            // The notice is built for type 1 groups with a known login user, even when the owner
            // write failed. The current user as new owner gets first-person text; otherwise the
            // owner is looked up for name and id, with a generic text when the user is not stored.
            if (group.getGroupType() == 1) {
                ZHResult result1 = ZHClientBlack.service(SystemService.class).getLoginZHUser();
                if (result1.isSuc()) {
                    String content = "";
                    if (((ZHUser) result1.result()).getId() == owner) {
                        content = "您已成为本群群主";
                    } else {
                        ZHResult rs = ZHClientBlack.service(UserService.class).queryZHUserById(owner);
                        content = rs.isSuc() ? "\"" + ((ZHUser) rs.result()).getShowName() + " " + owner + "\"" + "已成为新群主" : "群主发生变更";
                    }
                    InnerNotifyEvent event = new InnerNotifyEvent(gid, content, NotifyTypeDef.GROUP_OWNER_CHANGE);
                    GodsEye.global()
                            .publish(GodsEye.possessOn(event));
                }
            }
        } else {
            GroupRefresher.inst().post(gid);
        }
    }

    @Override
    public void onGroupApplyChange(long id, int applyType) {
        ZHResult<ZHGroup> result = queryGroupById(id);
        if (result.isSuc()) {
            ZHGroup group = result.result();
            // The stored column comes from isGroupApplyOpen through createContentValues, not from
            // applyType directly. The group is published only if the write succeeds.
            group.setGroupApplyType(applyType);
            ZHResult result1 = updateZHGroup(group);
            if (result1.isSuc()) {
                GodsEye.global().publish(GodsEye.possessOn(group));
            }

            // For type 1 groups a notice is published every time: applyType 1 and 2 pick fixed
            // texts, and any other value leaves the content null.
            String content = null;
            if (group.getGroupType() == 1) {
                if (applyType == 1) {
                    content = "群主已启用“群聊邀请确认”, 群成员需群主确认才能邀请朋友进群";
                } else if (applyType == 2) {
                    content = "群主已恢复默认进群方式";
                }

                InnerNotifyEvent event = new InnerNotifyEvent(id, content, NotifyTypeDef.GROUP_APPLY_SWITCH);
                GodsEye.global()
                        .publish(GodsEye.possessOn(event));
            }
        } else {
            GroupRefresher.inst().post(id);
        }
    }

    /**
     * Shows an invite-approval request for type 1 groups, keeping the server time on the event;
     * the text refers to a single invited friend.
     */
    @Override
    public void onGroupEnterApply(long gid, String name, long time) {
        ZHResult<ZHGroup> result = queryGroupById(gid);
        if (result.isSuc()) {
            if (result.result().getGroupType() == 1) {
                String content = "\"" + name + "\"" + "想邀请1位朋友加入群聊";
                InnerNotifyEvent event =
                        new InnerNotifyEvent(gid, time, content, NotifyTypeDef.GROUP_ENTER_APPLY);
                GodsEye.global()
                        .publish(GodsEye.possessOn(event));
            }
        } else {
            GroupRefresher.inst().post(gid);
        }
    }

    @Override
    public void onGroupNoticeChange(long gid, String notice, long time) {
        // Reads and writes go through the GroupService obtained from ZHClientBlack rather than
        // this object's own methods.
        GroupService groupService = ZHClientBlack.service(GroupService.class);
        ZHResult<ZHGroup> dbResult = groupService.queryGroupById(gid);
        if (dbResult.isSuc()) {
            ZHGroup group = dbResult.result();
            group.setAnnouncement(notice);
            // The announcement is stored first; the group and the notice are published only after
            // the write succeeds, and a failed write posts a refresh.
            if (groupService.updateZHGroup(group).isSuc()) {
                GodsEye.global().publish(GodsEye.possessOn(group));

                String msg = "群主更新了群公告";
                InnerNotifyEvent event = new InnerNotifyEvent(gid, time, msg, NotifyTypeDef.GROUP_NOTICE_CHANGE);
                GodsEye.global().publish(GodsEye.possessOn(event));
            } else {
                GroupRefresher.inst().post(gid);
            }
        } else {
            GroupRefresher.inst().post(gid);
        }
    }

    /**
     * Loads one cached group by id, separating bad input, database error and not-found by result
     * code.
     */
    @Override
    public ZHResult<ZHGroup> queryGroupById(long id) {
        ZHGroup mGroup = null;
        Cursor cursor = null;
        // Ids of zero or below are rejected with 230001 before any database access.
        if (id <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_TOTAL_INFO)
                    .content("获取群组参数异常：groupId=" + id));
            return new ZHResult<>(230001, "查询群组参数错误");

        }

        String selection = "group_id=?";
        String[] selectionArgs = new String[]{String.valueOf(id)};

        try {
            cursor = InnerProvider.query(
                    GroupTable.CONTENT_URI, null, selection, selectionArgs, null);
            // Only the first matching row is read. A missing row is reported as 203040 after the
            // cursor is closed, distinct from 203041 for a query exception; onInfo relies on this
            // difference.
            if (cursor.moveToNext()) {
                mGroup = createZHGroup(cursor);
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_TOTAL_INFO)
                    .content("获取群组DB异常：groupId=" + id).stack(e));
            return new ZHResult<>(203041, "查询群组异常");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        if (mGroup == null) {
            return new ZHResult<>(203040, "获取群组无结果");
        }
        return new ZHResult<>(mGroup);
    }

    /**
     * 分页查询当前群，存储的用户id列表
     *
     * @param groupId 群ID
     * @param size 该页大小；负数，移除该项限制；分页大小，最小为1
     * @param page 查询偏移量
     * @return 群组成员id列表
     */
    @Override
    public ZHResult<List<Long>> queryLocalGroupMemberIdsPage(long groupId, int size, int page) {
        // Only negative ids and a size of zero are rejected, so groupId 0 passes and simply
        // matches no rows.
        if (groupId < 0 || size == 0) {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_MEMBERS)
                            .content("查询群成员id集合异常 groupId:" + groupId + " size:" + size));
            return new ZHResult<>(203046, "获取群成员id参数异常");
        }

        ZhBaseSelection<ImSelection> baseSelection = new ImSelection(GroupMappingTable.CONTENT_URI);
        // A positive size adds a limit and passes page unchanged to offset, so page counts rows
        // rather than pages, as its doc calls it an offset. A negative size drops both the limit
        // and the offset and returns every member.
        ImSelection selection =
                size > 0 ? baseSelection.addEquals("group_id", String.valueOf(groupId))
                        .limit(size).offset(page) : baseSelection.addEquals("group_id", String.valueOf(groupId));
        List<Long> ids = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = selection.query(null);
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(cursor.getColumnIndex("user_id")));
            }
            // An empty result is reported as failure 203042 rather than as an empty success list,
            // so callers must treat that code as "no stored members".
            if (ids.size() > 0) {
                return new ZHResult<>(ids);
            } else {
                return new ZHResult<>(203042, "获取群成员id列表为空");
            }
        } catch (Exception e) {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_MEMBERS)
                            .content("查询群成员id集合异常 groupId:" + groupId).stack(e));
            return new ZHResult<>(203043, "获取本地群成员id异常");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取当前群，存储的用户id列表
     *
     * @param groupId 群ID
     * @param size 群成员数量大小，负数移除这项限制
     * @return 群组成员id列表
     */
    @Override
    public ZHResult<List<Long>> queryLocalGroupMemberIds(long groupId, int size) {
        // Same checks and error codes as queryLocalGroupMemberIdsPage, without an offset: a
        // positive size caps the list and a negative size returns all ids.
        if (groupId < 0 || size == 0) {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_MEMBERS)
                            .content("查询群成员id集合异常 groupId:" + groupId + " size:" + size));
            return new ZHResult<>(203046, "获取群成员id参数异常");
        }

        ZhBaseSelection<ImSelection> baseSelection = new ImSelection(GroupMappingTable.CONTENT_URI);
        // Only a positive size adds a limit; for example size 50 returns at most the first 50
        // mapping rows the query yields.
        ImSelection selection =
                size > 0 ? baseSelection.addEquals("group_id", String.valueOf(groupId))
                        .limit(size) : baseSelection.addEquals("group_id", String.valueOf(groupId));
        List<Long> ids = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = selection.query(null);
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(cursor.getColumnIndex("user_id")));
            }
            if (ids.size() > 0) {
                return new ZHResult<>(ids);
            } else {
                return new ZHResult<>(203042, "获取群成员id列表为空");
            }
        } catch (Exception e) {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_MEMBERS)
                            .content("查询群成员id集合异常 groupId:" + groupId).stack(e));
            return new ZHResult<>(203043, "获取本地群成员id异常");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps the row the cursor currently points at into a ZHGroup by column name; the cursor must
     * already be positioned on a row.
     */
    private ZHGroup createZHGroup(Cursor cursor) {
        long gId =
                cursor.getLong(cursor.getColumnIndex("group_id"));
        int type = cursor.getInt(cursor.getColumnIndex("group_type"));

        ZHGroup curGroup = new ZHGroup(gId, type);
        curGroup.setName(
                cursor.getString(cursor.getColumnIndex("group_name")));
        curGroup.setOwnerId(cursor.getLong(
                cursor.getColumnIndex("group_creator_id")));
        curGroup.setMaxMemberCount(
                cursor.getInt(cursor.getColumnIndex("group_max_count")));
        curGroup.setMemberCount(
                cursor.getInt(cursor.getColumnIndex("group_counts")));
        curGroup.setVersion(
                cursor.getLong(cursor.getColumnIndex("group_version")));
        curGroup.setAliasName(
                cursor.getString(cursor.getColumnIndex("group_alias")));
        // Stored type 2 reads as DND on and any other value as off, matching the 2 and 1 written
        // by createContentValues and requested by setDND.
        curGroup.setDND(
                cursor.getInt(cursor.getColumnIndex("group_message_type"))
                        == 2);
        curGroup.setIntroduction(
                cursor.getString(cursor.getColumnIndex("group_intro")));
        curGroup.setAvatarId(
                cursor.getString(cursor.getColumnIndex("group_portrait_id")));
        curGroup.setGroupApplyType(
                cursor.getInt(cursor.getColumnIndex("group_apply_type")));
        curGroup.setAnnouncement(
                cursor.getString(cursor.getColumnIndex("group_announcement")));
        return curGroup;
    }

    /**
     * Builds the full column set for one group, group_id included, so updateZHGroup overwrites
     * every column. Callers therefore update a group read whole from the database, since a
     * sparsely filled ZHGroup would blank the missing columns.
     */
    private ContentValues createContentValues(ZHGroup mGroup) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("group_id", mGroup.getId());
        contentValues.put("group_name", mGroup.getName());
        contentValues.put("group_max_count", mGroup.getMaxMemberCount());
        contentValues.put("group_version", mGroup.getVersion());
        contentValues.put("group_creator_id", mGroup.getOwnerId());
        contentValues.put("group_message_type", mGroup.isDND() ?
                2 : 1);
        contentValues.put("group_intro", mGroup.getIntroduction());
        contentValues.put("group_alias", mGroup.getAliasName());
        contentValues.put("group_type", mGroup.getGroupType());
        contentValues.put("group_portrait_id", mGroup.getAvatarId());
        contentValues.put("group_counts", mGroup.getMemberCount());
        // Apply is stored as 1 when open and 2 otherwise, the same two values updateGroupApplyType
        // accepts and setApply sends.
        contentValues.put("group_apply_type",
                mGroup.isGroupApplyOpen() ?
                        1 : 2);
        contentValues.put("group_announcement", mGroup.getAnnouncement());
        return contentValues;
    }

    /**
     * @param groupId 传入群ID
     * @return 群组成员列表
     * @Description 根据传入的群ID，查询本地数据库，从GroupMappingTable中获取群成员，再通过UserService查找用户的详细信息
     */
    @Override
    public ZHResult<List<ZHUser>> queryLocalGroupMembers(final long groupId) {
        // Only negative ids are rejected here, so groupId 0 reaches the query and comes back as an
        // empty member list.
        if (groupId < 0) {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_MEMBERS)
                            .content("获取群组参数异常：groupId=" + groupId));
            return new ZHResult<>(203046, "查询群组参数错误");
        }

        String selection = "group_id =? ";
        String[] selectionArgs = new String[]{String.valueOf(groupId)};
        List<Long> ids = new ArrayList<>();
        List<ZHUser> users = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = InnerProvider.query(
                    GroupMappingTable.CONTENT_URI, null, selection, selectionArgs, null
            );
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(cursor.getColumnIndex("user_id")));
            }
            // No mapping rows gives failure 203044 without any user lookups.
            if (ids.size() == 0) {
                return new ZHResult<>(203044, "群成员列表空");
            }
            // Ids are resolved through UserService one at a time; the first id without a stored
            // user ends the call with 203046 and discards the users already found, so one missing
            // contact fails the whole list.
            for (long id : ids) {
                Result result = ZHClientBlack.service(UserService.class).queryZHUserById(id);
                if (result.isSuc()) {
                    users.add((ZHUser) result.result());
                } else {
                    ZhLog.error(
                            ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_MEMBERS)
                                    .content("查询群成员集合失败 groupId:" + groupId));
                    return new ZHResult<>(203046, "获取群成员失败");
                }
            }
            return new ZHResult<>(users);
        } catch (Exception e) {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_MEMBERS)
                            .content("查询群成员集合异常 groupId:" + groupId).stack(e));
            return new ZHResult<>(203045, "查询群成员集合异常");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    @Override
    public void refreshGroupInfo(long gid, final ResultCallback<QRGroup> qrcb) {
        // A non-positive id fails through qrcb right away on the calling thread; no request is
        // sent.
        if (gid <= 0) {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_REFRESH_GROUP_TOTAL_INFO)
                            .content("刷新群信息参数错误 groupId:" + gid));
            qrcb.onFailed(203010, "刷新群信息参数错误 ");
            return;
        }

        // GroupWorker needs the logged-in user's id, so a missing login is reported as 205002
        // instead of sending a request.
        Result result = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (result.isSuc()) {
            GroupWorker.refreshGroupInfo(((ZHUser) result.result()).getId(), gid, qrcb);
        } else {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_GET_LOGIN_USER)
                            .content("刷新群信息用户未登录 groupId:" + gid));
            qrcb.onFailed(205002, "用户未登录");
        }
    }

    /**
     * 刷新群组全量信息
     *
     * @param gid 群Id
     * @param cb  回调
     */
    @ReqMerge
    @Override
    public void refreshGroupTotalInfo(final long gid,
                                      final ResultCallback<ZHGroup> cb) {
        // Rejects non-positive ids through the callback before any lookup.
        if (gid <= 0) {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_REFRESH_GROUP_TOTAL_INFO)
                            .content("刷新群全量信息参数错误 groupId:" + gid));
            cb.onFailed(203011, "刷新群全量信息参数错误 ");
            return;
        }

        // The version stays 0 when the group is not cached, the same value onGroupJoin sends;
        // otherwise the stored version is passed on to GroupWorker.
        long version = 0;
        ZHResult<ZHGroup> result = queryGroupById(gid);
        if (result.isSuc()) {
            version = result.result().getVersion();
        }
        GroupWorker.refreshGroupTotalInfo(gid, version, cb);
    }

    @Override
    public void quitGroup(final long groupId, String reason, final ResultCallback<Void> cb) {
        // Only the id is checked here; no login lookup happens before GroupWorker.quitGroup.
        if (groupId <= 0) {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_QUIT)
                            .content("刷新群信息参数错误 groupId:" + groupId));
            cb.onFailed(203012, "刷新群信息参数错误 ");

            return;
        }
        GroupWorker.quitGroup(groupId, reason, cb);
    }

    @Override
    public void updateGroupPortrait(final String portraitID, final long portraitSize,
                                    final long groupId, final ResultCallback<Void> cb) {
        // Rejects non-positive ids before the login lookup, so an invalid id never needs a
        // logged-in user.
        if (groupId <= 0) {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_AVATAR)
                            .content("刷新群信息参数错误 groupId:" + groupId));
            cb.onFailed(203012, "刷新群信息参数错误 ");
            return;
        }

        // The portrait request carries the logged-in user's id ahead of the portrait id, size and
        // group id.
        Result result = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (result.isSuc()) {
            GroupWorker.updateGroupPortrait(((ZHUser) result.result()).getId(), portraitID, portraitSize, groupId, cb);
        } else {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_AVATAR)
                            .content("主动退群用户未登录 groupId:" + groupId));
            cb.onFailed(203666, "用户未登录");
        }
    }

    /*
     * 创建群组
     *
     * @param groupName 群名称
     * @param portraitID 群头像ID
     *  @param portraitSize 群头像大小
     *  @param memberIds 成员ID
     */
    @Override
    public void createGroup(ZHUser user, final String groupName, final String portraitID,
                            final long portraitSize, final List<String> memberIds,
                            final List<ZHUser> users, final ResultCallback<CreateGroupReqResult> cb) {
        // Passes every argument through unchanged, with no checks of its own; callers supply the
        // creating user themselves.
        GroupWorker.createGroup(user, groupName, portraitID, portraitSize, memberIds, users, cb);
    }

    @Override
    public void fetchGroupQR(long groupId, long userId, final ResultCallback<String> cb) {
        ZLog.D("fetchGroupQR");
        // No argument checks are made; both ids go straight to GroupWorker.
        GroupWorker.getGroupQrCodeID(groupId, userId, cb);
    }

    @Override
    public void parseGroupQRInfo(String qrContent, final ResultCallback<QRGroup> cb) {
        // The QR content is parsed for the logged-in user; without one the callback fails with
        // 203666.
        ZHResult<ZHUser> result = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (result.isSuc()) {
            GroupWorker.parseGroupQRInfo(qrContent, result.result().getId(), cb);
        } else {
            cb.onFailed(203666, "用户未登录");
        }
    }

    @Override
    public void changeGroupName(long gid, String name, ResultCallback<Void> cb) {
        if (gid <= 0) {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_NAME_MODIFY)
                            .content("更换群名参数错误 groupId:" + gid));
            cb.onFailed(203013, "更换群名参数错误 ");
            return;
        }

        Result result = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (result.isSuc()) {
            ZHUser operator = (ZHUser) result.result();
            // Operator id and name both come from the logged-in user; the null argument is
            // forwarded unchanged.
            GroupWorker.changeGroupName(operator.getId(), gid, operator.getName(), name, null, cb);
        } else {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_GET_LOGIN_USER)
                            .content("更换群名用户未登录 groupId:" + gid));
            cb.onFailed(203666, "用户未登录");
        }
    }

    /**
     * 更换群主
     *
     * @param gid        群ID号
     * @param newOwnerId 新群主ID号
     * @param cb         群请求回调
     */
    @Override
    public void changeOwner(long gid, long newOwnerId,
                            final ResultCallback<Void> cb) {
        // Both the group id and the new owner id must be positive, and either failure uses code
        // 203048.
        if (gid <= 0 || newOwnerId <= 0) {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_OWNER_TRANSFER)
                            .content("更换群名参数错误 groupId:" + gid + " newOwnerId:" + newOwnerId));
            cb.onFailed(203048, "更换群主参数错误");
            return;
        }

        Result result = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (result.isSuc()) {
            GroupWorker.changeOwner(gid, ((ZHUser) result.result()).getId(), newOwnerId, cb);
        } else {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_GET_LOGIN_USER)
                            .content("更换群主用户未登录 groupId:" + gid));
            cb.onFailed(203666, "用户未登录");
        }
    }

    @Override
    public void kickMembers(final long gid, final List<ZHUser> users,
                            final ResultCallback<List<Long>> cb) {
        // Rejects a non-positive id and then a null or empty user list, both with code 203049.
        if (gid <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_MEMBERS_KICK)
                    .content("群主踢人参数错误 groupId:" + gid));
            cb.onFailed(203049, "群主踢人参数错误");
            return;
        }

        if (users == null || users.isEmpty()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_MEMBERS_KICK)
                    .content("群主踢人参数错误 groupId:" + gid + ",deleteMembers empty"));
            cb.onFailed(203049, "群主踢人参数错误");
            return;
        }

        Result result = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (result.isSuc()) {
            // The logged-in user's name, not id, is passed to GroupWorker.deleteMembers along with
            // the users to remove.
            GroupWorker.deleteMembers(gid, ((ZHUser) result.result()).getName(), users, cb);
        } else {
            cb.onFailed(203666, "用户未登录");
        }
    }

    @Override
    public void inviteGroupMembers(final long id, final List<ZHUser> users,
                                   final int mode, final ResultCallback<List<ZHUser>> cb) {
        // Rejects a non-positive id and then a null or empty invite list, both with code 203050.
        if (id <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_MEMBERS_INVITE)
                    .content("邀人入群参数错误 groupId:" + id));
            cb.onFailed(203050, "邀人入群参数错误");
            return;
        }

        if (users == null || users.isEmpty()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_MEMBERS_INVITE)
                    .content("邀人入群参数错误 groupId:" + id + ",invited members empty"));
            cb.onFailed(203050, "邀人入群参数错误");
            return;
        }

        Result result = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (result.isSuc()) {
            // The whole logged-in ZHUser and the mode value are passed on unchanged.
            GroupWorker.inviteMembers(id, (ZHUser) result.result(), users, mode, cb);
        } else {
            cb.onFailed(203666, "用户未登录");
        }
    }

    @Override
    public ZHResult<List<ZHGroup>> queryLocalGroupListByType(int type, long fromId, int size) {
        // Negative type or fromId and a size of zero are each rejected with 203051; type 0 means
        // any type.
        if (type < 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_LIST)
                    .content("获取群组列表 群类型参数错误 type:" + type));
            return new ZHResult<>(203051, "获取群组列表 群类型参数错误");
        }
        if (fromId < 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_LIST)
                    .content("获取群组列表 groupId错误 groupId:" + fromId));
            return new ZHResult<>(203051, "获取群组列表 groupId错误");
        }
        if (size == 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_LIST)
                    .content("获取群组列表 分页大小错误 pageSize: " + size));
            return new ZHResult<>(203051, "获取群组列表 分页大小错误");
        }

        ZhBaseSelection<ImSelection> baseSelection = new ImSelection(GroupTable.CONTENT_URI);
        ZhBaseSelection<ImSelection> zhBaseSelection;
        // fromId is an exclusive lower bound on group_id and rows are ordered by group_id, which
        // allows id-based paging: a first page of size 3 returning ids 3, 5 and 9 is followed by a
        // call with fromId 9.
        if (type == 0) {
            zhBaseSelection = baseSelection.addGreaterThan("group_id", fromId);
        } else {
            zhBaseSelection = baseSelection
                    .addEquals("group_type", String.valueOf(type))
                    .and()
                    .addGreaterThan("group_id", fromId);
        }

        // Size -1 removes the limit; any other non-zero size is passed to limit.
        ImSelection selection =
                size == -1 ? zhBaseSelection.orderBy("group_id") : zhBaseSelection.orderBy("group_id").limit(size);
        List<ZHGroup> groups = new ArrayList<ZHGroup>();
        Cursor cursor = null;
        try {
            cursor = selection.query(null);
            while (cursor.moveToNext()) {
                groups.add(createZHGroup(cursor));
            }

            if (groups.size() > 0) {
                return new ZHResult<>(groups);
            }

            // An empty page is reported as 203036 rather than an empty success list, which is also
            // how a caller sees that paging has reached the end.
            return new ZHResult<>(203036, "获取本地群组列表为空");
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_LIST)
                    .content("获取群组列表异常").stack(e));
            return new ZHResult<>(203037, "获取群组列表异常");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void refreshGroupList(int type, final ResultCallback<Integer> cb) {
        // The type is forwarded without any check; only the logged-in user is required.
        Result result = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (result.isSuc()) {
            GroupWorker.refreshGroupList(((ZHUser) result.result()).getId(), type, cb);
        } else {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_GET_LOGIN_USER)
                    .content("刷新群列表信息时用户未登录"));
            cb.onFailed(203666, "刷新群列表信息时用户未登录");
        }
    }

    @Override
    public void dissolveGroup(long gid, final ResultCallback<Long> callback) {
        // Unlike most entry points, the invalid-id and no-login failures here are reported only
        // through the callback, without an error log.
        if (gid <= 0) {
            callback.onFailed(203073, "群组id非法");
            return;
        }
        Result result = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (result.isSuc()) {
            GroupWorker.dissolveGroup(gid, ((ZHUser) result.result()).getId(), callback);
        } else {
            callback.onFailed(203074, "锁定群组时用户未登录");
        }
    }

    @Override
    public ZHResult<Integer> getGroupSize(int type) {
        // Only types 0, 1 and 2 are accepted; type 0 adds no filter and counts every group row.
        if (!(type == 0 || type == 1 || type == 2)) {
            return new ZHResult<>(203038, "Invalid groupType, must be 0/1/2.");
        }

        ImSelection selection = new ImSelection(GroupTable.CONTENT_URI);
        if (type != 0) {
            selection =
                    selection.addEquals("group_type", String.valueOf(type));
        }

        try {
            return new ZHResult<>(selection.count());
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_LIST)
                    .content("获取群组数量异常").stack(e));
            return new ZHResult<>(203039, "获取群组数量异常");
        }
    }

    @Override
    public ZHResult<Boolean> isMemberInGroup(long userId, long groupId) {
        // Neither id is range-checked; the user counts as a member when at least one mapping row
        // matches both ids.
        ZhBaseSelection<ImSelection> baseSelection = new ImSelection(GroupMappingTable.CONTENT_URI);
        ImSelection selection = baseSelection.addEquals("group_id", groupId)
                .and()
                .addEquals("user_id", userId);

        try {
            return new ZHResult<>(selection.count() > 0);
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_PART_INFO)
                    .content("判断群成员是否在群中异常").stack(e));
            return new ZHResult<>(203101, "判断群成员是否在群中异常");
        }
    }

    @Override
    public ZHResult<HashMap<Integer, Long>> getAllGroupTypes() {
        ZhBaseSelection<ImSelection> baseSelection = new ImSelection(GroupTable.CONTENT_URI);

        HashMap<Integer, Long> typesMap = new HashMap<>();
        Cursor cursor = null;
        try {
            // Groups the group table by type and projects the type and its row count, read back by
            // position 0 and 1 in that order.
            cursor = baseSelection
                    .groupBy("group_type")
                    .orderBy("group_type")
                    .query(new String[]{"group_type", "count(*) as group_count"});

            while (cursor.moveToNext()) {
                int type = cursor.getInt(0);
                long count = cursor.getLong(1);
                typesMap.put(type, count);
            }

            // An empty table yields an empty map as a success rather than an error code.
            return new ZHResult<>(typesMap);
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_LIST)
                    .content("获取特殊群组数量异常").stack(e));
            return new ZHResult<>(203039, "获取特殊群组数量异常");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void setDND(long gid, boolean enable, ResultCallback<Void> cb) {
        if (gid <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_DND_SET)
                    .content("设置/取消免打扰 参数错误 groupId:" + gid));
            cb.onFailed(203052, "设置/取消免打扰 参数错误");
            return;
        }
        // enable maps to 2 and disable to 1, the same encoding createZHGroup reads from
        // group_message_type.
        GroupWorker.setDND(gid, enable ? 2 : 1, cb);
    }

    @Override
    public ZHResult<List<ZHGroup>> queryGroupListByType(int type) {
        // Negative types are rejected; type 0 leaves the selection null so every group row is
        // returned, in no explicit order.
        if (type < 0) {
            return new ZHResult<>(203007, "按群类型获取本地群列表参数非法！");
        }

        String selection = null;
        String[] selectionArgs = null;
        if (type != 0) {
            selection = "group_type = ?";
            selectionArgs = new String[]{String.valueOf(type)};
        }

        Cursor cursor = null;
        List<ZHGroup> groups = new ArrayList<ZHGroup>();
        try {
            cursor = InnerProvider.query(
                    GroupTable.CONTENT_URI, null, selection, selectionArgs, null);

            while (cursor.moveToNext()) {
                groups.add(createZHGroup(cursor));
            }

            if (groups.size() > 0) {
                return new ZHResult<>(groups);
            }

            // No matching groups gives 203008 rather than an empty success list.
            return new ZHResult<>(203008, "本地群列表为空");
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_LIST)
                    .content("获取所有群信息异常").stack(e));
            return new ZHResult<>(203009, "获取所有群信息异常");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public ZHResult<Void> deleteGroupList(final List<Long> removed) {
        // A null or empty list is logged and rejected with 203008.
        if (removed == null || removed.isEmpty()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_GROUP_DELETE)
                    .content("批量移除群列表失败：removed为空"));
            return new ZHResult<>(203008, "删除群列表参数异常");
        }

        // One prepared delete is reused for every id through fastInsert's onBind, with bindings
        // cleared between ids; zero ids are skipped and member mapping rows are not touched.
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ")
                .append("RCSGroup")
                .append(" WHERE ")
                .append("group_id")
                .append(" = ? ");
        InnerProvider.fastInsert(GroupTable.CONTENT_URI, sql.toString(), new ZhBaseInnerProvider.IFastInsert() {
            @Override
            public void onBind(SQLiteStatement stmt) {
                for (int i = 0; i < removed.size(); i++) {
                    final long rId = removed.get(i);
                    if (rId != 0) {
                        stmt.bindLong(1, rId);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                }
            }
        });
        // Success is returned once the batch is handed to fastInsert; the number of deleted rows
        // is not checked.
        return new ZHResult<>(null);
    }

    @Override
    public ZHResult<Void> insertZHGroups(final List<Long> inserted,
                                         final List<String> names, final List<Long> types, final List<String> alias,
                                         final List<Integer> memNums, final List<String> tags, final List<Long> cIds) {
        // All list arguments except cIds must be non-null and non-empty; cIds is only checked for
        // null.
        if (inserted == null || inserted.isEmpty() || names == null || names.isEmpty() ||
                types == null || types.isEmpty() || alias == null || alias.isEmpty() ||
                memNums == null || memNums.isEmpty() || tags == null || tags.isEmpty() ||
                cIds == null) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_DATA_INSERT)
                    .content("批量插入群信息失败：参数为空"));
            return new ZHResult<>(203006, "批量插入群信息参数错误");
        }

        // Only these seven columns are set; version, DND, intro, apply type and announcement are
        // not written by this statement.
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ")
                .append("RCSGroup")
                .append(" (")
                .append("group_id")
                .append(", ")
                .append("group_name")
                .append(",")
                .append("group_type")
                .append(",")
                .append("group_alias")
                .append(",")
                .append("group_counts")
                .append(",")
                .append("group_portrait_id")
                .append(",")
                .append("group_creator_id")
                .append(") VALUES (?, ?, ?, ?, ?, ?, ?)");

        InnerProvider.fastInsert(GroupTable.CONTENT_URI, sql.toString(), new ZhBaseInnerProvider.IFastInsert() {
            @Override
            public void onBind(SQLiteStatement stmt) {
                // Every list is read at the same index i, so they are parallel to inserted and
                // must be at least as long. A zero id skips its row while later rows keep their
                // alignment because i still advances.
                for (int i = 0; i < inserted.size(); i++) {
                    final long groupId = inserted.get(i);
                    if (groupId != 0) {
                        stmt.bindLong(1, groupId);
                        stmt.bindString(2, names.get(i));
                        stmt.bindLong(3, types.get(i));
                        stmt.bindString(4, alias.get(i));
                        stmt.bindLong(5, memNums.get(i));
                        stmt.bindString(6, tags.get(i));
                        stmt.bindLong(7, cIds.get(i));
                        stmt.execute();
                        stmt.clearBindings();
                    }
                }
            }
        });

        return new ZHResult<>(null);
    }

    @Override
    public ZHResult<Void> removeGroupMembers(final List<Long> removed) {
        // Each entry is a group id, and every mapping row of that group is deleted; zero ids are
        // skipped.
        if (removed == null || removed.isEmpty()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_MEMBERS_KICK)
                    .content("批量删除群成员信息失败：删除列表为空"));
            return new ZHResult<>(203999, "删除群成员信息参数错误");
        }

        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ")
                .append("group_mapping")
                .append(" WHERE ")
                .append("group_id")
                .append(" = ? ");
        InnerProvider.fastInsert(GroupMappingTable.CONTENT_URI, sql.toString(), new ZhBaseInnerProvider.IFastInsert() {
            @Override
            public void onBind(SQLiteStatement stmt) {
                for (int i = 0; i < removed.size(); i++) {
                    final long rId = removed.get(i);
                    if (rId != 0) {
                        stmt.bindLong(1, rId);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                }
            }
        });
        // Success is returned once the batch is handed to fastInsert, without a count of removed
        // rows.
        return new ZHResult<>(null);
    }

    @Override
    public ZHResult<Void> deleteAllMembers(long groupId) {
        if (groupId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_DISSOLVE)
                    .content("根据群id删除联系人参数错误：groupId=" + groupId));
            return new ZHResult<>(203059, "删除群联系人参数错误");
        }

        String selection = "group_id=?";
        String[] selectionArgs = new String[]{String.valueOf(groupId)};

        try {
            // Deleting no rows counts as failure 203014, so a group without stored members reports
            // failure here.
            if ((InnerProvider.delete(GroupMappingTable.CONTENT_URI, selection, selectionArgs)) > 0) {
                return new ZHResult<>(null);
            } else {
                return new ZHResult<>(203014, "根据群id删除联系人失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_DISSOLVE)
                    .content("根据群id删除联系人异常：groupId=" + groupId).stack(e));
            return new ZHResult<>(203015, "根据群id删除联系人异常");
        }
    }

    @Override
    public ZHResult<Integer> getMemberCounts(long gid) {
        if (gid <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_PART_INFO)
                    .content("根据群id获取群成员数量参数错误：groupId=" + gid));
            return new ZHResult<>(203060, "根据群id获取群成员数量参数错误");
        }

        String selection = "group_id=?";
        String[] selectionArgs = new String[]{String.valueOf(gid)};

        Cursor c = null;
        try {
            c = InnerProvider.query(GroupMappingTable.CONTENT_URI, null, selection, selectionArgs, null);
            // The count is the size of a full query over the group's mapping rows; a group with no
            // rows returns 0 as a success.
            int count = c.getCount();
            return new ZHResult<>(count);
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_PART_INFO)
                    .content("查询群成员数量数据库异常：groupId = " + gid)
                    .stack(e));
            return new ZHResult<>(203019, "查询群成员数量异常");
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public ZHResult<Void> updateZHGroup(ZHGroup mGroup) {
        if (mGroup == null) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_TOTAL_INFO_UPDATE)
                    .content("更新群组参数为空"));
            return new ZHResult<>(203061, "更新群组参数为空");
        }

        if (mGroup.getId() <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_TOTAL_INFO_UPDATE)
                    .content("更新群组,群组id为负"));
            return new ZHResult<>(203061,
                    "更新群组参数错误 groupId：" + mGroup.getId());
        }

        String selection = "group_id=?";
        String[] selectionArgs = new String[]{String.valueOf(mGroup.getId())};

        try {
            // Zero affected rows gives 203020, which tells callers the group row does not exist;
            // push handlers publish only when this returns success.
            if ((InnerProvider.update(GroupTable.CONTENT_URI
                    , createContentValues(mGroup), selection, selectionArgs)) > 0) {
                return new ZHResult<>(null);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_TOTAL_INFO_UPDATE)
                        .content("更新群信息失败:groupId=" + mGroup.getId()));
                return new ZHResult<>(203020, "更新群信息失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_TOTAL_INFO_UPDATE)
                    .content("更新群信息数据库错误失败:groupId=" + mGroup.getId()).stack(e));
            return new ZHResult<>(203021, "更新群信息失败");
        }
    }

    @Override
    public ZHResult<Void> updateOwner(long groupId, long ownerId) {
        if (groupId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_PART_INFO_UPDATE)
                    .content("更新群主，群组ID错误：" + groupId));
            return new ZHResult<>(205076, "更新群主，群组ID错误");
        }

        // Both the group id and the owner id must be positive, and either failure uses code
        // 205076.
        if (ownerId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_PART_INFO_UPDATE)
                    .content("更新群主，新群主ID错误：" + ownerId));
            return new ZHResult<>(205076, "更新群主，新群主ID错误");
        }

        String selection = "group_id=?";
        String[] selectionArgs = new String[]{String.valueOf(groupId)};
        ContentValues cv = new ContentValues();
        // Only group_creator_id is written, so the other cached columns are left as they are.
        cv.put("group_creator_id", ownerId);
        try {
            int re = InnerProvider.update(
                    GroupTable.CONTENT_URI, cv, selection, selectionArgs);

            if (re > 0) {
                return new ZHResult<>(null);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_PART_INFO_UPDATE)
                        .content("更新群主失败，groupId=" + groupId + ",re=" + re));
                return new ZHResult<>(
                        205077,
                        "更新群主失败，re=" + re);
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_PART_INFO_UPDATE)
                    .content("更新群主异常：groupId=" + groupId + ",ownerId=" + ownerId).stack(e));
            return new ZHResult<>(205078, "更新群主异常");
        }
    }

    @Override
    public ZHResult<Void> insertMembers(long groupId, List<Long> members) {
        // A non-positive group id or a null or empty member list is rejected with 203063.
        if (groupId <= 0 || members == null || members.isEmpty()) {
            return new ZHResult<>(203063,
                    "插入群成员参数错误 groupID:" + groupId);
        }

        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ")
                .append("group_mapping")
                .append(" (")
                .append("group_id")
                .append(", ")
                .append("user_id")
                .append(") VALUES (?, ?)");

        // Every listed id is inserted for the group with no existence check and no zero filter,
        // unlike insertContactsWhileInvite; success is returned once the batch is handed off.
        InnerProvider.fastInsert(GroupMappingTable.CONTENT_URI, sql.toString(), new ZhBaseInnerProvider.IFastInsert() {
            @Override
            public void onBind(SQLiteStatement stmt) {
                for (int i = 0; i < members.size(); i++) {
                    stmt.bindLong(1, groupId);
                    stmt.bindLong(2, members.get(i));
                    stmt.execute();
                    stmt.clearBindings();
                }
            }
        });

        return new ZHResult<>(null);
    }

    @Override
    public ZHResult<Void> insertZHGroup(ZHGroup mGroup) {
        if (mGroup == null) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_DATA_INSERT)
                    .content("插入群组参数为空："));
            return new ZHResult<>(203064, "插入参数为空");
        }

        if (mGroup.getId() <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_DATA_INSERT)
                    .content("插入群组,群组id为负："));
            return new ZHResult<>(203065,
                    "插入群组参数错误 groupId："
                            + mGroup.getId());
        }

        try {
            // insertOrReplace returns a row id, and anything not above zero is treated as a failed
            // insert.
            if ((InnerProvider.insertOrReplace(GroupTable.CONTENT_URI, createContentValues(mGroup))) > 0L) {
                return new ZHResult<>(null);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_DATA_INSERT)
                        .content("插入群信息失败:groupId=" + mGroup.getId()));
                return new ZHResult<>(203022, "插入群信息失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_DATA_INSERT)
                    .content("插入群信息数据库异常:groupId=" + mGroup.getId()).stack(e));
            return new ZHResult<>(203023, "插入群信息异常");
        }
    }

    @Override
    public ZHResult<Void> deleteGroup(long gid) {
        if (gid <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_GROUP_DELETE)
                    .content("删除群组 群组id错误"));
            return new ZHResult<>(203026, "删除群组 群组id错误");
        }

        String selection = "group_id=?";
        String[] selectionArgs = new String[]{String.valueOf(gid)};
        try {
            // The group row is deleted first, and member rows are removed only when a group row
            // existed. A failed member delete is only logged: a group with no member rows makes
            // deleteAllMembers return 203014, the error is logged, and the call still succeeds.
            if ((InnerProvider.delete(GroupTable.CONTENT_URI, selection, selectionArgs)) > 0) {
                if (!deleteAllMembers(gid).isSuc()) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_GROUP_DELETE)
                            .content("删除群组时，删除群成员失败：groupId = " + gid));
                }
                return new ZHResult<>(null);
            }

            // No group row matched, so nothing was deleted and the member rows are left untouched.
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_GROUP_DELETE)
                    .content("删除群组失败：groupId = " + gid));
            return new ZHResult<>(203026, "删除群信息失败");
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_GROUP_DELETE)
                    .content("删除群组异常：groupId = " + gid).stack(e));
            return new ZHResult<>(203027, "删除群信息异常");
        }
    }

    @Override
    public ZHResult<Void> updateMsgSetType(long gid, int type) {
        if (gid <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_PART_INFO_UPDATE)
                    .content(" 更新群组消息设置 群组id错误：" + gid));
            return new ZHResult<>(203068, "更新群组消息设置 群组id错误");
        }

        // Only types 1 and 2 are stored, the two values that createZHGroup reads as DND off and
        // on.
        if (type != 1 && type != 2) {
            return new ZHResult<>(203069, "更新群组消息设置 设置类型错误 type:" + type);
        }

        String selection = "group_id=?";
        String[] selectionArgs = new String[]{String.valueOf(gid)};
        ContentValues cv = new ContentValues();
        cv.put("group_message_type", type);
        try {
            if ((InnerProvider.update(GroupTable.CONTENT_URI, cv, selection, selectionArgs)) > 0) {
                return new ZHResult<>(null);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_DND_SET)
                        .content("更新群消息设置失败：groupId = " + gid + ",type = " + type));

                return new ZHResult<>(203030, "更新群消息设置失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_DND_SET)
                    .content("更新群消息设置异常：groupId = " + gid + ",type = " + type).stack(e));

            return new ZHResult<>(203070, "更新群消息设置失败");
        }
    }

    @Override
    public ZHResult<Void> insertContactsWhileInvite(long groupId, List<Long> users) {
        // A non-positive group id or a null or empty list is rejected with 203071.
        if (groupId <= 0 || users == null || users.isEmpty()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_DATA_INSERT)
                    .content("插入群组联系人参数错误"));

            return new ZHResult<>(203071, "插入群组联系人参数错误");
        }

        Result result = ZHClientBlack.service(SystemService.class).getLoginZHUser();

        if (result.isSuc()) {
            long loginId = ((ZHUser) result.result()).getId();

            // Removes the first occurrence of the logged-in user's id from the caller's own list,
            // which the caller sees changed: [5, 9] with login id 5 becomes [9]. If the login
            // lookup fails, every id is kept and the failure is only logged.
            for (int i = 0; i < users.size(); i++) {
                long id = users.get(i);
                if (id == loginId) {
                    users.remove(i);
                    break;
                }
            }
        } else {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_DATA_INSERT)
                    .content("拉人进群时插入联系人信息，不存在登录用户"));
        }

        List<ContentValues> values = new ArrayList<>();

        for (int i = 0; i < users.size(); i++) {
            final long userId = users.get(i);
            // Non-positive ids and members already stored are skipped; isExist runs one query per
            // remaining id.
            if (userId > 0 && !isExist(groupId, userId)) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("group_id", groupId);
                contentValues.put("user_id", userId);
                values.add(contentValues);
            }
        }

        // New rows go in one bulkInsert. When nothing is left to add, even because every member is
        // already stored, the call returns failure 203032.
        if (values.size() > 0) {
            ContentValues[] cvs = new ContentValues[values.size()];
            values.toArray(cvs);
            InnerProvider.bulkInsert(GroupMappingTable.CONTENT_URI, cvs);
            return new ZHResult<>(null);
        }

        return new ZHResult<>(203032, "批量插入联系人失败");
    }

    /**
     * A query error is logged and reported as false, as is a null cursor, so callers cannot tell
     * an error from a missing member.
     */
    private boolean isExist(long groupId, long userId) {
        Cursor cursor = null;
        try {
            cursor = InnerProvider.query(
                    GroupMappingTable.CONTENT_URI,
                    null, "group_id=? and user_id=?",
                    new String[]{String.valueOf(groupId), String.valueOf(userId)}, null);
            if (cursor != null && cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_DATA_INSERT)
                    .content("判断群组是否存在某一成员失败：groupId = " + groupId + ",userId = " + userId).stack(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    @Override
    public ZHResult<Void> deleteMembers(final long groupId, final List<Long> usersId) {
        // Rejects a non-positive group id and then a null or empty id list, both with code 203066.
        if (groupId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_MEMBERS_DELETE)
                    .content("删除群成员群组id参数错误：groupId = " + groupId));
            return new ZHResult<>(203066, "删除群成员群组id错误");
        }

        if (usersId == null || usersId.isEmpty()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_MEMBERS_DELETE)
                    .content("删除群成员群成员参数错误：groupId = " + groupId));
            return new ZHResult<>(203066, "删除群成员群成员参数错误");
        }

        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ")
                .append("group_mapping")
                .append(" WHERE ")
                .append("group_id")
                .append(" = ? ")
                .append(" AND ")
                .append("user_id")
                .append(" = ?");
        // One prepared delete on the group and user pair is run per id; zero ids are skipped, and
        // success is returned without a row count.
        InnerProvider.fastInsert(GroupMappingTable.CONTENT_URI, sql.toString(), new ZhBaseInnerProvider.IFastInsert() {
            @Override
            public void onBind(SQLiteStatement stmt) {
                for (int i = 0; i < usersId.size(); i++) {
                    final long uId = usersId.get(i);
                    if (uId != 0) {
                        stmt.bindLong(1, groupId);
                        stmt.bindLong(2, uId);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                }
            }
        });

        return new ZHResult<>(null);
    }

    @Override
    public void joinGroup(long groupId, String selfName, long inviterId, String inviterName, ResultCallback<Void> cb) {
        // A non-positive groupId fails fast. cb may be null here, unlike in the other entry points.
        if (groupId <= 0) {
            if (cb != null) {
                cb.onFailed(203072, "参数错误");
            }
            return;
        }

        GroupWorker.joinGroup(groupId, selfName, inviterId, inviterName, cb);
    }

    @Override
    public ZHResult<List<ZHGroup>> queryGroupsByIds(List<Long> groupIds) {
        // A null or empty id list returns -1 without logging.
        if (groupIds == null || groupIds.isEmpty()) {
            return new ZHResult<>(-1, "groupIds list null");
        }

        List<ZHGroup> groups = new ArrayList<>();
        // The whole id array goes to a single addEquals call, so all groups are fetched with one
        // query.
        ImSelection selection = (ImSelection) new ImSelection(GroupTable.CONTENT_URI)
                .addEquals("group_id", groupIds.toArray());

        Cursor cursor = null;
        try {
            cursor = selection.query(null);
            convertCursorToGroups(cursor, groups);

            // No matching row is logged and reported as 205074 rather than an empty success list.
            if (groups.size() > 0) {
                return new ZHResult<>(groups);
            }
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_LIST)
                    .content("批量获取群组失败，" + groupIds));
            return new ZHResult<>(205074, "批量获取群组失败");
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_LIST)
                    .content("批量获取群组发生异常，" + groupIds).stack(e));
            return new ZHResult<>(205075, "批量获取群组发生异常");
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Fills the list from every remaining cursor row. Unlike createZHGroup it does not read
     * group_apply_type or group_announcement, so groups from queryGroupsByIds leave those fields
     * unset.
     */
    private void convertCursorToGroups(Cursor cursor, List<ZHGroup> groups) {
        while (cursor.moveToNext()) {
            long gId =
                    cursor.getLong(cursor.getColumnIndex("group_id"));
            int type = cursor.getInt(cursor.getColumnIndex("group_type"));

            ZHGroup curGroup = new ZHGroup(gId, type);
            curGroup.setName(
                    cursor.getString(cursor.getColumnIndex("group_name")));
            curGroup.setOwnerId(cursor.getLong(
                    cursor.getColumnIndex("group_creator_id")));
            curGroup.setMaxMemberCount(
                    cursor.getInt(cursor.getColumnIndex("group_max_count")));
            curGroup.setMemberCount(
                    cursor.getInt(cursor.getColumnIndex("group_counts")));
            curGroup.setVersion(
                    cursor.getLong(cursor.getColumnIndex("group_version")));
            curGroup.setAliasName(
                    cursor.getString(cursor.getColumnIndex("group_alias")));
            curGroup.setDND(
                    cursor.getInt(cursor.getColumnIndex("group_message_type"))
                            == 2);
            curGroup.setIntroduction(
                    cursor.getString(cursor.getColumnIndex("group_intro")));
            curGroup.setAvatarId(
                    cursor.getString(cursor.getColumnIndex("group_portrait_id")));
            groups.add(curGroup);
        }
    }

    /**
     * 设置群聊邀请确认开关
     *
     * @param gid      群ID
     * @param bApplyOn true(开启群聊邀请确认), bApplyOn false:(关闭群聊邀请确认)
     * @param cb       请求回调
     */
    @Override
    public void setApply(long gid, boolean bApplyOn, ResultCallback<Void> cb) {
        if (gid <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_APPLY_SET)
                    .content("更改群聊邀请设置参数错误 groupId:" + gid));
            cb.onFailed(203087, "更改群聊邀请设置参数错误");
            return;
        }
        Result result = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (result.isSuc()) {

            // true maps to 1 and false to 2, the values stored in group_apply_type.
            int applyType = bApplyOn ? 1 : 2;
            GroupWorker.setApply(((ZHUser) result.result()).getId(), gid, applyType, cb);
        } else {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_GET_LOGIN_USER)
                            .content("更改群聊邀请设置用户未登录 groupId:" + gid));
            cb.onFailed(203666, "用户未登录");
        }
    }

    @Override
    public ZHResult<Void> updateGroupApplyType(long groupId, int applyType) {
        if (groupId <= 0) {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_APPLY_SET)
                            .content(
                                    "更新群聊邀请设置 群组id错误"));
            return new ZHResult<>(205083, "更新群聊邀请设置 群组id错误");
        }

        // Only 1 and 2 are accepted; any other value returns 203084 without an error log.
        if (applyType != 1
                && applyType != 2) {
            return new ZHResult<>(
                    203084,
                    "更新群聊邀请设置 设置类型错误 type:"
                            + applyType);
        }

        String selection = "group_id=?";
        String[] selectionArgs = new String[]{String.valueOf(groupId)};
        ContentValues cv = new ContentValues();
        cv.put("group_apply_type", applyType);
        try {
            // Zero affected rows gives 203085, meaning no stored group has this id.
            if ((InnerProvider.update(GroupTable.CONTENT_URI, cv, selection, selectionArgs)) > 0) {
                return new ZHResult<>(null);
            } else {
                ZhLog.error(
                        ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_APPLY_SET)
                                .content(
                                        "更新群聊邀请设置失败：groupId = " + groupId
                                                + ",type = " + applyType)
                );

                return new ZHResult<>(
                        203085,
                        "更新群聊邀请设置失败");
            }
        } catch (Exception e) {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_APPLY_SET)
                            .content(
                                    "更新群聊邀请设置失败：groupId = " + groupId
                                            + ",type = " + applyType)
            );

            return new ZHResult<>(
                    203086,
                    "更新群聊邀请设置失败");
        }
    }

    /**
     * 检查普通群群聊邀请
     *
     * @param gid  群ID
     * @param apply 待审核群聊邀请相关属性，包括待审核邀请ID，邀请人ID，被邀请人ID，被邀请人昵称等
     */
    @Override
    public void checkApply(long gid, ZHGroupApply apply,
                           ResultCallback<Void> cb) {
        // Every failure path records a business event with subType "03" and result "0". With a
        // null apply the target is "0" and the param is the group id followed by 0; the later
        // paths use the source id as target and gid|bid as param.
        if (apply == null) {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_APPLY_CHECK)
                            .content("群主审批参数为空")
            );

            cb.onFailed(203087, "群主审批参数错误");

            ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.GROUP)
                    .subType("03")
                    .target("0")
                    .param(gid + "|" + 0)
                    .result("0"));

            return;
        }

        long bid = apply.getInviteId();
        long sourceId = apply.getSourceId();
        String inviterName = apply.getInviteName();
        String sourceName = apply.getSourceName();

        // Group id, invite id and source id must all be positive before GroupWorker is asked to
        // approve.
        if (gid <= 0 || bid <= 0 || sourceId <= 0) {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_APPLY_CHECK)
                            .content("群主审批参数错误 groupId:" + gid
                                    + "inviteId:" + bid
                                    + "sourceId" + sourceId)
            );

            cb.onFailed(203087, "群主审批参数错误");

            ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.GROUP)
                    .subType("03")
                    .target(String.valueOf(sourceId))
                    .param(gid + "|" + bid)
                    .result("0"));

            return;
        }

        // Both names are forwarded unchanged and may be null; only the ids were checked.
        Result result = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (result.isSuc()) {
            GroupWorker.checkApply(((ZHUser) result.result()).getId(), gid, bid, sourceId, inviterName, sourceName, cb);
        } else {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_GET_LOGIN_USER)
                            .content("群主审批用户未登录 groupId:" + gid));

            ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.GROUP)
                    .subType("03")
                    .target(String.valueOf(sourceId))
                    .param(gid + "|" + bid)
                    .result("0"));
            cb.onFailed(203666, "用户未登录");
        }
    }

    @Override
    public ZHResult<Map<Long, List<String>>> searchMembers(String query) {
        Map<Long, List<String>> searchResult = new HashMap<>();

        // An empty query returns an empty map as a success without touching the database.
        if (TextUtils.isEmpty(query)) {
            return new ZHResult<>(searchResult);
        }

        Cursor cursor = null;
        try {
            // Joins the mapping table with the contact table through one URI and matches names
            // with LIKE around the query, so % or _ typed by the user act as wildcards.
            cursor = InnerProvider.query(
                    Uri.parse("content://com.feinno.teatalkavsdk.guagua.user/group_mapping/rcs_contact"),
                    new String[]{
                            "group_id",
                            "rcs_name"
                    },
                    "rcs_contact.user_id = group_mapping.user_id and rcs_contact.rcs_name like ?",
                    new String[]{
                            "%" + query + "%"
                    },
                    null
                    );

            // Matched names are grouped by group_id: two matches in group 7 give {7: [first,
            // second]}, and a contact in two groups appears under both.
            while (cursor.moveToNext()) {
                List<String> searchNames = searchResult.get(cursor.getLong(0));
                if (null == searchNames) {
                    searchNames = new ArrayList<>();
                    searchResult.put(cursor.getLong(0), searchNames);
                }
                searchNames.add(cursor.getString(1));
            }
        } catch (Exception e) {
            // A query error is only logged; whatever was collected before it is still returned as
            // a success.
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_MEMBERS)
                    .content("搜索表连接搜索数据库失败").stack(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return new ZHResult<>(searchResult);
    }

    @Override
    public ZHResult<Boolean> checkExist(long groupId, long userId) {
        // Both ids must be positive, otherwise 203092.
        if (groupId <= 0 || userId <= 0) {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_APPLY_CHECK)
                            .content("校验群成员是否存在参数错误：groupId="
                                    + groupId + ",userId=" + userId)
            );

            return new ZHResult<>(203092, "校验群成员是否存在参数错误");
        }

        boolean isExist;
        try {
            // isExist catches its own query errors and returns false, so a failed query usually
            // comes back as a success holding false.
            isExist = isExist(groupId, userId);
        } catch (Exception e) {
            return new ZHResult<>(205093, "校验群成员是否存在失败");
        }

        return new ZHResult<>(isExist);
    }

    @Override
    public void publishAnnouncement(long view, String content,
                                    final ResultCallback<Void> cb) {
        // view is checked as the group id, as the log text shows.
        if (view <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_ANNOUNCEMENT_PUBLISH)
                    .content("校验群公告参数错误：groupId=" + view));
            cb.onFailed(205094, "校验群公告参数错误");
            return;
        }

        Result result = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (result.isSuc()) {
            // A null content becomes an empty string and the text is trimmed, so whitespace-only
            // content is sent as empty.
            String c = content;
            if (c == null) {
                c = "";
            }
            GroupWorker.publishNotice(view, ((ZHUser) result.result()).getId(), c.trim(), cb);
        } else {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_GET_LOGIN_USER)
                            .content("发布群公告用户未登录 groupId:" + view));
            cb.onFailed(205095, "用户未登录");
        }

    }

    @Override
    public void getAnnouncement(long groupId, long userId,
                                ResultCallback<IGroup> cb) {
        // Both ids must be positive; the user id comes from the caller, so no login lookup happens
        // here.
        if (groupId <= 0 || userId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_ANNOUNCEMENT_GET)
                    .content("校验获取群公告参数错误：groupId=" + groupId));
            cb.onFailed(205096, "校验获取群公告参数错误");
            return;
        }
        GroupWorker.getNotice(groupId, userId, cb);
    }

    @Override
    public void refreshGroupApplyList(long groupId,
                                      ResultCallback<List<ZHGroupApply>> cb) {
        // A non-positive group id fails through the callback before the login lookup.
        if (groupId <= 0) {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_APPLY_LIST_REFRESH)
                            .content("获取群聊邀请待审批列表参数错误 groupId:" + groupId)
            );
            cb.onFailed(203089, "获取群聊邀请待审批列表参数错误");
            return;
        }

        // The pending list is fetched on behalf of the logged-in user; without one the callback
        // fails with 203666.
        Result result = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (result.isSuc()) {
            GroupWorker.fetchApplyList(((ZHUser) result.result()).getId(), groupId, cb);
        } else {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_APPLY_LIST_REFRESH)
                            .content("获取群聊邀请待审批列表用户未登录 groupId:" + groupId)
            );
            cb.onFailed(203666, "用户未登录");
        }
    }

}
