/*
 * Exposes system-level operations by handing each one to a service obtained through
 * ZHClientWhite.service, with no state kept between calls. The asynchronous methods (auth token,
 * QR scan, forcing the PC offline) wrap the caller's callback in an inner callback that forwards
 * success and rewrites the failure code before passing it on. The synchronous getters read PC
 * status, the "LoginKey" setting or the active account's token and return a Result directly. The
 * two observe methods build a global GodsEye watch on one event class and wrap it in a
 * BaseObservation subclass whose handler turns each event into the public value and passes it to
 * notify.
 */
package com.meltara.zh.sdk.im.logic.white;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.event.AppStateEvent;
import com.meltara.zh.sdk.frame.api.BaseObservation;
import com.meltara.zh.sdk.im.aop.LoginAuth;
import com.meltara.zh.sdk.im.api.system.SystemManagerExt;
import com.meltara.zh.sdk.im.api.system.constant.AppState;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.system.constant.OutSysId;
import com.meltara.zh.sdk.im.api.system.constant.PCNotice;
import com.meltara.zh.sdk.im.api.system.constant.PcOnlineStatus;
import com.meltara.zh.sdk.im.api.system.model.ZHAccount;
import com.meltara.zh.sdk.im.logic.black.database.setting.ImUserSet;
import com.meltara.zh.sdk.im.logic.black.service.api.SettingService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserAccountService;
import com.meltara.zh.sdk.im.logic.black.service.system.event.PcNoticeEvent;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.IWatching;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

public class SystemManagerExtImpl implements SystemManagerExt {

    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void fetchAuthToken(final OutSysId id, final ResultCallback<String> callback) {
        // A null callback ends the call before the id check, so no request is sent and nothing is
        // reported; the id is checked second so that its failure can still be delivered.
        if (callback == null) {
            return;
        } else if (id == null) {
            callback.onFailed(206005, "系统id非法");
            return;
        }
        ZHClientWhite.service(SystemService.class)
                .fetchAuthToken(id, new ResultCallback<String>() {
                    @Override
                    public void onFailed(int code, String msg) {
                        // The service's own code and message are dropped here, so callers always
                        // see 206006 whatever the cause.
                        callback.onFailed(206006, "获取token失败");
                    }

                    @Override
                    public void onSuccess(String s) {
                        callback.onSuccess(s);
                    }
                });
    }

    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void scanQRAuth(final String qrContent, final ResultCallback<Void> callback) {
        // TextUtils.isEmpty rejects both null and "", and the service is not called; unlike
        // fetchAuthToken, a null callback does not stop a non-empty request from being sent.
        if (TextUtils.isEmpty(qrContent)) {
            if (null != callback) {
                callback.onFailed(-1, "数据为空，无法识别");
            }
            return;
        }

        ZHClientWhite.service(SystemService.class).scanQRAuth(qrContent, new ResultCallback<Void>() {
            @Override
            public void onFailed(int code, String msg) {
                if (null != callback) {
                    // The service message is kept but its code is replaced with -1, the same code
                    // used for empty input.
                    callback.onFailed(-1, msg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (null != callback) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void forcePcOffline(final ResultCallback<Void> callback) {
        // There is no input check, so a null callback still sends the request and its outcome is
        // simply dropped.
        ZHClientWhite.service(SystemService.class).forcePcOffline(new ResultCallback<Void>() {
            @Override
            public void onFailed(int code, String msg) {
                if (null != callback) {
                    // The code becomes 206002 while the service's message passes through.
                    callback.onFailed(206002, msg);
                }
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (null != callback) {
                    callback.onSuccess(aVoid);
                }
            }
        });
    }

    @LoginAuth(needUser = true)
    @Override
    public Result<PcOnlineStatus> getPcOnlineStatus() {
        return ZHClientWhite.service(SystemService.class).getPcOnlineStatus();
    }

    @LoginAuth(needUser = true)
    @Override
    public Result<String> getLoginKey() {
        // Reads the "LoginKey" entry of the System settings module; on success the value is
        // rewrapped in a new ZHResult, and on failure the service's code is replaced with -1.
        ZHResult<String> result = ZHClientWhite.service(SettingService.class).getUserSet(ImUserSet.Module.System, "LoginKey");
        if (result.isSuc()){
            return new ZHResult<>(result.result());
        }
        return new ZHResult<>(-1, "获取配置为空");
    }

    @LoginAuth(needUser = true)
    @Override
    public Result<String> getAcpToken() {
        ZHResult<ZHAccount> activeUserRes = ZHClientWhite.service(UserAccountService.class)
                .getActiveUser();
        if (activeUserRes.isSuc()) {
            ZHAccount account = activeUserRes.result();
            // Only the token of the active account is returned; a failed lookup gives -1 instead
            // of the service's own error.
            return  new ZHResult<>(account.getToken());
        } else {
            return new ZHResult<>(-1, "不存在登录用户");
        }
    }

    @Override
    public Observation<PCNotice> observePcNoticeEvent() {
        // Each call creates a new watch and a new observation object, so separate callers do not
        // share one subscription.
        return new PcNoticeObv(GodsEye.global().watch(GodsEye.focusOn(PcNoticeEvent.class)).assignTo(null));
    }

    @Override
    public Observation<AppState> observeAppStateChange() {
        return new AppStateObv(GodsEye.global().watch(GodsEye.focusOn(AppStateEvent.class)).assignTo(null));
    }


    @Observer("PcNoticeObv")
    static class PcNoticeObv extends BaseObservation<PCNotice> {

        PcNoticeObv(IWatching watching) {
            super(watching);
        }

        @ActionToken(action = "*")
        void onPcNotice(PcNoticeEvent event) {
            // Observers receive only the notice carried by the event, not the event itself.
            notify(event.getNotice());
        }

    }

    @Observer("AppStateObv")
    static class AppStateObv extends BaseObservation<AppState> {

        AppStateObv(IWatching watching) {
            super(watching);
        }

        @ActionToken(action = "*")
        void onAppState(AppStateEvent event) {
            // The front flag maps true to FRONT and false to BACK; the return keeps a front event
            // from also sending BACK.
            if (event.isFront()) {
                notify(AppState.FRONT);
                return;
            }
            notify(AppState.BACK);
        }

    }

}
