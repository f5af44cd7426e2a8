/*
 * Transition rule keyed by event name that names the state to move to, with an execute hook a
 * subclass can override.
 */
package com.meltara.zh.sdk.im.utils.fsm.base;

/**
 * 事件
 */
public class Event {

    private String name;
    private String state;

    public Event(String name, String state) {
        this.name = name;
        this.state = state;
    }

    public String name() {
        return name;
    }

    public String nextState() {
        return state;
    }

    /*在onEvent之后，onExit之前执行*/
    public void execute(State state) {
    }

}
