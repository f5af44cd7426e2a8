/*
 * Drives offline message fetching and sorts each received batch to the chat, signal and external
 * handlers. The constructor subscribes the instance to login and hibernate events. A successful
 * login refreshes the group and followed public lists when needed, then pulls offline chat and
 * public messages through the shared OfflineMsgAssist. A hibernate event probes the connection and
 * either fetches missed messages or logs in again. The static onMsg receives each page: a history
 * batch goes whole to the chat handler, other batches are split by detail type, and the message
 * ids the handlers return are joined into one list.
 */
package com.meltara.zh.sdk.im.logic.black.service.message;

import android.util.Log;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.SimpleCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.net.NetworkUtils;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.system.model.ZHAccount;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.ImUserHelper;
import com.meltara.zh.sdk.im.logic.black.database.setting.ImUserSet;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.PublicService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserAccountService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IChatMsgHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IExternalHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ISignalHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;
import com.meltara.zh.sdk.im.logic.black.service.message.offlinemsg.OfflineMsgAssist;
import com.meltara.zh.sdk.im.logic.black.service.system.AppStateWatcher;
import com.meltara.zh.sdk.im.logic.black.service.system.SystemWorker;
import com.meltara.zh.sdk.im.logic.black.service.system.event.HibernateEvent;
import com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent;
import com.meltara.zh.sdk.im.protocol.message.Msg;

import java.util.ArrayList;
import java.util.List;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

/**
 * 根据消息的类型将各种消息进行分类分给各子Handler进行处理。
 */

@Observer("MsgDispatcher")
public class MsgDispatcher {
    private static final String TAG = "MsgDispatcher";
    /**
     * One helper serves every fetch path, so all chat and public fetches go through the same
     * OfflineMsgAssist instance.
     */
    private OfflineMsgAssist assist = new OfflineMsgAssist();

    public MsgDispatcher() {
        GodsEye.global().watch(GodsEye.focusOn(LoginEvent.class)).assignTo(this);
        GodsEye.global().watch(GodsEye.focusOn(HibernateEvent.class)).assignTo(this);
    }

    @ActionToken(action = "*")
    void onHibernate(final HibernateEvent event) {
        // The probe runs only when the app is in the foreground and a network is available;
        // otherwise the event is dropped after a log line.
        if(!AppStateWatcher.isAppFront() || !NetworkUtils.isNetworkAvailable(ZHClientBlack.getAppContext())) {
            Log.e(TAG, "no need to detect");
            return;
        }

        // On failure the client logs in again; on success it checks the login state and fetches
        // offline messages without refreshing any list.
        SystemWorker.keepAliveTimeOut(1, new ResultCallback<Integer>() {
            @Override
            public void onFailed(int code, String errorDesc) {
                Log.e(TAG, "sleep over begin reConnect");
                reConnect();
            }

            @Override
            public void onSuccess(Integer data) {
                Log.e(TAG, "sleep over keepAlive suc");
                fetchOfflineSleepOver();
            }
        });

    }

    /**
     * Logs the active account in again by its user id, handing the result to EMPTY_CALLBACK; when
     * no active user can be read, nothing happens.
     */
    private void reConnect() {
        ZHResult<ZHAccount> result = ZHClientBlack.service(UserAccountService.class).getActiveUser();
        if (result.isSuc()) {
            ZHClientBlack.service(SystemService.class).login(result.result().getUserId(), ResultCallback.EMPTY_CALLBACK);
        }
    }

    @ActionToken(action = "*")
    void onLoginSuc(LoginEvent event) {
        // Other login statuses are ignored, so fetching starts only after the connection
        // succeeded.
        if (event.getLoginStatus() == LoginStatus.CONNECT_SUCCESS) {
            ZHResult<ZHUser> result = ZHClientBlack.service(SystemService.class).getLoginZHUser();
            if (result.isSuc()) {
                long selfID = result.result().getId();
                // A device change or the first run after install takes the path that refreshes
                // both lists unconditionally; clearing isFirstInstall sends later logins in the
                // same process to fetchOfflineMsg.
                boolean isRelogin = event.isChangeDevice() || ImUserHelper.isFirstInstall;
                if (isRelogin) {
                    ImUserHelper.isFirstInstall = false;
                    fetchOfflineMsgWithList(selfID);
                } else {
                    fetchOfflineMsg(selfID);
                }
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(
                        ErrorCode.BASIC_SUBTYPE_GET_LOGIN_USER)
                        .content("获取离线消息时没有登录用户！"));
            }
        }
    }

    private void fetchOfflineMsgWithList(final long selfID) {

        // One log object is shared by both refresh callbacks, and each writes the same record when
        // its refresh returns code 0.
        final BusinessLog log = new BusinessLog();

        // The same callback object goes to the chat fetch and to the public fetch below; its
        // onOver only logs completion.
        ResultCallback offCall = new ResultCallback.OnlyOnce<Void>(2) {
            @Override
            public void onOver() {
                Log.e(TAG, "fetchOfflineMsgWithList over");
            }
        };

        // The chat fetch starts inside the refresh callback whatever the code, so a failed group
        // refresh still fetches messages; only code 0 stores the marker that lets fetchOfflineMsg
        // skip later refreshes.
        ZHClientBlack.service(GroupService.class).refreshGroupList(0, new SimpleCallback<Integer>() {
            @Override
            protected void onResult(int code, Object data) {

                assist.fetchChatMsg(selfID, true, offCall);
                if (code == 0) {
                    log.eventId(BusinessEvent.MSG).subType("09").target("")
                            .params("").result("1").write();
                    ImUserSet.get(ImUserSet.Module.Message).put("LAST_VER_GRP_LIST", "9.0.01");

                }
            }
        });

        // The public branch does not depend on the group branch; its fetch waits only for its own
        // list refresh, with the same code-0 rule for the marker.
        ZHClientBlack.service(PublicService.class).refreshFollowedPublicList(new SimpleCallback<Integer>() {
            @Override
            protected void onResult(int code, Object data) {
                assist.fetchPublicMsg(selfID, true, offCall);
                if (code == 0) {
                    log.eventId(BusinessEvent.MSG).subType("09").target("")
                            .params("").result("1").write();
                    ImUserSet.get(ImUserSet.Module.Message).put("LAST_VER_PUB_LIST", "9.0.01");
                }
            }
        });

    }

    private void fetchOfflineMsg(final long selfID) {

        final BusinessLog bLog = new BusinessLog();

        // A list is refreshed only while its stored marker differs from "9.0.01". Example: on the
        // first login the key is missing, so the default "" differs and the list refreshes; after
        // a refresh with code 0 the marker is stored and later logins go straight to the fetch.
        final boolean isGrpUpdate = !"9.0.01".equals(ImUserSet.get(ImUserSet.Module.Message).getString("LAST_VER_GRP_LIST", ""));
        final boolean isPubUpdate = !"9.0.01".equals(ImUserSet.get(ImUserSet.Module.Message).getString("LAST_VER_PUB_LIST", ""));
        Log.e(TAG,"fetchOfflineMsg start");

        ResultCallback offCall = new ResultCallback.OnlyOnce<Void>(2) {
            @Override
            public void onOver() {
                Log.e(TAG,"fetchOfflineMsg over");
            }
        };

        // When the group marker is current, the chat fetch starts at once without a refresh.
        if (isGrpUpdate) {
            ZHClientBlack.service(GroupService.class).refreshGroupList(0, new SimpleCallback<Integer>() {
                @Override
                protected void onResult(int code, Object data) {
                    assist.fetchChatMsg(selfID, true, offCall);
                    if (code == 0) {
                        bLog.eventId(BusinessEvent.MSG).subType("09").target("")
                                .params("").result("1").write();
                        ImUserSet.get(ImUserSet.Module.Message).put("LAST_VER_GRP_LIST", "9.0.01");
                    }
                }
            });
        } else {
            assist.fetchChatMsg(selfID, true, offCall);
        }

        // Same rule for the public list, read from the LAST_VER_PUB_LIST marker.
        if (isPubUpdate) {
            ZHClientBlack.service(PublicService.class).refreshFollowedPublicList(new SimpleCallback<Integer>() {
                @Override
                protected void onResult(int code, Object data) {
                    assist.fetchPublicMsg(selfID, true, offCall);
                    if (code == 0) {
                        bLog.eventId(BusinessEvent.MSG).subType("09").target("")
                                .params("").result("1").write();
                        ImUserSet.get(ImUserSet.Module.Message).put("LAST_VER_PUB_LIST", "9.0.01");
                    }
                }
            });
        } else {
            assist.fetchPublicMsg(selfID, true, offCall);
        }
    }

    private void fetchOfflineSleepOver() {
        // isLoginSuc ends up true only when the status query succeeds and reports CONNECT_SUCCESS;
        // any other outcome falls back to a new login.
        boolean isLoginSuc = false;
        ZHResult<LoginStatus> loginStatusZHResult = ZHClientBlack.service(SystemService.class).getLoginStatus();
        if (loginStatusZHResult.isSuc()) {
            LoginStatus status = loginStatusZHResult.result();
            if (status == LoginStatus.CONNECT_SUCCESS) {
                isLoginSuc = true;
            } else {
                isLoginSuc = false;
            }
        } else {
            isLoginSuc = false;
        }

        if (isLoginSuc) {
            ZHResult<ZHUser> result = ZHClientBlack.service(SystemService.class).getLoginZHUser();
            if (result.isSuc()) {
                long selfID = result.result().getId();
                // Unlike the login paths, these fetches pass false and EMPTY_CALLBACK, and no list
                // is refreshed first.
                assist.fetchChatMsg(selfID, false, ResultCallback.EMPTY_CALLBACK);
                assist.fetchPublicMsg(selfID, false, ResultCallback.EMPTY_CALLBACK);
            } else {
               reConnect();
            }
        } else {
            reConnect();
        }
    }

    /**
     * Returns null for a history batch; otherwise returns the ids the handlers give back, in chat,
     * signal, external order, and a null result from a handler adds nothing. Example: hasMore
     * false with detail types 65 and 12 sends one message to the external handler and one to the
     * chat handler, and calls the signal handler with an empty list.
     */
    public static List<String> onMsg(boolean hasMore, List<Msg> list) {
        // Only the first message is checked, so if it is history the whole page is treated as
        // history; an empty list goes to the sorting branch.
        if (list.size() > 0 && list.get(0).isHistory) {
            /*
             * 历史消息走聊天消息处理
             */
            ServiceRouter.getHandler(IChatMsgHandler.class).onMsgHistory(list);
            return null;
        } else {
            List<Msg> chatMsgList = new ArrayList<>();
            List<Msg> signalList = new ArrayList<>();
            List<Msg> externalList = new ArrayList<>();
            for (Msg msg : list) {
                int type = msg.getDetail().getType();
                // 65：外部消息，68：信令消息，其余为聊天消息
                switch (type) {
                    case 65:
                        externalList.add(msg);
                        break;
                    case 68:
                        signalList.add(msg);
                        break;
                    default:
                        chatMsgList.add(msg);
                        break;
                }
            }

            // Stays empty when no handler was called or every handler returned null or nothing;
            // callers can tell this apart from the null returned for history.
            List<String> msgIdList = new ArrayList<>();
            List<String> tempList;

            if (chatMsgList.size() > 0) {
                tempList = ServiceRouter.getHandler(IChatMsgHandler.class).onMsgOffline(hasMore, chatMsgList);
                if (tempList != null) {
                    msgIdList.addAll(tempList);
                }
            }

            // On the last page the signal handler is called even with an empty list, so its event
            // tells that no page follows. Earlier pages call it only when signals are present.
            if (signalList.size() > 0 || !hasMore) {
                tempList = ServiceRouter.getHandler(ISignalHandler.class).onMsgOffline(hasMore, signalList);
                if (tempList != null) {
                    msgIdList.addAll(tempList);
                }
            }

            if (externalList.size() > 0) {
                tempList = ServiceRouter.getHandler(IExternalHandler.class).onMsgOffline(hasMore, externalList);
                if (tempList != null) {
                    msgIdList.addAll(tempList);
                }
            }

            return msgIdList;
        }
    }
}
