/*
 * A plain serializable holder of one account's login data: a numeric user id, password and token
 * strings, a login flag, and channel, open and device id strings. Each accessor reads or writes
 * its field directly with no checks, so null strings are kept as given; a new instance has user id
 * 0, login false and null strings until its setters are called.
 */
package com.meltara.zh.sdk.im.api.system.model;

import java.io.Serializable;

/**
 * 登录账号：ACP 鉴权成功后保存，login 为 true 的账号即当前登录用户
 */
public class ZHAccount implements Serializable {
    private long userId;
    private String pwd;
    private String token;
    private boolean login;
    private String channelId;
    private String openId;
    private String deviceId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
