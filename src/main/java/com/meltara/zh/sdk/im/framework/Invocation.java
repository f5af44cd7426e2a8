/*
 * Gives each thread one reusable Invocation recording the arguments and bridge binder of the call
 * in progress. obtain creates it lazily, get returns null before that, and clear drops both
 * references.
 */
package com.meltara.zh.sdk.im.framework;

import android.os.IBinder;

/**
 * 表示一次对象间的调用过程，在两个对象离桥接过程中，保存这一次调用的状态信息
 */
class Invocation {
    Object[] args;
    IBinder bridgeBinder;

    private static final ThreadLocal<Invocation> _local = new ThreadLocal<>();

    static Invocation obtain() {
        Invocation invo = _local.get();
        if (invo == null) {
            _local.set(invo = new Invocation());
        }
        return invo;
    }

    static Invocation get() {
        return _local.get();
    }

    void clear() {
        args = null;
        bridgeBinder = null;
    }
}
