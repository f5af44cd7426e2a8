/*
 * Base for the client: keeps a thread-safe map of locally registered modules by interface class,
 * plus the class loader used for service proxies, and leaves init to subclasses.
 */
package com.meltara.zh.sdk.im.framework;

import android.content.Context;

import com.meltara.zh.sdk.baselib.api.ZHInitListener;
import com.meltara.zh.sdk.frame.ZHConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

abstract class ZHBaseClient {
    private static final ClassLoader mLoader = ZHBaseClient.class.getClassLoader();
    protected final Map<Class<?>, Object> modules = Collections.synchronizedMap(new HashMap<Class<?>, Object>());

    protected ZHBaseClient() {

    }

    static ClassLoader loader() {
        return mLoader;
    }

    /**
     * Null modules are skipped, so getManager returns null for their class.
     */
    protected <T, B extends T> void register(Class<T> clazz, B module) {
        if (module != null) {
            modules.put(clazz, module);
        }
    }

    protected abstract void init(Context context, ZHConfig config, final ZHInitListener initListener);
}
