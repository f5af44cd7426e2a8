/*
 * Manages the IM login lifecycle: an HTTP authentication step against an address chosen by the ACP
 * picker, then a socket login to a CMP address, and afterwards the session's status, the logged-in
 * user, PC-side presence and server time. authACP must succeed first, because it stores the active
 * account that login, reConnect and onNetEvent later look up. The shared fields loginStatus,
 * loginUser, client and the two static time stamps are written both from callbacks and from public
 * calls. Each status change is published as a LoginEvent or PcNoticeEvent on the GodsEye bus.
 * Failures are reported to the address pickers so they can rotate endpoints.
 */
package com.meltara.zh.sdk.im.logic.black.service.system;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.cinmessage.CinBase64;
import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ISupplier;
import com.meltara.zh.sdk.baselib.log.OperationEvent;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.magi.task.impl.TaskMaker;
import com.meltara.zh.sdk.baselib.utils.ZHUtils;
import com.meltara.zh.sdk.baselib.utils.android.DeviceUtil;
import com.meltara.zh.sdk.baselib.utils.lang.QRCodeUtil;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.frame.event.NetEvent;
import com.meltara.zh.sdk.frame.event.ServerTimeUpdateEvent;
import com.meltara.zh.sdk.frame.http.HttpHandler;
import com.meltara.zh.sdk.frame.http.IHttpResult;
import com.meltara.zh.sdk.im.aop.ReqMerge;
import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.system.constant.OutSysId;
import com.meltara.zh.sdk.im.api.system.constant.PCNotice;
import com.meltara.zh.sdk.im.api.system.constant.PcOnlineStatus;
import com.meltara.zh.sdk.im.api.system.constant.SystemNotice;
import com.meltara.zh.sdk.im.api.system.model.LoginInfo;
import com.meltara.zh.sdk.im.api.system.model.ZHAccount;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.DbManager;
import com.meltara.zh.sdk.im.logic.black.database.setting.ImComSet;
import com.meltara.zh.sdk.im.logic.black.database.setting.ImUserSet;
import com.meltara.zh.sdk.im.logic.black.service.api.NotifyService;
import com.meltara.zh.sdk.im.logic.black.service.api.SessionService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserAccountService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHSession;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ISysHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;
import com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent;
import com.meltara.zh.sdk.im.logic.black.service.system.event.PcNoticeEvent;
import com.meltara.zh.sdk.im.logic.black.service.system.event.SystemNoticeEvent;
import com.meltara.zh.sdk.im.logic.black.service.user.UserWorker;
import com.meltara.zh.sdk.im.protocol.ZHBroker;
import com.meltara.zh.sdk.im.protocol.system.model.LoginResponse;
import com.meltara.zh.sdk.im.protocol.system.model.PCResponse;
import com.meltara.zh.sdk.im.transport.CinClient;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransaction;
import com.meltara.zh.sdk.im.transport.socket.ICinSocketCallback;
import com.meltara.zh.sdk.im.utils.ConfUtil;
import com.meltara.zh.sdk.im.utils.IMLogUtil;
import com.meltara.zh.sdk.im.utils.ImConf;
import com.meltara.zh.sdk.im.utils.fsm.PickerFactory;
import com.meltara.zh.sdk.pub.api.ConfigManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.IWatching;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

import static org.meltara.zhaohu.godseye.GodsEye.focusOn;
import static org.meltara.zhaohu.godseye.GodsEye.possessOn;

@ZHService
@Observer("SystemServiceImpl")
public class SystemServiceImpl implements SystemService, ISysHandler {

    /**
     * Also used as the lock object in login, so every instance shares the same guard around the
     * CONNECTING check.
     */
    private static final String TAG = "SystemServiceImpl";

    /**
     * Replaced on every login attempt after the previous client is disconnected; null until the
     * first attempt, and the send methods reject requests while it is null.
     */
    CinClient client;

    /**
     * Updated only by onNetEvent; failure paths read it so that an address is marked bad only when
     * the network itself was up.
     */
    boolean isNetOk = true;
    /**
     * Only meaningful while loginStatus is OFFLINE_FORCE; getLoginStatus returns it with that
     * status and ignores it otherwise.
     */
    private String loginTips;
    /**
     * Moves through IN_AUTH, CONNECTING, CONNECT_SUCCESS, CONNECT_FAILED, UN_CONNECT, OFFLINE_SELF
     * and OFFLINE_FORCE; each write in this class is followed by a LoginEvent.
     */
    LoginStatus loginStatus = LoginStatus.UN_CONNECT;

    //当前登录用户的信息
    private ZHUser loginUser;

    /**
     * Set from the login response, from scan authentication, or by server pushes, and forced to
     * false on logout and kick-off.
     */
    private boolean pcOnlineStatus;
    private long pcLastOnlineTime;

    /**
     * Subscription on the bus for the logged-in user's own ZHUser; login drops the old one before
     * making a new one, so only one such watch is held at a time.
     */
    private IWatching selfWatching;

    /**
     * Paired with openingServerTime: the elapsedRealtime reading taken when the server time was
     * computed, used later to advance that server time without trusting the wall clock.
     */
    public static long openingMachineTime = 0;
    /**
     * Estimated server time at the moment of the last successful login, in the same units as the
     * login response fields; 0 means no estimate yet, and getSeverTime then falls back to the
     * stored offset.
     */
    public static long openingServerTime = 0;

    /**
     * Registers as the system handler, tries to log in right away with any stored active account,
     * starts the heartbeat and network receivers, and subscribes to NetEvent so onNetEvent runs on
     * connectivity changes.
     */
    public SystemServiceImpl() {
        ServiceRouter.registerHandler(ISysHandler.class, this);
        reConnect(ResultCallback.EMPTY_CALLBACK);
        HeartBeatKeeper.start();
        NetWorkChangeReceiver.start();
        GodsEye.global().watch(
                focusOn(NetEvent.class)).assignTo(this);
    }

    /**
     * Reacts to connectivity changes: loss publishes UN_CONNECT and stops; recovery logs in again
     * with the cached user if there is one, else with the active account in the database, else
     * publishes UN_CONNECT.
     */
    @ActionToken(action = "*")
    void onNetEvent(NetEvent event) {
        if (event.isAvailable()) {
            isNetOk = true;
            Log.e(TAG, "net ok,status = " + loginStatus);
        } else {
            isNetOk = false;
            Log.e(TAG, "net fail,status = " + loginStatus);
            notifyUnConnect();
            return;
        }

        // The cached user is preferred because login then only reopens the user database and skips
        // rebuilding the user watch.
        if (loginUser != null) {
            Log.e(TAG, "net ok get cache user");
            login(loginUser.getId(), ResultCallback.EMPTY_CALLBACK);
        } else {
            //如果进程唤醒，此时缓存没有LoginUser,但是数据库有Active，可以直接根据数据库login
            ZHResult<ZHAccount> accountResult = ZHClientBlack.service(UserAccountService.class).getActiveUser();
            // This path covers a process that was restarted with no cached user while the database
            // still marks an account as active.
            if (accountResult.isSuc()) {
                Log.e(TAG, "net ok get db user");
                login(accountResult.result().getUserId(), ResultCallback.EMPTY_CALLBACK);
            } else {
                Log.e(TAG, "net ok but no active user");
                notifyUnConnect();
            }
        }
    }

    /**
     * Resumes a session from the stored active account; when none exists it fails with 206013 and
     * no status event is published.
     */
    @Override
    public void reConnect(ResultCallback<Void> callback) {
        //数据库里没有找到Active帐号，则结束
        ZHResult<ZHAccount> account = ZHClientBlack.service(UserAccountService.class).getActiveUser();
        if (account.isSuc()) {
            login(account.result().getUserId(), callback);
        } else {
            callback.onFailed(206013, "未找到已鉴权用户，无法登录");
        }
    }

    /**
     * Receives updates for the user watched through selfWatching and replaces the cached login
     * user with the new object.
     */
    @ActionToken(action = "*")
    void onSelfInfo(ZHUser zhUser) {
        loginUser = zhUser;
    }

    /**
     * Handles a forced logout: a blank tip is replaced with the default warning, the user cache
     * and the stored login flag are cleared, status becomes OFFLINE_FORCE with the tip kept for
     * getLoginStatus, and then both a LoginEvent and a PC-offline notice are published.
     */
    @Override
    public void onKickOff(String tip) {
        String tips = "";
        if (!TextUtils.isEmpty(tip)) {
            tips = tip;
        } else {
            tips = "您的设备被强制下线了，如果不是您本人的操作，请注意帐号安全。";
        }

        //清除本地登录用户信息
        Log.e(TAG, "login kick off");
        loginUser = null;
        ZhLog.operate(ZhLog.OprBuilder.create(OperationEvent.LOGON_OFF).param("2"));
        ZHClientBlack.service(UserAccountService.class).setLogOff();

        // The tip must be stored before the LoginEvent goes out, so listeners that call
        // getLoginStatus in response see it.
        loginStatus = LoginStatus.OFFLINE_FORCE;
        this.loginTips = tips;

        LoginEvent loginEvent = new LoginEvent(loginStatus, tips);
        GodsEye.global().publish(possessOn(loginEvent));

        pcOnlineStatus = false;
        GodsEye.global().publish(possessOn(new PcNoticeEvent(PCNotice.PC_OFFLINE)));
    }

    /**
     * Only status 2 counts as PC online; any other value publishes PC_OFFLINE. The last-online
     * time is stored either way.
     */
    @Override
    public void notifyPcStatus(int pcStatus, long pcLastOnlineTime) {
        pcOnlineStatus = (pcStatus == 2);
        Log.e("pcStatus", "被动更新pc状态为:" + pcStatus);
        this.pcLastOnlineTime = pcLastOnlineTime;
        if (pcOnlineStatus) {
            GodsEye.global().publish(possessOn(new PcNoticeEvent(PCNotice.PC_ONLINE)));
        } else {
            GodsEye.global().publish(possessOn(new PcNoticeEvent(PCNotice.PC_OFFLINE)));
        }
    }

    @Override
    public void notifyPCPushStatus(int configId, int state) {
        // Only config id 8 is handled; other ids are ignored without a callback or event.
        if (configId == 8) {
            // State 2 is stored as muted (isOn true), and the matching notice is published only if
            // the NotifyService write succeeds, so listeners never see a state that failed to
            // persist.
            boolean isOn = (state == 2);
            Log.d(TAG, "server push state " + state);
            if (ZHClientBlack.service(NotifyService.class).setLocalMuteState(isOn).isSuc()) {
                if (isOn) {
                    GodsEye.global().publish(possessOn(new PcNoticeEvent(PCNotice.PC_ONLINE_NOTIFY_MUTE)));
                } else {
                    GodsEye.global().publish(possessOn(new PcNoticeEvent(PCNotice.PC_ONLINE_NOTIFY)));
                }
            }
        }
    }

    @Override
    public ArrayList<CinBody> onQRLogin() {
        ArrayList<CinBody> result = new ArrayList<>();
        List<MsgActorType> talkType = new ArrayList<>();
        talkType.add(MsgActorType.SINGLE);
        talkType.add(MsgActorType.GROUP);
        ZHResult<List<ZHSession>> res = ZHClientBlack.service(SessionService.class).querySessionsByType(talkType);
        if (res.isSuc()) {
            for (ZHSession session : res.result()) {
                if (session.getTargetType() == MsgActorType.SINGLE) {
                    CinMessage msg = new CinMessage((byte) 91);
                    msg.addHeader(new CinHeader((byte) 1, session.getTargetId()));
                    msg.addHeader(new CinHeader((byte) 2, "1"));
                    msg.addHeader(new CinHeader((byte) 3, session.getName()));

                    CinBody body = new CinBody(msg.toBytes());
                    result.add(body);
                } else {
                    CinMessage msg = new CinMessage((byte) 91);
                    msg.addHeader(new CinHeader((byte) 1, session.getTargetId()));
                    msg.addHeader(new CinHeader((byte) 2, "2"));
                    msg.addHeader(new CinHeader((byte) 3, session.getName()));

                    CinBody body = new CinBody(msg.toBytes());
                    result.add(body);
                }
            }
        }
        return result;
    }

    /**
     * 获取登录用户信息
     */
    @Override
    public ZHResult<ZHUser> getLoginZHUser() {
        // Reads only the in-memory cache, so after a kick-off, a logout or a fresh process (before
        // login) it returns error 206001 even when an active account is stored.
        if (loginUser != null) {
            return new ZHResult<>(loginUser);
        } else {
            return new ZHResult<>(206001, "获取登录用户信息失败");

        }
    }

    @Override
    public ZHResult<LoginStatus> getLoginStatus() {
        // Only a forced logout carries its tip; every other status is returned with no message.
        if (loginStatus == LoginStatus.OFFLINE_FORCE) {
            return new ZHResult<>(loginStatus, loginTips);
        } else {
            return new ZHResult<>(loginStatus);
        }
    }


    /**
     * First login step: checks openId, token and channel, publishes IN_AUTH, sends an HTTP GET to
     * the ACP address and, on a valid reply, opens the user database and stores the active account
     * that login depends on. Every failure publishes CONNECT_FAILED, records a login log and calls
     * the callback with a 2060xx code.
     */
    @Override
    @ReqMerge
    public void authACP(final LoginInfo info, final ResultCallback<Void> callback) {
        // The true flag marks this timing as an ACP attempt; login passes false for the socket
        // step.
        IMLogUtil.setCurLoginTime(true);
        // An empty token array counts as missing, in the same way as a null one.
        if (TextUtils.isEmpty(info.getOpenId())
                || info.getToken() == null || info.getToken().length <= 0
                || TextUtils.isEmpty(info.getChannel())) {
            IMLogUtil.recordLoginLog("0", 206004);
            callback.onFailed(206004, "ACP鉴权参数错误");
            return;
        }
        // IN_AUTH is published before the request so the UI can show progress during the network
        // round trip.
        loginStatus = LoginStatus.IN_AUTH;
        LoginEvent loginEvent = new LoginEvent(loginStatus);
        GodsEye.global().publish(possessOn(loginEvent));

        // A different openId than the one in use resets both address pickers, so one account's
        // endpoint choices are not carried over to another. On first use (CUR_OPENID empty)
        // nothing is reset.
        if (!TextUtils.isEmpty(ImConf.CUR_OPENID) && !ImConf.CUR_OPENID.equals(info.getOpenId())) {
            ImConf.CUR_OPENID = info.getOpenId();
            PickerFactory.get(PickerFactory.Type.ACP).reset();
            PickerFactory.get(PickerFactory.Type.CMP).reset();
        } else {
            ImConf.CUR_OPENID = info.getOpenId();
        }

        String url = buildUrl(info);
        HttpHandler.inst().get(url).addCinHeader().enqueue(new IHttpResult() {
            // Network-level failure; the ACP picker is told only when isNetOk is true, so an
            // offline device does not count the address as bad.
            @Override
            public void onFailed(String errMsg) {
                Log.i("acp", "acp failed:" + errMsg);
                notifyLoginFailed();
                IMLogUtil.recordLoginLog("0", 206005);
                if (isNetOk) {
                    PickerFactory.get(PickerFactory.Type.ACP).fireResult(false);
                }
                callback.onFailed(206005, "ACP鉴权失败," + errMsg);
            }

            @Override
            public void onSuccess(ResponseBody body, int code) {
                Log.i("acp", "acp success");
                String resp = "";
                CinMessage acpMessage;
                // The body is a Base64 string holding a serialized CinMessage; any read, decode or
                // parse exception ends the attempt with a parse-failure message and the raw
                // response in the error log.
                try {
                    resp = body.string();
                    byte[] bytes = CinBase64.decode(resp);
                    acpMessage = CinMessageReader.parse(bytes);
                } catch (Exception e) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_DATA_SUBTYPE_CIN)
                            .content("解析ACP返回异常:" + resp).stack(e));
                    notifyLoginFailed();
                    IMLogUtil.recordLoginLog("0", 206005);
                    PickerFactory.get(PickerFactory.Type.ACP).fireResult(false);
                    callback.onFailed(206005, "ACP鉴权失败，解析返回异常");
                    return;
                }

                // The parser can return null without throwing, which is handled separately with
                // its own message.
                if (acpMessage == null) {
                    notifyLoginFailed();
                    IMLogUtil.recordLoginLog("0", 206005);
                    PickerFactory.get(PickerFactory.Type.ACP).fireResult(false);
                    callback.onFailed(206005, "ACP鉴权失败，解析响应为空");
                    return;
                }
                // A header-10 value above zero is a server-side error; getAcpFailTip turns it into
                // text, so a value of 6 gives the message ending in "[ErrType:6]". A missing
                // header reads as 0 and passes.
                int errCode = (int) acpMessage.getInt64Header((byte) 10, 0L);
                if (errCode > 0) {
                    notifyLoginFailed();
                    IMLogUtil.recordLoginLog("0", 206005);
                    PickerFactory.get(PickerFactory.Type.ACP).fireResult(false);
                    callback.onFailed(206005, getAcpFailTip(errCode));
                    return;
                }

                //字段校验通过才代表ACP鉴权成功
                final String userPwd = acpMessage.getHexStrHeader((byte) 8, null);
                // Headers 8 and 7 are read as hex strings; both, together with the From field that
                // supplies the user id, must be present for the reply to count as successful.
                final String token = acpMessage.getHexStrHeader((byte) 7, null);
                final String remoComZone;
                if (acpMessage.From == null
                        || TextUtils.isEmpty(userPwd)
                        || TextUtils.isEmpty(token)) {
                    notifyLoginFailed();
                    IMLogUtil.recordLoginLog("0", 206005);
                    PickerFactory.get(PickerFactory.Type.ACP).fireResult(false);
                    callback.onFailed(206005, "ACP鉴权失败，请求返回的userId/pwd/token为空");
                    return;
                } else {
                    // The zone defaults to an empty string when header -78 is absent and is still
                    // saved through ConfUtil.saveZone.
                    remoComZone = acpMessage.getStringHeader((byte) -78, "");
                }
                // The user id comes from the From field's 64-bit value and keys both the per-user
                // database and the account record.
                long userId = acpMessage.From.getInt64();

                //ACP鉴权成功，初始化DBHelper
                DbManager.getInstance().initUserDb(userId);

                //设置当前登录账号
                ZHAccount zhAccount = new ZHAccount();
                // The account is built from the server reply (id, pwd, token) and the caller's
                // LoginInfo (channel, openId, deviceId), with the login flag set.
                zhAccount.setUserId(userId);
                zhAccount.setChannelId(info.getChannel());
                zhAccount.setLogin(true);
                zhAccount.setOpenId(info.getOpenId());
                zhAccount.setPwd(userPwd);
                zhAccount.setToken(token);
                zhAccount.setDeviceId(info.getDeviceId());
                //进行本地持久化ACP鉴权成功后的结果，包括重要的loginKey
                ImUserSet.get(ImUserSet.Module.System).put("LoginKey", new String(info.getToken()));

                // The zone is saved and the ACP picker is told of success before the account
                // write, so a failed write still counts the address as good even though the
                // callback reports failure.
                ConfUtil.saveZone(remoComZone);
                PickerFactory.get(PickerFactory.Type.ACP).fireResult(true);
                // Success is reported only once the active account is stored, because login and
                // reConnect look the account up by this record.
                if (ZHClientBlack.service(UserAccountService.class).setActiveUser(zhAccount).isSuc()) {
                    callback.onSuccess(null);
                } else {
                    notifyLoginFailed();
                    IMLogUtil.recordLoginLog("0", 206005);
                    callback.onFailed(206005, "ACP鉴权失败，更新用户登录信息失败");
                }
            }
        });
    }

    /**
     * Maps the ACP error header to a readable tip and always appends the number; for example 2
     * gives "不支持该渠道号[ErrType:2]" and any code outside 1..17 gives "未知错误[ErrType:N]".
     */
    String getAcpFailTip(int errType) {
        String tip;
        switch (errType) {
            case 1:
                tip = "签名验证失败";
                break;
            case 2:
                tip = "不支持该渠道号";
                break;
            case 3:
                tip = "向UCC请求SetToken错误（Not OK）";
                break;
            case 4:
                tip = "向UCC请求SetToken超时";
                break;
            case 5:
                tip = "向UCC请求SetToken失败";
                break;
            case 6:
                tip = "该用户被限制登录";
                break;
            case 7:
                tip = "查询用户是否被限制错误";
                break;
            case 8:
                tip = "查询用户是否被限制失败";
                break;
            case 9:
                tip = "查询用户是否被限制超时";
                break;
            case 10:
                tip = "签名证书验证失败";
                break;
            case 11:
                tip = "签名证书验证异常";
                break;
            case 12:
                tip = "SignKey验证失败";
                break;
            case 13:
                tip = "参数转换异常";
                break;
            case 14:
                tip = "参数不足";
                break;
            case 15:
                tip = "CMB签名证书验证失败";
                break;
            case 16:
                tip = "用户信息不完整";
                break;
            case 17:
                tip = "用户信息不存在";
                break;
            default:
                tip = "未知错误";
                break;
        }
        return tip + "[ErrType:" + errType + "]";
    }

    /**
     * Marks the session as having no connection and publishes it; used when the network drops or
     * when the network is back but no account is available.
     */
    private void notifyUnConnect() {
        Log.i(TAG, "notifyUnConnect");
        loginStatus = LoginStatus.UN_CONNECT;
        LoginEvent loginEvent = new LoginEvent(loginStatus);
        GodsEye.global().publish(possessOn(loginEvent));
    }

    /**
     * Common failure exit for both ACP and socket login; it sets CONNECT_FAILED but does not touch
     * the user cache or the stored account.
     */
    void notifyLoginFailed() {
        Log.i(TAG, "notifyLoginFailed");
        loginStatus = LoginStatus.CONNECT_FAILED;
        LoginEvent loginEvent = new LoginEvent(loginStatus);
        GodsEye.global().publish(possessOn(loginEvent));
    }

    /**
     * Builds the ACP request URL: openId, channel and deviceId are Base64-encoded, while the token
     * bytes are inserted as text unencoded. For example the client-version parameter becomes
     * "cver=android_9.0.01" on phones and "cver=pad_android_9.0.01" on pads.
     */
    private String buildUrl(LoginInfo info) {
        final String address = PickerFactory.get(PickerFactory.Type.ACP).getAddress();
        // A blank deviceId from the caller falls back to the id read from the device.
        final String deviceId = TextUtils.isEmpty(info.getDeviceId()) ?
                DeviceUtil.getDeviceId(ZHClientBlack.getAppContext()) : info.getDeviceId();
        //App端type为"android_"，Pad端为"pad_android_"
        String appType = ZHClientBlack.config().functionProfile.isCmbMobile ? "android_" :
                (DeviceUtil.isPadDevice(ZHClientBlack.getAppContext()) ? "pad_android_" : "android_");

        String url;
        // ZHUtils.isOpenId decides between the logonwithopenid and logonbankuser paths; the two
        // formats are otherwise identical.
        if (ZHUtils.isOpenId(info.getOpenId())) {
            url = String.format(
                    "%s/logonwithopenid?id=%s&cid=%s&signkey=%s&dev=%s&cver=" + appType + "%s",
                    address,
                    CinBase64.encode(info.getOpenId().getBytes()),
                    CinBase64.encode(info.getChannel().getBytes()),
                    new String(info.getToken()),
                    CinBase64.encode(deviceId.getBytes()),
                    "9.0.01");
        } else {
            url = String.format(
                    "%s/logonbankuser?id=%s&cid=%s&signkey=%s&dev=%s&cver=" + appType + "%s",
                    address,
                    CinBase64.encode(info.getOpenId().getBytes()),
                    CinBase64.encode(info.getChannel().getBytes()),
                    new String(info.getToken()),
                    CinBase64.encode(deviceId.getBytes()),
                    "9.0.01");
        }
        Log.e(TAG, "acp:" + address);
        return url;
    }

    /**
     * Second login step: checks the id, sets up log metadata, opens the user database, guards
     * against concurrent attempts, parses the CMP address and connects a new CinClient, then sends
     * LoginReq once the socket is up. The callback is answered on every path, and asynchronously
     * after the connect starts.
     */
    @Override
    @ReqMerge
    public void login(final long userId, final ResultCallback<Void> callback) {
        // Config is refreshed for this user before validation, so it runs even when the id is then
        // rejected.
        ZHOpenSDK.getManager(ConfigManager.class).updateConfig(userId);
        IMLogUtil.setCurLoginTime(false);
        // Zero and negative ids are rejected with 206006 before any state changes, and no
        // LoginEvent is published.
        if (userId <= 0) {
            Log.e(TAG, "login 登录用户ID非法，userId=" + userId);
            IMLogUtil.recordLoginLog("0", 206006);
            callback.onFailed(206006, "登录用户ID非法，userId=" + userId);
            return;
        }
        // The stored openId is preferred; when it is blank the cached user record is used instead.
        // If neither has one, CUR_OPENID and the log supplier stay as they were.
        ZHResult<ZHAccount> account = ZHClientBlack.service(UserAccountService.class).getActiveUser();
        if (account.isSuc()) {
            String openId = account.result().getOpenId();
            if (TextUtils.isEmpty(openId)) {
                ZHResult<ZHUser> zhUser = ZHClientBlack.service(UserService.class).queryZHUserById(userId);
                if (zhUser.isSuc()) {
                    openId = zhUser.result().getOpenId();
                }
            }
            if (!TextUtils.isEmpty(openId)) {
                // The log supplier reads CUR_OPENID on each call, so later openId changes show up
                // in logs without setting up the supplier again.
                ImConf.CUR_OPENID = openId;
                //更新日志使用的用户与时间信息
                ZhLog.setSupplier(new ISupplier() {
                    @Override
                    public Context getAppContext() {
                        return ZHClientBlack.getAppContext();
                    }

                    @Override
                    public String getUserId() {
                        return ImConf.CUR_OPENID;
                    }

                    @Override
                    public long getLogTime() {
                        // Log times use server time when it is known and 0 before the first sync.
                        ZHResult<Long> time = getSeverTime();
                        return time.isSuc() ? time.result() : 0;
                    }
                });
            }
        }

        // Two ways to proceed: the cached user already matches, so only the database is reopened,
        // or the active account matches, which also rebuilds the user watch and the cache. Any
        // other id has not passed ACP and fails with 206013.
        if (loginUser != null && loginUser.getId() == userId) {
            DbManager.getInstance().initUserDb(userId);
        } else if (account.isSuc() && userId == account.result().getUserId()) {
            DbManager.getInstance().initUserDb(userId);

            // The old watch is cleared before a new one is made, so updates for a previously
            // logged-in user can no longer reach onSelfInfo.
            if (selfWatching != null) {
                selfWatching.assignTo(null);
            }
            selfWatching = GodsEye.global().watch(focusOn(new ZHUser(userId))).assignTo(this);

            // If the user is not in the local database yet, a bare ZHUser holding only the id is
            // cached, so getLoginZHUser still succeeds; refreshZHUserInfo after login fills in the
            // rest.
            ZHResult<ZHUser> zhUserResult = ZHClientBlack.service(UserService.class).queryZHUserById(userId);
            if (zhUserResult.isSuc()) {
                loginUser = zhUserResult.result();
            } else {
                loginUser = new ZHUser(userId);
            }
        } else {
            Log.e(TAG, "login 该用户尚未通过ACP鉴权，无法进行登录");
            IMLogUtil.recordLoginLog("0", 206013);
            callback.onFailed(206013, "该用户尚未通过ACP鉴权，无法进行登录");
            return;
        }

        // The check and the write happen as one step under the lock, so a second caller arriving
        // while the first is connecting gets 206011 instead of opening another socket.
        synchronized (TAG) {
            if (loginStatus == LoginStatus.CONNECTING) {
                Log.e(TAG, "login 正在登录中，无需重复发起登录,status=" + loginStatus);
                IMLogUtil.recordLoginLog("0", 206011);
                callback.onFailed(206011, "正在登录中，无需重复发起登录");
                return;
            }
            loginStatus = LoginStatus.CONNECTING;
        }

        GodsEye.global().publish(possessOn(new LoginEvent(loginStatus)));
        // Address validation happens after CONNECTING is published, so each failure here must
        // publish CONNECT_FAILED to leave that state.
        String cmpAddress = PickerFactory.get(PickerFactory.Type.CMP).getAddress();
        if (TextUtils.isEmpty(cmpAddress)) {
            notifyLoginFailed();
            IMLogUtil.recordLoginLog("0", 206006);
            callback.onFailed(206006, "CMP连接地址为空，无法登录");
            return;
        }
        int splitIndex = cmpAddress.lastIndexOf(":");
        final String[] hostPort = new String[]{
                splitIndex < 0 ? "" : cmpAddress.substring(0, splitIndex),
                cmpAddress.substring(splitIndex + 1)
        };
        Log.e(TAG, "login begin cmp is " + hostPort[0] + ":" + hostPort[1]);

        if (TextUtils.isEmpty(hostPort[0]) || TextUtils.isEmpty(hostPort[1])) {
            PickerFactory.get(PickerFactory.Type.CMP).fireResult(false);
            notifyLoginFailed();
            IMLogUtil.recordLoginLog("0", 206006);
            callback.onFailed(206006, "CMP连接地址格式非法，无法登录");
            return;
        }

        // Any earlier connection is closed before a new client replaces it, so sendRequest always
        // goes through the newest socket.
        if (client != null) {
            client.disconnect();
        }
        client = CinClient.initialize();

        //每次发起TCP连接前，都置CinClient开关为true
        CinClient.isLogging = true;

        // The anonymous callbacks below call status methods through this reference.
        final SystemServiceImpl impl = this;
        // The connect and every later callback run inside a task created by TaskMaker, so the
        // caller returns before the outcome is known and must wait for the callback.
        TaskMaker.create(
                new Runnable() {
                    @Override
                    public void run() {
                        client.connect(hostPort[0], Integer.valueOf(hostPort[1]), new ICinSocketCallback() {
                            @Override
                            public void connectSuc() {
                                Log.e(TAG, "login connect suc");

                                // LoginReq is created only after the socket connects; its outcome
                                // decides whether the CMP address is marked good or bad.
                                LoginReq loginReq = new LoginReq(userId, new ResultCallback<LoginResponse>() {
                                    @Override
                                    public void onFailed(int errCode, String errMsg) {
                                        Log.e(TAG, "login failed," + errMsg);
                                        // Each exit from the connect flow resets
                                        // CinClient.isLogging, which was set to true before
                                        // connecting.
                                        if (isNetOk) PickerFactory.get(PickerFactory.Type.CMP).fireResult(false);
                                        CinClient.isLogging = false;
                                        // Error 206009 is handled as a kick-off, giving
                                        // OFFLINE_FORCE with the server message as tip; other
                                        // errors give CONNECT_FAILED.
                                        if (errCode == 206009) {
                                            //被顶号
                                            impl.onKickOff(errMsg);
                                        } else {
                                            impl.notifyLoginFailed();
                                        }
                                        IMLogUtil.recordLoginLog("0", errCode);
                                        callback.onFailed(errCode, "登录失败：" + errMsg);
                                    }

                                    @Override
                                    public void onSuccess(LoginResponse loginResponse) {
                                        Log.e(TAG, "login suc");
                                        // On success the order is: mark the address good, publish
                                        // PC presence, ask for fresh user info, fix server time,
                                        // and only then publish CONNECT_SUCCESS, so listeners
                                        // already see a server time when they react.
                                        PickerFactory.get(PickerFactory.Type.CMP).fireResult(true);
                                        CinClient.isLogging = false;
                                        GodsEye.global().publish(possessOn(new PcNoticeEvent(loginResponse.isPcOnline ? PCNotice.PC_ONLINE: PCNotice.PC_OFFLINE)));
                                        //拉取登录账号信息
                                        ZHClientBlack.service(UserService.class).refreshZHUserInfo(
                                                String.valueOf(userId), 0, ResultCallback.EMPTY_CALLBACK);
                                        // This also overwrites the PC presence fields from the
                                        // same response.
                                        impl.dealServerTime(loginResponse);
                                        // The success LoginEvent also carries whether the server
                                        // reported a device change.
                                        loginStatus = LoginStatus.CONNECT_SUCCESS;
                                        LoginEvent loginEvent = new LoginEvent(loginStatus);
                                        loginEvent.setChangeDevice(loginResponse.isChangeDevice);
                                        GodsEye.global().publish(possessOn(loginEvent));
                                        MiPushClient.clearNotification(ZHClientBlack.getAppContext());
                                        IMLogUtil.recordLoginLog("1", 200);
                                        callback.onSuccess(null);
                                    }
                                });
                                loginReq.startLogin();
                            }

                            @Override
                            public void connectFailed() {
                                Log.e(TAG, "login connect fail");
                                // A TCP connect failure is charged to the address only when the
                                // network was up, the same rule as in the ACP path.
                                if (isNetOk) PickerFactory.get(PickerFactory.Type.CMP).fireResult(false);
                                CinClient.isLogging = false;
                                notifyLoginFailed();
                                IMLogUtil.recordLoginLog("0", 206012);
                                callback.onFailed(206012, "登录失败：TCP连接失败");
                            }
                        });
                    }
                }
        ).listen(null);
    }

    /**
     * Estimates server time from the login round trip: the one-way delay is half of the round trip
     * minus the server's time between its receive and response stamps, and it is added to the
     * response stamp. For example start 1000, end 1200, serverReceiveTime 5000, responseTime 5040
     * gives 5040 + (200 - 5040 + 5000) / 2 = 5120.
     */
    void dealServerTime(LoginResponse resp) {
        long requestEndTime = System.currentTimeMillis();
        openingServerTime = (resp.responseTime
                + ((requestEndTime - resp.requestStartTime) - resp.responseTime + resp.serverReceiveTime) / 2);
        // Stored next to the estimate so getSeverTime can advance it with elapsed time;
        // elapsedRealtime is not affected by wall-clock changes.
        openingMachineTime = SystemClock.elapsedRealtime();
        pcOnlineStatus = resp.isPcOnline;
        pcLastOnlineTime = resp.pcLastOnlineTime;
        GodsEye.global().publish(possessOn(new ServerTimeUpdateEvent(openingServerTime)));

        // Saves the offset between local and server time, not a time stamp; with a local end time
        // of 1200 and the estimate 5120 the stored value is -3920, and the fallback in
        // getSeverTime subtracts it from the current wall clock.
        long serverTime = requestEndTime - openingServerTime;
        ImComSet.get(ImComSet.ComModule.System).put("ServerTime", String.valueOf(serverTime));
    }

    /**
     * Local logout always succeeds: the server is told only when the connection is live, while the
     * stored login flag, the user cache, the status (OFFLINE_SELF) and PC presence are cleared in
     * every case.
     */
    @Override
    public void logout(final ResultCallback<Void> callback) {
        if (loginStatus == LoginStatus.CONNECT_SUCCESS) {
            SystemWorker.logoff(ResultCallback.EMPTY_CALLBACK);
        }
        //清除本地登录用户信息
        ZHClientBlack.service(UserAccountService.class).setLogOff();
        ZhLog.operate(ZhLog.OprBuilder.create(OperationEvent.LOGON_OFF).param("1"));
        loginUser = null;
        loginStatus = LoginStatus.OFFLINE_SELF;
        LoginEvent loginEvent = new LoginEvent(loginStatus);
        GodsEye.global().publish(possessOn(loginEvent));

        pcOnlineStatus = false;
        GodsEye.global().publish(possessOn(new PcNoticeEvent(PCNotice.PC_OFFLINE)));
        callback.onSuccess(null);
    }

    /**
     * Needs a positive system id (202035) and a logged-in user in memory (202036) before asking
     * SystemWorker for the token.
     */
    @Override
    public void fetchAuthToken(OutSysId id, ResultCallback<String> callback) {
        if (id == null || id.value() <= 0) {
            callback.onFailed(202035, "系统id非法");
            return;
        }
        int sysId = id.value();
        Result<ZHUser> zhUserResult = getLoginZHUser();
        if (!zhUserResult.isSuc()) {
            callback.onFailed(202036, "获取token时用户未登录");
            return;
        }
        SystemWorker.fetchAuthToken(sysId, zhUserResult.result().getId(), callback);
    }

    @Override
    public void sendRequest(ZHBroker broker) {
        if (broker == null) {
            return;
        }
        if (client == null) {
            broker.onRespNotOk((byte) 2, null);
            return;
        }
        CinTransaction transaction = client.createTransaction(broker.createRequest(), broker);
        transaction.sendRequest();
    }

    @Override
    public void sendRequestWithTimeOut(ZHBroker broker, long timeOut) {
        if (client == null) {
            broker.onRespNotOk((byte) 2, null);
            return;
        }
        CinTransaction transaction = client.createTransaction(broker.createRequest(), broker);
        transaction.setTimeoutExpire(timeOut);
        transaction.sendRequest();
    }

    @Override
    public void sendRequestForTest(byte[] info) {
        if (client == null) {
            return;
        }
        if (info == null || info.length <= 0) {
            return;
        } else {
            CinMessage cinMsgTest = CinMessageReader.parse(info);
            if (cinMsgTest == null) {
                Log.i("CinCheck", "消息解析后为空");
                return;
            }
            // The parsed message is cast to CinRequest, so the bytes must encode a request.
            CinTransaction transaction = client.createTransaction((CinRequest) cinMsgTest, null);
            transaction.sendRequest();
        }
    }

    @Override
    public void scanQRAuth(final String qrCodeStr, final ResultCallback<Void> callback) {
        ZHResult<ZHUser> result = getLoginZHUser();
        if (!result.isSuc()) {
            callback.onFailed(-1, "用户未登录，无法识别");
            return;
        }

        final ZHUser user = result.result();
        CinMessage msgFromQRCode = QRCodeUtil.getMsgFromCode(qrCodeStr);
        if (msgFromQRCode == null) {
            callback.onFailed(-1, "非法数据，无法解析");
            return;
        }

        if (msgFromQRCode.getMethod() == 32) {
            SystemWorker.webIMAuth(user.getId(), qrCodeStr, new ResultCallback<PCResponse>() {
                @Override
                public void onFailed(int errCode, String errMsg) {
                    // The worker's own error code and message are replaced with a generic
                    // scan-login failure.
                    callback.onFailed(-1, "扫码登录失败");
                }

                @Override
                public void onSuccess(PCResponse pcResponse) {
                    pcOnlineStatus = pcResponse.isPcOnline;
                    pcLastOnlineTime = pcResponse.pcLastOnlineTime;
                    Log.e("pcStatus", "扫码登录pc状态：" + pcOnlineStatus);
                    callback.onSuccess(null);
                }
            });
        } else if (msgFromQRCode.getMethod() == 92) {
            SystemWorker.scanAuth(user.getId(), user.getName(), qrCodeStr, callback);
        } else {
            callback.onFailed(-1, "非法数据，无法识别");
        }
    }

    @Override
    public void forcePcOffline(ResultCallback<Void> callback) {
        ZHResult<ZHUser> result = getLoginZHUser();
        if (result.isSuc() && result.result().getId() > 0) {
            UserWorker.forcePcOffline(result.result().getId(), 1, callback);
        } else {
            callback.onFailed(206001, "获取登录用户信息失败");
        }
    }

    @Override
    public Result<PcOnlineStatus> getPcOnlineStatus() {
        // Reports only the cached flag; no server request is made.
        PcOnlineStatus status = pcOnlineStatus ? PcOnlineStatus.ONLINE : PcOnlineStatus.OFFLINE;
        return new ZHResult<>(status);
    }

    @Override
    public Result<Long> getPcLastOnlineTime() {
        return new ZHResult<>(pcLastOnlineTime);
    }

    @Override
    public ZHResult<Long> getSeverTime() {
        if (openingServerTime > 0) {
            return new ZHResult<>(openingServerTime + (SystemClock.elapsedRealtime() - openingMachineTime));
        } else {
            String serverTimeStr = ImComSet.get(ImComSet.ComModule.System).getString("ServerTime", "");
            if (!TextUtils.isEmpty(serverTimeStr)) {
                return new ZHResult<>(System.currentTimeMillis() - Long.parseLong(serverTimeStr));
            } else {
                return new ZHResult<Long>(206014, "服务器时间尚未同步");
            }
        }
    }

    @Override
    public ZHResult<Void> notifyInitOk() {
        Log.e(TAG, "notifyInitOk");
        GodsEye.global().publish(possessOn(new SystemNoticeEvent(SystemNotice.IM_INIT_OK)));
        return new ZHResult<Void>((Void) null);
    }
}
