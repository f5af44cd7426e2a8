/*
 * Integer result codes for remote calls: zero means success, and each 1010xx value names a
 * different kind of failure.
 */
package com.meltara.zh.sdk.im.framework;

/**
 * Remote transaction's return code
 */
public final class RMICodeDef {
    /**
     * RemoteCallback's binder side checks for exactly this value to choose onSuccess over
     * onFailed.
     */
    public static final int SUCCESS = 0;

    public static final int SERVICE_DEAD = 101001;

    public static final int ILLEGAL_ACCESS = 101002;

    public static final int BAD_ACCESS = 101003;

    public static final int TRANS_FAILED = 101004;

    public static final int INVOKE_EXCEPTION = 101005;

    public static final int SERVICE_NOT_OK = 101006;
}
