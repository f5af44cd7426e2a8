/*
 * Checks that ConfigManager's updateConfig fetches the server config from a ZhServer and stores
 * the address lists from it. It also checks that the stored log control settings are applied, and
 * that clearConfig empties them again. The pub component is registered on its own, and the config
 * URL is written as a user config row before any update is asked for.
 */
package com.meltara.zh.sdk.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.meltara.zh.sdk.SdkHost;
import com.meltara.zh.sdk.baselib.api.ZHInitListener;
import com.meltara.zh.sdk.baselib.db.compact.UserConfigTable;
import com.meltara.zh.sdk.baselib.db.config.ZhInnerConfig;
import com.meltara.zh.sdk.baselib.log.LogType;
import com.meltara.zh.sdk.baselib.log.ctrl.LogCtrl;
import com.meltara.zh.sdk.frame.ZHConfig;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.frame.router.Router;
import com.meltara.zh.sdk.pub.api.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zhserver.ZhServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    /** Registers the pub component alone, as ZHOpenSDK.init does for each component. */
    private static String registerPub(Application app) {
        ZHConfig config = new ZHConfig();
        config.channel = "example";
        // A one-element array lets the anonymous listener store a result the method can return. It
        // stays null if neither callback ran before registerComponent returned.
        String[] heard = new String[1];
        Router.registerComponent("com.meltara.zh.sdk.pub.ZpubComponent", app, config, new ZHInitListener() {
            @Override
            public void onSuccess() {
                heard[0] = "ok";
            }

            @Override
            public void onError(int errCode, String errStr) {
                heard[0] = errCode + " " + errStr;
            }
        });
        return heard[0];
    }

    @Test
    public void updateConfigStoresServerConfigAndClearConfigRemovesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ZhServer server = new ZhServer();
        server.start();
        try {
            // ConfigObv's only effect: the log controls are read again from the server config.
            server.state().config.put("error_logcl", "{\"interval\":61,\"logCount\":7,\"logSaveDays\":3,\"isUpload\":\"2\"}");
            // The listener's result is ignored here. The test relies only on the manager being
            // reachable through ZHOpenSDK afterwards.
            registerPub(app);
            ConfigManager manager = ZHOpenSDK.getManager(ConfigManager.class);
            ZhInnerConfig serverConfig = ZhInnerConfig.getServerConfig(app);
            ContentValues row = new ContentValues();
            row.put(UserConfigTable.USER_KEY, ConfigManagerImpl.KEY_CONFIG_URL);
            row.put(UserConfigTable.USER_VALUE, server.getConfigUrl());
            // This user config row is what points updateConfig at this server's config URL.
            app.getContentResolver().insert(UserConfigTable.getContentUri(), row);
            LogCtrl errCtrl = LogCtrl.inst(LogType.error);
            // Checked first, so the later wait proves that the update set the interval rather than
            // finding it already set.
            assertNotEquals(61000, errCtrl.getInterval());

            manager.updateConfig(3);
            // The interval changes some time after updateConfig returns. idleUntil's result is
            // asserted true once the interval reaches 61000, with 10000 as its limit.
            assertTrue(SdkHost.idleUntil(() -> errCtrl.getInterval() == 61000, 10000));
            assertEquals(server.getCmpAddress(), serverConfig.getString("cmplist", ""));
            assertEquals(server.getAcpAddress(), serverConfig.getString("acplist", ""));

            // Both the address list and the log control entry read back as the default empty
            // string afterwards.
            manager.clearConfig();
            assertEquals("", serverConfig.getString("cmplist", ""));
            assertEquals("", serverConfig.getString("error_logcl", ""));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop();
        }
    }
}
