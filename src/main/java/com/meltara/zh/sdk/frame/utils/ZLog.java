/*
 * Console logging helpers: each level has a one-argument form that uses the default tag and a
 * two-argument form that writes through android.util.Log. Output happens only when
 * GlobalConf.isLogged is set and the message is non-empty. When the static button flag is on, each
 * message gets a trailing "at class.method(File.java:line)" line read from the current thread's
 * stack, pointing at the code that called the logging method.
 */
package com.meltara.zh.sdk.frame.utils;

import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.utils.GlobalConf;

/**
 * @Description: 控制台日志打印，包含文件名、行号、开关、默认日志标签
 */
public class ZLog {

    /**
     * 用new String创建，以便按引用判断是否使用了默认标签
     */
    private static final String LOG_TAG = new String("zlog");

    /**
     * 自动跳转开关默认false
     */
    public static boolean button = false;

    /**
     * E error
     * @param message
     */
    public static void E(String message) {
        E(LOG_TAG, message);
    }

    /**
     * E error
     * @param tag
     * @param message
     */
    public static void E(String tag, String message) {
        // Empty or null messages are dropped; the identity check on tag tells getAutoJumpLogInfo
        // whether a one-argument overload added a stack frame.
        if (GlobalConf.isLogged && !TextUtils.isEmpty(message)) {
            Log.e(tag, new StringBuffer().append(message).append(
                    getAutoJumpLogInfo(LOG_TAG == tag)).toString());
        }
    }

    /**
     * D debug
     * @param message
     */
    public static void D(String message) {
        D(LOG_TAG, message);
    }

    /**
     * D debug
     * @param tag
     * @param message
     */
    public static void D(String tag, String message) {
        if (GlobalConf.isLogged && !TextUtils.isEmpty(message)) {
            Log.d(tag, new StringBuffer().append(message).append(
                    getAutoJumpLogInfo(LOG_TAG == tag)).toString());
        }
    }

    /**
     * I info
     * @param message
     */
    public static void I(String message) {
        I(LOG_TAG, message);
    }

    /**
     * I info
     * @param tag
     * @param message
     */
    public static void I(String tag, String message) {
        if (GlobalConf.isLogged && !TextUtils.isEmpty(message)) {
            Log.i(tag, new StringBuffer().append(message).append(
                    getAutoJumpLogInfo(LOG_TAG == tag)).toString());
        }
    }

    /**
     * W warning
     * @param message
     */
    public static void W(String message) {
        W(LOG_TAG, message);
    }

    /**
     * W warning
     * @param tag
     * @param message
     */
    public static void W(String tag, String message) {
        if (GlobalConf.isLogged && !TextUtils.isEmpty(message)) {
            Log.w(tag, new StringBuffer().append(message).append(
                    getAutoJumpLogInfo(LOG_TAG == tag)).toString());
        }
    }

    /**
     * V verbose
     * @param message
     */
    public static void V(String message) {
        V(LOG_TAG, message);
    }

    /**
     * V verbose
     * @param tag
     * @param message
     */
    public static void V(String tag, String message) {
        if (GlobalConf.isLogged && !TextUtils.isEmpty(message)) {
            Log.v(tag, new StringBuffer().append(message).append(
                    getAutoJumpLogInfo(LOG_TAG == tag)).toString());
        }
    }

    /**
     *  打印自动跳转链接
     * @param isDefTag 是否使用默认tag
     * @return
     */
    private static String getAutoJumpLogInfo(boolean isDefTag) {
        if (!button) {
            return "";
        }

        // The original caller's frame sits one level deeper when the call came through a
        // one-argument overload, because that overload adds its own frame above the two-argument
        // one; so the index is 5 for the default tag and 4 otherwise.
        int INDEX = isDefTag ? 4 + 1 : 4;

        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // Returns no location, rather than indexing past the array, when the stack holds too few
        // frames.
        if (stackTraceElements.length <= INDEX) {
            Log.e(LOG_TAG, "Stack is too shallow!!!");
            return "";
        }
        String className = stackTraceElements[INDEX].getClassName();
        // With no dot, lastIndexOf gives -1 and the whole name is kept; e.g. com.a.Foo$1 becomes
        // Foo$1 here and Foo after the $ cut below, so the output names Foo.java.
        className = className.substring(className.lastIndexOf(".") + 1);//取类名
        int index = className.indexOf("$");//把内部类考虑进去，类名是ClassName$1...
        className = index > 0 ? className.substring(0, index) : className;//干掉$符号，最后显示出来的最外部的类名

        String methodName = stackTraceElements[INDEX].getMethodName();// 获得方法名
        int lineNumber = stackTraceElements[INDEX].getLineNumber();
        StringBuffer toStringBuffer = new StringBuffer().append("\n")
                .append("at ")
                .append(stackTraceElements[INDEX].getClassName()).append(".")
                .append(methodName).append("(").append(className)
                .append(".java:").append(lineNumber).append(")");
        return toStringBuffer.toString();
    }
}
