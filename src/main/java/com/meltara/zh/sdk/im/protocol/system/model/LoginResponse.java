/*
 * Holds the outcome of a login as public mutable fields: numbers and times default to 0 and flags
 * to false, while zone stays null until assigned.
 */
package com.meltara.zh.sdk.im.protocol.system.model;

public class LoginResponse {
    /**
     * 登录成功后返回的登录时长
     */
    public int expire = 0;

    /**
     * 是否更换设备
     */
    public boolean isChangeDevice = false;

    /**
     * PC在线状态，true表示在线
     */
    public boolean isPcOnline = false;

    /**
     * 登录请求的开始时间
     */
    public long requestStartTime = 0;

    /**
     * 登录响应收到的时间
     */
    public long responseTime = 0;

    /**
     * 服务器接收到请求的时间
     */
    public long serverReceiveTime = 0;

    /**
     * 如果PC不在线，PC最后下线时间，否则为0
     */
    public long pcLastOnlineTime = 0;

    /**
     * 服务器配置大区
     */
    public String zone;
}
