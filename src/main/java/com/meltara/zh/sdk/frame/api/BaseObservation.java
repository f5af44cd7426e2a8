/*
 * Holds at most one event observer and forwards values to it through notify. Setting an observer
 * ties this observation to its IWatching, and clearing it passes null to the IWatching. A static
 * counter shared by every instance goes up on each set and down on each clear, and is logged each
 * time.
 */
package com.meltara.zh.sdk.frame.api;

import com.meltara.zh.sdk.baselib.api.EventObserver;
import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.frame.utils.ZLog;

import org.meltara.zhaohu.godseye.IWatching;

/**
 * 被观察者基类，方便记录影子的变化
 *
 * @param <T> 被观察者类型
 */
public class BaseObservation<T> implements Observation<T> {
    private final IWatching watching;
    private EventObserver<T> observer;
    /**
     * Static, so the logged count covers all instances together.
     */
    private static int mCount;

    public BaseObservation(IWatching watching) {
        this.watching = watching;
    }

    @Override
    public void setObserver(EventObserver<T> observer) {
        // Clearing when nothing is set does nothing.
        if (this.observer == null && observer == null) {
            //错误导致的操作，no op
            return;
        }
        if (observer == null) {
            mCount--;
            ZLog.D(this.observer.getClass().getName() + " remove " + this.observer.hashCode() + ":数量=" + mCount);
            watching.assignTo(null);
            this.observer = null;
        } else {
            this.observer = observer;
            mCount++;
            ZLog.D(this.observer.getClass().getName() + " add " + this.observer.hashCode() + ":数量=" + mCount);
            watching.assignTo(this);
        }
    }

    protected void notify(T value) {
        // A local copy keeps a concurrent clear between the null check and the call from causing a
        // NullPointerException.
        EventObserver<T> observer = this.observer;
        if (observer != null) {
            observer.onEvent(value);
        }
    }
}
