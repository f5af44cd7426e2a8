/*
 * Serves single and batch user lookups by numeric uid or by openId. Lookups try UserCache first,
 * then a synchronous UserService query, and only then an asynchronous UserService refresh, with
 * results and failures delivered through the caller's ResultCallback. Cached or queried users with
 * an empty openId count as not found in every step that checks it. The refresh methods skip the
 * cache and query steps and go straight to the refresh call. Each outcome is written to a
 * BusinessLog under a per-method subtype, and update streams are exposed as GodsEye-backed
 * observations.
 */
package com.meltara.zh.sdk.im.logic.white;

import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.aop.ZHManager;
import com.meltara.zh.sdk.frame.api.BaseObservation;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.aop.LoginAuth;
import com.meltara.zh.sdk.im.aop.ReqMerge;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.user.UserInfoResult;
import com.meltara.zh.sdk.im.api.user.UserManager;
import com.meltara.zh.sdk.im.api.user.model.IUser;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.system.event.ServiceInitEvent;
import com.meltara.zh.sdk.im.logic.black.service.user.UserInfoReqResult;
import com.meltara.zh.sdk.im.logic.white.cache.UserCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.IWatching;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

@ZHManager
@Observer(value = "UserManagerImpl")
public class UserManagerImpl implements UserManager {

    /**
     * Log tag from the simple class name, used only by the service-init log line.
     */
    private static final String TAG = UserManagerImpl.class.getSimpleName();

    /**
     * Subscribes this instance to ServiceInitEvent through GodsEye, so onServiceInit runs once the
     * service layer reports it is initialised.
     */
    public UserManagerImpl() {
        GodsEye.global().watch(GodsEye.focusOn(ServiceInitEvent.class)).assignTo(this);
    }

    /**
     * The wildcard action accepts any action carried by a ServiceInitEvent. Calling
     * UserCache.inst() here makes sure the cache singleton exists before the lookup methods read
     * it.
     */
    @ActionToken(action = "*")
    void onServiceInit(ServiceInitEvent serviceInitEvent) {
        Log.i(TAG, "receive service init ok");
        //初始化用户缓存
        UserCache.inst();
    }

    @Override
    @LoginAuth(needUser = true)
    @ReqMerge(isAsync = true)
    public void fetchUserInfo(final long uid, final ResultCallback<IUser> callback) {
        // One BusinessLog per call, shared by the synchronous branches and by the anonymous
        // callbacks below, so every path writes exactly one entry under subtype "01".
        final BusinessLog businessLog = new BusinessLog();
        // A null callback cannot be answered, so the call is only logged and dropped without
        // reaching any lookup.
        if (callback == null) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_FETCH_USER_INFO_BY_USERID)
                    .content("callback为空，userID=" + uid));
            businessLog.eventId(BusinessEvent.USER).subType("01").target(
                    String.valueOf(uid)).result("0").err("callback为空，userID=" + uid).write();
            return;
        }
        // Ids of zero or below are rejected before any lookup; for example uid -5 gets 205003 with
        // "uid无效" and no service call is made.
        if(uid <=0){
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_FETCH_USER_INFO_BY_USERID).content("uid无效"));
            businessLog.eventId(BusinessEvent.USER).subType("01").target(String.valueOf(uid)).result("0").err("uid无效").write();
            callback.onFailed(205003, "uid无效");
            return;
        }
        // A cached user with an empty openId is treated as a miss and falls through to the service
        // query.
        IUser userInfo = UserCache.inst().getUserById(uid);
        if(userInfo!=null&&!TextUtils.isEmpty(userInfo.getOpenId())){
            businessLog.eventId(BusinessEvent.USER).subType("01").target(String.valueOf(uid)).result("1").write();
            callback.onSuccess(userInfo);
        }else {
            // The second tier is a blocking UserService query. It counts only if it succeeds and
            // the returned user has a non-empty openId.
            ZHResult<ZHUser> mZHresult = ZHClientWhite.service(UserService.class).queryZHUserById(uid);
            if (mZHresult.isSuc() && !TextUtils.isEmpty(mZHresult.result().getOpenId())) {
                businessLog.eventId(BusinessEvent.USER).subType("01").target(String.valueOf(uid)).result("1").write();
                callback.onSuccess(mZHresult.result());
            } else {
                // Last tier is an asynchronous refresh keyed by the uid as a string, so the
                // callback may fire later on whatever thread the service uses. Any failure is
                // reported to the caller as 205001, whatever code the service gave.
                ZHClientWhite.service(UserService.class).refreshZHUserInfo(String.valueOf(uid), 0, new ResultCallback<ZHUser>() {
                    @Override
                    public void onFailed(int code, String msg) {
                        businessLog.eventId(BusinessEvent.USER).subType("01").target(String.valueOf(uid)).result("0").err("获取用户信息失败").write();
                        callback.onFailed(205001, "获取用户信息失败");
                    }

                    @Override
                    public void onSuccess(ZHUser user) {
                        businessLog.eventId(BusinessEvent.USER).subType("01").target(String.valueOf(uid)).result("1").write();
                        callback.onSuccess(user);
                    }
                });
            }

        }
    }

    /**
     * Unlike fetchUserInfo, this always asks the service for fresh data and never consults the
     * cache. It accepts a null callback, in which case only the log entry is written.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void refreshUserInfo(final String uid, final ResultCallback<IUser> callback) {
        final BusinessLog businessLog = new BusinessLog();
        // The string "0" is rejected along with null and empty, mirroring the uid <= 0 check of
        // the numeric lookup.
        if (TextUtils.isEmpty(uid) || "0".equals(uid)) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_REFRESH_USER_INFO_BY_USERID).content("uid is null"));
            businessLog.eventId(BusinessEvent.USER).subType("05").target(uid).result("0").err("userID为空").write();
            if (callback != null) {
                callback.onFailed(205003, "userID为空");
            }
            return;
        }
        // Only ids of 32, 9 or 10 characters pass. For example "123456789" (9) is sent on, while
        // "12345" fails with "userID不合法".
        if (uid.length() != 32 && uid.length() != 9 && uid.length() != 10) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_REFRESH_USER_INFO_BY_USERID).content("uid is not valid:" + uid));
            businessLog.eventId(BusinessEvent.USER).subType("05").target(uid).result("0").err("userID不合法").write();
            if (callback != null) {
                callback.onFailed(205003, "userID不合法");
            }
            return;
        }
        // The single id is wrapped in a one-element list so the batch refresh call can be reused.
        List<String> ids = new ArrayList<>();
        ids.add(uid);

        ZHClientWhite.service(UserService.class).refreshZHUserInfos(ids, new ResultCallback<UserInfoReqResult>() {
            @Override
            public void onFailed(int code, String msg) {
                businessLog.eventId(BusinessEvent.USER).subType("05").target(uid).result("0").err(msg).write();
                if (callback != null) callback.onFailed(205002, msg);
            }

            @Override
            public void onSuccess(UserInfoReqResult userInfoReqResult) {
                // A successful reply with no users is still a failure for a single-id refresh.
                // Otherwise the first user in the list is returned.
                if (userInfoReqResult.getUsers() == null || userInfoReqResult.getUsers().size() == 0) {
                    if (callback != null)
                        callback.onFailed(205002, "获取联系人信息失败");
                    businessLog.eventId(BusinessEvent.USER).subType("05").target(uid).result("0").err("获取联系人信息失败").write();
                    return;
                }
                businessLog.eventId(BusinessEvent.USER).subType("05").target(uid).result("1").write();
                if (callback != null) callback.onSuccess(userInfoReqResult.getUsers().get(0));
            }
        });
    }

    /**
     * The openId variant of fetchUserInfo. It has no UserCache step and uses subtype "02" for its
     * log entries.
     */
    @Override
    @LoginAuth(needUser = true)
    @ReqMerge(isAsync = true)
    public void fetchOpenUserInfo(final String openId, final ResultCallback<IUser> callback) {
        final BusinessLog businessLog = new BusinessLog();
        if (callback == null) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_FETCH_USER_INFO_BY_OPENID)
                    .content("callback为空，openId=" + openId));
            businessLog.eventId(BusinessEvent.USER).subType("02").target(openId).result("0").err("callback为空，openId=" + openId).write();
            return;
        }
        // An openId must be exactly 32 characters; null, empty or any other length fails with
        // 205003 before any lookup.
        if(TextUtils.isEmpty(openId)||openId.length()!=32){
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_FETCH_USER_INFO_BY_OPENID).content("openId无效"));
            businessLog.eventId(BusinessEvent.USER).subType("02").target(openId).result("0").err("openId无效").write();
            callback.onFailed(205003, "openId无效");
            return;
        }
        // Unlike fetchUserInfo, a successful query is accepted here without checking that the
        // returned user's openId is non-empty.
        ZHResult<ZHUser> testResult = ZHClientWhite.service(UserService.class).queryZHUserByOpenId(openId);
        if (testResult.isSuc()) {
            businessLog.eventId(BusinessEvent.USER).subType("02").target(openId).result("1").write();
            callback.onSuccess(testResult.result());
        } else {
            // Refresh is keyed by the openId itself. Service failures are reported to the caller
            // as 205001.
            ZHClientWhite.service(UserService.class).refreshZHUserInfo(openId, 0, new ResultCallback<ZHUser>() {
                @Override
                public void onFailed(int code, String msg) {
                    businessLog.eventId(BusinessEvent.USER).subType("02").target(openId).result("0").err("获取用户信息失败").write();
                    callback.onFailed(205001, "获取用户信息失败");
                }

                @Override
                public void onSuccess(ZHUser user) {
                    businessLog.eventId(BusinessEvent.USER).subType("02").target(openId).result("1").write();
                    callback.onSuccess(user);
                }
            });
        }


    }

    /**
     * Batch refresh that goes straight to the service for 1 to 100 ids. It writes no BusinessLog
     * entry, and a null callback simply receives nothing.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void refreshUserInfos(List<String> ids, final ResultCallback<UserInfoResult<String>> callback) {
        // Both empty lists and lists over 100 entries are refused, so 101 ids fail outright rather
        // than being split into batches.
        if (ids == null || ids.isEmpty() || ids.size() > 100) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_FETCH_USER_INFOES_BY_USERIDS).content("idList不可为空且不能超过100个"));
            if (callback != null) {
                callback.onFailed(205003, "idList不可为空且不能超过100个");
            }
            return;
        }

        ZHClientWhite.service(UserService.class).refreshZHUserInfos(ids, new ResultCallback<UserInfoReqResult>() {
            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    // Service code 205021 is translated to 205008 with a fixed message. Every
                    // other service failure becomes 205007 with the service message.
                    if (code == 205021) {
                        callback.onFailed(205008, "获取用户信无结果");
                    } else {
                        callback.onFailed(205007, msg);
                    }
                }
            }

            @Override
            public void onSuccess(UserInfoReqResult userInfoReqResult) {
                if (callback != null) {
                    // failedIds is passed through as the service returned it. fetchIds stays null
                    // rather than empty when the reply holds no users.
                    List<String> failIds = userInfoReqResult.failedIds();
                    List<ZHUser> userList = userInfoReqResult.getUsers();
                    List<IUser> fetchIds = null;
                    if (userList != null && userList.size() > 0) {
                        fetchIds = new ArrayList<>();
                        fetchIds.addAll(userInfoReqResult.getUsers());
                    }
                    UserOpenResults result = new UserOpenResults(failIds, fetchIds);
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Resolves up to 100 uids in three passes: cache, then the UserService map lookup, then an
     * asynchronous refresh. Each pass removes the ids it resolved from userIds, so the caller's
     * list must support remove, and at each stage it holds only the ids still missing.
     */
    @Override
    @LoginAuth(needUser = true)
    public void fetchUserInfos(final List<Long> userIds, final ResultCallback<UserInfoResult<Long>> callback) {
        // Subtype "03" entries log the first id and a list size as params instead of a target.
        final BusinessLog businessLog = new BusinessLog();
        // With no callback the call only logs, using the first id when there is one and an empty
        // size when the list is null.
        if (callback == null) {
            String userId = "";
            if(userIds != null && !userIds.isEmpty()){
                userId = String.valueOf(userIds.get(0));
            }
            businessLog.eventId(BusinessEvent.USER).subType("03").params(userId, userIds == null ? "" : String.valueOf(userIds.size())).result("0").err("callback不可为null").write();
            return;
        }

        // The same 1 to 100 bound as the other batch calls, but reported with 205011.
        if (userIds == null || userIds.isEmpty() || userIds.size() > 100) {
            String userId = "";
            if(userIds != null && !userIds.isEmpty()){
                userId = String.valueOf(userIds.get(0));
            }
            businessLog.eventId(BusinessEvent.USER).subType("03").params(userId, userIds == null ? "" : String.valueOf(userIds.size())).result("0").err("userIds不可为空且不能超过100个").write();
            callback.onFailed(205011, "userIds不可为空且不能超过100个");
            return;
        }
        List<IUser> resultList = new ArrayList<>();
        //缓存获取ID列表
        Iterator<Long> iterSelfCache = userIds.iterator();
        // Explicit iterator so resolved ids can be removed while walking the list. A hit needs a
        // non-empty openId, as in fetchUserInfo.
        while (iterSelfCache.hasNext()) {
            Long userID = iterSelfCache.next();
            IUser user = UserCache.inst().getUserById(userID);
            if (user != null&&!TextUtils.isEmpty(user.getOpenId())) {
                resultList.add(user);
                iterSelfCache.remove();
            }
        }
        // When the cache alone resolved every id, the reply carries no failed ids and no service
        // call is made.
        if(userIds.isEmpty()){
            //如果全部缓存拿到了
            UserLongResults result = new UserLongResults(null, resultList);
            List<IUser> userList = result.getUsers();
            String userId = "";
            if(userList != null && !userList.isEmpty()){
                userId = String.valueOf(userList.get(0).getId());
            }
            businessLog.eventId(BusinessEvent.USER).subType("03").params(userId, userList == null ? "" : String.valueOf(userIds.size())).result("1").write();
            callback.onSuccess(result);
            return;
        }

        //通过UserService查询剩余ID
        ZHResult<Map<Long, ZHUser>> sqlResult = ZHClientWhite.service(UserService.class).getUserMapByIds(userIds);
        // A failed lookup is not reported. It just leaves every remaining id for the refresh step.
        if (sqlResult.isSuc()) {
            Map<Long, ZHUser> cacheMap = sqlResult.result();
            Iterator<Long> iter = userIds.iterator();
            while (iter.hasNext()) {
                Long userID = iter.next();
                ZHUser user = cacheMap.get(userID);
                if (user != null&&!TextUtils.isEmpty(user.getOpenId())) {
                    resultList.add(user);
                    iter.remove();
                }
            }
        }

        // Same early success as after the cache pass, now covering ids resolved by cache and
        // lookup together.
        if(userIds.isEmpty()){
            //如果查询后全部拿到了
            UserLongResults result = new UserLongResults(null, resultList);
            List<IUser> userList = result.getUsers();
            String userId = "";
            if(userList != null && !userList.isEmpty()){
                userId = String.valueOf(userList.get(0).getId());
            }
            businessLog.eventId(BusinessEvent.USER).subType("03").params(userId, userList == null ? "" : String.valueOf(userIds.size())).result("1").write();
            callback.onSuccess(result);
        }else {
            // The refresh call takes string ids, so the remaining uids are converted one by one.
            List<String> ids = new ArrayList<>();
            for (Long id : userIds) {
                ids.add(String.valueOf(id));
            }

            ZHClientWhite.service(UserService.class).refreshZHUserInfos(ids, new ResultCallback<UserInfoReqResult>() {
                @Override
                public void onFailed(int code, String msg) {
                    // A refresh failure still counts as success when earlier passes found anyone,
                    // and every still-unresolved id is returned as failed. For example, 5 ids with
                    // 3 cache hits and 1 lookup hit give 4 users plus 1 failed id. Only when
                    // nothing was found does the caller get 205009.
                    if (resultList.size() > 0) {
                        businessLog.eventId(BusinessEvent.USER).subType("03").params(String.valueOf(userIds.get(0)), String.valueOf(userIds.size())).result("1").write();
                        UserLongResults result = new UserLongResults(userIds, resultList);
                        callback.onSuccess(result);
                    } else {
                        businessLog.eventId(BusinessEvent.USER).subType("03").params(String.valueOf(userIds.get(0)), String.valueOf(userIds.size())).result("0").err("获取联系人信息失败").write();
                        callback.onFailed(205009, "获取联系人信息失败");
                    }
                }

                @Override
                public void onSuccess(UserInfoReqResult userInfoReqResult) {
                    // Failed ids come back as strings and are parsed back to Long. failIdsL stays
                    // null when none failed.
                    List<String> failIds = userInfoReqResult.failedIds();
                    List<Long> failIdsL = null;
                    if (failIds != null && failIds.size() > 0) {
                        failIdsL = new ArrayList<>();
                        for (String id : failIds) {
                            failIdsL.add(Long.valueOf(id));
                        }
                    }
                    // Refreshed users are appended after those from the earlier passes, so the
                    // list holds cache hits, then lookup hits, then refreshed users.
                    if (userInfoReqResult.getUsers() != null) {
                        resultList.addAll(userInfoReqResult.getUsers());
                    }
                    businessLog.eventId(BusinessEvent.USER).subType("03").params(String.valueOf(userIds.get(0)), String.valueOf(userIds.size())).result("1").write();
                    UserLongResults result = new UserLongResults(failIdsL, resultList);
                    callback.onSuccess(result);
                }
            });
        }


    }

    /**
     * The openId version of fetchUserInfos. It has two passes, the UserService map lookup and then
     * a refresh, with no UserCache pass, and logs under subtype "04".
     */
    @Override
    @LoginAuth(needUser = true)
    public void fetchOpenUserInfos(final List<String> openIds, final ResultCallback<UserInfoResult<String>> callback) {
        final BusinessLog businessLog = new BusinessLog();
        if (callback == null) {
            String openId = "";
            if(openIds != null && !openIds.isEmpty()){
                openId = openIds.get(0);
            }
            businessLog.eventId(BusinessEvent.USER).subType("04").params(openId, openIds == null ? "" : String.valueOf(openIds.size())).result("0").err("callback不可为空").write();
            return;
        }

        // Same 1 to 100 bound and 205011 code as fetchUserInfos.
        if (openIds == null || openIds.isEmpty() || openIds.size() > 100) {
            String openId = "";
            if(openIds != null && !openIds.isEmpty()){
                openId = openIds.get(0);
            }
            businessLog.eventId(BusinessEvent.USER).subType("04").params(openId, openIds == null ? "" : String.valueOf(openIds.size())).result("0").err("openIds不可为空且不能超过100个").write();
            callback.onFailed(205011, "openIds不可为空且不能超过100个");
            return;
        }

        List<IUser> resultList = new ArrayList<>();

        ZHResult<Map<String, ZHUser>> sqlResult = ZHClientWhite.service(UserService.class).getUserMapByOpenIds(openIds);
        if (sqlResult.isSuc()) {
            Map<String, ZHUser> cacheMap = sqlResult.result();
            // Resolved openIds are removed from the caller's list, so openIds must be mutable, and
            // afterwards it holds only the unresolved ones.
            Iterator<String> iter = openIds.iterator();
            while (iter.hasNext()) {
                String userID = iter.next();
                ZHUser user = cacheMap.get(userID);
                if (user != null&&!TextUtils.isEmpty(user.getOpenId())) {
                    resultList.add(user);
                    iter.remove();
                }
            }
        }
        // When the lookup resolved all of them, no refresh is issued and the reply has no failed
        // ids.
        if(openIds.isEmpty()){
            UserOpenResults result = new UserOpenResults(null, resultList);
            businessLog.eventId(BusinessEvent.USER).subType("04").params("", "0").result("1").write();
            callback.onSuccess(result);
        }else {

            // The remaining openIds are refreshed directly, since they are already strings.
            ZHClientWhite.service(UserService.class).refreshZHUserInfos(openIds, new ResultCallback<UserInfoReqResult>() {
                @Override
                public void onFailed(int code, String msg) {
                    // As in fetchUserInfos, earlier hits turn a refresh failure into a partial
                    // success with the remaining openIds as failed. With no hits at all the caller
                    // gets 205010.
                    if (resultList.size() > 0) {
                        businessLog.eventId(BusinessEvent.USER).subType("04").params(openIds.get(0), String.valueOf(openIds.size())).result("1").write();
                        UserOpenResults result = new UserOpenResults(openIds, resultList);
                        callback.onSuccess(result);
                    } else {
                        businessLog.eventId(BusinessEvent.USER).subType("04").params(openIds.get(0), String.valueOf(openIds.size())).result("0").err("获取联系人信息失败").write();
                        callback.onFailed(205010, "获取联系人信息失败");
                    }
                }

                @Override
                public void onSuccess(UserInfoReqResult userInfoReqResult) {
                    // Unlike fetchUserInfos, failed ids need no conversion and are passed through
                    // as the service gave them, null included.
                    List<String> failIds = userInfoReqResult.failedIds();
                    if (userInfoReqResult.getUsers() != null) {
                        resultList.addAll(userInfoReqResult.getUsers());
                    }
                    businessLog.eventId(BusinessEvent.USER).subType("04").params(openIds.get(0), String.valueOf(openIds.size())).result("1").write();
                    UserOpenResults result = new UserOpenResults(failIds, resultList);
                    callback.onSuccess(result);
                }
            });
        }



    }

    /**
     * Returns an observation of user updates. The update source comes from GodsEye and is filtered
     * by uid.
     */
    @Override
    public Observation<IUser> observeUserInfoUpdate(long uid) {
        // A uid of zero or below watches ZHUser as a whole type rather than one user.
        if (uid <= 0) {
            IWatching iWatching = GodsEye.global().watch(GodsEye.focusOn(ZHUser.class));
            return new UserUpdateObv(iWatching.assignTo(null));
        } else {
            // A ZHUser built from the uid serves only as the watch focus, narrowing the stream to
            // that user.
            ZHUser dog = new ZHUser(uid);
            IWatching iWatching = GodsEye.global().watch(GodsEye.focusOn(dog));
            return new UserUpdateObv(iWatching.assignTo(null));
        }
    }

    /**
     * Bridges GodsEye deliveries into the BaseObservation passed back to callers.
     */
    @Observer(value = "UserUpdateObv")
    static class UserUpdateObv extends BaseObservation<IUser> {

        UserUpdateObv(IWatching in) {
            super(in);
        }

        /**
         * Every ZHUser delivered through the watching is forwarded unchanged to the observation's
         * subscribers via notify.
         */
        @ActionToken(action = "*")
        void onUpdate(ZHUser user) {

            notify(user);
        }
    }


    /**
     * Batch result keyed by numeric uid. It keeps the given list references without copying, and
     * failedIds is null when the producing path had nothing to report as failed.
     */
    class UserLongResults implements UserInfoResult<Long> {
        private List<Long> failedIds;
        private List<IUser> users;

        UserLongResults(List<Long> fialedIds, List<IUser> users) {
            this.failedIds = fialedIds;
            this.users = users;

        }

        @Override
        public List<IUser> getUsers() {
            return users;
        }

        @Override
        public List<Long> failedIds() {
            return failedIds;
        }
    }

    /**
     * The openId counterpart of UserLongResults, also used by refreshUserInfos. It keeps list
     * references as given, so either list may be null.
     */
    class UserOpenResults implements UserInfoResult<String> {
        private List<String> failedIds;
        private List<IUser> users;

        UserOpenResults(List<String> failedIds, List<IUser> users) {
            this.failedIds = failedIds;
            this.users = users;

        }

        @Override
        public List<IUser> getUsers() {
            return users;
        }

        @Override
        public List<String> failedIds() {
            return failedIds;
        }
    }

}
