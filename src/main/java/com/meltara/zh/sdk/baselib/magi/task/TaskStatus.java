/*
 * Encodes a task status as an int. The state is an even number rising from 0 (new) through 6
 * (finishing) to 8, 10 or 12 (finished), and bit 1 marks a cancel request that stays set through
 * finishing. The helpers test that bit, test for a finished state, or strip the bit.
 */
package com.meltara.zh.sdk.baselib.magi.task;

/**
 * 任务状态。
 */
public final class TaskStatus {
    /**
     * 新建的任务。
     */
    public static final byte STATE_NEW = 0;
    /**
     * 被安排的任务。
     */
    public static final byte STATE_SCHEDULED = 2;
    /**
     * 做任务中。
     */
    public static final byte STATE_DOING = 4;
    /**
     * 正在结束中。
     */
    public static final byte STATE_FINISHING = 6;
    /**
     * 任务成功完成。
     */
    public static final byte STATE_FINISH_SUCCESS = 8;
    /**
     * 任务错误完成。
     */
    public static final byte STATE_FINISH_ERROR = 10;
    /**
     * 任务被取消完成。
     */
    public static final byte STATE_FINISH_CANCEL = 12;
    /**
     * 任务取消标记位。
     */
    public static final byte BIT_CANCEL = 1;
    /**
     * 状态的掩码。
     */
    public static final byte MASK_STATE = (byte) ~BIT_CANCEL;

    public static boolean beenCancelled(int status) {
        return (status & BIT_CANCEL) != 0;
    }

    public static boolean beenFinished(int status) {
        // Finished states are 8, 10 and 12, with or without the cancel bit, so 9 and 13 count
        // while 6 and 7 do not.
        return status >= STATE_FINISH_SUCCESS;
    }

    public static boolean cancelledOrFinished(int status) {
        return status >= STATE_FINISH_SUCCESS || (status & BIT_CANCEL) != 0;
    }

    public static int state(int status) {
        // Clears only the cancel bit, so 11 (error with cancel asked) gives 10.
        return status & MASK_STATE;
    }
}
