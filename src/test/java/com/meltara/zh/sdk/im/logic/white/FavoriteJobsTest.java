/*
 * Tests FavoriteManager end to end against the test server: adding, listing, paging, querying and
 * removing favorites, and syncing them in both directions. Messages to favorite come either from
 * sendText, which sends a text from the logged-in user, or from a Peer. The Peer logs in as
 * another user on the same server and sends Alice an article or a picture, which an observer
 * collects. onServer reads the server's favorite table under the State lock to tell an absent, a
 * kept and a removed favorite apart. The isFavoriteSync flag in the SDK config chooses between
 * pushing each favorite as it is added and keeping it on the phone until syncFavoriteList runs.
 */
package com.meltara.zh.sdk.im.logic.white;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltara.zh.sdk.Peer;
import com.meltara.zh.sdk.SdkHost;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.api.attachment.AttachmentManager;
import com.meltara.zh.sdk.im.api.favorite.FavoriteChangeResult;
import com.meltara.zh.sdk.im.api.favorite.FavoriteManager;
import com.meltara.zh.sdk.im.api.favorite.constant.FavoriteChangeType;
import com.meltara.zh.sdk.im.api.favorite.model.IFavoriteMsg;
import com.meltara.zh.sdk.im.api.message.MsgManager;
import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.model.IMsgReceiveEvent;
import com.meltara.zh.sdk.im.api.message.payloads.IImagePayload;
import com.meltara.zh.sdk.im.api.message.payloads.IImageTextEntity;
import com.meltara.zh.sdk.im.api.message.payloads.IImageTextPayload;
import com.meltara.zh.sdk.im.api.message.payloads.ITextPayload;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.message.model.ImageDetail;
import com.meltara.zh.sdk.im.protocol.message.model.ImageTextDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import zhserver.State;

@RunWith(RobolectricTestRunner.class)
public class FavoriteJobsTest {

    private static FavoriteManager favorites() {
        return ZHOpenSDK.getManager(FavoriteManager.class);
    }

    /**
     * The payload made by newPayload(256) is used as a text payload. The send code is asserted
     * here, so a failed send stops the test before any favorite check depends on it.
     */
    private static IMessage sendText(long to, String text) {
        MsgManager msgs = ZHOpenSDK.getManager(MsgManager.class);
        ITextPayload p = msgs.<ITextPayload>newPayload(256).result();
        p.setContent(text);
        ZHUser actor = new ZHUser();
        actor.setId(to);
        IMessage msg = msgs.newMsg(actor, p).result();
        assertEquals(0, SdkHost.call(cb -> msgs.sendMsg(msg, (ResultCallback) cb), 20000)[0]);
        return msg;
    }

    /** The user's favorite on the server: absent, or whether it is kept (true) or removed (false). */
    private static Boolean onServer(State.User user, String id) throws Exception {
        State state = SdkHost.server().state();
        synchronized (state) {
            // A user who has never kept a favorite has no inner map, so the containsKey check
            // yields null for them instead of failing on a missing map.
            State.Favorite f = state.favorites.containsKey(user.id) ? state.favorites.get(user.id).get(id) : null;
            return f == null ? null : !f.removed;
        }
    }

    private static String text(IFavoriteMsg favorite) {
        // This cast assumes the favorite wraps a text message; any other payload type throws
        // ClassCastException.
        return ((ITextPayload) favorite.getMsg().getPayload()).getContent();
    }

    @Test
    public void addBrowseAndRemove() throws Exception {
        State.User alice = SdkHost.login("FavAlice");
        State.User bob = SdkHost.server().state().addUser("fav-bob", "k", "Bob");
        // With sync on, each addFavorite is pushed to the server without a separate sync call.
        ZHOpenSDK.config().functionProfile.isFavoriteSync = true;
        IMessage first = sendText(bob.id, "first");
        IMessage second = sendText(bob.id, "second");
        assertTrue(favorites().addFavorite(first).isSuc());
        assertTrue(favorites().addFavorite(second).isSuc());
        // Each is pushed to the server as it is added.
        assertTrue(SdkHost.idleUntil(() -> favorites().getAllNotSyncFavoriteList().result().isEmpty(), 10000));
        assertEquals(Boolean.TRUE, onServer(alice, first.getId()));
        assertEquals(Boolean.TRUE, onServer(alice, second.getId()));

        List<IFavoriteMsg> all = favorites().getFavoriteList().result();
        assertEquals(2, all.size());
        // The full list puts the newest favorite first, so "second" is at index 0.
        assertEquals("second", text(all.get(0)));
        // With an offset of 1 and a size of 10, the page skips the first of the two entries and
        // holds only "first".
        List<IFavoriteMsg> page = favorites().getFavoriteList(1, 10).result();
        assertEquals(1, page.size());
        assertEquals("first", text(page.get(0)));
        IFavoriteMsg found = favorites().queryFavoriteMsg(first.getId()).result();
        assertEquals(first.getId(), found.getMsg().getId());

        // The local list drops the entry at once. The query returning null and the server marking
        // it removed happen later, which is why the test waits.
        assertTrue(favorites().removeFavoriteMsg(found).isSuc());
        assertEquals(1, favorites().getFavoriteList().result().size());
        assertTrue(SdkHost.idleUntil(() -> favorites().queryFavoriteMsg(first.getId()).result() == null, 10000));
        assertEquals(Boolean.FALSE, onServer(alice, first.getId()));

        // Kept articles each read back with their own picture.
        ImageTextDetail articles = new ImageTextDetail();
        articles.infoList = new ArrayList<>();
        for (String picture : new String[]{"pic-a", "pic-b"}) {
            ImageTextDetail.ImageTextInfo info = new ImageTextDetail.ImageTextInfo();
            // Each article uses its picture name as title, image id, message id and community
            // title, so the two entries can be told apart after the round trip.
            info.title = info.imageId = info.messageId = info.communityTitle = picture;
            info.imgTextId = "1";
            articles.infoList.add(info);
        }
        List<IMsgReceiveEvent> got = new CopyOnWriteArrayList<>();
        // Only messages in Bob's conversation are collected; the Peer is closed by
        // try-with-resources once its request is sent.
        ZHOpenSDK.getManager(MsgManager.class).observeReceiveMsg(bob.id).setObserver(got::add);
        try (Peer phone = new Peer(SdkHost.server(), bob)) {
            phone.request(Peer.message(alice.id, articles));
        }
        assertTrue(SdkHost.idleUntil(() -> got.size() == 1, 10000));
        IMessage article = got.get(0).getMsgList().get(0);
        assertTrue(favorites().addFavorite(article).isSuc());
        // A kept article's favorite id is the message id and its first imgTextId.
        List<IImageTextEntity> kept = ((IImageTextPayload) favorites().queryFavoriteMsg(article.getId() + "1").result().getMsg().getPayload()).getList();
        assertNotNull(kept.get(0).getImageId());
        // Distinct, non-null image ids show that each kept article kept its own picture rather
        // than a shared one.
        assertNotEquals(kept.get(0).getImageId(), kept.get(1).getImageId());

        // A null message, an empty id and a null favorite are each rejected with 207003 before any
        // work is done.
        assertEquals(207003, favorites().addFavorite(null).code());
        assertEquals(207003, favorites().queryFavoriteMsg("").code());
        assertEquals(207003, favorites().removeFavoriteMsg(null).code());
    }

    @Test
    public void syncWithTheServer() throws Exception {
        State.User alice = SdkHost.login("SyncAlice");
        State state = SdkHost.server().state();
        State.User bobUser = state.addUser("sync-bob", "k", "Bob");
        // The app keeps favorites on the phone until it syncs.
        ZHOpenSDK.config().functionProfile.isFavoriteSync = false;
        List<List<FavoriteChangeResult>> told = new CopyOnWriteArrayList<>();
        favorites().observeFavoriteMsgListChange().setObserver(told::add);
        IMessage kept = sendText(bobUser.id, "keep this");
        assertTrue(favorites().addFavorite(kept).isSuc());
        // Without sync the favorite sits in the not-synced list, and onServer returns null because
        // the server has no entry at all.
        assertEquals(kept.getId(), favorites().getAllNotSyncFavoriteList().result().get(0).getId());
        assertNull(onServer(alice, kept.getId()));

        // One sync uploads it: the server now holds it as kept, and the not-synced list is empty.
        assertEquals(0, SdkHost.call(cb -> favorites().syncFavoriteList((ResultCallback) cb), 10000)[0]);
        assertEquals(Boolean.TRUE, onServer(alice, kept.getId()));
        assertTrue(favorites().getAllNotSyncFavoriteList().result().isEmpty());

        // Alice's PC keeps the same message under another favorite id, then drops it.
        State.Favorite fromPc;
        // The server entry is edited under the State lock, as onServer reads it. It copies the
        // content of the kept favorite and takes a new time and a version from nextSeq.
        synchronized (state) {
            fromPc = state.favorite(alice.id, "from-pc");
            fromPc.content = state.favorite(alice.id, kept.getId()).content;
            fromPc.time = state.now();
            fromPc.version = state.nextSeq();
        }
        // This sync pulls the PC entry down. The observer gets one batch holding a single ADD for
        // "from-pc", and the local list grows to two.
        assertEquals(0, SdkHost.call(cb -> favorites().syncFavoriteList((ResultCallback) cb), 10000)[0]);
        assertTrue(SdkHost.idleUntil(() -> told.size() == 1, 5000));
        assertEquals(FavoriteChangeType.ADD, told.get(0).get(0).getType());
        assertEquals("from-pc", told.get(0).get(0).getMsg().getId());
        assertEquals(2, favorites().getFavoriteList().result().size());
        synchronized (state) {
            // The entry is marked removed with a fresh version, so the next sync reports a DELETE
            // and the list falls back to one.
            fromPc.removed = true;
            fromPc.version = state.nextSeq();
        }
        assertEquals(0, SdkHost.call(cb -> favorites().syncFavoriteList((ResultCallback) cb), 10000)[0]);
        assertTrue(SdkHost.idleUntil(() -> told.size() == 2, 5000));
        assertEquals(FavoriteChangeType.DELETE, told.get(1).get(0).getType());
        assertEquals(1, favorites().getFavoriteList().result().size());

        // A picture kept before it was downloaded: its attachment is pushed, and the server,
        // which has the file already, takes it at once.
        try (Peer bob = new Peer(SdkHost.server(), bobUser)) {
            List<IMsgReceiveEvent> got = new CopyOnWriteArrayList<>();
            ZHOpenSDK.getManager(MsgManager.class).observeReceiveMsg(bobUser.id).setObserver(got::add);
            // Bob uploads the file before sending, so the server already holds it when Alice's
            // favorite pushes the attachment.
            bob.upload("bob-sunset", new byte[30_000]);
            ImageDetail image = new ImageDetail();
            image.fileId = "bob-sunset";
            image.fileSize = 30_000;
            bob.request(Peer.message(alice.id, image));
            assertTrue(SdkHost.idleUntil(() -> got.size() == 1, 10000));
            IMessage picture = got.get(0).getMsgList().get(0);
            // The picture is kept right after it is received, without being downloaded first.
            assertTrue(favorites().addFavorite(picture).isSuc());
        }
        // Being the newest favorite, the picture is at index 0; its payload's file id names the
        // attachment whose status is checked.
        String copyId = ((IImagePayload) favorites().getFavoriteList().result().get(0).getMsg().getPayload()).getFileId();
        AttachmentManager attachments = ZHOpenSDK.getManager(AttachmentManager.class);
        assertEquals(AttachmentStatus.NEW, attachments.getAttachment(copyId).result().getStatus());
        // The status is read as soon as the push callback returns, so the assertion relies on the
        // transfer having finished by then.
        assertEquals(0, SdkHost.call(cb -> favorites().pushNotSyncAttachment((ResultCallback) cb), 10000)[0]);
        assertEquals(AttachmentStatus.TRANSFERRED, attachments.getAttachment(copyId).result().getStatus());
    }
}
