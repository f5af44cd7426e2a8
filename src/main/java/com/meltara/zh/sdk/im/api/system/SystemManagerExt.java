/*
 * Secondary system contract for the desktop client and for tokens. A QR code can be authorized,
 * the desktop login state can be read or forced offline, and desktop notices and app foreground or
 * background changes can be observed.
 */
package com.meltara.zh.sdk.im.api.system;

import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.system.constant.AppState;
import com.meltara.zh.sdk.im.api.system.constant.OutSysId;
import com.meltara.zh.sdk.im.api.system.constant.PCNotice;
import com.meltara.zh.sdk.im.api.system.constant.PcOnlineStatus;

public interface SystemManagerExt {

    Result<String> getLoginKey();

    void scanQRAuth(String qrcode, ResultCallback<Void> callback);

    Observation<PCNotice> observePcNoticeEvent();

    Observation<AppState> observeAppStateChange();

    Result<String> getAcpToken();

    /**
     * The token for the external subsystem chosen by OutSysId arrives as a string through the
     * callback.
     */
    void fetchAuthToken(OutSysId outSysId, ResultCallback<String> callback);

    Result<PcOnlineStatus> getPcOnlineStatus();

    void forcePcOffline(ResultCallback<Void> callback);
}
