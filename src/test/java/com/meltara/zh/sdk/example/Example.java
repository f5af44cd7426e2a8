package com.meltara.zh.sdk.example;

import com.meltara.zh.sdk.SdkHost;
import com.meltara.zh.sdk.frame.ZHOpenSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zhserver.ZhServer;

/**
 * The README's example: starts the SDK as an app would, under Robolectric as its Android host, with
 * the stand-in servers on this machine, and prints what each step returned. Run it with the command
 * the README gives.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        ZhServer server = SdkHost.server();
        SdkHost.useServer(RuntimeEnvironment.getApplication(), server);
        System.out.println("stand-in servers: CMP " + server.getCmpAddress() + ", ACP " + server.getAcpAddress());

        SdkHost.start(SdkHost.config(), 60000);
        System.out.println("init: " + (SdkHost.initCode == null ? "no answer"
                : SdkHost.initCode == 0 ? "success" : "error " + SdkHost.initCode + " " + SdkHost.initMsg));
        System.out.println("isInitSuc: " + ZHOpenSDK.isInitSuc());
        for (Class<?> manager : SdkHost.MANAGERS) {
            System.out.println("getManager(" + manager.getSimpleName() + "): "
                    + ZHOpenSDK.getManager(manager).getClass().getName());
        }
        // jobs: each area's steps, in order (one line each)
        SystemSteps.run(server);
        FriendSteps.run(server);
        GroupSteps.run(server);
        MessageSteps.run(server);
        SessionSteps.run(server);
        PublicSteps.run(server);
        AttachmentSteps.run(server);
        // The stand-in stays up until the JVM ends: stopped earlier, the logged-in SDK would go
        // looking for another server.
    }
}
