/*
 * Declares group operations in two styles. Methods that return a ZHResult hand back their outcome
 * directly and include the local group and member queries. Methods that take a ResultCallback
 * return nothing and report success or failure through that callback. Group data travels as
 * ZHGroup, members as ZHUser and join requests as ZHGroupApply, while some refresh and QR calls
 * deliver a QRGroup instead.
 */
package com.meltara.zh.sdk.im.logic.black.service.api;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.api.group.model.IGroup;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroupApply;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.group.CreateGroupReqResult;
import com.meltara.zh.sdk.im.logic.white.impl_yst.QRGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface GroupService {

    /**
     * 本地数据处理
     */
    ZHResult<List<ZHGroup>> queryGroupsByIds(List<Long> ids);

    ZHResult<Void> updateMsgSetType(long groupId, int msgSetType);

    ZHResult<Void> updateZHGroup(ZHGroup group);

    ZHResult<Void> insertZHGroup(ZHGroup group);

    ZHResult<Void> deleteAllMembers(long gid);

    /**
     * Unlike insertZHGroup, this takes each group field as a separate list rather than ZHGroup
     * objects, and nothing in the signature ties the seven lists to the same length.
     */
    ZHResult<Void> insertZHGroups(List<Long> ids, List<String> names, List<Long> owners, List<String> portraits,
                                  List<Integer> typeList, List<String> advList, List<Long> selfRoleList);

    ZHResult<Void> insertContactsWhileInvite(long gid, List<Long> ids);

    ZHResult<Void> insertMembers(long gid, List<Long> ids);

    /**
     * Scoped to one group by gid, whereas removeGroupMembers below takes only ids with no group
     * id.
     */
    ZHResult<Void> deleteMembers(long gid, List<Long> ids);

    ZHResult<Void> deleteGroup(long gid);

    ZHResult<Void> deleteGroupList(List<Long> groupIds);

    /**
     * 查询本地单个群
     */
    ZHResult<ZHGroup> queryGroupById(long gid);

    ZHResult<List<ZHGroup>> queryGroupListByType(int groupType);

    /**
     * Pages by a starting id and a row limit, whereas queryLocalGroupMemberIdsPage pages by page
     * number and page size.
     */
    ZHResult<List<ZHGroup>> queryLocalGroupListByType(int groupType, long fromId, int limit);

    /**
     * The result map is keyed by the integer group type and holds a long value per type.
     */
    ZHResult<HashMap<Integer, Long>> getAllGroupTypes();

    /**
     * Argument order is group first, then id; isMemberInGroup below takes the user first and the
     * group second, so the two orders are easy to swap by mistake.
     */
    ZHResult<Boolean> checkExist(long gid, long id);

    ZHResult<List<Long>> queryLocalGroupMemberIds(long gid, int type);

    ZHResult<List<Long>> queryLocalGroupMemberIdsPage(long gid, int page, int pageSize);

    ZHResult<List<ZHUser>> queryLocalGroupMembers(long gid);

    ZHResult<Integer> getGroupSize(int defaultType);

    /**
     * Takes member ids with no group id, unlike deleteMembers, so the signature does not limit it
     * to one group.
     */
    ZHResult<Void> removeGroupMembers(List<Long> ids);

    ZHResult<Integer> getMemberCounts(long groupId);

    ZHResult<Boolean> isMemberInGroup(long userId, long groupId);

    /**
     * Takes the members both as ZHUser objects and as a separate string list, and delivers a
     * CreateGroupReqResult through the callback rather than a group.
     */
    void createGroup(ZHUser creator, String groupName, String portraitID, long portraitSize,  List<String> uoids, List<ZHUser> memberList, ResultCallback<CreateGroupReqResult> callback);

    void dissolveGroup(long gid, ResultCallback<Long> callback);

    void joinGroup(long gid, String selfName, long inviterId, String inviterName, ResultCallback<Void> callback);

    void quitGroup(long gid, String categoryName, ResultCallback<Void> callback);

    void changeGroupName(long gid, String newGroupName, ResultCallback<Void> callback);

    void changeOwner(long gid, long leaderId, ResultCallback<Void> callback);

    /**
     * Members go in as ZHUser objects, but the callback receives a list of long ids.
     */
    void kickMembers(long gid, List<ZHUser> members, ResultCallback<List<Long>> callback);

    /**
     * The group id comes last here, after the portrait id and size, unlike most other methods in
     * this interface.
     */
    void updateGroupPortrait(String portraitID, long portraitSize, long groupId, ResultCallback<Void> callback);

    void setDND(long groupId, boolean isDnd, ResultCallback<Void> callback);

    void setApply(long groupId, boolean isApply, ResultCallback<Void> callback);

    void fetchGroupQR(long gid, long userId, ResultCallback<String> callback);

    void publishAnnouncement(long gid, String announcement, ResultCallback<Void> callback);

    ZHResult<Map<Long, List<String>>> searchMembers(String keyword);

    /**
     * The callback receives ZHUser objects; mode is a plain int with no constant type in the
     * signature.
     */
    void inviteGroupMembers(long gid, List<ZHUser> members, int mode, ResultCallback<List<ZHUser>> callback);

    void refreshGroupList(int groupType, ResultCallback<Integer> callback);

    /**
     * Delivers a QRGroup, while refreshGroupTotalInfo below delivers a full ZHGroup.
     */
    void refreshGroupInfo(long gid, ResultCallback<QRGroup> callback);

    void refreshGroupTotalInfo(long gid, ResultCallback<ZHGroup> callback);

    void refreshGroupApplyList(long type, ResultCallback<List<ZHGroupApply>> callback);

    void checkApply(long groupId, ZHGroupApply apply, ResultCallback<Void> callback);

    /**
     * Takes the group reference as a string rather than a long id, and delivers the parsed result
     * as a QRGroup.
     */
    void parseGroupQRInfo(String oqrGid, ResultCallback<QRGroup> callback);

    /**
     * 获取群公告
     */
    void getAnnouncement(long gid, long userId, ResultCallback<IGroup> callback);

    /**
     * Returns its outcome directly as a ZHResult, unlike changeOwner, which reports through a
     * callback.
     */
    ZHResult<Void> updateOwner(long gid, long ownerId);

    ZHResult<Void> updateGroupApplyType(long groupId, int type);
}
