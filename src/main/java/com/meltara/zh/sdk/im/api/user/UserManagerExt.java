package com.meltara.zh.sdk.im.api.user;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

/**
 * 用户信息管理扩展
 */
public interface UserManagerExt {

    /**
     * 更新用户个人信息(nickname)
     *
     * @param nickName 新昵称
     * @param callback 回调
     */
    void updateUserSelfNickName(String nickName, ResultCallback<Void> callback);

    /**
     * 更新用户个人信息(portrait)
     *
     * @param portraitUrl 头像地址
     * @param callback 回调
     */
    void updateUserSelfPortrait(String portraitUrl, ResultCallback<Void> callback);

    /**
     * 设置自动回复状态
     *
     * @param status 是否开启
     * @param callback 回调
     */
    void setAutoReplyStatus(boolean status, ResultCallback<Void> callback);

    /**
     * 获取自动回复相关状态
     *
     * @param callback 回调
     */
    void getAutoReplyStatus(ResultCallback<Boolean> callback);

}
