/*
 * Syncs the user's followed public accounts from the server, page by page, into the local
 * PublicService store. The first page loads the locally stored follow list into localPublicList.
 * Each server item found there is removed from that list and updated if it changed; each item not
 * found is inserted and reported as FOLLOW. After the last page, whatever remains in
 * localPublicList is no longer followed on the server, so it is deleted in one call and reported
 * as UN_FOLLOW. The callback receives the count of items received over all pages.
 */
package com.meltara.zh.sdk.im.logic.black.service.publicplatform;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.api.publicplatform.PublicChangeResult;
import com.meltara.zh.sdk.im.api.publicplatform.constant.PublicChangeType;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.logic.black.service.api.PublicService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.logic.black.service.publicplatform.event.PublicChangeEvent;
import com.meltara.zh.sdk.im.logic.black.service.publicplatform.event.PublicChangeEventList;
import com.meltara.zh.sdk.im.protocol.ZHBroker;
import com.meltara.zh.sdk.im.protocol.publicplatform.PublicListByPageBroker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.meltara.zhaohu.godseye.GodsEye;

public class PublicListByPageReq extends PublicListByPageBroker {

    /**
     * total counts every item the server returned, including ones skipped for a non-positive id;
     * index is the next page number and also marks the first page in syncPublicList.
     */
    private int total = 0;
    private int index = 0;
    private long userId;


    // 保存用户当前的订阅列表
    private List<ZHPublic> localPublicList;

    private ResultCallback<Integer> callback;

    public PublicListByPageReq(long usrId, ResultCallback<Integer> callback) {
        userId = usrId;
        this.callback = callback;
        localPublicList = new ArrayList<>();
    }

    public void start() {
        sendRequest(new PublicListBroker(userId, index));
    }

    @Override
    public void onPublicListOk(List<ZHPublic> publicList, boolean hasMore) {
        // syncPublicList must run before index++, because it reloads the local list only while
        // index is still 0. Example: pages of 20 and 5 items give total 25 and index 2, and the
        // local list is loaded once.
        syncPublicList(publicList);
        total += publicList.size();
        index++;
        if (hasMore) {
            start();
        } else {
            // Example: local {A,B,C} and server pages returning {A,C,D}. A and C are matched and
            // removed, and D is inserted, so only B remains here; B is deleted and reported as
            // UN_FOLLOW.
            if (localPublicList.size() > 0) {
                PublicChangeEventList eventList = new PublicChangeEventList();
                List<PublicChangeResult> eventInfoList = new ArrayList<>();
                List<Long> removeList = new ArrayList<>();
                for (ZHPublic item : localPublicList) {
                    eventInfoList.add(new PublicChangeEvent(item, PublicChangeType.UN_FOLLOW));
                    removeList.add(item.getId());
                }
                ZHResult<Void> ret = ZHClientBlack.service(PublicService.class).deletePublicList(removeList);
                // Events are published only if the batch delete succeeded; the callback still
                // reports success with the total either way.
                if (ret.isSuc()) {
                    eventList.addAll(eventInfoList);
                }

                if (eventList.getList().size() > 0) {
                    GodsEye.global().publish(GodsEye.possessOn(eventList));
                }

            }
            callback.onSuccess(total);
        }
    }

    @Override
    public void onPublicListFailed() {
        // A failed page stops paging; pages already synced keep their inserts and updates, and no
        // leftover deletion runs.
        callback.onFailed(204001, "同步订阅号列表失败");
    }

    private void syncPublicList(List<ZHPublic> list) {
        PublicService pubService = ZHClientBlack.service(PublicService.class);
        // If the local query fails, localPublicList stays the empty list from the constructor, so
        // every valid server item is treated as new and inserted. The returned list must allow
        // removal, since getAndRemoveExist removes matches through its iterator.
        if (index == 0) {
            ZHResult<List<ZHPublic>> ret = pubService.queryFollowedPublicList(0L, -1);
            if (ret.isSuc()) {
                localPublicList = ret.result();
            }
        }

        PublicChangeEventList eventList = new PublicChangeEventList();
        AvatarService avatarService = ZHClientBlack.service(AvatarService.class);
        for (ZHPublic item : list) {
            // Items with a non-positive id are logged and skipped before the local match, so they
            // neither update nor insert and cannot remove a local entry.
            if (item.getId() <= 0) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_REFRESH_PUBLIC_MENU)
                        .content("订阅号列表请求返回ID非法，"+"publicId=" + item.getId()));
                continue;
            } else {
                //设置订阅号头像
                avatarService.fireAvatarUpdate(item.getId(), item.getAvatarId(), item.getAvatarUrl());
            }

            ZHPublic local = getAndRemoveExist(item.getId(), localPublicList);
            // 存在则更新数据
            if (local != null) {
                // A changed item is published on its own as a ZHPublic once the update succeeds;
                // unchanged items produce no event.
                if (!isSame(local, item)) {
                    ZHResult<Void> updateRet = pubService.updateZHPublic(item);
                    if (updateRet.isSuc()) {
                        GodsEye.global().publish(GodsEye.possessOn(item));
                    }
                }
            } else {
                // 不存在则插入数据
                ZHResult<Void> insertRet = pubService.insertZHPublic(item);
                if (insertRet.isSuc()) {
                    eventList.add(new PublicChangeEvent(item, PublicChangeType.FOLLOW));
                }
            }
        }

        // Inserts from one page go out as a single FOLLOW event list, published only when at least
        // one insert succeeded.
        if (eventList.getList().size() > 0) {
            GodsEye.global().publish(GodsEye.possessOn(eventList));
        }
    }

    /**
     * Returns and removes only the first entry with a matching id, or returns null when none
     * matches; this removal is what leaves the unmatched local entries for the final delete.
     */
    private ZHPublic getAndRemoveExist(long id, List<ZHPublic> list) {
        Iterator<ZHPublic> it = list.iterator();
        while (it.hasNext()) {
            ZHPublic item = it.next();
            if (item.getId() == id) {
                it.remove();
                return item;
            }
        }

        return null;
    }

    /**
     * src is the stored record and dst the server item. Name and description are compared only
     * when the server sent a non-empty value, so an empty incoming name counts as unchanged. Every
     * boolean flag must match exactly.
     */
    private boolean isSame(ZHPublic src, ZHPublic dst) {
        if (!TextUtils.isEmpty(dst.getName())) {
            if (!dst.getName().equals(src.getName())) {
                return false;
            }
        }

        if (dst.isReceiveMsg() != src.isReceiveMsg() ||
                dst.isReceiveMsgShown() != src.isReceiveMsgShown() ||
                dst.isDND() != src.isDND() ||
                dst.isDNDShown() != src.isDNDShown() ||
                dst.isFollowed() != src.isFollowed() ||
                dst.isFollowShown() != src.isFollowShown()) {
            return false;
        }

        if (dst.isSecret() != src.isSecret()) {
            return false;
        }

        if (dst.isFold() != src.isFold()) {
            return false;
        }

        if (dst.isForwardControl() != src.isForwardControl()) {
            return false;
        }

        if (!TextUtils.isEmpty(dst.getDescription())) {
            if (!dst.getDescription().equals(src.getDescription())) {
                return false;
            }
        }

        return true;
    }

    private void sendRequest(ZHBroker broker) {
        SystemService service = ZHClientBlack.service(SystemService.class);
        service.sendRequest(broker);
    }
}
