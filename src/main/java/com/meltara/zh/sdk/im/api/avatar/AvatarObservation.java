package com.meltara.zh.sdk.im.api.avatar;

import com.meltara.zh.sdk.baselib.api.EventObserver;
import com.meltara.zh.sdk.baselib.api.Observation;

/**
 * 头像的观察者，设置 null 即取消监听
 */
public interface AvatarObservation extends Observation<AvatarInfo> {

    /**
     * @param observer     观察者
     * @param firstCurrent 是否先收到一次当前的头像信息
     */
    void setObserver(EventObserver<AvatarInfo> observer, boolean firstCurrent);

    /**
     * @return 所属头像
     */
    AvatarObj avatar();
}
