/*
 * Runs the group APIs of GroupManager, GroupManagerExt and YSTManager with Alice logged in on the
 * SDK and Bob and Carol listening as Peers. Dave only exists on the server. One group is created,
 * and its id gid threads through every later call. After each call by Alice that produces one,
 * Bob's phone is checked for the matching group push. Every call goes through step(), which prints
 * the answer and pauses briefly so observer output lands in order. Ownership moves to Bob before
 * Alice quits, rejoins and tries to dissolve the group.
 */
package com.meltara.zh.sdk.example;

import com.meltara.zh.sdk.Peer;
import com.meltara.zh.sdk.SdkHost;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.api.ext_yst.IQRGroup;
import com.meltara.zh.sdk.im.api.ext_yst.YSTManager;
import com.meltara.zh.sdk.im.api.group.CreateGroupResult;
import com.meltara.zh.sdk.im.api.group.GroupManager;
import com.meltara.zh.sdk.im.api.group.GroupManagerExt;
import com.meltara.zh.sdk.im.api.group.GroupTotalResult;
import com.meltara.zh.sdk.im.api.group.MemberOpResult;
import com.meltara.zh.sdk.im.api.group.model.IGroup;
import com.meltara.zh.sdk.im.api.group.model.IGroupApply;
import com.meltara.zh.sdk.im.api.message.MsgManager;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.payloads.ITextPayload;
import com.meltara.zh.sdk.im.logic.black.service.group.event.InnerNotifyEvent;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import zhserver.State;
import zhserver.ZhServer;

/**
 * GroupManager, GroupManagerExt and YSTManager's group part as an app uses them: Alice on this SDK,
 * Bob, Carol and Dave on their own phones (Peers), who hear the group's events.
 */
final class GroupSteps {

    /**
     * Never instantiated; only the static run is used.
     */
    private GroupSteps() {
    }

    /**
     * Covers the casts of step()'s Object result to typed lists.
     */
    @SuppressWarnings("unchecked")
    static void run(ZhServer server) throws Exception {
        SdkHost.login("Alice");
        GroupManager gm = ZHOpenSDK.getManager(GroupManager.class);
        GroupManagerExt ext = ZHOpenSDK.getManager(GroupManagerExt.class);
        YSTManager yst = ZHOpenSDK.getManager(YSTManager.class);
        // List-wide and notify observers are set before the group exists, so its creation is
        // reported too.
        gm.observeGroupListChange().setObserver(list -> list.forEach(c ->
                System.out.println("group: observeGroupListChange -> " + c.getType() + " " + c.getGroup().getId())));
        ext.observeGroupNotifyUpdate(0, null).setObserver(e ->
                System.out.println("group: observeGroupNotifyUpdate -> " + ((InnerNotifyEvent) e).getMsgContent()));
        State.User bob = user(server, "Bob");
        State.User carol = user(server, "Carol");
        State.User dave = user(server, "Dave");
        try (Peer bobPhone = new Peer(server, bob); Peer carolPhone = new Peer(server, carol)) {
            // The group in this result gives gid for every later call and is also the target of
            // the group text message further down.
            CreateGroupResult created = (CreateGroupResult) step("createGroupWithUserId(Bob, Carol)",
                    cb -> gm.createGroupWithUserId("Friends", Arrays.asList(bob.id, carol.id), cb));
            long gid = created.getGroup().getId();
            // Waits for Bob's phone to see the method-16, event-21 push for the new group.
            heard(bobPhone, "Bob", 16, 21);
            // These observers need gid, so they can only be registered after creation.
            gm.observeGroupInfoUpdate(gid).setObserver(g -> System.out.println("group: observeGroupInfoUpdate -> "
                    + g.getName() + ", owner " + g.getOwnerId() + ", " + g.getMemberCount() + " members"));
            gm.observeGroupMembersUpdate(gid).setObserver(list -> list.forEach(m ->
                    System.out.println("group: observeGroupMembersUpdate -> " + m.type() + " " + m.getUserId())));

            step("refreshGroupList", cb -> gm.refreshGroupList(0, cb));
            List<IGroup> mine = (List<IGroup>) step("fetchGroupList", cb -> gm.fetchGroupList(0, 0, 20, cb));
            System.out.println("group: my groups -> " + mine.size());
            GroupTotalResult total = (GroupTotalResult) step("fetchGroupTotalInfo", cb -> gm.fetchGroupTotalInfo(gid, cb));
            System.out.println("group: members but me -> " + total.getMembers().size());
            List<MemberOpResult> in = (List<MemberOpResult>) step("inviteMembersWithUserIds(Dave)",
                    cb -> gm.inviteMembersWithUserIds(gid, Arrays.asList(dave.id), cb));
            System.out.println("group: invited " + in.get(0).getUser().getName() + " code " + in.get(0).getCode());
            // Each heard() after a membership or name change expects a different event on method
            // 16 (18, 19, 17), which keeps pushes paired with the step that caused them.
            heard(bobPhone, "Bob", 16, 18);
            step("kickMembers(Dave)", cb -> gm.kickMembers(gid, Arrays.asList(dave.id), cb));
            heard(bobPhone, "Bob", 16, 19);
            // An empty invite list and a second kick of a member already removed; step prints
            // whatever code comes back.
            step("inviteMembersWithUserIds(nobody)", cb -> gm.inviteMembersWithUserIds(gid, Arrays.asList(), cb));
            step("kickMembers(Dave again)", cb -> gm.kickMembers(gid, Arrays.asList(dave.id), cb));
            step("modifyName(Best friends)", cb -> gm.modifyName(gid, "Best friends", cb));
            heard(bobPhone, "Bob", 16, 17);
            step("setDND", cb -> gm.setDND(gid, true, cb));
            step("publishAnnouncement", cb -> gm.publishAnnouncement(gid, "Dinner on Friday", cb));
            heard(bobPhone, "Bob", 10, 110);
            // Reads the announcement just published, passing Bob's id as the second argument.
            IGroup notice = (IGroup) step("getAnnouncement", cb -> gm.getAnnouncement(gid, bob.id, cb));
            System.out.println("group: announcement -> " + notice.getAnnouncement());

            // Invitations wait for Alice once she confirms them; Bob invites Dave.
            step("setApply(on)", cb -> gm.setApply(gid, true, cb));
            // Bob's invite as his phone sends it: method 16, header 13 set to 2, header 2 the
            // group id and header 23 the inviter's name.
            CinRequest invite = new CinRequest((byte) 16);
            invite.addHeader(new CinHeader((byte) 13, 2L));
            invite.addHeader(new CinHeader((byte) 2, gid));
            invite.addHeader(new CinHeader((byte) 23, "Bob"));
            // Dave's id and name go in a nested message whose serialized bytes become the request
            // body.
            CinMessage who = new CinMessage((byte) 16);
            who.addHeader(new CinHeader((byte) 1, dave.id));
            who.addHeader(new CinHeader((byte) 2, "Dave"));
            invite.addBody(who.toBytes());
            System.out.println("group: Bob invites Dave -> 0x" + Integer.toHexString(bobPhone.request(invite).getStatusCode() & 0xFF));
            // The pending apply list is handed unchanged to checkApply, so Alice confirms every
            // entry fetched, Dave's among them.
            List<IGroupApply> applies = (List<IGroupApply>) step("fetchGroupApplyList", cb -> gm.fetchGroupApplyList(gid, cb));
            step("checkApply(Dave)", cb -> gm.checkApply(gid, applies, cb));

            MsgManager msgs = ZHOpenSDK.getManager(MsgManager.class);
            // The payload type is chosen by the code passed to newPayload; the result is used as
            // an ITextPayload.
            ITextPayload text = msgs.<ITextPayload>newPayload(256).result();
            text.setContent("Hello, friends");
            // Addressed to the IGroup from creation, so the text goes to the group rather than to
            // one user.
            IMessage msg = msgs.newMsg(created.getGroup(), text).result();
            step("sendMsg(group)", cb -> msgs.sendMsg(msg, cb));
            // Carol is a member since creation, so her phone should receive the group text as a
            // method-17 push with the text as its body.
            CinRequest got = carolPhone.awaitPush(17, 5000);
            System.out.println("group: Carol's phone got 17 -> " + (got == null ? "nothing" : got.getBody().getString()));

            // The code returned here is fed straight back to parseGroupQRInfo, which turns it into
            // the group's name, member count and membership flag.
            String code = (String) step("fetchGroupQR", cb -> yst.fetchGroupQR(gid, cb));
            IQRGroup qr = (IQRGroup) step("parseGroupQRInfo", cb -> yst.parseGroupQRInfo(code, cb));
            System.out.println("group: QR -> " + qr.getName() + ", " + qr.getMemberCount() + " members, in group " + qr.isInGroup());
            System.out.println("group: getGroupSize(1) -> " + ext.getGroupSize(1).result()
                    + ", isMemberInGroup(Dave) -> " + ext.isMemberInGroup(dave.id, gid).result()
                    + ", getAllGroupTypes -> " + yst.getAllGroupTypes().result());
            step("updateGroupPortrait", cb -> ext.updateGroupPortrait("portrait-1", 1024, gid, cb));
            // Ownership goes to Bob first, so Alice quits as an ordinary member and her later
            // dissolve runs as a non-owner.
            step("transferOwner(Bob)", cb -> gm.transferOwner(gid, bob.id, cb));
            step("quitGroup", cb -> gm.quitGroup(gid, "Alice", cb));
            // Alice's quit should reach Bob as the same event-19 push the kick produced.
            heard(bobPhone, "Bob", 16, 19);
            step("joinGroup", cb -> gm.joinGroup(gid, cb));
            step("dissolveGroup (not the owner)", cb -> gm.dissolveGroup(gid, cb));
        }
    }

    private static State.User user(ZhServer server, String name) {
        // Fresh hex id per call; the key is the lowercased name plus "-key", e.g. "dave-key".
        return server.state().addUser(UUID.randomUUID().toString().replace("-", ""), name.toLowerCase() + "-key", name);
    }

    /** Runs a call, prints what it answered and gives back its value (null on error). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object step(String name, Consumer<ResultCallback> call) {
        // Each call gets 20 s to answer through SdkHost.call, which returns {code, value}.
        Object[] r = SdkHost.call(cb -> call.accept(cb), 20000);
        boolean ok = Integer.valueOf(0).equals(r[0]);
        System.out.println("group: " + name + " -> " + (ok ? "ok" : "error " + r[0] + " " + r[1]));
        // The condition is never true, so this always idles the full 300 ms and lets pushes and
        // observers print before the next step.
        SdkHost.idleUntil(() -> false, 300);
        // Callers cast this value, so an error yields null for them.
        return ok ? r[1] : null;
    }

    /** Waits until the phone gets this group event (skipping older pushes) and prints it. */
    private static void heard(Peer phone, String who, int method, int event) throws InterruptedException {
        // Pushes of the same method with another event are skipped. The loop ends on the wanted
        // event or when awaitPush returns null. Each skip starts a new 5 s wait, so the total can
        // exceed 5 s.
        CinRequest p;
        do {
            p = phone.awaitPush(method, 5000);
        } while (p != null && p.getEvent() != event);
        System.out.println("group: " + who + "'s phone got " + (p == null ? "nothing" : method + "/" + event));
    }
}
