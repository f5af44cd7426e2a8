/*
 * Pages through the server's group list for one user and group type, syncing each page into the
 * local store. start sends a request from the current index. Each reply merges the page, adds the
 * returned offset to index and requests again until finish is set. Local groups of this type are
 * loaded once, on the first page, and each one matched by a server group is removed from that
 * list. What remains after the last page is deleted locally and announced with DELETE events, and
 * the callback receives the number of groups received.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.api.group.GroupChangeResult;
import com.meltara.zh.sdk.im.api.group.constant.GroupChangeType;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupChangeEvent;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupChangeEventList;
import com.meltara.zh.sdk.im.protocol.ZHBroker;
import com.meltara.zh.sdk.im.protocol.group.GroupListByPageBroker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.meltara.zhaohu.godseye.GodsEye;

public class GroupListByPageReq extends GroupListByPageBroker {

    private long userId;
    private int groupType;
    /**
     * Sum of the page sizes received so far.
     */
    private int total = 0;
    /**
     * Start offset for the next request. Zero marks the first page and triggers loading the local
     * snapshot.
     */
    private int index = 0;

    private ResultCallback<Integer> callback;
    /**
     * Starts empty, so nothing is deleted if the local query fails.
     */
    private List<ZHGroup> localGroups;


    public GroupListByPageReq(long userId, int groupType, ResultCallback<Integer> callback) {
        this.userId = userId;
        this.groupType = groupType;
        this.callback = callback;

        localGroups = new ArrayList<>();
    }

    public void start() {
        // Sends one request; the reply comes back through onGetGroupListOk or one of the error
        // methods.
        sendRequest(new GroupListBroker(userId, groupType, index));
    }

    @Override
    public void onGetGroupListOk(List<ZHGroup> groups, int offset, boolean finish) {
        syncGroupList(groups);
        total += groups.size();
        // Example: a first page of 20 with offset 20 moves index from 0 to 20 for the next
        // request.
        index += offset;
        if (!finish) {
            start();
        } else {
            // Local groups never matched by any server page.
            if (localGroups.size() > 0) {
                final GroupChangeEventList groupChangeEventList = new GroupChangeEventList();
                List<GroupChangeResult> temp = new ArrayList<>();
                List<Long> deleteIds = new ArrayList<>();
                for (ZHGroup group : localGroups) {
                    GroupChangeResult result = new GroupChangeEvent(group, GroupChangeType.DELETE);
                    temp.add(result);
                    deleteIds.add(group.getId());
                }
                // The DELETE events are published only when the batch delete succeeds, so either
                // all of them go out or none.
                ZHResult<?> result = ZHClientBlack.service(GroupService.class).deleteGroupList(deleteIds);
                if (result.isSuc()) {
                    groupChangeEventList.addAll(temp);
                }

                if (groupChangeEventList.getList().size() > 0) {
                    GodsEye.global().publish(GodsEye.possessOn(groupChangeEventList));
                }
            }
            // Counts every group received, including ones skipped for a non-positive id.
            callback.onSuccess(total);
        }
    }

    @Override
    public void onTypeError() {
        // All three failures share code 203005 and differ only in the message.
        callback.onFailed(203005, "群类型错误");
    }

    @Override
    public void onIndexError() {
        callback.onFailed(203005, "偏移量已越界");
    }

    @Override
    public void onGetGroupListFailed() {
        callback.onFailed(203005, "同步服务端群列表失败");
    }

    private void syncGroupList(List<ZHGroup> groups) {
        GroupService groupService = ZHClientBlack.service(GroupService.class);
        // The snapshot is taken only on the first page; later pages keep removing from the same
        // list.
        if (index == 0) {
            ZHResult<List<ZHGroup>> result = groupService.queryGroupListByType(groupType);
            if (result.isSuc()) {
                localGroups = result.result();
            }
        }
        Log.i("GroupList", "localGroups:" + localGroups.size());

        AvatarService avatarService = ZHClientBlack.service(AvatarService.class);
        GroupChangeEventList groupChangeEventList = new GroupChangeEventList();
        for (ZHGroup group : groups) {
            // Ids of zero or less are logged and skipped.
            if (group.getId() > 0) {
                // Fired for every valid group, before checking whether anything changed.
                avatarService.fireAvatarUpdate(group.getId(), group.getAvatarId(), null);

                ZHGroup gr = getAndRemoveExist(group.getId(), localGroups);
                if (gr != null) {
                    // When the stored maximum is not positive, the incoming group gets 1000.
                    if (gr.getMaxMemberCount() <= 0) {
                        group.setMaxMemberCount(1000);
                    }
                    // Publishing is skipped when the stored group has a positive maximum and the
                    // fields compared by isSame match, or when the update fails. With a stored
                    // maximum of 0, the update always runs, so the default of 1000 gets stored.
                    if ((gr.getMaxMemberCount() > 0 && isSame(gr, group)) || !groupService.updateZHGroup(group).isSuc()) {
                        continue;
                    }
                    // A changed existing group is published on its own, not as a change event.
                    GodsEye.global().publish(GodsEye.possessOn(group));
                } else {
                    // A new group gets a maximum of 1000 and a CREATE event once it is inserted.
                    group.setMaxMemberCount(1000);
                    ZHResult<?> result = groupService.insertZHGroup(group);
                    if (result.isSuc()) {
                        GroupChangeEvent groupChangeEvent = new GroupChangeEvent(group,
                                GroupChangeType.CREATE);
                        groupChangeEventList.add(groupChangeEvent);
                    }
                    continue;
                }

            } else {
                String message = String.format("群列表请求返回群ID非法，groupId=%s", group.getId());
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_REFRESH_GROUP_LIST)
                        .content(message));
            }
        }

        // CREATE events from this page are published together, only if there are any.
        if (groupChangeEventList.getList().size() > 0) {
            GodsEye.global().publish(GodsEye.possessOn(groupChangeEventList));
        }

    }

    /**
     * Removes the first match from the given list. This is how the leftover local groups are
     * narrowed down to those missing on the server.
     */
    private ZHGroup getAndRemoveExist(long groupId, List<ZHGroup> groups) {
        for (Iterator<ZHGroup> it = groups.iterator(); it.hasNext(); ) {
            ZHGroup group = it.next();
            if (group.getId() == groupId) {
                it.remove();
                return group;
            }
        }
        return null;
    }

    /**
     * a is the stored group and b the server copy. An empty server name or alias is not compared,
     * so server name "" against stored "Team" still counts as the same.
     */
    private boolean isSame(ZHGroup a, ZHGroup b) {
        if (!TextUtils.isEmpty(b.getName()) && !b.getName().equals(a.getName())) {
            // 名字不同，并且服务端名字不为空，则不同
            return false;
        }
        if (!TextUtils.isEmpty(b.getAliasName()) && !b.getAliasName().equals(a.getAliasName())) {
            // alias不同，并且服务端alias不为空，则不同
            return false;
        }
        if (b.getMemberCount() != a.getMemberCount()) {
            return false;
        }
        if (b.getOwnerId() != a.getOwnerId()) {
            return false;
        }
        // 名字、alias、成员数、群主都相同，则相同
        return true;
    }

    private void sendRequest(ZHBroker broker) {
        ZHClientBlack.service(SystemService.class).sendRequest(broker);
    }
}
