/*
 * Turns incoming IM and external messages into Android status-bar notifications, one slot per
 * conversation target. Bus events enter through the observer methods; notify reduces a batch to
 * its newest displayable message, applies needNotify and the online/offline switches, records
 * unread counts and pending messages, then debounces AlertRunnable on a private handler thread.
 * The runnable drains the pending map and the external list, posting each notification and then
 * reposting it with an avatar or pushed image as large icon. Shared collections are locked
 * individually, and clearNotification empties them and cancels everything posted.
 */
package com.meltara.zh.sdk.im.logic.black.service.notify;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.SimpleCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.event.AppStateEvent;
import com.meltara.zh.sdk.baselib.gson.GSON;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.lang.TextUtil;
import com.meltara.zh.sdk.baselib.utils.lang.TimeUtils;
import com.meltara.zh.sdk.frame.NotificationConfig;
import com.meltara.zh.sdk.frame.SpecialPublicConfig;
import com.meltara.zh.sdk.frame.aop.ZHAspect;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.frame.statistics.model.BusinessBean;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.message.constant.MsgDirection;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.payloads.IAtTextPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IBillPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IBusinessCardPayload;
import com.meltara.zh.sdk.im.api.message.payloads.ICustomPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IExternalPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IImageTextEntity;
import com.meltara.zh.sdk.im.api.message.payloads.IImageTextPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IMergePayload;
import com.meltara.zh.sdk.im.api.message.payloads.IOrderPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IPaymentPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IPublicForwardPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IRedPacketPayload;
import com.meltara.zh.sdk.im.api.message.payloads.ITextPayload;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.system.constant.PCNotice;
import com.meltara.zh.sdk.im.api.system.constant.PcOnlineStatus;
import com.meltara.zh.sdk.im.api.system.constant.PushType;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.logic.black.service.api.EmotionService;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.NotifyService;
import com.meltara.zh.sdk.im.logic.black.service.api.PublicService;
import com.meltara.zh.sdk.im.logic.black.service.api.PushConfigService;
import com.meltara.zh.sdk.im.logic.black.service.api.SessionService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHSession;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.avatar.ZHAvatarInfo;
import com.meltara.zh.sdk.im.logic.black.service.message.ExternalModel;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.event.ExternalReceiveEvent;
import com.meltara.zh.sdk.im.logic.black.service.message.event.MsgReceiveEvent;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.CustomPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImageTextPayload;
import com.meltara.zh.sdk.im.logic.black.service.system.AppStateWatcher;
import com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent;
import com.meltara.zh.sdk.im.logic.black.service.system.event.PcNoticeEvent;
import com.meltara.zh.sdk.im.utils.MsgLogUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

/**
 * AlertRunnable runs on the handler thread created at construction, separate from whatever thread
 * delivers events, so each shared collection is locked on itself before it is read or changed.
 */
@ZHService
@Observer("NotifyServiceImpl")
public class NotifyServiceImpl implements NotifyService {

    /**
     * intent对象
     */
    public static final String NOTIFICATION_TYPE_IM = "NOTIFICATION_TYPE_IM";
    private static final String TAG = "NotifyServiceImpl";

    /**
     * Bundle保存的key值
     */
    private static final String MESSAGE_ID = "message_id";
    /**
     * Extra keys written by getIntent; NAME carries the sender id and USER_ID the target id, not a
     * name or a user record.
     */
    private static final String NAME = "name";
    private static final String USER_ID = "user_id";
    private static final String DATETIME = "DATETIME";
    private static final String CONTENT = "content";
    private static final String PUSH_TYPE = "PushType";

    /**
     * Static join-point descriptors for the two constructors, filled once by prepareJoinPoints and
     * passed to Factory.makeJP on every construction.
     */
    private static JoinPoint.StaticPart initJoinPoint;
    private static JoinPoint.StaticPart initWithConfigJoinPoint;

    /**
     * External (type 270) messages waiting for display; each gets its own notification pass,
     * unlike regular messages, which collapse to one per target.
     */
    private List<IMessage> mUnreadLastExternalMsgList;
    /**
     * Newest pending message per target id; later messages for the same target overwrite earlier
     * ones, and messageNotification empties the map after displaying.
     */
    private Map<Long, IMessage> mUnreadLastMessageMap;
    /**
     * Running unread count per target id, used for the title prefix; it only grows in
     * setUnreadSessionWithCount and is reset solely by clearNotification, not after display.
     */
    private Map<Long, Integer> mUnreadSessionMessageCountMap;
    /**
     * Notifications last posted, keyed by message; on the manufacturer path updateMiBadge reduces
     * it to the latest entry, and notifyImg swaps in the rebuilt notification for a matching
     * target.
     */
    private Map<IMessage, Notification> mBuilderMap;
    /**
     * One shared instance, so removeCallbacks in notify can cancel a pending run before reposting
     * it.
     */
    private AlertRunnable mNewsAlertRunnable;
    /**
     * Bound to the messageNotify HandlerThread's looper; stays null when the no-argument
     * constructor was used.
     */
    private Handler mHandler;
    private Context mContext;
    //是否开启震动通知
    private boolean isShakeAlertOpened;
    //是否开启响铃通知
    private boolean isSoundAlertOpened;
    //通知栏icon(没有知会APP则用默认图标)
    private int notifyIcon;
    //通知栏应用名(没有知会APP则用默认应用名)
    private String notifyName;
    /**
     * 通知是否开启
     */
    private boolean isNotifyAlert;

    /**
     * 勿扰模式起始时间
     */
    private long mDNDStart;
    /**
     * 勿扰模式专注的时间
     */
    private long mDNDInterval;
    /**
     * PC在线时通知栏消息开关
     */
    private boolean pcOnlineMuteState;

    /**
     * app库入口activity
     */
    private Class<? extends Activity> entrance;

    /**
     * Values fetchOfflineNotice may return; only OFFLINE_FETCH enables offline notifications.
     */
    private static final int OFFLINE_NOT_FETCH = 0;
    private static final int OFFLINE_FETCH = 1;
    /**
     * Set from the server setting after login; while true, offline batches notify and
     * AlertRunnable clears the remote push channel first.
     */
    private boolean offline_notice;
    private boolean online_notice;
    /**
     * Cached lazily by getNotificationManager, which needs mContext to be set.
     */
    private NotificationManager nm;

    private final static int miniTMSpan = 5 * 1000;

    private final static int RINGMODE_RING_VIBRATE = 0;
    private final static int RINGMODE_RING = 1;
    private final static int RINGMODE_VIBRATE = 2;
    private final static int RINGMODE_SILENT = 3;

    static {
        // The descriptors must exist before any constructor runs, since both constructors read
        // them.
        prepareJoinPoints();
    }

    private static void prepareJoinPoints() {
        Factory factory = new Factory("NotifyServiceImpl.java", NotifyServiceImpl.class);
        // Signature strings for the no-argument constructor: modifiers, declaring type, and empty
        // parameter types and names.
        initJoinPoint = factory.makeSJP("constructor-execution",
                factory.makeConstructorSig("1", "com.meltara.zh.sdk.im.logic.black.service.notify.NotifyServiceImpl", "",
                "", ""), 131);
        // Same for the two-argument constructor, with its parameter types and names
        // colon-separated.
        initWithConfigJoinPoint = factory.makeSJP("constructor-execution",
                factory.makeConstructorSig("1", "com.meltara.zh.sdk.im.logic.black.service.notify.NotifyServiceImpl",
                "android.content.Context:com.meltara.zh.sdk.frame.NotificationConfig", "appContext:config", ""), 131);
    }

    /**
     * Field setup for the no-argument constructor, run through the around-advice closure; it
     * leaves mContext, mHandler and the config fields unset and subscribes to no events.
     */
    static final void initServiceBody(NotifyServiceImpl impl, JoinPoint joinPoint) {
        impl.mUnreadLastExternalMsgList = new ArrayList<>();
        impl.mUnreadLastMessageMap = new HashMap<>();
        impl.mUnreadSessionMessageCountMap = new HashMap<>();
        impl.mBuilderMap = new HashMap<>();
        // With alerts off and no config to enable them, needNotify is false for instances built
        // this way.
        impl.isNotifyAlert = false;
        impl.pcOnlineMuteState = true;
        impl.offline_notice = true;
        impl.online_notice = true;
        impl.mNewsAlertRunnable = impl.new AlertRunnable();
    }

    /**
     * Field setup for the two-argument constructor: the same defaults as initServiceBody, then
     * config values, handler thread, channel cleanup and event subscriptions.
     */
    static final void initServiceWithConfigBody(NotifyServiceImpl impl, Context appContext, NotificationConfig config,
            JoinPoint joinPoint) {
        impl.mUnreadLastExternalMsgList = new ArrayList<>();
        impl.mUnreadLastMessageMap = new HashMap<>();
        impl.mUnreadSessionMessageCountMap = new HashMap<>();
        impl.mBuilderMap = new HashMap<>();
        impl.isNotifyAlert = false;
        impl.pcOnlineMuteState = true;
        impl.offline_notice = true;
        impl.online_notice = true;
        impl.mNewsAlertRunnable = impl.new AlertRunnable();
        //如果通知配置为空不给通知
        if (config == null) {
            impl.isNotifyAlert = false;
        } else {
            impl.isNotifyAlert = true;
            // With DND on but a negative dndStart, the DND fields keep their previous values (zero
            // on a fresh instance), so isInDisturbTimeDuration never reports quiet hours.
            if (config.isDND) {
                if (config.dndStart >= 0) {
                    impl.mDNDStart = config.dndStart;
                    impl.mDNDInterval = config.dndInterval;
                }
            } else { //isDND==false
                // A zero interval disables the quiet-hours check.
                impl.mDNDStart = 0L;
                impl.mDNDInterval = 0L;
            }

            impl.isSoundAlertOpened = config.isRing;
            impl.isShakeAlertOpened = config.isVibrate;
            impl.notifyName = config.notifyName;
            impl.notifyIcon = config.notifyIcon;
            impl.entrance = config.entrance;
        }
        impl.mContext = appContext;
        // A dedicated looper thread, so building, avatar lookups and posting run off the event
        // thread.
        HandlerThread handlerThread = new HandlerThread("messageNotify");
        handlerThread.start();
        impl.mHandler = new Handler(handlerThread.getLooper());
        // android 8 上删除旧的通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The deleted id differs from zhNotifyChannelId2, which messagePreviewNotification
            // creates on demand.
            NotificationChannel channel = impl.getNotificationManager().getNotificationChannel("zhNotifyChannelId");
            if (channel != null) {
                impl.getNotificationManager().deleteNotificationChannel(channel.getId());
            }
        }

        // Subscribing after the context and handler are set means observer callbacks find them
        // initialised.
        GodsEye.global().watch(GodsEye.focusOn(LoginEvent.class)).assignTo(impl);
        GodsEye.global().watch(GodsEye.focusOn(MsgReceiveEvent.class)).assignTo(impl);
        GodsEye.global().watch(GodsEye.focusOn(ExternalReceiveEvent.class)).assignTo(impl);
        // onAppState ignores the contents of the AppStateEvent it receives and clears all
        // notifications.
        GodsEye.global().watch(GodsEye.focusOn(new AppStateEvent(true))).assignTo(impl);
    }

    /**
     * 构造方法
     */
    public NotifyServiceImpl() {
        // Builds the join point and lets ZHAspect wrap initialization; the field setup in
        // initServiceBody runs only when the advice invokes the closure.
        try {
            JoinPoint joinPoint = Factory.makeJP(initJoinPoint, this, this);
            ZHAspect aspect = ZHAspect.aspectOf();
            Object[] state = {this, joinPoint};
            aspect.aroundInitService(new NotifyServiceImpl$InitServiceClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // sneakyThrow rethrows whatever the advice or the body threw, checked or not, without
            // wrapping it.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Same pattern as the no-argument constructor; appContext and config travel through both the
     * join point and the closure state, so initServiceWithConfigBody receives them in the same
     * order.
     */
    public NotifyServiceImpl(Context appContext, NotificationConfig config) {
        try {
            JoinPoint joinPoint = Factory.makeJP(initWithConfigJoinPoint, this, this, appContext, config);
            ZHAspect aspect = ZHAspect.aspectOf();
            Object[] state = {this, appContext, config, joinPoint};
            aspect.aroundInitService(
                    new NotifyServiceImpl$InitServiceWithConfigClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private NotificationManager getNotificationManager() {
        // Looked up once from mContext and cached in nm.
        if (nm == null) {
            nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return nm;
    }

    /**
     * 应用程序发生状态变化应用通知栏
     */
    @ActionToken(action = "*")
    void onAppState(AppStateEvent event) {
        // Clears on every AppStateEvent delivered, whatever state it carries.
        clearNotification();
    }

    /**
     * 登录状态变化
     */
    @ActionToken(action = "*")
    void onLogout(LoginEvent loginEvent) {
        // A forced or self logout wipes all notifications and pending state; only a successful
        // connection refreshes the server-side settings.
        if (loginEvent.getLoginStatus() == LoginStatus.OFFLINE_FORCE || loginEvent.getLoginStatus() == LoginStatus.OFFLINE_SELF) {
            clearNotification();
        } else if (loginEvent.getLoginStatus() == LoginStatus.CONNECT_SUCCESS) {
            //获取PC是否在线的通知状态
            if (ZHClientBlack.config().functionProfile.isNotifyMute) {
                ZHResult<ZHUser> result = ZHClientBlack.service(SystemService.class).getLoginZHUser();
                if (result.isSuc()) {
                    // The result arrives asynchronously: on success it updates pcOnlineMuteState
                    // and republishes it as a PcNoticeEvent, and on failure the previous state
                    // (true by default) is kept.
                    NotifyWorker.getNotifyMuteState(result.result().getId(), new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean state) {
                            pcOnlineMuteState = state;
                            if (pcOnlineMuteState) {
                                GodsEye.global().publish(GodsEye.possessOn(new PcNoticeEvent(PCNotice.PC_ONLINE_NOTIFY_MUTE)));
                            } else {
                                GodsEye.global().publish(GodsEye.possessOn(new PcNoticeEvent(PCNotice.PC_ONLINE_NOTIFY)));
                            }
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                        }
                    });
                }
            }

            // The offline-notice switch is refreshed on every successful connect; any value other
            // than OFFLINE_FETCH turns offline notifications off.
            ZHClientBlack.service(PushConfigService.class).fetchOfflineNotice(new SimpleCallback<Integer>() {
                @Override
                public void onSuccess(Integer data) {
                    super.onSuccess(data);
                    offline_notice = data == OFFLINE_FETCH;
                }
            });
        }
    }

    /**
     * 收到消息
     */
    @ActionToken(action = "*")
    void onMsgReceived(MsgReceiveEvent event) {
        // The event's offline flag decides which switch notify consults.
        notify((List) event.getMsgList(), event.isOffline());
    }

    @ActionToken(action = "*")
    void onExternalEventReceived(ExternalReceiveEvent event) {
        // Offline external messages are dropped with no notification and no logging.
        if (event.isOffLine()) {
            return;
        }
        notify(event.getMsgList(), false);
    }

    /**
     * 记录未读消息数量
     */
    private void setUnreadSessionWithCount(IMessage message, int count) {
        // Accumulates rather than replaces: batches of 2 and then 3 for target 7 leave a count of
        // 5, with the later batch's message as the pending one.
        long sessionId = message.getTargetId();
        synchronized (mUnreadSessionMessageCountMap) {
            int unreadCount = 0;
            if (mUnreadSessionMessageCountMap.get(sessionId) != null) {
                unreadCount = mUnreadSessionMessageCountMap.get(sessionId);
            }
            unreadCount += count;
            mUnreadSessionMessageCountMap.put(sessionId, unreadCount);
        }
        // Each map has its own lock; messageNotification takes this same lock on the handler
        // thread.
        synchronized (mUnreadLastMessageMap) {
            mUnreadLastMessageMap.put(sessionId, message);
        }
    }

    /**
     * 消息处理
     *
     * @param messages  消息
     * @param offLine  是否是离线消息
     */
    private void notify(List<ZHMessage> messages, boolean offLine) {
        // Null or empty batches produce nothing.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // Picks the latest displayable message; on a tie the earlier one stays, because only a
        // strictly greater time replaces it.
        long minimumTime = -1L;
        IMessage noticeMsg = null;
        for (IMessage message : messages) {
            //过滤不显式消息
            if (message.getPayload().getType() == 260) {
                continue;
            }
            if (message.getTime() > minimumTime) {
                minimumTime = message.getTime();
                noticeMsg = message;
            }
        }
        if (null != noticeMsg) {
            // Counts the displayable messages in the batch that share the chosen message's target,
            // so other targets in the same batch are neither counted nor notified. Example:
            // A(t=100, target 5), B(t=200, target 5), C(t=150, target 7) gives B with count 2, and
            // C gets no notification.
            int count = 0;
            for (IMessage message : messages) {
                if (message.getPayload().getType() != 260 && message.getTargetId() == noticeMsg.getTargetId()) {
                    count++;
                }
            }
            notify(noticeMsg, count, offLine);
        }
    }

    /**
     * Synchronized, so concurrent batches update counts and reschedule the runnable one at a time;
     * nothing is posted here, only queued.
     */
    private synchronized void notify(IMessage message, int size, boolean offLine) {

        ZLog.D("通知栏消息---" + message.getSenderId());
        //需要通知的时候才再做相关信息处理
        if (!needNotify(message)) {
            return;
        }

        //离线消息根据下线推送开关进行是否通知提示音
        if (offLine && !offline_notice) {
            // Each outcome logs a business event with its own result string before returning or
            // continuing.
            ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.CREATE_NOTIFY).subType("02").target(message.getId())
                    .param(MsgLogUtil.getNotifyMessageParams("3",message)).result("1|0"));
            return;
        }
        if (!offLine && !online_notice) {
            ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.CREATE_NOTIFY).subType("02").target(message.getId())
                    .param(MsgLogUtil.getNotifyMessageParams("3",message)).result("0|0"));
            return;
        }

        int type = message.getPayload().getType();
        // Type 270 messages skip counting and logging and are queued individually; every other
        // type updates the per-target count and the pending message.
        if (type != 270) {
            new BusinessBean.Notify().setSource("3");
            if (offLine) {
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.CREATE_NOTIFY).subType("02").target(message.getId())
                        .param(MsgLogUtil.getNotifyMessageParams("3",message)).result("1|1"));
            } else {
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.CREATE_NOTIFY).subType("02").target(message.getId())
                        .param(MsgLogUtil.getNotifyMessageParams("3",message)).result("0|1"));
            }

            setUnreadSessionWithCount(message, size);

        } else {
            synchronized (mUnreadLastExternalMsgList) {
                mUnreadLastExternalMsgList.add(message);
            }
        }
        // Debounce: each call restarts a 500 ms timer, so batches arriving less than 500 ms apart
        // yield one AlertRunnable run, 500 ms after the last.
        mHandler.removeCallbacks(mNewsAlertRunnable);
        //代表延迟运行
        mHandler.postDelayed(mNewsAlertRunnable, 500);
    }

    /**
     * 清空通知栏
     */
    private void clearNotification() {
        // Order: push-SDK notifications, tracked builders, all notifications posted by this app,
        // then the pending counts and queues. Any exception is logged, and the steps after the
        // failing one do not run.
        try {
            MiPushClient.clearNotification(mContext);
            mBuilderMap.clear();
            getNotificationManager().cancelAll();
            synchronized (mUnreadSessionMessageCountMap) {
                mUnreadSessionMessageCountMap.clear();
            }
            synchronized (mUnreadLastMessageMap) {
                mUnreadLastMessageMap.clear();
            }
            synchronized (mUnreadLastExternalMsgList) {
                mUnreadLastExternalMsgList.clear();
            }
            ZLog.D("mi push clear has called");
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_WIDGET_SUBTYPE_NOTIFICATION).content("退出清空提示异常").stack(e));
        }

    }


    /**
     * 展示未读消息
     */
    private void messageNotification() {
        // Runs on the handler thread; holding the map lock while building keeps notify from adding
        // entries mid-iteration, and clearing afterwards drops only what was just shown.
        synchronized (mUnreadLastMessageMap) {
            Iterator<Entry<Long, IMessage>> iterator = mUnreadLastMessageMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<Long, IMessage> entry = iterator.next();
                //创建预览消息
                messagePreviewNotification(entry.getValue());
            }
            mUnreadLastMessageMap.clear();
        }


        /**
         *  外部消息需要一条一条推送
         */
        synchronized (mUnreadLastExternalMsgList) {
            // Each queued external message gets a pass, but they share the target-id tag, so a
            // later one for the same target replaces the earlier notification.
            for (final IMessage entry : mUnreadLastExternalMsgList) {
                //创建预览消息
                messagePreviewNotification(entry);
            }
            mUnreadLastExternalMsgList.clear();
        }
    }

    /**
     * 展示通知
     *
     * @param message 消息
     */
    private void messagePreviewNotification(final IMessage message) {
        Log.i(TAG, "通知栏消息1：" + message.getSenderId());
        final PendingIntent contentIntent = getPendingIntent(message);
        // getTickerText becomes the body text and getContentTitle the title, despite the local
        // variable names.
        String contentTitle = getTickerText(message);
        String titleText = getContentTitle(message);

        final Notification.Builder builder;
        // On Android 8 and later the builder targets zhNotifyChannelId2, which is created again on
        // every call; creating an existing channel again keeps the user's changes to its settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //create notification
            builder = new Notification.Builder(mContext, "zhNotifyChannelId2");
            createNotificationChannel(getNotificationManager());
        } else {
            builder = new Notification.Builder(mContext);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(Color.RED);
        }

        //设置通知被点击时的意图
        builder.setContentIntent(contentIntent);
        //设置通知栏显示的文字
        builder.setContentText(contentTitle);
        //设置状态栏显示通知
        builder.setSmallIcon(notifyIcon);
        //设置下拉列表显示的标题
        builder.setContentTitle(titleText);
        //设置默认呼吸灯
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        //显式消息生成时间
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setShowWhen(true);
        }

        // The first build has no large icon; notifyImg reposts from the same builder with one once
        // the avatar or image path is known.
        final Notification notification = builder.build();

        // These direct assignments replace what the builder set: flags become lights plus
        // auto-cancel, and DEFAULT_ALL overrides the lights-only default from setDefaults.
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        notification.when = System.currentTimeMillis();
        notification.defaults = Notification.DEFAULT_ALL;
        notification.sound=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // 对于部分机型调用使用系统方式更新通知栏未读小红点
        updateMiBadge(message, notification);

        // The tag is the target id and the id is fixed, so each conversation owns one slot;
        // cancelling first removes the old entry before the new one is posted.
        getNotificationManager().cancel(Long.toString(message.getTargetId()), 11255809);
        getNotificationManager().notify(Long.toString(message.getTargetId()), 11255809, notification);
        Log.i(TAG, "通知栏消息2：" + message.getSenderId());

        // The avatar path is resolved synchronously on this thread; an empty path means no large
        // icon.
        final String avatarPath = getAvatarPath(message);
        // Image-text messages with a push image id prefer that image: it is looked up, downloaded
        // asynchronously and used as the large icon, with the avatar as fallback when the id is
        // blank, the lookup fails or the download fails.
        if (message.getPayload() instanceof ImageTextPayload && !((ImageTextPayload) message.getPayload()).getList().isEmpty()) {
            IImageTextEntity imgTextEntity = ((ImageTextPayload) message.getPayload()).getList().get(0);
            String pushImgId = imgTextEntity.getPushImgId();
            if (TextUtil.isBlank(pushImgId)) {
                notifyImg(builder, avatarPath, Long.toString(message.getTargetId()));
                return;
            }
            ZHResult<AttachmentInfo> pushResult = ZHClientBlack.service(AttachmentService.class).queryAttachmentById(pushImgId);
            if (pushResult.isSuc()) {
                final AttachmentInfo attachmentInfo = pushResult.result();
                ZHClientBlack.service(AttachmentService.class).downloadAttachment(attachmentInfo, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        // Reuses the builder captured by this call, so the repost keeps the same
                        // title, text and intent.
                        notifyImg(builder, attachmentInfo.getPath(), Long.toString(message.getTargetId()));
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        notifyImg(builder, avatarPath, Long.toString(message.getTargetId()));
                    }
                });
            } else {
                notifyImg(builder, avatarPath, Long.toString(message.getTargetId()));
            }
        } else {
            notifyImg(builder, avatarPath, Long.toString(message.getTargetId()));
        }
    }

    /**
     * Rebuilds from the builder with an optional large icon and reposts it under the same tag and
     * id; msgId receives the target id string. FLAG_ONLY_ALERT_ONCE keeps this repost from
     * alerting again while the first post is still showing, and the repost happens even when no
     * mBuilderMap entry matches.
     */
    private void notifyImg(Notification.Builder builder, String avatarPath, String msgId) {
        if (!TextUtils.isEmpty(avatarPath)) {
            // decodeFile returns null for a file it cannot decode.
            Bitmap logo = BitmapFactory.decodeFile(avatarPath);
            builder.setLargeIcon(logo);
        }
        Notification updateNotification = builder.build();
        updateNotification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
        updateNotification.defaults = Notification.DEFAULT_ALL;
        updateNotification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Keeps mBuilderMap pointing at the latest notification for this target, so updateMiBadge
        // later resets the right one; when the flag is on, the badge count is refreshed here as
        // well.
        for (Map.Entry<IMessage, Notification> entry : mBuilderMap.entrySet()) {
            if (Long.toString(entry.getKey().getTargetId()).equals(msgId)) {
                entry.setValue(updateNotification);
                if (ZHClientBlack.config().functionProfile.isCmbMobile) {
                    updateBadge(updateNotification, getUnreadNumber());
                }
            }
        }

        getNotificationManager().notify(msgId, 11255809, updateNotification);
    }

    /**
     * Returns a local avatar file path or an empty string; group messages use the group's avatar,
     * except type 2 groups, which use the owner's avatar and give no icon when the owner is the
     * logged-in user.
     */
    private String getAvatarPath(IMessage message) {
        ZHResult<ZHAvatarInfo> result;
        String avatarPath;
        long avatarId = message.getTargetId();

        if (message.getTargetType() == MsgActorType.GROUP) {
            ZHResult<ZHGroup> groupResult = ZHClientBlack.service(GroupService.class).queryGroupById(avatarId);
            if (!groupResult.isSuc()) {
                return "";
            } else {
                ZHGroup group = groupResult.result();
                if (2 == group.getGroupType()) {
                    avatarId = group.getOwnerId();

                    ZHResult<ZHUser> loginZHUserResult = ZHClientBlack.service(SystemService.class).getLoginZHUser();
                    if (!loginZHUserResult.isSuc() || loginZHUserResult.result().getId() == avatarId) {
                        return "";
                    }

                }
            }
        }

        // queryInfo is keyed by the id chosen above: the target id, or the owner id for type 2
        // groups.
        result = ZHClientBlack.service(AvatarService.class).queryInfo(avatarId);

        if (!result.isSuc()) {
            return "";
        }
        avatarPath = result.result().localPath();
        if (!TextUtils.isEmpty(avatarPath)) {
            // A cached path whose file no longer exists becomes empty, so notifyImg skips
            // decoding.
            if (!new File(avatarPath).exists()) {
                avatarPath = "";
            }
        }
        return avatarPath;
    }

    /**
     * 该方法请谨慎改变顺序
     */
    private void updateMiBadge(IMessage message, Notification notification) {
        // Only on the manufacturer matched here: earlier tracked notifications are reposted with
        // badge count 0, then only the new one is tracked and, when the flag is on, given the
        // total unread count.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            for (Map.Entry<IMessage, Notification> entry : mBuilderMap.entrySet()) {
                Notification value = entry.getValue();
                updateBadge(value, 0);
                getNotificationManager().notify(Long.toString(entry.getKey().getTargetId()), 11255809, value);
            }
            mBuilderMap.clear();
            mBuilderMap.put(message, notification);

            if (ZHClientBlack.config().functionProfile.isCmbMobile) {
                updateBadge(notification, getUnreadNumber());
            }

        }
    }

    /**
     * A channel with high importance, the device's default notification sound, vibration and
     * lights; the display name is fixed text.
     */
    private void createNotificationChannel(NotificationManager manager) {
        NotificationChannel channel;
        channel = new NotificationChannel("zhNotifyChannelId2", "新消息通知", NotificationManager.IMPORTANCE_HIGH);
        channel.setSound(RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);
        channel.enableVibration(true);
        channel.enableLights(true);
        manager.createNotificationChannel(channel);
    }

    /**
     * Sums session unread counts for the badge, skipping sessions whose group, public account or
     * user is in DND or cannot be looked up, and the public account matching the backlog id; other
     * target types always count. Example: a group with 4 unread and not in DND plus a single chat
     * with 2 unread in DND gives 4.
     */
    private int getUnreadNumber() {
        int unreadCount = 0;
        ZHResult<List<ZHSession>> result = ZHClientBlack.service(SessionService.class).queryAllSessions();
        if (result.isSuc()) {
            for (ZHSession zhSession : result.result()) {
                if (zhSession.getTargetType() == MsgActorType.GROUP) {
                    ZHResult<ZHGroup> group = ZHClientBlack.service(GroupService.class).queryGroupById(zhSession.getTargetId());
                    if (group.isSuc() && !group.result().isDND()) {
                        unreadCount += zhSession.getUnreadCount();
                    }
                } else if (zhSession.getTargetType() == MsgActorType.PUBLIC_PLATFORM) {
                    ZHResult<ZHPublic> publicResult = ZHClientBlack.service(PublicService.class).queryPublicInfo(zhSession.getTargetId());
                    if (publicResult.isSuc() && (!publicResult.result().isDND()) &&
                        publicResult.result().getId() != SpecialPublicConfig.getBacklogId()) {
                        unreadCount += zhSession.getUnreadCount();
                    }
                } else if (zhSession.getTargetType() == MsgActorType.SINGLE) {
                    ZHResult<ZHUser> user = ZHClientBlack.service(UserService.class).queryZHUserById(zhSession.getTargetId());
                    if (user.isSuc() && !user.result().isDnd()) {
                        unreadCount += zhSession.getUnreadCount();
                    }
                } else {
                    unreadCount += zhSession.getUnreadCount();
                }

            }
        }
        return unreadCount;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void updateBadge(Notification notification, int number) {
        try {
            Object miuiNotification = notification.getClass()
                    .getDeclaredField("extraNotification").get(notification);
            Method method = miuiNotification.getClass().getDeclaredMethod(
                    "setMessageCount", int.class);
            method.invoke(miuiNotification, number);
        } catch (Exception e) {
            Log.i(TAG, "通知栏消息4：" + e.getMessage());
        }
    }

    /**
     * The request code is the target id narrowed to int, with FLAG_UPDATE_CURRENT, so a
     * conversation's PendingIntent is reused and its extras are refreshed to the newest message.
     */
    private PendingIntent getPendingIntent(IMessage message) {
        Intent clickIntent = getIntent(message);
        // 设置PendingIntent
        return PendingIntent.getActivity(mContext, (int) message.getTargetId(), clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Title of the first entry in an image-text payload, or an empty string when the list is
     * empty.
     */
    private String getImgTextMsgTitle(IMessage message) {
        IImageTextPayload payload = (IImageTextPayload) message.getPayload();
        if (payload.getList().size() > 0) {
            return payload.getList().get(0).getTitle();
        }
        return "";
    }

    /**
     * Type 270 uses notifyName alone. Otherwise the title is an optional unread prefix plus the
     * target's name, e.g. count 3 in a group gives "[3条]" followed by the group name, while count
     * 1 or none adds no prefix. System targets get a fixed label, and failed lookups fall back to
     * notifyName.
     */
    private String getContentTitle(IMessage message) {
        String showTitle;
        StringBuilder stringBuilder = new StringBuilder();
        if (message.getPayload().getType() == 270) {
            stringBuilder.append(notifyName);
            return stringBuilder.toString();
        }
        Integer unreadCount;
        synchronized (mUnreadSessionMessageCountMap) {
            unreadCount = mUnreadSessionMessageCountMap.get(message.getTargetId());
        }
        if (null != unreadCount && unreadCount > 1) {
            stringBuilder.append("[");
            stringBuilder.append(unreadCount);
            stringBuilder.append("条]");
        }
        showTitle = null;
        if (message.getTargetType() == MsgActorType.SINGLE) {
            ZHResult<ZHUser> userResult = ZHClientBlack.service(UserService.class).queryZHUserById(message.getTargetId());
            if (userResult.isSuc()) {
                showTitle = userResult.result().getShowName();
            }
        } else if (message.getTargetType() == MsgActorType.GROUP) {
            ZHResult<ZHGroup> groupResult = ZHClientBlack.service(GroupService.class).queryGroupById(message.getTargetId());
            if (groupResult.isSuc()) {
                // Type 2 groups show their alias instead of their name when the isCmbMobile flag
                // is on.
                if(ZHClientBlack.config().functionProfile.isCmbMobile && groupResult.result().getGroupType() == 2) {
                    showTitle = groupResult.result().getAliasName();
                }else {
                    showTitle = groupResult.result().getName();
                }
            }
        } else if (message.getTargetType() == MsgActorType.PUBLIC_PLATFORM) {
            ZHResult<ZHPublic> publicResult = ZHClientBlack.service(PublicService.class).queryPublicInfo(message.getTargetId());
            if (publicResult.isSuc()) {
                showTitle = publicResult.result().getName();
            }
        } else if (message.getTargetType() == MsgActorType.SYSTEM) {
            stringBuilder.append("系统通知");
            return stringBuilder.toString();
        }
        if (!TextUtils.isEmpty(showTitle)) {
            stringBuilder.append(showTitle);
        } else {
            stringBuilder.append(notifyName);
        }
        return stringBuilder.toString();
    }

    /**
     * Body text: the external content for type 270; otherwise, for group messages, the sender's
     * show name and a colon (left out if the lookup fails), followed by the type-specific summary.
     */
    private String getTickerText(IMessage message) {
        StringBuilder stringBuilder = new StringBuilder();
        if (message.getPayload().getType() == 270) {
            IExternalPayload payload = (IExternalPayload) message.getPayload();
            stringBuilder.append(payload.getContent());
            return stringBuilder.toString();
        }
        //作为默认TickerText
        if (message.getTargetType() == MsgActorType.GROUP) {
            ZHResult<ZHUser> zhUserZHResult = ZHClientBlack.service(UserService.class).queryZHUserById(message.getSenderId());
            if (zhUserZHResult.isSuc()) {
                stringBuilder.append(zhUserZHResult.result().getShowName());
                stringBuilder.append(":");
            }
        }
        prepareCommonContent(message, stringBuilder);
        return stringBuilder.toString();
    }

    /**
     * 获取通知内容
     */
    private StringBuilder prepareCommonContent(IMessage message, StringBuilder stringBuilder) {

        // Appends a summary for each payload type; text and at-text pass through URL span
        // processing and emotion token conversion, and append nothing when the conversion fails.
        // Unlisted types get a generic phrase.
        switch (message.getPayload().getType()) {
            case 256:
                String content = TextUtil.getTextUrlSpan(((ITextPayload) message.getPayload()).getContent(), false, 0, message.getId()).toString();
                ZHResult<CharSequence> result = ZHClientBlack.service(EmotionService.class).getTokenChar(content);
                if (result.isSuc()) {
                    stringBuilder.append(result.result());
                }
                break;
            case 257:
                stringBuilder.append("发来一张图片");
                break;
            case 258:
                stringBuilder.append("发来一段语音");
                break;
            case 259:
                stringBuilder.append(getImgTextMsgTitle(message));
                break;
            case 261:
            case 262:
                stringBuilder.append("发来一张名片");
                break;
            case 263:
                String content1 = TextUtil.getTextUrlSpan(((IAtTextPayload) message.getPayload()).getContent(), false, 0, message.getId()).toString();
                ZHResult<CharSequence> result1 = ZHClientBlack.service(EmotionService.class).getTokenChar(content1);
                if (result1.isSuc()) {
                    stringBuilder.append(result1.result());
                }
                break;
            case 264:
                stringBuilder.append("发来一个文件");
                break;
            case 265:
                stringBuilder.append("发来一个链接");
                break;
            case 266:
                IBillPayload billPayload = (IBillPayload) message.getPayload();
                String desc = billPayload.getDescription();
                if (!TextUtils.isEmpty(desc)) {
                    stringBuilder.append(desc);
                } else {
                    stringBuilder.append("发来一条消息");
                }
                break;
            case 267:
                IOrderPayload orderPayload = (IOrderPayload) message.getPayload();
                if (!TextUtils.isEmpty(orderPayload.getSummary())) {
                    stringBuilder.append(orderPayload.getSummary());
                } else {
                    stringBuilder.append("发来一条消息");
                }
                break;
            case 272:
                // Custom payloads prefer their own notification text, then fall back by subType to
                // fixed phrases, with subType 1 showing the raw content.
                ICustomPayload customPayload = (ICustomPayload) message.getPayload();
                String customNotify = ((CustomPayload) message.getPayload()).getNotification();
                // 如果自定义消息有通知栏的话展示
                if (!TextUtils.isEmpty(customNotify)) {
                    stringBuilder.append(customNotify);
                } else if (customPayload.getSubType() == 4) {
                    stringBuilder.append("发来一个文件");
                } else if (customPayload.getSubType() == 8) {
                    stringBuilder.append("你有一条新的通知");
                } else if (customPayload.getSubType() == 1) {
                    stringBuilder.append(((ICustomPayload) message.getPayload()).getContent());
                } else if (customPayload.getSubType() == 10) {
                    stringBuilder.append("发来一段视频");
                } else {
                    stringBuilder.append("发来一条消息");
                }
                break;
            case 271:
                IMergePayload mergePayload = (IMergePayload) message.getPayload();
                String title = mergePayload.getTitle();
                stringBuilder.append(TextUtils.isEmpty(title) ? "聊天记录" : title);
                break;
            case 275:
                IBusinessCardPayload businessCardPayload = (IBusinessCardPayload) message.getPayload();
                String cardDesc = businessCardPayload.getDescription();
                if (!TextUtils.isEmpty(cardDesc)) {
                    stringBuilder.append(cardDesc);
                } else {
                    stringBuilder.append("发来一张名片");
                }
                break;
            case 277:
                stringBuilder.append("发来一段视频");
                break;
            case 278:
                IRedPacketPayload redPacketPayload = (IRedPacketPayload) message.getPayload();
                String receive_notification = redPacketPayload.getNotification();
                if (!TextUtils.isEmpty(receive_notification)) {
                    stringBuilder.append(receive_notification);
                } else {
                    // Without notification text, red packets show a label followed by the packet
                    // name.
                    stringBuilder.append("[红包]").append(redPacketPayload.getName());
                }
                break;
            case 268:
                IPublicForwardPayload publicForwardPayload = (IPublicForwardPayload) message.getPayload();
                stringBuilder.append(publicForwardPayload.getTitle());
                break;
            case 279:
                IPaymentPayload paymentPayload = (IPaymentPayload) message.getPayload();
                stringBuilder.append(paymentPayload.getNotification());
                break;
            default:
                stringBuilder.append("发来一条消息");
                break;
        }
        return stringBuilder;
    }

    private Intent getIntent(IMessage message) {
        Intent intent;
        // With an entrance set, this is an explicit launcher intent to that activity that also
        // clears activities above it; otherwise it is an intent with no target component. Both
        // carry FLAG_ACTIVITY_NEW_TASK.
        if (this.entrance != null) {
            intent = new Intent();
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            try {
                intent.setClass(mContext, this.entrance);
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        } else {
            intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        /** 外部消息与普通消息穿透数据区分 */
        if (message.getPayload().getType() == 270) {
            // External messages carry the whole message as JSON; the others carry id, sender and
            // time as separate extras.
            intent.putExtra(CONTENT, GSON.toJson(new ExternalModel(message)));
        } else {
            intent.putExtra(MESSAGE_ID, message.getId());
            intent.putExtra(NAME, message.getSenderId());
            intent.putExtra(DATETIME, message.getTime());
        }

        // Extras common to every intent, with the target id under USER_ID.
        intent.putExtra(USER_ID, message.getTargetId());
        intent.putExtra(PUSH_TYPE, PushType.ZHAOHU.value());
        intent.putExtra("type", NOTIFICATION_TYPE_IM);
        intent.putExtra("AppFunc", "zhaohu");
        return intent;
    }

    @Override
    public ZHResult<Boolean> getPCOnlineMuteState() {
        // Reports the cached flag, which is refreshed from the server on connect and by
        // syncMuteState.
        return new ZHResult<>(pcOnlineMuteState);
    }

    @Override
    public ZHResult<Void> setLocalMuteState(boolean needMute) {
        // Changes only the local flag, without contacting the server.
        this.pcOnlineMuteState = needMute;
        return new ZHResult<>(null);
    }

    @Override
    public void syncMuteState(final boolean needMute, final ResultCallback<Void> callback) {
        // Needs a logged-in user; the local flag changes only after the server call succeeds, and
        // failures pass straight to the callback.
        ZHResult<ZHUser> result = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (result.isSuc()) {
            NotifyWorker.setNotifyMute(result.result().getId(), needMute, new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    pcOnlineMuteState = needMute;
                    callback.onSuccess(null);
                }

                @Override
                public void onFailed(int code, String msg) {
                    callback.onFailed(code, msg);
                }
            });
        }

    }

    //清除远程推送渠道下的通知
    private void cancelRemoteNot() {
        // Android 8 and later only; removes active notifications on the remote push channel,
        // cancelling them by id without a tag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (StatusBarNotification statusBarNotification : getNotificationManager().getActiveNotifications()) {
                if (statusBarNotification.getNotification() != null && statusBarNotification.getNotification().getChannelId().equals("channelId4oppoandroidp")) {
                    getNotificationManager().cancel(statusBarNotification.getId());
                }
            }
        }
    }

    /**
     * 消息需要消息提示的条件
     */
    private boolean needNotify(IMessage message) {
        // Every condition must hold; the cheap flag checks run before the service lookups and the
        // quiet-hours check comes last, so with the app in front nothing else is evaluated.
        return isNotifyAlert
            && !AppStateWatcher.isAppFront()
            && judgeNeedNotifyByPCStatus(message)
            && judgeNeedNotifyBySession(message)
            && haveNotifyContent(message)
            && !isInDisturbTimeDuration();
    }

    private boolean haveNotifyContent(IMessage message) {
        // Messages whose isSystemNotify is false never notify; custom payloads also need
        // isShowNotification and non-empty content.
        if (!message.isSystemNotify()) {
            return false;
        }
        if (message.getPayload().getType() == 272) {
            CustomPayload custom = (CustomPayload) message.getPayload();
            if (custom.isShowNotification() && !TextUtils.isEmpty(custom.getContent())) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }
    /**
     *  PC上线处理通知逻辑 ，需要判断消息之后再判断，在调用当中
     */
    private boolean judgeNeedNotifyByPCStatus(IMessage message) {
        // Only group and single chats under the isNotifyMute feature are affected: with the PC
        // online, they notify only when pcOnlineMuteState is false.
        if (ZHClientBlack.config().functionProfile.isNotifyMute
            && (message.getTargetType() == MsgActorType.GROUP
            || message.getTargetType() == MsgActorType.SINGLE)) {
            //获取PC登录状态
            Result result = ZHClientBlack.service(SystemService.class).getPcOnlineStatus();
            if (result.isSuc() && result.result() == PcOnlineStatus.ONLINE) {
                return !pcOnlineMuteState;
            }
        }
        return true;
    }

    /**
     * 根据当前会话判断改新消息要不要通知。
     */
    private boolean judgeNeedNotifyBySession(IMessage message) {
        // 刚登陆上还没有过消息，消息为空，不处理
        if (message == null) {
            return false;
        }

        // 自己发送的消息，不需要通知
        if (message.getDirection() == MsgDirection.SEND) {
            return false;
        }

        long targetId = message.getTargetId();

        // Messages without a positive target id bypass the DND lookups and notify.
        if (targetId <= 0) {
            return true;
        }

        if (message.getTargetType() == MsgActorType.GROUP) {

            // An at-text that mentions the user notifies even in a DND group.
            if ((message.getPayload().getType() == 263) && ((IAtTextPayload) message.getPayload()).isAtMe()) {
                return true;
            }

            ZHResult<ZHGroup> groupResult = ZHClientBlack.service(GroupService.class).queryGroupById(targetId);
            // A failed lookup counts as not in DND, so the message notifies.
            return !groupResult.isSuc() || !groupResult.result().isDND();
        }

        if (message.getTargetType() == MsgActorType.PUBLIC_PLATFORM) {
            ZHResult<ZHPublic> publicResult = ZHClientBlack.service(PublicService.class).queryPublicInfo(targetId);
            return !publicResult.isSuc() || !publicResult.result().isDND();
        }

        if (message.getTargetType() == MsgActorType.SINGLE) {
            ZHResult<ZHUser> userResult = ZHClientBlack.service(UserService.class).queryZHUserById(targetId);
            return !userResult.isSuc() || !userResult.result().isDnd();
        }

        return true;
    }
    
    private boolean isInDisturbTimeDuration() {
        // Compares the current hour with [start, start + interval); e.g. start 12 and interval 2
        // mute hours 12 and 13.
        if (mDNDInterval > 0) {
            int hour = TimeUtils.getCurrentTimeHour();
            if (hour < (int) (mDNDStart + mDNDInterval) && hour >= mDNDStart) {
                return true;
            }
        }
        return false;
    }

    // 将受检异常原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites, so checked throwables pass through
        // without a throws clause; the return type only lets callers write throw.
        throw (T) thrown;
    }

    /**
     * 延迟展示通知
     */
    private class AlertRunnable implements Runnable {
        /**
         * Runs on the handler thread after the debounce; when offline notices are on,
         * remote-channel notifications are cancelled before the local ones are posted.
         */
        @Override
        public void run() {
            if (offline_notice) {
                cancelRemoteNot();
            }
            messageNotification();
        }
    }

}
