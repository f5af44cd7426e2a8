/*
 * Keeps the IM connection alive with a wall-clock wake-up alarm. The constructor registers a
 * receiver for a process-specific alarm action and subscribes to app state, login and heartbeat
 * events. Each alarm or app-state event calls tryToConnect. That call logs in again when
 * disconnected and sends a keep-alive when connected. A keep-alive reply reschedules the alarm
 * from the server's expiry, and a failed keep-alive triggers a login. Login success arms the alarm
 * at the stored beat interval, and disconnects cancel it. Heartbeat events back off, reset or
 * repair the schedule.
 */
package com.meltara.zh.sdk.im.logic.black.service.system;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.event.AppStateEvent;
import com.meltara.zh.sdk.baselib.utils.net.NetworkUtils;
import com.meltara.zh.sdk.baselib.utils.processes.ProcessUtil;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.system.model.ZHAccount;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.setting.ImComSet;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserAccountService;
import com.meltara.zh.sdk.im.logic.black.service.setting.model.Config;
import com.meltara.zh.sdk.im.logic.black.service.system.event.HeartBeatEvent;
import com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

@Observer("HeartBeatKeeper")
public class HeartBeatKeeper {

    /**
     * Static and replaced on each successful connect by the stored BEAT_INTERVAL; it is also the
     * cap for the retry backoff.
     */
    private static long DEFAULT_INTERVAL = 110 * 1000L;
    /**
     * Exponent for the backoff in getRetryExpire; reset whenever a full interval is scheduled or
     * the alarm is cancelled.
     */
    private int retryCount = 0;
    /**
     * True from scheduling until the alarm fires or is cancelled; checkHeart uses it to tell a
     * late alarm from no alarm.
     */
    private boolean isAlarmed = false;
    private long nextAlarmTime = 0;
    public static final String TAG = "HeartBeatKeeper";

    private PendingIntent pending;
    private AlarmManager am;

    private HeartBeatKeeper() {
        Context context = ZHClientBlack.getAppContext();
        // Suffixing the process name keeps each process's alarm broadcast apart.
        String action = ProcessUtil.getProcessName(context) + ".FIN_ALARM";
        Log.i(TAG, "INIT," + action);
        Intent start = new Intent(action);
        // The same action string is used for the PendingIntent and the receiver filter, so the
        // alarm reaches the AlarmReceiver registered below.
        pending = PendingIntent.getBroadcast(context, 0, start, 0);
        IntentFilter alarmFilter = new IntentFilter(action);
        context.registerReceiver(new AlarmReceiver(), alarmFilter);

        GodsEye.global().watch(GodsEye.focusOn(new AppStateEvent(true))).assignTo(this);
        GodsEye.global().watch(GodsEye.focusOn(LoginEvent.class)).assignTo(this);
        GodsEye.global().watch(GodsEye.focusOn(HeartBeatEvent.class)).assignTo(this);
    }

    public static void start() {
        new HeartBeatKeeper();
    }

    @ActionToken(action = "*")
    void onAppState(AppStateEvent event) {
        // App-state triggers use the timeout form of the keep-alive; alarm-driven calls pass
        // false.
        tryToConnect(true);
    }

    @ActionToken(action = "*")
    void onLoginChange(LoginEvent loginEvent) {
        switch (((LoginEvent) loginEvent).getLoginStatus()) {
            case CONNECT_SUCCESS: {
                // Reads the interval LoginReq stored, with the current value as fallback, then
                // arms a full beat with the retry count reset.
                DEFAULT_INTERVAL = ImComSet.get(ImComSet.ComModule.System).getPositive(Config.Com.BEAT_INTERVAL, DEFAULT_INTERVAL);
                resetNextBeat(DEFAULT_INTERVAL);
            }
            break;
            // Any other status leaves the alarm as it is.
            case UN_CONNECT:
            case OFFLINE_SELF:
            case OFFLINE_FORCE:
                cancelAlarm();
                break;
        }
    }

    @ActionToken(action = "*")
    void onHeartEvent(HeartBeatEvent heartBeatEvent) {
        HeartBeatEvent event = heartBeatEvent;
        switch (event.getMode()) {
            // AUTO backs off through getRetryExpire, CHECK repairs a stalled alarm, and RESET
            // schedules a full interval.
            case AUTO:
                scheduleNextBeat();
                return;
            case CHECK:
                checkHeart();
                return;
            case RESET:
                resetNextBeat(DEFAULT_INTERVAL);
                return;
            default:
                return;
        }
    }

    private void resetRetryCount() {
        this.retryCount = 0;
    }

    private long getRetryExpire() {
        // Doubles per retry and caps at the interval. With the default 110000 ms, retries 0, 1 and
        // 2 give 1000, 2000 and 4000 ms, and retry 7 (128000) is cut to 110000. The count grows
        // after each use.
        long expire = ((long) Math.pow(2.0d, (double) this.retryCount)) * 1000;
        if (expire > DEFAULT_INTERVAL) {
            expire = DEFAULT_INTERVAL;
        }
        this.retryCount++;
        Log.i(TAG, "retryCount = " + this.retryCount + " expire = " + expire);
        return expire;
    }

    private void checkHeart() {
        long now = System.currentTimeMillis();
        long delta = now - this.nextAlarmTime;
        // An armed alarm more than one second past its due time is treated as lost and rescheduled
        // 10 ms out.
        if (this.isAlarmed && delta > 1000) {
            Log.e(TAG, "alarm dead and restart");
            resetNextBeat(10);
        }
    }

    private void resetNextBeat(long nextExpire) {
        resetRetryCount();
        setNextFinAlarm(nextExpire);
    }

    private void scheduleNextBeat() {
        setNextFinAlarm(getRetryExpire());
    }

    private void setNextFinAlarm(long expire) {
        initService();
        if (this.am != null) {
            // Cancelling first leaves a single pending alarm for this PendingIntent.
            this.am.cancel(this.pending);
            this.nextAlarmTime = System.currentTimeMillis() + expire;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Type 0 is RTC_WAKEUP, which matches the currentTimeMillis-based time. From M on,
                // the exact idle-allowed form may fire while the device is idle; from KitKat on,
                // an exact alarm is set; before that, an inexact one.
                this.am.setExactAndAllowWhileIdle(0, this.nextAlarmTime, this.pending);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.am.setExact(0, this.nextAlarmTime, this.pending);
            } else {
                this.am.set(0, this.nextAlarmTime, this.pending);
            }
            this.isAlarmed = true;
            Log.i(TAG, "setNextFinAlarm expire = " + expire);
        }
    }

    private void cancelAlarm() {
        Log.i(TAG, "cancelAlarm ");
        resetRetryCount();
        initService();
        this.isAlarmed = false;
        if (this.pending != null && this.am != null) {
            this.am.cancel(this.pending);
        }
    }

    private void initService() {
        // Fetched lazily and retried on each call until obtained; while it is null, scheduling is
        // skipped and only a log line is written.
        if (this.am == null) {
            this.am = (AlarmManager) ZHClientBlack.getAppContext().getSystemService(Context.ALARM_SERVICE);
        }
        if (this.am == null) {
            Log.e(TAG, "Not Get AlarmManager");
        }
    }

    private void tryToConnect(boolean timeout) {
        // Without network only a log line is written, and nothing here rearms the alarm.
        if (NetworkUtils.isNetworkAvailable(ZHClientBlack.getAppContext())) {

            Result<LoginStatus> result = ZHClientBlack.service(SystemService.class).getLoginStatus();

            // Any other login status does nothing.
            switch (result.result()) {
                case UN_CONNECT:
                case CONNECT_FAILED: {
                    reConnect();
                    return;
                }
                case CONNECT_SUCCESS: {
                    keepAlive(timeout);
                    return;
                }
                default:
                    return;
            }
        }
        Log.e(TAG, "keep alive but no net");
    }

    private void keepAlive(boolean isTimeout) {
        // Mode 1 when AppStateWatcher reports the app in front, 2 when it is in the background.
        int keepAliveMode = 1;
        if (!AppStateWatcher.isAppFront()) {
            keepAliveMode = 2;
        }
        ResultCallback<Integer> ioCallback = new ResultCallback<Integer>() {
            @Override
            public void onFailed(int i, String s) {
                reConnect();
            }

            @Override
            public void onSuccess(Integer nextExpire) {
                // The server gives seconds, and the next beat is set one minute early; for
                // example, 180 s gives 120000 ms.
                resetNextBeat(nextExpire * 1000 - 60000);
            }
        };
        if (isTimeout) {
            SystemWorker.keepAliveTimeOut(keepAliveMode, ioCallback);
        } else {
            SystemWorker.keepAlive(keepAliveMode, ioCallback);
        }
    }

    private void reConnect() {
        // 掉线后用当前激活账号重新登录
        Log.e(TAG, "begin reConnect");
        ZHResult<ZHAccount> accountResult = ZHClientBlack.service(UserAccountService.class).getActiveUser();
        if (accountResult.isSuc()) {
            // Needs an active account, otherwise nothing is sent; the login outcome is ignored
            // here.
            ZHClientBlack.service(SystemService.class).login(accountResult.result().getUserId(), ResultCallback.EMPTY_CALLBACK);
        }
    }

    private class AlarmReceiver extends BroadcastReceiver {
        private AlarmReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, intent.getAction());
            // Cleared before reconnecting so checkHeart does not treat the alarm that just fired
            // as dead.
            HeartBeatKeeper.this.isAlarmed = false;
            HeartBeatKeeper.this.tryToConnect(false);
        }
    }
}
