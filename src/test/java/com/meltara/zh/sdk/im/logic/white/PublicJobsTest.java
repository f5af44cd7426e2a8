/*
 * Drives PublicManager and PublicManagerExt end to end against the server that SdkHost.server()
 * hosts. Each test logs a user in, seeds accounts, menus or settings straight into the server's
 * State, calls the SDK, and then checks both the callback results and the server-side State.
 * SdkHost.call wraps an asynchronous manager call and returns an array: the tests read element 0
 * as the result code, where 0 is success, and element 1 as the returned value. Changes that reach
 * observers or caches later are awaited with SdkHost.idleUntil, which polls a condition until it
 * holds or the timeout passes.
 */
package com.meltara.zh.sdk.im.logic.white;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meltara.zh.sdk.SdkHost;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.api.message.MsgManager;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.payloads.ITextPayload;
import com.meltara.zh.sdk.im.api.publicplatform.PublicChangeResult;
import com.meltara.zh.sdk.im.api.publicplatform.PublicManager;
import com.meltara.zh.sdk.im.api.publicplatform.PublicManagerExt;
import com.meltara.zh.sdk.im.api.publicplatform.PublicMsgTimeLimitDef;
import com.meltara.zh.sdk.im.api.publicplatform.RefreshResult;
import com.meltara.zh.sdk.im.api.publicplatform.constant.PublicChangeType;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublic;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublicMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import zhserver.State;

@RunWith(RobolectricTestRunner.class)
public class PublicJobsTest {

    /**
     * Looked up from ZHOpenSDK on every use; the test class caches no manager.
     */
    private static PublicManager pm() {
        return ZHOpenSDK.getManager(PublicManager.class);
    }

    /**
     * The server's live State. Tests change its maps and fields directly to act as changes made
     * outside this SDK, such as a follow on another device.
     */
    private static State state() throws Exception {
        return SdkHost.server().state();
    }

    /**
     * Registers an account on the server and gives it the description "<name> news", which
     * profileFetchRefreshAndObserve expects as "Bank news".
     */
    private static State.PublicAccount account(String name) throws Exception {
        State.PublicAccount p = state().addPublic(name);
        p.description = name + " news";
        return p;
    }

    /**
     * Follows when follow is true and unfollows otherwise, waiting up to 20 seconds. The lambda's
     * cb is cast because its parameter is not declared as a ResultCallback.
     */
    private static Object[] follow(long id, boolean follow) {
        return SdkHost.call(cb -> pm().follow(id, follow, (ResultCallback) cb), 20000);
    }

    /**
     * Keeps the list order. A null argument gives an empty list instead of a ClassCastException or
     * NullPointerException.
     */
    private static List<Long> ids(Object list) {
        List<Long> ids = new ArrayList<>();
        if (list != null) {
            for (Object p : (List<?>) list) {
                ids.add(((IPublic) p).getId());
            }
        }
        return ids;
    }

    @Test
    public void followUnfollowAndTheFollowedList() throws Exception {
        State.User me = SdkHost.login("Fay");
        State.PublicAccount news = account("News");
        State.PublicAccount weather = account("Weather");
        // Synchronized because the observer adds to it while idleUntil reads it from the test
        // thread.
        List<String> changes = Collections.synchronizedList(new ArrayList<>());
        // Records each change as "<type>:<id>", the same string the idleUntil checks below build
        // from PublicChangeType and the account id.
        pm().observeFollowedPublicListChange().setObserver(list -> {
            for (PublicChangeResult c : list) {
                changes.add(c.getType() + ":" + c.getPublic().getId());
            }
        });

        // A 0 code alone is not enough: the server's follows map for this user must also hold the
        // account.
        assertEquals(0, follow(news.id, true)[0]);
        assertTrue(state().follows.get(me.id).contains(news.id));
        assertTrue(SdkHost.idleUntil(() -> changes.contains(PublicChangeType.FOLLOW + ":" + news.id), 10000));

        // Followed on another device: the refresh brings it in.
        state().follow(me.id, weather.id);
        // The refresh reports 2, which is news followed through the SDK plus weather followed
        // directly on the server.
        assertEquals(2, SdkHost.call(cb -> pm().refreshFollowedPublicList((ResultCallback) cb), 20000)[1]);
        assertTrue(SdkHost.idleUntil(() -> changes.contains(PublicChangeType.FOLLOW + ":" + weather.id), 10000));
        // The first argument of fetchFollowedPublicList acts as a cursor: 0 starts at the
        // beginning, and news.id returns only the entries after it, here just weather.
        assertEquals(List.of(news.id, weather.id), ids(SdkHost.call(cb -> pm().fetchFollowedPublicList(0, 10, (ResultCallback) cb), 20000)[1]));
        assertEquals(List.of(weather.id), ids(SdkHost.call(cb -> pm().fetchFollowedPublicList(news.id, 10, (ResultCallback) cb), 20000)[1]));

        // Unfollowing must remove the account on the server, emit UN_FOLLOW to the observer and
        // drop it from the local followed list.
        assertEquals(0, follow(weather.id, false)[0]);
        assertFalse(state().follows.get(me.id).contains(weather.id));
        assertTrue(SdkHost.idleUntil(() -> changes.contains(PublicChangeType.UN_FOLLOW + ":" + weather.id), 10000));
        assertEquals(List.of(news.id), ids(SdkHost.call(cb -> pm().fetchFollowedPublicList(0, 10, (ResultCallback) cb), 20000)[1]));
    }

    @Test
    public void followingAnAccountThatDoesNotExistFails() throws Exception {
        SdkHost.login("Gil");
        // An id with no account on the server fails with 204008.
        assertEquals(204008, follow(699_999_999_998L, true)[0]);
    }

    @Test
    public void wholeListByPageAndSearch() throws Exception {
        SdkHost.login("Hal");
        // Twenty-one accounts make refreshTotalPublicList span more than one page, which n > 1
        // confirms afterwards.
        for (int i = 0; i < 21; i++) {
            account("Zebra " + i);
        }
        Set<Long> seen = new HashSet<>();
        RefreshResult page;
        int n = 0;
        // Pages are requested by index 0, 1, 2 and so on until one reports hasNext false. index is
        // copied out of n because a lambda may only capture an effectively final variable.
        do {
            int index = n++;
            page = (RefreshResult) SdkHost.call(cb -> pm().refreshTotalPublicList(index, (ResultCallback) cb), 20000)[1];
            seen.addAll(ids(page.got));
        } while (page.hasNext);
        // The union of all pages must equal every account key in the server State, so no account
        // is skipped or invented.
        assertEquals(state().publics.keySet(), seen);
        assertTrue(n > 1);

        // The search ignores case: "zebra" matches the "Zebra n" accounts. Offset 0 with size 20
        // returns 20 of them, and offset 20 returns the single remaining one.
        assertEquals(20, ids(SdkHost.call(cb -> pm().searchPublic("zebra", 0, 20, (ResultCallback) cb), 20000)[1]).size());
        List<Long> rest = ids(SdkHost.call(cb -> pm().searchPublic("Zebra", 20, 20, (ResultCallback) cb), 20000)[1]);
        assertEquals(1, rest.size());
        // A search hit is kept, so its profile is answered locally.
        state().publics.get(rest.get(0)).name = "renamed";
        // The server-side rename is not seen: fetchPublicInfo still answers "Zebra 20", the
        // profile kept from the search hit.
        Object[] info = SdkHost.call(cb -> pm().fetchPublicInfo(rest.get(0), (ResultCallback) cb), 20000);
        assertEquals("Zebra 20", ((IPublic) info[1]).getName());
        // An empty keyword fails with 204024.
        assertEquals(204024, SdkHost.call(cb -> pm().searchPublic("", 0, 20, (ResultCallback) cb), 20000)[0]);
    }

    @Test
    public void profileFetchRefreshAndObserve() throws Exception {
        SdkHost.login("Ida");
        State.PublicAccount bank = account("Bank");
        // Fetching an account that is not followed still returns its server profile, with
        // isFollowed false.
        IPublic got = (IPublic) SdkHost.call(cb -> pm().fetchPublicInfo(bank.id, (ResultCallback) cb), 20000)[1];
        assertEquals("Bank news", got.getDescription());
        assertFalse(got.isFollowed());
        // An unknown id fails with 204026.
        assertEquals(204026, SdkHost.call(cb -> pm().fetchPublicInfo(699_999_999_997L, (ResultCallback) cb), 20000)[0]);

        assertEquals(0, follow(bank.id, true)[0]);
        List<String> updates = Collections.synchronizedList(new ArrayList<>());
        pm().observePublicInfoUpdate(bank.id).setObserver(p -> updates.add(p.getName()));
        // Only refreshPublicInfo picks up the server-side rename. It also fires the
        // observePublicInfoUpdate observer and changes what a later fetchPublicInfo returns.
        bank.name = "Big Bank";
        got = (IPublic) SdkHost.call(cb -> pm().refreshPublicInfo(bank.id, (ResultCallback) cb), 20000)[1];
        assertEquals("Big Bank", got.getName());
        assertTrue(got.isFollowed());
        assertTrue(SdkHost.idleUntil(() -> updates.contains("Big Bank"), 10000));
        assertEquals("Big Bank", ((IPublic) SdkHost.call(cb -> pm().fetchPublicInfo(bank.id, (ResultCallback) cb), 20000)[1]).getName());
    }

    /**
     * Builds a server-side menu entry. Its key is what a click records in the account's
     * menuClicks, as "<userId>:<key>".
     */
    private static State.PublicMenu menu(int type, String title, String key) {
        State.PublicMenu m = new State.PublicMenu();
        m.type = type;
        m.title = title;
        m.key = key;
        return m;
    }

    @Test
    public void menuFetchRefreshAndMenuMessage() throws Exception {
        State.User me = SdkHost.login("Jon");
        State.PublicAccount shop = account("Shop");
        State.PublicMenu more = menu(2, "More", "");
        // More holds a child, Site, so the fetched menu has two top entries and one nested list.
        more.children.add(menu(1, "Site", ""));
        shop.menus.add(menu(0, "Hours", "hours"));
        shop.menus.add(more);
        assertEquals(0, follow(shop.id, true)[0]);

        List<?> menus = (List<?>) SdkHost.call(cb -> pm().fetchPublicMenu(shop.id, (ResultCallback) cb), 20000)[1];
        assertEquals(2, menus.size());
        IPublicMenu hours = (IPublicMenu) menus.get(0);
        assertEquals("Hours", hours.name());
        // The nested child is reached through menuList() of the second top entry.
        assertEquals("Site", ((IPublicMenu) menus.get(1)).menuList().get(0).name());

        // After More is removed on the server, refreshPublicMenu returns a single entry.
        shop.menus.remove(1);
        assertEquals(1, ((List<?>) SdkHost.call(cb -> pm().refreshPublicMenu(shop.id, (ResultCallback) cb), 20000)[1]).size());

        // Sending the fetched Hours entry appends "<me.id>:hours" to the account's menuClicks. A
        // null menu fails with 204017.
        assertEquals(0, SdkHost.call(cb -> pm().sendMenuMsg(shop.id, hours, (ResultCallback) cb), 20000)[0]);
        assertEquals(List.of(me.id + ":hours"), shop.menuClicks);
        assertEquals(204017, SdkHost.call(cb -> pm().sendMenuMsg(shop.id, null, (ResultCallback) cb), 20000)[0]);
    }

    @Test
    public void receiveAndDoNotDisturbSettings() throws Exception {
        State.User me = SdkHost.login("Kim");
        State.PublicAccount club = account("Club");
        assertEquals(0, follow(club.id, true)[0]);
        List<Boolean> dnd = Collections.synchronizedList(new ArrayList<>());
        pm().observePublicInfoUpdate(club.id).setObserver(p -> dnd.add(p.isDND()));

        // setDND must add the account to this user's publicDnd set on the server and push a
        // profile update whose isDND is true.
        assertEquals(0, SdkHost.call(cb -> pm().setDND(club.id, true, (ResultCallback) cb), 20000)[0]);
        assertTrue(state().publicDnd.get(me.id).contains(club.id));
        assertTrue(SdkHost.idleUntil(() -> dnd.contains(true), 10000));

        // The count that sendPublicMessage returns shows delivery: 0 while Kim's receiving is off,
        // and 1 once it is turned back on.
        assertEquals(0, SdkHost.call(cb -> pm().setReceiveMsg(club.id, false, (ResultCallback) cb), 20000)[0]);
        assertEquals(0, SdkHost.server().sendPublicMessage(club.id, "not for Kim"));
        assertEquals(0, SdkHost.call(cb -> pm().setReceiveMsg(club.id, true, (ResultCallback) cb), 20000)[0]);
        assertEquals(1, SdkHost.server().sendPublicMessage(club.id, "for Kim"));
        // Account id 0 fails with 204015.
        assertEquals(204015, SdkHost.call(cb -> pm().setDND(0, true, (ResultCallback) cb), 20000)[0]);
    }

    @Test
    public void aMessageFromAFollowedAccountReachesTheFollower() throws Exception {
        SdkHost.login("Lea");
        State.PublicAccount paper = account("Paper");
        assertEquals(0, follow(paper.id, true)[0]);
        List<IMessage> got = Collections.synchronizedList(new ArrayList<>());
        // The receive observer is keyed by the account id, which is also the sender id checked
        // below.
        ZHOpenSDK.getManager(MsgManager.class).observeReceiveMsg(paper.id).setObserver(e -> got.addAll(e.getMsgList()));

        assertEquals(1, SdkHost.server().sendPublicMessage(paper.id, "Rates are up"));
        assertTrue(SdkHost.idleUntil(() -> !got.isEmpty(), 10000));
        assertEquals(paper.id, got.get(0).getSenderId());
        assertEquals("Rates are up", ((ITextPayload) got.get(0).getPayload()).getContent());
    }

    @Test
    public void recommendedTimeLimitFollowedSizeAndHistoryUrl() throws Exception {
        PublicManagerExt ext = ZHOpenSDK.getManager(PublicManagerExt.class);
        // A server-config key: ConfigManager loads the server config at login.
        state().config.put("PublicPlatformHistoryMessageUrl", "http://127.0.0.1/history");
        SdkHost.login("Max");
        // The history URL is not ready right after login, so the test polls getHistoryUrl until it
        // succeeds before reading its value.
        assertTrue(SdkHost.idleUntil(() -> ext.getHistoryUrl().isSuc(), 10000));
        assertEquals("http://127.0.0.1/history", ext.getHistoryUrl().result());

        State.PublicAccount a = account("Alpha");
        State.PublicAccount b = account("Beta");
        a.recommended = true;
        // fetchCommendPublicList keeps returning only a after b is also marked recommended. Only
        // refreshCommendPublicList returns both, in the order a, b.
        assertEquals(List.of(a.id), ids(SdkHost.call(cb -> ext.fetchCommendPublicList((ResultCallback) cb), 20000)[1]));
        b.recommended = true;
        assertEquals(List.of(a.id), ids(SdkHost.call(cb -> ext.fetchCommendPublicList((ResultCallback) cb), 20000)[1]));
        assertEquals(List.of(a.id, b.id), ids(SdkHost.call(cb -> ext.refreshCommendPublicList((ResultCallback) cb), 20000)[1]));

        assertEquals(0, follow(a.id, true)[0]);
        assertEquals(0, follow(b.id, true)[0]);
        // getFollowedSize answers synchronously and counts the two follows just made.
        assertEquals(Integer.valueOf(2), ext.getFollowedSize().result());

        assertEquals(0, SdkHost.call(cb -> ext.setMsgTimeLimit(a.id, PublicMsgTimeLimitDef.limit_30d, (ResultCallback) cb), 20000)[0]);
        // The new limit reaches PublicCache after the callback, so the test polls the cached
        // detail.
        assertTrue(SdkHost.idleUntil(() -> PublicCache.inst().getPublicDetail(a.id).getMsgTimeLimit() == PublicMsgTimeLimitDef.limit_30d, 10000));
        // The limit is the user's own: a refresh from the server keeps it.
        IPublic got = (IPublic) SdkHost.call(cb -> pm().refreshPublicInfo(a.id, (ResultCallback) cb), 20000)[1];
        assertEquals(PublicMsgTimeLimitDef.limit_30d, got.getMsgTimeLimit());
        // An unknown account fails with 204005.
        assertEquals(204005, SdkHost.call(cb -> ext.setMsgTimeLimit(699_999_999_996L, PublicMsgTimeLimitDef.limit_60d, (ResultCallback) cb), 20000)[0]);
    }
}
