/*
 * Empty deprecated interface; ZpubComponent uses it only as a Router registration key.
 */
package com.meltara.zh.sdk.pub.api;

@Deprecated
public interface SettingManager {
}
