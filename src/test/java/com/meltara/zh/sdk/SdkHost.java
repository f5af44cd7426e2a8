package com.meltara.zh.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Process;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHInitListener;
import com.meltara.zh.sdk.baselib.db.compact.UserConfigTable;
import com.meltara.zh.sdk.baselib.db.config.ZhInnerConfig;
import com.meltara.zh.sdk.baselib.utils.ZHConst;
import com.meltara.zh.sdk.frame.ZHConfig;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.frame.router.Router;
import com.meltara.zh.sdk.im.api.attachment.AttachmentManager;
import com.meltara.zh.sdk.im.api.avatar.AvatarManager;
import com.meltara.zh.sdk.im.api.ext_cmb.CMBManager;
import com.meltara.zh.sdk.im.api.ext_yst.KeyboardManager;
import com.meltara.zh.sdk.im.api.ext_yst.TestManager;
import com.meltara.zh.sdk.im.api.ext_yst.YSTManager;
import com.meltara.zh.sdk.im.api.favorite.FavoriteManager;
import com.meltara.zh.sdk.im.api.friend.FriendManager;
import com.meltara.zh.sdk.im.api.group.GroupManager;
import com.meltara.zh.sdk.im.api.group.GroupManagerExt;
import com.meltara.zh.sdk.im.api.message.CmdMsgManager;
import com.meltara.zh.sdk.im.api.message.MsgManager;
import com.meltara.zh.sdk.im.api.message.MsgManagerExt;
import com.meltara.zh.sdk.im.api.publicplatform.PublicManager;
import com.meltara.zh.sdk.im.api.publicplatform.PublicManagerExt;
import com.meltara.zh.sdk.im.api.search.SearchManager;
import com.meltara.zh.sdk.im.api.session.SessionManager;
import com.meltara.zh.sdk.im.api.session.SessionManagerExt;
import com.meltara.zh.sdk.im.api.system.SystemManager;
import com.meltara.zh.sdk.im.api.system.SystemManagerExt;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.system.model.LoginInfo;
import com.meltara.zh.sdk.im.api.user.UserManager;
import com.meltara.zh.sdk.im.api.user.UserManagerExt;
import com.meltara.zh.sdk.im.framework.ZHIMService;
import com.meltara.zh.sdk.im.utils.AcpConf;
import com.meltara.zh.sdk.im.utils.CmpConf;
import com.meltara.zh.sdk.pub.ConfigManagerImpl;
import com.meltara.zh.sdk.pub.api.ConfigManager;
import com.meltara.zh.sdk.pub.api.SettingManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import zhserver.State;
import zhserver.ZhServer;

/**
 * The host's part that Android plays for the SDK, for the tests and the example only. Under
 * Robolectric the app and the IM service share one process, so this gives each side the process
 * name Android would, creates ZHIMService and hands its onBind binder to the app's bind, and idles
 * the paused main looper while the SDK's own threads run.
 */
public final class SdkHost {
    public static final String CORE_SUFFIX = ":CMCoreService";

    /** Every manager the SDK registers: ZHClientWhite's and ZpubComponent's. */
    public static final Class<?>[] MANAGERS = {TestManager.class, UserManager.class, GroupManager.class,
            GroupManagerExt.class, PublicManager.class, PublicManagerExt.class, SystemManager.class,
            SystemManagerExt.class, SessionManager.class, SessionManagerExt.class, AvatarManager.class,
            FavoriteManager.class, MsgManager.class, MsgManagerExt.class, CmdMsgManager.class,
            AttachmentManager.class, SearchManager.class, YSTManager.class, CMBManager.class,
            KeyboardManager.class, UserManagerExt.class, FriendManager.class, ConfigManager.class,
            SettingManager.class};

    private static ZhServer server;

    /** The outcome the init listener heard: null until then, 0 on success, else the error code. */
    public static volatile Integer initCode;
    public static volatile String initMsg;

    private SdkHost() {
    }

    public static ZHConfig config() {
        ZHConfig config = new ZHConfig();
        config.channel = "example";
        return config;
    }

    /** The stand-in servers for this JVM (each test class runs in a JVM of its own), started once. */
    public static synchronized ZhServer server() throws Exception {
        if (server == null) {
            server = new ZhServer();
            server.start();
        }
        return server;
    }

    /**
     * Starts the SDK once for this JVM, pointed at the stand-in servers; later calls return at once.
     * The SDK keeps the first test's Application as its context, so tests reach its stores through
     * ZHOpenSDK.getAppContext().
     */
    public static synchronized void ensureStarted() throws Exception {
        if (initCode != null && initCode == 0) {
            return;
        }
        useServer(RuntimeEnvironment.getApplication(), server());
        start(config(), 60000);
        if (initCode == null || initCode != 0) {
            throw new IllegalStateException("SDK init failed: " + initCode + " " + initMsg);
        }
    }

    /**
     * Adds a user to the stand-in and logs the SDK in as that user (logging out whoever was in),
     * as SystemManager.login does for an app: ACP over HTTP, then CMP over TCP.
     */
    public static State.User login(String name) throws Exception {
        ensureStarted();
        String openId = java.util.UUID.randomUUID().toString().replace("-", "");
        return login(server().state().addUser(openId, name + "-key", name));
    }

    /** Logs the SDK in as a user the stand-in already has (logging out whoever was in). */
    public static State.User login(State.User user) throws Exception {
        ensureStarted();
        SystemManager system = ZHOpenSDK.getManager(SystemManager.class);
        if (system.getLoginStatus().result() == LoginStatus.CONNECT_SUCCESS) {
            call(cb -> system.logout((ResultCallback) cb), 20000);
        }
        // Robolectric gives each test a fresh ZhDefProvider (made with that test's Application),
        // so the server settings go in again.
        useServer(RuntimeEnvironment.getApplication(), server());
        Object[] r = call(cb -> system.login(new LoginInfo(user.openId, user.signKey.getBytes(), "example"), (ResultCallback) cb), 30000);
        if (!Integer.valueOf(0).equals(r[0])
                || !idleUntil(() -> system.getLoginStatus().result() == LoginStatus.CONNECT_SUCCESS, 20000)) {
            throw new IllegalStateException("login failed: " + r[0] + " " + r[1]);
        }
        return user;
    }

    /**
     * Points the SDK at the stand-in server through its own server-config keys and the address
     * pickers' mocks, and stores the URL ConfigManager loads the server config from at each login.
     */
    public static void useServer(Context app, ZhServer server) {
        CmpConf.setMock(server.getCmpAddress());
        AcpConf.setMock(server.getAcpAddress());
        ZhInnerConfig.getServerConfig(app).put("cmplist", server.getCmpAddress());
        ZhInnerConfig.getServerConfig(app).put("acplist", server.getAcpAddress());
        ZhInnerConfig.getServerConfig(app).put("OfflineNoticeUrl", server.state().config.get("OfflineNoticeUrl"));
        for (String type : ZhServer.LOG_TYPES) {
            ZhInnerConfig.getServerConfig(app).put(type + "PBUploadUrl", server.getLogUrl(type));
        }
        ContentValues row = new ContentValues();
        row.put(UserConfigTable.USER_KEY, ConfigManagerImpl.KEY_CONFIG_URL);
        row.put(UserConfigTable.USER_VALUE, server.getConfigUrl());
        app.getContentResolver().insert(UserConfigTable.getContentUri(), row);
    }

    /**
     * Starts the SDK as an app on a device would get it started: the IM service comes up in its
     * own process (here: under its process name), then ZHOpenSDK.init runs in the main process and
     * binds to it. Returns once init's listener has heard, or after the timeout.
     */
    public static void start(ZHConfig config, long timeoutMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ZHIMService.class).setAction(ZHIMService.ACTION)
                .setPackage(app.getPackageName()).putExtra("ZHConfig", config);

        // What Android does on the first bind: create the service in ":CMCoreService" and bind it.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        setProcess(app, app.getPackageName() + CORE_SUFFIX);
        ZHIMService service = Robolectric.buildService(ZHIMService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZHIMService.class), binder);
        awaitWorkThread();
        // The IM process's own crash handling ends the process; in this shared JVM the test run
        // would end with it, so the host keeps its own handler and main loop.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        dropEndlessLoop();

        // Back in the app's main process.
        setProcess(app, app.getPackageName());
        initCode = null;
        ZHOpenSDK.init(app, config, new ZHInitListener() {
            @Override
            public void onSuccess() {
                initMsg = null;
                initCode = 0;
            }

            @Override
            public void onError(int errCode, String errStr) {
                initMsg = errStr;
                initCode = errCode;
            }
        });
        idleUntil(() -> initCode != null, timeoutMs);
    }

    public static void setProcess(Application app, String name) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, Process.myPid(), null);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
        ZHConst.ProcessID.PID_MAIN = -1;
        ZHConst.ProcessID.PID_CORE = -1;
    }

    /** Waits until the work thread has run everything posted to it so far. */
    public static void awaitWorkThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Router.inst().getWorkHandler().post(done::countDown);
        done.await(30, TimeUnit.SECONDS);
    }

    /** Removes the Looper.loop() runnable the IM side posts to the main looper. */
    private static void dropEndlessLoop() throws Exception {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        synchronized (queue) {
            for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
                Runnable r = m.getCallback();
                Handler target = m.getTarget();
                if (r != null && target != null && r.getClass().getName().startsWith("com.meltara.zh.sdk.im.framework.ZHIMClient$")) {
                    target.removeCallbacks(r);
                    return;
                }
            }
        }
    }

    /**
     * Calls an SDK method that answers through a ResultCallback and idles the main looper until it
     * has answered: returns {code, value-or-message}, code 0 meaning onSuccess.
     */
    public static Object[] call(java.util.function.Consumer<ResultCallback<Object>> call, long timeoutMs) {
        Object[] out = new Object[2];
        call.accept(new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object obj) {
                out[1] = obj;
                out[0] = 0;
            }

            @Override
            public void onFailed(int code, String error) {
                out[1] = error;
                out[0] = code;
            }
        });
        idleUntil(() -> out[0] != null, timeoutMs);
        return out;
    }

    /**
     * The microphone: a 440 Hz tone for one second (ten reads of 800 samples at 8 kHz), then it
     * ends. Returns the count of reads so far.
     */
    public static java.util.concurrent.atomic.AtomicInteger toneMicrophone() {
        java.util.concurrent.atomic.AtomicInteger reads = new java.util.concurrent.atomic.AtomicInteger();
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                if (reads.getAndIncrement() >= 10) {
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
                }
                return size;
            }
        });
        return reads;
    }

    /** Idles the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
