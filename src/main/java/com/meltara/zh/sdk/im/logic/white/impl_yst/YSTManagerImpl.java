/*
 * Implements the YST manager API by checking caller arguments, handing the work to services looked
 * up through ZHClientWhite.service, and translating what comes back. Synchronous methods return
 * the service Result on success, or replace a failure with a new ZHResult carrying a fixed code
 * and message. Callback methods wrap the caller's callback in an inner adapter that remaps service
 * error codes to the codes this layer reports and, where needed, turns model types into API types.
 * Nothing is stored between calls; each adapter holds only the caller's callback.
 */
package com.meltara.zh.sdk.im.logic.white.impl_yst;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.aop.ZHManager;
import com.meltara.zh.sdk.im.aop.LoginAuth;
import com.meltara.zh.sdk.im.api.ext_yst.IQRGroup;
import com.meltara.zh.sdk.im.api.ext_yst.SessionTheme;
import com.meltara.zh.sdk.im.api.ext_yst.YSTManager;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.user.model.IUser;
import com.meltara.zh.sdk.im.logic.black.service.api.ExternalMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.SessionThemeService;
import com.meltara.zh.sdk.im.logic.black.service.api.StoreService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.white.ZHClientWhite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The constructor does nothing and every method resolves its service on each call, so instances
 * carry no state of their own.
 */
@ZHManager
public class YSTManagerImpl implements YSTManager {

    public YSTManagerImpl() {

    }

    @LoginAuth(needUser = true)
    @Override
    public Result<SessionTheme> getSessionTheme(long targetId) {
        // The theme lookup result is returned exactly as the service produced it, with no code
        // remapping, unlike the callback-based methods below.
        return ZHClientWhite.service(SessionThemeService.class).getSessionThemeByUserId(targetId);
    }

    @LoginAuth(needUser = true)
    @Override
    public Result<Void> setSessionTheme(SessionTheme theme) {
        return ZHClientWhite.service(SessionThemeService.class).setSessionTheme(theme);
    }

    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    @Override
    public void searchYSTUser(String searchContent, int searchCount, ResultCallback<List<IUser>> callback) {
        // Negative counts are clamped before reaching the service, so -5 becomes 0 while 0 and
        // positive values pass unchanged.
        if (searchCount < 0) {
            searchCount = 0;
        }

        // A null or empty search string is logged and reported as 205015 without calling the
        // service; with a null callback the log entry is the only trace.
        if (TextUtils.isEmpty(searchContent)) {
            ZhLog.error(
                    ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_KEY_WORD_SEARCH).content("searchContent 为空"));

            if (callback != null) {
                callback.onFailed(205015, "searchContent 为空");
            }
            return;
        }

        ZHClientWhite.service(UserService.class).searchYSTUser(searchContent, searchCount, new SearchUserCallback(callback));
    }

    /**
     * Turns the service's List<ZHUser> into List<IUser>; addAll compiles only because ZHUser is a
     * subtype of IUser, so the elements are copied into a new list rather than converted.
     */
    class SearchUserCallback implements ResultCallback<List<ZHUser>> {

        /**
         * The caller's callback, kept raw and possibly null, which is why both methods check it
         * before use.
         */
        final ResultCallback callback;

        SearchUserCallback(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailed(int errorCode, String msg) {
            if (this.callback != null) {
                // Every service failure collapses to 205014; the service's own code is dropped and
                // only its message survives.
                this.callback.onFailed(205014, msg);
            }
        }

        @Override
        public void onSuccess(List<ZHUser> user) {
            if (this.callback != null) {
                List<IUser> users = new ArrayList<>();
                users.addAll(user);
                this.callback.onSuccess(users);
            }
        }
    }

    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    @Override
    public void refreshYSTUserInfo(long uid, ResultCallback<IUser> callback) {
        // A uid of zero or below, for example 0, is rejected with 205003 before any service call.
        if (uid <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_REFRESH_USER_INFO_BY_USERID).content("uid <= 0"));
            if (callback != null) {
                callback.onFailed(205003, "userID为空");
            }

            return;
        }

        ZHClientWhite.service(UserService.class).refreshODCZHUserInfo(uid, new RefreshUserCallback(callback));
    }

    /**
     * Failures become 205002 with the service message kept; a successful ZHUser is forwarded
     * directly as the IUser result.
     */
    class RefreshUserCallback implements ResultCallback<ZHUser> {

        final ResultCallback callback;

        RefreshUserCallback(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailed(int errorCode, String msg) {
            if (this.callback != null) {
                this.callback.onFailed(205002, msg);
            }
        }

        @Override
        public void onSuccess(ZHUser user) {
            if (this.callback != null) {
                this.callback.onSuccess(user);
            }
        }
    }

    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    @Override
    public void joinGroup(long groupId, long sourceUserId, String sourceUserName, String selfName, ResultCallback<Void> callback) {
        // Only groupId is validated; sourceUserId and both names go to the service as given.
        if (groupId <= 0) {
            if (callback != null) {
                callback.onFailed(203028, "扫码加群参数不合法");
            }
            return;
        }
        // The service takes selfName before sourceUserId, unlike this method's parameter order, so
        // the arguments must stay in this arrangement when either signature changes.
        ZHClientWhite.service(GroupService.class).joinGroup(groupId, selfName,sourceUserId, sourceUserName, new JoinGroupCallback(callback));
    }

    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    @Override
    public void parseGroupQRInfo(String codeId, ResultCallback<IQRGroup> callback) {
        // With no callback there is nowhere to deliver a result, so the call is only logged with
        // the code id; this also guarantees ParseQRCallback is only ever built with a non-null
        // callback, which is why it never checks for null.
        if (callback == null) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_QR_CODE_PARSE).content("callback为空，二维码ID是" + codeId));
        } else {
            if (TextUtils.isEmpty(codeId)) {
                callback.onFailed(203001, "code id不应该为空");
            } else {
                ZHClientWhite.service(GroupService.class).parseGroupQRInfo(codeId, new ParseQRCallback(callback));
            }
        }
    }

    class ParseQRCallback implements ResultCallback<QRGroup> {

        final ResultCallback callback;

        ParseQRCallback(ResultCallback callback) {
            this.callback = callback;
        }

        // Maps the service error code to the one reported to the caller
        @Override
        public void onFailed(int errorCode, String msg) {
            // For example, service code 203058 reaches the caller as 203010, while any other code,
            // such as 203001, becomes 203009; the message is passed through unchanged.
            switch (errorCode) {
                case 203058:
                    this.callback.onFailed(203010, msg);
                    break;
                default:
                    this.callback.onFailed(203009, msg);
                    break;
            }
        }

        @Override
        public void onSuccess(QRGroup value) {
            this.callback.onSuccess(value);
        }
    }

    /**
     * Every failure is reported as 203029 with a fixed message, dropping the service's code and
     * text; success forwards null because the result type is Void.
     */
    class JoinGroupCallback implements ResultCallback<Void> {
        final ResultCallback callback;

        JoinGroupCallback(ResultCallback callback) {
            this.callback = callback;
        }


        @Override
        public void onFailed(int errorCode, String msg) {
            if (this.callback != null) {
                this.callback.onFailed(203029, "加群失败");
            }
        }

        @Override
        public void onSuccess(Void value) {
            if (this.callback != null) {
                this.callback.onSuccess(null);
            }
        }
    }

    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    @Override
    public void fetchGroupQR(long groupId, ResultCallback<String> callback) {
        // Checks run in order: a null callback is only logged, a groupId of zero or below gets
        // 203001, and only then is the logged-in user's id fetched, because the service needs it
        // alongside the group id.
        if (callback == null) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_QR_CODE_FETCH).content("call为空，群组ID为：" + groupId));
        } else if (groupId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_QR_CODE_FETCH).content("群组ID为空"));
            callback.onFailed(203001, "参数获取失败");
        } else {
            ZHResult<ZHUser> userResult = ZHClientWhite.service(SystemService.class).getLoginZHUser();
            if (userResult.isSuc()) {
                long userId = userResult.result().getId();
                ZHClientWhite.service(GroupService.class).fetchGroupQR(groupId, userId, new FetchQRCallback(callback));
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_GET_LOGIN_USER).content("获取登录用户信息为空，群组ID为：" + groupId));
                // Without a logged-in user the QR request is never sent, and the caller gets
                // 206001.
                callback.onFailed(206001, "获取用户ID失败");
            }
        }
    }

    class FetchQRCallback implements ResultCallback<String> {

        final ResultCallback callback;

        FetchQRCallback(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailed(int errorCode, String msg) {
            // The original service code and message are recorded here because the switch below
            // replaces both with fixed values.
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_QR_CODE_FETCH).content("请求获取二维码失败，错误码是"
                    + errorCode + "错误描述是：" + msg));
            // For example, 203055 becomes 203007, while an unlisted code such as 203058 falls to
            // the default 203005. FetchQRCallback is only created with a non-null callback, so no
            // null checks are needed.
            switch (errorCode) {
                case 203053:
                    this.callback.onFailed(203004, "群组ID不正确");
                    break;
                case 203054:
                    this.callback.onFailed(203006, "不支持的群组类型");
                    break;
                case 203055:
                    this.callback.onFailed(203007, "您不在此群中");
                    break;
                case 203056:
                    this.callback.onFailed(203008, "网络连接失败");
                    break;
                default:
                    this.callback.onFailed(203005, "获取二维码失败");
                    break;
            }
        }

        @Override
        public void onSuccess(String value) {
            this.callback.onSuccess(value);
        }
    }

    @LoginAuth(needUser = true)
    @Override
    public Result<HashMap<Integer, Long>> getAllGroupTypes() {
        // Held as a raw Result so a successful service result can be returned as
        // Result<HashMap<Integer, Long>> without an explicit generic cast; any failure becomes
        // 203030.
        Result result = ZHClientWhite.service(GroupService.class).getAllGroupTypes();
        if (!result.isSuc()) {
            return new ZHResult<>(203030, "获取客户经理群数目失败");
        } else {
            return result;
        }
    }

    @LoginAuth(needUser = true)
    @Override
    public Result<List<IMessage>> getExternalMessages() {
        Result<List<ZHMessage>> result = ZHClientWhite.service(ExternalMsgService.class).getAllMessages();
        // The raw cast lets the List<ZHMessage> result be returned as List<IMessage>; a failure is
        // replaced by code -1 and a fixed message.
        return result.isSuc() ? (Result) result : new ZHResult<>(-1, "查询透传消息失败！");
    }

    @LoginAuth(needUser = true)
    @Override
    public Result<Void> clearExternalMessages() {
        Result result = ZHClientWhite.service(ExternalMsgService.class).deleteAllMessages();
        // Like the web-position methods below, the service result is returned on success and any
        // failure becomes code -1 with its own fixed message.
        return result.isSuc() ? result : new ZHResult<>(-1, "清除透传消息失败！");
    }

    @LoginAuth(needUser = true)
    @Override
    public Result<Integer> getWebPos(String url) {
        // The url is passed to the store without any emptiness check, unlike the search and QR
        // methods above.
        Result result = ZHClientWhite.service(StoreService.class).getWebPos(url);
        return result.isSuc() ? result : new ZHResult<>(-1, "获取网页连接阅读位置失败");
    }

    @LoginAuth(needUser = true)
    @Override
    public Result<Void> putWebPos(String url, int pos, long time) {
        // url, pos and time reach the store unvalidated, so a negative pos or time is stored as
        // given.
        Result result = ZHClientWhite.service(StoreService.class).putWebPos(url, pos, time);
        return result.isSuc() ? result : new ZHResult<>(-1, "存储网页阅读位置信息失败");
    }

    @LoginAuth(needUser = true)
    @Override
    public Result<Void> deleteWebPos(long deadTime) {
        // deadTime is forwarded unchecked; what counts as expired is decided entirely by
        // StoreService.
        Result result = ZHClientWhite.service(StoreService.class).deleteWebPos(deadTime);
        return result.isSuc() ? result : new ZHResult<>(-1, "删除网页阅读位置信息失败");
    }
}
