/*
 * Runs FriendManager through a full friend cycle, with Alice logged in on the SDK and Bob and
 * Carol each connected to the server as a Peer. Alice asks Bob and Bob's phone agrees, then Carol
 * asks Alice and Alice agrees. Each step waits on the shared events list, which the apply observer
 * fills, before the next one starts. The local apply list is then queried, marked read and pruned.
 * Last, the friend list is synced and one friend's remark, do-not-disturb and relation are
 * changed.
 */
package com.meltara.zh.sdk.example;

import com.meltara.zh.sdk.Peer;
import com.meltara.zh.sdk.SdkHost;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.api.friend.FriendManager;
import com.meltara.zh.sdk.im.api.friend.model.ApplyFrom;
import com.meltara.zh.sdk.im.api.friend.model.IFriendApply;
import com.meltara.zh.sdk.im.api.friend.model.IFriendApplyEvent;
import com.meltara.zh.sdk.im.api.user.model.IUser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import zhserver.State;
import zhserver.ZhServer;

/**
 * FriendManager as an app uses it: Alice on this SDK, Bob and Carol on their own phones (Peers).
 */
final class FriendSteps {

    /**
     * Never instantiated; the class only exposes the static run.
     */
    private FriendSteps() {
    }

    /**
     * Expects SdkHost already started; SdkHost.login switches the SDK to Alice and returns her
     * server-side record.
     */
    static void run(ZhServer server) throws Exception {
        State.User alice = SdkHost.login("Alice");
        FriendManager fm = ZHOpenSDK.getManager(FriendManager.class);
        List<IFriendApplyEvent> events = new ArrayList<>();
        // Registered before any request goes out, so every apply event lands in events, which the
        // idleUntil counts below rely on.
        fm.observeFriendApply(0).setObserver(e -> {
            events.add(e);
            System.out.println("friend: observeFriendApply -> " + e.type()
                    + (e.info() == null ? "" : " " + e.info().targetId() + " " + e.info().applyStatus()));
        });
        // A random UUID with its dashes stripped gives a fresh 32-character hex id, so this Bob
        // never clashes with the Bobs other steps add.
        State.User bob = server.state().addUser(UUID.randomUUID().toString().replace("-", ""), "bob-key", "Bob");
        State.User carol = server.state().addUser(UUID.randomUUID().toString().replace("-", ""), "carol-key", "Carol");
        // Both phones close when the block ends, Carol's before Bob's; the local queries after it
        // need only Alice's SDK.
        try (Peer bobPhone = new Peer(server, bob); Peer carolPhone = new Peer(server, carol)) {
            print("addFriend(Bob)", SdkHost.call(cb -> fm.addFriend(bob.id, "Hi Bob, Alice here", ApplyFrom.SEARCH, (ResultCallback) cb), 20000));
            // Waits up to 5 s for a method-98 push; null means nothing came and prints as
            // "nothing". Header 26 holds the greeting text, as request() shows for Carol's.
            CinRequest push = bobPhone.awaitPush(98, 5000);
            System.out.println("friend: Bob's phone got 98/" + (push == null ? "nothing" : push.getEvent() + " \""
                    + push.getStringHeader((byte) 26, "") + "\""));
            // Masking with 0xFF prints the status byte unsigned, so a byte of -128 shows as "80"
            // rather than "ffffff80".
            System.out.println("friend: Bob agrees -> 0x" + Integer.toHexString(bobPhone.request(request(21, bob.id, alice.id)).getStatusCode() & 0xFF));
            // Two events are expected by now: one for Alice's own request, one for Bob's
            // agreement. The wait gives up after 5 s.
            SdkHost.idleUntil(() -> events.size() == 2, 5000);

            // Built by request(20, ...) with Carol as sender and Alice as target, so Alice's SDK
            // gets an incoming apply, which is the third event.
            System.out.println("friend: Carol asks Alice -> 0x" + Integer.toHexString(carolPhone.request(request(20, carol.id, alice.id)).getStatusCode() & 0xFF));
            SdkHost.idleUntil(() -> events.size() == 3, 5000);
            // Alice agrees through the SDK; Carol's phone should then get the method-98 push
            // awaited next, and the observer a fourth event.
            print("agreeFriendApply(Carol)", SdkHost.call(cb -> fm.agreeFriendApply(carol.id, (ResultCallback) cb), 20000));
            push = carolPhone.awaitPush(98, 5000);
            System.out.println("friend: Carol's phone got 98/" + (push == null ? "nothing" : push.getEvent()));
            SdkHost.idleUntil(() -> events.size() == 4, 5000);
        }

        Result<List<IFriendApply>> applies = fm.queryFriendApplyList(null, 0, 10);
        if (applies.isSuc()) {
            for (IFriendApply a : applies.result()) {
                System.out.println("friend: apply " + a.targetId() + " " + a.direction() + " " + a.applyStatus()
                        + (a.isRead() ? " read" : " unread") + " \"" + a.summary() + "\"");
            }
        }
        // result() is read without an isSuc check, so a failed count prints whatever result()
        // holds.
        System.out.println("friend: queryFriendApplyCount -> " + fm.queryFriendApplyCount(null).result());
        System.out.println("friend: readAllFriendApply -> " + fm.readAllFriendApply().isSuc());
        // The count is read again after the delete so the drop is visible.
        System.out.println("friend: deleteFriendApply(Carol) -> " + fm.deleteFriendApply(carol.id).isSuc()
                + ", count now " + fm.queryFriendApplyCount(null).result());

        // Synced first, so queryFriendList and fetchFriendInfo read a local list that reflects the
        // server's relations.
        print("syncFriendListFromServer", SdkHost.call(cb -> fm.syncFriendListFromServer((ResultCallback) cb), 20000));
        Result<List<IUser>> friends = fm.queryFriendList(null, 0, 10);
        System.out.println("friend: queryFriendList -> " + (friends.isSuc() ? friends.result().size() + " friends" : friends.description()));
        System.out.println("friend: fetchFriendInfo(Bob) -> " + describe(fm.fetchFriendInfo(bob.id).result()));
        print("refreshFriendInfo(Bob)", SdkHost.call(cb -> fm.refreshFriendInfo(bob.id, (ResultCallback) cb), 20000));
        print("updateRemark(Bob)", SdkHost.call(cb -> fm.updateRemark(bob.id, "Bobby", (ResultCallback) cb), 20000));
        print("setDnd(Bob)", SdkHost.call(cb -> fm.setDnd(bob.id, true, (ResultCallback) cb), 20000));
        // The same fetch as before the remark and do-not-disturb calls, so the two lines show
        // "Bobby" and "dnd" appearing.
        System.out.println("friend: fetchFriendInfo(Bob) -> " + describe(fm.fetchFriendInfo(bob.id).result()));
        print("removeFriend(Carol)", SdkHost.call(cb -> fm.removeFriend(carol.id, (ResultCallback) cb), 20000));
        // After the removal, prints Carol's local record with its relation, or "none" if there is
        // no record.
        System.out.println("friend: fetchFriendInfo(Carol) -> " + describe(fm.fetchFriendInfo(carol.id).result()));
        // Alice's own id as the target; print shows whichever code the SDK answers.
        print("addFriend(self)", SdkHost.call(cb -> fm.addFriend(alice.id, "me", ApplyFrom.CARD, (ResultCallback) cb), 20000));
    }

    /** A friend request (event 20) or agreement (21) as a Peer's phone sends it. */
    private static CinRequest request(int event, long self, long target) {
        // Header 1 carries the sender and header 2 the target, matching the self and target
        // parameters.
        CinRequest req = new CinRequest((byte) 98);
        req.addHeader(new CinHeader((byte) 13, (long) event));
        req.addHeader(new CinHeader((byte) 1, self));
        req.addHeader(new CinHeader((byte) 2, target));
        // Only a request (20) carries the greeting text and the ApplyFrom.CARD source; an
        // agreement (21) carries header 23 instead.
        if (event == 20) {
            req.addHeader(new CinHeader((byte) 26, "Hi Alice, Carol here"));
            req.addHeader(new CinHeader((byte) 28, (long) ApplyFrom.CARD.value()));
        } else {
            req.addHeader(new CinHeader((byte) 23, 1L));
        }
        return req;
    }

    /**
     * Null-tolerant, so a missing user prints as "none".
     */
    private static String describe(IUser u) {
        return u == null ? "none" : u.getId() + " " + u.getName() + " remark=\"" + u.getRemark() + "\" "
                + u.getRelation() + (u.isDnd() ? " dnd" : "");
    }

    /**
     * SdkHost.call returns {code, value}. Comparing through Integer.valueOf(0).equals treats a
     * null or non-Integer code as an error instead of throwing. A user value is appended on
     * success.
     */
    private static void print(String step, Object[] r) {
        System.out.println("friend: " + step + " -> " + (Integer.valueOf(0).equals(r[0])
                ? "ok" + (r[1] instanceof IUser ? " " + describe((IUser) r[1]) : "") : "error " + r[0] + " " + r[1]));
    }
}
