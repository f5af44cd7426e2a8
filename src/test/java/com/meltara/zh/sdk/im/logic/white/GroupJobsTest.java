/*
 * Drives GroupManager, GroupManagerExt and YSTManager as the logged-in SDK user while Peers act
 * for the other members. The SDK's answers, its observer callbacks and the server's stored groups
 * are checked against each other. Jobs go out through ok or call, which block on the callback. A
 * Peer speaks the raw protocol with requests built by g16 and member bodies built by who, and
 * reads its pushes through push and firstId. Observer lists from seen fill on callback threads and
 * are polled with waitFor, so positions in them follow the order of changes. Server state is read
 * directly through server, and edits to it are made under the state's monitor.
 */
package com.meltara.zh.sdk.im.logic.white;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.meltara.zh.sdk.Peer;
import com.meltara.zh.sdk.SdkHost;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.api.ext_yst.IQRGroup;
import com.meltara.zh.sdk.im.api.ext_yst.YSTManager;
import com.meltara.zh.sdk.im.api.group.CreateGroupResult;
import com.meltara.zh.sdk.im.api.group.GroupChangeResult;
import com.meltara.zh.sdk.im.api.group.GroupManager;
import com.meltara.zh.sdk.im.api.group.GroupManagerExt;
import com.meltara.zh.sdk.im.api.group.GroupTotalResult;
import com.meltara.zh.sdk.im.api.group.MemberChangeResult;
import com.meltara.zh.sdk.im.api.group.MemberOpResult;
import com.meltara.zh.sdk.im.api.group.constant.GroupChangeType;
import com.meltara.zh.sdk.im.api.group.constant.MemberChangeType;
import com.meltara.zh.sdk.im.api.group.model.IGroup;
import com.meltara.zh.sdk.im.api.group.model.IGroupApply;
import com.meltara.zh.sdk.im.api.message.MsgManager;
import com.meltara.zh.sdk.im.api.message.constant.NotifyTypeDef;
import com.meltara.zh.sdk.im.api.message.model.IGroupNotifyEvent;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.payloads.ITextPayload;
import com.meltara.zh.sdk.im.api.user.model.IUser;
import com.meltara.zh.sdk.im.logic.black.service.group.event.InnerNotifyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import zhserver.State;

/**
 * GroupManager, GroupManagerExt and YSTManager's group jobs through the real chain: the SDK user
 * with Peers (the other members' devices) on the stand-in server, which keeps groups and members
 * and pushes group events (method 16, and 10 for approvals and announcements) to the members.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    /**
     * Looked up on every use, so each test reaches the manager of whichever user is logged in at
     * that moment.
     */
    private static GroupManager groups() {
        return ZHOpenSDK.getManager(GroupManager.class);
    }

    private static GroupManagerExt ext() {
        return ZHOpenSDK.getManager(GroupManagerExt.class);
    }

    private static State.User user(String name) throws Exception {
        return SdkHost.server().state().addUser(UUID.randomUUID().toString().replace("-", ""), name + "-key", name);
    }

    /**
     * Reads the server's group map directly; it answers null once a group is dissolved, which the
     * dissolve check relies on.
     */
    private static State.Group server(long gid) throws Exception {
        return SdkHost.server().state().groups.get(gid);
    }

    /**
     * The list is synchronized because observer callbacks add to it while the test thread reads it
     * inside waitFor.
     */
    private static <T> List<T> seen() {
        return Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * Waits at most 5 seconds while SdkHost idles; a timeout fails the test instead of returning
     * false.
     */
    private static void waitFor(BooleanSupplier condition) {
        assertTrue(SdkHost.idleUntil(condition, 5000));
    }

    /**
     * Answers the callback's arguments, code at 0 and answer at 1, waiting up to 20 seconds.
     */
    private static Object[] call(Consumer<ResultCallback<Object>> c) {
        return SdkHost.call(c, 20000);
    }

    /** What the call answered on success; fails the test with the error otherwise. */
    @SuppressWarnings("unchecked")
    private static <T> T ok(Consumer<ResultCallback<Object>> c) {
        // The answer is used as the assertion message, so a failed job shows what came back with
        // its nonzero code.
        Object[] r = call(c);
        assertEquals("" + r[1], 0, r[0]);
        return (T) r[1];
    }

    /**
     * The group holds the logged-in user as creator plus this one member; the new group's id is
     * returned.
     */
    private static long create(String name, State.User member) {
        CreateGroupResult r = ok(cb -> groups().createGroupWithUserId(name, Arrays.asList(member.id), (ResultCallback) cb));
        return r.getGroup().getId();
    }

    private static IGroup info(long gid) {
        return ok(cb -> groups().fetchGroupInfo(gid, (ResultCallback) cb));
    }

    /** A request of the Peer's own phone: method 16, event (0: none), then (type, value) pairs; type 0 adds a body. */
    private static CinRequest g16(int event, Object... headers) {
        // Event 0 adds no header 13, as in the creation requests, which carry none. For example,
        // g16(89, 2, bobs, 1, bob.id) gives header 13 = 89, header 2 = bobs and header 1 = bob.id.
        CinRequest req = new CinRequest((byte) 16);
        if (event > 0) {
            req.addHeader(new CinHeader((byte) 13, (long) event));
        }
        // The values must come in type/value pairs; a byte array becomes a body and its type
        // number is ignored, a String becomes a string header, and any other Number becomes a long
        // header.
        for (int i = 0; i < headers.length; i += 2) {
            byte type = ((Integer) headers[i]).byteValue();
            Object v = headers[i + 1];
            if (v instanceof byte[]) {
                req.addBody((byte[]) v);
            } else {
                req.addHeader(v instanceof String ? new CinHeader(type, (String) v) : new CinHeader(type, ((Number) v).longValue()));
            }
        }
        return req;
    }

    /** A member body {H1 id, H2 name}, as invite and kick requests carry them. */
    private static byte[] who(State.User u) {
        // Built as a full method-16 message and then serialised, so it can be embedded as one body
        // of another request.
        CinMessage m = new CinMessage((byte) 16);
        m.addHeader(new CinHeader((byte) 1, u.id));
        m.addHeader(new CinHeader((byte) 2, u.name));
        return m.toBytes();
    }

    /** Sends the Peer's request and checks the server took it. */
    private static void send(Peer peer, CinRequest req) throws Exception {
        // Status 0x80 is the accepted answer; any other status fails the test.
        assertEquals((byte) 0x80, peer.request(req).getStatusCode());
    }

    /** The next push of this method and event the Peer got. */
    private static CinRequest push(Peer peer, int method, int event) throws Exception {
        // Pushes of the same method with another event are read and thrown away. The loop ends
        // when the wanted event comes or when awaitPush returns null after 5 seconds, which then
        // fails the assertNotNull.
        CinRequest p;
        do {
            p = peer.awaitPush(method, 5000);
        } while (p != null && p.getEvent() != event);
        assertNotNull("push " + method + "/" + event, p);
        return p;
    }

    /** H1 of the push's first member body. */
    private static long firstId(CinRequest push) {
        // Only the first body is parsed, and a missing H1 gives 0.
        return CinHelper.parseMsgFromBody(push.getBody()).getInt64Header((byte) 1, 0L);
    }

    @Test
    public void createByIdsAndOpenIdsAndDissolve() throws Exception {
        State.User alice = SdkHost.login("Alice");
        State.User bob = user("Bob");
        State.User carol = user("Carol");
        List<GroupChangeResult> changes = seen();
        // List changes arrive in this order: G1 created, G2 created, G1 deleted, Bob's group
        // created, Bob's group deleted, so the waits count 1, 3, 4 and 5.
        groups().observeGroupListChange().setObserver(changes::addAll);
        try (Peer bobPhone = new Peer(SdkHost.server(), bob)) {
            CreateGroupResult r = ok(cb -> groups().createGroupWithUserId("G1", Arrays.asList(bob.id, carol.id), (ResultCallback) cb));
            long gid = r.getGroup().getId();
            // Each invited member has its own result; the second one is checked to have code 0.
            assertEquals(0, r.getMembersResult().get(1).getCode());
            // Three members on the server: Alice as creator, Bob and Carol.
            assertEquals(3, server(gid).members.size());
            // Bob is told of the creation by a 16/21 push that carries the name in header 23.
            assertEquals("G1", push(bobPhone, 16, 21).getStringHeader((byte) 23, ""));
            waitFor(() -> changes.size() == 1);
            assertEquals(GroupChangeType.CREATE, changes.get(0).getType());
            CreateGroupResult byOpenId = ok(cb -> groups().createGroupWithOpenId("G2", Arrays.asList(bob.openId), (ResultCallback) cb));
            // A group made by open id holds Alice and Bob only.
            assertEquals(2, server(byOpenId.getGroup().getId()).members.size());

            // dissolveGroup answers the id of the group it dissolved.
            assertEquals(gid, (long) (Long) ok(cb -> groups().dissolveGroup(gid, (ResultCallback) cb)));
            assertEquals(null, server(gid));
            // The dissolve push is expected to carry three bodies, the number of members G1 had.
            assertEquals(3, push(bobPhone, 16, 19).getBodys().size());
            // Three changes, because G2's creation came between G1's creation and its deletion.
            waitFor(() -> changes.size() == 3);
            assertEquals(GroupChangeType.DELETE, changes.get(2).getType());

            // Bob creates a group with Alice and dissolves it: Alice's list is told both times.
            long bobs = bobPhone.request(g16(0, 23, "Bob's", 10, "Bob", 22, alice.id)).getInt64Header((byte) 18, 0L);
            waitFor(() -> changes.size() == 4);
            assertEquals("Bob's", changes.get(3).getGroup().getName());
            // Event 89 with the group and Bob's id dissolves his group, and Alice's list hears a
            // DELETE.
            send(bobPhone, g16(89, 2, bobs, 1, bob.id));
            waitFor(() -> changes.size() == 5);
            assertEquals(GroupChangeType.DELETE, changes.get(4).getType());
        }
    }

    @Test
    public void listInfoAndMembers() throws Exception {
        State.User alice = SdkHost.login("Ann");
        State.User bob = user("Ben");
        State.User carol = user("Cat");
        // Seeded straight into server state with Ben as owner. Setting type 1 gives
        // getGroupSize(1) one group to count.
        State.Group seeded = SdkHost.server().state().addGroup("Seed", bob.id, alice.id, carol.id);
        seeded.type = 1;
        long gid = seeded.id;
        // refreshGroupList answers how many groups it fetched, here the single seeded one.
        assertEquals(1, (int) (Integer) ok(cb -> groups().refreshGroupList(0, (ResultCallback) cb)));
        List<IGroup> list = ok(cb -> groups().fetchGroupList(0, 0, 20, (ResultCallback) cb));
        assertEquals("Seed", list.get(0).getName());
        assertEquals(bob.id, info(gid).getOwnerId());

        // The members come from the server's total info; the SDK keeps itself out of its member list.
        GroupTotalResult total = ok(cb -> groups().fetchGroupTotalInfo(gid, (ResultCallback) cb));
        assertEquals(3, total.getGroup().getMemberCount());
        assertEquals(2, total.getMembers().size());
        List<IUser> members = ok(cb -> groups().fetchGroupMembers(gid, 10, (ResultCallback) cb));
        // Members come back in the order they were seeded, Ben then Cat.
        assertEquals(Arrays.asList(bob.id, carol.id), Arrays.asList(members.get(0).getId(), members.get(1).getId()));
        // The three-argument form answers Cat alone, the second member, so it pages past Ben.
        List<IUser> page = ok(cb -> groups().fetchGroupMembers(gid, 1, 1, (ResultCallback) cb));
        assertEquals(carol.id, page.get(0).getId());

        // The server's copy changes; refreshing brings it.
        synchronized (SdkHost.server().state()) {
            seeded.name = "Seed2";
            seeded.version++;
        }
        GroupTotalResult refreshed = ok(cb -> groups().refreshGroupTotalInfo(gid, (ResultCallback) cb));
        assertEquals("Seed2", refreshed.getGroup().getName());
        assertEquals("Seed2", info(gid).getName());

        assertEquals(1, (int) ext().getGroupSize(1).result());
        assertTrue(ext().isMemberInGroup(carol.id, gid).result());
        // Dan exists on the server but was never added, so the membership check is false.
        assertFalse(ext().isMemberInGroup(user("Dan").id, gid).result());
        IQRGroup fromServer = ok(cb -> ext().refreshGroupInfo(gid, (ResultCallback) cb));
        assertEquals("Seed2", fromServer.getName());
        assertTrue(fromServer.isInGroup());
        assertEquals(Long.valueOf(1), ZHOpenSDK.getManager(YSTManager.class).getAllGroupTypes().result().get(1));

        // A member leaves on the server: the refresh stores the new member count and keeps the maximum.
        int max = info(gid).getMaxMemberCount();
        synchronized (SdkHost.server().state()) {
            seeded.members.remove(carol.id);
        }
        ok(cb -> ext().refreshGroupInfo(gid, (ResultCallback) cb));
        assertEquals(2, info(gid).getMemberCount());
        assertEquals(max, info(gid).getMaxMemberCount());
    }

    @Test
    public void inviteAndKick() throws Exception {
        SdkHost.login("Amy");
        State.User bob = user("Bo");
        State.User carol = user("Cy");
        State.User dave = user("Di");
        long gid = create("Team", bob);
        List<MemberChangeResult> changes = seen();
        // Member changes come in this order: Cy joins, Di joins, Cy leaves, so the waits count 1
        // and then 3.
        groups().observeGroupMembersUpdate(gid).setObserver(changes::addAll);
        try (Peer bobPhone = new Peer(SdkHost.server(), bob); Peer carolPhone = new Peer(SdkHost.server(), carol)) {
            List<MemberOpResult> in = ok(cb -> groups().inviteMembersWithUserIds(gid, Arrays.asList(carol.id), (ResultCallback) cb));
            assertEquals(0, in.get(0).getCode());
            // Bo, already a member, gets 16/18 naming Cy in its first body, while Cy gets 16/16
            // carrying the group id in header 1.
            assertEquals(carol.id, firstId(push(bobPhone, 16, 18)));
            assertEquals(gid, push(carolPhone, 16, 16).getInt64Header((byte) 1, 0L));
            waitFor(() -> changes.size() == 1);
            assertEquals(MemberChangeType.JOIN, changes.get(0).type());
            ok(cb -> groups().inviteMembersWithOpenIds(gid, Arrays.asList(dave.openId), (ResultCallback) cb));
            assertTrue(server(gid).members.containsKey(dave.id));

            List<MemberOpResult> out = ok(cb -> groups().kickMembers(gid, Arrays.asList(carol.id), (ResultCallback) cb));
            assertEquals(0, out.get(0).getCode());
            assertEquals(carol.id, firstId(push(bobPhone, 16, 19)));
            assertEquals(carol.id, firstId(push(carolPhone, 16, 19)));
            waitFor(() -> changes.size() == 3);
            assertEquals(MemberChangeType.LEAVE, changes.get(2).type());
        }
        // Inviting nobody, or only members, and kicking one who is not in the group fail.
        assertEquals(203005, call(cb -> groups().inviteMembersWithUserIds(gid, new ArrayList<>(), (ResultCallback) cb))[0]);
        assertEquals(203004, call(cb -> groups().inviteMembersWithUserIds(gid, Arrays.asList(bob.id), (ResultCallback) cb))[0]);
        assertEquals(203001, call(cb -> groups().kickMembers(gid, Arrays.asList(carol.id), (ResultCallback) cb))[0]);
        assertEquals(3, server(gid).members.size());
    }

    @Test
    public void renameDndAndTransferOwner() throws Exception {
        SdkHost.login("Ada");
        State.User bob = user("Bill");
        long gid = create("Old", bob);
        List<IGroup> updates = seen();
        groups().observeGroupInfoUpdate(gid).setObserver(updates::add);
        try (Peer bobPhone = new Peer(SdkHost.server(), bob)) {
            ok(cb -> groups().modifyName(gid, "New", (ResultCallback) cb));
            assertEquals("New", push(bobPhone, 16, 17).getStringHeader((byte) 23, ""));
            // Several info updates may arrive, so the wait looks only at the latest one.
            waitFor(() -> !updates.isEmpty() && "New".equals(updates.get(updates.size() - 1).getName()));

            ok(cb -> groups().setDND(gid, true, (ResultCallback) cb));
            assertTrue(info(gid).isDND());
            // Checks msgType on the first member entry in the server's map after DND is set.
            assertEquals(2, server(gid).members.values().iterator().next().msgType);

            ok(cb -> groups().transferOwner(gid, bob.id, (ResultCallback) cb));
            // Bo learns he is the new owner from a 16/22 push with his id in header 18.
            assertEquals(bob.id, push(bobPhone, 16, 22).getInt64Header((byte) 18, 0L));
            assertEquals(bob.id, info(gid).getOwnerId());
        }
    }

    @Test
    public void changesByOtherMembersReachMe() throws Exception {
        State.User alice = SdkHost.login("Abe");
        State.User bob = user("Bea");
        State.User dave = user("Dot");
        List<GroupChangeResult> list = seen();
        groups().observeGroupListChange().setObserver(list::addAll);
        try (Peer bobPhone = new Peer(SdkHost.server(), bob)) {
            // The group is created from Bob's phone, so the observers below can be registered only
            // once its id is known.
            long gid = bobPhone.request(g16(0, 23, "Bea's", 10, "Bea", 22, alice.id)).getInt64Header((byte) 18, 0L);
            waitFor(() -> list.size() == 1);
            List<IGroup> info = seen();
            List<MemberChangeResult> members = seen();
            List<IGroupNotifyEvent> notes = seen();
            groups().observeGroupInfoUpdate(gid).setObserver(info::add);
            groups().observeGroupMembersUpdate(gid).setObserver(members::addAll);
            ext().observeGroupNotifyUpdate(gid, NotifyTypeDef.GROUP_NAME_CHANGE).setObserver(notes::add);

            // Event 1 renames the group. Alice expects both an info update and a name-change
            // notice whose text quotes Bea and the new name.
            send(bobPhone, g16(1, 1, bob.id, 2, gid, 23, "Renamed", 22, "Bea"));
            waitFor(() -> !info.isEmpty() && notes.size() == 1);
            assertEquals("Renamed", info.get(0).getName());
            assertEquals("\"Bea\"更改群名称为\"Renamed\"", ((InnerNotifyEvent) notes.get(0)).getMsgContent());
            // Events 2 and 3 with Dot's member body add and then remove him, giving a member
            // change each.
            send(bobPhone, g16(2, 2, gid, 23, "Bea", 0, who(dave)));
            waitFor(() -> members.size() == 1);
            assertEquals(dave.id, members.get(0).getUserId());
            send(bobPhone, g16(3, 2, gid, 23, "Bea", 0, who(dave)));
            waitFor(() -> members.size() == 2);
            assertEquals(MemberChangeType.LEAVE, members.get(1).type());
            // Event 49 makes Alice the owner; the wait holds until the latest info update shows
            // her as owner.
            send(bobPhone, g16(49, 1, bob.id, 18, alice.id, 2, alice.id, 19, gid));
            waitFor(() -> info.get(info.size() - 1).getOwnerId() == alice.id);

            // Alice hands the group back and Bob kicks her: it leaves her list.
            ok(cb -> groups().transferOwner(gid, bob.id, (ResultCallback) cb));
            send(bobPhone, g16(3, 2, gid, 23, "Bea", 0, who(alice)));
            waitFor(() -> list.size() == 2);
            assertEquals(GroupChangeType.DELETE, list.get(1).getType());
            // Once Alice is out, the local check reports no membership for anyone in that group,
            // not even Bea.
            assertFalse(ext().isMemberInGroup(bob.id, gid).result());
        }
    }

    @Test
    public void invitationApproval() throws Exception {
        SdkHost.login("Ava");
        State.User bob = user("Bix");
        State.User carol = user("Cid");
        long gid = create("Club", bob);
        List<IGroupNotifyEvent> asks = seen();
        ext().observeGroupNotifyUpdate(gid, NotifyTypeDef.GROUP_ENTER_APPLY).setObserver(asks::add);
        try (Peer bobPhone = new Peer(SdkHost.server(), bob); Peer carolPhone = new Peer(SdkHost.server(), carol)) {
            ok(cb -> groups().setApply(gid, true, (ResultCallback) cb));
            // Switching approval on reaches Bix as a 16/83 push with 1 in header 10.
            assertEquals(1, push(bobPhone, 16, 83).getInt64Header((byte) 10, 0L));
            assertTrue(info(gid).isGroupApplyOpen());

            // Bob's invitation waits for Alice, who is told, lists it and lets it through.
            assertEquals(1, bobPhone.request(g16(2, 2, gid, 23, "Bix", 0, who(carol))).getInt64Header((byte) 10, 0L));
            waitFor(() -> asks.size() == 1);
            List<IGroupApply> applies = ok(cb -> groups().fetchGroupApplyList(gid, (ResultCallback) cb));
            assertEquals(carol.id, applies.get(0).getSourceId());
            assertEquals(bob.id, applies.get(0).getInviteId());
            // The fetched applies are passed straight back, and approving them sends Cid the same
            // 16/16 push a direct invitation would.
            ok(cb -> groups().checkApply(gid, applies, (ResultCallback) cb));
            assertEquals(gid, push(carolPhone, 16, 16).getInt64Header((byte) 1, 0L));
            assertTrue(ext().isMemberInGroup(carol.id, gid).result());
        }
    }

    @Test
    public void announcement() throws Exception {
        State.User alice = SdkHost.login("Ali");
        State.User bob = user("Bea2");
        long gid = create("News", bob);
        try (Peer bobPhone = new Peer(SdkHost.server(), bob)) {
            ok(cb -> groups().publishAnnouncement(gid, " Hello all ", (ResultCallback) cb));
            // The text published with spaces at both ends reaches Bea2 trimmed, in the body of a
            // 10/110 push.
            assertEquals("Hello all", push(bobPhone, 10, 110).getStringBody(""));
            IGroup got = ok(cb -> groups().getAnnouncement(gid, alice.id, (ResultCallback) cb));
            assertEquals("Hello all", got.getAnnouncement());

            // Bob, as owner, publishes: Alice hears of it and keeps it.
            List<IGroupNotifyEvent> notes = seen();
            ext().observeGroupNotifyUpdate(gid, NotifyTypeDef.GROUP_NOTICE_CHANGE).setObserver(notes::add);
            // Ownership passes to Bea2 first, so her event 86 request with the text as a UTF-8
            // body publishes the announcement that Ali then stores.
            ok(cb -> groups().transferOwner(gid, bob.id, (ResultCallback) cb));
            send(bobPhone, g16(86, 2, gid, 1, bob.id, 0, "From Bob".getBytes(StandardCharsets.UTF_8)));
            waitFor(() -> notes.size() == 1);
            assertEquals("From Bob", info(gid).getAnnouncement());
        }
    }

    @Test
    public void portraitAndGroupNotices() throws Exception {
        SdkHost.login("Aja");
        State.User bob = user("Bert");
        List<IGroupNotifyEvent> notes = seen();
        // Registered with group 0 and no type, and it still receives the creation notice of a
        // group that did not exist yet.
        ext().observeGroupNotifyUpdate(0, null).setObserver(notes::add);
        try (Peer bobPhone = new Peer(SdkHost.server(), bob)) {
            CreateGroupResult r = ok(cb -> ext().createGroupWithOpenId("Pics", "pic-1", 100, Arrays.asList(bob.openId), (ResultCallback) cb));
            long gid = r.getGroup().getId();
            // The portrait id rides in header 70 of the creation push, and the later info push
            // carries it the same way.
            assertEquals("pic-1", push(bobPhone, 16, 21).getStringHeader((byte) 70, ""));
            waitFor(() -> !notes.isEmpty());
            assertEquals(NotifyTypeDef.GROUP_CREATE, ((InnerNotifyEvent) notes.get(0)).getNotifyType());
            assertEquals("你邀请\"Bert\"加入了群", ((InnerNotifyEvent) notes.get(0)).getMsgContent());

            ok(cb -> ext().updateGroupPortrait("pic-2", 200, gid, (ResultCallback) cb));
            assertEquals("pic-2", server(gid).avatarId);
            assertEquals("pic-2", push(bobPhone, 16, 17).getStringHeader((byte) 70, ""));
        }
    }

    @Test
    public void joinQuitAndJoinByQrCode() throws Exception {
        State.User alice = SdkHost.login("Axel");
        State.User bob = user("Boris");
        // Seeded on the server with Boris as the only member, so Axel is outside it until he
        // joins.
        long gid = SdkHost.server().state().addGroup("Open", bob.id).id;
        YSTManager yst = ZHOpenSDK.getManager(YSTManager.class);
        List<GroupChangeResult> list = seen();
        groups().observeGroupListChange().setObserver(list::addAll);
        try (Peer bobPhone = new Peer(SdkHost.server(), bob)) {
            ok(cb -> groups().joinGroup(gid, (ResultCallback) cb));
            // Joining reaches Boris as 16/18 with Axel in the first body, and quitting reaches him
            // as 16/19 with Axel in header 18.
            assertEquals(alice.id, firstId(push(bobPhone, 16, 18)));
            waitFor(() -> list.size() == 1);
            assertEquals(2, info(gid).getMemberCount());
            ok(cb -> groups().quitGroup(gid, "Axel", (ResultCallback) cb));
            assertEquals(alice.id, push(bobPhone, 16, 19).getInt64Header((byte) 18, 0L));
            waitFor(() -> list.size() == 2);
            assertEquals(GroupChangeType.DELETE, list.get(1).getType());

            // Bob shares the group's QR code; Alice reads it and joins through it.
            String code = bobPhone.request(g16(53, 2, gid, 1, bob.id)).getStringHeader((byte) 5, "");
            IQRGroup shared = ok(cb -> yst.parseGroupQRInfo(code, (ResultCallback) cb));
            assertEquals("Open", shared.getName());
            assertEquals("Boris", shared.getQRCodeCreatorName());
            assertFalse(shared.isInGroup());
            // Joining through the code names Boris as the sharer, and the 16/18 push Boris gets
            // carries "Boris" in header 23.
            ok(cb -> yst.joinGroup(gid, bob.id, "Boris", "Axel", (ResultCallback) cb));
            assertEquals("Boris", push(bobPhone, 16, 18).getStringHeader((byte) 23, ""));
            waitFor(() -> list.size() == 3);
            String mine = ok(cb -> yst.fetchGroupQR(gid, (ResultCallback) cb));
            // A code fetched by Axel after joining parses with isInGroup true, unlike the shared
            // one parsed before.
            assertTrue(((IQRGroup) ok(cb -> yst.parseGroupQRInfo(mine, (ResultCallback) cb))).isInGroup());
        }
        // A string that matches no code fails with 203009.
        assertEquals(203009, call(cb -> yst.parseGroupQRInfo("no-such-code", (ResultCallback) cb))[0]);
    }

    @Test
    public void groupMessageReachesEveryOtherMember() throws Exception {
        State.User alice = SdkHost.login("Ann2");
        State.User bob = user("Bob2");
        State.User carol = user("Cal2");
        CreateGroupResult r = ok(cb -> groups().createGroupWithUserId("Chat", Arrays.asList(bob.id, carol.id), (ResultCallback) cb));
        MsgManager msgs = ZHOpenSDK.getManager(MsgManager.class);
        try (Peer bobPhone = new Peer(SdkHost.server(), bob); Peer carolPhone = new Peer(SdkHost.server(), carol)) {
            // Payload type 256 gives a text payload here, as the cast to ITextPayload and
            // setContent show.
            ITextPayload text = msgs.<ITextPayload>newPayload(256).result();
            text.setContent("hello group");
            IMessage msg = msgs.newMsg(r.getGroup(), text).result();
            ok(cb -> msgs.sendMsg(msg, (ResultCallback) cb));
            // Each other member gets a method-17 push with the group id in header 1, the sender in
            // header 22 and the text as the body.
            for (Peer phone : Arrays.asList(bobPhone, carolPhone)) {
                CinRequest got = phone.awaitPush(17, 5000);
                assertEquals(r.getGroup().getId(), got.getInt64Header((byte) 1, 0L));
                assertEquals(alice.id, got.getInt64Header((byte) 22, 0L));
                assertEquals("hello group", got.getBody().getString());
            }
        }
    }
}
