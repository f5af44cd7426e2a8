package com.meltara.zh.sdk.baselib.magi.task;

/**
 * Handle for one arranged item; cancel reports whether cancelling succeeded.
 */
public interface ICancelable {
    /**
     * 取消。
     *
     * @return 返回是否成功。
     */
    boolean cancel();
}
