/*
 * Entry point for four kinds of structured log (crash, error, operate, business), plus a plain
 * Logcat shortcut. The static initializer runs once, before the first static call, and sets up the
 * uploader and the file settings. Each logging method checks that its builder holds the required
 * value, throws IllegalArgumentException if it does not, and otherwise wraps the builder in a
 * LogWriteTask passed to LogWriteTask.execute. Builders are made through a static create that
 * takes the mandatory value, and their optional fields are set with chained setters that return
 * the same builder. setSupplier hands an external ISupplier to DefSupplier, which then provides
 * the context, user id and log time.
 */
package com.meltara.zh.sdk.baselib.log;

import android.util.Log;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.baselib.log.ctrl.DefSupplier;
import com.meltara.zh.sdk.baselib.log.ctrl.LogKit;
import com.meltara.zh.sdk.baselib.log.ctrl.LogUploader;
import com.meltara.zh.sdk.baselib.log.model.ILogBuilder;
import com.meltara.zh.sdk.baselib.log.store.LogFileSetting;
import com.meltara.zh.sdk.baselib.log.store.LogWriteTask;

/**
 * @Description: ZH通用日志体系
 */

@Keep
public class ZhLog {

    private static final String TAG = "ZhLog";

    static {
        // Runs once when the class is first loaded, so the uploader and the file settings are
        // prepared before any write task is queued.
        LogUploader.init();
        LogFileSetting.reset();
    }

    /**
     * 设置外部供应者
     */
    public static void setSupplier(ISupplier supplier) {
        // Stored in a static field of DefSupplier and replaces any earlier supplier. Passing null
        // makes DefSupplier fall back to its own context and its persisted user id and time
        // offset.
        DefSupplier.setOutSupplier(supplier);
    }

    /**
     * 崩溃日志
     */
    public static void crash(CrashBuilder builder) {
        // create() accepts null arguments, so this is the only place where a crash builder without
        // a Throwable or a CrashType is rejected. The outer class can read the private fields
        // directly.
        if (builder == null || builder.th == null || builder.ty == null) {
            throw new IllegalArgumentException("参数不合法，stack和crashType不可为空");
        }
        LogWriteTask.execute(new LogWriteTask(builder));
    }

    /**
     * 错误日志
     */
    public static void error(ErrBuilder builder) {
        if (builder == null || builder.code == null) {
            throw new IllegalArgumentException("参数不合法，errCode不可为空");
        }
        // When stack() was never called, the location and the full trace are taken from LogKit at
        // this call and passed along. When a Throwable is attached, only the builder goes to the
        // task.
        if (builder.getTh() == null) {
            LogWriteTask.execute(new LogWriteTask(builder, LogKit.getErrorLocation(), LogKit.getAllTraceInfo()));
        } else {
            LogWriteTask.execute(new LogWriteTask(builder));
        }
    }

    /**
     * 操作日志
     */
    public static void operate(OprBuilder builder) {
        if (builder == null || builder.eventId == null) {
            throw new IllegalArgumentException("参数不合法，OperationEvent不可为空");
        }
        LogWriteTask.execute(new LogWriteTask(builder));
    }

    /**
     * 业务日志
     */
    public static void business(BizBuilder builder) {
        if (builder == null || builder.eventId == null) {
            throw new IllegalArgumentException("参数不合法，businessEvent不可为空");
        }
        LogWriteTask.execute(new LogWriteTask(builder));
    }

    /**
     * 同Log.i方法，只为使用方便
     */
    public static void i(String info) {
        // Goes to Logcat only, under the tag "ZhLog". Nothing is written to a log file or queued
        // for upload.
        Log.i(TAG, info);
    }

    /**
     * Both fields are set only by the constructor and cannot change afterwards. Null values are
     * caught later, by crash(), not here.
     */
    public static class CrashBuilder implements ILogBuilder {
        private Throwable th;//捕获异常
        private CrashType ty;//异常类型

        public Throwable getTh() {
            return th;
        }

        public CrashType getTy() {
            return ty;
        }

        /**
         * A fixed LogType for each builder class. LogCtrl keeps one controller per LogType value.
         */
        @Override
        public LogType getType() {
            return LogType.crash;
        }

        public static CrashBuilder create(Throwable th, CrashType ty) {
            return new CrashBuilder(th, ty);
        }

        private CrashBuilder(Throwable th, CrashType ty) {
            this.th = th;
            this.ty = ty;
        }
    }

    /**
     * Only code is required, and error() enforces it. content, stack and level may stay null, and
     * calling a setter again overwrites the earlier value.
     */
    public static class ErrBuilder implements ILogBuilder {
        private ErrorCode code;//错误信息
        private String content;//错误内容
        private Throwable th;
        private ErrLevel el;

        public ErrorCode getCode() {
            return code;
        }

        public String getContent() {
            return content;
        }

        public Throwable getTh() {
            return th;
        }

        public ErrLevel getEl() {
            return el;
        }

        @Override
        public LogType getType() {
            return LogType.error;
        }

        public static ErrBuilder create(ErrorCode code) {
            return new ErrBuilder(code);
        }

        private ErrBuilder(ErrorCode code) {
            this.code = code;
        }

        public ErrBuilder content(String content) {
            this.content = content;
            return this;
        }

        public ErrBuilder stack(Throwable th) {
            this.th = th;
            return this;
        }

        public ErrBuilder level(ErrLevel el) {
            this.el = el;
            return this;
        }
    }

    /**
     * eventId is required by operate(). param and result are optional free-text strings for input
     * and output.
     */
    public static class OprBuilder implements ILogBuilder {
        private OperationEvent eventId;//操作事件
        private String param; //入参
        private String result;//出参

        public OperationEvent getEventId() {
            return eventId;
        }

        public String getParam() {
            return param;
        }

        public String getResult() {
            return result;
        }

        @Override
        public LogType getType() {
            return LogType.operate;
        }

        public static OprBuilder create(OperationEvent eventId) {
            return new OprBuilder(eventId);
        }

        private OprBuilder(OperationEvent eventId) {
            this.eventId = eventId;
        }

        public OprBuilder param(String param) {
            this.param = param;
            return this;
        }

        public OprBuilder result(String result) {
            this.result = result;
            return this;
        }
    }

    /**
     * eventId is required by business(). The four string fields are optional, and each setter
     * returns this for chaining.
     */
    public static class BizBuilder implements ILogBuilder {
        // 业务事件
        private BusinessEvent eventId;
        private String subType;//子事件ID
        private String target;//目标
        private String param;//参数
        private String result;//结果

        public BusinessEvent getEventId() {
            return eventId;
        }

        public String getSubType() {
            return subType;
        }

        public String getTarget() {
            return target;
        }

        public String getParam() {
            return param;
        }

        public String getResult() {
            return result;
        }

        @Override
        public LogType getType() {
            return LogType.business;
        }

        public static BizBuilder create(BusinessEvent eventId) {
            return new BizBuilder(eventId);
        }

        private BizBuilder(BusinessEvent eventId) {
            this.eventId = eventId;
        }

        public BizBuilder subType(String subType) {
            this.subType = subType;
            return this;
        }

        public BizBuilder target(String target) {
            this.target = target;
            return this;
        }

        public BizBuilder param(String param) {
            this.param = param;
            return this;
        }

        public BizBuilder result(String result) {
            this.result = result;
            return this;
        }
    }
}
