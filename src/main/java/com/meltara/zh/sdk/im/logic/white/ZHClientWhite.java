/*
 * Boots the IM client on top of ZHAppClient. Static accessors expose the singleton, its context
 * and its registered services, and init does the setup. init first hands the config to
 * SystemConfig. It then queues push registration and notification clearing on the Router work
 * handler. Next it binds each manager interface to an implementation through register, which
 * forwards to Router.inst().registerManager. Last it calls initListener.onSuccess. Because the
 * queued work runs later, success can be reported before push registration or notification
 * clearing has happened.
 */
package com.meltara.zh.sdk.im.logic.white;

import android.app.NotificationManager;
import android.content.Context;

import com.meltara.zh.sdk.baselib.api.ZHEnvironment;
import com.meltara.zh.sdk.baselib.api.ZHInitListener;
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.frame.SystemConfig;
import com.meltara.zh.sdk.frame.ZHConfig;
import com.meltara.zh.sdk.frame.router.Router;
import com.meltara.zh.sdk.frame.statistics.LogcatFileManager;
import com.meltara.zh.sdk.frame.utils.ZLog;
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
import com.meltara.zh.sdk.im.api.user.UserManager;
import com.meltara.zh.sdk.im.api.user.UserManagerExt;
import com.meltara.zh.sdk.im.framework.ZHAppClient;
import com.meltara.zh.sdk.im.logic.white.avatar.AvatarManagerImpl;
import com.meltara.zh.sdk.im.logic.white.impl_cmb.CMBManagerImpl;
import com.meltara.zh.sdk.im.logic.white.impl_yst.KeyboardItemManagerImpl;
import com.meltara.zh.sdk.im.logic.white.impl_yst.TestManagerImpl;
import com.meltara.zh.sdk.im.logic.white.impl_yst.YSTManagerImpl;
import com.meltara.zh.sdk.im.logic.white.push.PushController;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 主宰者：白之《主控》组件
 * 负责初始化，功能注册，提供单例支持
 */
public final class ZHClientWhite extends ZHAppClient {

    /**
     * 供外部调用
     */
    public static ZHClientWhite get() {
        // The cast assumes the ZHAppClient singleton is a ZHClientWhite; if another subclass
        // created it, this throws ClassCastException.
        return (ZHClientWhite) ZHAppClient.getInstance();
    }

    /**
     * 供外部调用
     */
    public static <T> T service(Class<T> clazz) {
        // Lookups go through the base class's getService, so a manager is only found after init
        // has registered it under that exact interface class.
        return ZHAppClient.getInstance().getService(clazz);
    }

    /**
     * 供外部调用
     */
    public static android.content.Context getAppContext() {
        // mContext is read from the singleton each call, so this depends on get() returning the
        // ZHClientWhite instance.
        return get().mContext;
    }

    /**
     * 功能初始化之前，前置的准备工作
     */
    @Override
    protected void init(Context context, final ZHConfig config, ZHInitListener initListener) {
        // The config is applied before any manager is registered, so implementations constructed
        // below can already rely on SystemConfig.
        SystemConfig.init(mContext, config, true);

        // Handler.post only queues the Runnable, so init continues to the registrations without
        // waiting; push and notification work happens afterwards on the work handler's thread.
        Router.inst().getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                // Logcat capture starts in every environment except PRD.
                if (GlobalConf.ENV != ZHEnvironment.PRD) {
                    LogcatFileManager.inst().startLogcatManager();
                }
                //注册
                PushController.register(ZHClientWhite.this.mContext, config.pushConfig);
                // Mi push notifications are cleared first; the null check below only guards the
                // system NotificationManager path.
                MiPushClient.clearNotification(mContext);

                if (mContext != null) {
                    ZLog.I("通知栏1");
                    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        ZLog.I("通知栏2");
                        // cancelAll removes every notification this app has posted, so the app
                        // starts with an empty notification shade.
                        notificationManager.cancelAll();
                    }
                }
            }
        });

        // Each register pairs an interface with an implementation; the generic bound B extends T
        // makes a mismatched pair a compile error.
        register(TestManager.class, new TestManagerImpl());

        register(UserManager.class, new UserManagerImpl());
        register(GroupManager.class, new GroupManagerImpl());
        register(GroupManagerExt.class, new GroupManagerExtImpl());
        register(PublicManager.class, new PublicManagerImpl());
        register(PublicManagerExt.class, new PublicManagerExtImpl());
        register(SystemManager.class, new SystemManagerImpl());
        register(SystemManagerExt.class, new SystemManagerExtImpl());

        register(SessionManager.class, new SessionManagerImpl());
        register(SessionManagerExt.class, new SessionManagerExtImpl());

        register(AvatarManager.class, new AvatarManagerImpl());
        register(FavoriteManager.class, new FavoriteManagerImpl());
        register(MsgManager.class, new MsgManagerImpl());
        register(MsgManagerExt.class, new MsgManagerExtImpl());
        register(CmdMsgManager.class, new CmdMsgManagerImpl());
        register(AttachmentManager.class, new AttachmentManagerImpl());
        register(SearchManager.class, new SearchManagerImpl());

        // The ext_yst and ext_cmb managers are registered the same way as the core managers,
        // through the same Router registry.
        register(YSTManager.class, new YSTManagerImpl());
        register(CMBManager.class, new CMBManagerImpl());
        register(KeyboardManager.class, new KeyboardItemManagerImpl());


        register(UserManagerExt.class, new UserManagerExtIml());
        register(FriendManager.class, new FriendManagerImpl());

        // Success is reported only after every register call above has returned, but possibly
        // before the posted push work has run.
        initListener.onSuccess();
    }

    /**
     * Registration always goes to the process-wide Router; this class keeps no map of its own.
     */
    @Override
    protected <T, B extends T> void register(Class<T> clazz, B instance) {
        Router.inst().registerManager(clazz, instance);
    }

    /**
     * This override only initializes PublicCache.
     */
    @Override
    protected void onIMInitSuccess() {
        PublicCache.initialize();
    }
}
