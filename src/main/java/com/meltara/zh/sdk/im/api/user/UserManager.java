package com.meltara.zh.sdk.im.api.user;

import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.user.model.IUser;

import java.util.List;

/**
 * 用户信息管理
 */
public interface UserManager {
    /**
     * 根据openId查询用户信息
     *
     * @param openId 用户openId
     * @param callback 回调
     */
    void fetchOpenUserInfo(String openId, ResultCallback<IUser> callback);

    /**
     * 根据用户id查询用户信息
     *
     * @param userId 用户id
     * @param callback 回调
     */
    void fetchUserInfo(long userId, ResultCallback<IUser> callback);

    /**
     * 批量查询用户信息
     *
     * @param userIds        用户id列表
     * @param callback 回调
     */
    void fetchUserInfos(List<Long> userIds, ResultCallback<UserInfoResult<Long>> callback);

    /**
     * 批量查询用户信息
     *
     * @param openIds 用户openid列表
     * @param callback 回调
     */
    void fetchOpenUserInfos(List<String> openIds, ResultCallback<UserInfoResult<String>> callback);

    /**
     * 刷新指定用户基本信息
     *
     * @param openId 用户id，一般为openId
     * @param callback 回调
     */
    void refreshUserInfo(String openId, ResultCallback<IUser> callback);

    /**
     * 批量刷新用户基本信息
     *
     * @param openIds 用户id列表，一般为openId
     * @param callback 回调
     */
    void refreshUserInfos(List<String> openIds, ResultCallback<UserInfoResult<String>> callback);

    /**
     * 监听用户信息更新
     *
     * @param userId 用户ID
     * @return 观察者
     */
    Observation<IUser> observeUserInfoUpdate(long userId);
}
