/*
 * Declares system-level calls. Login, authentication, token fetch, logout, forced PC offline, QR
 * authorization and reconnect report through a ResultCallback. Login status, user, server time and
 * PC status reads return a ZHResult or Result directly, and the sendRequest variants return
 * nothing.
 */
package com.meltara.zh.sdk.im.logic.black.service.api;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.system.constant.OutSysId;
import com.meltara.zh.sdk.im.api.system.constant.PcOnlineStatus;
import com.meltara.zh.sdk.im.api.system.model.LoginInfo;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

public interface SystemService {

    void login(long userId, ResultCallback<Void> callback);

    void authACP(LoginInfo loginInfo, ResultCallback<Void> callback);

    void fetchAuthToken(OutSysId sysId, ResultCallback<String> callback);

    void logout(ResultCallback<Void> callback);

    ZHResult<LoginStatus> getLoginStatus();

    ZHResult<ZHUser> getLoginZHUser();

    void sendRequest(ZHBroker zhBroker);

    /**
     * Takes the same ZHBroker input as sendRequest plus a long timeout; neither variant returns a
     * result or takes a callback.
     */
    void sendRequestWithTimeOut(ZHBroker zhBroker, long timeOut);

    /**
     * Takes raw bytes rather than a ZHBroker.
     */
    void sendRequestForTest(byte[] testBytes);

    ZHResult<Void> notifyInitOk();

    Result<PcOnlineStatus> getPcOnlineStatus();

    Result<Long> getPcLastOnlineTime();

    void forcePcOffline(ResultCallback<Void> callback);

    ZHResult<Long> getSeverTime();

    void scanQRAuth(String qrCode, ResultCallback<Void> callback);

    /**
     * 重连
     * @param callback
     */
    void reConnect(ResultCallback<Void> callback);
}
