/*
 * Turns the server's create-group reply into local state. The two success entry points, keyed by
 * user id or by openId, turn the server's rejected ids into ZHUser objects for onCreateGroupOk.
 * That method builds the group record and derives members as createUsers minus rejected users and
 * the owner. It stores group and members in order, then asks for a full refresh whose callback
 * publishes the creation notice. Finally it publishes a create event and returns the rejected
 * users with the group; a failed store step ends the flow with 203073.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.api.group.constant.GroupChangeType;
import com.meltara.zh.sdk.im.api.message.constant.NotifyTypeDef;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupChangeEvent;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupChangeEventList;
import com.meltara.zh.sdk.im.logic.black.service.group.event.InnerNotifyEvent;
import com.meltara.zh.sdk.im.protocol.group.CreateGroupBroker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.meltara.zhaohu.godseye.GodsEye;

/**
 * 创建群的请求，返回创建的结果
 */

class CreateGroupReq extends CreateGroupBroker {
    private ResultCallback<CreateGroupReqResult> callback;
    /**
     * The ZHUser objects for the invited people; used both to resolve rejected ids back to users
     * and as the source of member ids.
     */
    private List<ZHUser> createUsers;

    CreateGroupReq(ZHUser owner, String groupName, String portraitID, long portraitSize, List<String> userIds,
                   List<ZHUser> users, ResultCallback<CreateGroupReqResult> callback) {
        super(owner, groupName, portraitID, portraitSize, userIds);
        this.callback = callback;
        this.createUsers = users;
    }

    /**
     * Every id the server returns here, except the creator's own (self), is looked up in
     * createUsers and collected into the fail list.
     */
    @Override
    public void onCreateGroupWithUserIdOk(long groupId, int maxMemberCount, long version, List<Long> failedIds) {
        List<ZHUser> failList = new ArrayList<>();
        if (failedIds != null && failedIds.size() > 0) {
            // Built only when there are rejected ids; if two users share an id, the later one
            // wins.
            Map<Long, ZHUser> zhUserMap = new HashMap<>();
            for (ZHUser zhUser : createUsers) {
                zhUserMap.put(zhUser.getId(), zhUser);
            }
            for (Long id : failedIds) {
                ZHUser user = zhUserMap.get(id);
                // The Long id is unboxed for this comparison, so it is by value.
                if (id != self.getId()) {
                    failList.add(user);
                }
            }
        }
        onCreateGroupOk(groupId, maxMemberCount, version, failList);
    }

    @Override
    public void onCreateGroupWithOpenIdOk(long groupId, int maxMemberCount, long version, List<String> failedIds) {
        List<ZHUser> failList = new ArrayList<>();
        if (failedIds != null && failedIds.size() > 0) {
            // Same as the id variant but keyed by openId; empty ids and the creator's own openId
            // are skipped before the lookup.
            Map<String, ZHUser> zhUserMap = new HashMap<>();
            for (ZHUser zhUser : createUsers) {
                zhUserMap.put(zhUser.getOpenId(), zhUser);
            }
            for (String id : failedIds) {
                if (!TextUtils.isEmpty(id)&&!self.getOpenId().equals(id)) {
                    ZHUser user = zhUserMap.get(id);
                    failList.add(user);
                }
            }
        }
        onCreateGroupOk(groupId, maxMemberCount, version, failList);
    }

    private void onCreateGroupOk(long groupId, int maxMemberCount, long version, List<ZHUser> failList) {
        ZHGroup zhGroup = new ZHGroup(groupId, 1);
        zhGroup.setMaxMemberCount(maxMemberCount);
        zhGroup.setVersion(version);
        zhGroup.setName(groupName);
        // Worked case: createUsers ids 1 (owner), 2, 3 and 4 with failList holding 3 leave
        // validIds 1, 2, 4. Removing the owner leaves 2 and 4, so memberCount becomes 2 + 1 = 3.
        List<Long> validIds = new ArrayList<>();
        for (ZHUser zhUser : createUsers) {
            validIds.add(zhUser.getId());
        }
        //去掉校验失败的人
        if (failList.size() > 0) {
            for (ZHUser zhUser : failList) {
                // Removes the first entry equal to that id, compared by value.
                validIds.remove(Long.valueOf(zhUser.getId()));
            }
        }
        ZHResult<ZHUser> result = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (result.isSuc()) {
            ZHUser currentUser = result.result();
            long ownerId = currentUser.getId();
            //自己去掉，人数要加上
            validIds.remove(Long.valueOf(ownerId));
            zhGroup.setOwnerId(ownerId);
        }else {
            ZhLog.error(ZhLog.ErrBuilder
                    .create(ErrorCode.BASIC_SUBTYPE_GET_LOGIN_USER)
                    .content("建群请求成功后获取登录用户失败"));
        }
        //最终群成员数目为群成员+自己(无论有无失败的情况)
        zhGroup.setMemberCount(validIds.size() + 1);
        zhGroup.setDND(false);

        GroupService service = ZHClientBlack.service(GroupService.class);
        // Each of the three store steps returns on failure before any event is published, so
        // listeners only hear of groups whose steps got this far.
        if (!service.insertZHGroup(zhGroup).isSuc()) {
            ZhLog.error(ZhLog.ErrBuilder
                    .create(ErrorCode.GROUP_SUBTYPE_CREATE)
                    .content("建群请求成功后群信息入库失败"));
            callback.onFailed(203073, "群信息入库失败");
            return;
        }
        // Only result code 203019 stops the flow here; any other code lets insertion go ahead.
        // Clearing first means insertMembers starts from no stored members for this group.
        if (service.deleteAllMembers(groupId).code() == 203019) {
            ZhLog.error(ZhLog.ErrBuilder
                    .create(ErrorCode.GROUP_SUBTYPE_CREATE)
                    .content("建群请求成功后清除群成员异常"));
            callback.onFailed(203073, "清除群成员异常");
            return;
        }
        if (!service.insertMembers(groupId, validIds).isSuc()) {
            ZhLog.error(ZhLog.ErrBuilder
                    .create(ErrorCode.GROUP_SUBTYPE_CREATE)
                    .content("建群请求成功后批量插入群成员失败"));
            callback.onFailed(203073, "批量插入群成员失败");
            return;
        }
        //刷新群信息后发送建群通知
        service.refreshGroupTotalInfo(groupId, new ResultCallback<ZHGroup>() {
            @Override
            public void onFailed(int i, String s) {
                ZhLog.error(ZhLog.ErrBuilder
                        .create(ErrorCode.GROUP_SUBTYPE_CREATE)
                        .content("建群请求成功后，初始化群组失败"));
            }

            @Override
            public void onSuccess(ZHGroup zhGroup) {
                // Member names come from the local member table as it stands after the refresh.
                ZHResult<List<ZHUser>> result1 = service.queryLocalGroupMembers(zhGroup.getId());
                if (result1.isSuc()) {
                    List<String> names = new ArrayList<>();
                    for (ZHUser zhUser : result1.result()) {
                        names.add(zhUser.getName());
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    if (names.size() > 0) {
                        for (int i = 0; i < names.size(); i++) {
                            stringBuilder.append("\"" + names.get(i).split("/")[0] + "\"");
                            stringBuilder.append("、");
                        }
                    }
                    // Each name is cut at its first slash, quoted and followed by 、, and the last
                    // 、 is dropped. For example, names A/x and B give 你邀请"A"、"B"加入了群. Math.max
                    // keeps the end index at 0 when there are no names, giving 你邀请加入了群.
                    String tip = "你邀请" + stringBuilder.substring(0, Math.max(0, stringBuilder.length() - 1)) + "加入了群";
                    InnerNotifyEvent event = new InnerNotifyEvent(zhGroup.getId(),
                            tip,
                            NotifyTypeDef.GROUP_CREATE);
                    GodsEye.global().publish(GodsEye.possessOn(event));
                } else {
                    ZhLog.error(ZhLog.ErrBuilder
                            .create(ErrorCode.GROUP_SUBTYPE_CREATE)
                            .content("建群请求成功后，初始化群组成功，但获取全部群成员信息失败"));
                }
            }
        });

        // The create event is wrapped in a one-item GroupChangeEventList before publishing.
        GroupChangeEvent createEvent = new GroupChangeEvent(zhGroup, GroupChangeType.CREATE);
        GroupChangeEventList list = new GroupChangeEventList();
        list.add(createEvent);
        GodsEye.global().publish(GodsEye.possessOn(list));

        // failList is returned as built, so it is empty when the server rejected no one.
        callback.onSuccess(new CreateGroupReqResultImpl(failList, zhGroup));
    }

    @Override
    public void onCreateGroupFailed(String error) {
        callback.onFailed(203073, "建群请求失败");
    }

    /**
     * Parcelable result handed to the caller. writeToParcel writes group then failedUser, and
     * readFromParcel must read them in that same order.
     */
    static class CreateGroupReqResultImpl implements CreateGroupReqResult, Parcelable {
        public static final Creator<CreateGroupReqResultImpl> CREATOR = new Creator<CreateGroupReqResultImpl>() {
            public CreateGroupReqResultImpl createFromParcel(Parcel source) {
                // CREATOR builds through the private no-arg constructor and then fills both fields
                // from the parcel.
                CreateGroupReqResultImpl temRst = new CreateGroupReqResultImpl();
                temRst.readFromParcel(source);
                return temRst;
            }

            public CreateGroupReqResultImpl[] newArray(int size) {
                return new CreateGroupReqResultImpl[size];
            }
        };
        //校验失败的结果
        private List<ZHUser> failedUser;
        //返回的群
        private ZHGroup group;

        CreateGroupReqResultImpl(List<ZHUser> failedUser, ZHGroup group) {
            this.failedUser = failedUser;
            this.group = group;
        }

        private CreateGroupReqResultImpl() {
        }

        @Override
        public List<ZHUser> getFailedUser() {
            return this.failedUser;
        }

        @Override
        public ZHGroup getGroup() {
            return group;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(group, flags);
            dest.writeList(failedUser);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public void readFromParcel(Parcel source) {
            group = source.readParcelable(ZHGroup.class.getClassLoader());
            failedUser = source.readArrayList(ZHUser.class.getClassLoader());
        }
    }
}
