/*
 * Runs a two-step login. startLogin sends a challenge for the user id. onChallengeOk then fills
 * the CinUser with the active account's credentials, device details and push tokens, and sends the
 * logon. onLogonOk stores the zone and heartbeat interval before passing the response on. Failure
 * paths report through the same callback with codes 206007 to 206010. Because user and
 * requestStartTime carry state between the steps, an instance serves one attempt.
 */
package com.meltara.zh.sdk.im.logic.black.service.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.utils.ZHConst;
import com.meltara.zh.sdk.baselib.utils.android.DeviceUtil;
import com.meltara.zh.sdk.baselib.utils.lang.LocationUtil;
import com.meltara.zh.sdk.im.api.system.model.ZHAccount;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.setting.ImComSet;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserAccountService;
import com.meltara.zh.sdk.im.logic.black.service.setting.model.Config;
import com.meltara.zh.sdk.im.protocol.ZHBroker;
import com.meltara.zh.sdk.im.protocol.system.LoginBroker;
import com.meltara.zh.sdk.im.protocol.system.model.CinUser;
import com.meltara.zh.sdk.im.protocol.system.model.LoginResponse;
import com.meltara.zh.sdk.im.utils.ConfUtil;

/**
 * @brief 登录请求
 *
 */
public class LoginReq extends LoginBroker {
    /**
     * Built up across startLogin and onChallengeOk; the logon sends this same object.
     */
    private CinUser user = new CinUser();
    private ResultCallback<LoginResponse> callback;
    /**
     * Set just before the logon is sent and copied into the response in onLogonOk.
     */
    private long requestStartTime;

    public LoginReq(long userId, ResultCallback<LoginResponse> callback) {
        user.setUserId(userId);
        this.callback = callback;
    }

    public void startLogin() {
        user.setLanguage(1);
        sendRequest(new ChallengeBroker(user));
    }

    @Override
    public void onChallengeOk(byte[] token) {
        Context context = ZHClientBlack.getAppContext();
        // Credentials come from the active account, not the constructor; with no active account,
        // the challenge counts as failed with 206007.
        ZHResult<ZHAccount> result = ZHClientBlack.service(UserAccountService.class).getActiveUser();
        if (result.isSuc()) {
            user.setToken(result.result().getToken());
            user.setPassword(result.result().getPwd());

            String deviceId = result.result().getDeviceId();
            user.setDeviceId(deviceId);

            // Stored in a static field on CinHelper and shared across the process.
            CinHelper.token = CinHelper.toByteArray(result.result().getToken());

            // The challenge bytes are sent back hex-encoded as the server key.
            user.setServerKey(CinHelper.bytes2Hex(token));
            if (ZHClientBlack.config().functionProfile.isCmbMobile){
                // 该模式下固定使用DEVICE_TYPE_ANDROID类型
                user.setClientType(DeviceUtil.DeviceType.DEVICE_TYPE_ANDROID.value());
            }else{
                user.setClientType(DeviceUtil.getDeviceType(ZHClientBlack.getAppContext()).value());
            }
            user.setClientVersion("9.0.01");
            user.setOem(100001);

            // Falls back to the device's own id when the account has none, overriding the empty
            // value set above.
            if (TextUtils.isEmpty(deviceId)) {
                user.setDeviceId(DeviceUtil.getDeviceId(context));
            }
            //用来记录推送token
            SharedPreferences spf = context.getSharedPreferences("push", Context.MODE_PRIVATE);
            user.setHwToken(spf.getString("hwToken", ""));
            user.setXmToken(spf.getString("xmToken", ""));
            String oppoToken = spf.getString("oppoToken", "");//OPPO
            String mzToken = spf.getString("mzToken", "");//魅族
            String vivoToken = spf.getString(ZHConst.VIVO_TOKEN, "");//vivo

            if (!TextUtils.isEmpty(oppoToken)) {
                user.setManufacture("oppopush");
                user.setOppoToken(oppoToken);
            } else if (!TextUtils.isEmpty(mzToken)) {
                user.setManufacture("meizupush");
                user.setMzToken(mzToken);
            } else if (!TextUtils.isEmpty(vivoToken)) {
                user.setManufacture("vivopush");
                user.setVivoToken(vivoToken);
            } else {
                user.setManufacture(DeviceUtil.getManufacturer());
            }
            user.setPositionInfo(LocationUtil.getLocation(context));
            user.setModel(DeviceUtil.getModel());
            user.setRelease(DeviceUtil.getRelease());
            user.setIMEI(DeviceUtil.getIMEI(context));
            requestStartTime = System.currentTimeMillis();
            sendRequest(new LogonBroker(user));
            return;
        }
        callback.onFailed(206007, "Challenge失败，无法获取到鉴权信息");
    }

    @Override
    public void onChallengeFailed() {
        callback.onFailed(206007, "Challenge请求失败");
    }

    @Override
    public void onLogonOk(LoginResponse authUser) {
        authUser.requestStartTime = requestStartTime;

        ConfUtil.saveZone(authUser.zone);

        if (authUser.expire > 0) {
            // Expiry is in seconds: 300 or more is stored as 110 s, and anything smaller is stored
            // as is, so 120 gives "120000". A zero or negative expiry leaves the stored value
            // unchanged.
            long expire = authUser.expire >= 300 ? 110L : authUser.expire;
            ImComSet.get(ImComSet.ComModule.System).put(Config.Com.BEAT_INTERVAL, String.valueOf(expire * 1000L));
        }

        callback.onSuccess(authUser);
    }

    @Override
    public void onLogonFailed() {
        callback.onFailed(206008, "Logon请求失败");
    }

    @Override
    public void onNotAvailable(String message) {
        callback.onFailed(206009, message);
    }

    @Override
    public void onNotSupport() {
        callback.onFailed(206010, "该版本已不支持，请下载最新版本");
    }

    /**
     * Both login steps are sent through SystemService.
     */
    private void sendRequest(ZHBroker broker) {
        ZHClientBlack.service(SystemService.class).sendRequest(broker);
    }
}
