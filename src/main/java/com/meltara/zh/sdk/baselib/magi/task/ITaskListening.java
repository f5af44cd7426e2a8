/*
 * Listener registration handle whose stopListen codes 0, 1 and 2 mean stop only, also cancel, or
 * cancel with interrupt.
 */
package com.meltara.zh.sdk.baselib.magi.task;

public interface ITaskListening<R> {
    byte OPTION_JUST_STOP_LISTEN = 0;
    byte OPTION_ALSO_CANCEL_TASK = 1;
    byte OPTION_CANCEL_AS_INTERRUPT = 2;

    ITask<R> task();
    void stopListen(int param);
    boolean isListening();
}
