package com.meltara.zh.sdk.im.api.ext_cmb;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ZHEnvironment;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublic;

/**
 * 招行扩展
 */
public interface CMBManager {

    /**
     * 本地缓存的订阅号信息
     *
     * @param targetId 订阅号 id
     * @return 订阅号
     */
    Result<IPublic> getLocalPublicInfo(long targetId);

    /**
     * 切换环境，并清除已加载的服务器配置
     *
     * @param env 环境
     * @return 结果
     */
    Result<Void> setEnvironment(ZHEnvironment env);
}
