/*
 * Holds the credentials for one login: openId, token bytes and channel fixed by the constructor,
 * plus a device id set afterwards through its setter.
 */
package com.meltara.zh.sdk.im.api.system.model;

import android.text.TextUtils;

import java.io.Serializable;

public class LoginInfo implements Serializable {
    private String deviceId;
    private String openId;
    /**
     * getToken hands out this array itself, so a caller's changes to it show up in this instance.
     */
    private byte[] token;
    private String channel;

    public LoginInfo(String openId, byte[] token, String channel){
        this.openId = openId;
        this.token = token;
        this.channel = channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOpenId(){
        return this.openId;
    }

    public byte[] getToken() {
        return token;
    }

    public String getChannel(){
        return this.channel;
    }

    public boolean isValid(){
        // Valid needs a non-empty openId and channel and a token of at least one byte; deviceId is
        // not checked.
        if(TextUtils.isEmpty(openId)|| null==token|| token.length<=0|| TextUtils.isEmpty(channel)){
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The token is left out, and an unset deviceId prints as "null", e.g. "u1_web_null".
        return new StringBuilder().append(openId).append("_").append(channel).append("_").append(deviceId).toString();
    }
}
