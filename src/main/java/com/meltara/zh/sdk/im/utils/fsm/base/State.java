/*
 * Named state of a ZhBaseFsm that maps event names to transitions and leaves entering, leaving and
 * content to subclasses.
 */
package com.meltara.zh.sdk.im.utils.fsm.base;

import android.util.Log;

import java.util.HashMap;

/**
 * 状态机状态
 */
public abstract class State<T> {

    private String name;
    /**
     * Keyed by event name, so adding a second event with the same name replaces the first.
     */
    private HashMap<String, Event> mEvents = new HashMap<>();

    public State(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addEvent(Event event) {
        mEvents.put(event.name(), event);
    }

    /**
     * 接收到事件的时候回调
     */
    public Event onEvent(String event) {
        // An unknown event is logged and yields null, which ZhBaseFsm.onFire treats as no
        // transition.
        Event e = mEvents.get(event);
        if (e == null) {
            Log.e("ZhBaseFsm", "event:" + event + " not exist in state:" + name);
            return null;
        }
        e.execute(this);
        return e;
    }


    /**
     * 进入这个状态的时候回调
     *
     * @param lastStateName
     */
    public abstract void onEnter(String lastStateName);

    /**
     * 离开这个状体的时候回调
     *
     * @param nextStateName
     */
    public abstract void onExit(String nextStateName);

    /**
     * 获取状态内容
     */
    public abstract T getContent();

}
