/*
 * Contract for refreshing configuration from a given version, or for clearing it.
 */
package com.meltara.zh.sdk.pub.api;

public interface ConfigManager {
    void updateConfig(long initVersion);

    void clearConfig();
}
