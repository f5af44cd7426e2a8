/*
 * Exercises the SDK's message API under Robolectric against an in-process server. Each test logs
 * one user in through SdkHost, adds other users to the server State and opens Peer connections
 * that act as those users' phones. Outgoing messages are built from a typed payload and a target,
 * then sent through a callback that SdkHost.call waits on. The test then awaits the push the peer
 * receives and checks its headers and body. Incoming traffic is a hand-built CinRequest sent by a
 * peer, after which the test polls with SdkHost.idleUntil until the SDK has stored or reported the
 * message.
 */
package com.meltara.zh.sdk.im.logic.white;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.meltara.zh.sdk.Peer;
import com.meltara.zh.sdk.SdkHost;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.api.message.CmdMsgManager;
import com.meltara.zh.sdk.im.api.message.ICmdMsg;
import com.meltara.zh.sdk.im.api.message.IOfflineCmdMsgReceiveEvent;
import com.meltara.zh.sdk.im.api.message.MsgManager;
import com.meltara.zh.sdk.im.api.message.MsgManagerExt;
import com.meltara.zh.sdk.im.api.message.MsgQueryParam;
import com.meltara.zh.sdk.im.api.message.SimpleQueryParam;
import com.meltara.zh.sdk.im.api.message.constant.MsgDirection;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.api.message.model.IExternalReceiveEvent;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;
import com.meltara.zh.sdk.im.api.message.model.IMsgReceiveEvent;
import com.meltara.zh.sdk.im.api.message.model.IMsgRevokeEvent;
import com.meltara.zh.sdk.im.api.message.payloads.IAtTextPayload;
import com.meltara.zh.sdk.im.api.message.payloads.ICallHistoryPayload;
import com.meltara.zh.sdk.im.api.message.payloads.ICustomPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IFileLinkPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IImagePayload;
import com.meltara.zh.sdk.im.api.message.payloads.IMergePayload;
import com.meltara.zh.sdk.im.api.message.payloads.IPublicCardPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IPublicForwardPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IShortVideoPayload;
import com.meltara.zh.sdk.im.api.message.payloads.ISignalPayload;
import com.meltara.zh.sdk.im.api.message.payloads.ITextPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IUserCardPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IVoicePayload;
import com.meltara.zh.sdk.im.api.message.payloads.IWebLinkPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IWelcomePayload;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import zhserver.State;

@RunWith(RobolectricTestRunner.class)
public class MsgJobsTest {

    /**
     * Looked up on every call rather than held in a field.
     */
    private static MsgManager msgs() {
        return ZHOpenSDK.getManager(MsgManager.class);
    }

    private static State.User user(String name) throws Exception {
        // Adds a user straight to the server state without logging in. The first argument is a
        // random UUID with its dashes removed, so two users created with the same name still get
        // different values. The second argument is built from the name.
        return SdkHost.server().state().addUser(java.util.UUID.randomUUID().toString().replace("-", ""), name + "-key", name);
    }

    /**
     * Only the id is set; build passes this user to newMsg as the message target.
     */
    private static ZHUser actor(long id) {
        ZHUser actor = new ZHUser();
        actor.setId(id);
        return actor;
    }

    /**
     * The lambda's declared parameter type fixes T. It must match the payload class that
     * newPayload(type) returns, or fill.accept throws a ClassCastException. A bare lambda such as
     * p -> { } leaves T as IMsgPayload.
     */
    private static <T extends IMsgPayload> IMessage build(long to, int type, Consumer<T> fill) {
        T p = msgs().<T>newPayload(type).result();
        fill.accept(p);
        return msgs().newMsg(actor(to), p).result();
    }

    private static IMessage text(long to, String content) {
        // Type 256 produces an ITextPayload, as the lambda's parameter type requires.
        return build(to, 256, (ITextPayload p) -> p.setContent(content));
    }

    /** Sends through MsgManager.sendMsg: {code, value-or-message}. */
    private static Object[] send(IMessage msg) {
        // The callback is cast to the raw ResultCallback so it fits sendMsg's parameter whatever
        // its type argument. The wait is capped at 30000 ms.
        return SdkHost.call(cb -> msgs().sendMsg(msg, (ResultCallback) cb), 30000);
    }

    private static IMessage sent(IMessage msg) {
        Object[] r = send(msg);
        // Fails unless the code is 0. The failure text shows the payload type and slot 1, so a
        // failing type in sendEveryPayloadType can be told apart.
        assertEquals(msg.getPayload().getType() + " " + r[1], 0, r[0]);
        return msg;
    }

    /** A message from a peer's phone (method 2 to a user, 17 to a group): H2 target, H5 id, body. */
    private static CinRequest chat(int method, long to, String content) {
        CinRequest req = new CinRequest((byte) method);
        // Header 13 with value 1 is added only for method 2, never for group method 17.
        if (method == 2) {
            req.addHeader(new CinHeader((byte) 13, 1L));
        }
        req.addHeader(new CinHeader((byte) 2, to));
        // A fresh hex UUID per request, so every request from chat is a distinct message; received
        // reads this header back to find the stored copy.
        req.addHeader(new CinHeader((byte) 5, CinHelper.toByteArray(CinHelper.getHexUUID())));
        // typed passes null here so that it can add its own body as encoded bytes instead of text.
        if (content != null) {
            req.addBody(new CinBody(content));
        }
        return req;
    }

    /** A peer's message of another type (H10) with one body. */
    private static CinRequest typed(long to, long type, CinMessage body) {
        // Starts from a one-to-one request with no body, then adds H10 and the nested message.
        CinRequest req = chat(2, to, null);
        req.addHeader(new CinHeader((byte) 10, type));
        req.addBody(body.toBytes());
        return req;
    }

    /** The peer sends; waits until the SDK has stored the message; returns its id. */
    private static String received(Peer phone, long from, CinRequest req) throws Exception {
        // The server must answer 0x80. The test then polls getMsg with the request's H5 id for up
        // to 5000 ms. The second argument is the peer's id, as in every one-to-one getMsg call in
        // these tests.
        assertEquals((byte) 0x80, phone.request(req).getStatusCode());
        String id = req.getHexStrHeader((byte) 5, null);
        assertTrue(SdkHost.idleUntil(() -> msgs().getMsg(id, from).isSuc(), 5000));
        return id;
    }

    /**
     * Casts every payload to ITextPayload, so callers pass only lists of text messages; any other
     * type throws ClassCastException.
     */
    private static List<String> contents(List<IMessage> list) {
        List<String> out = new ArrayList<>();
        for (IMessage m : list) {
            out.add(((ITextPayload) m.getPayload()).getContent());
        }
        return out;
    }

    @Test
    public void sendAndReceiveText() throws Exception {
        // Alice is the logged-in SDK user; Bob exists only on the server and is driven through the
        // Peer.
        State.User alice = SdkHost.login("Alice");
        State.User bob = user("Bob");
        try (Peer phone = new Peer(SdkHost.server(), bob)) {
            IMessage msg = text(bob.id, "hello bob");
            List<MsgStatus> seen = new ArrayList<>();
            // Registered before sending so the first update is captured; the test later requires
            // that first status to be SENDING.
            msgs().observeMsgUpdate(msg).setObserver(m -> seen.add(m.getStatus()));
            sent(msg);
            // Waits for a method 2 request at Bob's peer. In one-to-one pushes H1 carries the
            // sender and H5 the id the SDK gave the message.
            CinRequest push = phone.awaitPush(2, 5000);
            assertEquals(alice.id, push.getInt64Header((byte) 1, 0L));
            assertEquals(msg.getId(), push.getHexStrHeader((byte) 5, null));
            assertEquals("hello bob", push.getBody().getString());
            // SUCCESS can be in any later update, so only membership is checked, while the order
            // is pinned just for the first entry.
            assertTrue(SdkHost.idleUntil(() -> seen.contains(MsgStatus.SUCCESS), 5000));
            assertEquals(MsgStatus.SENDING, seen.get(0));

            List<IMsgReceiveEvent> got = new ArrayList<>();
            // Incoming messages in this chat are observed under Bob's id, the peer's, not under
            // Alice's.
            msgs().observeReceiveMsg(bob.id).setObserver(got::add);
            // chat puts Alice in H2 as the recipient; the peer's request must be acknowledged with
            // 0x80.
            assertEquals((byte) 0x80, phone.request(chat(2, alice.id, "hi alice")).getStatusCode());
            assertTrue(SdkHost.idleUntil(() -> !got.isEmpty(), 5000));
            // First message of the first event; its sender id must be Bob's.
            IMessage in = got.get(0).getMsgList().get(0);
            assertEquals(bob.id, in.getSenderId());
            assertEquals("hi alice", ((ITextPayload) in.getPayload()).getContent());
        }
    }

    @Test
    public void sendEveryPayloadType() throws Exception {
        State.User alice = SdkHost.login("Alice");
        State.User bob = user("Bob");
        // One part of a merged message: a text message plus the display name shown for its sender.
        IMergePayload.MergedMessage part = new IMergePayload.MergedMessage();
        part.message = text(bob.id, "merged line");
        part.senderName = "Alice";
        // Each message with the type (H10) the receiver gets it as; text has none (127).
        Map<IMessage, Long> all = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, so messages are sent and their pushes awaited in
        // exactly this order; each push is matched to the message just sent.
        all.put(text(bob.id, "plain"), 127L);
        all.put(build(bob.id, 261, (IUserCardPayload p) -> { p.setUserId(alice.id); p.setUserName("Alice"); }), 6L);
        all.put(build(bob.id, 262, (IPublicCardPayload p) -> { p.setPublicId(600000000001L); p.setPublicName("News"); }), 6L);
        all.put(build(bob.id, 263, (IAtTextPayload p) -> { p.setContent("@Bob look"); p.addAtUserId(bob.id); }), 55L);
        all.put(build(bob.id, 264, (IFileLinkPayload p) -> { p.setTitle("a.pdf"); p.setUrl("http://files/a.pdf"); }), 56L);
        all.put(build(bob.id, 265, (IWebLinkPayload p) -> { p.setTitle("page"); p.setUrl("http://page"); }), 56L);
        all.put(build(bob.id, 271, (IMergePayload p) -> { p.setTitle("chat"); p.setMsgList(Collections.singletonList(part)); }), 16L);
        all.put(build(bob.id, 272, (ICustomPayload p) -> { p.setContent("{}"); p.setSubType(3); }), 9L);
        all.put(build(bob.id, 273, (ISignalPayload p) -> p.setContent("{}")), 68L);
        all.put(build(bob.id, 276, (IWelcomePayload p) -> p.setContent("welcome")), 14L);
        // Type 278 needs no fields set.
        all.put(build(bob.id, 278, p -> { }), 11L);
        try (Peer phone = new Peer(SdkHost.server(), bob)) {
            for (Map.Entry<IMessage, Long> e : all.entrySet()) {
                sent(e.getKey());
                CinRequest push = phone.awaitPush(2, 5000);
                assertEquals(e.getKey().getId(), push.getHexStrHeader((byte) 5, null));
                // The default 127 makes a push with no H10 compare equal to text's expected value.
                assertEquals((long) e.getValue(), push.getInt64Header((byte) 10, 127L));
            }
            IMessage checked = text(bob.id, "checked");
            // The verified send uses the same callback bridge with a 20000 ms limit and must still
            // produce a push carrying the message's id.
            assertEquals(0, SdkHost.call(cb -> msgs().sendMsgWithVerify(checked, (ResultCallback) cb), 20000)[0]);
            assertEquals(checked.getId(), phone.awaitPush(2, 5000).getHexStrHeader((byte) 5, null));
        }
        // newMsg for Bob with a fresh, unfilled type 256 payload returns code 201046 instead of a
        // message.
        assertEquals(201046, msgs().newMsg(actor(bob.id), msgs().newPayload(256).result()).code());
        // The target id was never added to the server state, and sending to it yields 201108.
        assertEquals(201108, send(text(123456789L, "anyone?"))[0]);
        // sendMsg answers 201101 for a type 280 message with no fields set.
        assertEquals(201101, send(build(bob.id, 280, p -> { }))[0]);
    }

    @Test
    public void sendAttachmentTypes() throws Exception {
        State.User alice = SdkHost.login("Alice");
        State.User bob = user("Bob");
        java.io.File image = new java.io.File(ZHOpenSDK.getAppContext().getCacheDir(), "photo.png");
        // A real 300x300 PNG in the app's cache dir, written with ImageIO; it is the image source
        // and later the video cover.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", image);
        java.io.File voice = new java.io.File(ZHOpenSDK.getAppContext().getCacheDir(), "note.amr");
        // 1006 bytes: the six-byte AMR file header copied in below, followed by 1000 zero bytes
        // (20 * 50).
        byte[] amr = new byte[6 + 20 * 50];
        System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
        java.nio.file.Files.write(voice.toPath(), amr);
        try (Peer phone = new Peer(SdkHost.server(), bob)) {
            sent(build(bob.id, 257, (IImagePayload p) -> p.setSrc(image.getPath(), false)));
            CinRequest photo = phone.awaitPush(2, 5000);
            // The default -1 makes a missing H10 fail. Image pushes must carry 0, voice 1 and
            // short video 9.
            assertEquals(0, photo.getInt64Header((byte) 10, -1L));
            sent(build(bob.id, 258, (IVoicePayload p) -> { p.setSrc(voice.getPath()); p.setTotalTime(1000); }));
            assertEquals(1, phone.awaitPush(2, 5000).getInt64Header((byte) 10, -1L));
            java.io.File clip = new java.io.File(ZHOpenSDK.getAppContext().getCacheDir(), "clip.mp4");
            // The clip file is 30,000 zero bytes; the cover reuses the photo file.
            java.nio.file.Files.write(clip.toPath(), new byte[30_000]);
            sent(build(bob.id, 277, (IShortVideoPayload p) -> { p.setVideoSrc(clip.getPath()); p.setCoverSrc(image.getPath()); p.setDuration(3000); }));
            assertEquals(9, phone.awaitPush(2, 5000).getInt64Header((byte) 10, -1L));
            // 268: Bob shares an article whose cover is that photo; Alice forwards it back.
            CinMessage article = new CinMessage((byte) 31);
            article.addHeader(new CinHeader((byte) 1, "Weekly news"));
            // H2 of the article is copied from H1 of the message nested in the photo push's body,
            // or "" if that header is absent.
            article.addHeader(new CinHeader((byte) 2, CinHelper.parseMsgFromBody(photo.getBody()).getStringHeader((byte) 1, "")));
            article.addHeader(new CinHeader((byte) 5, 600000000001L));
            article.addHeader(new CinHeader((byte) 7, 1L));
            // Bob's peer sends the article to Alice as type 13; received waits until it is stored
            // and returns its id.
            String shared = received(phone, bob.id, typed(alice.id, 13, article));
            // The source payload is read back from the SDK's store, not built by hand.
            IPublicForwardPayload src = (IPublicForwardPayload) msgs().getMsg(shared, bob.id).result().getPayload();
            sent(build(bob.id, 268, (IPublicForwardPayload p) -> p.setSrc(src)));
            CinRequest push = phone.awaitPush(2, 5000);
            // The forward keeps type 13, and its nested body keeps the article's title in H1.
            assertEquals(13, push.getInt64Header((byte) 10, 0L));
            assertEquals("Weekly news", CinHelper.parseMsgFromBody(push.getBody()).getStringHeader((byte) 1, null));
        }
    }

    @Test
    public void groupChat() throws Exception {
        State.User alice = SdkHost.login("Alice");
        State.User bob = user("Bob");
        State.User carol = user("Carol");
        // The group's members are Bob, Alice and Carol.
        State.Group team = SdkHost.server().state().addGroup("Team", bob.id, alice.id, carol.id);
        try (Peer bobPhone = new Peer(SdkHost.server(), bob); Peer carolPhone = new Peer(SdkHost.server(), carol)) {
            IMessage msg = sent(text(team.id, "hi team"));
            // Both other members get a method 17 push. Here H1 holds the group and H22 the sender,
            // whereas one-to-one pushes put the sender in H1.
            for (Peer p : new Peer[]{bobPhone, carolPhone}) {
                CinRequest push = p.awaitPush(17, 5000);
                assertEquals(team.id, push.getInt64Header((byte) 1, 0L));
                assertEquals(alice.id, push.getInt64Header((byte) 22, 0L));
                assertEquals(msg.getId(), push.getHexStrHeader((byte) 5, null));
                assertEquals("hi team", push.getBody().getString());
            }
            List<IMsgReceiveEvent> got = new ArrayList<>();
            // Group messages are observed under the group id.
            msgs().observeReceiveMsg(team.id).setObserver(got::add);
            assertEquals((byte) 0x80, carolPhone.request(chat(17, team.id, "hi all")).getStatusCode());
            assertTrue(SdkHost.idleUntil(() -> !got.isEmpty(), 5000));
            // The sender is Carol, while the target is the group rather than Alice.
            assertEquals(carol.id, got.get(0).getMsgList().get(0).getSenderId());
            assertEquals(team.id, got.get(0).getMsgList().get(0).getTargetId());
            // The server also relays Carol's message to Bob's peer.
            assertNotNull(bobPhone.awaitPush(17, 5000));
        }
    }

    @Test
    public void recall() throws Exception {
        State.User alice = SdkHost.login("Alice");
        State.User bob = user("Bob");
        try (Peer phone = new Peer(SdkHost.server(), bob)) {
            // Sent by Alice and pushed to Bob before the recall.
            String id = sent(text(bob.id, "oops")).getId();
            assertNotNull(phone.awaitPush(2, 5000));
            // As an app's list holds it: the stored copy, with the server's sequence.
            IMessage msg = msgs().getMsg(id, bob.id).result();
            List<MsgStatus> seen = new ArrayList<>();
            // The observer is attached to the stored copy, the same object later passed to
            // undoMsg.
            msgs().observeMsgUpdate(msg).setObserver(m -> seen.add(m.getStatus()));
            assertEquals(0, SdkHost.call(cb -> msgs().undoMsg(msg, (ResultCallback) cb), 20000)[0]);
            // Bob's peer gets a method 10 request with event 106. H1 names Alice, and H-126
            // carries the recalled message's id.
            CinRequest notice = phone.awaitPush(10, 5000);
            assertEquals(106, notice.getEvent());
            assertEquals(alice.id, notice.getInt64Header((byte) 1, 0L));
            assertEquals(id, notice.getHexStrHeader((byte) -126, null));
            assertTrue(SdkHost.idleUntil(() -> seen.contains(MsgStatus.REVOKED), 5000));
            // The stored status is REVOKED as well, not only the observed one.
            assertEquals(MsgStatus.REVOKED, msgs().getMsg(id, bob.id).result().getStatus());
            // Recalling the same message a second time fails with 201022.
            assertEquals(201022, SdkHost.call(cb -> msgs().undoMsg(msg, (ResultCallback) cb), 20000)[0]);

            List<IMsgRevokeEvent> revoked = new ArrayList<>();
            msgs().observeMsgRevoke(bob.id).setObserver(revoked::add);
            // Inbound recall: the peer first sends a message, takes H21 from the server's reply
            // and puts it in H18 of a method 10 request with H13 set to 106.
            CinRequest req = chat(2, alice.id, "wrong chat");
            CinRequest undo = new CinRequest((byte) 10);
            undo.addHeader(new CinHeader((byte) 13, 106L));
            undo.addHeader(new CinHeader((byte) 2, alice.id));
            undo.addHeader(new CinHeader((byte) 18, phone.request(req).getInt64Header((byte) 21, 0L)));
            assertEquals((byte) 0x80, phone.request(undo).getStatusCode());
            assertTrue(SdkHost.idleUntil(() -> !revoked.isEmpty(), 5000));
            assertTrue(revoked.get(0).result());
            // The event reports the original message's H5 id, although the request only carried
            // the H21 value.
            assertEquals(req.getHexStrHeader((byte) 5, null), revoked.get(0).getMsgId());
        }
    }

    @Test
    public void localHistory() throws Exception {
        State.User alice = SdkHost.login("Alice");
        State.User bob = user("Bob");
        try (Peer phone = new Peer(SdkHost.server(), bob)) {
            String one = sent(text(bob.id, "one")).getId();
            sent(text(bob.id, "two"));
            // Two sent and one received, so the chat holds three texts, returned oldest first.
            received(phone, bob.id, chat(2, alice.id, "three"));
            MsgQueryParam all = new MsgQueryParam();
            all.targetId = bob.id;
            all.count = 10;
            assertEquals(Arrays.asList("one", "two", "three"), contents(msgs().queryMessages(all).result()));
            MsgQueryParam in = new MsgQueryParam();
            in.targetId = bob.id;
            // No target count is set, and the direction filter keeps only what Bob sent.
            in.msgDirection = MsgDirection.RECEIVE;
            assertEquals(Collections.singletonList("three"), contents(msgs().queryMessages(in).result()));
            SimpleQueryParam last = new SimpleQueryParam();
            last.targetId = bob.id;
            // getMessages with count 2 returns the latest two, still oldest first.
            last.count = 2;
            assertEquals(Arrays.asList("two", "three"), contents(msgs().getMessages(last).result()));
            // checkOverdueUnreadMsg reports 1 for this chat.
            assertEquals(1, msgs().checkOverdueUnreadMsg(all).result());
            IMessage first = msgs().getMsg(one, bob.id).result();
            assertEquals(MsgStatus.SUCCESS, first.getStatus());
            // After deleteMsg the id is gone: getMsg gives 201008 and the full query drops to two.
            assertEquals(0, msgs().deleteMsg(first).code());
            assertEquals(201008, msgs().getMsg(one, bob.id).code());
            assertEquals(2, msgs().queryMessages(all).result().size());
            // A query with no target id fails with 201017.
            assertEquals(201017, msgs().queryMessages(new MsgQueryParam()).code());
            assertEquals(201009, msgs().getMsg("", bob.id).code());

            // Under the cmb profile a forwarded chat reads back with its lines.
            ZHClientBlack.config().functionProfile.isCmbMobile = true;
            // The flag is global config, so finally puts it back even if an assertion fails,
            // keeping later tests on the default profile.
            try {
                IMergePayload.MergedMessage part = new IMergePayload.MergedMessage();
                part.message = text(bob.id, "merged line");
                IMessage merged = sent(build(bob.id, 271, (IMergePayload p) -> { p.setTitle("chat"); p.setMsgList(Collections.singletonList(part)); }));
                // Read back from the store; the merged list holds the part with its text message
                // restored.
                IMergePayload back = (IMergePayload) msgs().getMsg(merged.getId(), bob.id).result().getPayload();
                assertEquals("merged line", ((ITextPayload) back.getMergedMsgList().get(0).message.getPayload()).getContent());
            } finally {
                ZHClientBlack.config().functionProfile.isCmbMobile = false;
            }
        }
    }

    @Test
    public void readState() throws Exception {
        State.User alice = SdkHost.login("Alice");
        State.User bob = user("Bob");
        State state = SdkHost.server().state();
        try (Peer phone = new Peer(SdkHost.server(), bob)) {
            // A received message is stored as UNREAD.
            String id = received(phone, bob.id, chat(2, alice.id, "read me"));
            IMessage msg = msgs().getMsg(id, bob.id).result();
            assertEquals(MsgStatus.UNREAD, msg.getStatus());
            // readMsg marks it READ; calling it again on the already-read copy returns 201023.
            assertEquals(0, msgs().readMsg(msg).code());
            IMessage read = msgs().getMsg(id, bob.id).result();
            assertEquals(MsgStatus.READ, read.getStatus());
            assertEquals(201023, msgs().readMsg(read).code());

            // uploadReadMsg takes a mutable list of chat ids. The callback must return code 0 and
            // the same list.
            Object[] up = SdkHost.call(cb -> msgs().uploadReadMsg(new ArrayList<>(Collections.singletonList(bob.id)),
                    (ResultCallback) cb), 20000);
            assertEquals(Arrays.asList(0, Collections.singletonList(bob.id)), Arrays.asList(up));
            // Bob's peer gets a method 10 event 114 whose H21 equals the read message's time.
            CinRequest receipt = phone.awaitPush(10, 5000);
            assertEquals(114, receipt.getEvent());
            assertEquals(read.getTime(), receipt.getInt64Header((byte) 21, 0L));
            // The count 3 is stored on the server under Alice, then Bob.
            assertEquals(0, SdkHost.call(cb -> msgs().uploadUnread(bob.id, 3, (ResultCallback) cb), 20000)[0]);
            synchronized (state) {
                assertEquals(3, (int) state.unreadCounts.get(alice.id).get(bob.id));
            }

            // A voice message arrives as type 1 with a nested method 1 body carrying H1 and H2.
            CinMessage file = new CinMessage((byte) 1);
            file.addHeader(new CinHeader((byte) 1, "voice-file-1"));
            file.addHeader(new CinHeader((byte) 2, 1200L));
            String voice = received(phone, bob.id, typed(alice.id, 1, file));
            // setVoiceListen succeeds once. Repeating it gives 201026, and a text message gives
            // 201024.
            assertEquals(0, msgs().setVoiceListen(voice, bob.id).code());
            assertTrue(((IVoicePayload) msgs().getMsg(voice, bob.id).result().getPayload()).isListen());
            assertEquals(201026, msgs().setVoiceListen(voice, bob.id).code());
            assertEquals(201024, msgs().setVoiceListen(id, bob.id).code());

            // setCustomHeight stores a web height on a custom payload; the read text message is
            // refused with 201027.
            IMessage custom = sent(build(bob.id, 272, (ICustomPayload p) -> { p.setContent("{}"); p.setSubType(3); }));
            assertEquals(0, msgs().setCustomHeight(custom, 320).code());
            assertEquals(320, ((ICustomPayload) msgs().getMsg(custom.getId(), bob.id).result().getPayload()).getWebHeight());
            assertEquals(201027, msgs().setCustomHeight(read, 320).code());
        }
    }

    @Test
    public void offlinePagesComeAtOnce() throws Exception {
        // Alice is created but not logged in, so the 45 messages Bob sends wait on the server for
        // her.
        State.User alice = user("Alice");
        State.User bob = user("Bob");
        try (Peer phone = new Peer(SdkHost.server(), bob)) {
            // Each try closes its peer before the next sender connects.
            for (int i = 0; i < 45; i++) {
                phone.request(chat(2, alice.id, "away " + i));
            }
        }
        // A sender with no name and no nickname comes with the name "/".
        State.User blank = user("");
        try (Peer phone = new Peer(SdkHost.server(), blank)) {
            phone.request(chat(2, alice.id, "no name"));
        }
        // Logging in as Alice starts delivery of the waiting messages.
        SdkHost.login(alice);
        MsgQueryParam all = new MsgQueryParam();
        all.targetId = bob.id;
        // Three pages of 20, each fetched after the last is cleared, well before the 10 s re-fetch.
        assertTrue(SdkHost.idleUntil(() -> msgs().queryMessages(all).isSuc() && msgs().queryMessages(all).result().size() == 45, 5000));
        MsgQueryParam unnamed = new MsgQueryParam();
        unnamed.targetId = blank.id;
        // The message from the nameless sender must also be stored under that sender's chat.
        assertTrue(SdkHost.idleUntil(() -> msgs().queryMessages(unnamed).isSuc() && msgs().queryMessages(unnamed).result().size() == 1, 5000));
    }

    /** A customer-service message (type 65): H-123 kind, H-125 handle, body {H1 title, body text}. */
    private static CinRequest external(long to, String title) {
        // The nested body is a method 2 message with the title in H1 and the ticket text as its
        // body.
        CinMessage body = new CinMessage((byte) 2);
        body.addHeader(new CinHeader((byte) 1, title));
        body.addBody(new CinBody("ticket text"));
        CinRequest req = typed(to, 65, body);
        // Added to the outer request after typed has set H10 to 65.
        req.addHeader(new CinHeader((byte) -123, 1L));
        req.addHeader(new CinHeader((byte) -125, "open-ticket"));
        return req;
    }

    @Test
    public void externalMessages() throws Exception {
        State.User alice = SdkHost.login("Alice");
        try (Peer desk = new Peer(SdkHost.server(), user("Desk"))) {
            assertEquals((byte) 0x80, desk.request(external(alice.id, "Ticket 1")).getStatusCode());
            // A one-slot array lets the polling lambda keep the last fetched value for the check
            // that follows.
            Object[] stored = new Object[1];
            assertTrue(SdkHost.idleUntil(() -> {
                // Each poll fetches the stored external messages; slot 1 is the callback value,
                // searched in its string form for the title.
                stored[0] = SdkHost.call(cb -> msgs().getExternalMessages((ResultCallback) cb), 5000)[1];
                return String.valueOf(stored[0]).contains("Ticket 1");
            }, 5000));
            assertTrue(String.valueOf(stored[0]).contains("ticket text"));
            List<IExternalReceiveEvent> got = new ArrayList<>();
            // Registered after the first ticket, so the first event it records is for Ticket 2.
            msgs().observeExternalReceiveMsg().setObserver(got::add);
            assertEquals((byte) 0x80, desk.request(external(alice.id, "Ticket 2")).getStatusCode());
            assertTrue(SdkHost.idleUntil(() -> !got.isEmpty(), 5000));
            assertTrue(got.get(0).getExternal().contains("Ticket 2"));
            // A body that is not a nested message is skipped; the rest of the message is kept.
            CinRequest noted = external(alice.id, "Ticket 3");
            noted.addBody(new CinBody("plain note"));
            assertEquals((byte) 0x80, desk.request(noted).getStatusCode());
            assertTrue(SdkHost.idleUntil(() -> got.size() == 2, 5000));
            // The second event still carries the title, so only the extra plain body was dropped.
            assertTrue(got.get(1).getExternal().contains("Ticket 3"));
        }
    }

    @Test
    public void extHistoryAndSendModes() throws Exception {
        // Neither user is logged in while the peers exchange three messages.
        State.User xena = user("Xena");
        State.User pat = user("Pat");
        try (Peer oldPhone = new Peer(SdkHost.server(), xena); Peer phone = new Peer(SdkHost.server(), pat)) {
            phone.request(chat(2, xena.id, "from pat 1"));
            phone.request(chat(2, xena.id, "from pat 2"));
            oldPhone.request(chat(2, pat.id, "from xena"));
        }
        // On a new device the messages are on the server only.
        SdkHost.login(xena);
        MsgManagerExt ext = ZHOpenSDK.getManager(MsgManagerExt.class);
        MsgQueryParam all = new MsgQueryParam();
        all.targetId = pat.id;
        // Before any fetch, the local store has nothing for Pat and the query fails with 201015.
        assertEquals(201015, msgs().queryMessages(all).code());
        // Fetches up to 10 messages from 0. The callback value must equal the seq of the first
        // server message addressed to Xena.
        Object[] r = SdkHost.call(cb -> ext.fetchMsgHistory(pat.id, 0, 10, (ResultCallback) cb), 20000);
        assertEquals(0, r[0]);
        assertEquals(SdkHost.server().state().chatMessages.stream().filter(m -> m.targetId == xena.id).findFirst().get().seq, r[1]);
        // Fetched messages are stored asynchronously, so the test polls until all three are
        // present.
        assertTrue(SdkHost.idleUntil(() -> msgs().queryMessages(all).isSuc() && msgs().queryMessages(all).result().size() == 3, 5000));
        List<IMessage> history = msgs().queryMessages(all).result();
        assertEquals(Arrays.asList("from pat 1", "from pat 2", "from xena"), contents(history));
        // Xena's own message is stored with direction SEND.
        assertEquals(MsgDirection.SEND, history.get(2).getDirection());

        try (Peer phone = new Peer(SdkHost.server(), pat)) {
            IMessage only = text(pat.id, "only");
            // sendMsgOnly delivers the push but keeps no local copy, so getMsg then gives 201008.
            assertEquals(0, SdkHost.call(cb -> ext.sendMsgOnly(only, (ResultCallback) cb), 20000)[0]);
            assertEquals(only.getId(), phone.awaitPush(2, 5000).getHexStrHeader((byte) 5, null));
            assertEquals(201008, msgs().getMsg(only.getId(), pat.id).code());
            IMessage checked = text(pat.id, "checked");
            // The verified variant reaches the server as event 81, found among the server's
            // received requests by the message's H5 id.
            assertEquals(0, SdkHost.call(cb -> ext.sendMsgOnlyWithVerify(checked, (ResultCallback) cb), 20000)[0]);
            assertNotNull(phone.awaitPush(2, 5000));
            assertEquals(81, SdkHost.server().state().received.stream().filter(q -> checked.getId()
                    .equals(q.getHexStrHeader((byte) 5, null))).findFirst().get().getEvent());

            IMessage draft = text(pat.id, "kept here");
            // saveToLocal stores the message without sending it, and it reads back by id.
            assertEquals(0, ext.saveToLocal(draft).code());
            assertEquals("kept here", ((ITextPayload) msgs().getMsg(draft.getId(), pat.id).result().getPayload()).getContent());

            List<IMessage> batch = Arrays.asList(text(pat.id, "first"), text(pat.id, "second"));
            // sendMessageSyn sends the list in order, so the pushes arrive as first then second.
            assertEquals(0, SdkHost.call(cb -> ext.sendMessageSyn(batch, (ResultCallback) cb), 20000)[0]);
            assertEquals("first", phone.awaitPush(2, 5000).getBody().getString());
            assertEquals("second", phone.awaitPush(2, 5000).getBody().getString());
            // "first" is stored as sent: only "third" goes out.
            List<IMessage> again = Arrays.asList(batch.get(0), text(pat.id, "third"));
            assertEquals(0, SdkHost.call(cb -> ext.sendMessageSyn(again, (ResultCallback) cb), 20000)[0]);
            assertEquals("third", phone.awaitPush(2, 5000).getBody().getString());
            // An empty list fails with 201036.
            assertEquals(201036, SdkHost.call(cb -> ext.sendMessageSyn(new ArrayList<>(), (ResultCallback) cb), 20000)[0]);
        }
    }

    /** A command (signal, type 68) message: H10 = 68, body = the command. */
    private static CinRequest command(long to, String content) {
        CinRequest req = chat(2, to, content);
        req.addHeader(new CinHeader((byte) 10, 68L));
        return req;
    }

    @Test
    public void commandMessages() throws Exception {
        // Command messages have their own manager, separate from MsgManager.
        CmdMsgManager cmds = ZHOpenSDK.getManager(CmdMsgManager.class);
        State.User alice = user("Alice");
        State.User bob = user("Bob");
        try (Peer phone = new Peer(SdkHost.server(), bob)) {
            // Sent while Alice is away: it comes with her offline messages when she logs in.
            phone.request(command(alice.id, "{\"cmd\":\"missed\"}"));
            List<IOfflineCmdMsgReceiveEvent> offline = new ArrayList<>();
            // Registered before login so the observer is in place when the waiting commands are
            // delivered.
            cmds.observeOfflineCommandMsg().setObserver(offline::add);
            SdkHost.login(alice);
            assertTrue(SdkHost.idleUntil(() -> !offline.isEmpty(), 10000));
            assertEquals("{\"cmd\":\"missed\"}", offline.get(0).getMsgList().get(0).getStrContent());
            // The single missed command comes in one batch, and isHasNext is false.
            assertFalse(offline.get(0).isHasNext());

            List<ICmdMsg> online = new ArrayList<>();
            cmds.observeReceiveCommandMsg().setObserver(online::add);
            phone.request(command(alice.id, "{\"cmd\":\"ring\"}"));
            assertTrue(SdkHost.idleUntil(() -> !online.isEmpty(), 5000));
            assertEquals("{\"cmd\":\"ring\"}", online.get(0).getStrContent());
            // For an incoming command, getTargetId is the sender, Bob.
            assertEquals(bob.id, online.get(0).getTargetId());

            // Only the content string of the created command is used; what is sent is a type 273
            // signal payload carrying it.
            ICmdMsg cmd = cmds.createCmdMsg("{\"cmd\":\"answer\"}");
            IMessage msg = build(bob.id, 273, (ISignalPayload p) -> p.setContent(cmd.getStrContent()));
            assertEquals(0, SdkHost.call(cb -> cmds.sendCommandMsg(msg, (ResultCallback) cb), 20000)[0]);
            CinRequest push = phone.awaitPush(2, 5000);
            // A sent command carries H10 68, and its body is the command text.
            assertEquals(68, push.getInt64Header((byte) 10, 0L));
            assertEquals(cmd.getStrContent(), push.getBody().getString());
        }
        // Built after the peer is closed; a type 274 payload with its own message id string.
        IMessage call = build(bob.id, 274, (ICallHistoryPayload p) -> {
            p.setContent("Call 01:02");
            p.setStrCallHistoryMessageId("call-1");
        });
        assertEquals(0, cmds.insertCallHistoryMsg(call).code());
        // The inserted message is found by the id set in the payload, under Bob's chat.
        assertEquals("Call 01:02", ((ICallHistoryPayload) msgs().getMsg("call-1", bob.id).result().getPayload()).getContent());
    }
}
