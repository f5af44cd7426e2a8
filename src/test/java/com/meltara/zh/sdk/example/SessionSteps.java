/*
 * Walks through the session and search calls an app makes, against the test server. The SDK user
 * logs in, and a second user sends two texts from a Peer connection. After both show as unread,
 * the session is tagged and given a draft, then its unread count and draft are cleared. Contacts
 * and messages are searched, and finally the session's messages are cleared and the session
 * deleted. A session-list observer prints every change from the first message on and is detached
 * at the end. print reads the session list and the total unread count after each step, so the
 * output shows what each call changed. The order matters: getSession needs the texts to have
 * arrived, and the draft is a message built through MsgManager before saveToDraft is called.
 */
package com.meltara.zh.sdk.example;

import com.meltara.zh.sdk.Peer;
import com.meltara.zh.sdk.SdkHost;
import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.api.message.MsgManager;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.payloads.ITextPayload;
import com.meltara.zh.sdk.im.api.search.SearchManager;
import com.meltara.zh.sdk.im.api.search.model.IActorSearchResult;
import com.meltara.zh.sdk.im.api.search.model.IMsgSearchResult;
import com.meltara.zh.sdk.im.api.search.model.SearchMsgQueryParam;
import com.meltara.zh.sdk.im.api.search.model.SearchQueryParam;
import com.meltara.zh.sdk.im.api.session.SessionChangeResult;
import com.meltara.zh.sdk.im.api.session.SessionManager;
import com.meltara.zh.sdk.im.api.session.model.ISession;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;

import java.util.List;
import java.util.UUID;

import zhserver.State;
import zhserver.ZhServer;

/**
 * SessionManager and SearchManager as an app uses them: Dora on this SDK, Eli writing from his
 * phone (a Peer).
 */
final class SessionSteps {

    private SessionSteps() {
    }

    static void run(ZhServer server) throws Exception {
        State.User dora = SdkHost.login("Dora");
        // The openId is a random UUID with its dashes removed, so each run adds a fresh user who
        // has no earlier session with the SDK user.
        State.User eli = server.state().addUser(UUID.randomUUID().toString().replace("-", ""), "eli-key", "Eli Park");
        SessionManager sessions = ZHOpenSDK.getManager(SessionManager.class);
        // The observer is set before any message is sent, so it hears the session being created as
        // well as every later tag, draft, clear and delete.
        Observation<List<SessionChangeResult>> changes = sessions.observeSessionListChange();
        changes.setObserver(list -> list.forEach(c -> System.out.println(
                "session: observeSessionListChange -> " + c.getType() + " " + c.getSession().getName())));
        // try-with-resources closes the peer's connection as soon as both texts are sent; delivery
        // to the SDK is awaited separately below.
        try (Peer eliPhone = new Peer(server, eli)) {
            eliPhone.sendText(dora.id, "are we still on for friday?");
            eliPhone.sendText(dora.id, "bring the maps");
        }
        // Polls, with a limit of 10000 given to idleUntil, until the total unread count is 2, one
        // for each text; without this wait the first print could run before the session exists.
        SdkHost.idleUntil(() -> sessions.getAllUnreadCount().result() == 2, 10000);
        print("getAllSessions", sessions);

        // A one-to-one session is looked up by the other user's id, so the peer's id finds the
        // session the two texts created.
        ISession session = sessions.getSession(eli.id).result();
        session.setTag("trip");
        System.out.println("session: updateSessionTag(trip) -> " + sessions.updateSessionTag(session).isSuc());
        MsgManager msgs = ZHOpenSDK.getManager(MsgManager.class);
        // The payload is filled with unfinished text and wrapped in a message to the peer; that
        // message is never sent here, only passed to saveToDraft.
        ITextPayload text = msgs.<ITextPayload>newPayload(256).result();
        text.setContent("sure, and the");
        ZHUser to = new ZHUser(eli.id);
        IMessage draft = msgs.newMsg(to, text).result();
        System.out.println("session: saveToDraft -> " + sessions.saveToDraft(draft).isSuc());
        print("after tag and draft", sessions);
        // Both calls take the peer's id; the print that follows shows the unread count and draft
        // summary after they ran.
        System.out.println("session: clearUnreadCount -> " + sessions.clearUnreadCount(eli.id).isSuc()
                + ", clearDraft -> " + sessions.clearDraft(eli.id).isSuc());
        print("after clearing", sessions);

        SearchManager search = ZHOpenSDK.getManager(SearchManager.class);
        SearchQueryParam byName = new SearchQueryParam();
        // keyWord and resultNum are public fields set directly; each contact result is printed
        // with its target type and name.
        byName.keyWord = "park";
        byName.resultNum = 10;
        for (IActorSearchResult r : search.searchContacts(byName).result()) {
            System.out.println("search: searchContacts(park) -> " + r.getTargetType() + " " + r.getTargetName());
        }
        SearchMsgQueryParam byText = new SearchMsgQueryParam();
        byText.keyWord = "maps";
        // peerId limits the message search to the conversation with the peer, where the second
        // text holds the keyword.
        byText.peerId = eli.id;
        for (IMsgSearchResult r : search.searchMessage(byText).result()) {
            System.out.println("search: searchMessage(maps) -> " + r.getMsgResultNum() + " hit: " + r.getSummerResult());
        }
        // The messages are cleared before the session is deleted; the last print shows the list
        // after both calls.
        System.out.println("session: clearSessionMsg -> " + sessions.clearSessionMsg(eli.id).isSuc()
                + ", deleteSession -> " + sessions.deleteSession(eli.id).isSuc());
        print("at the end", sessions);
        changes.setObserver(null);
    }

    /**
     * Reads the whole session list and the total unread count at the time of the call, prints one
     * summary line, then one line per session with its name, unread count, tag, last message
     * summary and draft summary.
     */
    private static void print(String step, SessionManager sessions) {
        List<ISession> all = sessions.getAllSessions().result();
        System.out.println("session: " + step + " -> " + all.size() + " session(s), "
                + sessions.getAllUnreadCount().result() + " unread");
        for (ISession s : all) {
            System.out.println("session:   " + s.getName() + " unread=" + s.getUnreadCount() + " tag=" + s.getTag()
                    + " last=\"" + s.getLastMsgSummary() + "\" draft=\"" + s.getDraftMsgSummary() + "\"");
        }
    }
}
