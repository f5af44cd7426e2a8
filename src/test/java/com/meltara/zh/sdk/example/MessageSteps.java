/*
 * Exchanges one text each way between Alice on the SDK and Bob on a Peer phone, then lists Alice's
 * sessions. Alice builds and sends the message through MsgManager, and Bob's phone receives it as
 * a method-2 push. Bob's reply is a hand-built method-2 request, which reaches Alice's SDK and
 * fills the received list through the observer. The session list is read after Bob's phone closes.
 */
package com.meltara.zh.sdk.example;

import com.meltara.zh.sdk.Peer;
import com.meltara.zh.sdk.SdkHost;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.api.message.MsgManager;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.model.IMsgReceiveEvent;
import com.meltara.zh.sdk.im.api.message.payloads.ITextPayload;
import com.meltara.zh.sdk.im.api.session.SessionManager;
import com.meltara.zh.sdk.im.api.session.model.ISession;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import zhserver.State;
import zhserver.ZhServer;

/**
 * MsgManager as an app uses it: Alice on this SDK sends a text to Bob, whose phone is a Peer; Bob
 * answers; then Alice's conversation list.
 */
final class MessageSteps {

    private MessageSteps() {
    }

    static void run(ZhServer server) throws Exception {
        // Alice is logged in again, so this area does not depend on who the earlier steps left
        // logged in.
        State.User alice = SdkHost.login("Alice");
        State.User bob = server.state().addUser(UUID.randomUUID().toString().replace("-", ""), "bob-key", "Bob");
        MsgManager msgs = ZHOpenSDK.getManager(MsgManager.class);
        List<IMsgReceiveEvent> received = new ArrayList<>();
        // Observes the conversation with Bob before anything is sent, so Bob's reply is not
        // missed.
        msgs.observeReceiveMsg(bob.id).setObserver(received::add);
        try (Peer bobPhone = new Peer(server, bob)) {
            ITextPayload text = msgs.<ITextPayload>newPayload(256).result();
            text.setContent("Hello Bob, lunch at noon?");
            // A bare ZHUser with only the id set is enough as the direct-message target.
            ZHUser to = new ZHUser();
            to.setId(bob.id);
            Result<IMessage> msg = msgs.newMsg(to, text);
            System.out.println("message: newMsg(Bob, text) -> " + (msg.isSuc() ? msg.result().getId() : msg.code() + " " + msg.description()));
            // msg.result() is passed on even when newMsg failed; the line above already printed
            // why.
            Object[] r = SdkHost.call(cb -> msgs.sendMsg(msg.result(), (ResultCallback) cb), 20000);
            System.out.println("message: sendMsg -> " + (Integer.valueOf(0).equals(r[0]) ? "success" : r[0] + " " + r[1]));
            // Waits up to 5 s for the text on Bob's phone; header 1 is printed as the sender.
            CinRequest push = bobPhone.awaitPush(2, 5000);
            System.out.println("message: Bob's phone got " + (push == null ? "nothing" : "2 from "
                    + push.getInt64Header((byte) 1, 0L) + ": \"" + push.getBody().getString() + "\""));

            // Bob's reply: header 13 set to 1, header 2 Alice's id as target, header 5 the bytes
            // of a new hex UUID so each message gets its own id, and the text as body.
            CinRequest reply = new CinRequest((byte) 2);
            reply.addHeader(new CinHeader((byte) 13, 1L));
            reply.addHeader(new CinHeader((byte) 2, alice.id));
            reply.addHeader(new CinHeader((byte) 5, CinHelper.toByteArray(CinHelper.getHexUUID())));
            reply.addBody(new CinBody("Sure, see you then"));
            System.out.println("message: Bob replies -> 0x" + Integer.toHexString(bobPhone.request(reply).getStatusCode() & 0xFF));
            // Returns once the first receive event arrives, or after 5 s.
            SdkHost.idleUntil(() -> !received.isEmpty(), 5000);
            for (IMsgReceiveEvent e : received) {
                for (IMessage m : e.getMsgList()) {
                    System.out.println("message: observeReceiveMsg(Bob) -> from " + m.getSenderId() + ": \""
                            + ((ITextPayload) m.getPayload()).getContent() + "\"");
                }
            }
        }

        // Read after Bob's phone has closed. It should list the Bob conversation with its unread
        // count and last summary, next to any sessions earlier steps created.
        Result<List<ISession>> sessions = ZHOpenSDK.getManager(SessionManager.class).getAllSessions();
        System.out.println("message: Alice's conversations -> " + (sessions.isSuc() ? sessions.result().size() : sessions.code()));
        if (sessions.isSuc()) {
            for (ISession s : sessions.result()) {
                System.out.println("message:   " + s.getTargetId() + " " + s.getName() + ", unread " + s.getUnreadCount()
                        + ", last \"" + s.getLastMsgSummary() + "\"");
            }
        }
    }
}
