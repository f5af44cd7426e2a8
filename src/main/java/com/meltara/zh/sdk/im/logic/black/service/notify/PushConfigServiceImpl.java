/*
 * Supplies the push offline-notice setting, caching it in the user's Push settings and asking an
 * HTTP endpoint for it at most once per 12-hour window. fetchOfflineNotice compares the stored
 * last_login_time with now. Inside the window it answers from the cached AfterOfflineNotice value,
 * or 1 if none is stored. Otherwise it posts a JSON description of the device and stores the
 * returned status with a fresh timestamp. ST and DEV call the endpoint directly, while PRD first
 * fetches a token from SystemService and appends it to the URL.
 */
package com.meltara.zh.sdk.im.logic.black.service.notify;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHEnvironment;
import com.meltara.zh.sdk.baselib.gson.GSON;
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.frame.aop.ZHAspect;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.frame.http.HttpHandler;
import com.meltara.zh.sdk.frame.http.IHttpResult;
import com.meltara.zh.sdk.im.api.system.constant.OutSysId;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.setting.ImUserSet;
import com.meltara.zh.sdk.im.logic.black.service.api.PushConfigService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.utils.ImConf;

import java.net.URLEncoder;

import okhttp3.ResponseBody;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

@ZHService
public class PushConfigServiceImpl implements PushConfigService {
    /**
     * Value reported while the window is still open but no status has been cached yet.
     */
    private static final int DEFAULT_CONFIG = 1;

    // 检查离线配置间隔时间，默认12个小时
    private static final int CHECK_SECONDS = 1000*60*60*12;

    /**
     * Static description of this constructor's execution, set once in the static initializer and
     * reused by every constructor call to create its JoinPoint.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory;
        ajc$tjp_0 = (factory = new Factory("PushConfigServiceImpl.java", PushConfigServiceImpl.class))
                .makeSJP("constructor-execution",
                factory.makeConstructorSig("1", "com.meltara.zh.sdk.im.logic.black.service.notify.PushConfigServiceImpl",
                "", "", ""), 30);
    }

    // 构造过程交由 ZHAspect.aroundInitService 处理
    public PushConfigServiceImpl() {
        try {
            // The closure's state carries this instance and its JoinPoint;
            // ZHAspect.aroundInitService receives the closure, whose run method calls the empty
            // init$_aroundBody0.
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
            ZHAspect aspect = ZHAspect.aspectOf();
            Object[] state = {this, point};
            aspect.aroundInitService(new PushConfigServiceImpl$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            // Any Throwable from the aspect, checked or not, is rethrown unchanged through
            // rethrow$ without being declared on the constructor.
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public void fetchOfflineNotice(ResultCallback<Integer> callback) {
        // With a null callback the method returns at once, with no settings read or written and no
        // request made.
        if (callback == null) return;

        // The time is stored as a decimal string of epoch milliseconds; when the key is absent the
        // default is empty and last_login_time stays 0.
        String time_string =ImUserSet.get(ImUserSet.Module.Push).getString("last_login_time","");
        long last_login_time = 0;
        if (!TextUtils.isEmpty(time_string)) {
            last_login_time = Long.valueOf(time_string);
        }
        // With no stored time, the current time is written here, but the local value stays 0, so
        // the interval below equals the current epoch milliseconds and the server is asked.
        if (last_login_time == 0) {
            ImUserSet.get(ImUserSet.Module.Push).put("last_login_time",String.valueOf(System.currentTimeMillis()));
        }
        // CHECK_SECONDS holds milliseconds: 1000*60*60*12 = 43,200,000. A time stored 13 hours ago
        // gives 46,800,000, which reaches the limit, so the server is asked; a time stored 1 hour
        // ago gives 3,600,000, so the cache is read.
        long intervalTime = System.currentTimeMillis() - last_login_time;
        if (intervalTime >= CHECK_SECONDS) {
            // The body is built once and shared by both environment branches.
            String postJson = createOfflineDeviceJson();
            IHttpResult httpResult = new IHttpResult(){

                @Override
                public void onFailed(String errorMessage) {
                    callback.onFailed(-1,"fetch offline notice config failed,");
                }

                @Override
                public void onSuccess(ResponseBody responseBody, int httpCode) {
                    try {
                        // Expects a JSON object with an integer "status"; a body that is not JSON
                        // or lacks the key lands in the catch and is reported as failure with code
                        // -1.
                        JSONObject resultJson = new JSONObject(responseBody.string());
                        int status = resultJson.getInt("status");
                        Log.d("testli","wode status:" + status);
                        // The callback gets the status before it is cached, and only a parsed
                        // reply writes a new timestamp that restarts the 12-hour window.
                        callback.onSuccess(status);
                        ImUserSet.get(ImUserSet.Module.Push).put("AfterOfflineNotice",String.valueOf(status));
                        ImUserSet.get(ImUserSet.Module.Push).put("last_login_time",String.valueOf(System.currentTimeMillis()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailed(-1,"fetch offline notice config failed,");
                    }
                }
            };

            // Only ST, DEV and PRD send a request; for any other GlobalConf.ENV value neither
            // branch runs.
            if (GlobalConf.ENV == ZHEnvironment.ST || GlobalConf.ENV == ZHEnvironment.DEV) {
                // ST、Dev环境非动态接口
                String url = ImConf.getOfflineNoticeAdd();
                HttpHandler.inst().postBody(url).addBody("application/json; charset=utf-8", postJson).enqueue(httpResult);
            } else if (GlobalConf.ENV == ZHEnvironment.PRD) {
                // PRD只能取动态接口
                // 获取token
                ZHClientBlack.service(SystemService.class).fetchAuthToken(OutSysId.RECEIPT, new ResultCallback<String>() {

                    @Override
                    public void onSuccess(String token) {
                        // The token is URL-encoded with the platform default charset before it is
                        // appended as a query parameter.
                        String url = ImConf.getOfflineNoticeAdd() + "?token=" + URLEncoder.encode(token);
                        HttpHandler.inst().postBody(url).addBody("application/json; charset=utf-8", postJson).enqueue(httpResult);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        // A token failure is passed on with the token call's own code and message,
                        // and no HTTP request is made.
                        callback.onFailed(errorCode,errorMsg);
                    }
                });
            }
        } else {
            // 如果本地有配置，读本地
            String afterNotice = ImUserSet.get(ImUserSet.Module.Push).getString("AfterOfflineNotice","");
            if (!TextUtils.isEmpty(afterNotice)) {
                // Integer.valueOf reads the decimal string that the success path stored.
                callback.onSuccess(Integer.valueOf(afterNotice));
            } else {
                callback.onSuccess(DEFAULT_CONFIG);
            }
        }
    }

    /**
     * GSON serializes these three fields into the request body under the names brand, model and
     * osVersion.
     */
    private class offlineDevice {
        String brand;
        String model;
        String osVersion;

        offlineDevice(String brand, String model, String osVersion) {
            this.brand = brand;
            this.model = model;
            this.osVersion = osVersion;
        }
    }

    /**
     * Reads brand, model and Android release from Build and returns the GSON output; the
     * StringBuilder adds nothing to it.
     */
    private String createOfflineDeviceJson() {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        offlineDevice device = new offlineDevice(brand, model, osVersion);
        StringBuilder bodyJson = new StringBuilder();
        bodyJson.append(GSON.toJson(device));
        return bodyJson.toString();
    }

    /**
     * The closure's run method invokes this body, which is empty, so construction sets no fields
     * of its own.
     */
    static final void init$_aroundBody0(PushConfigServiceImpl impl, JoinPoint point) {}

    /**
     * rethrow$ throws any Throwable by casting it to an inferred unchecked type and never returns;
     * the RuntimeException return type only lets the caller write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
