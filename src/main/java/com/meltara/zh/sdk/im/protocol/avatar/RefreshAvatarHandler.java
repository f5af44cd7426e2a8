package com.meltara.zh.sdk.im.protocol.avatar;

/**
 * @description: 从服务器刷新用户头像，响应处理
 */
public interface RefreshAvatarHandler {

    /**
     * 请求成功
     *
     * @param actorId  用户id 或群id
     * @param avatarId 头像id
     * @param avatar   头像图片数据
     */
    void onSuccess(long actorId, String avatarId, byte[] avatar);

    /**
     * 请求失败
     *
     * @param errNo 错误码
     * @param errMsg     错误信息
     */
    void onFail(int errNo, String errMsg);
}
