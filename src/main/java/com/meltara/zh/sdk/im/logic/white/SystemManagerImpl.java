/*
 * Implements the IM system manager: login and logout go through SystemService, while the login
 * user and login status are cached here, with the user guarded by USER_LOCK. The caches are filled
 * on first use by syncLoginInfo (from getLoginUser or getLoginStatus) or by the init notice. After
 * that, LoginEvent and ZHUser events from the global GodsEye bus keep them current. Each
 * LoginEvent handled, and any status change found during init, is republished on the private
 * littleEye bus, which is the one observeLoginStatusChange watches. Server time, server config,
 * per-module custom config and mute state are thin lookups over services and stored config.
 */
package com.meltara.zh.sdk.im.logic.white;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.IConfigModule;
import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.db.config.ZhCustomConfig;
import com.meltara.zh.sdk.baselib.db.config.ZhInnerConfig;
import com.meltara.zh.sdk.baselib.event.AppStateEvent;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ISupplier;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.log.store.LogFileSetting;
import com.meltara.zh.sdk.frame.aop.ZHManager;
import com.meltara.zh.sdk.frame.api.BaseObservation;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.aop.LoginAuth;
import com.meltara.zh.sdk.im.aop.ReqMerge;
import com.meltara.zh.sdk.im.api.system.SystemManager;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.system.constant.OfflineMSGNotice;
import com.meltara.zh.sdk.im.api.system.constant.SystemNotice;
import com.meltara.zh.sdk.im.api.system.model.ILoginEvent;
import com.meltara.zh.sdk.im.api.system.model.LoginInfo;
import com.meltara.zh.sdk.im.api.system.model.ZHAccount;
import com.meltara.zh.sdk.im.api.user.model.IUser;
import com.meltara.zh.sdk.im.logic.black.service.api.NotifyService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserAccountService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent;
import com.meltara.zh.sdk.im.logic.black.service.system.event.OfflineMsgNoticeEvent;
import com.meltara.zh.sdk.im.logic.black.service.system.event.SystemNoticeEvent;

import java.util.HashMap;
import java.util.Map;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.IWatching;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

@Observer("SystemManagerImpl")
@ZHManager
public class SystemManagerImpl implements SystemManager {

    private static final String TAG = SystemManagerImpl.class.getSimpleName();

    /**
     * Watch on ZHUser events for the current login user, created in onLogged on CONNECTING; it is
     * detached with assignTo(null) before being replaced and when the user goes offline.
     */
    private IWatching selfWatching;
    /**
     * Static, so it is shared by every instance; it guards reads and writes of loginUser.
     */
    private static final Object USER_LOCK = new Object();

    /**
     * Runs syncLoginInfo first, so the first call pulls the user from SystemService if no event
     * has set it yet. It then returns the cached user under USER_LOCK, or error 206001 when none
     * is cached. Both outcomes write a BASIC business log with subtype 04 and result 1 or 0.
     */
    @LoginAuth(needInit = true)
    @Override
    public Result<IUser> getLoginUser() {
        BusinessLog log = new BusinessLog();
        syncLoginInfo();
        synchronized (USER_LOCK) {
            if (loginUser != null) {
                log.eventId(BusinessEvent.BASIC).subType("04")
                        .result("1")
                        .write();
                return new ZHResult<>(loginUser);
            }
            log.eventId(BusinessEvent.BASIC).subType("04")
                    .result("0")
                    .err("用户未登录")
                    .write();
            return new ZHResult<>(206001, "用户未登录");
        }
    }

    /**
     * Null means not logged in for getLoginUser and getLoginUser4Inner. It is set by
     * initLoginInfo, by onLogged on CONNECTING and by onSelfInfo, and cleared by logout and by
     * offline LoginEvents.
     */
    private ZHUser loginUser;

    /**
     * Starts as UN_CONNECT and then follows the latest LoginEvent or the status queried in
     * initLoginInfo; logout sets OFFLINE_SELF directly.
     */
    private LoginStatus loginStatus;
    /**
     * Set only by syncLoginInfo and never reset, so it makes the lazy sync run at most once per
     * instance.
     */
    private boolean isSynced;
    /**
     * Description that accompanies loginStatus; getLoginStatus returns the two together.
     */
    private String loginTips;

    /**
     * Holds one ZhCustomConfig per module name, created on first request; the map object itself
     * serves as the lock.
     */
    private Map<String, ZhCustomConfig> customConfigMap;

    /**
     * Chains three steps: the asynchronous authACP, then getActiveUser, then the asynchronous
     * SystemService.login with the account's user id. Invalid input fails at once with 206003, and
     * a failure in any later step reaches the callback as 206004. Each outcome writes a BASIC log
     * with subtype 02, and callback may be null throughout.
     */
    @ReqMerge(isAsync = true)
    @LoginAuth(needInit = true)
    @Override
    public void login(LoginInfo loginInfo, ResultCallback<Void> callback) {
        BusinessLog log = new BusinessLog();
        // Rejection happens before the log supplier is replaced, so invalid input leaves ZhLog
        // untouched.
        if (loginInfo == null || !loginInfo.isValid()) {
            log.eventId(BusinessEvent.BASIC).subType("02")
                    .result("0")
                    .err("登录信息不可为空")
                    .write();
            if (callback != null) {
                callback.onFailed(206003, "登录信息不可为空");
            }
            return;
        }

        // The supplier captures loginInfo, so ZhLog reports this openId as the user id from here
        // on, even if authentication later fails.
        ZhLog.setSupplier(new ISupplier() {
            @Override
            public Context getAppContext() {
                return ZHClientWhite.getAppContext();
            }

            @Override
            public String getUserId() {
                return loginInfo.getOpenId();
            }

            @Override
            public long getLogTime() {
                return 0;
            }
        });

        ZHClientWhite.service(SystemService.class).authACP(loginInfo,
                new ResultCallback<Void>() {
                    @Override
                    public void onFailed(int code, String msg) {
                        log.eventId(BusinessEvent.BASIC).subType("02")
                                .result("0")
                                .err(msg)
                                .write();
                        if (callback != null) {
                            callback.onFailed(206004, msg);
                        }
                    }

                    @Override
                    public void onSuccess(Void result) {
                        // getActiveUser is read synchronously inside the authACP success callback;
                        // a failed result ends the chain before SystemService.login is called.
                        final ZHResult<ZHAccount> activeUser = ZHClientWhite.service(UserAccountService.class)
                                .getActiveUser();
                        if (!activeUser.isSuc()) {
                            log.eventId(BusinessEvent.BASIC)
                                    .subType("02")
                                    .result("0")
                                    .err("鉴权获取用户为空")
                                    .write();
                            if (callback != null) {
                                callback.onFailed(206004, "鉴权获取用户为空");
                            }
                            return;
                        }
                        // The account's numeric user id, not the openId, is what
                        // SystemService.login receives.
                        long tmpId = activeUser.result().getUserId();
                        ZHClientWhite.service(SystemService.class)
                                .login(tmpId, new ResultCallback<Void>() {
                                    @Override
                                    public void onFailed(int code, String msg) {
                                        log.eventId(BusinessEvent.BASIC).subType("02")
                                        .result("0")
                                        .err(msg)
                                        .write();
                                        if (callback != null) {
                                            callback.onFailed(206004, msg);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(Void result) {
                                        log.eventId(BusinessEvent.BASIC).subType("02")
                                        .result("1")
                                        .write();
                                        if (callback != null) {
                                            callback.onSuccess(null);
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Clears the cached user and sets OFFLINE_SELF before calling the service, so getLoginUser
     * reports not logged in even if the logout call then fails. A service failure is passed on as
     * code -1, and both outcomes write a BASIC log with subtype 03.
     */
    @LoginAuth(needUser = true)
    @Override
    public void logout(ResultCallback<Void> callback) {
        BusinessLog log = new BusinessLog();
        synchronized (USER_LOCK) {
            loginUser = null;
        }
        loginStatus = LoginStatus.OFFLINE_SELF;
        ZHClientWhite.service(SystemService.class).logout(new ResultCallback<Void>() {
            @Override
            public void onFailed(int code, String msg) {
                log.eventId(BusinessEvent.BASIC).subType("03")
                        .result("0")
                        .err(msg)
                        .write();
                if (callback != null) {
                    callback.onFailed(-1, msg);
                }
            }

            @Override
            public void onSuccess(Void result) {
                log.eventId(BusinessEvent.BASIC).subType("03")
                        .result("1")
                        .write();
                if (callback != null) {
                    callback.onSuccess(null);
                }

            }
        });
    }

    /**
     * Returns the service result unchanged, error codes included.
     */
    @Override
    public Result<Long> getServerTime() {
        return ZHClientWhite.service(SystemService.class).getSeverTime();
    }

    /**
     * Reads configKey from the stored server config with an empty default, so a missing key and a
     * key stored with an empty value both return -1 with the key named in the message.
     */
    @Override
    public Result<String> getServerConfig(String configKey) {
        if (TextUtils.isEmpty(configKey)) {
            return new ZHResult<>(-1, "配置项Key不可为空");
        }
        String result = ZhInnerConfig.getServerConfig(ZHClientWhite.getAppContext()).getString(configKey, "");
        if (!TextUtils.isEmpty(result)) {
            return new ZHResult<>(result);
        }
        return new ZHResult<>(-1, "不存在该配置信息：" + configKey);
    }

    /**
     * Repeated calls with the same module return the same ZhCustomConfig instance. Lookup and
     * creation happen together under the map's lock, so two concurrent first calls for one module
     * create only one object.
     */
    @Override
    public Result<IConfigModule> getCustomConfig(String module) {
        if (TextUtils.isEmpty(module)) {
            return new ZHResult<>(-1, "配置模块名不可为空");
        }
        ZhCustomConfig config;
        synchronized (customConfigMap) {
            config = customConfigMap.get(module);
            if (config == null) {
                config = new ZhCustomConfig(ZHClientWhite.getAppContext(), module);
                customConfigMap.put(module, config);
            }
        }
        return new ZHResult<>(config);
    }

    /**
     * Private bus read only by observeLoginStatusChange; because events reach it only after
     * loginStatus and loginTips are updated, observers that query status on notification see the
     * new value.
     */
    private GodsEye littleEye;

    /**
     * Package-private; it must build customConfigMap before any getCustomConfig call. It
     * subscribes to the IM_INIT_OK system notice, to LoginEvent and to the foreground
     * AppStateEvent on the global bus.
     */
    SystemManagerImpl() {
        isSynced = false;
        loginStatus = LoginStatus.UN_CONNECT;
        customConfigMap = new HashMap<>();

        GodsEye.global().watch(
                GodsEye.focusOn(new SystemNoticeEvent(SystemNotice.IM_INIT_OK)))
                .assignTo(this);

        GodsEye.global().watch(
                GodsEye.focusOn(LoginEvent.class))
                .assignTo(this);
        GodsEye.global().watch(
                GodsEye.focusOn(new AppStateEvent(true)))
                .assignTo(this);

        littleEye = new GodsEye();

    }

    /**
     * Fills the caches when the IM init notice arrives. It does not set isSynced, so a later
     * syncLoginInfo calls initLoginInfo again, which does nothing once loginUser is set.
     */
    @ActionToken(action = "*")
    void onInit(SystemNoticeEvent event) {
        initLoginInfo();
    }

    /**
     * 同步当前登录状态与登录用户
     */
    private void initLoginInfo() {
        // The whole check runs under USER_LOCK and is skipped when a user is already cached, so it
        // never overwrites a user set by events.
        synchronized (USER_LOCK) {
            if (loginUser == null) {
                //check login Status
                ZHResult<LoginStatus> statusZHResult = ZHClientWhite.service(SystemService.class)
                        .getLoginStatus();
                if (statusZHResult.isSuc()) {
                    // A user is fetched only while connecting or connected; for any other status
                    // loginUser stays null but the status is still recorded below.
                    if (statusZHResult.result() == LoginStatus.CONNECT_SUCCESS
                            || statusZHResult.result() == LoginStatus.CONNECTING) {
                        //connect or connected
                        ZHResult<ZHUser> loginZHUser
                                = ZHClientWhite.service(SystemService.class).getLoginZHUser();
                        if (loginZHUser.isSuc()) {
                            loginUser = loginZHUser.result();
                        } else {
                            Log.e(TAG, "sysManager1 loginUser = null " + loginZHUser.code());
                        }
                    }
                    // Publishes only on a change. For example, starting from UN_CONNECT, a queried
                    // CONNECT_SUCCESS updates loginStatus and emits one LoginEvent on littleEye; a
                    // second query that returns the same status emits nothing. The event goes to
                    // littleEye, not the global bus, so onLogged does not see it.
                    if (loginStatus != statusZHResult.result()) {
                        loginStatus = statusZHResult.result();
                        loginTips = statusZHResult.description();
                        Log.i(TAG, "login tips1 :" + loginTips);
                        littleEye.publish(GodsEye.possessOn(new LoginEvent(loginStatus, loginTips)));
                    }
                }
            }
        }
    }


    /**
     * OFFLINE_FORCE and OFFLINE_SELF clear the user and detach the ZHUser watch. CONNECTING
     * fetches the user and watches ZHUser events for that id so onSelfInfo can refresh it. Other
     * statuses, CONNECT_SUCCESS included, leave the user alone. Every event then updates status
     * and tips and is republished on littleEye.
     */
    @ActionToken(action = "*")
    void onLogged(LoginEvent event) {

        if (event.getLoginStatus() == LoginStatus.OFFLINE_FORCE
                || event.getLoginStatus() == LoginStatus.OFFLINE_SELF) {
            synchronized (USER_LOCK) {
                loginUser = null;
            }
            if (selfWatching != null) {
                selfWatching.assignTo(null);
            }
        } else if (event.getLoginStatus() == LoginStatus.CONNECTING) {

            ZHResult<ZHUser> loginZHUser
                    = ZHClientWhite.service(SystemService.class).getLoginZHUser();
            if (loginZHUser.isSuc()) {
                synchronized (USER_LOCK) {
                    loginUser = loginZHUser.result();
                    if (selfWatching != null) {
                        selfWatching.assignTo(null);
                    }
                    // The new watch is keyed on a ZHUser built from the fetched user's id and
                    // assigned to this instance, which routes matching ZHUser events to
                    // onSelfInfo.
                    selfWatching = GodsEye.global().watch(GodsEye.possessOn(new ZHUser(loginUser.getId())))
                            .assignTo(this);
                }

            } else {
                Log.e(TAG, "sysManager2 loginUser = null " + loginZHUser.code());
            }
        }
        loginStatus = event.getLoginStatus();
        loginTips = event.getTips();
        Log.i(TAG, "login tips2 :" + loginTips);
        littleEye.publish(GodsEye.possessOn(event));

    }

    /**
     * Replaces the cached user with the ZHUser delivered through selfWatching.
     */
    @ActionToken(action = "*")
    void onSelfInfo(ZHUser user) {
        synchronized (USER_LOCK) {
            this.loginUser = user;
        }
    }

    /**
     * Only foreground events reach LogFileSetting; background events are ignored here.
     */
    @ActionToken(action = "*")
    void onAppState(AppStateEvent event) {
        if (event.isFront()) {
            LogFileSetting.increaseAwakeNo();
        }
    }

    /**
     * Syncs once, then wraps the cached status and tips. The business log uses subtype 05, with
     * result 1 or 0 depending on the wrapped result's isSuc.
     */
    @LoginAuth(needInit = true)
    @Override
    public Result<LoginStatus> getLoginStatus() {
        syncLoginInfo();
        BusinessLog log = new BusinessLog();
        ZHResult<LoginStatus> result = new ZHResult<>(loginStatus, loginTips);
        if (result.isSuc()) {
            log.eventId(BusinessEvent.BASIC).subType("05")
                    .result("1")
                    .write();
        } else {
            log.eventId(BusinessEvent.BASIC).subType("05")
                    .result("0")
                    .err("getLoginStatus 失败")
                    .write();
        }
        return result;
    }

    /**
     * Synchronized on this, separately from USER_LOCK. isSynced becomes true even when the status
     * query fails or finds no user, so later calls do not retry and rely on events instead.
     */
    private synchronized void syncLoginInfo() {
        if (!isSynced) {
            initLoginInfo();
            isSynced = true;
        }
    }

    /**
     * Like getLoginUser but without syncing or logging, so it returns 206001 until the init
     * notice, a LoginEvent or a sync has filled the cache.
     */
    public Result<IUser> getLoginUser4Inner() {
        synchronized (USER_LOCK) {
            if (loginUser != null) {
                return new ZHResult<>(loginUser);
            }
            return new ZHResult<>(206001, "用户未登录");
        }
    }

    /**
     * Returns the raw cached status without tips, sync or logging.
     */
    public Result<LoginStatus> getLoginStatus4Inner() {
        return new ZHResult<>(loginStatus);
    }


    /**
     * Service failures are passed on as 209002 with the service's message.
     */
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    @Override
    public void setNeedMute(boolean needMute, ResultCallback<Void> callback) {
        ZHClientWhite.service(NotifyService.class).syncMuteState(needMute, new ResultCallback<Void>() {
            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(209002, msg);
                }
            }

            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    @LoginAuth(needUser = true)
    @Override
    public Result<Boolean> getPCOnlineMuteState() {
        return ZHClientWhite.service(NotifyService.class).getPCOnlineMuteState();
    }

    /**
     * Adapts SystemNoticeEvent from the global bus to its SystemNotice value for Observation
     * subscribers.
     */
    @Observer("NoticeObv")
    static class NoticeObv extends BaseObservation<SystemNotice> {

        NoticeObv(IWatching i) {
            super(i);
        }

        @ActionToken(action = "*")
        void onSystemNotice(SystemNoticeEvent event) {
            notify(event.getNotice());
        }
    }

    /**
     * Passes each LoginEvent through as the ILoginEvent itself.
     */
    @Observer("LoginObv")
    static class LoginObv extends BaseObservation<ILoginEvent> {

        LoginObv(IWatching i) {
            super(i);
        }

        @ActionToken(action = "*")
        void onLoginStatus(LoginEvent event) {
            notify(event);
        }
    }

    /**
     * Adapts OfflineMsgNoticeEvent to its OfflineMSGNotice value.
     */
    @Observer("OfflineMsgNoticeObv")
    static class OfflineMsgNoticeObv extends BaseObservation<OfflineMSGNotice> {

        OfflineMsgNoticeObv(IWatching i) {
            super(i);
        }

        @ActionToken(action = "*")
        void onOfflineMsgNotice(OfflineMsgNoticeEvent event) {
            notify(event.getNotice());
        }
    }

    /**
     * Each call creates a new watch on littleEye, so observers receive login changes only after
     * this class has updated its own cache.
     */
    @Override
    public Observation<ILoginEvent> observeLoginStatusChange() {
        return new LoginObv(littleEye.watch(
                GodsEye.focusOn(LoginEvent.class)).assignTo(null));
    }

    /**
     * Watches the global bus directly, so these notices bypass this class's state.
     */
    @Override
    public Observation<SystemNotice> observeSystemEvent() {
        return new NoticeObv(GodsEye.global().watch(
                GodsEye.focusOn(SystemNoticeEvent.class)).assignTo(null));
    }

    /**
     * Like observeSystemEvent, a new global-bus watch is created on each call.
     */
    @Override
    public Observation<OfflineMSGNotice> observeOfflineMsgEvent() {
        return new OfflineMsgNoticeObv(GodsEye.global().watch(
                GodsEye.focusOn(OfflineMsgNoticeEvent.class)).assignTo(null));
    }
}
