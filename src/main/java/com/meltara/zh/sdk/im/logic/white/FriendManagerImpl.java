/*
 * Wraps the friend and user services in the FriendManager API: each method checks its arguments,
 * fetches FriendService or UserService through ZHClientWhite.service, and maps the outcome to its
 * own 2130xx/2131xx error codes. Local queries return a Result at once, while server actions
 * report through a ResultCallback by wrapping the service callback, and every such wrapper
 * tolerates a null callback. observeFriendApply turns a GodsEye watch into an Observation via the
 * nested FriendApplyObv, which forwards each event to its observers. The class has no fields, so
 * calls share no state here and need no order among themselves.
 */
package com.meltara.zh.sdk.im.logic.white;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.utils.ZHUtils;
import com.meltara.zh.sdk.frame.api.BaseObservation;
import com.meltara.zh.sdk.im.aop.LoginAuth;
import com.meltara.zh.sdk.im.api.friend.FriendManager;
import com.meltara.zh.sdk.im.api.friend.model.ApplyFrom;
import com.meltara.zh.sdk.im.api.friend.model.FriendQueryParam;
import com.meltara.zh.sdk.im.api.friend.model.IFriendApply;
import com.meltara.zh.sdk.im.api.friend.model.IFriendApplyEvent;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.user.model.IUser;
import com.meltara.zh.sdk.im.api.user.model.UserRelation;
import com.meltara.zh.sdk.im.logic.black.service.api.FriendService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.FriendApply;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.friend.event.FriendApplyEvent;

import java.util.List;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.IWatching;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

/**
 * 好友服务
 *
 * @see FriendManager
 */
public class FriendManagerImpl implements FriendManager {


    /**
     * 请求好友申请列表
     *
     * @param param 查询参数
     * @param index 起始位置 >=0
     * @param size  分页大小 >0
     */
    @Override
    @LoginAuth(needUser = true)
    public Result<List<IFriendApply>> queryFriendApplyList(FriendQueryParam param, int index, int size) {
        // Index 0 is the first item; any negative index is rejected before the service is called.
        if (index < 0) {
            return new ZHResult<>(213001, "起始位置必须>=0");
        }
        // Accepted sizes are 1 to 100 inclusive: 100 passes, while 0 or 101 fail. Both this
        // failure and a bad index return 213001, so only the message tells them apart.
        if (size <= 0 || size > 100) {
            return new ZHResult<>(213001, "分页大小必须>0且<=100");
        }

        ZHResult<List<FriendApply>> rst = ZHClientWhite.service(FriendService.class).queryFriendApplyList(param, index, size);
        // Any service failure, whatever its code, becomes 213003 with a fixed message, so the
        // underlying code and message never reach the caller.
        if (rst.isSuc()) {
            // A successful but empty page is reported as failure 213002, so a caller paging past
            // the end gets an error, not an empty list.
            if (rst.result().isEmpty()) {
                return new ZHResult<>(213002, "没有好友申请信息");
            }
            // The raw cast hands back the service's own result object, relying on erasure to
            // present List<FriendApply> as List<IFriendApply>; no element is converted or checked
            // here.
            return (Result) rst;
        } else {
            // 失败
            return new ZHResult<>(213003, "查询异常");
        }
    }

    /**
     * 请求好友申请的未读条数
     *
     * @param param 查询参数
     */
    @Override
    @LoginAuth(needUser = true)
    public Result<Integer> queryFriendApplyCount(FriendQueryParam param) {
        ZHResult<Integer> rst = ZHClientWhite.service(FriendService.class).queryFriendApplyCount(param);
        // On success the service result, count included, is returned unchanged; on any failure it
        // is replaced by 213011.
        if (rst.isSuc()) {
            return rst;
        } else {
            // 失败
            return new ZHResult<>(213011, "查询好友申请数异常");
        }
    }

    /**
     * 删除好友申请
     *
     * @param targetId 目标Id
     */
    @Override
    public Result<Void> deleteFriendApply(long targetId) {
        // Ids that fail ZHUtils.isUserId never reach the service.
        if (!ZHUtils.isUserId(targetId)) {
            return new ZHResult<>(213121, "targetId值非法");
        }

        ZHResult<Void> rst = ZHClientWhite.service(FriendService.class).deleteFriendApply(targetId);
        if (rst.isSuc()) {
            return rst;
        }else{
            return new ZHResult<>(213122, "删除好友申请失败");
        }
    }

    /**
     * 根据关系型获取好友列表
     * relations 为null 查询所有符合relation 的好友
     *
     * @param relations 符合的关系可以多个，不得为null 和 {@link UserRelation#DEFAULT}
     * @param index     起始位置 >=0
     * @param size      分页长度 >0
     */
    @Override
    @LoginAuth(needUser = true)
    public Result<List<IUser>> queryFriendList(UserRelation[] relations, int index, int size) {
        if (index < 0) {
            return new ZHResult<>(213021, "起始位置必须>=0");
        }
        if (size <= 0 || size > 100) {
            return new ZHResult<>(213021, "分页大小必须>0且<=100");
        }

        // Both a null and a zero-length array leave rels null, so the service receives null rather
        // than an empty array.
        Byte[] rels = null;
        if (relations != null && relations.length > 0) {
            rels = new Byte[relations.length];

            for (int i = 0; i < relations.length; i++) {
                // One bad element rejects the whole call. For {r1, DEFAULT} the loop stops at i =
                // 1 with 213021, the partly filled rels is dropped and the service is never
                // called.
                if (relations[i] == null || relations[i] == UserRelation.DEFAULT) {
                    return new ZHResult<>(213021, "关系不能为null和DEFAULT");
                }
                // Each relation becomes its Byte value in the same position, so order and
                // duplicates pass through unchanged.
                rels[i] = relations[i].value();
            }

        }

        ZHResult<List<ZHUser>> rst = ZHClientWhite.service(UserService.class)
                .queryFriendList(rels, index, size);

        if (rst.isSuc()) {
            // An empty successful list is turned into failure 213022, just as in
            // queryFriendApplyList.
            if (rst.result().isEmpty()) {
                return new ZHResult<>(213022, "本地不存在好友记录");
            }

            return (Result) rst;
        } else {
            return new ZHResult<>(213023, "查询好友列表发生异常");
        }
    }

    /**
     * 获取用户信息，本地缓存中的好友信息
     *
     * @param targetId 目标Id
     */
    @Override
    @LoginAuth(needUser = true)
    public Result<IUser> fetchFriendInfo(long targetId) {
        if (!ZHUtils.isUserId(targetId)) {
            return new ZHResult<>(213031, "targetId值非法");
        }
        ZHResult<ZHUser> rst = ZHClientWhite.service(UserService.class).queryZHUserById(targetId);
        if (rst.isSuc()) {
            return (Result) rst;
        } else {
            // Only the user service's 205003 is singled out as "friend not stored locally"
            // (213032); every other failure is 213033.
            if (rst.code() == 205003) {
                return new ZHResult<>(213032, "本地不存在该好友信息");
            }
            return new ZHResult<>(213033, "查询好友信息发生异常");
        }
    }

    /**
     * 刷新用户信息，本地缓存中的好友信息 请求服务器最新用户信息
     *
     * @param targetId 目标Id
     * @param callback 结果回调
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void refreshFriendInfo(long targetId, ResultCallback<IUser> callback) {
        // Bad input is reported synchronously through the callback before any service call; with a
        // null callback the call just returns silently.
        if (!ZHUtils.isUserId(targetId)) {
            if (callback != null) {
                callback.onFailed(213041, "targetId值非法");
            }
            return;
        }

        ZHClientWhite.service(FriendService.class).refreshFriendInfo(targetId, new ResultCallback<ZHUser>() {
            @Override
            public void onFailed(int errorCode, String errMsg) {
                if (callback != null) {
                    // The service's error code and message are both dropped; the caller always
                    // gets 213042 with a fixed text.
                    callback.onFailed(213042, "刷新好友信息失败");
                }
            }

            @Override
            public void onSuccess(ZHUser zhUser) {
                if (callback != null) {
                    // The ZHUser is passed on as the IUser itself, without conversion, which
                    // compiles because ZHUser is assignable to IUser.
                    callback.onSuccess(zhUser);
                }
            }
        });

    }

    /**
     * 请求添加对方为好友
     *
     * @param targetId 目标Id
     * @param msg      备注消息
     * @param from     添加来源
     * @param callback 结果回调
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void addFriend(long targetId,  String msg,  ApplyFrom from, ResultCallback<Void> callback) {
        if (!ZHUtils.isUserId(targetId)) {
            if (callback != null) {
                callback.onFailed(213051, "targetId值非法");
            }
            return;
        }

        // Length is counted in bytes of the platform default charset, not in characters, and 255
        // itself is accepted, so 1 to 255 bytes pass. With UTF-8, 85 Chinese characters (255
        // bytes) pass, but 86 (258 bytes) fail.
        if (TextUtils.isEmpty(msg) || msg.getBytes().length > 255) {
            // All three input checks share 213051 and run in order: id, then message, then source,
            // so only the first failure is reported.
            if (callback != null) {
                callback.onFailed(213051, "备注信息不可为空且不能超过255字节");
            }
            return;
        }

        if (from == null) {
            if (callback != null) {
                callback.onFailed(213051, "添加好友来源必填");
            }
            return;
        }

        ZHClientWhite.service(FriendService.class).addFriend(targetId, msg, from, new ResultCallback<Void>() {
            @Override
            public void onFailed(int errorCode, String errMsg) {
                // Service code 213031 becomes 213052 and every other code becomes 213053. The
                // service's message is kept in both cases.
                if (errorCode == 213031) {
                    if (callback != null) {
                        callback.onFailed(213052, errMsg);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(213053, errMsg);
                    }
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (callback != null) {
                    callback.onSuccess(aVoid);
                }
            }
        });


    }

    /**
     * 请求服务器刷新好友列表
     *
     * @param callback 结果回调
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void syncFriendListFromServer(ResultCallback<Void> callback) {
        ZHClientWhite.service(FriendService.class).syncFriendListFromServer(new ResultCallback<Void>() {
            @Override
            public void onFailed(int errorCode, String errMsg) {
                if (callback != null) {
                    // Every failure is reported as 213061, keeping the service's message. Success
                    // passes the Void value straight through.
                    callback.onFailed(213061, errMsg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (callback != null) {
                    callback.onSuccess(aVoid);
                }
            }
        });

    }

    /**
     * 将所有的好友申请设为已读
     */
    @Override
    @LoginAuth(needUser = true)
    public Result<Void> readAllFriendApply() {
        ZHResult<Void> rst = ZHClientWhite.service(FriendService.class).readAllFriendApply();
        // A successful result is returned as is; any failure becomes 213071 with a fixed message.
        if (rst.isSuc()) {
            return rst;
        }else{
            return new ZHResult<>(213071, "设置全部好友申请已读失败");
        }
    }

    /**
     * 同意好友申请
     *
     * @param targetId 对方ID
     * @param callback 结果回调
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void agreeFriendApply(long targetId, ResultCallback<Void> callback) {

        // Unlike observeFriendApply, which accepts any id, this rejects ids that fail isUserId
        // with 213081.
        if (!ZHUtils.isUserId(targetId)) {
            if (callback != null) {
                callback.onFailed(213081, "targetId值非法");
            }
            return;
        }

        ZHClientWhite.service(FriendService.class).agreeFriendApply(targetId, new ResultCallback<Void>() {
            @Override
            public void onFailed(int errorCode, String errMsg) {
                if (callback != null) {
                    // Every service failure becomes 213082 with the service's message, so callers
                    // cannot tell failure kinds apart by code.
                    callback.onFailed(213082, errMsg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (callback != null) {
                    callback.onSuccess(aVoid);
                }
            }
        });
    }


    /**
     * 删除好友
     *
     * @param targetId 对方ID
     * @param callback 结果回调
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void removeFriend(long targetId, ResultCallback<Void> callback) {
        if (!ZHUtils.isUserId(targetId)) {
            if (callback != null) {
                callback.onFailed(213091, "targetId值非法");
            }
            return;
        }

        ZHClientWhite.service(FriendService.class).removeFriend(targetId, new ResultCallback<Void>() {
            @Override
            public void onFailed(int errorCode, String errMsg) {
                if (callback != null) {
                    // Every service failure becomes 213092 with the service's message kept.
                    callback.onFailed(213092, errMsg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (callback != null) {
                    callback.onSuccess(aVoid);
                }
            }
        });
    }

    /**
     * 更新好友备注
     *
     * @param targetId 对方Id
     * @param remark   备注
     * @param callback 结果回调
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void updateRemark(long targetId,  String remark, ResultCallback<Void> callback) {

        if (!ZHUtils.isUserId(targetId)) {
            if (callback != null) {
                callback.onFailed(213101, "targetId值非法");
            }
            return;
        }

        // Only targetId is checked here; remark, including null or empty, goes to the service as
        // given.
        ZHClientWhite.service(FriendService.class)
                .updateRemark(targetId, remark, new ResultCallback<Void>() {

                    @Override
                    public void onFailed(int errorCode, String errMsg) {
                        if (callback != null) {
                            // Every service failure becomes 213102 with the service's message
                            // kept.
                            callback.onFailed(213102, errMsg);
                        }
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        if (callback != null) {
                            callback.onSuccess(aVoid);
                        }
                    }
                });
    }


    /**
     * 设置用户的免打扰
     *
     * @param targetId  对方Id
     * @param isDnd     是否免打扰
     * @param callback  结果回调
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void setDnd(long targetId, boolean isDnd, ResultCallback<Void> callback) {
        if (!ZHUtils.isUserId(targetId)) {
            if (callback != null) {
                callback.onFailed(213111, "targetId值非法");
            }
            return;
        }

        ZHClientWhite.service(FriendService.class).setDnd(targetId, isDnd, new ResultCallback<Void>() {
            @Override
            public void onFailed(int errorCode, String errMsg) {
                if (callback != null) {
                    // Service code 213131 becomes 213112, and any other code becomes 213113.
                    // Because this test sits inside the null check, nothing happens when there is
                    // no callback.
                    if(errorCode == 213131) {
                        callback.onFailed(213112, errMsg);
                    }else{
                        callback.onFailed(213113, errMsg);
                    }
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (callback != null) {
                    callback.onSuccess(aVoid);
                }
            }
        });
    }

    /**
     * 监听好友申请
     * @param targetId  对方好友Id
     * @return  好友申请事件
     */
    @Override
    public Observation<IFriendApplyEvent> observeFriendApply(long targetId) {
        // Zero and negative ids both select the class-wide watch rather than an error, unlike the
        // other methods, which reject ids with isUserId.
        if (targetId <= 0) {
            // 监听所有
            return new FriendApplyObv(
                    GodsEye.global()
                            .watch(GodsEye.focusOn(FriendApplyEvent.class))
                            .assignTo(null)
            );
        }
        // For a positive id, focusOn receives a FriendApplyEvent instance carrying only the
        // targetId instead of the event class; its other fields keep their defaults.
        FriendApplyEvent fae = new FriendApplyEvent();
        fae.setTargetId(targetId);
        return new FriendApplyObv(
                GodsEye.global()
                        .watch(GodsEye.focusOn(fae))
                        .assignTo(null)
        );
    }

    /**
     * Receives the events of the IWatching built in observeFriendApply and republishes them as
     * IFriendApplyEvent through BaseObservation.
     */
    @Observer("FriendApplyObv")
    static class FriendApplyObv extends BaseObservation<IFriendApplyEvent> {

        /**
         * The watching passed in is handed whole to BaseObservation, which holds it for this
         * observation.
         */
        public FriendApplyObv(IWatching watching) {
            super(watching);
        }

        /**
         * Registered with action "*". Each FriendApplyEvent delivered here goes unchanged to
         * notify, inherited from BaseObservation.
         */
        @ActionToken(action = "*")
        void onFriendApplyEvent(FriendApplyEvent event) {
            notify(event);
        }
    }

}
