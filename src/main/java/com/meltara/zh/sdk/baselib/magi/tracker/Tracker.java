/*
 * Writes error logs under one tag and measures elapsed time per thread. startTiming pushes a named
 * timer onto a thread-local stack, and stopTiming pops the newest one and logs it. Nested timings
 * must therefore be stopped in reverse order, on the thread that started them.
 */
package com.meltara.zh.sdk.baselib.magi.tracker;

import android.os.SystemClock;
import android.util.Log;

import com.meltara.zh.sdk.baselib.magi.util.LinkNode;

/**
 * Magi 跟踪器
 *
 */
public class Tracker{
    private static final boolean DEBUG = true;

    private static final String TAG = "MagiTracker";
    private static ThreadLocal<LinkNode<TimeTrace>> TIMEKEEPER = new ThreadLocal<>();

    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }

    private static String formatArgs(Object[] args) {
        // With args ("id=%d", 5) the result is "id=5". A single argument is returned as is,
        // without formatting, and a missing or null first argument gives an empty message.
        if (args == null || args.length < 1 || args[0] == null) {
            return "";
        }
        //build format param
        String format = args[0].toString();
        if (1 == args.length) {
            return format;
        }
        Object[] realArgs = new Object[args.length - 1];
        System.arraycopy(args, 1, realArgs, 0, realArgs.length);
        return String.format(format, realArgs);
    }

    public static void e(Throwable tr, Object... args) {
        if (DEBUG) {
            Log.e(TAG, formatArgs(args), tr);
        }
    }

    //-----  耗时统计

    public static void startTiming(String name) {
        if (DEBUG) {
            LinkNode<TimeTrace> node = new LinkNode<>();
            node.next = TIMEKEEPER.get();
            TIMEKEEPER.set(node);
            node.value = new TimeTrace(name);

        }
    }

    public static void stopTiming() {
        if (DEBUG) {
            LinkNode<TimeTrace> node = TIMEKEEPER.get();
            if (node != null) {
                // cost is elapsed uptime and run is CPU time this thread used; started at uptime
                // 1000 and stopped at 1250, cost reads 250ms. Without a pending start, nothing is
                // logged.
                e(String.format("\"%s\" cost:%dms;run:%dms", node.value.name, SystemClock.uptimeMillis() - node.value.start, SystemClock.currentThreadTimeMillis() - node.value.execution));
                TIMEKEEPER.set(node.next);
            }
        }
    }

    private static class TimeTrace {
        TimeTrace(String name) {
            this.name = name;
            this.start = SystemClock.uptimeMillis();
            this.execution = SystemClock.currentThreadTimeMillis();
        }

        String name;
        long start;
        long execution;
    }
}
