package com.meltara.zh.sdk.im.api.avatar;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

/**
 * 一个用户、群或公众号的头像
 */
public interface AvatarObj {

    long actorId();

    /**
     * @return 当前头像信息，尚未查到时为 null
     */
    AvatarInfo getInfo();

    /**
     * @return 本地头像文件路径，没有时为 null
     */
    String localPath();

    /**
     * 从服务器刷新头像
     *
     * @param resultCallback 回调
     */
    void refresh(ResultCallback<AvatarInfo> resultCallback);

    /**
     * 监听头像变化
     *
     * @param updateIfNeed 有观察者时，是否在头像信息更新后自动下载新头像
     * @return 观察者
     */
    AvatarObservation observe(boolean updateIfNeed);
}
