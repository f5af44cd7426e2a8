package com.meltara.zh.sdk.im.api.avatar;

/**
 * 头像管理
 */
public interface AvatarManager {

    /**
     * 获取头像对象，同一 id 在使用期间返回同一对象
     *
     * @param actorId 用户、群或公众号 id
     * @return 头像对象
     */
    AvatarObj getAvatar(long actorId);
}
