/*
 * Checks SearchManager against data the SDK stored through its normal paths. Each test creates
 * users in the server State, logs in, lets Peers send messages, and then refreshes lists or waits
 * until everything is stored before it searches. Actor results are flattened by found into
 * "type:name[members]" strings, so one assertEquals checks kind, name, member names and order
 * together, and a failed call becomes a single "error <code>" entry. Message, date and favorite
 * searches are checked field by field on their result objects.
 */
package com.meltara.zh.sdk.im.logic.white;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meltara.zh.sdk.Peer;
import com.meltara.zh.sdk.SdkHost;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.api.favorite.FavoriteManager;
import com.meltara.zh.sdk.im.api.group.GroupManager;
import com.meltara.zh.sdk.im.api.message.MsgManager;
import com.meltara.zh.sdk.im.api.message.MsgQueryParam;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.publicplatform.PublicManager;
import com.meltara.zh.sdk.im.api.search.SearchManager;
import com.meltara.zh.sdk.im.api.search.model.IActorSearchResult;
import com.meltara.zh.sdk.im.api.search.model.IFavoriteSearchResult;
import com.meltara.zh.sdk.im.api.search.model.IMsgSearchResult;
import com.meltara.zh.sdk.im.api.search.model.SearchDateQueryParam;
import com.meltara.zh.sdk.im.api.search.model.SearchMsgQueryParam;
import com.meltara.zh.sdk.im.api.search.model.SearchQueryParam;
import com.meltara.zh.sdk.im.api.session.SessionManager;
import com.meltara.zh.sdk.im.protocol.message.model.CustomDetail;
import com.meltara.zh.sdk.im.protocol.message.model.VoiceDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import zhserver.State;

/**
 * SearchManager over what the SDK stored through the real chain: sessions from messages Peers
 * sent, the group list, members and followed accounts synced from the stand-in, favorites added.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    private static SearchManager search() {
        return ZHOpenSDK.getManager(SearchManager.class);
    }

    /**
     * A random UUID without dashes serves as the open id, so names used in both tests, such as
     * "Carol", still give distinct users.
     */
    private static State.User user(String name) throws Exception {
        return SdkHost.server().state().addUser(UUID.randomUUID().toString().replace("-", ""), name + "-key", name);
    }

    /**
     * Every query built here uses resultNum -1. The keyword may be null, which the tests use for
     * the missing-keyword case.
     */
    private static SearchQueryParam word(String keyWord) {
        SearchQueryParam param = new SearchQueryParam();
        param.keyWord = keyWord;
        param.resultNum = -1;
        return param;
    }

    /** "type:name[members]" of each result, or the error code. */
    private static List<String> found(Result<List<IActorSearchResult>> result) {
        List<String> out = new ArrayList<>();
        if (!result.isSuc()) {
            out.add("error " + result.code());
            return out;
        }
        for (IActorSearchResult r : result.result()) {
            // The member part is appended exactly as getMembersName returns it, for example
            // "[Carol]" or "[]". A null, as for the single hits here, adds nothing.
            out.add(r.getTargetType() + ":" + r.getTargetName() + (r.getMembersName() == null ? "" : r.getMembersName()));
        }
        return out;
    }

    /** Logs in as me, then Bob and Carol write to me; returns once both messages are stored. */
    private static void chat(State.User me, State.User bob, State.User carol, String... carolSays) throws Exception {
        SdkHost.login(me);
        // try-with-resources closes both Peers once their texts are sent. The wait below then runs
        // on the SDK side.
        try (Peer bobPhone = new Peer(SdkHost.server(), bob); Peer carolPhone = new Peer(SdkHost.server(), carol)) {
            bobPhone.sendText(me.id, "lunch at noon?");
            for (String text : carolSays) {
                carolPhone.sendText(me.id, text);
            }
        }
        SessionManager sessions = ZHOpenSDK.getManager(SessionManager.class);
        // Waits until the unread total equals Bob's one message plus Carol's: 2 for a single Carol
        // text, 3 for two.
        assertTrue(SdkHost.idleUntil(() -> sessions.getAllUnreadCount().result() == 1 + carolSays.length, 10000));
    }

    @Test
    public void contactsGroupsAndPublicAccounts() throws Exception {
        State state = SdkHost.server().state();
        State.User me = user("Olga");
        State.User bob = user("Bob Stone");
        State.User carol = user("Carol");
        // Olga belongs only to Hiking Club. Book Club leaves her out and Daily Deals is not
        // followed, so neither may appear in any search below.
        State.Group hiking = state.addGroup("Hiking Club", bob.id, me.id, carol.id);
        hiking.type = 1;
        state.addGroup("Book Club", bob.id, carol.id).type = 1;
        state.follow(me.id, state.addPublic("Daily News").id);
        state.addPublic("Daily Deals");
        chat(me, bob, carol, "hi");
        // The group list and followed accounts as the SDK syncs them, and the members of my group.
        assertEquals(0, SdkHost.call(cb -> ZHOpenSDK.getManager(GroupManager.class).refreshGroupList(0, (ResultCallback) cb), 10000)[0]);
        assertEquals(0, SdkHost.call(cb -> ZHOpenSDK.getManager(PublicManager.class).refreshFollowedPublicList((ResultCallback) cb), 10000)[0]);
        assertEquals(0, SdkHost.call(cb -> ZHOpenSDK.getManager(GroupManager.class).fetchGroupMembers(hiking.id, 50, (ResultCallback) cb), 10000)[0]);

        // Contact search ignores case and matches part of a name. Searching "olga" does not return
        // the logged-in user.
        assertEquals(List.of("SINGLE:Bob Stone"), found(search().searchContacts(word("stone"))));
        assertEquals(List.of(), found(search().searchContacts(word("olga"))));
        // The chat search finds Carol twice: as a single chat, and through membership in Hiking
        // Club, listed after the single hit.
        assertEquals(List.of("SINGLE:Carol", "GROUP:Hiking Club[Carol]"), found(search().searchChatContacts(word("CAROL"))));
        assertEquals(List.of("SINGLE:Daily News"), found(search().searchPublic(word("daily"))));
        // searchGroups matches group names and member names, so "stone" finds Hiking Club through
        // Bob Stone. searchGroupsForName matches names only, so "stone" finds nothing there.
        assertEquals(List.of("GROUP:Hiking Club[]"), found(search().searchGroups(word("club"), 0)));
        assertEquals(List.of("GROUP:Hiking Club[Bob Stone]"), found(search().searchGroups(word("stone"), 0)));
        assertEquals(List.of("GROUP:Hiking Club[]"), found(search().searchGroupsForName(word("hik"), 0)));
        assertEquals(List.of(), found(search().searchGroupsForName(word("stone"), 0)));
        // A null query object fails with 201017, unlike a null keyword, which yields an empty
        // success.
        assertEquals(List.of("error 201017"), found(search().searchContacts(null)));
        // No keyword at all finds nothing, as an empty one does.
        assertEquals(List.of(), found(search().searchContacts(word(null))));
        assertEquals(List.of(), found(search().searchChatContacts(word(null))));
        assertEquals(List.of(), found(search().searchPublic(word(null))));
        assertEquals(List.of(), found(search().searchGroups(word(null), 0)));
        assertEquals(List.of(), found(search().searchGroupsForName(word(null), 0)));
    }

    @Test
    public void messagesByTextAndDateAndFavorites() throws Exception {
        State.User me = user("Pia");
        State.User bob = user("Bob");
        State.User carol = user("Carol");
        chat(me, bob, carol, "the report is ready", "see you");
        MsgQueryParam query = new MsgQueryParam();
        query.targetId = carol.id;
        List<IMessage> fromCarol = ZHOpenSDK.getManager(MsgManager.class).queryMessages(query).result();
        // The earlier of Carol's two messages is picked by time, so the test does not depend on
        // the order queryMessages returns.
        IMessage report = fromCarol.get(0).getTime() < fromCarol.get(1).getTime() ? fromCarol.get(0) : fromCarol.get(1);

        SearchMsgQueryParam text = new SearchMsgQueryParam();
        text.keyWord = "REPORT";
        text.peerId = carol.id;
        // The text search ignores case. It is limited to one chat when peerId is set and covers
        // all chats when peerId is 0. The summary is the whole matching text.
        List<IMsgSearchResult> hits = search().searchMessage(text).result();
        assertEquals(1, hits.size());
        assertEquals(1, hits.get(0).getMsgResultNum());
        assertEquals("the report is ready", hits.get(0).getSummerResult());
        assertEquals(report.getId(), hits.get(0).getMsgResult().getId());
        text.peerId = bob.id;
        assertTrue(search().searchMessage(text).result().isEmpty());
        text.peerId = 0;
        assertEquals("the report is ready", search().searchMessage(text).result().get(0).getSummerResult());
        text.keyWord = "";
        // An empty keyword fails with 201017.
        assertEquals(201017, search().searchMessage(text).code());

        // One message per day with messages, the day's first; none before the first message.
        SearchDateQueryParam date = new SearchDateQueryParam();
        date.targetId = carol.id;
        // Long.MAX_VALUE as toTime covers every message. Both of Carol's messages fall on one day,
        // so only the first, the report, comes back.
        date.toTime = Long.MAX_VALUE;
        List<IMessage> byDate = search().searchDateMessage(date).result();
        assertEquals(1, byDate.size());
        assertEquals(report.getId(), byDate.get(0).getId());
        // A toTime one millisecond before the first message yields error 201018 rather than an
        // empty list.
        date.toTime = report.getTime() - 1;
        assertEquals(201018, search().searchDateMessage(date).code());

        // Favorites are searched only among saved messages. The report is missing before
        // addFavorite, and Bob's unsaved "lunch" text is never found.
        assertTrue(search().searchFavorite(word("report")).result().isEmpty());
        assertEquals(0, ZHOpenSDK.getManager(FavoriteManager.class).addFavorite(report).code());
        List<IFavoriteSearchResult> favorites = search().searchFavorite(word("report")).result();
        assertEquals(1, favorites.size());
        assertEquals("Carol", favorites.get(0).getTargetName());
        assertEquals("the report is ready", favorites.get(0).getSummerResult());
        assertTrue(search().searchFavorite(word("lunch")).result().isEmpty());
        assertTrue(search().searchFavorite(word(null)).result().isEmpty());

        // A voice message is found by its sender's name, whatever the case.
        VoiceDetail detail = new VoiceDetail();
        detail.fileId = "voice-file-1";
        detail.totalTime = 1200;
        CinRequest voice = Peer.message(me.id, detail);
        // A custom message whose content is plain text, not JSON, does not stop a message search.
        CustomDetail plain = new CustomDetail();
        plain.subType = 1;
        plain.content = "plain words";
        CinRequest custom = Peer.message(me.id, plain);
        try (Peer carolPhone = new Peer(SdkHost.server(), carol)) {
            carolPhone.request(voice);
            carolPhone.request(custom);
        }
        MsgManager msgs = ZHOpenSDK.getManager(MsgManager.class);
        // The hex string of header 5 of each sent request is used as the message id for getMsg.
        // The test waits until both the voice and the custom message are stored.
        String voiceId = voice.getHexStrHeader((byte) 5, null);
        assertTrue(SdkHost.idleUntil(() -> msgs.getMsg(voiceId, carol.id).isSuc()
                && msgs.getMsg(custom.getHexStrHeader((byte) 5, null), carol.id).isSuc(), 5000));
        text.keyWord = "report";
        // Running the text search again after the plain-text custom message arrived still returns
        // the report.
        assertEquals("the report is ready", search().searchMessage(text).result().get(0).getSummerResult());
        assertEquals(0, ZHOpenSDK.getManager(FavoriteManager.class).addFavorite(msgs.getMsg(voiceId, carol.id).result()).code());
        // The saved voice message carries no text, yet it is found by the keyword "Carol", its
        // sender's name.
        assertEquals("Carol", search().searchFavorite(word("Carol")).result().get(0).getTargetName());
    }
}
