package com.meltara.zh.sdk.pub;

import com.meltara.zh.sdk.pub.api.SettingManager;

/**
 * SettingManager的实现，接口已无方法，仅供ZpubComponent注册到路由
 */
@Deprecated
public class SettingManagerImpl implements SettingManager {
}
