/*
 * Checks the order in which the CMP picker hands out addresses in the ST environment. The mock
 * address comes first, then the entries of the configured cmplist. A failed result moves the
 * picker on, a successful one keeps it where it is, and reset starts over. The picker, the mock,
 * the list and ENV are all shared statics or stored config, so each is saved and then put back
 * afterwards.
 */
package com.meltara.zh.sdk.im.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.meltara.zh.sdk.baselib.api.ZHEnvironment;
import com.meltara.zh.sdk.baselib.db.config.ZhInnerConfig;
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.im.framework.BlackSide;
import com.meltara.zh.sdk.im.utils.fsm.PickerFactory;
import com.meltara.zh.sdk.im.utils.fsm.base.IPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The CMP address picker in ST, fed only loopback addresses; nothing is connected to.
 */
@RunWith(RobolectricTestRunner.class)
public class CmpPickerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void mockFirstThenConfiguredListOnFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ZHEnvironment env = GlobalConf.ENV;
        // ENV is a static shared by every test, so the outer finally puts the saved value back.
        GlobalConf.ENV = ZHEnvironment.ST;
        try (BlackSide ignored = new BlackSide(app)) {
            // A picker of its own, so neither this test nor a started SDK sees the other's state.
            Field field = PickerFactory.class.getDeclaredField("cache");
            field.setAccessible(true);
            Map<PickerFactory.Type, IPicker> cache = (Map<PickerFactory.Type, IPicker>) field.get(null);
            // Removing the cached CMP picker makes PickerFactory.get build a new one that reads
            // the mock and list set below. The removed picker goes back into the cache in the
            // finally.
            IPicker savedPicker = cache.remove(PickerFactory.Type.CMP);
            String[] savedMock = CmpConf.getMock();
            String saved = ZhInnerConfig.getServerConfig(app).getString("cmplist", "");
            CmpConf.setMock("127.0.0.1:7001");
            // The mock's address again in the list is offered only once per round.
            ZhInnerConfig.getServerConfig(app).put("cmplist", "127.0.0.1:7002,127.0.0.1:7001,127.0.0.1:7003");
            try {
                IPicker picker = PickerFactory.get(PickerFactory.Type.CMP);
                assertEquals("127.0.0.1:7001", picker.getAddress());
                picker.fireResult(false);
                assertEquals("127.0.0.1:7002", picker.getAddress());
                // A success keeps the current address, so 7002 is returned again rather than the
                // next entry.
                picker.fireResult(true);
                assertEquals("127.0.0.1:7002", picker.getAddress());
                picker.fireResult(false);
                // After 7002 fails, the list's second entry, 7001, is passed over, so the round
                // runs 7001, 7002, 7003.
                assertEquals("127.0.0.1:7003", picker.getAddress());
                // A new round starts from the mock again.
                picker.reset();
                assertEquals("127.0.0.1:7001", picker.getAddress());
            } finally {
                // getMock gives an array or null, so either its first entry or null is set back.
                CmpConf.setMock(savedMock == null ? null : savedMock[0]);
                ZhInnerConfig.getServerConfig(app).put("cmplist", saved);
                // The picker built here is dropped, so a later get sees either the saved picker or
                // builds a fresh one.
                cache.remove(PickerFactory.Type.CMP);
                if (savedPicker != null) {
                    cache.put(PickerFactory.Type.CMP, savedPicker);
                }
            }
        } finally {
            GlobalConf.ENV = env;
        }
    }
}
