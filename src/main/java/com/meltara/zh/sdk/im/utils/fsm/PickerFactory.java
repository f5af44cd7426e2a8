/*
 * Hands out one shared address picker per Type, building it on first request. CMP and ACP each get
 * the double-ring picker in the production environment and the single picker otherwise. The choice
 * is made once, so a later change to GlobalConf.ENV does not replace a cached picker.
 */
package com.meltara.zh.sdk.im.utils.fsm;

import com.meltara.zh.sdk.baselib.api.ZHEnvironment;
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.im.utils.fsm.base.IPicker;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class PickerFactory {

    public enum Type {
        ACP, CMP;
    }

    /**
     * ConcurrentHashMap rejects null keys, so get(null) throws NullPointerException at the first
     * lookup.
     */
    private static Map<Type, IPicker> cache = new ConcurrentHashMap<>();

    public static IPicker get(Type type) {

        if (cache.get(type) == null) {
            // The second null check under the lock stops two threads from building two pickers for
            // the same type.
            synchronized (IPicker.class) {
                if (cache.get(type) == null) {
                    IPicker picker;
                    switch (type) {
                        case CMP:
                            if (GlobalConf.ENV == ZHEnvironment.PRD) {
                                picker = new DoubleCmpPicker();
                            } else {
                                picker = new CmpPicker();
                            }
                            break;
                        case ACP:
                            if (GlobalConf.ENV == ZHEnvironment.PRD) {
                                picker = new DoubleAcpPicker();
                            } else {
                                picker = new AcpPicker();
                            }
                            break;
                        default:
                            throw new IllegalStateException("暂不支持该类型选择器：" + type);
                    }
                    cache.put(type, picker);
                }
            }
        }
        return cache.get(type);
    }
}
