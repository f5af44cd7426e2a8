/*
 * Checks SDK start-up from end to end under Robolectric. SdkHost.start brings the SDK up and
 * records the init result code and message. After that, every manager class in SdkHost.MANAGERS
 * must resolve to a real implementation. The test then calls ZHOpenSDK.init again on the same
 * application and expects success. Finally it gives the process a name ending in
 * SdkHost.CORE_SUFFIX, where init must fail with -1. That last step leaves isInitSuc false, so any
 * check placed after it would see a failed SDK.
 */
package com.meltara.zh.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meltara.zh.sdk.baselib.api.ZHInitListener;
import com.meltara.zh.sdk.frame.ZHOpenSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void initStartsBothSidesAndHandsOutEveryManager() throws Exception {
        // Waits up to 60000 ms for init. SdkHost.initMsg is the assertion message, so a non-zero
        // initCode reports the reason.
        SdkHost.start(SdkHost.config(), 60000);
        assertEquals(SdkHost.initMsg, Integer.valueOf(0), SdkHost.initCode);
        assertTrue(ZHOpenSDK.isInitSuc());
        // Both checks are needed. A java.lang.reflect.Proxy built for the interface would also
        // pass isInstance, so the proxy test is what rejects it.
        for (Class<?> manager : SdkHost.MANAGERS) {
            Object impl = ZHOpenSDK.getManager(manager);
            // A manager nobody registered comes back as the Router's faked proxy.
            assertFalse(manager.getName(), Proxy.isProxyClass(impl.getClass()));
            assertTrue(manager.isInstance(impl));
        }

        // A second init finds the components registered and reports success again.
        int[] second = {-100};
        // The cell starts at -100, a value neither callback writes, so the wait below can tell
        // "not called yet" apart from any real result.
        ZHOpenSDK.init(RuntimeEnvironment.getApplication(), SdkHost.config(), listener(second));
        SdkHost.idleUntil(() -> second[0] != -100, 10000);
        assertEquals(0, second[0]);

        // Init from any process but the main one is refused at once.
        Application app = RuntimeEnvironment.getApplication();
        SdkHost.setProcess(app, app.getPackageName() + SdkHost.CORE_SUFFIX);
        int[] other = {-100};
        ZHOpenSDK.init(app, SdkHost.config(), listener(other));
        // There is no idle wait here, so onError must already have run inside init before init
        // returned.
        assertEquals(-1, other[0]);
        assertFalse(ZHOpenSDK.isInitSuc());
    }

    /**
     * Adapts ZHInitListener to a one-element int cell: onSuccess stores 0 and onError stores the
     * SDK's error code.
     */
    private static ZHInitListener listener(int[] code) {
        return new ZHInitListener() {
            @Override
            public void onSuccess() {
                code[0] = 0;
            }

            @Override
            public void onError(int errCode, String errStr) {
                code[0] = errCode;
            }
        };
    }
}
