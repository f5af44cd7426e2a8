/*
 * Registers the app with at most one vendor push service, chosen from the manufacturer, the SDK
 * level and the keys in PushConfig. The work runs in a Runnable handed to TaskMaker. It first
 * creates a silent notification channel on API 26+, then walks an if/else chain where the first
 * matching branch wins. The chosen branch decides which token key in the shared "push" preferences
 * gets filled, whether by a receiver in this package or by the OPPO callback here.
 */
package com.meltara.zh.sdk.im.logic.white.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.magi.task.impl.TaskMaker;
import com.meltara.zh.sdk.baselib.utils.ZHConst;
import com.meltara.zh.sdk.baselib.utils.android.DeviceUtil;
import com.meltara.zh.sdk.baselib.utils.log.FinLog;
import com.meltara.zh.sdk.frame.PushConfig;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.heytap.mcssdk.callback.PushCallback;
import com.heytap.mcssdk.mode.SubscribeResult;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.android.pushagent.PushManager;
import com.huawei.hms.support.api.push.TokenResult;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class PushController {

    /**
     * Creates the high-importance channel "channelId4oppoandroidp". Passing null sound and null
     * attributes makes notifications on it silent. NotificationChannel exists only from API 26,
     * which is why register guards the call.
     */
    private static void createNotificationChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel notificationChannel = new NotificationChannel("channelId4oppoandroidp", "消息通知", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setSound(null, null);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * A null config only logs and returns, so no channel is created and no service is registered.
     * The config fields are read when the task runs, not at call time.
     */
    public static void register(Context context, PushConfig pushConfig) {
        if (pushConfig == null) {
            Log.d("push", "no push config!!");
            return;
        }
        TaskMaker.create(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 26) {
                    createNotificationChannel(context);
                }
                // An exception thrown synchronously by any vendor call below is caught, logged and
                // reported with ErrorCode.SYS_ENV_PUSH. Failures reported later through callbacks
                // are not seen here.
                try {
                    // String.contains is case-sensitive, unlike the equalsIgnoreCase vivo test. A
                    // Huawei device with isHWPush false falls through to the OPPO check, and can
                    // end in the Xiaomi branch if both Xiaomi ids are set.
                    if (DeviceUtil.getManufacturer().contains("huawei") && pushConfig.isHWPush) {
                        // With isCmbMobile set, the token is requested from the pushagent
                        // PushManager, the same package family HWPushReceiverV1 extends; otherwise
                        // getToken uses HMSAgent.
                        if (ZHOpenSDK.config().functionProfile.isCmbMobile) {
                            PushManager.requestToken(context);
                        } else {
                            getToken();
                        }
                    } else if (com.heytap.mcssdk.PushManager.isSupportPush(context)) {
                        com.heytap.mcssdk.PushManager.getInstance().register(context, pushConfig.OppoPushKey, pushConfig.OppoPushSecret, new PushCallback() {

                            @Override
                            public void onGetPushStatus(int code, int status) {

                            }

                            @Override
                            public void onGetNotificationStatus(int code, int status) {

                            }

                            @Override
                            public void onRegister(int code, String registerID) {
                                FinLog.e("oppo推送参数code：---" + code + ",result:" + registerID);
                                // Code 0 counts as success, and the register ID is then stored
                                // synchronously under ZHConst.OPPO_TOKEN. Any other code is only
                                // logged.
                                if (code == 0) {
                                    SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString(ZHConst.OPPO_TOKEN, registerID);
                                    editor.commit();
                                }
                            }

                            @Override
                            public void onUnRegister(int i) {

                            }

                            @Override
                            public void onSetPushTime(int i, String s) {

                            }

                            @Override
                            public void onGetUserAccounts(int i, List<SubscribeResult> list) {

                            }

                            @Override
                            public void onSetUserAccounts(int i, List<SubscribeResult> list) {

                            }

                            @Override
                            public void onUnsetUserAccounts(int i, List<SubscribeResult> list) {

                            }

                            @Override
                            public void onGetTags(int i, List<SubscribeResult> list) {

                            }

                            @Override
                            public void onSetTags(int i, List<SubscribeResult> list) {

                            }

                            @Override
                            public void onUnsetTags(int i, List<SubscribeResult> list) {

                            }

                            @Override
                            public void onGetAliases(int i, List<SubscribeResult> list) {

                            }

                            @Override
                            public void onSetAliases(int i, List<SubscribeResult> list) {

                            }

                            @Override
                            public void onUnsetAliases(int i, List<SubscribeResult> list) {

                            }

                        });
                    } else if (DeviceUtil.getManufacturer().contains("meizu") && pushConfig.isMZPush
                            && !TextUtils.isEmpty(pushConfig.MZPushId) && !TextUtils.isEmpty(pushConfig.MZPushKey)) {
                        // Reached only when the manufacturer string contains "meizu", isMZPush is
                        // set and both MZPushId and MZPushKey are non-empty.
                        // MZPushReceiver.onRegisterStatus is where the resulting id gets stored.
                        com.meizu.cloud.pushsdk.PushManager.register(context, pushConfig.MZPushId, pushConfig.MZPushKey);
                    } else if (DeviceUtil.getManufacturer().equalsIgnoreCase("vivo") && Build.VERSION.SDK_INT > 24) {
                        // Needs a manufacturer equal to "vivo" (ignoring case) and an SDK level
                        // above 24, so API 25 and up. initialize() must come before turnOnPush().
                        // The listener only prints the state, treating 0 as success;
                        // VIVOPushReceiver.onReceiveRegId saves the id.
                        PushClient.getInstance(context).initialize();
                        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                            @Override
                            public void onStateChanged(int state) {
                                if (state != 0) {
                                    System.out.println("vivo push 打开失败");
                                } else {
                                    System.out.println("vivo push 打开push成功");
                                }
                            }
                        });
                    } else if (!TextUtils.isEmpty(pushConfig.XMPushId) && !TextUtils.isEmpty(pushConfig.XMPushKey)) {
                        // Fallback for any remaining device that has both Xiaomi ids, with no
                        // manufacturer check; if either id is empty, nothing is registered. The
                        // reply lands in XMPushReceiver.onCommandResult.
                        MiPushClient.registerPush(context, pushConfig.XMPushId, pushConfig.XMPushKey);
                    }
                } catch (Exception e) {
                    ZLog.D("register push id is wrong,e:" + e.getMessage());
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_ENV_PUSH).content("register push id is wrong").stack(e));
                }

            }
        }).listen(null);
    }

    /**
     * The handler only prints rtnCode and the result object and stores nothing. In this package,
     * HW_TOKEN is saved only by the receivers' onToken.
     */
    private static void getToken() {
        HMSAgent.Push.getToken(new GetTokenHandler() {

            @Override
            public void onResult(int rtnCode, TokenResult tokenResult) {
                System.out.println("华为推送,rtncode:" + rtnCode + ",tokenResult:" + tokenResult);
            }
        });
    }

}
