/*
 * Runs the CMB, keyboard and YST managers against the in-process test server that SdkHost logs
 * into, under Robolectric. Each test logs in a named user, seeds the server's State directly, and
 * then calls the manager under test. Calls return either a Result at once or, through
 * SdkHost.call, an Object array whose index 0 holds the callback's code and index 1 its result.
 * Effects that arrive later, such as a follow or a pushed message, are awaited with
 * SdkHost.idleUntil before the local copy is read. The first test changes the global environment
 * and the login, and puts both back in a finally block.
 */
package com.meltara.zh.sdk.im.logic.white;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meltara.zh.sdk.SdkHost;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHEnvironment;
import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.db.config.ZhInnerConfig;
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.api.ext_cmb.BoardMenuGroup;
import com.meltara.zh.sdk.im.api.ext_cmb.CMBManager;
import com.meltara.zh.sdk.im.api.ext_yst.BoardMenuInfo;
import com.meltara.zh.sdk.im.api.ext_yst.KeyboardManager;
import com.meltara.zh.sdk.im.api.ext_yst.SessionTheme;
import com.meltara.zh.sdk.im.api.ext_yst.YSTManager;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.publicplatform.PublicManager;
import com.meltara.zh.sdk.im.api.system.SystemManager;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.system.model.LoginInfo;
import com.meltara.zh.sdk.im.api.user.model.IUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import zhserver.State;
import zhserver.ZhServer;

@RunWith(RobolectricTestRunner.class)
public class ExtrasJobsTest {

    @Test
    public void cmbLocalPublicInfoAndEnvironment() throws Exception {
        SdkHost.login("Ann");
        ZhServer server = SdkHost.server();
        State.PublicAccount p = server.state().addPublic("Card News");
        CMBManager cmb = ZHOpenSDK.getManager(CMBManager.class);
        // The public account is not followed yet, so the local store has nothing for it and a code
        // other than success comes back; only after the follow does the same call succeed.
        assertEquals(204003, cmb.getLocalPublicInfo(p.id).code());
        Object[] out = SdkHost.call(cb -> ZHOpenSDK.getManager(PublicManager.class).follow(p.id, true, (ResultCallback) cb), 20000);
        assertEquals(0, out[0]);
        // The follow callback can return before the account's info is stored locally, so the test
        // waits up to 10 seconds for the local read to succeed.
        assertTrue(SdkHost.idleUntil(() -> cmb.getLocalPublicInfo(p.id).isSuc(), 10000));
        assertEquals("Card News", cmb.getLocalPublicInfo(p.id).result().getName());

        // The server config is fetched before the switch so that its cmplist entry can be read
        // after setEnvironment has run.
        ZhInnerConfig serverConfig = ZhInnerConfig.getServerConfig(ZHOpenSDK.getAppContext());
        // The starting environment is kept so the finally block can restore it whatever assertion
        // fails.
        ZHEnvironment before = GlobalConf.ENV;
        try {
            assertTrue(cmb.setEnvironment(ZHEnvironment.UAT).isSuc());
            assertEquals(ZHEnvironment.UAT, GlobalConf.ENV);
            assertEquals("", serverConfig.getString("cmplist", ""));
            // The pickers' setting keeps the next login on this machine.
            SystemManager system = ZHOpenSDK.getManager(SystemManager.class);
            // Logging out and then logging in a new user after the switch shows that the changed
            // environment still reaches the same test server.
            assertEquals(0, SdkHost.call(cb -> system.logout((ResultCallback) cb), 20000)[0]);
            State.User ben = server.state().addUser("ben-open-id", "ben-key", "Ben");
            out = SdkHost.call(cb -> system.login(new LoginInfo(ben.openId, ben.signKey.getBytes(), "example"), (ResultCallback) cb), 30000);
            // Index 1 of the callback array is used as the assertion message, so a failed login
            // reports its detail.
            assertEquals(String.valueOf(out[1]), 0, out[0]);
            assertTrue(SdkHost.idleUntil(() -> system.getLoginStatus().result() == LoginStatus.CONNECT_SUCCESS, 20000));
        } finally {
            cmb.setEnvironment(before);
            // The SDK's app context is pointed back at this test server after the environment
            // round trip.
            SdkHost.useServer(ZHOpenSDK.getAppContext(), server);
        }
    }

    /**
     * Every menu built here belongs to system crm and has session types "1,2". That is why a
     * lookup by session type "1" or "2" finds it, while type "3" gets error 204037.
     */
    private static BoardMenuInfo menu(String id, String title) {
        BoardMenuInfo m = new BoardMenuInfo();
        m.setSystemID("crm");
        m.setMenuID(id);
        m.setTitle(title);
        m.setIcon("icon.png");
        m.setTargetUrl("cmbmobileoa://crm/" + id);
        m.setSessionTypes("1,2");
        return m;
    }

    @Test
    public void keyboardPluginMenus() throws Exception {
        State.User me = SdkHost.login("Ben");
        State state = SdkHost.server().state();
        State.Group team = state.addGroup("Team", me.id);
        // Two plugins are seeded for the group: Pay, with a target url and an icon string, and
        // Sign, with a single entry in its allowed set.
        State.Plugin pay = new State.Plugin(11);
        pay.title = "Pay";
        pay.url = "cmbmobileoa://pay";
        pay.icon = "AAEC";
        State.Plugin sign = new State.Plugin(12);
        sign.title = "Sign";
        sign.allowed.add(1L);
        state.plugins.put(team.id, List.of(pay, sign));
        KeyboardManager kb = ZHOpenSDK.getManager(KeyboardManager.class);

        // Of the two seeded plugins, the refresh returns only Pay in index 1 of the callback
        // array.
        List<?> got = (List<?>) SdkHost.call(cb -> kb.refreshKeyBoardMenus(team.id, me.id, (ResultCallback) cb), 20000)[1];
        assertEquals(1, got.size());
        assertEquals("cmbmobileoa://pay", ((BoardMenuInfo) got.get(0)).getTargetUrl());
        // fetchKeyBoardMenus reads back the copy that the refresh stored locally, together with a
        // positive refresh time. The stored entry carries icon bytes built from the plugin's icon
        // string, and the assertion fixes their length at three.
        BoardMenuGroup local = kb.fetchKeyBoardMenus(team.id, me.id).result();
        assertEquals(1, local.getInfoList().size());
        assertEquals(3, local.getInfoList().get(0).getIconData().length);
        assertTrue(local.getRefreshTime() > 0);
        // The permission check gives true for plugin 11 and false for plugin 12. With group id 0
        // it fails with code 204042 at index 0 instead.
        assertEquals(true, SdkHost.call(cb -> kb.getPluginsPermissionValidation(team.id, me.id, 11, (ResultCallback) cb), 20000)[1]);
        assertEquals(false, SdkHost.call(cb -> kb.getPluginsPermissionValidation(team.id, me.id, 12, (ResultCallback) cb), 20000)[1]);
        assertEquals(204042, SdkHost.call(cb -> kb.getPluginsPermissionValidation(0, me.id, 11, (ResultCallback) cb), 20000)[0]);

        assertTrue(kb.addKeyBoardMenu(menu("scan", "Scan")).isSuc());
        // The first add succeeds and this second one is refused with 214033, so only Scan is
        // stored.
        assertEquals(214033, kb.addKeyBoardMenu(menu("long", "Too long")).code());
        assertEquals("Scan", kb.getkeyBoardMenus("2", "crm").result().get(0).getTitle());
        assertEquals(204037, kb.getkeyBoardMenus("3", "crm").code());
        // The first list passed to deleteAndUpdate rewrites the stored Scan title. The second call
        // passes the same menu as the second list, which deletes it, so the lookup then fails with
        // 204037.
        assertTrue(kb.deleteAndUpdate(List.of(menu("scan", "Scn2")), null).isSuc());
        assertEquals("Scn2", kb.getkeyBoardMenus("1", "crm").result().get(0).getTitle());
        assertTrue(kb.deleteAndUpdate(null, List.of(menu("scan", "Scn2"))).isSuc());
        assertEquals(204037, kb.getkeyBoardMenus("1", "crm").code());
    }

    @Test
    public void ystThemeUsersExternalMessagesAndWebPositions() throws Exception {
        State.User me = SdkHost.login("Cat");
        ZhServer server = SdkHost.server();
        State.User quinn = server.state().addUser("quinn-open-id", "quinn-key", "Quinn");
        YSTManager yst = ZHOpenSDK.getManager(YSTManager.class);

        // The theme is set twice for Quinn. The second set replaces the first, so "Sky" is read
        // back, and Cat, who has no theme, gets a result that is not successful.
        SessionTheme theme = new SessionTheme();
        theme.userId = quinn.id;
        theme.name = "Sea";
        assertTrue(yst.setSessionTheme(theme).isSuc());
        theme.name = "Sky";
        assertTrue(yst.setSessionTheme(theme).isSuc());
        assertEquals("Sky", yst.getSessionTheme(quinn.id).result().name);
        assertFalse(yst.getSessionTheme(me.id).isSuc());

        List<?> found = (List<?>) SdkHost.call(cb -> yst.searchYSTUser("Quinn", 5, (ResultCallback) cb), 20000)[1];
        assertEquals(quinn.id, ((IUser) found.get(0)).getId());
        // A second user whose name also matches is added, so the search with limit 1 shows that
        // the count argument caps the list.
        server.state().addUser("quinn-two-id", "quinn-key", "Quinn Two");
        assertEquals(1, ((List<?>) SdkHost.call(cb -> yst.searchYSTUser("Quinn", 1, (ResultCallback) cb), 20000)[1]).size());
        // A search with no match returns an empty list, not an error code.
        assertEquals(List.of(), SdkHost.call(cb -> yst.searchYSTUser("Nobody", 5, (ResultCallback) cb), 20000)[1]);
        // Renaming the user in server State and then refreshing shows that refreshYSTUserInfo
        // fetches the name from the server, not from the local copy.
        quinn.name = "Quinn Lee";
        assertEquals("Quinn Lee", ((IUser) SdkHost.call(cb -> yst.refreshYSTUserInfo(quinn.id, (ResultCallback) cb), 20000)[1]).getName());
        assertEquals(205015, SdkHost.call(cb -> yst.searchYSTUser("", 5, (ResultCallback) cb), 20000)[0]);

        // An outside system's message (type 65) as the server pushes it.
        CinRequest push = new CinRequest((byte) 2);
        // Header 1 carries Quinn's id, which is later read back as the sender. Header 5 holds a
        // new hex UUID as bytes, header 10 the message type, and header 21 the server's next
        // sequence number.
        push.addHeader(new CinHeader((byte) 1, quinn.id));
        push.addHeader(new CinHeader((byte) 5, CinHelper.toByteArray(CinHelper.getHexUUID())));
        push.addHeader(new CinHeader((byte) 10, 65L));
        push.addHeader(new CinHeader((byte) 21, server.state().nextSeq()));
        // The inner message, holding a title header and a text body, is serialized into the outer
        // request's body.
        CinMessage item = new CinMessage((byte) 2);
        item.addHeader(new CinHeader((byte) 1, "Notice"));
        item.addBody(new CinBody("Your card is ready"));
        push.addBody(item.toBytes());
        assertTrue(server.push(me.id, push, null));
        // The push is handled off the test thread, so the test waits until the external message
        // list can be read successfully.
        assertTrue(SdkHost.idleUntil(() -> yst.getExternalMessages().isSuc(), 10000));
        Result<List<IMessage>> external = yst.getExternalMessages();
        assertEquals(1, external.result().size());
        assertEquals(quinn.id, external.result().get(0).getSenderId());
        // After the clear, reading the list gives code -1 rather than an empty result.
        assertTrue(yst.clearExternalMessages().isSuc());
        assertEquals(-1, yst.getExternalMessages().code());

        // The page position 120 is stored under the url together with 1000. Deleting with that
        // same 1000 removes it, so the next read gives -1.
        assertTrue(yst.putWebPos("http://127.0.0.1/page", 120, 1000).isSuc());
        assertEquals(Integer.valueOf(120), yst.getWebPos("http://127.0.0.1/page").result());
        assertTrue(yst.deleteWebPos(1000).isSuc());
        assertEquals(-1, yst.getWebPos("http://127.0.0.1/page").code());
    }
}
