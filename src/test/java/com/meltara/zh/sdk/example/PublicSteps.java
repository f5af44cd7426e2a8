/*
 * Runs public accounts and the local extension managers with Dan logged in. The server's state is
 * filled directly: the history-URL config key, two accounts with a menu, a group with one plugin.
 * The SDK then fetches these through its managers. Changes made to server state, the bank's rename
 * and a broadcast message, are picked up through refresh calls and the observers' lists, which the
 * idleUntil waits check. Keyboard menus are refreshed from the server, then read back from local
 * storage. The last YSTManager calls only store and read local values.
 */
package com.meltara.zh.sdk.example;

import com.meltara.zh.sdk.SdkHost;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.api.ext_cmb.BoardMenuGroup;
import com.meltara.zh.sdk.im.api.ext_cmb.CMBManager;
import com.meltara.zh.sdk.im.api.ext_yst.BoardMenuInfo;
import com.meltara.zh.sdk.im.api.ext_yst.KeyboardManager;
import com.meltara.zh.sdk.im.api.ext_yst.SessionTheme;
import com.meltara.zh.sdk.im.api.ext_yst.YSTManager;
import com.meltara.zh.sdk.im.api.message.MsgManager;
import com.meltara.zh.sdk.im.api.message.payloads.ITextPayload;
import com.meltara.zh.sdk.im.api.publicplatform.PublicChangeResult;
import com.meltara.zh.sdk.im.api.publicplatform.PublicManager;
import com.meltara.zh.sdk.im.api.publicplatform.PublicManagerExt;
import com.meltara.zh.sdk.im.api.publicplatform.PublicMsgTimeLimitDef;
import com.meltara.zh.sdk.im.api.publicplatform.RefreshResult;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublic;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublicMenu;
import com.meltara.zh.sdk.im.api.user.model.IUser;

import java.util.ArrayList;
import java.util.List;

import zhserver.State;
import zhserver.ZhServer;

/**
 * Public accounts (PublicManager, PublicManagerExt), CMBManager, KeyboardManager and YSTManager's
 * local parts as an app uses them: Dan on this SDK; the stand-in keeps the accounts.
 */
final class PublicSteps {

    private PublicSteps() {
    }

    /**
     * Must run after SdkHost is started.
     */
    static void run(ZhServer server) throws Exception {
        // A server-config key, loaded by ConfigManager at login.
        server.state().config.put("PublicPlatformHistoryMessageUrl", server.getAcpAddress() + "/public/history");
        State.User dan = SdkHost.login("Dan");
        // Bank is recommended and has one menu, "Hours", with key "hours"; Weather has only a
        // description.
        State.PublicAccount bank = server.state().addPublic("Bank");
        bank.description = "Rates and offers";
        bank.recommended = true;
        State.PublicMenu hours = new State.PublicMenu();
        hours.title = "Hours";
        hours.key = "hours";
        bank.menus.add(hours);
        server.state().addPublic("Weather").description = "Daily forecast";
        PublicManager pm = ZHOpenSDK.getManager(PublicManager.class);
        PublicManagerExt ext = ZHOpenSDK.getManager(PublicManagerExt.class);
        pm.observeFollowedPublicListChange().setObserver(list -> {
            for (PublicChangeResult c : list) {
                System.out.println("public: observeFollowedPublicListChange -> " + c.getType() + " " + c.getPublic().getName());
            }
        });
        // Filled by the observer; the wait after refreshPublicInfo polls it.
        List<String> updates = new ArrayList<>();
        pm.observePublicInfoUpdate(bank.id).setObserver(p -> {
            updates.add(p.getName());
            System.out.println("public: observePublicInfoUpdate -> " + p.getName() + (p.isDND() ? " dnd" : ""));
        });
        // Collects the text of every message received from Bank; the wait after sendPublicMessage
        // polls it.
        List<String> got = new ArrayList<>();
        ZHOpenSDK.getManager(MsgManager.class).observeReceiveMsg(bank.id).setObserver(e -> {
            e.getMsgList().forEach(m -> got.add(((ITextPayload) m.getPayload()).getContent()));
        });

        // A RefreshResult carries the accounts got and a hasNext flag; any other value prints as
        // an error with its code.
        Object[] r = SdkHost.call(cb -> pm.refreshTotalPublicList(0, (ResultCallback) cb), 20000);
        System.out.println("public: refreshTotalPublicList(0) -> " + (r[1] instanceof RefreshResult
                ? names(((RefreshResult) r[1]).got) + " hasNext=" + ((RefreshResult) r[1]).hasNext : "error " + r[0]));
        print("searchPublic(\"forecast\")", SdkHost.call(cb -> pm.searchPublic("forecast", 0, 10, (ResultCallback) cb), 20000));
        print("fetchCommendPublicList", SdkHost.call(cb -> ext.fetchCommendPublicList((ResultCallback) cb), 20000));
        print("follow(Bank)", SdkHost.call(cb -> pm.follow(bank.id, true, (ResultCallback) cb), 20000));
        // The id belongs to no account these steps created, so the answer shows what follow
        // returns for an unknown account.
        print("follow(no such account)", SdkHost.call(cb -> pm.follow(699_999_999_999L, true, (ResultCallback) cb), 20000));
        print("fetchFollowedPublicList", SdkHost.call(cb -> pm.fetchFollowedPublicList(0, 10, (ResultCallback) cb), 20000));
        print("refreshFollowedPublicList", SdkHost.call(cb -> pm.refreshFollowedPublicList((ResultCallback) cb), 20000));
        System.out.println("public: getFollowedSize -> " + ext.getFollowedSize().result());
        // Renamed on the server only; the refresh below brings "Big Bank" into the SDK and should
        // fire observePublicInfoUpdate.
        bank.name = "Big Bank";
        print("refreshPublicInfo(Bank)", SdkHost.call(cb -> pm.refreshPublicInfo(bank.id, (ResultCallback) cb), 20000));
        SdkHost.idleUntil(() -> !updates.isEmpty(), 5000);
        print("fetchPublicInfo(Bank)", SdkHost.call(cb -> pm.fetchPublicInfo(bank.id, (ResultCallback) cb), 20000));
        Object[] menus = SdkHost.call(cb -> pm.fetchPublicMenu(bank.id, (ResultCallback) cb), 20000);
        print("fetchPublicMenu(Bank)", menus);
        // Guarded, so an error or an empty menu list skips the menu click.
        if (menus[1] instanceof List && !((List<?>) menus[1]).isEmpty()) {
            IPublicMenu first = (IPublicMenu) ((List<?>) menus[1]).get(0);
            print("sendMenuMsg(" + first.name() + ")", SdkHost.call(cb -> pm.sendMenuMsg(bank.id, first, (ResultCallback) cb), 20000));
            // menuClicks is read from the server's state, showing what the menu message delivered.
            System.out.println("public: the server got menu clicks " + bank.menuClicks);
        }
        print("setDND(Bank, true)", SdkHost.call(cb -> pm.setDND(bank.id, true, (ResultCallback) cb), 20000));
        print("setReceiveMsg(Bank, true)", SdkHost.call(cb -> pm.setReceiveMsg(bank.id, true, (ResultCallback) cb), 20000));
        // sendPublicMessage returns how many followers it reached; Dan followed Bank above.
        System.out.println("public: Bank sends a message to " + server.sendPublicMessage(bank.id, "New rates today") + " follower(s)");
        // Waits up to 10 s for Bank's message to reach the observer.
        SdkHost.idleUntil(() -> !got.isEmpty(), 10000);
        System.out.println("public: observeReceiveMsg(Bank) -> " + got);
        print("setMsgTimeLimit(Bank, 30 days)", SdkHost.call(cb -> ext.setMsgTimeLimit(bank.id, PublicMsgTimeLimitDef.limit_30d, (ResultCallback) cb), 20000));
        Result<String> url = ext.getHistoryUrl();
        // Can be compared with the PublicPlatformHistoryMessageUrl value stored before login.
        System.out.println("public: getHistoryUrl -> " + (url.isSuc() ? url.result() : "error " + url.code()));

        CMBManager cmb = ZHOpenSDK.getManager(CMBManager.class);
        Result<IPublic> local = cmb.getLocalPublicInfo(bank.id);
        System.out.println("cmb: getLocalPublicInfo(Bank) -> " + (local.isSuc() ? local.result().getName() : "error " + local.code()));
        System.out.println("cmb: setEnvironment is left out: it clears the server config, the stand-in's addresses with it (now " + GlobalConf.ENV + ")");

        // A group for the keyboard calls, created with Dan's id.
        State.Group team = server.state().addGroup("Team", dan.id);
        // Plugin id 11 must match the 11 later passed to getPluginsPermissionValidation.
        State.Plugin pay = new State.Plugin(11);
        pay.title = "Pay";
        pay.url = "cmbmobileoa://pay";
        pay.icon = "AAEC";
        server.state().plugins.put(team.id, List.of(pay));
        KeyboardManager kb = ZHOpenSDK.getManager(KeyboardManager.class);
        r = SdkHost.call(cb -> kb.refreshKeyBoardMenus(team.id, dan.id, (ResultCallback) cb), 20000);
        System.out.println("keyboard: refreshKeyBoardMenus(Team) -> " + (r[1] instanceof List ? menuTitles((List<?>) r[1]) : "error " + r[0]));
        // Read back from what the refresh stored. get(0) assumes at least one menu was stored, and
        // the icon's length is printed as its byte count.
        BoardMenuGroup stored = kb.fetchKeyBoardMenus(team.id, dan.id).result();
        System.out.println("keyboard: fetchKeyBoardMenus(Team) -> " + menuTitles(stored.getInfoList()) + ", icon "
                + stored.getInfoList().get(0).getIconData().length + " bytes, refreshed at " + stored.getRefreshTime());
        print("keyboard: getPluginsPermissionValidation(Pay)", SdkHost.call(cb -> kb.getPluginsPermissionValidation(team.id, dan.id, 11, (ResultCallback) cb), 20000));
        BoardMenuInfo scan = new BoardMenuInfo();
        scan.setSystemID("crm");
        scan.setMenuID("scan");
        scan.setTitle("Scan");
        scan.setIcon("scan.png");
        scan.setTargetUrl("cmbmobileoa://crm/scan");
        // Session types "1,2" include "1", the type queried with system "crm" below.
        scan.setSessionTypes("1,2");
        System.out.println("keyboard: addKeyBoardMenu(Scan) -> " + kb.addKeyBoardMenu(scan).isSuc()
                + ", getkeyBoardMenus(\"1\", crm) -> " + menuTitles(kb.getkeyBoardMenus("1", "crm").result()));

        YSTManager yst = ZHOpenSDK.getManager(YSTManager.class);
        SessionTheme theme = new SessionTheme();
        theme.userId = dan.id;
        theme.name = "Sea";
        System.out.println("yst: setSessionTheme -> " + yst.setSessionTheme(theme).isSuc() + ", getSessionTheme -> " + yst.getSessionTheme(dan.id).result().name);
        print("yst: searchYSTUser(\"Dan\")", SdkHost.call(cb -> yst.searchYSTUser("Dan", 5, (ResultCallback) cb), 20000));
        // deleteWebPos takes the same 1000 given as putWebPos's third argument. The final
        // getWebPos prints its code, since the entry should be gone.
        System.out.println("yst: putWebPos -> " + yst.putWebPos("http://127.0.0.1/page", 42, 1000).isSuc()
                + ", getWebPos -> " + yst.getWebPos("http://127.0.0.1/page").result()
                + ", deleteWebPos -> " + yst.deleteWebPos(1000).isSuc()
                + ", getWebPos -> " + yst.getWebPos("http://127.0.0.1/page").code());
        System.out.println("yst: getExternalMessages -> " + yst.getExternalMessages().code() + " (none yet)");
    }

    /**
     * Accepts accounts, users or public menus; anything else fails the IPublicMenu cast.
     */
    private static String names(List<?> list) {
        List<String> names = new ArrayList<>();
        for (Object o : list) {
            names.add(o instanceof IPublic ? ((IPublic) o).getName() : o instanceof IUser ? ((IUser) o).getName()
                    : ((IPublicMenu) o).name());
        }
        return names.toString();
    }

    /**
     * A null list prints as "[]".
     */
    private static String menuTitles(List<?> list) {
        List<String> titles = new ArrayList<>();
        for (Object o : list == null ? List.of() : list) {
            titles.add(((BoardMenuInfo) o).getTitle());
        }
        return titles.toString();
    }

    /**
     * Lists print as names, an account as its name and null as empty. Steps already prefixed with
     * an area, such as "keyboard: ...", skip the "public: " prefix.
     */
    private static void print(String step, Object[] r) {
        Object v = r[1];
        String what = v instanceof List ? names((List<?>) v) : v instanceof IPublic ? ((IPublic) v).getName()
                : v == null ? "" : String.valueOf(v);
        System.out.println((step.contains(": ") ? "" : "public: ") + step + " -> " + (Integer.valueOf(0).equals(r[0]) ? "ok " + what : "error " + r[0] + " " + v));
    }
}
