/*
 * Exercises SessionManager and SessionManagerExt through the SDK. Sessions arise from texts that
 * Peers send to the logged-in user or from direct createSession calls. The tests check ordering,
 * unread counts, tags, drafts, deletion, clearing, and the events that list, update, read-receipt
 * and read-sync observers receive. Each test first goes through the custom login, which starts the
 * SDK with read sync enabled only while it has not been started yet, so every test runs under that
 * configuration. Waits use SdkHost.idleUntil, mostly polling a session's unread count until it
 * reaches an exact value.
 */
package com.meltara.zh.sdk.im.logic.white;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltara.zh.sdk.Peer;
import com.meltara.zh.sdk.SdkHost;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.frame.ZHConfig;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.api.message.MsgManager;
import com.meltara.zh.sdk.im.api.message.MsgQueryParam;
import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.payloads.ITextPayload;
import com.meltara.zh.sdk.im.api.session.SessionChangeResult;
import com.meltara.zh.sdk.im.api.session.SessionManager;
import com.meltara.zh.sdk.im.api.session.SessionManagerExt;
import com.meltara.zh.sdk.im.api.session.constant.SessionChangeType;
import com.meltara.zh.sdk.im.api.session.model.IReadReceiptEvent;
import com.meltara.zh.sdk.im.api.session.model.IReadSyncEvent;
import com.meltara.zh.sdk.im.api.session.model.ISession;
import com.meltara.zh.sdk.im.api.user.UserManager;
import com.meltara.zh.sdk.im.api.user.model.IUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import zhserver.SessionHandlers;
import zhserver.State;

/**
 * SessionManager and SessionManagerExt through the SDK: sessions follow the messages a Peer sends
 * through the stand-in, and read receipts and read sync come as its method 10 events.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    private static SessionManager sessions() {
        return ZHOpenSDK.getManager(SessionManager.class);
    }

    /** Starts the SDK once as an app that asks for read receipts and read sync, then logs in. */
    private static State.User login(String name) throws Exception {
        // The start runs only while SdkHost.initCode is null, so only the first login in a run
        // applies the config. The SDK is pointed at the shared server before it starts.
        if (SdkHost.initCode == null) {
            ZHConfig config = SdkHost.config();
            config.functionProfile.isSyncRead = true;
            SdkHost.useServer(RuntimeEnvironment.getApplication(), SdkHost.server());
            SdkHost.start(config, 60000);
        }
        return SdkHost.login(name);
    }

    private static State.User user(String name) throws Exception {
        // The open id is derived from the name, for example "Bob-open". Each test here uses new
        // names, so the open ids stay distinct.
        return SdkHost.server().state().addUser(name + "-open", name + "-key", name);
    }

    /** The user's profile as UserManager fetches it: the IMsgActor an app has for a contact. */
    private static IUser profile(State.User u) {
        UserManager users = ZHOpenSDK.getManager(UserManager.class);
        // The profile comes from UserManager rather than from the server State, because
        // createSession and newMsg take an IUser.
        return (IUser) SdkHost.call(cb -> users.fetchUserInfo(u.id, (ResultCallback) cb), 10000)[1];
    }

    private static boolean unread(long targetId, int count) {
        // Both parts are polled: getSession fails until the first message arrives, and after that
        // the count must match exactly.
        return SdkHost.idleUntil(() -> sessions().getSession(targetId).isSuc()
                && sessions().getSession(targetId).result().getUnreadCount() == count, 10000);
    }

    @Test
    public void conversationListAndUnreadCountsFollowIncomingMessages() throws Exception {
        State.User me = login("Ann");
        State.User bob = user("Bob");
        State.User carol = user("Carol");
        List<SessionChangeResult> changes = new ArrayList<>();
        List<String> bobUpdates = new ArrayList<>();
        sessions().observeSessionListChange().setObserver(changes::addAll);
        sessions().observeSessionUpdate(bob.id).setObserver(s -> bobUpdates.add(s.getLastMsgSummary()));
        try (Peer bobPhone = new Peer(SdkHost.server(), bob); Peer carolPhone = new Peer(SdkHost.server(), carol)) {
            bobPhone.sendText(me.id, "hi");
            // Waiting for Bob's first message before Carol writes makes Bob's session the first
            // created, which fixes the CREATE order checked below.
            assertTrue(unread(bob.id, 1));
            carolPhone.sendText(me.id, "hello");
            bobPhone.sendText(me.id, "are you there");
            assertTrue(unread(bob.id, 2) && unread(carol.id, 1));
        }
        List<ISession> all = sessions().getAllSessions().result();
        assertEquals(2, all.size());
        // Bob's "are you there" is the latest message, so Bob's session is listed before Carol's.
        assertEquals(bob.id, all.get(0).getTargetId());
        assertEquals("Bob", all.get(0).getName());
        assertEquals("are you there", all.get(0).getLastMsgSummary());
        assertEquals(carol.id, all.get(1).getTargetId());
        // The total is 3 unread: two from Bob and one from Carol.
        assertEquals(3, (int) sessions().getAllUnreadCount().result());
        assertEquals(carol.id, sessions().getAllSession(2, 1).result().get(0).getTargetId());
        assertEquals(2, sessions().getSessionsByTargetType(Collections.singletonList(MsgActorType.SINGLE)).result().size());
        assertTrue(sessions().getSessionsByTargetType(Collections.singletonList(MsgActorType.GROUP)).result().isEmpty());

        // The test expects exactly two list changes, one per new session. The update observer for
        // Bob receives Bob's summaries but not Carol's "hello".
        assertTrue(SdkHost.idleUntil(() -> changes.size() == 2 && bobUpdates.contains("are you there"), 5000));
        assertEquals(SessionChangeType.CREATE, changes.get(0).getType());
        assertEquals(bob.id, changes.get(0).getSession().getTargetId());
        assertEquals(carol.id, changes.get(1).getSession().getTargetId());
        assertFalse(bobUpdates.contains("hello"));
        // An unknown target fails with 204011, and target 0 fails with 204010.
        assertEquals(204011, sessions().getSession(me.id + 999).code());
        assertEquals(204010, sessions().getSession(0).code());
    }

    @Test
    public void createTagAndDeleteSessions() throws Exception {
        login("Dan");
        IUser eve = profile(user("Eve"));
        IUser fay = profile(user("Fay"));
        List<SessionChangeResult> changes = new ArrayList<>();
        sessions().observeSessionListChange().setObserver(changes::addAll);

        // A second createSession for Eve returns her existing session: the tag stays "work"
        // although "other" is passed. A null actor fails with 204001.
        ISession eveSession = sessions().createSession(eve, "work").result();
        assertEquals("Eve", eveSession.getName());
        assertEquals("work", sessions().createSession(eve, "other").result().getTag());
        ISession faySession = sessions().createSession(fay, null).result();
        assertEquals(204001, sessions().createSession(null, "x").code());

        // Tags set on the returned ISession are stored only after updateSessionTag or
        // updateSessionsTag, which the following getSession calls confirm.
        eveSession.setTag("home");
        assertTrue(sessions().updateSessionTag(eveSession).isSuc());
        assertEquals("home", sessions().getSession(eve.getId()).result().getTag());
        eveSession.setTag("family");
        faySession.setTag("friends");
        assertTrue(sessions().updateSessionsTag(Arrays.asList(eveSession, faySession)).isSuc());
        assertEquals("family", sessions().getSession(eve.getId()).result().getTag());
        assertEquals("friends", sessions().getSession(fay.getId()).result().getTag());

        // Deleting Eve a second time fails with 204015. deleteSessions over Eve and Fay still
        // succeeds although Eve is already gone, while a list holding only the deleted Fay fails
        // with 204017.
        assertTrue(sessions().deleteSession(eve.getId()).isSuc());
        assertEquals(204011, sessions().getSession(eve.getId()).code());
        assertEquals(204015, sessions().deleteSession(eve.getId()).code());
        assertTrue(sessions().deleteSessions(Arrays.asList(eve.getId(), fay.getId())).isSuc());
        assertTrue(sessions().getAllSessions().result().isEmpty());
        assertEquals(204017, sessions().deleteSessions(Collections.singletonList(fay.getId())).code());

        // Four list changes are expected: two CREATE, because the repeated Eve call adds none,
        // then two DELETE, the last one for Fay.
        assertTrue(SdkHost.idleUntil(() -> changes.size() == 4, 5000));
        assertEquals(Arrays.asList(SessionChangeType.CREATE, SessionChangeType.CREATE, SessionChangeType.DELETE,
                SessionChangeType.DELETE), Arrays.asList(changes.get(0).getType(), changes.get(1).getType(),
                changes.get(2).getType(), changes.get(3).getType()));
        assertEquals(fay.getId(), changes.get(3).getSession().getTargetId());
    }

    @Test
    public void draftsSavedAndCleared() throws Exception {
        login("Gil");
        IUser hal = profile(user("Hal"));
        MsgManager msgs = ZHOpenSDK.getManager(MsgManager.class);
        ITextPayload text = msgs.<ITextPayload>newPayload(256).result();
        text.setContent("half a thought");
        IMessage draft = msgs.newMsg(hal, text).result();

        // Saving fills the session's draft id and summary from the message and its text. A null
        // message fails with 204024.
        assertTrue(sessions().saveToDraft(draft).isSuc());
        ISession session = sessions().getSession(hal.getId()).result();
        assertEquals("half a thought", session.getDraftMsgSummary());
        assertEquals(draft.getId(), session.getDraftMsgId());
        assertEquals(204024, sessions().saveToDraft(null).code());

        // clearDraft empties both draft fields. The draft message is then gone, so getMsg returns
        // either null or a failure.
        assertTrue(sessions().clearDraft(hal.getId()).isSuc());
        session = sessions().getSession(hal.getId()).result();
        assertNull(session.getDraftMsgId());
        assertNull(session.getDraftMsgSummary());
        assertTrue(msgs.getMsg(draft.getId(), hal.getId()).result() == null || !msgs.getMsg(draft.getId(), hal.getId()).isSuc());
        // A target with no session fails with 204027.
        assertEquals(204027, sessions().clearDraft(hal.getId() + 999).code());
    }

    @Test
    public void clearSessionMessagesAndUnreadCount() throws Exception {
        State.User me = login("Ivy");
        State.User jon = user("Jon");
        try (Peer jonPhone = new Peer(SdkHost.server(), jon)) {
            jonPhone.sendText(me.id, "one");
            jonPhone.sendText(me.id, "two");
            assertTrue(unread(jon.id, 2));
        }
        // clearUnreadCount resets both the session's count and the overall total to 0. Target 0
        // fails with 204022.
        assertTrue(sessions().clearUnreadCount(jon.id).isSuc());
        assertEquals(0, sessions().getSession(jon.id).result().getUnreadCount());
        assertEquals(0, (int) sessions().getAllUnreadCount().result());
        assertEquals(204022, sessions().clearUnreadCount(0).code());

        MsgQueryParam query = new MsgQueryParam();
        query.targetId = jon.id;
        MsgManager msgs = ZHOpenSDK.getManager(MsgManager.class);
        assertEquals(2, msgs.queryMessages(query).result().size());
        // clearSessionMsg removes the stored messages and the session's last message id, but
        // getSession still succeeds, so the session itself remains.
        assertTrue(sessions().clearSessionMsg(jon.id).isSuc());
        assertNull(sessions().getSession(jon.id).result().getLastMsgId());
        assertTrue(msgs.queryMessages(query).result() == null || msgs.queryMessages(query).result().isEmpty());
        // Target -1 fails with 204020.
        assertEquals(204020, sessions().clearSessionMsg(-1).code());
    }

    @Test
    public void readReceiptsFromTheOtherSide() throws Exception {
        State.User me = login("Kim");
        State.User lee = user("Lee");
        State.Group team = SdkHost.server().state().addGroup("Team", lee.id, me.id);
        List<IReadReceiptEvent> receipts = new ArrayList<>();
        ZHOpenSDK.getManager(SessionManagerExt.class).observeSesReadReceipt().setObserver(receipts::addAll);
        MsgManager msgs = ZHOpenSDK.getManager(MsgManager.class);
        ITextPayload text = msgs.<ITextPayload>newPayload(256).result();
        text.setContent("did you read this?");
        IMessage msg = msgs.newMsg(profile(lee), text).result();
        try (Peer leePhone = new Peer(SdkHost.server(), lee)) {
            assertEquals(0, SdkHost.call(cb -> msgs.sendMsg(msg, (ResultCallback) cb), 10000)[0]);
            // Lee's Peer waits for the pushed message. Header 21 of that push is read and later
            // sent back as Lee's read position.
            CinRequest got = leePhone.awaitPush(2, 5000);
            long seq = got.getInt64Header((byte) 21, 0L);
            // Lee reads the chat up to that message, and the group up to a later point.
            leePhone.read(new long[]{me.id, team.id}, new long[]{seq, seq + 1});
            // Two receipts arrive in the order Lee sent them. The single chat is keyed by Lee's
            // id, not by me.id, which Lee passed, and the group is keyed by team.id. Each carries
            // the version Lee sent, seq and seq + 1.
            assertTrue(SdkHost.idleUntil(() -> receipts.size() == 2, 5000));
            assertEquals(lee.id, receipts.get(0).getTargetId());
            assertEquals(seq, receipts.get(0).getVersion());
            assertEquals(team.id, receipts.get(1).getTargetId());
            assertEquals(seq + 1, receipts.get(1).getVersion());
        }
    }

    @Test
    public void readSyncFromMyOtherDevice() throws Exception {
        State.User me = login("Mia");
        State.User ned = user("Ned");
        long first;
        try (Peer nedPhone = new Peer(SdkHost.server(), ned)) {
            // The value sendText returns is later used as the read position of the first message.
            first = nedPhone.sendText(me.id, "first");
            nedPhone.sendText(me.id, "second");
            assertTrue(unread(ned.id, 2));
            List<IReadSyncEvent> synced = new ArrayList<>();
            ZHOpenSDK.getManager(SessionManagerExt.class).observeSesReadSync().setObserver(synced::addAll);

            // Mia reads the first message on her PC: her phone is told, and Ned gets the receipt.
            assertTrue(SessionHandlers.readOnOtherDevice(SdkHost.server(), me.id, ned.id, first));
            // A single sync event for Ned's chat carries that position. Afterwards Ned's unread
            // count drops from 2 to 1, and Ned's Peer gets a push whose header 1 holds Mia's id.
            assertTrue(SdkHost.idleUntil(() -> synced.size() == 1, 5000));
            assertEquals(ned.id, synced.get(0).getTargetId());
            assertEquals(first, synced.get(0).getVersion());
            assertTrue(unread(ned.id, 1));
            assertEquals(me.id, nedPhone.awaitPush(10, 5000).getInt64Header((byte) 1, 0L));
        }
    }
}
