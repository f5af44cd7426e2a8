/*
 * Reports a login status together with its tips text.
 */
package com.meltara.zh.sdk.im.api.system.model;

import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;

public interface ILoginEvent {
    LoginStatus getLoginStatus();

    String getTips();
}
