/*
 * A string key-value configuration store with lookup with a default, put, remove, clear, and list
 * or map views.
 */
package com.meltara.zh.sdk.baselib.api;

import java.util.List;
import java.util.Map;

public interface IConfigModule {

    int clear();

    String getString(String key, String defaultValue);

    List<IConfigItem> getList();

    int remove(String key);

    boolean put(String key, String object);

    Map<String, String> getMap();

}
