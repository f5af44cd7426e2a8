/*
 * Turns one log builder into a serialized protobuf record and stores it, running on a single
 * background thread through execute. run first asks LogSetting whether this type may still be
 * recorded today. createBean then picks the message shape by log type, and LogKeeper inserts the
 * bytes. On success the new row id goes to LogCtrl.updateRecord; on failure the bytes are
 * Base64-encoded and passed to FileLog. Any exception along the way is logged and swallowed.
 */
package com.meltara.zh.sdk.baselib.log.store;

import android.util.Log;

import com.meltara.zh.sdk.baselib.log.ErrLevel;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.log.ctrl.DefSupplier;
import com.meltara.zh.sdk.baselib.log.ctrl.LogCtrl;
import com.meltara.zh.sdk.baselib.log.ctrl.LogKit;
import com.meltara.zh.sdk.baselib.log.model.BusinessLogProto;
import com.meltara.zh.sdk.baselib.log.model.ErrorLogProto;
import com.meltara.zh.sdk.baselib.log.model.ILogBuilder;
import com.meltara.zh.sdk.baselib.log.model.OperateLogProto;
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.baselib.utils.android.Base64;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * 日志写入数据库的任务操作类
 */
public class LogWriteTask implements Runnable {

    private static final String TAG = "LogKit";

    private ILogBuilder logBuilder;

    /**
     * Used for error logs only when the builder carries no throwable; both default to empty
     * strings.
     */
    private String errorLocation = "";
    private String errorTrace = "";

    /**
     * Set in the constructor, so the stored row time is when the task was created, not when the
     * worker ran it.
     */
    private long time;

    public LogWriteTask(ILogBuilder builder) {
        this.logBuilder = builder;
        time = System.currentTimeMillis();
    }

    /**
     * For error logs whose location and trace the caller has already worked out.
     */
    public LogWriteTask(ILogBuilder builder, String errorLocation, String errorTrace) {
        this.logBuilder = builder;
        time = System.currentTimeMillis();

        this.errorLocation = errorLocation;
        this.errorTrace = errorTrace;
    }

    @Override
    public void run() {

        try {

            //先判断当天能不能记录日志
            if (!LogSetting.canRecord(logBuilder.getType())) {
                // canRecord is false once closeRecord has been called for this type today.
                Log.i(TAG, "日志达到每日记录上限，不再入库:" + logBuilder.getType());
                return;
            }

            LogBean logBean = createBean();

            //插入数据库
            long row = LogKeeper.inst(logBuilder.getType()).insert(logBean);
            // insert returns -1 when the provider gives back no URI, and 0 is treated as failure
            // too.
            if (row <= 0) {
                Log.e(TAG, "插入数据库失败，写入文件" + row);
                //如果操作数据库失败，则写入文件
                FileLog.write(Base64.encode(logBean.getContent()), logBuilder.getType());
            } else {
                //告知控制维度数据记录的id
                LogCtrl.inst(logBuilder.getType()).updateRecord(row);
            }

        } catch (Exception e) {
            // Catching here stops a failed log from ending the worker; nothing more is done with
            // that record.
            Log.e(TAG, "写日志异常", e);
        }

    }

    /**
     * Each case casts the builder to the ZhLog class matching getType, so a builder whose type and
     * class disagree throws ClassCastException, which run catches. Business uses the five-string
     * build, operate the three-string one, and error and crash the ErrorLog form; crash passes an
     * empty code and its throwable's message as the summary.
     */
    private LogBean createBean() {
        LogBean logBean = new LogBean();
        switch (logBuilder.getType()) {
            case business:
                ZhLog.BizBuilder bizBuilder = (ZhLog.BizBuilder) logBuilder;
                logBean.setContent(build(
                        bizBuilder.getEventId().getValue(),
                        bizBuilder.getParam(), bizBuilder.getTarget(),
                        bizBuilder.getSubType(), bizBuilder.getResult()).toByteArray());
                break;
            case operate:
                ZhLog.OprBuilder oprBuilder = (ZhLog.OprBuilder) logBuilder;
                logBean.setContent(build(
                        oprBuilder.getEventId().getValue(),
                        oprBuilder.getParam(), oprBuilder.getResult()).toByteArray());
                break;
            case error:
                ZhLog.ErrBuilder errBuilder = (ZhLog.ErrBuilder) logBuilder;
                // With a throwable, location and trace come from it; without one, the
                // constructor's strings are used. A missing level defaults to ErrLevel.ERROR.
                logBean.setContent(build(
                        errBuilder.getCode().getValue(),
                        errBuilder.getContent(),
                        errBuilder.getTh() == null ? errorLocation : LogKit.getErrorLocation(errBuilder.getTh()),
                        errBuilder.getTh() == null ? errorTrace : LogKit.getExceptionDescription(errBuilder.getTh()),
                        errBuilder.getEl() == null ? ErrLevel.ERROR.getValue() : errBuilder.getEl().getValue()
                ).toByteArray());
                break;
            case crash:
                ZhLog.CrashBuilder crashBuilder = (ZhLog.CrashBuilder) logBuilder;
                logBean.setContent(build("", crashBuilder.getTh().getMessage(),
                        LogKit.getErrorLocation(crashBuilder.getTh()),
                        Log.getStackTraceString(crashBuilder.getTh()),
                        crashBuilder.getTy().getValue()).toByteArray());
                break;
            default:
                throw new IllegalArgumentException("该类型不支持");
        }
        // Set after the content, so all four types share the time captured in the constructor.
        logBean.setTime(time);
        return logBean;
    }


    /**
     * Single-thread executor, so writes run one at a time in the order they were submitted.
     */
    private static ExecutorService writeWorkers;

    /**
     * 使用单线程池执行任务
     */
    public static void execute(Runnable runnable) {
        if (writeWorkers == null) {
            synchronized (LogWriteTask.class) {
                if (writeWorkers == null) {
                    writeWorkers = Executors.newSingleThreadExecutor();
                }
            }
        }

        // If the executor rejects the task, the field is cleared so the next call creates a new
        // executor; the rejected runnable itself is dropped.
        try {
            writeWorkers.execute(runnable);
        } catch (RejectedExecutionException e) {
            writeWorkers = null;
        }
    }

    /**
     * The three build overloads fill the same header fields (start uuid, log time, device,
     * channel, user, versions), and each draws a fresh serial number from LogFileSetting; they
     * differ only in the fields specific to each log kind.
     */
    private static ErrorLogProto.ErrorLog build(String code, String summary, String location, String stackTrace, int level) {
        return ErrorLogProto.ErrorLog.newBuilder()
                .setUuid(LogKit.getStartUuid())
                .setUniqueExtended("" + DefSupplier.inst().getLogTime())
                .setDeviceId(LogKit.getDeviceId())
                .setTime(DefSupplier.inst().getLogTime())
                .setChannel(GlobalConf.CHANNEL_ID)
                .setOpenId(DefSupplier.inst().getUserId())
                .setAppVersion(LogKit.getVersionName())
                .setSdkVersion("9.0.01")
                .setDeviceType(LogKit.getDeviceType())
                .setErrorLocation(location)
                .setErrorCode(code)
                .setNetwork(LogKit.getNetWork())
                .setMobile(LogKit.getDeviceInfo())
                .setSummary(LogKit.getLogString(summary))
                .setStackTrace(LogKit.getLogString(stackTrace))
                .setSerialNo(LogFileSetting.generateSerialNo())
                .setLevel("" + level)
                .build();
    }

    /**
     * Operate records add network and device info, plus event, params and results, each passed
     * through LogKit.getLogString.
     */
    private static OperateLogProto.OperateLog build(String eventId, String params, String results) {
        return OperateLogProto.OperateLog.newBuilder()
                .setUuid(LogKit.getStartUuid())
                .setUniqueExtended("" + DefSupplier.inst().getLogTime())
                .setDeviceId(LogKit.getDeviceId())
                .setTime(DefSupplier.inst().getLogTime())
                .setChannel(GlobalConf.CHANNEL_ID)
                .setOpenId(DefSupplier.inst().getUserId())
                .setAppVersion(LogKit.getVersionName())
                .setSdkVersion("9.0.01")
                .setDeviceType(LogKit.getDeviceType())
                .setNetwork(LogKit.getNetWork())
                .setMobile(LogKit.getDeviceInfo())
                .setEventId(LogKit.getLogString(eventId))
                .setParams(LogKit.getLogString(params))
                .setResults(LogKit.getLogString(results))
                .setSerialNo(LogFileSetting.generateSerialNo())
                .build();
    }

    /**
     * Business records carry target and subType but, unlike the other two forms, set no network or
     * mobile field.
     */
    private static BusinessLogProto.BusinessLog build(String eventId, String params, String target, String subType, String result) {
        return BusinessLogProto.BusinessLog.newBuilder()
                .setUuid(LogKit.getStartUuid())
                .setUniqueExtended("" + DefSupplier.inst().getLogTime())
                .setDeviceId(LogKit.getDeviceId())
                .setTime(DefSupplier.inst().getLogTime())
                .setChannel(GlobalConf.CHANNEL_ID)
                .setOpenId(DefSupplier.inst().getUserId())
                .setAppVersion(LogKit.getVersionName())
                .setSdkVersion("9.0.01")
                .setDeviceType(LogKit.getDeviceType())
                .setEventId(LogKit.getLogString(eventId))
                .setTarget(LogKit.getLogString(target))
                .setSubType(LogKit.getLogString(subType))
                .setParams(LogKit.getLogString(params))
                .setResults(LogKit.getLogString(result))
                .setSerialNo(LogFileSetting.generateSerialNo())
                .build();
    }
}
