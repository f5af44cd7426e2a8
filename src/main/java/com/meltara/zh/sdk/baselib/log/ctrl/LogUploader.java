/*
 * Uploads stored log entries of each LogType to a per-type URL over HTTP POST, taking them from a
 * database store (LogKeeper) and from log files (FileLog). In the main process the constructor
 * builds one UpRunnable per type, purges overdue records and starts periodic LogTask timers for
 * error, operate and business logs. Crash logs get no timer and are pushed on each timer reset
 * instead. Every path goes through upload(type), which checks the type's switch and daily quota
 * before the type's UpRunnable runs uploadDb and then uploadFile on its own thread. Both of those
 * send through upload(url, contents), which splits entries into size-limited batches and signs
 * each request body.
 */
package com.meltara.zh.sdk.baselib.log.ctrl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.db.base.IDataObserver;
import com.meltara.zh.sdk.baselib.event.AppStateEvent;
import com.meltara.zh.sdk.baselib.log.LogType;
import com.meltara.zh.sdk.baselib.log.store.FileLog;
import com.meltara.zh.sdk.baselib.log.store.LogBean;
import com.meltara.zh.sdk.baselib.log.store.LogKeeper;
import com.meltara.zh.sdk.baselib.log.store.LogSetting;
import com.meltara.zh.sdk.baselib.magi.task.impl.ZhTaskMaker;
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.baselib.utils.android.Base64;
import com.meltara.zh.sdk.baselib.utils.encrypt.KyUtils;
import com.meltara.zh.sdk.baselib.utils.lang.ListUtils;
import com.meltara.zh.sdk.baselib.utils.lang.SecurityUtils;
import com.meltara.zh.sdk.baselib.utils.net.NetworkUtils;
import com.meltara.zh.sdk.baselib.utils.processes.ProcessUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//@formatter:off

/**
 * 日志数据处理
 */
@Observer("LogUploader")
public class LogUploader {
    private static final String TAG = "LogKit";
    /**
     * Result codes placed in ZHResult when an attempt fails; 211002 and 211003 are returned before
     * any connection is opened.
     */
    public static final int LOG_UPLOAD_FAIL = 211001;
    public static final int LOG_UPLOAD_FAIL_URL_EMPTY = 211002;
    public static final int LOG_UPLOAD_FAIL_INVALID_NETWORK = 211003;
    /**
     * Marks a log file already renamed for upload; uploadFile tests for it with contains() so a
     * file left over from a failed attempt is not renamed a second time.
     */
    private static final String LOG_TEMP_FILE_NAME = ".tmp";
    /**
     * Upper bound on entries per POST; the size cap below can shrink a batch further.
     */
    private static final int MAX_UPLOAD_COUNT = 20;
    /**
     * Compared against the summed byte length of the Base64 strings, not against the size of the
     * final JSON body.
     */
    private static final double MAX_UPLOAD_SIZE = 10 * 1000.0;            // 一次POST请求总大小控制10K

    // 除了CRASH外，其他周期定时上传
    private LogTask errTask;
    private LogTask oprTask;
    private LogTask bizTask;


    /**
     * Filled with the four runners only in the main process; upload(type) looks runners up here
     * with get().
     */
    private HashMap<LogType, UpRunnable> upMap = new HashMap<>();
    private static LogUploader uploader;

    private LogUploader() {
        Context context = DefSupplier.inst().getAppContext();
        // All setup below runs only in the main process; other processes get an instance with an
        // empty upMap and null tasks.
        boolean isMainProcess = ProcessUtil.isMainProcess(context);
        if (isMainProcess) {
            Log.i(TAG, "主进程开始初始化日志模块...");
            upMap.put(LogType.error, new UpRunnable(LogType.error));
            upMap.put(LogType.crash, new UpRunnable(LogType.crash));
            upMap.put(LogType.business, new UpRunnable(LogType.business));
            upMap.put(LogType.operate, new UpRunnable(LogType.operate));
            LogSetting.put("LOG_START_UUID", CinHelper.getHexUUID());
            // Overdue records are purged before the first timer runs.
            delOverdue();
            errTask = new LogTask(LogType.error);
            oprTask = new LogTask(LogType.operate);
            bizTask = new LogTask(LogType.business);
            triggerUploadByPeriod();
            // After the initial trigger, each AppStateEvent delivered to onAppState restarts the
            // timers.
            GodsEye.global().watch(GodsEye.focusOn(new AppStateEvent(false))).assignTo(this);
        }
    }

    /**
     * Double-checked locking, so the constructor runs at most once even with concurrent callers.
     */
    public static void init() {
        if (uploader == null) {
            synchronized (LogUploader.class) {
                if (uploader == null) {
                    uploader = new LogUploader();
                }
            }
        }
    }


    /**
     * The wildcard action means every delivered AppStateEvent restarts all three timers and pushes
     * crash logs.
     */
    @ActionToken(action = "*")
    void onAppState(AppStateEvent event) {
        triggerUploadByPeriod();
    }

    /**
     * Gate for one type: if uploads are switched off or LogSetting's daily remainder is zero or
     * less, the runner is stopped, which also drops its insert listener when idle. Otherwise
     * start() queues one pass, unless a pass is already running.
     */
    private void upload(LogType type) {
        if (!LogCtrl.inst(type).canUpload()) {
            Log.i(TAG, "日志设置为不上传:" + type);
            upMap.get(type).stop();
            return;
        }
        if (LogSetting.getUploadRemain(type) <= 0) {
            Log.i(TAG, "日志达到每日上传上限，不再上传:" + type);
            upMap.get(type).stop();
            return;
        }
        upMap.get(type).start();
    }


    /**
     * 删除各类型中超过保留期限的日志
     */
    private void delOverdue() {
        for (LogType type : LogType.values()) {
            LogKeeper logMgr = LogKeeper.inst(type);
            long dueTime = getLogDeadLine(type);
            logMgr.deleteOverdue(dueTime);
        }
    }

    /**
     * Reads the records newer than the retention deadline and Base64-encodes each content. It
     * sends them as one list; on success it subtracts the count from the daily quota and deletes
     * records up to the id of the last one read.
     */
    private ZHResult<Void> uploadDb(LogType type) {
        List<String> contents = new ArrayList<>();
        LogKeeper logKeeper = LogKeeper.inst(type);
        // The same deadline drives delOverdue, so querying and purging share one cutoff.
        long dueTime = getLogDeadLine(type);
        List<LogBean> logBeans = logKeeper.getList(dueTime);                // 获取要上传的日志
        if (ListUtils.isNullorEmpty(logBeans)) {
            return new ZHResult<>(null);
        }

        Log.i(TAG, "开始上传数据库日志:" + type + "，条数:" + logBeans.size());
        for (LogBean bean : logBeans) {
            contents.add(Base64.encode(bean.getContent()));        // 将日志转换为Base64字符串
        }

        try {
            ZHResult<Void> r = upload(LogCtrl.inst(type).getUploadUrl(), contents);
            if (r.isSuc()) {
                // 当前日志允许上传总数 - 上传条数
                LogSetting.descUploadRemain(type, logBeans.size());
            }
            // deleteEarly receives the id of the last bean in the list, so the list is taken to be
            // in id order; a deleted count that differs from the number sent is only logged.
            if (r.isSuc() && logKeeper.deleteEarly(logBeans.get(logBeans.size() - 1).getId()) != logBeans.size()) {
                Log.e(TAG, "find error");
            }
            return r;
        } catch (Exception e) {
            Log.e(TAG, "DB日志上传异常", e);
            return new ZHResult<>(LOG_UPLOAD_FAIL, "上传失败");
        }
    }

    /**
     * Walks the type's files one at a time. Expired or empty files are deleted without being sent;
     * the others are renamed, read and sent, and each is deleted only after its upload succeeds. A
     * failed response leaves the file in place and moves to the next one, while an exception ends
     * the loop with LOG_UPLOAD_FAIL.
     */
    private ZHResult<Void> uploadFile(LogType type) {
        List<File> files = FileLog.getLogFileList(type);
        if (ListUtils.isNullorEmpty(files)) {
            return new ZHResult<>(null);
        }
        Log.i(TAG, "开始上传文件日志：" + type + "，文件数：" + files.size());

        try {
            for (File file : files) {
                if (!fileExpired(file.getName(), type) && file.length() != 0) {
                    if (!file.getName().contains(LOG_TEMP_FILE_NAME)) {
                        // The file is renamed before reading to name + millis + ".tmp". If the
                        // upload fails, the renamed file stays and is read again on a later pass
                        // without another rename.
                        File tempFile = new File(file.getParent(), file.getName() + System.currentTimeMillis() + LOG_TEMP_FILE_NAME);
                        file.renameTo(tempFile);
                        file = tempFile;
                    }

                    List<String> contents = FileLog.readLog(file);
                    if (ListUtils.isNullorEmpty(contents)) {
                        Log.i(TAG, "没有实际可上传的文件日志，type=" + type);
                        continue;
                    }

                    try {
                        ZHResult<Void> result = upload(LogCtrl.inst(type).getUploadUrl(), contents);
                        if (result.isSuc()) {
                            // 当前日志允许上传总数 - 上传条数
                            LogSetting.descUploadRemain(type, contents.size());
                            file.delete();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        return new ZHResult<>(LOG_UPLOAD_FAIL, "上传失败:" + Log.getStackTraceString(e));
                    }
                } else {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ZHResult<>(LOG_UPLOAD_FAIL, "上传失败:" + Log.getStackTraceString(e));
        }
        return new ZHResult<>(null);
    }

    /**
     * Parses the text before the first underscore as yyyyMMdd and counts whole days elapsed since
     * that midnight. With save days 7, a file dated 8 days ago gives 8 > 7 and is expired, while
     * one dated 7 days ago gives 7 and is kept. Empty or unparseable names count as expired, so
     * uploadFile deletes them.
     */
    private boolean fileExpired(String name, LogType type) {
        if (TextUtils.isEmpty(name)) {
            return true;
        }

        String[] arr = name.split("_");
        boolean expired = false;
        try {
            Date dateFile = new SimpleDateFormat("yyyyMMdd").parse(arr[0]);
            long delta = new Date().getTime() - dateFile.getTime();
            long days = delta / (24 * 60 * 60 * 1000);
            if (days > LogCtrl.inst(type).getSaveDays()) {
                expired = true;
            }
        } catch (Exception e) {
            // 未知文件格式，必然过期
            expired = true;
        }
        return expired;
    }

    /**
     * 日志保留期限：
     * 例如：今天是2020/1/21，保留期限是15天，那获取保留期限内日志时，
     * 当前获取的是15天前的24小时制0点0分0秒的时间戳，
     * 返回结果为2020/1/6 00:00:00
     *
     * @param type 日志类型
     * @return long 查询日志期限
     */
    private long getLogDeadLine(LogType type) {
        long dueTime;
        int dueDays = LogCtrl.inst(type).getSaveDays();// 获取日志在数据库的保存天数
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -dueDays);  //  求出保留期限内时间
        calendar.set(Calendar.HOUR_OF_DAY, 0);  // 时
        calendar.set(Calendar.MINUTE, 0);  // 分
        calendar.set(Calendar.SECOND, 0);  // 秒
        dueTime =
                calendar.getTimeInMillis(); // 获得的是距离1970年的时间，单位为毫秒（1分钟60*1000毫秒）
        return dueTime;
    }


    /**
     * Each cancel comes before its start so repeated calls replace the running schedule instead of
     * adding another. Synchronized so two triggers cannot interleave their cancel/start pairs.
     */
    private synchronized void triggerUploadByPeriod() {
        errTask.cancel();
        errTask.start();
        oprTask.cancel();
        oprTask.start();
        bizTask.cancel();
        bizTask.start();
        upload(LogType.crash);
        Log.i(TAG, "重置日志上传定时器");
    }

    /**
     * Runs one upload pass for a single type on a lazily created single-thread executor, and
     * isIdle lets only one pass be queued or running at a time.
     */
    private class UpRunnable implements Runnable {
        private ExecutorService exec;
        private IDataObserver.OnChangeListener<LogKeeper.Event> listener;
        /**
         * Volatile because run() clears it on the executor thread while start() and stop() read it
         * under the object lock.
         */
        private volatile boolean isIdle = true;
        /**
         * Inserts counted since the last count-triggered start; changed only by the listener.
         */
        private int count = 0;        // 累计写入日志条数
        private LogType type;

        UpRunnable(LogType type) {
            this.type = type;
            initListener();
        }

        public synchronized void start() {
            if (isIdle) {
            } else {
                Log.i(TAG, "正在上传中，不再继续发起请求：" + type);
                return;
            }
            isIdle = false;
            // stop() discards both the executor and the listener, so the first start afterwards
            // rebuilds both.
            if (exec == null) {
                exec = Executors.newSingleThreadExecutor();
                initListener();
            }
            exec.execute(this);
        }

        public synchronized void stop() {
            // A running pass is not interrupted: stop does nothing until run() has set isIdle back
            // to true.
            if (!isIdle || exec == null) {
                return;
            }
            exec.shutdown();
            exec = null;
            destroyListener();
        }

        @Override
        public void run() {
            try {
                // Database entries go first, then files. A failure in one does not skip the other,
                // since both results are only logged.
                ZHResult<Void> result1 = uploadDb(type);
                ZHResult<Void> result2 = uploadFile(type);
                if (!result1.isSuc()) {
                    Log.e(TAG, "DB日志上传失败，type=" + type + ",desc:" + result1.description());
                }
                if (!result2.isSuc()) {
                    Log.e(TAG, "File日志上传失败，type=" + type + ",desc:" + result2.description());
                }
            } catch (Exception e) {
                Log.e(TAG, "上传日志发生异常", e);
            } finally {
                // Reset in finally so an exception cannot leave the runner marked busy forever.
                isIdle = true;
            }
        }

        private void initListener() {
            if (listener == null) {
                listener = new IDataObserver.OnChangeListener<LogKeeper.Event>() {
                    @Override
                    public void onChanged(LogKeeper.Event data) {
                        if (data == LogKeeper.Event.INSERT) {
                            count++;
                            int maxConut = LogCtrl.inst(type).getUploadCount();
                            // With an upload count of 50, the 50th insert calls start() and resets
                            // the counter, even when start() returns early because a pass is
                            // running. A count of 0 or less disables this trigger. This path calls
                            // start() directly, not the switch and quota checks in upload(type).
                            if (count > 0 && maxConut > 0 && count % maxConut == 0) {
                                Log.i(TAG, "已达条数" + count + ",可以上传：" + type);
                                start();
                                count = 0;
                            }
                        }
                    }
                };
                LogKeeper.inst(type).registerOnChangeListener(listener);
            }
        }

        private void destroyListener() {
            if (listener != null) {
                LogKeeper.inst(type).unregisterOnChangeListener(listener);
                listener = null;
            }
        }
    }

    /**
     * Periodic trigger for one type, scheduled through ZhTaskMaker. Each tick calls upload(type),
     * so it passes the same switch and quota checks.
     */
    class LogTask implements ZhTaskMaker.Task<Void> {

        private LogType type;
        private ZhTaskMaker.Future future;

        LogTask(LogType type) {
            this.type = type;
        }

        @Override
        public Void work() {
            upload(type);
            return null;
        }

        @Override
        public void onError(Exception e) {
            Log.e(TAG, "定时上传日志发生异常" + type, e);
        }

        public void start() {
            // First runs are staggered by 0, 1000 and 2000 ms so the three types don't fire
            // together, and each repeats at its LogCtrl interval. Any other type, such as crash,
            // leaves future unset.
            switch (type) {
                case error:
                    future = ZhTaskMaker.getInstance().scheduleFixedDelay(this, 0, LogCtrl.inst(LogType.error).getInterval(), TimeUnit.MILLISECONDS).schedule();
                    break;
                case operate:
                    future = ZhTaskMaker.getInstance().scheduleFixedDelay(this, 1000, LogCtrl.inst(LogType.operate).getInterval(), TimeUnit.MILLISECONDS).schedule();
                    break;
                case business:
                    future = ZhTaskMaker.getInstance().scheduleFixedDelay(this, 2000, LogCtrl.inst(LogType.business).getInterval(), TimeUnit.MILLISECONDS).schedule();
                    break;
            }
        }

        public void cancel() {
            // Does nothing when start has not scheduled anything yet.
            if (future != null) {
                future.cancel();
            }
        }
    }

    /**
     * Sends contents in consecutive batches and returns at the first batch that fails, so earlier
     * batches may already have been accepted when the caller sees a failure. Empty input returns
     * success before the URL and network checks.
     */
    private ZHResult<Void> upload(String urlStr, List<String> contents) {
        if (contents.size() <= 0) {
            return new ZHResult<>(null);
        }

        if (TextUtils.isEmpty(urlStr)) {
            return new ZHResult<>(LOG_UPLOAD_FAIL_URL_EMPTY, "上传地址为空");
        }
        if (!NetworkUtils.isNetworkAvailable(DefSupplier.inst().getAppContext())) {
            return new ZHResult<>(LOG_UPLOAD_FAIL_INVALID_NETWORK, "无网环境无法上传");
        }

        int start = 0;
        int end;
        while (start < contents.size()) {
            boolean error = true;  // 请求发送完成前出错时，需要刷新并关闭输出缓冲
            // Example before size trimming: 45 entries go out as ranges 0–20, 20–40 and 40–45.
            end = start + MAX_UPLOAD_COUNT;
            if (end >= contents.size()) {
                end = contents.size();
            }
            List<String> contentPart = contents.subList(start, end);
            // 控制总大小在10K以内
            long sumSize = 0;
            for (String s : contentPart) {
                sumSize += s.getBytes().length;
            }
            // Trims the batch to the share that should fit, assuming even sizes: 20 entries
            // totalling 25,000 bytes give end = start + ceil(10000 / 25000 * 20) = start + 8.
            // Because ceil yields at least 1, the loop always advances.
            if (sumSize > MAX_UPLOAD_SIZE) {
                end = start
                        + (int) Math.ceil(MAX_UPLOAD_SIZE / sumSize * contentPart.size());
            }

            contentPart = contents.subList(start, end);
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urlStr);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Built before connect() because it may set the gm-encrypt request header, and
                // request headers must be set before the connection is made.
                String msg = getUploadJsonParam(contentPart, conn);
                conn.connect();
                OutputStream outputStream = conn.getOutputStream();
                outputStream.write(msg.getBytes());
                outputStream.flush();
                outputStream.close();
                error = false;

                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    // 请求正常
                    Log.i(TAG, "日志上传成功，url=" + urlStr);
                } else {
                    // On a non-200 reply, the server's gm-encrypt header replaces the stored
                    // LOG_UPLOAD_ENCRYPT_KEY when it differs, so the next request's token is built
                    // with the new key.
                    String newKey = conn.getHeaderField("gm-encrypt");
                    if (!TextUtils.isEmpty(newKey)) {
                        String oldKey = LogSetting.get("LOG_UPLOAD_ENCRYPT_KEY");
                        if (newKey.equals(oldKey)) {
                            Log.i(TAG, "日志上传失败，gm-encrypt=" + newKey);
                        } else {
                            LogSetting.put("LOG_UPLOAD_ENCRYPT_KEY", newKey);
                        }
                    }
                    return new ZHResult<>(LOG_UPLOAD_FAIL, "日志上传失败，code=" + code + ",url=" + urlStr);
                }

            } catch (MalformedURLException e) {
                return new ZHResult<>(LOG_UPLOAD_FAIL, "日志上传失败,URL异常:" + e.getMessage() + ",url=" + urlStr);
            } catch (IOException e) {
                return new ZHResult<>(LOG_UPLOAD_FAIL, "日志上传失败,IO异常:" + e.getMessage() + ",url=" + urlStr);
            } catch (Exception e) {
                return new ZHResult<>(LOG_UPLOAD_FAIL, "日志上传失败:" + e.getMessage() + ",url=" + urlStr);
            } finally {
                // 发送阶段出错时，刷新并关闭输出流
                if (null != conn) {
                    // error is still true when an exception came before the body was fully
                    // written; in that case the output stream is flushed and closed here.
                    if (error) {
                        try {
                            conn.getOutputStream().flush();
                            conn.getOutputStream().close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        conn.getInputStream().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    conn.disconnect();
                }
            }
            start = end;
        }
        return new ZHResult<>(null);
    }

    /**
     * 组装一次上传一组日志的请求参数：
     * deviceType、uuid、channel、token、timestamp、logs
     *
     * @param datas 要上传的日志数据列表
     * @param conn  http请求
     * @return json字符串
     */
    private String getUploadJsonParam(List<String> datas, HttpURLConnection conn) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("deviceType", "1");
        json.put("uuid", LogKit.getStartUuid());
        json.put("channel", GlobalConf.CHANNEL_ID);

        // 每次上传都重新签名
        String timestamp = Long.toString(System.currentTimeMillis());
        // The token is a fixed string joined to this request's timestamp with "_", and the same
        // timestamp goes into the body, so the signed value changes with every request.
        String token = "<LOG_TOKEN_SALT>" + "_" + timestamp;

        boolean isUseMD5 = true;
        // A key stored from an earlier server reply takes precedence over the default from
        // LogCtrl.getEncrypt().
        String key = LogSetting.get("LOG_UPLOAD_ENCRYPT_KEY");
        if (TextUtils.isEmpty(key)) {
            key = LogCtrl.getEncrypt();
        }

        // Key "1" selects the KyUtils digest, Base64-encoded without line breaks, and echoes the
        // key in the gm-encrypt request header. If that throws, isUseMD5 stays true and the MD5
        // token is used instead.
        if ("1".equals(key)) {
            try {
                byte[] digest = KyUtils.CMBSM3Digest(token.getBytes());
                byte[] basecode = android.util.Base64.encode(digest, android.util.Base64.NO_WRAP);
                json.put("token", new String(basecode));
                conn.setRequestProperty("gm-encrypt", key);
                isUseMD5 = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isUseMD5) {
            String md5 = SecurityUtils.MD5String(token);// 给token签名
            json.put("token", md5);
        }

        json.put("timestamp", timestamp);

        // 日志
        JSONArray logs = getJsonArray(datas);
        json.put("logs", logs);

        return json.toString();
    }

    /**
     * Each Base64 string becomes one element of the logs array, in list order.
     */
    private static JSONArray getJsonArray(List<String> datas) {
        JSONArray res = new JSONArray();
        for (String str : datas) {
            res.put(str);
        }
        return res;
    }


}
