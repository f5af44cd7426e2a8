package com.meltara.zh.sdk.im.logic.white;

import static org.junit.Assert.assertEquals;

import com.meltara.zh.sdk.Peer;
import com.meltara.zh.sdk.SdkHost;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.api.system.SystemManager;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zhserver.State;

@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {

    @Test
    public void loginAndLogout() throws Exception {
        State.User alice = SdkHost.login("Alice");
        SystemManager system = ZHOpenSDK.getManager(SystemManager.class);
        assertEquals(LoginStatus.CONNECT_SUCCESS, system.getLoginStatus().result());
        assertEquals(alice.id, system.getLoginUser().result().getId());
        try (Peer bob = new Peer(SdkHost.server(), SdkHost.server().state().addUser("bob-open-id", "bob-key", "Bob"))) {
            assertEquals(0, bob.pushes.size());
        }
        Object[] out = SdkHost.call(cb -> system.logout((ResultCallback) cb), 20000);
        assertEquals(0, out[0]);
        assertEquals(LoginStatus.OFFLINE_SELF, system.getLoginStatus().result());
    }
}
