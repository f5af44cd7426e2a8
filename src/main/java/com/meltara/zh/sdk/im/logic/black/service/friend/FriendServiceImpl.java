/*
 * Friend applications are kept as rows of the friend-apply provider table, keyed by targetId plus
 * direction, and are queried, counted, inserted, updated and deleted here through ImSelection. The
 * two push handlers first refresh the cached user through UserService and AvatarService. They then
 * merge the apply record through the FriendService registered with ZHClientBlack, and publish user
 * and FriendApplyEvent objects on the GodsEye global bus. Network actions such as adding,
 * agreeing, removing, remarking, do-not-disturb and syncing look up the logged-in user's id and
 * hand off to FriendWorker. If nobody is logged in, the callback fails with a method-specific
 * code.
 */
package com.meltara.zh.sdk.im.logic.black.service.friend;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.db.compact.ProviderSelection;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.api.friend.model.ApplyDirection;
import com.meltara.zh.sdk.im.api.friend.model.ApplyFrom;
import com.meltara.zh.sdk.im.api.friend.model.ApplyOrderBy;
import com.meltara.zh.sdk.im.api.friend.model.ApplyStatus;
import com.meltara.zh.sdk.im.api.friend.model.FriendQueryParam;
import com.meltara.zh.sdk.im.api.friend.model.IFriendApplyEvent;
import com.meltara.zh.sdk.im.api.friend.model.ReadStatus;
import com.meltara.zh.sdk.im.api.user.model.UserRelation;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.table.FriendApplyTable;
import com.meltara.zh.sdk.im.logic.black.database.table.ImSelection;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.logic.black.service.api.FriendService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.FriendApply;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IFriendHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;
import com.meltara.zh.sdk.im.logic.black.service.friend.event.FriendApplyEvent;

import java.util.ArrayList;
import java.util.List;

import org.meltara.zhaohu.godseye.GodsEye;

public class FriendServiceImpl implements FriendService, IFriendHandler {

    /**
     * Registering in the constructor makes each new instance the IFriendHandler that ServiceRouter
     * dispatches friend pushes to; the instance is handed out before construction finishes.
     */
    public FriendServiceImpl() {
        ServiceRouter.registerHandler(IFriendHandler.class, this);
    }


    @Override
    public void onFriendApplyReceive(ZHUser from, FriendApply apply) {
        ZHResult<ZHUser> dbUse = ZHClientBlack.service(UserService.class)
            .queryZHUserById(from.getId());

        //加好友的人，不是自己的好友，同意后会成为好友[自己主动同意，或对方主动发起加好友]
        boolean notFriend2Friend = from.getRelation() == UserRelation.FRIEND
            && ((dbUse.isSuc() && dbUse.result().getRelation() != UserRelation.FRIEND) || !dbUse.isSuc());

        //更新用户信息
        if (!dbUse.isSuc() || dbUse.result().isNotEqualFriend(from)) {
            // This block runs when there is no local user or the stored user differs from the
            // pushed one. The avatar update is fired before the row is replaced, and the published
            // object is the stored user merged with the push when one existed, else the pushed
            // user itself.
            ZHClientBlack.service(AvatarService.class).fireAvatarUpdate(from.getId(), from.getAvatarId(),
                from.getAvatarUrl());
            ZHClientBlack.service(UserService.class).insertOrReplaceFriendInfo(from);
            if (dbUse.isSuc()) {
                GodsEye.global().publish(GodsEye.possessOn(dbUse.result().updateByFriend(from)));
            } else {
                GodsEye.global().publish(GodsEye.possessOn(from));
            }
        }

        //覆盖存储好友申请状态
        boolean applyExist = ZHClientBlack.service(FriendService.class)
            .queryFriendApply(apply.targetId(), apply.direction()).isSuc();
        // Any failed lookup, whether not found or a query error, falls through to an insert.
        // updateFriendApply only matches rows whose updateTime is not newer than the push, so an
        // older frame leaves the stored row as it is.
        if (applyExist) {
            ZHClientBlack.service(FriendService.class).updateFriendApply(apply);
        } else {
            ZHClientBlack.service(FriendService.class).insertFriendApply(apply);
        }

        //发送好友申请更新消息
        if (apply.applyStatus() == ApplyStatus.AGREE) { //好友申请同意时，需判断状态是否需要触发事件
            // An AGREE status publishes only on the not-friend to friend transition computed
            // above; every other status publishes a NEW event.
            if (notFriend2Friend) {
                FriendApplyEvent applyEvent = new FriendApplyEvent(IFriendApplyEvent.EventType.AGREE, apply);
                GodsEye.global().publish(GodsEye.possessOn(applyEvent));
            }
        } else {
            FriendApplyEvent applyEvent = new FriendApplyEvent(IFriendApplyEvent.EventType.NEW, apply);
            GodsEye.global().publish(GodsEye.possessOn(applyEvent));
        }
    }


    @Override
    public void onFriendApplyAgree(ZHUser from, FriendApply apply) {
        // Handles an agree push: the same user refresh is followed by a conditional overwrite of
        // the apply record.
        ZHResult<ZHUser> dbUser = ZHClientBlack.service(UserService.class).queryZHUserById(from.getId());
        if (!dbUser.isSuc() || dbUser.result().isNotEqualFriend(from)) {
            ZHClientBlack.service(AvatarService.class).fireAvatarUpdate(from.getId(), from.getAvatarId(),
                from.getAvatarUrl());
            ZHClientBlack.service(UserService.class).insertOrReplaceFriendInfo(from);

            if (dbUser.isSuc()) {
                GodsEye.global().publish(GodsEye.possessOn(dbUser.result().updateByFriend(from)));
            } else {
                GodsEye.global().publish(GodsEye.possessOn(from));
            }
        }

        //同意帧更新好友申请为同意与触发同意事件
        if (apply.applyStatus() == ApplyStatus.AGREE) {
            ZHResult<FriendApply> recordResult =
                ZHClientBlack.service(FriendService.class).queryFriendApply(apply.targetId(), apply.direction());
            // The record is overwritten and AGREE published only when a stored record exists and
            // is still DEFAULT; a missing record is not inserted here, and an already agreed one
            // raises no event.
            if (recordResult.isSuc() && recordResult.result().applyStatus() == ApplyStatus.DEFAULT) {
                //覆盖申请
                ZHClientBlack.service(FriendService.class).updateFriendApply(apply);
                //推送好友同意事件
                FriendApplyEvent applyEvent = new FriendApplyEvent(IFriendApplyEvent.EventType.AGREE, apply);
                GodsEye.global().publish(GodsEye.possessOn(applyEvent));
            }
        }
    }


    @Override
    public ZHResult<List<FriendApply>> queryFriendApplyList(FriendQueryParam fqp, int startIndex, int limit) {
        //构建查询语句
        ImSelection selection = new ImSelection(FriendApplyTable.getContentUri());
        // targetId is added without and() while every later filter is prefixed by and(), so when
        // targetId is skipped the first clause starts with and(); rmFirstAnd runs after all
        // filters for that case. Ids and times that are zero or negative add no bound.
        if (fqp != null) {
            if (fqp.targetId > 0) {
                selection.addEquals("targetId", fqp.targetId);
            }
            if (fqp.direction != null) {
                selection.and().addEquals("direction", fqp.direction.value());
            }
            if (fqp.applyStatus != null) {
                selection.and().addEquals("applyStatus", fqp.applyStatus.value());
            }
            if (fqp.readStatus != null) {
                selection.and().addEquals("readStatus", fqp.readStatus.value());
            }
            if (fqp.startCreateTime > 0) {
                selection.and().addGreaterThanOrEquals("createTime", fqp.startCreateTime);
            }
            if (fqp.endCreateTime > 0) {
                selection.and().addLessThanOrEquals("createTime", fqp.endCreateTime);
            }
            if (fqp.startUpdateTime > 0) {
                selection.and().addGreaterThanOrEquals("updateTime", fqp.startUpdateTime);
            }
            if (fqp.endUpdateTime > 0) {
                selection.and().addLessThanOrEquals("updateTime", fqp.endUpdateTime);
            }
            selection.rmFirstAnd();
        }
        //排序：1.创建时间，2.更新时间
        if (fqp != null && fqp.orderBy == ApplyOrderBy.UPDATE_TIME) {
            selection.orderBy("updateTime", fqp.isDesc);
        } else {//默认
            selection.orderBy("createTime", fqp != null && fqp.isDesc);
        }
        // startIndex is a row offset, not a page number: limit 20 with startIndex 40 returns rows
        // 41 to 60 of the sorted result.
        selection.limit(limit).offset(startIndex);

        //查询结果
        List<FriendApply> result = new ArrayList<>();
        Cursor cursor = null;
        // The cursor is closed in finally on both the success and the error path. Any failure,
        // including a missing column in convertFromCursor, returns 213001 instead of a partial
        // list.
        try {
            cursor = selection.query(null);
            while (cursor.moveToNext()) {
                FriendApply item = convertFromCursor(cursor);
                result.add(item);
            }
            return new ZHResult<>(result);
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND)
                .content("分页查询好友申请异常")
                .stack(e));
            return new ZHResult<>(213001,
                "分页查询好友申请数据库异常");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    @Override
    public ZHResult<Integer> queryFriendApplyCount(FriendQueryParam fqp) {
        //构建查询语句
        ImSelection selection = new ImSelection(FriendApplyTable.getContentUri());
        if (fqp != null) {
            if (fqp.targetId > 0) {
                selection.addEquals("targetId", fqp.targetId);
            }
            if (fqp.direction != null) {
                selection.and().addEquals("direction", fqp.direction.value());
            }
            if (fqp.applyStatus != null) {
                selection.and().addEquals("applyStatus", fqp.applyStatus.value());
            }
            if (fqp.readStatus != null) {
                selection.and().addEquals("readStatus", fqp.readStatus.value());
            }
            if (fqp.startCreateTime > 0) {
                selection.and().addGreaterThanOrEquals("createTime", fqp.startCreateTime);
            }
            if (fqp.endCreateTime > 0) {
                selection.and().addLessThanOrEquals("createTime", fqp.endCreateTime);
            }
            if (fqp.startUpdateTime > 0) {
                selection.and().addGreaterThanOrEquals("updateTime", fqp.startUpdateTime);
            }
            if (fqp.endUpdateTime > 0) {
                selection.and().addLessThanOrEquals("updateTime", fqp.endUpdateTime);
            }
            selection.rmFirstAnd();
        }
        try {
            int count = selection.count();
            return new ZHResult<>(count);
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND)
                .content("查询好友申请数异常")
                .stack(e));
            return new ZHResult<>(213011,
                "查询好友申请数数据库异常");
        }
    }


    @Override
    public ZHResult<FriendApply> queryFriendApply(long targetId, ApplyDirection direction) {
        ImSelection selection = new ImSelection(FriendApplyTable.getContentUri());
        selection.addEquals("targetId", targetId).and()
            .addEquals("direction", direction.value());

        Cursor dbCursor = null;
        try {
            dbCursor = selection.query(null);
            if (dbCursor.moveToNext()) {
                FriendApply apply = convertFromCursor(dbCursor);
                return new ZHResult<FriendApply>(apply);
            } else {
                // Not found (213041) and query error (213042) are told apart only by code; the
                // push handlers treat both as "no record".
                return new ZHResult<>(213041,
                    "好友申请信息不存在");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND)
                .content("查询好友申请详情异常")
                .stack(e));
            return new ZHResult<>(213042, "查询好友申请详情异常");
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }
        }
    }


    @Override
    public ZHResult<Void> updateFriendApply(FriendApply apply) {
        ImSelection selection = new ImSelection(FriendApplyTable.getContentUri());
        // The updateTime <= guard ignores stale writes: a stored updateTime of 1000 and an
        // incoming 900 match no row, so the call returns 213051, the same code the exception path
        // uses.
        selection.addEquals("targetId", apply.targetId()).and()
            .addEquals("direction", apply.direction().value()).and()
            .addLessThanOrEquals("updateTime", apply.updateTime());
        ContentValues contentValues = new ContentValues();
        contentValues.put("applyStatus", apply.applyStatus().value());
        contentValues.put("readStatus", apply.readStatus().value());
        // An empty summary leaves the stored text unchanged instead of blanking it.
        if (!TextUtils.isEmpty(apply.summary())) {
            contentValues.put("summary", apply.summary());
        }
        // createTime is rewritten only for a DEFAULT (pending) apply with a positive time, so a
        // re-sent application restarts its creation time while an agree keeps the original.
        if (apply.applyStatus() == ApplyStatus.DEFAULT && apply.createTime() > 0) {
            contentValues.put("createTime", apply.createTime());
        }
        // A non-positive updateTime is not written, so the stored value stays.
        if (apply.updateTime() > 0) {
            contentValues.put("updateTime", apply.updateTime());
        }

        try {
            int update = selection.update(contentValues);
            if (update > 0) {
                return new ZHResult<>(null);
            } else {
                ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.FRIEND).content("更新好友申请失败"));
                return new ZHResult<>(213051, "更新好友申请失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND)
                .content("更新好友申请异常")
                .stack(e));
            return new ZHResult<>(213051, "更新好友申请异常");
        }
    }


    @Override
    public ZHResult<Void> updateFriendApplyAgree(long targetId) {
        ImSelection selection = new ImSelection(FriendApplyTable.getContentUri());
        selection.addEquals("targetId", targetId).and()
            .addEquals("applyStatus", ApplyStatus.DEFAULT.value());

        ContentValues values = new ContentValues();
        values.put("applyStatus", ApplyStatus.AGREE.value());

        try {
            int update = selection.update(values);
            if (update > 0) {
                return new ZHResult<>(null);
            } else {
                ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.FRIEND).content("更新好友申请已读同意失败"));
                return new ZHResult<>(213091, "更新好友申请同意失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND)
                .content("更新好友申请同意异常")
                .stack(e));
            return new ZHResult<>(213091, "更新好友申请同意异常");
        }
    }


    @Override
    public ZHResult<Void> insertFriendApply(FriendApply apply) {
        ProviderSelection<ImSelection> selection = new ImSelection(FriendApplyTable.getContentUri());
        ContentValues contentValues = new ContentValues();
        contentValues.put("targetId", apply.targetId());
        contentValues.put("direction", apply.direction().value());
        contentValues.put("applyStatus", apply.applyStatus().value());
        contentValues.put("readStatus", apply.readStatus().value());
        contentValues.put("summary", apply.summary());
        // When createTime is unset, both createTime and updateTime get the same server time, and
        // the passed apply object itself is changed.
        if (apply.createTime() <= 0) {
            //获取服务器时间
            ZHResult<Long> severTimeResult = ZHClientBlack.service(SystemService.class).getSeverTime();
            apply.setCreateTime(severTimeResult.result());
            apply.setUpdateTime(severTimeResult.result());
        }
        contentValues.put("createTime", apply.createTime());
        contentValues.put("updateTime", apply.updateTime());

        try {
            long index = selection.insert(contentValues);
            // A row id above zero counts as success; the failure path returns 213061 without
            // logging, unlike the exception path.
            if (index > 0) {
                return new ZHResult<>(null);
            } else {
                return new ZHResult<>(213061, "新增好友申请失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND)
                .content("新增好友申请异常")
                .stack(e));
            return new ZHResult<>(213061, "新增好友申请异常");
        }
    }


    @Override
    public ZHResult<Void> deleteFriendApply(long userId) {
        ImSelection selection = new ImSelection(FriendApplyTable.getContentUri());
        selection.addEquals("targetId", userId);

        try {
            long delId = selection.delete();
            if (delId > 0) {
                return new ZHResult<>(null);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND)
                    .content("删除好友申请失败，userId=" + userId));
                return new ZHResult<>(213141, "删除好友申请失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND)
                .content("删除好友申请异常，userId=" + userId)
                .stack(e));
            return new ZHResult<>(213142, "删除好友申请异常");
        }
    }


    @Override
    public void refreshFriendInfo(long friendId, ResultCallback<ZHUser> callback) {
        // The logged-in user's id is the first argument of every FriendWorker call; without one
        // the callback fails at once on the calling thread with 213021.
        ZHResult<ZHUser> loginUser = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (loginUser.isSuc()) {
            FriendWorker.refreshFriend(loginUser.result().getId(), friendId, callback);
        } else {
            callback.onFailed(213021, "不存在登录用户");
        }
    }


    @Override
    public void addFriend(long targetId, String summary, ApplyFrom applyFrom, ResultCallback<Void> callback) {
        ZHResult<ZHUser> loginUser = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (loginUser.isSuc()) {
            // applyFrom is sent as its value(), so a null applyFrom throws before FriendWorker is
            // reached; a missing login reports 213032.
            FriendWorker.addFriend(loginUser.result().getId(), targetId, summary, applyFrom.value(), callback);
        } else {
            callback.onFailed(213032, "不存在登录用户");
        }
    }


    @Override
    public void syncFriendListFromServer(ResultCallback<Void> callback) {
        ZHResult<ZHUser> loginUser = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (loginUser.isSuc()) {
            // The sync runs for the logged-in user; with no login the callback gets 213071.
            FriendWorker.syncFriendList(loginUser.result().getId(), callback);
        } else {
            callback.onFailed(213071, "不存在登录用户");
        }
    }


    @Override
    public ZHResult<Void> readAllFriendApply() {
        ImSelection selection = new ImSelection(FriendApplyTable.getContentUri());
        selection.addEquals("readStatus", ReadStatus.UNREAD.value());

        ContentValues values = new ContentValues();
        values.put("readStatus", ReadStatus.READ.value());

        try {
            int update = selection.update(values);
            // Zero rows changed still counts as success, so the READ_ALL event is published even
            // when nothing was unread; only a negative count reaches the failure branch.
            if (update >= 0) {
                FriendApplyEvent applyEvent = new FriendApplyEvent(IFriendApplyEvent.EventType.READ_ALL, null);
                GodsEye.global().publish(GodsEye.possessOn(applyEvent));
                return new ZHResult<>(null);
            } else {
                ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.FRIEND).content("设置全部好友申请已读失败"));
                return new ZHResult<>(213081, "设置全部好友申请已读失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND)
                .content("设置全部好友申请已读异常")
                .stack(e));
            return new ZHResult<>(213081, "设置全部好友申请已读异常");
        }
    }


    @Override
    public void agreeFriendApply(long targetId, ResultCallback<Void> callback) {
        ZHResult<ZHUser> loginUser = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (loginUser.isSuc()) {
            // The agreement is carried out by FriendWorker for the logged-in user; a missing login
            // gives 213101.
            FriendWorker.agreeFriend(loginUser.result().getId(), targetId, callback);
        } else {
            callback.onFailed(213101, "不存在登录用户");
        }
    }


    @Override
    public void removeFriend(long friendId, ResultCallback<Void> callback) {
        ZHResult<ZHUser> loginUser = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (loginUser.isSuc()) {
            // Removal is delegated for the logged-in user; a missing login gives 213111.
            FriendWorker.removeFriend(loginUser.result().getId(), friendId, callback);
        } else {
            callback.onFailed(213111, "不存在登录用户");
        }
    }


    @Override
    public void updateRemark(long friendId, String remark, ResultCallback<Void> callback) {
        ZHResult<ZHUser> loginUser = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (loginUser.isSuc()) {
            // The remark is passed unchanged to FriendWorker; a missing login gives 213121.
            FriendWorker.updateRemark(loginUser.result().getId(), friendId, remark, callback);
        } else {
            callback.onFailed(213121, "不存在登录用户");
        }
    }


    @Override
    public void setDnd(long friendId, boolean isDnd, ResultCallback<Void> callback) {
        ZHResult<ZHUser> loginUser = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (loginUser.isSuc()) {
            // The flag is sent as an int, 1 for do-not-disturb on and 0 for off; a missing login
            // gives 213132.
            FriendWorker.setDnd(loginUser.result().getId(), friendId, isDnd ? 1 : 0, callback);
        } else {
            callback.onFailed(213132, "不存在登录用户");
        }
    }


    /**
     * Builds a FriendApply from the cursor's current row. getColumnIndexOrThrow throws
     * IllegalArgumentException for a missing column, which the calling query methods catch and
     * turn into their error results. The int columns go back to enums through each type's
     * typeOfVal.
     */
    private FriendApply convertFromCursor(Cursor cursor) {
        FriendApply apply = new FriendApply();
        apply.setTargetId(cursor
            .getLong(cursor.getColumnIndexOrThrow("targetId")));
        apply.setApplyStatus(ApplyStatus.typeOfVal(cursor
            .getInt(cursor.getColumnIndexOrThrow("applyStatus"))));
        apply.setReadStatus(ReadStatus.typeOfVal(cursor
            .getInt(cursor.getColumnIndexOrThrow("readStatus"))));
        apply.setDirection(ApplyDirection.typeOfVal(cursor
            .getInt(cursor.getColumnIndexOrThrow("direction"))));
        apply.setSummary(cursor
            .getString(cursor.getColumnIndexOrThrow("summary")));
        apply.setCreateTime(cursor
            .getLong(cursor.getColumnIndexOrThrow("createTime")));
        apply.setUpdateTime(cursor
            .getLong(cursor.getColumnIndexOrThrow("updateTime")));
        return apply;
    }
}
