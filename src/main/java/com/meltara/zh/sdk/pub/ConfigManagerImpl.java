/*
 * Fetches server-side configuration over HTTP from the address kept in the user config table,
 * writes every top-level JSON key into the server config store, and only then publishes a
 * ConfigEvent on the global GodsEye. The constructor registers a ConfigObv for that event type, so
 * each dispatched ConfigEvent makes LogCtrl reread its control info from the stored values.
 * clearConfig empties the same store but publishes nothing.
 */
package com.meltara.zh.sdk.pub;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.db.compact.UserConfigDAO;
import com.meltara.zh.sdk.baselib.db.config.ZhInnerConfig;
import com.meltara.zh.sdk.baselib.log.ctrl.LogCtrl;
import com.meltara.zh.sdk.frame.http.HttpHandler;
import com.meltara.zh.sdk.frame.http.IHttpResult;
import com.meltara.zh.sdk.pub.api.ConfigManager;
import com.meltara.zh.sdk.pub.model.ConfigEvent;

import org.json.JSONException;
import org.json.JSONObject;
import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.ResponseBody;

/**
 * 服务端配置管理：从配置服务拉取配置，存入 ZhInnerConfig 的服务端配置模块(ZH_CONFIG_SERVER)，
 * 存好后发布 ConfigEvent
 */
public class ConfigManagerImpl implements ConfigManager {
    private static final String TAG = "ConfigManagerImpl";

    /**
     * 用户配置表(UserConfigDAO)中配置服务地址的key
     */
    public static final String KEY_CONFIG_URL = "ConfigServerUrl";

    /**
     * 请求配置时带上的版本参数名
     */
    public static final String PARAM_INIT_VERSION = "initVersion";

    private final Context context;
    private final ConfigObv configObv;

    public ConfigManagerImpl(Context context) {
        this.context = context;
        // Every process that creates this manager refreshes its own caches when the config
        // changes, whichever process fetched it.
        configObv = new ConfigObv();
        // A Class focus has no id, so this watch matches every published ConfigEvent; assignTo
        // throws IllegalArgumentException if ConfigObv's generated actors handle nothing for
        // ConfigEvent.
        GodsEye.global().watch(GodsEye.focusOn(ConfigEvent.class)).assignTo(configObv);
    }

    /**
     * 异步拉取服务端配置。没有配置服务地址时保留本地已存的配置，不发事件。
     * 应答为JSON对象，每个键值都写入服务端配置(同名覆盖)，写完后发布ConfigEvent
     */
    @Override
    public void updateConfig(long initVersion) {
        UserConfigDAO dao = UserConfigDAO.inst();
        // A missing DAO is treated the same as a missing address, so nothing is fetched.
        String url = dao == null ? null : dao.get(KEY_CONFIG_URL);
        if (TextUtils.isEmpty(url)) {
            Log.i(TAG, "updateConfig: no config url, local config kept");
            return;
        }
        HttpHandler.inst().get(url)
                .addParam(PARAM_INIT_VERSION, String.valueOf(initVersion))
                .enqueue(new IHttpResult() {
                    @Override
                    public void onSuccess(ResponseBody body, int code) {
                        // A non-200 code or a null body stores nothing and publishes no event.
                        if (code != 200 || body == null) {
                            Log.e(TAG, "updateConfig failed, code:" + code);
                            return;
                        }
                        try {
                            // The body is fully read and parsed before saveConfig runs, so an
                            // IOException or malformed JSON leaves the store untouched rather than
                            // half written.
                            saveConfig(new JSONObject(body.string()));
                        } catch (IOException | JSONException e) {
                            Log.e(TAG, "updateConfig bad response", e);
                            return;
                        }
                        // Published after every key is written, so observers that read the store
                        // see the whole update; possessOn returns the event itself when its type
                        // has no generated angel.
                        GodsEye.global().publish(GodsEye.possessOn(new ConfigEvent()));
                    }

                    @Override
                    public void onFailed(String msg) {
                        Log.e(TAG, "updateConfig failed:" + msg);
                    }
                });
    }

    /**
     * 清除本地存储的全部服务端配置
     */
    @Override
    public void clearConfig() {
        // No ConfigEvent follows, so LogCtrl keeps what it last read until the next successful
        // update.
        ZhInnerConfig.getServerConfig(context).clear();
    }

    private void saveConfig(JSONObject config) {
        ZhInnerConfig serverConfig = ZhInnerConfig.getServerConfig(context);
        // Nested objects and arrays are stored as their JSON text, e.g. the *_logcl entries
        // that LogCtrl parses.
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Keys missing from the new response are never removed, so old values for them stay;
            // e.g. stored {a, b} plus response {b, c} leaves a, the new b, and c.
            serverConfig.put(key, config.optString(key));
        }
        Log.i(TAG, "updateConfig saved " + config.length() + " items");
    }

    @Observer("ConfigObv")
    static class ConfigObv {

        @ActionToken(action = "*")
        void onConfigUpdate(ConfigEvent event) {
            // 日志控制参数及上传地址来自服务端配置，重新读取
            LogCtrl.refreshCtrlInfo();
        }
    }
}
