/*
 * Exercises the SDK's system and user managers end to end under Robolectric, against the server
 * returned by SdkHost.server(), whose State the tests read and change directly. Each test logs a
 * user in, or starts the SDK and logs in itself, and registers observers that collect events into
 * CopyOnWriteArrayLists because callbacks arrive on other threads. It then triggers an SDK call or
 * a server-side change and polls with SdkHost.idleUntil until the expected event or state appears.
 * The static helpers count the requests the server has recorded in state().received, filtered by
 * method and event, and count Robolectric log lines, so tests can check how many round trips a
 * call made. Tests that change server settings or handlers restore them in finally blocks.
 */
package com.meltara.zh.sdk.im.logic.white;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.meltara.zh.sdk.SdkHost;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.api.ext_yst.TestManager;
import com.meltara.zh.sdk.im.api.system.SystemManager;
import com.meltara.zh.sdk.im.api.system.SystemManagerExt;
import com.meltara.zh.sdk.im.api.system.constant.AppState;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.system.constant.OfflineMSGNotice;
import com.meltara.zh.sdk.im.api.system.constant.OutSysId;
import com.meltara.zh.sdk.im.api.system.constant.PCNotice;
import com.meltara.zh.sdk.im.api.system.constant.PcOnlineStatus;
import com.meltara.zh.sdk.im.api.system.constant.SystemNotice;
import com.meltara.zh.sdk.im.api.system.model.LoginInfo;
import com.meltara.zh.sdk.im.api.user.UserInfoResult;
import com.meltara.zh.sdk.im.api.user.UserManager;
import com.meltara.zh.sdk.im.api.user.UserManagerExt;
import com.meltara.zh.sdk.im.api.user.model.IUser;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.system.AppStateWatcher;
import com.meltara.zh.sdk.im.utils.CmpConf;
import com.meltara.zh.sdk.pub.api.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import zhserver.State;
import zhserver.ZhServer;

@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {

    /**
     * Lets helpers and lambdas reach the State without handling a checked exception; any failure
     * becomes an IllegalStateException that fails the calling test.
     */
    private static State state() {
        try {
            return SdkHost.server().state();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Registers a new server-side user whose open id is a random UUID with its dashes removed (32
     * hex characters), whose sign key is name + "-key" and whose display name is name; the random
     * id keeps users made by different tests apart.
     */
    private static State.User newUser(String name) {
        return state().addUser(UUID.randomUUID().toString().replace("-", ""), name + "-key", name);
    }

    /** Card requests (15/3) the stand-in has received that ask for one of these users. */
    private static long cardsAsked(long... ids) {
        // Counts requests, not users, so a request naming two of the ids counts once; header 22
        // values are compared as decimal strings, e.g. id 42 matches a header whose string is
        // "42".
        return received(15, 3).stream().filter(r -> r.getHeaders((byte) 22).stream()
                .anyMatch(h -> Arrays.stream(ids).anyMatch(id -> String.valueOf(id).equals(h.getString())))).count();
    }

    /** Requests of this method/event the stand-in has received so far. */
    private static List<CinRequest> received(int method, long event) {
        // Reads received under the State monitor, the same lock the tests take when they change
        // State fields, and copies the matches into a new list so callers work on a snapshot after
        // the lock is released.
        synchronized (state()) {
            // The 0xFF mask compares the method as an unsigned 0..255 value, so a method byte of
            // 0x90 matches 144, not -112.
            return state().received.stream().filter(r -> (r.getMethod() & 0xFF) == method && r.getEvent() == event)
                    .collect(Collectors.toList());
        }
    }

    /**
     * Counts entries logged under exactly this tag whose message contains text; entries accumulate
     * during the test, so the expected counts are running totals.
     */
    private static long logCount(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void loginWithEventsWrongLoginAndLogout() throws Exception {
        // Starts the SDK and points it at the shared server, because this test drives system.login
        // itself instead of going through SdkHost.login.
        SdkHost.ensureStarted();
        SdkHost.useServer(ZHOpenSDK.getAppContext(), SdkHost.server());
        SystemManager system = ZHOpenSDK.getManager(SystemManager.class);
        // Logs out a user left signed in before this test, so the event list below starts from a
        // clean login.
        if (system.getLoginStatus().result() == LoginStatus.CONNECT_SUCCESS) {
            SdkHost.call(cb -> system.logout((ResultCallback) cb), 20000);
        }
        // A thread-safe list, because the observer adds to it on SDK threads while the test thread
        // polls and reads it.
        List<LoginStatus> events = new CopyOnWriteArrayList<>();
        system.observeLoginStatusChange().setObserver(e -> events.add(e.getLoginStatus()));
        State.User alice = newUser("Alice");

        // A refused login moves the ACP address picker on; the retry with the right key still
        // reaches this machine.
        Object[] out = SdkHost.call(cb -> system.login(new LoginInfo(alice.openId, "wrong".getBytes(), "example"), (ResultCallback) cb), 20000);
        // A wrong sign key fails with 206004 and a message carrying "[ErrType:12]"; the failure is
        // still reported to the observer as CONNECT_FAILED, and IN_AUTH is always the first
        // status.
        assertEquals(206004, out[0]);
        assertTrue((String) out[1], ((String) out[1]).contains("[ErrType:12]"));
        assertTrue(SdkHost.idleUntil(() -> events.contains(LoginStatus.CONNECT_FAILED), 5000));
        assertEquals(LoginStatus.IN_AUTH, events.get(0));

        // Cleared so the exact status sequence of the successful login can be compared below.
        events.clear();
        out = SdkHost.call(cb -> system.login(new LoginInfo(alice.openId, alice.signKey.getBytes(), "example"), (ResultCallback) cb), 20000);
        assertEquals(String.valueOf(out[1]), 0, out[0]);
        assertTrue(SdkHost.idleUntil(() -> events.contains(LoginStatus.CONNECT_SUCCESS), 5000));
        // After clearing, the successful login records exactly these three states in this order
        // and nothing else.
        assertEquals(Arrays.asList(LoginStatus.IN_AUTH, LoginStatus.CONNECTING, LoginStatus.CONNECT_SUCCESS), events);
        assertEquals(LoginStatus.CONNECT_SUCCESS, system.getLoginStatus().result());
        assertEquals(alice.id, system.getLoginUser().result().getId());
        // The server holds a live connection for Alice's id once the login is complete.
        assertNotNull(state().connection(alice.id));

        out = SdkHost.call(cb -> system.logout((ResultCallback) cb), 20000);
        assertEquals(0, out[0]);
        // Logout reports OFFLINE_SELF. After it, getLoginUser fails with 206001, and the server
        // drops the connection, which is polled for because the close is seen asynchronously.
        assertTrue(SdkHost.idleUntil(() -> events.contains(LoginStatus.OFFLINE_SELF), 5000));
        assertEquals(LoginStatus.OFFLINE_SELF, system.getLoginStatus().result());
        assertEquals(206001, system.getLoginUser().code());
        assertTrue(SdkHost.idleUntil(() -> state().connection(alice.id) == null, 5000));
    }

    @Test
    public void kickedByTheServerGoesOfflineForce() throws Exception {
        // SdkHost.login returns the server-side user, whose id the kick below needs.
        State.User me = SdkHost.login("Kicked");
        SystemManager system = ZHOpenSDK.getManager(SystemManager.class);
        List<String> tips = new CopyOnWriteArrayList<>();
        // Only OFFLINE_FORCE events are kept, together with their tips text, so other status
        // changes during the test don't affect the check.
        system.observeLoginStatusChange().setObserver(e -> {
            if (e.getLoginStatus() == LoginStatus.OFFLINE_FORCE) {
                tips.add(e.getTips());
            }
        });
        // The reason passed to the server's kick arrives unchanged as the event's tips, and the
        // SDK then treats the user as logged out (206001).
        assertTrue(SdkHost.server().kick(me.id, "elsewhere"));
        assertTrue(SdkHost.idleUntil(() -> !tips.isEmpty(), 10000));
        assertEquals("elsewhere", tips.get(0));
        assertEquals(LoginStatus.OFFLINE_FORCE, system.getLoginStatus().result());
        assertEquals(206001, system.getLoginUser().code());
    }

    @Test
    public void serverTimeAndServerConfigLoadedAtLogin() throws Exception {
        ZhServer server = SdkHost.server();
        // The clock offset and the config entry are set under the State lock before login, so the
        // values the SDK loads at login already include them.
        synchronized (server.state()) {
            server.state().clockOffset = 3_600_000L;
            server.state().config.put("j12_probe", "from-server");
        }
        try {
            SdkHost.login("Timer");
            SystemManager system = ZHOpenSDK.getManager(SystemManager.class);
            // Server time should be local time plus the offset, e.g. now + 3 600 000 ms; the 5000
            // ms tolerance covers the login round trip and the gap between the two clock reads.
            long expected = System.currentTimeMillis() + 3_600_000L;
            assertTrue(Math.abs(system.getServerTime().result() - expected) < 5000);
            // The server config arrives asynchronously after login, so the test polls until the
            // key resolves.
            assertTrue(SdkHost.idleUntil(() -> system.getServerConfig("j12_probe").isSuc(), 10000));
            assertEquals("from-server", system.getServerConfig("j12_probe").result());

            // After clearConfig, getServerConfig reports -1 both for the probe key and for
            // "cmplist".
            ZHOpenSDK.getManager(ConfigManager.class).clearConfig();
            assertEquals(-1, system.getServerConfig("j12_probe").code());
            assertEquals(-1, system.getServerConfig("cmplist").code());
        } finally {
            // Resets the offset and removes the key under the lock, then calls useServer again so
            // the SDK is pointed at the server afresh for the tests that follow.
            synchronized (server.state()) {
                server.state().clockOffset = 0;
                server.state().config.remove("j12_probe");
            }
            SdkHost.useServer(ZHOpenSDK.getAppContext(), server);
        }
    }

    @Test
    public void pcOnlineMute() throws Exception {
        State.User me = SdkHost.login("Muted");
        SystemManager system = ZHOpenSDK.getManager(SystemManager.class);
        List<PCNotice> notices = new CopyOnWriteArrayList<>();
        ZHOpenSDK.getManager(SystemManagerExt.class).observePcNoticeEvent().setObserver(notices::add);

        // Muting succeeds with 0, the server records notifyMute as 2, and the SDK then reports the
        // mute state as true.
        assertEquals(0, SdkHost.call(cb -> system.setNeedMute(true, (ResultCallback) cb), 10000)[0]);
        assertEquals(2, me.notifyMute);
        assertTrue(system.getPCOnlineMuteState().result());

        // An unmute made on the server is pushed to the client as PC_ONLINE_NOTIFY, after which
        // the local mute state reads false.
        assertTrue(SdkHost.server().setPcNotifyMute(me.id, false));
        assertTrue(SdkHost.idleUntil(() -> notices.contains(PCNotice.PC_ONLINE_NOTIFY), 10000));
        assertFalse(system.getPCOnlineMuteState().result());
    }

    @Test
    public void imReadyAndOfflineFetchEvents() throws Exception {
        // Only starts the SDK, because the offline message has to be queued before this user logs
        // in.
        SdkHost.ensureStarted();
        SystemManager system = ZHOpenSDK.getManager(SystemManager.class);
        List<OfflineMSGNotice> offline = new CopyOnWriteArrayList<>();
        system.observeOfflineMsgEvent().setObserver(offline::add);
        State.User me = newUser("Fetcher");
        State.User bob = newUser("Bob");
        // A recall of a message of Bob's, waiting for the offline pull.
        CinMessage recall = new CinMessage((byte) 10);
        recall.addHeader(new CinHeader((byte) 18, state().nextSeq()));
        // Queued before login, so the offline pull that runs at login has to deliver it.
        state().queueOffline(state().offlineChat, me.id, bob.id, 6, recall);
        SdkHost.login(me);
        // (a pull the logout of the previous user left running may end first)
        assertTrue(SdkHost.idleUntil(() -> offline.contains(OfflineMSGNotice.START_FETCH_MSG)
                && offline.lastIndexOf(OfflineMSGNotice.FETCH_MSG_OVER) > offline.indexOf(OfflineMSGNotice.START_FETCH_MSG), 10000));
        // The server's offlineChat queue for this user empties once the pull has taken the
        // message.
        assertTrue(SdkHost.idleUntil(() -> state().offlineChat.get(me.id).isEmpty(), 10000));

        // What the app side does once the IM service has reported its init.
        List<SystemNotice> notices = new CopyOnWriteArrayList<>();
        system.observeSystemEvent().setObserver(notices::add);
        // After notifyInitOk, the SDK reports IM_INIT_OK to the system event observers.
        ZHClientWhite.service(SystemService.class).notifyInitOk();
        assertTrue(SdkHost.idleUntil(() -> notices.contains(SystemNotice.IM_INIT_OK), 10000));
    }

    @Test
    public void pcClientQrApprovalStatusAndForceOffline() throws Exception {
        State.User me = SdkHost.login("Desk");
        ZhServer server = SdkHost.server();
        SystemManagerExt ext = ZHOpenSDK.getManager(SystemManagerExt.class);
        List<PCNotice> notices = new CopyOnWriteArrayList<>();
        ext.observePcNoticeEvent().setObserver(notices::add);
        // Before any code is scanned, the desktop client reads OFFLINE.
        assertEquals(PcOnlineStatus.OFFLINE, ext.getPcOnlineStatus().result());

        String login = server.newQrCode(32);
        // Scanning this code logs the desktop in: the status becomes ONLINE, the server sets
        // me.pcOnline and opens a PC session. The same code scanned a second time fails with -1,
        // so each code is accepted once.
        assertEquals(0, SdkHost.call(cb -> ext.scanQRAuth(login, (ResultCallback) cb), 10000)[0]);
        assertEquals(PcOnlineStatus.ONLINE, ext.getPcOnlineStatus().result());
        assertTrue(me.pcOnline);
        // The PC session shows up on the server asynchronously, hence the poll.
        assertTrue(SdkHost.idleUntil(() -> server.state().pcSessions.containsKey(me.id), 10000));
        assertEquals(-1, SdkHost.call(cb -> ext.scanQRAuth(login, (ResultCallback) cb), 10000)[0]);

        // The second code is also accepted, and its effect is that the server's qrCodes map holds
        // this user's id; text that is not a code fails with -1.
        String auth = server.newQrCode(92);
        assertEquals(0, SdkHost.call(cb -> ext.scanQRAuth(auth, (ResultCallback) cb), 10000)[0]);
        assertTrue(server.state().qrCodes.containsValue(me.id));
        assertEquals(-1, SdkHost.call(cb -> ext.scanQRAuth("not a code", (ResultCallback) cb), 10000)[0]);

        // forcePcOffline ends the desktop session: a PC_OFFLINE notice arrives, the status reads
        // OFFLINE and the server clears pcOnline.
        assertEquals(0, SdkHost.call(cb -> ext.forcePcOffline((ResultCallback) cb), 10000)[0]);
        assertTrue(SdkHost.idleUntil(() -> notices.contains(PCNotice.PC_OFFLINE), 10000));
        assertEquals(PcOnlineStatus.OFFLINE, ext.getPcOnlineStatus().result());
        assertFalse(me.pcOnline);

        // Cleared so that only the notice pushed by the server-side change below is checked.
        notices.clear();
        assertTrue(server.setPcOnline(me.id, true));
        assertTrue(SdkHost.idleUntil(() -> notices.contains(PCNotice.PC_ONLINE), 10000));
        assertEquals(PcOnlineStatus.ONLINE, ext.getPcOnlineStatus().result());
    }

    @Test
    public void tokensForOutsideSystems() throws Exception {
        State.User me = SdkHost.login("Tokens");
        SystemManagerExt ext = ZHOpenSDK.getManager(SystemManagerExt.class);
        // The token issued for VOTE is a key in the server's authTokens, mapped to the pair {user
        // id, VOTE.value()}; a null system id fails with 206005.
        Object[] out = SdkHost.call(cb -> ext.fetchAuthToken(OutSysId.VOTE, (ResultCallback) cb), 10000);
        assertEquals(0, out[0]);
        assertArrayEquals(new long[]{me.id, OutSysId.VOTE.value()}, SdkHost.server().state().authTokens.get((String) out[1]));
        assertEquals(206005, SdkHost.call(cb -> ext.fetchAuthToken(null, (ResultCallback) cb), 10000)[0]);
        // getAcpToken returns the login's ACP token as hex, compared ignoring case so either
        // letter case passes.
        assertTrue(CinHelper.bytes2Hex(me.acpToken).equalsIgnoreCase(ext.getAcpToken().result()));
        // The login key is the sign key newUser created, name + "-key".
        assertEquals("Tokens-key", ext.getLoginKey().result());
    }

    @Test
    public void appForegroundAndBackgroundEvents() throws Exception {
        SdkHost.login("Mover");
        List<AppState> states = new CopyOnWriteArrayList<>();
        ZHOpenSDK.getManager(SystemManagerExt.class).observeAppStateChange().setObserver(states::add);
        Context app = ZHOpenSDK.getAppContext();
        // Robolectric's shadow ActivityManager is made to report this app's process as the only
        // one; the watcher then sees changes made to this same info object's importance.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        shadowOf(am).setProcesses(Collections.singletonList(info));
        assertTrue(SdkHost.idleUntil(AppStateWatcher::isAppFront, 10000));
        // Cleared once the app is seen in front, so only the transitions caused below are checked.
        states.clear();
        try {
            // IMPORTANCE_CACHED makes the watcher report the app as BACK.
            info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            assertTrue(SdkHost.idleUntil(() -> states.contains(AppState.BACK), 10000));
        } finally {
            // Restored in finally so that a failed wait still leaves the process in the
            // foreground; the wait below checks that the change back is reported as FRONT.
            info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        assertTrue(SdkHost.idleUntil(() -> states.contains(AppState.FRONT), 10000));
    }

    @Test
    public void userProfilesLocalFirstRefreshAndObserve() throws Exception {
        SdkHost.login("Erin");
        State.User bob = newUser("Bob");
        State.User carol = newUser("Carol");
        UserManager users = ZHOpenSDK.getManager(UserManager.class);
        // The first fetch asks the server. The second is answered locally, so exactly one card
        // request naming Bob is recorded.
        Object[] out = SdkHost.call(cb -> users.fetchUserInfo(bob.id, (ResultCallback) cb), 10000);
        assertEquals("Bob", ((IUser) out[1]).getName());
        assertEquals(bob.openId, ((IUser) out[1]).getOpenId());
        out = SdkHost.call(cb -> users.fetchUserInfo(bob.id, (ResultCallback) cb), 10000);
        assertEquals("Bob", ((IUser) out[1]).getName());
        assertEquals(1, cardsAsked(bob.id));

        List<Long> ids = new ArrayList<>(Arrays.asList(bob.id, carol.id));
        // The batch returns both users, but no new request names Bob; only Carol, who was not
        // stored yet, is asked for once.
        out = SdkHost.call(cb -> users.fetchUserInfos(ids, (ResultCallback) cb), 10000);
        assertEquals(2, ((UserInfoResult<?>) out[1]).getUsers().size());
        assertEquals(1, cardsAsked(bob.id));
        assertEquals(1, cardsAsked(carol.id));

        List<String> heard = new CopyOnWriteArrayList<>();
        // Records every name pushed to Bob's profile observer.
        users.observeUserInfoUpdate(bob.id).setObserver(u -> heard.add(u.getName()));
        // The name and the version change together under the State lock, so the server serves both
        // together.
        synchronized (SdkHost.server().state()) {
            bob.name = "Robert";
            bob.version++;
        }
        // refreshUserInfo goes to the server by open id and returns the new name. It also notifies
        // Bob's observer and updates the local copy, so the plain fetch afterwards also returns
        // "Robert".
        out = SdkHost.call(cb -> users.refreshUserInfo(bob.openId, (ResultCallback) cb), 10000);
        assertEquals("Robert", ((IUser) out[1]).getName());
        assertTrue(SdkHost.idleUntil(() -> heard.contains("Robert"), 10000));
        out = SdkHost.call(cb -> users.fetchUserInfo(bob.id, (ResultCallback) cb), 10000);
        assertEquals("Robert", ((IUser) out[1]).getName());

        // A random open id that no server user has.
        String unknown = UUID.randomUUID().toString().replace("-", "");
        // A batch with one known and one unknown id still succeeds: Carol is in getUsers and the
        // unknown id is listed in failedIds.
        out = SdkHost.call(cb -> users.refreshUserInfos(Arrays.asList(carol.openId, unknown), (ResultCallback) cb), 10000);
        UserInfoResult<String> result = (UserInfoResult<String>) out[1];
        assertEquals("Carol", result.getUsers().get(0).getName());
        assertEquals(Collections.singletonList(unknown), result.failedIds());

        // Id 0 and open id "123" are rejected with 205003, while a batch in which every id fails
        // gives 205008 instead of a success with failures.
        assertEquals(205003, SdkHost.call(cb -> users.fetchUserInfo(0, (ResultCallback) cb), 10000)[0]);
        assertEquals(205003, SdkHost.call(cb -> users.refreshUserInfo("123", (ResultCallback) cb), 10000)[0]);
        assertEquals(205008, SdkHost.call(cb -> users.refreshUserInfos(Collections.singletonList(unknown), (ResultCallback) cb), 10000)[0]);
    }

    @Test
    public void myNicknamePortraitAndAutoReply() throws Exception {
        State.User me = SdkHost.login("Fay");
        UserManagerExt ext = ZHOpenSDK.getManager(UserManagerExt.class);
        // The new nickname is stored on the server user; an empty nickname is rejected with
        // 208012.
        assertEquals(0, SdkHost.call(cb -> ext.updateUserSelfNickName("Fifi", (ResultCallback) cb), 10000)[0]);
        assertEquals("Fifi", me.nickname);
        assertEquals(208012, SdkHost.call(cb -> ext.updateUserSelfNickName("", (ResultCallback) cb), 10000)[0]);

        File portrait = File.createTempFile("portrait", ".jpg");
        // Two to five chunks (8 KB times 1 to 4), one batch. The ack that completes the file (H20,
        // H21) comes before the others, as when acks are handled on several threads: the upload
        // still ends with the file's id.
        Files.write(portrait.toPath(), new byte[36000]);
        ZhServer server = SdkHost.server();
        // Keeps the built-in handler for method 21, event 32, so the wrapper can build real
        // responses with it and the finally block can put it back.
        ZhServer.Handler chunk = server.handler(21, 32);
        List<Runnable> held = new ArrayList<>();
        // The wrapper returns null and sends each response itself through conn.send. Responses are
        // held until one carries header 20, then all held ones go out newest first, e.g. chunks A,
        // B, C with C carrying header 20 are sent as C, B, A.
        server.on(21, 32, (conn, req) -> {
            CinResponse resp = chunk.handle(conn, req);
            held.add(() -> conn.send(resp));
            if (resp.containsHeader((byte) 20)) {
                Collections.reverse(held);
                held.forEach(Runnable::run);
                held.clear();
            }
            return null;
        });
        try {
            assertEquals(0, SdkHost.call(cb -> ext.updateUserSelfPortrait(portrait.getPath(), (ResultCallback) cb), 20000)[0]);
        } finally {
            // Putting the original handler back in finally keeps the reordering out of the later
            // calls.
            server.on(21, 32, chunk);
        }
        // A successful upload leaves a portrait URL on the server user; a path that does not exist
        // fails with 208043.
        assertFalse(me.portraitUrl.isEmpty());
        assertEquals(208043, SdkHost.call(cb -> ext.updateUserSelfPortrait(portrait.getPath() + ".none", (ResultCallback) cb), 10000)[0]);

        // Turning auto-reply on stores 1 on the server, and getAutoReplyStatus returns the flag as
        // out[1], true and then false after it is turned off.
        assertEquals(0, SdkHost.call(cb -> ext.setAutoReplyStatus(true, (ResultCallback) cb), 10000)[0]);
        assertEquals(1, me.autoReply);
        assertEquals(true, SdkHost.call(cb -> ext.getAutoReplyStatus((ResultCallback) cb), 10000)[1]);
        assertEquals(0, SdkHost.call(cb -> ext.setAutoReplyStatus(false, (ResultCallback) cb), 10000)[0]);
        assertEquals(false, SdkHost.call(cb -> ext.getAutoReplyStatus((ResultCallback) cb), 10000)[1]);
    }

    @Test
    public void testManagerCallsDoWhatTheirNamesSay() throws Exception {
        State.User me = SdkHost.login("Tester");
        TestManager test = ZHOpenSDK.getManager(TestManager.class);
        // testDataSize logs exactly one "test receive:10485760" line under its tag.
        test.testDataSize();
        assertEquals(1, logCount("testxusiyu", "test receive:10485760"));

        // setMockCmp stores the address as the first entry of CmpConf's mock list.
        test.setMockCmp(SdkHost.server().getCmpAddress());
        assertEquals(SdkHost.server().getCmpAddress(), CmpConf.getMock()[0]);

        // The count is taken first, so the raw request can be detected as exactly one more
        // method-97, event-2 request on the server.
        int before = received(97, 2).size();
        // A hand-built request, with header 13 set to event 2 and header 1 to this user's id, sent
        // as raw bytes through sendMsg.
        CinRequest raw = new CinRequest((byte) 97);
        raw.addHeader(new CinHeader((byte) 13, 2L));
        raw.addHeader(new CinHeader((byte) 1, me.id));
        test.sendMsg(raw.toBytes());
        assertTrue(SdkHost.idleUntil(() -> received(97, 2).size() == before + 1, 10000));

        // The two ODC calls should log 6 worker lines and 5 manager lines containing "code:", and
        // send at least one more method-15, event-6 request.
        int details = received(15, 6).size();
        test.getODCCardWorker();
        test.getODCCardManager();
        assertTrue(SdkHost.idleUntil(() -> logCount("odc单元测试--Worker:", "code:") == 6
                && logCount("odc单元测试--manager:", "code:") == 5, 20000));
        assertTrue(received(15, 6).size() > details);

        // Insert, update and query each log under their own tags, checked for these exact texts
        // and for four query lines.
        test.testInsertZHUserById();
        assertEquals(1, logCount("odc单元测试--testInsert:", "123456789,tel:测试：12345678"));
        test.testUpdateZHUserById();
        assertEquals(1, logCount("odc单元测试--testUpdate:", "123456789正确数据,tel:更新11：12345678"));
        test.testQueryZHUserById();
        assertEquals(4, ShadowLog.getLogsForTag("odc单元测试--testQuery:").size());
    }

    /** Two identical @ReqMerge requests in flight reach the server once; both callers get the answer. */
    @Test
    public void mergedRequestsReachTheServerOnce() throws Exception {
        // Both calls are made back to back without waiting, so they are in flight together. The
        // server still gets one card request naming Dave, and both callbacks receive Dave.
        SdkHost.login("Merger");
        State.User dave = newUser("Dave");
        UserManager users = ZHOpenSDK.getManager(UserManager.class);
        // One-slot arrays let the anonymous callbacks store results that the polling lambda can
        // read.
        Object[] first = new Object[1];
        Object[] second = new Object[1];
        users.fetchUserInfo(dave.id, callback(first));
        users.fetchUserInfo(dave.id, callback(second));
        assertTrue(SdkHost.idleUntil(() -> first[0] != null && second[0] != null, 10000));
        assertEquals("Dave", ((IUser) first[0]).getName());
        assertEquals("Dave", ((IUser) second[0]).getName());
        assertEquals(1, cardsAsked(dave.id));
    }

    /**
     * Success stores the IUser and failure stores the Integer code, so the slot becomes non-null
     * in either case and the poll also ends on failure.
     */
    private static ResultCallback<IUser> callback(Object[] into) {
        return new ResultCallback<IUser>() {
            @Override
            public void onSuccess(IUser user) {
                into[0] = user;
            }

            @Override
            public void onFailed(int code, String error) {
                into[0] = code;
            }
        };
    }
}
