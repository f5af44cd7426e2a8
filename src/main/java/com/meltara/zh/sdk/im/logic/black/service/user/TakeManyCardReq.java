/*
 * Fetches cards for a batch of ids and reconciles them with the local user store. onGetCardsOk
 * loads the stored rows for the returned user ids and updates the rows whose name, nick name or
 * open id changed. It inserts the returned users that had no stored row, fires an avatar update
 * for every returned user, and publishes each changed or inserted user through GodsEye. It then
 * hands the callback a CardResult holding the failed ids and the users from the response.
 * CardResult is also Parcelable, so it can be written to and rebuilt from a Parcel.
 */
package com.meltara.zh.sdk.im.logic.black.service.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.user.TakeManyCardBroker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.meltara.zhaohu.godseye.GodsEye;

/**
 * 批量获取同事名片
 */
public class TakeManyCardReq extends TakeManyCardBroker {

    /**
     * May be null; every use of the callback is guarded.
     */
    ResultCallback<UserInfoReqResult> callback;

    protected TakeManyCardReq(long userId, List<String> yhtIds,
                              ResultCallback<UserInfoReqResult> callback) {
        super(userId, yhtIds);

        this.callback = callback;
    }

    @Override
    protected void onGetCardsOk(List<String> failedIds, Map<Long, ZHUser> users) {
        // A null or empty map reports only the failed ids to the callback.
        if(users != null && users.size() > 0){
            UserService service = ZHClientBlack.service(UserService.class);
            // 把查询出来的数据与数据库中的数据做对比，如果与数据库中的值存在差异，即更新数据库
            ZHResult<Map<Long, ZHUser>> result = service.queryByUserIds(users.keySet());

            // users中未被更新到数据库的用户
            Set<Long> needInsertUserIds = new HashSet<>(users.keySet());
            AvatarService avatarService = ZHClientBlack.service(AvatarService.class);
            if(result.isSuc()){
                // Only stored rows are visited, so each entry here is a returned user that already
                // existed in the store.
                for(Map.Entry<Long, ZHUser> entry : result.result().entrySet()){
                    boolean needRefreshDb = false;
                    ZHUser tUser = entry.getValue();
                    // Looked up by the stored row's id, which the query drew from the keys of
                    // users.
                    ZHUser newUser = users.get(tUser.getId());

                    // 更新UI
                    avatarService.fireAvatarUpdate(tUser.getId(), newUser.getAvatarId(), newUser.getAvatarUrl());

                    // 从needInsertUserIds中移除用户id
                    needInsertUserIds.remove(tUser.getId());

                    // Empty response values never overwrite stored ones; only a non-empty,
                    // different value does.
                    if(!TextUtils.isEmpty(newUser.getName()) && !newUser.getName().equals(tUser.getName())){
                        tUser.setName(newUser.getName());
                        needRefreshDb = true;
                    }
                    if(!TextUtils.isEmpty(newUser.getNickName()) && !newUser.getNickName().equals(tUser.getNickName())){
                        tUser.setNickName(newUser.getNickName());
                        needRefreshDb = true;
                    }
                    if(!TextUtils.isEmpty(newUser.getOpenId()) && !newUser.getOpenId().equals(tUser.getOpenId())){
                        tUser.setOpenId(newUser.getOpenId());
                        needRefreshDb = true;
                    }

                    if(needRefreshDb){
                        // Publish only when the update reports success.
                        ZHResult<?> res = service.updateZHUser(tUser);
                        if(res.isSuc()){
                            GodsEye.global().publish(GodsEye.possessOn(tUser));
                        }
                    }
                }
            }

            // 将所有未被更新到数据库的数据批量插入
            if(!needInsertUserIds.isEmpty()) {
                List<ZHUser> usersList = new ArrayList<>();
                // 插入users中在数据库中不存在的数据
                for (Long userId : needInsertUserIds) {
                    ZHUser tmp = users.get(userId);
                    usersList.add(tmp);
                    // 更新UI
                    avatarService.fireAvatarUpdate(tmp.getId(), tmp.getAvatarId(), tmp.getAvatarUrl());
                }
                // One batch insert. Each user is then published without checking the insert
                // result.
                service.insertZHUserList(usersList);
                for (ZHUser user : usersList)
                    GodsEye.global().publish(GodsEye.possessOn(user));
            }

            CardResult cardResult = new CardResult();
            cardResult.setIds(failedIds);
            // The callback gets the response users, not the updated stored rows.
            cardResult.setUsers(users.values());
            if(callback != null)
                callback.onSuccess(cardResult);

        } else if(callback != null) {
            CardResult cardResult = new CardResult();
            cardResult.setIds(failedIds);
            // The empty case sets an empty list, while setUsers leaves users null for an empty
            // collection.
            cardResult.users = new ArrayList<>();
            callback.onSuccess(cardResult);
        }
    }

    @Override
    protected void onGetCardsFailed(int retCode, String message) {
        if(callback != null)
            callback.onFailed(retCode, message);
    }

    private static class CardResult implements UserInfoReqResult,Parcelable {

        List<String> failedIds;
        List<ZHUser> users;

        CardResult() {

        }

        @Override
        public List<ZHUser> getUsers() {
            return users;
        }

        @Override
        public List<String> failedIds() {
            return failedIds;
        }

        private void setIds(List<String> ids) {
            failedIds = ids;
        }

         /**
          * Copies into a new ArrayList. A null or empty collection leaves users unchanged, which
          * is null on a fresh instance.
          */
         private void setUsers(Collection<ZHUser> yhtDu) {
             if (yhtDu != null && yhtDu.size() != 0) {
                 users = new ArrayList<>();
                 for (ZHUser d : yhtDu) {
                     users.add(d);
                 }
             }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // failedIds is written before users, and readFromParcel must read them in that order.
            dest.writeList(failedIds);
            dest.writeList(users);
        }

        public static final Parcelable.Creator<CardResult> CREATOR = new Parcelable.Creator<CardResult>() {

            @Override
            public CardResult createFromParcel(Parcel source) {
                CardResult o = new CardResult();
                o.readFromParcel(source);
                return o;
            }

            @Override
            public CardResult[] newArray(int size) {
                return new CardResult[size];
            }
        };

        public void readFromParcel(Parcel src) {
            // Each list is read with the class loader of its element type.
            this.failedIds = src.readArrayList(String.class.getClassLoader());
            this.users = src.readArrayList(ZHUser.class.getClassLoader());
        }
    }
}
