package com.meltara.zh.sdk.frame.component;

import android.content.Context;

import com.meltara.zh.sdk.baselib.api.ZHInitListener;
import com.meltara.zh.sdk.frame.ZHConfig;

/**
 * @description SDK内部组件接口
 */
public interface IComponent {

    /**
     * 组件初始化
     */
    void onCreate(Context context, ZHConfig config, ZHInitListener listener);

    /**
     * 组件停止
     */
    void onStop(ZHInitListener listener);

}
