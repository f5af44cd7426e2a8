package com.meltara.zh.sdk.pub;

/**
 * pub组件对外的处理者标识，由ZpubComponent实现
 */
public interface PubHandler {
}
