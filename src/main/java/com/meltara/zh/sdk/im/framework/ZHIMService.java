/*
 * Android service that starts the IM client from a ZHConfig carried as a serializable intent extra
 * under the key "ZHConfig", both when started and when bound. Binding clients receive the binder
 * of the client returned by ZHIMClient.initialize. onCreate records the creation time so that
 * onBind can report how soon after creation a wake-up bind arrived.
 */
package com.meltara.zh.sdk.im.framework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.meltara.zh.sdk.baselib.log.OperationEvent;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.ContextUtil;
import com.meltara.zh.sdk.frame.ZHConfig;

public final class ZHIMService extends Service {

    private static final String TAG = ZHIMService.class.getSimpleName();
    public static final String ACTION = "com.meltara.zhopensdk.ACTION_IM_SERVICE";
    /**
     * Wall-clock milliseconds taken in onCreate, and zero until then; onBind subtracts it from the
     * current time.
     */
    private long startTime = 0;

    public ZHIMService() {

    }

    @Override
    public void onCreate() {
        startTime = System.currentTimeMillis();
        Log.e(TAG, "ZHIMService create");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The app context is set on every start, before ZHIMClient.getAndInit runs.
        ContextUtil.setAppContext(getApplicationContext());
        Log.e(TAG, "ZHIMService startCommand");
        if (intent != null) {
            ZHConfig config = (ZHConfig) intent.getSerializableExtra("ZHConfig");
            if (config != null) {
                ZHIMClient.getAndInit(getApplicationContext(), config);
            } else {
                Log.e(TAG, "ZHIMService startCommand ZHConfig is null");
            }
        } else {
            Log.e(TAG, "ZHIMService startCommand Intent is null");
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        ContextUtil.setAppContext(getApplicationContext());
        Log.e(TAG, "ZHIMService bind");
        if (intent != null) {
            ZHConfig config = (ZHConfig) intent.getSerializableExtra("ZHConfig");
            if (config != null) {
                ZHIMClient.getAndInit(getApplicationContext(), config);
            } else {
                Log.e(TAG, "ZHIMService bind ZHConfig is null");
            }

            // The "tag" extra defaults to -1 when absent, so only positive values, the WAKE_TAG
            // codes 1 to 4, log a SELF_START event. For example, if the service was created at
            // 1000 ms and bound at 1250 ms with tag 2, the event gets param "2" and result "250".
            int tag = intent.getIntExtra("tag", -1);
            if (tag > 0) {
                ZhLog.operate(ZhLog.OprBuilder.create(OperationEvent.SELF_START)
                        .param(String.valueOf(tag))
                        .result(String.valueOf(System.currentTimeMillis() - startTime)));
            }
        } else {
            Log.e(TAG, "ZHIMService bind Intent is null");
        }
        // This runs on every bind, even with a null intent or config, so a binder is returned
        // whether or not getAndInit ran above.
        ZHIMClient client = ZHIMClient.initialize(getApplicationContext());
        return client.getIBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e(TAG, "ZHIMService unbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.e(TAG, "ZHIMService rebind");
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "ZHIMService destroy");
        super.onDestroy();
    }

    /**
     * Codes for what woke the service, sent as the positive "tag" bind extra.
     */
    public enum WAKE_TAG {
        FastBoot(1), KeepJob(2), KeepService(3), NetReceiver(4);

        private int tag;

        WAKE_TAG(int tag) {
            this.tag = tag;
        }

        public int value() {
            return tag;
        }

        /**
         * Overloads the compiler-generated valueOf(String); any other code, such as 0 or 7, falls
         * back to FastBoot.
         */
        public static WAKE_TAG valueOf(int tag) {
            switch (tag) {
                case 1:
                    return FastBoot;
                case 2:
                    return KeepJob;
                case 3:
                    return KeepService;
                case 4:
                    return NetReceiver;
            }
            return FastBoot;
        }
    }
}
