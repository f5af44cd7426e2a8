/*
 * Drives FriendManager as the logged-in SDK user against Peers of other server users, so each
 * friend job crosses the real message chain both ways. A Peer sends its own method-98 requests
 * built by friendReq and waits for pushes, while the SDK's apply events pile up in one list in
 * arrival order, which the tests index by position. SdkHost.call blocks on a callback job and
 * gives back its arguments, code first and answer second. Each test logs in its own user, and
 * users created with user exist only on the server until a Peer uses them.
 */
package com.meltara.zh.sdk.im.logic.white;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.meltara.zh.sdk.Peer;
import com.meltara.zh.sdk.SdkHost;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.api.friend.FriendManager;
import com.meltara.zh.sdk.im.api.friend.model.ApplyDirection;
import com.meltara.zh.sdk.im.api.friend.model.ApplyFrom;
import com.meltara.zh.sdk.im.api.friend.model.ApplyStatus;
import com.meltara.zh.sdk.im.api.friend.model.FriendQueryParam;
import com.meltara.zh.sdk.im.api.friend.model.IFriendApply;
import com.meltara.zh.sdk.im.api.friend.model.IFriendApplyEvent;
import com.meltara.zh.sdk.im.api.friend.model.ReadStatus;
import com.meltara.zh.sdk.im.api.user.model.IUser;
import com.meltara.zh.sdk.im.api.user.model.UserRelation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import zhserver.State;

/**
 * FriendManager's jobs through the real chain: the SDK user against Peers (the other people's
 * devices) on the stand-in server, which keeps requests and relations and pushes method 98.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

    /**
     * Adds a server-side account only, not logged in: a random 32-character hex id (a UUID without
     * its four dashes), a key made from the name, and the name itself.
     */
    private static State.User user(String name) throws Exception {
        return SdkHost.server().state().addUser(UUID.randomUUID().toString().replace("-", ""), name + "-key", name);
    }

    /** A friend request (event 20) or agreement (21) as the Peer's own phone sends it. */
    private static CinRequest friendReq(int event, long self, long target) {
        // Header 13 carries the event, 1 the sender and 2 the target. Every event other than 20
        // takes the else branch, so only 20 and 21 fit this helper.
        CinRequest req = new CinRequest((byte) 98);
        req.addHeader(new CinHeader((byte) 13, (long) event));
        req.addHeader(new CinHeader((byte) 1, self));
        req.addHeader(new CinHeader((byte) 2, target));
        if (event == 20) {
            req.addHeader(new CinHeader((byte) 26, "hello from " + self));
            req.addHeader(new CinHeader((byte) 28, 1L));
        } else {
            req.addHeader(new CinHeader((byte) 23, 1L));
        }
        return req;
    }

    /**
     * Only the read status is set, so every other filter field keeps its default.
     */
    private static FriendQueryParam unread() {
        FriendQueryParam p = new FriendQueryParam();
        p.readStatus = ReadStatus.UNREAD;
        return p;
    }

    @Test
    public void friendRequests() throws Exception {
        State.User alice = SdkHost.login("Alice");
        FriendManager fm = ZHOpenSDK.getManager(FriendManager.class);
        List<IFriendApplyEvent> events = new ArrayList<>();
        // Registered before any request, so event positions follow the steps: Alice's own request
        // is 0, Carol's is 1, Alice's agreement is 2, Bob's agreement is 3 and read-all is 4.
        fm.observeFriendApply(0).setObserver(events::add);
        State.User bob = user("Bob");
        State.User carol = user("Carol");
        // Closing both Peers at the end of this block leaves only local jobs afterwards: read-all,
        // delete and the queries.
        try (Peer bobPhone = new Peer(SdkHost.server(), bob); Peer carolPhone = new Peer(SdkHost.server(), carol)) {
            // Alice asks Bob: Bob's phone is told (98/0x30), Alice's own request is kept as sent and read.
            assertEquals(0, SdkHost.call(cb -> fm.addFriend(bob.id, "hi Bob", ApplyFrom.SEARCH, (ResultCallback) cb), 20000)[0]);
            CinRequest toBob = bobPhone.awaitPush(98, 5000);
            assertEquals(0x30, toBob.getEvent());
            assertEquals(alice.id, toBob.getInt64Header((byte) 1, 0L));
            assertEquals("hi Bob", toBob.getStringHeader((byte) 26, ""));

            // Carol asks Alice: Alice hears it as a new, unread, received request.
            assertEquals((byte) 0x80, carolPhone.request(friendReq(20, carol.id, alice.id)).getStatusCode());
            // Two events, because Alice's own request at position 0 was heard as well.
            assertTrue(SdkHost.idleUntil(() -> events.size() == 2, 5000));
            IFriendApply fromCarol = events.get(1).info();
            assertEquals(IFriendApplyEvent.EventType.NEW, events.get(1).type());
            assertEquals(carol.id, fromCarol.targetId());
            assertEquals(ApplyDirection.RECEIVE, fromCarol.direction());
            // Both applies count: the one sent to Bob and the one received from Carol.
            assertEquals(2, fm.queryFriendApplyList(null, 0, 10).result().size());
            // Only Carol's request counts as unread, since Alice's own request is stored as read.
            assertEquals(1, (int) fm.queryFriendApplyCount(unread()).result());

            // Alice agrees to Carol: Carol's phone is told (98/0x31), the request is agreed.
            assertEquals(0, SdkHost.call(cb -> fm.agreeFriendApply(carol.id, (ResultCallback) cb), 20000)[0]);
            CinRequest toCarol = carolPhone.awaitPush(98, 5000);
            assertEquals(0x31, toCarol.getEvent());
            assertEquals(alice.id, toCarol.getInt64Header((byte) 1, 0L));
            assertTrue(SdkHost.idleUntil(() -> events.size() == 3, 5000));
            assertEquals(IFriendApplyEvent.EventType.AGREE, events.get(2).type());

            // Bob agrees to Alice: Alice hears it, and Bob is her friend.
            assertEquals((byte) 0x80, bobPhone.request(friendReq(21, bob.id, alice.id)).getStatusCode());
            assertTrue(SdkHost.idleUntil(() -> events.size() == 4, 5000));
            assertEquals(IFriendApplyEvent.EventType.AGREE, events.get(3).type());
            assertEquals(bob.id, events.get(3).info().targetId());
            FriendQueryParam agreed = new FriendQueryParam();
            agreed.applyStatus = ApplyStatus.AGREE;
            // Two agreed applies: Carol's, which Alice agreed to, and Alice's own, which Bob
            // agreed to.
            assertEquals(2, (int) fm.queryFriendApplyCount(agreed).result());
            assertEquals(UserRelation.FRIEND, fm.fetchFriendInfo(bob.id).result().getRelation());
        }

        // readAllFriendApply answers at once through its Result, yet the READ_ALL event still
        // arrives asynchronously as the fifth one.
        assertTrue(fm.readAllFriendApply().isSuc());
        assertTrue(SdkHost.idleUntil(() -> events.size() == 5, 5000));
        assertEquals(IFriendApplyEvent.EventType.READ_ALL, events.get(4).type());
        assertEquals(0, (int) fm.queryFriendApplyCount(unread()).result());

        // After Bob's apply is deleted, an unfiltered count sees only Carol's.
        assertTrue(fm.deleteFriendApply(bob.id).isSuc());
        assertEquals(1, (int) fm.queryFriendApplyCount(null).result());
        assertEquals(carol.id, fm.queryFriendApplyList(null, 0, 10).result().get(0).targetId());
    }

    @Test
    public void requestErrors() throws Exception {
        State.User alice = SdkHost.login("Ann");
        FriendManager fm = ZHOpenSDK.getManager(FriendManager.class);
        // The server refuses a request to oneself; the SDK reports a failed request.
        assertEquals(213053, SdkHost.call(cb -> fm.addFriend(alice.id, "me", ApplyFrom.CARD, (ResultCallback) cb), 20000)[0]);
        // No one asked: the agreement fails.
        State.User dave = user("Dave");
        // Dave never asked Alice, so agreeing has nothing to agree to and fails with 213082.
        assertEquals(213082, SdkHost.call(cb -> fm.agreeFriendApply(dave.id, (ResultCallback) cb), 20000)[0]);
        // Ann's only attempt was refused, so she stores no applies, and the list query answers
        // code 213002 rather than an empty list.
        assertEquals(213002, fm.queryFriendApplyList(null, 0, 10).code());
    }

    @Test
    public void friendListAndProfile() throws Exception {
        State.User alice = SdkHost.login("Amy");
        FriendManager fm = ZHOpenSDK.getManager(FriendManager.class);
        State.User bob = user("Ben");
        State.User carol = user("Cleo");
        // Friendships are written straight into server state, so the SDK knows nothing of them
        // until a sync.
        SdkHost.server().state().befriend(alice.id, bob.id);
        SdkHost.server().state().befriend(alice.id, carol.id);
        // Before any sync the local friend list query fails with 213022.
        assertEquals(213022, fm.queryFriendList(null, 0, 10).code());

        assertEquals(0, SdkHost.call(cb -> fm.syncFriendListFromServer((ResultCallback) cb), 20000)[0]);
        Result<List<IUser>> list = fm.queryFriendList(new UserRelation[]{UserRelation.FRIEND}, 0, 10);
        assertEquals(2, list.result().size());
        assertEquals("Ben", fm.fetchFriendInfo(bob.id).result().getName());

        // Nickname and version change together while holding the state's monitor, for any other
        // code that locks the same object.
        synchronized (SdkHost.server().state()) {
            bob.nickname = "Benny";
            bob.version++;
        }
        // r[1] is the refreshed IUser; the fetch after it shows that the local copy was updated
        // too.
        Object[] r = SdkHost.call(cb -> fm.refreshFriendInfo(bob.id, (ResultCallback) cb), 20000);
        assertEquals(0, r[0]);
        assertEquals("Benny", ((IUser) r[1]).getNickName());
        assertEquals("Benny", fm.fetchFriendInfo(bob.id).result().getNickName());
    }

    @Test
    public void removeRemarkAndDnd() throws Exception {
        State.User alice = SdkHost.login("Ada");
        FriendManager fm = ZHOpenSDK.getManager(FriendManager.class);
        State.User bob = user("Bert");
        SdkHost.server().state().befriend(alice.id, bob.id);
        assertEquals(0, SdkHost.call(cb -> fm.syncFriendListFromServer((ResultCallback) cb), 20000)[0]);

        assertEquals(0, SdkHost.call(cb -> fm.updateRemark(bob.id, "Bertie", (ResultCallback) cb), 20000)[0]);
        assertEquals("Bertie", fm.fetchFriendInfo(bob.id).result().getRemark());
        assertEquals(0, SdkHost.call(cb -> fm.setDnd(bob.id, true, (ResultCallback) cb), 20000)[0]);
        assertTrue(fm.fetchFriendInfo(bob.id).result().isDnd());
        // After removal the local record is kept rather than dropped: its relation becomes DELETE
        // and the remark survives.
        assertEquals(0, SdkHost.call(cb -> fm.removeFriend(bob.id, (ResultCallback) cb), 20000)[0]);
        IUser removed = fm.fetchFriendInfo(bob.id).result();
        assertNotNull(removed);
        assertEquals(UserRelation.DELETE, removed.getRelation());
        assertEquals("Bertie", removed.getRemark());
    }
}
