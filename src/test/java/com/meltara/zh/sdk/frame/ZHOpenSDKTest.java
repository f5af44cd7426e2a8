/*
 * Checks that ZHOpenSDK.init reports bad arguments both to the listener passed to init and to one
 * added through regInitListener, and that the SDK is left uninitialised. Heard records each
 * callback as one string, so the two lists can be compared with the expected errors in order.
 */
package com.meltara.zh.sdk.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.meltara.zh.sdk.baselib.api.ZHInitListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZHOpenSDKTest {

    static class Heard implements ZHInitListener {
        final List<String> got = new ArrayList<>();

        @Override
        public void onSuccess() {
            got.add("ok");
        }

        @Override
        public void onError(int errCode, String errStr) {
            got.add(errCode + " " + errStr);
        }
    }

    @Test
    public void initTellsListenersOfBadArguments() {
        Heard caller = new Heard();
        Heard registered = new Heard();
        // Registered before init and removed in finally, so an exception from init cannot leave
        // the listener registered.
        ZHOpenSDK.regInitListener(registered, true);
        try {
            ZHConfig config = new ZHConfig();
            config.channel = "example";
            // The first call has a null context. The second has a real context but an empty
            // channel. Each is expected to report error -1 once.
            ZHOpenSDK.init(null, config, caller);
            config.channel = "";
            ZHOpenSDK.init(RuntimeEnvironment.getApplication(), config, caller);
        } finally {
            ZHOpenSDK.regInitListener(registered, false);
        }
        List<String> expected = List.of("-1 Context和ZHConfig不可为空", "-1 ZHConfig中的渠道ID不可为空");
        // Both listeners must hear the same two errors in the same order, and neither may hear
        // onSuccess.
        assertEquals(expected, caller.got);
        assertEquals(expected, registered.got);
        assertFalse(ZHOpenSDK.isInitSuc());
    }
}
