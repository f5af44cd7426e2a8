/*
 * Exercises the IM service side directly, without starting the service. Each test gets a
 * ZHIMClient through its private initialize and points it at the test's app. It registers four
 * service objects that are made only once in the sandbox. It then releases and clears DbManager's
 * cached providers and opens the common and user databases. Messages enter through the
 * IChatMsgHandler that ServiceRouter returns, as the receive path hands them on. They are read
 * back through ChatMsgServiceImpl, SessionServiceImpl and StoreServiceImpl. After each step that
 * hands work on, the Robolectric main looper is idled so pending work runs before the next read.
 * The tests cover message storage and paging, session unread counts and clearing, and the web
 * position store.
 */
package com.meltara.zh.sdk.im.logic.black;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.meltara.zh.sdk.baselib.api.QueryDirection;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.db.compact.ZhBaseInnerProvider;
import com.meltara.zh.sdk.im.api.message.MsgQueryParam;
import com.meltara.zh.sdk.im.api.message.constant.MsgDirection;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.framework.ZHIMClient;
import com.meltara.zh.sdk.im.logic.black.database.DbManager;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.SessionService;
import com.meltara.zh.sdk.im.logic.black.service.api.StoreService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHSession;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IChatMsgHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;
import com.meltara.zh.sdk.im.logic.black.service.message.ChatMsgServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.TextPayload;
import com.meltara.zh.sdk.im.logic.black.service.session.SessionServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.system.StoreServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent;
import com.meltara.zh.sdk.im.logic.black.service.user.UserServiceImpl;
import com.meltara.zh.sdk.im.protocol.message.Msg;
import com.meltara.zh.sdk.im.protocol.message.model.TextDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meltara.zhaohu.godseye.GodsEye;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The IM service side on Robolectric's SQLite, through the SQLCipher stand-in: the services are
 * made and registered as ZHClientBlack.initServices does, only the ones needed, and the databases
 * opened as DbManager does at start (common) and login (user). ZHIMClient.getAndInit is not used
 * (it installs a System.exit handler).
 */
@RunWith(RobolectricTestRunner.class)
public class BlackStoreTest {

    /**
     * USER is the account whose user database each test opens; the message sent from this account
     * carries it as senderId.
     */
    private static final long USER = 100000001L;

    // Static state outlives a test in one sandbox, so the services (and their GodsEye watches) are
    // made once; only the databases are opened anew for each test's app.
    private static ChatMsgServiceImpl chat;
    private static SessionServiceImpl sessions;
    private static UserServiceImpl users;
    private static StoreServiceImpl store;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // initialize is private, so it is called by reflection; the client it returns then has its
        // context field set to this test's app.
        Method initialize = ZHIMClient.class.getDeclaredMethod("initialize", Context.class);
        initialize.setAccessible(true);
        ZHIMClient client = (ZHIMClient) initialize.invoke(null, app);
        set(ZHIMClient.class, client, "context", app);
        // The services are made only for the first test; every later test registers the same
        // objects on its new client.
        if (chat == null) {
            chat = new ChatMsgServiceImpl();
            sessions = new SessionServiceImpl();
            users = new UserServiceImpl();
            store = new StoreServiceImpl();
        }
        Method register = ZHIMClient.class.getDeclaredMethod("register", Class.class, Object.class);
        register.setAccessible(true);
        // register is private too; each service is registered under the interface the tests and
        // handlers look it up by.
        register.invoke(client, ChatMsgService.class, chat);
        register.invoke(client, SessionService.class, sessions);
        register.invoke(client, UserService.class, users);
        register.invoke(client, StoreService.class, store);

        // Drop the providers of an earlier test's app, then open as start-up and login do.
        Field providers = DbManager.class.getDeclaredField("mProviders");
        providers.setAccessible(true);
        // Each cached provider has release called before the map is cleared, so providers opened
        // for an earlier test's app are not simply dropped.
        for (ZhBaseInnerProvider provider : ((Map<String, ZhBaseInnerProvider>) providers.get(null)).values()) {
            provider.release();
        }
        ((Map<?, ?>) providers.get(null)).clear();
        set(DbManager.class, DbManager.getInstance(), "lastUserId", 0L);
        // lastUserId is zeroed by reflection before the databases are opened, clearing the value
        // an earlier test's login left behind.
        DbManager.getInstance().initComDb();
        DbManager.getInstance().initUserDb(USER);
    }

    @Test
    public void receivedMessagesAreStoredAndReadBackByIdAndInOrder() {
        // Each test uses its own peer id, which keeps its conversation and session apart from the
        // other tests'.
        long peer = 123456701L;
        // Arrive out of order; the server sequence decides the order read back.
        receive(peer, "m7", 7, "seven");
        receive(peer, "m5", 5, "five");
        receive(peer, "m6", 6, "six");
        // One this account sent from another device (status bit 2, as MsgParser reads it).
        Msg mine = text(peer, "s8", 8, "mine");
        // senderId USER with direction 1 marks this message as one the account sent; its sequence
        // 8 makes it the newest.
        mine.senderId = USER;
        mine.direction = 1;
        mine.status = 2;
        assertTrue(ServiceRouter.getHandler(IChatMsgHandler.class).onMsgOnline(mine));

        // m6 reads back with a received direction, UNREAD status and the sequence it was given,
        // although it arrived last of the three.
        ZHMessage got = chat.queryMessageById(peer, "m6").result();
        assertEquals("six", ((TextPayload) got.getPayload()).getContent());
        assertEquals(MsgDirection.RECEIVE, got.getDirection());
        assertEquals(MsgStatus.UNREAD, got.getStatus());
        assertEquals(6, got.getSequence());
        // An unknown id gives code 201016 instead of a successful result.
        assertEquals(201016, chat.queryMessageById(peer, "none").code());

        // ImSelection (ZhBaseSelection) paging: newest first with a limit, handed back ascending.
        assertEquals(ids("m5", "m6", "m7", "s8"), ids(chat.queryMessagesByParam(param(peer, 0, null))));
        // count 2 keeps the two newest, sequences 7 and 8, and hands them back oldest first.
        assertEquals(ids("m7", "s8"), ids(chat.queryMessagesByParam(param(peer, 2, null))));
        MsgQueryParam before = param(peer, 5, null);
        // Going backward from anchor m7 with room for 5 gives only the two older messages, m5 and
        // m6; the anchor itself is left out.
        before.achorMsgId = "m7";
        before.queryDir = QueryDirection.BACKWARD;
        assertEquals(ids("m5", "m6"), ids(chat.queryMessagesByParam(before)));
        MsgQueryParam fromPeer = param(peer, 0, null);
        // A senderId filter on the peer drops s8, whose sender is USER.
        fromPeer.senderId = peer;
        assertEquals(ids("m5", "m6", "m7"), ids(chat.queryMessagesByParam(fromPeer)));
        MsgQueryParam sent = param(peer, 0, null);
        // Only s8 has the SEND direction, so it is the one message returned.
        sent.msgDirection = MsgDirection.SEND;
        assertEquals(ids("s8"), ids(chat.queryMessagesByParam(sent)));
    }

    @Test
    public void sessionUnreadCountRisesOnReceiptAndIsCleared() {
        long peer = 123456702L;
        // Each receipt through the handler creates or updates the peer's session and raises its
        // unread count by one: 1 after a1, 2 after a2.
        receive(peer, "a1", 1, "hello");
        ZHSession session = sessions.querySessionById(peer).result();
        assertEquals(1, session.getUnreadCount());
        receive(peer, "a2", 2, "again");
        session = sessions.querySessionById(peer).result();
        assertEquals(2, session.getUnreadCount());
        assertEquals("a2", session.getLastMsgId());
        assertEquals("again", session.getLastMsgSummary());
        // The total over all sessions equals this session's 2.
        assertEquals(Integer.valueOf(2), sessions.queryAllSessionsUnreadCount().result());

        // As SessionManagerImpl.clearUnreadCount: mark the messages read, then zero the session.
        assertTrue(chat.updateAllMsgRead(peer).isSuc());
        assertTrue(sessions.clearUnreadCount(peer).isSuc());
        // idleMain runs pending main-looper work before the session's count is read back.
        idleMain();
        assertEquals(0, sessions.querySessionById(peer).result().getUnreadCount());
        assertEquals(Integer.valueOf(0), chat.getUnReadMsgCount(peer).result());
        // The status filter (an IN list on msg_status) now finds both as read and none unread.
        assertEquals(ids("a1", "a2"), ids(chat.queryMessagesByParam(param(peer, 0, MsgStatus.READ))));
        // With nothing unread, the status query fails with 201061 rather than returning an empty
        // list.
        assertEquals(201061, chat.queryMessagesByParam(param(peer, 0, MsgStatus.UNREAD)).code());
    }

    @Test
    public void webPositionsAreKeptThroughGreendao() {
        // StoreServiceImpl opens its DaoSession on the common database when login succeeds.
        GodsEye.global().publish(GodsEye.possessOn(new LoginEvent(LoginStatus.CONNECT_SUCCESS)));
        // idleMain lets the published event be delivered before any putWebPos call.
        idleMain();
        assertTrue(store.putWebPos("http://a.test/1", 40, 1000L).isSuc());
        // A second put for the same url replaces the position, so 42 is read back, not 40.
        assertTrue(store.putWebPos("http://a.test/1", 42, 1000L).isSuc());
        assertTrue(store.putWebPos("http://a.test/2", 7, 2000L).isSuc());
        assertEquals(Integer.valueOf(42), store.getWebPos("http://a.test/1").result());

        // Deletes what was stamped up to the given time, inclusive.
        assertTrue(store.deleteWebPos(1000L).isSuc());
        // The first url, stamped 1000, is gone and its lookup gives -4001; the second, stamped
        // 2000, keeps 7.
        assertEquals(-4001, store.getWebPos("http://a.test/1").code());
        assertEquals(Integer.valueOf(7), store.getWebPos("http://a.test/2").result());
    }

    /**
     * A text message as MsgReceiver hands it on: through the IChatMsgHandler that
     * ChatMsgServiceImpl registered.
     */
    private static void receive(long peer, String id, long sequence, String text) {
        assertTrue(ServiceRouter.getHandler(IChatMsgHandler.class).onMsgOnline(text(peer, id, sequence, text)));
        // Idling after each delivery makes the stored message and updated session visible to the
        // next read.
        idleMain();
    }

    /**
     * Builds a one-to-one text Msg whose sender and target are both the peer. dateTime is a fixed
     * base plus the sequence, so the times rise with the sequence: sequence 7 gives the base plus
     * 7.
     */
    private static Msg text(long peer, String id, long sequence, String text) {
        Msg msg = new Msg();
        msg.id = id;
        msg.sequence = sequence;
        msg.senderId = peer;
        msg.targetId = peer;
        msg.dateTime = 1_700_000_000_000L + sequence;
        TextDetail detail = new TextDetail();
        detail.content = text;
        msg.detail = detail;
        return msg;
    }

    /**
     * The tests pass count 0 to read every message. A status, when given, becomes a one-element
     * ArrayList, so the list can be changed later.
     */
    private static MsgQueryParam param(long peer, int count, MsgStatus status) {
        MsgQueryParam param = new MsgQueryParam();
        param.targetId = peer;
        param.count = count;
        if (status != null) {
            param.status = new ArrayList<>(Collections.singletonList(status));
        }
        return param;
    }

    private static List<String> ids(String... ids) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, ids);
        return list;
    }

    /**
     * Fails with the code and description when the query did not succeed; otherwise lists the
     * message ids in the order returned.
     */
    private static List<String> ids(ZHResult<List<ZHMessage>> result) {
        assertTrue(result.code() + " " + result.description(), result.isSuc());
        List<String> list = new ArrayList<>();
        for (ZHMessage message : result.result()) {
            list.add(message.getId());
        }
        return list;
    }

    private static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getDeclaredField finds only fields declared on owner itself, not inherited ones;
     * setAccessible lets private fields be written.
     */
    private static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
