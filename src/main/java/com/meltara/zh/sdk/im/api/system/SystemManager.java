/*
 * Contract for the IM system lifecycle. Login and logout run asynchronously and report through a
 * ResultCallback, while the login status, the current user and server values are read
 * synchronously as Result. Observation streams push login status changes, system notices such as
 * initialization completion, and the start and end of offline message fetching.
 */
package com.meltara.zh.sdk.im.api.system;

import com.meltara.zh.sdk.baselib.api.IConfigModule;
import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.system.constant.OfflineMSGNotice;
import com.meltara.zh.sdk.im.api.system.constant.SystemNotice;
import com.meltara.zh.sdk.im.api.system.model.ILoginEvent;
import com.meltara.zh.sdk.im.api.system.model.LoginInfo;
import com.meltara.zh.sdk.im.api.user.model.IUser;

public interface SystemManager {
    /**
     * The callback signals completion only, since its Void type carries no payload.
     */
    void login(LoginInfo token,
               ResultCallback<Void> callback);

    void logout(ResultCallback<Void> callback);

    Result<LoginStatus> getLoginStatus();

    Observation<ILoginEvent> observeLoginStatusChange();

    Result<IUser> getLoginUser();

    void setNeedMute(boolean isMute, ResultCallback<Void> callback);

    Result<Boolean> getPCOnlineMuteState();

    Observation<SystemNotice> observeSystemEvent();

    Observation<OfflineMSGNotice> observeOfflineMsgEvent();

    Result<IConfigModule> getCustomConfig(String tableName);

    /**
     * Server configuration is looked up by a type string and returned as a raw string.
     */
    Result<String> getServerConfig(String type);

    Result<Long> getServerTime();
}
