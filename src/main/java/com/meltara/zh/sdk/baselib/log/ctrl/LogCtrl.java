/*
 * Per-LogType upload and retention controller, with one lazily created singleton for each of the
 * four types. Each instance starts from built-in defaults and a Wi-Fi-only upload rule, then
 * loadCtrl overrides them from the server config. refreshCtrlInfo reloads every instance that
 * already exists. updateRecord tracks the first row id of the current day for its type, persisted
 * through LogSetting, and closes recording once the day's rows reach a per-type cap. canUpload
 * turns the isUpload setting into a network check.
 */
package com.meltara.zh.sdk.baselib.log.ctrl;

import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.db.config.ZhInnerConfig;
import com.meltara.zh.sdk.baselib.log.LogType;
import com.meltara.zh.sdk.baselib.log.store.LogSetting;
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.baselib.utils.net.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 各日志精细控制
 */

public class LogCtrl {

    private static final String TAG = "LogKit";

    /**
     * 日志控制
     * 关键控制字段值：
     * isUpload 0：不上传 1：WIFI 2：所有
     */
    private static final String TAG_INTERVAL = "interval";
    /**
     * JSON keys inside each per-type control string. interval is given in seconds and converted to
     * milliseconds in loadCtrl.
     */
    private static final String TAG_LOG_COUNT = "logCount";
    private static final String TAG_SAVE_DAYS = "logSaveDays";
    private static final String TAG_IS_UPLOAD = "isUpload";

    /**
     * Server-config keys: one for the encryption supplier, and for each log type one control JSON
     * key and one upload URL key.
     */
    private static final String LOG_ENCRYPT_SUPPLIER = "LogEncryptSupplier";
    private static final String LOG_CRA_CONTROL = "crash_logcl";
    private static final String LOG_CRA_URL = "CrashPBUploadUrl";
    private static final String LOG_ERR_CONTROL = "error_logcl";
    private static final String LOG_ERR_URL = "ErrorPBUploadUrl";
    private static final String LOG_OPR_CONTROL = "operation_logcl";
    private static final String LOG_OPR_URL = "OperatePBUploadUrl";
    private static final String LOG_BUS_CONTROL = "business_logcl";
    private static final String LOG_BUS_URL = "BusinessPBUploadUrl";
    /**
     * Accepted isUpload strings. canUpload maps each one to an upload decision.
     */
    private static final String UPLOAD_NONE = "0";
    private static final String UPLOAD_WIFI = "1";
    private static final String UPLOAD_ANYWAY = "2";
    /**
     * 5 × 60 × 1000 = 300,000 ms. This is the default interval for error, operate and business;
     * crash starts with 0.
     */
    private static final int DEF_INTERVAL = 5 * 60 * 1000;
    private static final int DEF_UPLOAD_LIMIT = 20;
    /**
     * Daily row caps checked by updateRecord. Crash uses the same 500 cap as error.
     */
    private static final int ERROR_LOG_DAY_LIMIT = 500;
    private static final int BUSINESS_LOG_DAY_LIMIT = 5000;
    private static final int OPERATE_LOG_DAY_LIMIT = 10000;

    /**
     * volatile so the double-checked locking in inst() publishes fully constructed instances.
     */
    private static volatile LogCtrl crsCtrl;
    private static volatile LogCtrl errCtrl;
    private static volatile LogCtrl oprCtrl;
    private static volatile LogCtrl busCtrl;

    private LogType logType;
    private String curDate;//当前日期
    /**
     * Long.MAX_VALUE means "not yet initialised". It forces the first updateRecord call to load or
     * set the day's start id even when the date has not changed.
     */
    private long initRowId = Long.MAX_VALUE;
    private int interval;
    private int uploadCount;
    private int saveDays;
    private String uploadUrl;
    private String uploadControl;

    /**
     * Crash starts with interval 0, count 1 and 7 save days. The other types start with 300,000
     * ms, 20 and 1 day. The constructor then applies the server config. The default branch is hit
     * only for a LogType constant that is not handled here.
     */
    public static LogCtrl inst(LogType logType) {
        switch (logType) {
            case crash:
                if (crsCtrl == null) {
                    synchronized (LogCtrl.class) {
                        if (crsCtrl == null) {
                            crsCtrl = new LogCtrl(logType, 0, 1, 7);
                        }
                    }
                }
                return crsCtrl;
            case error:
                if (errCtrl == null) {
                    synchronized (LogCtrl.class) {
                        if (errCtrl == null) {
                            errCtrl = new LogCtrl(logType, DEF_INTERVAL, DEF_UPLOAD_LIMIT, 1);
                        }
                    }
                }
                return errCtrl;
            case operate:
                if (oprCtrl == null) {
                    synchronized (LogCtrl.class) {
                        if (oprCtrl == null) {
                            oprCtrl = new LogCtrl(logType, DEF_INTERVAL, DEF_UPLOAD_LIMIT, 1);
                        }
                    }
                }
                return oprCtrl;
            case business:
                if (busCtrl == null) {
                    synchronized (LogCtrl.class) {
                        if (busCtrl == null) {
                            busCtrl = new LogCtrl(logType, DEF_INTERVAL, DEF_UPLOAD_LIMIT, 1);
                        }
                    }
                }
                return busCtrl;
            default:
                throw new IllegalArgumentException("日志类型不存在！");
        }
    }

    /**
     * The default URL is assigned before loadCtrl runs, so the server value replaces it only when
     * non-empty. uploadControl starts as Wi-Fi-only until a control JSON says otherwise.
     */
    private LogCtrl(LogType logType, int interval, int uploadCount, int saveDays) {
        this.logType = logType;
        this.interval = interval;
        this.uploadCount = uploadCount;
        this.saveDays = saveDays;
        this.uploadUrl = getDefaultUrl();
        this.uploadControl = UPLOAD_WIFI;
        this.curDate = LogSetting.getCurrentDate();
        // 从server config中加载最新配置
        loadCtrl();
    }

    public int getInterval() {
        return interval;
    }

    public int getUploadCount() {
        return uploadCount;
    }

    public int getSaveDays() {
        return saveDays;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    /**
     * Example with an error cap of 500 and a day starting at row 1000: row 1499 gives 499 and
     * recording continues, while row 1500 gives 500 and closeRecord is called.
     */
    public void updateRecord(long curRowId) {
        String newDate = LogSetting.getCurrentDate();
        boolean isChanged = !newDate.equals(curDate) || initRowId == Long.MAX_VALUE;
        //日期变化或尚未初始化时，重新确定当天的起始记录ID
        if (isChanged) {
            curDate = newDate;
            String[] setting = LogSetting.getInitId(logType);
            //初始记录已存在
            if (setting != null && newDate.equals(setting[0])) {
                initRowId = Long.valueOf(setting[1]);
            } else {
                //未找到设置或设置失效（日期变化）
                LogSetting.putInitId(logType, curRowId);
                initRowId = curRowId;
            }
        }
        // Checked on every call, so closeRecord is called again for each row at or beyond the cap.
        if (curRowId - initRowId >= getLogDayLimit()) {
            LogSetting.closeRecord(logType);
        }
    }

    /**
     * 控制上传日志与网络联系起来掌控
     */
    public boolean canUpload() {
        // Maps the string setting to a code. An unrecognised string leaves -1, matches no case
        // below and falls through to return true.
        int upCtrl = -1;
        switch (uploadControl) {
            case UPLOAD_NONE:
                upCtrl = 1;
                break;
            case UPLOAD_WIFI:
                upCtrl = 0;
                break;
            case UPLOAD_ANYWAY:
                upCtrl = 2;
                break;
        }
        switch (upCtrl) {
            case 0:
                // WIFI下上传
                return NetworkUtils.getNetWorkType(DefSupplier.inst().getAppContext()) == NetworkUtils.NetworkType.NETWORK_TYPE_WIFI;
            case 1:
                // 不上传
                return false;
            case 2:
                // 任意网络下上传
                return true;
        }
        return true;
    }

    /**
     * Instances not created yet are skipped. They load the current config when inst() first
     * constructs them.
     */
    public static void refreshCtrlInfo() {
        if (errCtrl != null) errCtrl.loadCtrl();
        if (oprCtrl != null) oprCtrl.loadCtrl();
        if (busCtrl != null) busCtrl.loadCtrl();
        if (crsCtrl != null) crsCtrl.loadCtrl();
        Log.i(TAG, "init log config end.");
    }

    /**
     * Read from the server config on every call. Returns an empty string when the key is absent.
     */
    public static String getEncrypt() {
        return ZhInnerConfig.getServerConfig(DefSupplier.inst().getAppContext()).getString(LOG_ENCRYPT_SUPPLIER, "");
    }

    private int getLogDayLimit() {
        switch (logType) {
            case crash:
                return ERROR_LOG_DAY_LIMIT;
            case error:
                return ERROR_LOG_DAY_LIMIT;
            case operate:
                return OPERATE_LOG_DAY_LIMIT;
            case business:
                return BUSINESS_LOG_DAY_LIMIT;
            default:
                return ERROR_LOG_DAY_LIMIT;
        }
    }

    /**
     * getInt and getString throw JSONException when a key is missing or of the wrong type, and
     * fields assigned before that point keep their new values. Example:
     * {"interval":60,"logCount":10} sets interval to 60,000 ms and uploadCount to 10, then fails
     * on logSaveDays, so saveDays and uploadControl keep their previous values.
     */
    private void loadCtrl() {
        String logCtrl = "";
        String logUrl = "";
        switch (logType) {
            case crash:
                logCtrl = LOG_CRA_CONTROL;
                logUrl = LOG_CRA_URL;
                break;
            case error:
                logCtrl = LOG_ERR_CONTROL;
                logUrl = LOG_ERR_URL;
                break;
            case operate:
                logCtrl = LOG_OPR_CONTROL;
                logUrl = LOG_OPR_URL;
                break;
            case business:
                logCtrl = LOG_BUS_CONTROL;
                logUrl = LOG_BUS_URL;
                break;
        }
        //日志控制配置
        if (!TextUtils.isEmpty(logCtrl)) {
            String logControl = ZhInnerConfig.getServerConfig(DefSupplier.inst().getAppContext()).getString(logCtrl, "");
            if (!TextUtils.isEmpty(logControl)) {
                try {
                    JSONObject ctrlObj = new JSONObject(logControl);
                    interval = ctrlObj.getInt(TAG_INTERVAL) * 1000;
                    uploadCount = ctrlObj.getInt(TAG_LOG_COUNT);
                    saveDays = ctrlObj.getInt(TAG_SAVE_DAYS);
                    uploadControl = ctrlObj.getString(TAG_IS_UPLOAD);
                    Log.i(TAG, logType + " load ctrl:" + logControl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        //日志上传地址配置
        if (!TextUtils.isEmpty(logUrl)) {
            String url = ZhInnerConfig.getServerConfig(DefSupplier.inst().getAppContext()).getString(logUrl, "");
            if (!TextUtils.isEmpty(url)) {
                uploadUrl = url;
            }
        }
    }

    /**
     * DEV and ST share one address, GREY and PRD another, and DMZ_ST and DMZ_UAT a third. Any
     * other GlobalConf.ENV value breaks out of the inner switch, and "" is returned.
     */
    private String getDefaultUrl() {
        switch (logType) {
            case crash:
                switch (GlobalConf.ENV) {
                    case DEV:
                    case ST:
                        return "http://203.0.113.10:9123/crashsystem/pb/crash.action";
                    case GREY:
                    case PRD:
                        return "https://log-server.example/crashsystem/pb/crash.action";
                    case DMZ_ST:
                    case DMZ_UAT:
                        return "http://203.0.113.12:8077/crashsystem/pb/crash.action";
                }
                break;
            case error:
                switch (GlobalConf.ENV) {
                    case DEV:
                    case ST:
                        return "http://203.0.113.11/crashsystem/pb/error.action";
                    case GREY:
                    case PRD:
                        return "https://log-server.example/crashsystem/pb/error.action";
                    case DMZ_ST:
                    case DMZ_UAT:
                        return "http://203.0.113.12:8077/crashsystem/pb/error.action";
                }
                break;
            case operate:
                switch (GlobalConf.ENV) {
                    case DEV:
                    case ST:
                        return "http://203.0.113.10:9123/crashsystem/pb/operate.action";
                    case GREY:
                    case PRD:
                        return "https://log-server.example/crashsystem/pb/operate.action";
                    case DMZ_ST:
                    case DMZ_UAT:
                        return "http://203.0.113.12:8077/crashsystem/pb/operate.action";
                }
                break;
            case business:
                switch (GlobalConf.ENV) {
                    case DEV:
                    case ST:
                        return "http://203.0.113.11/businesslog/pb/business.action";
                    case GREY:
                    case PRD:
                        return "https://log-server.example/applog/pb/business.action";
                    case DMZ_ST:
                    case DMZ_UAT:
                        return "http://203.0.113.12:8077/crashsystem/pb/business.action";
                }
                break;
        }
        return "";
    }
}
