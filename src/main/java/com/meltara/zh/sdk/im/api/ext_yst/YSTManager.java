package com.meltara.zh.sdk.im.api.ext_yst;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.user.model.IUser;

import java.util.HashMap;
import java.util.List;

/**
 * 一事通扩展
 */
public interface YSTManager {

    /**
     * 获取会话主题
     *
     * @param targetId 会话对方 id
     * @return 会话主题
     */
    Result<SessionTheme> getSessionTheme(long targetId);

    /**
     * 保存会话主题
     *
     * @param theme 会话主题
     * @return 结果
     */
    Result<Void> setSessionTheme(SessionTheme theme);

    /**
     * 搜索通讯录用户
     *
     * @param searchContent 搜索内容
     * @param searchCount   返回数量，小于 0 按 0 处理
     * @param callback      回调
     */
    void searchYSTUser(String searchContent, int searchCount, ResultCallback<List<IUser>> callback);

    /**
     * 刷新用户信息
     *
     * @param uid      用户 id
     * @param callback 回调
     */
    void refreshYSTUserInfo(long uid, ResultCallback<IUser> callback);

    /**
     * 扫码加群
     *
     * @param groupId        群 id
     * @param sourceUserId   分享二维码的用户 id
     * @param sourceUserName 分享二维码的用户名
     * @param selfName       自己的名称
     * @param callback       回调
     */
    void joinGroup(long groupId, long sourceUserId, String sourceUserName, String selfName, ResultCallback<Void> callback);

    /**
     * 解析群二维码
     *
     * @param codeId   二维码 id
     * @param callback 回调
     */
    void parseGroupQRInfo(String codeId, ResultCallback<IQRGroup> callback);

    /**
     * 获取群二维码
     *
     * @param groupId  群 id
     * @param callback 回调
     */
    void fetchGroupQR(long groupId, ResultCallback<String> callback);

    /**
     * 各类型群的数目
     *
     * @return 群类型到数目
     */
    Result<HashMap<Integer, Long>> getAllGroupTypes();

    /**
     * 透传消息列表
     *
     * @return 消息列表
     */
    Result<List<IMessage>> getExternalMessages();

    Result<Void> clearExternalMessages();

    /**
     * 网页阅读位置
     *
     * @param url 网页地址
     * @return 位置
     */
    Result<Integer> getWebPos(String url);

    Result<Void> putWebPos(String url, int pos, long time);

    /**
     * 删除早于 deadTime 的阅读位置
     *
     * @param deadTime 时间
     * @return 结果
     */
    Result<Void> deleteWebPos(long deadTime);
}
