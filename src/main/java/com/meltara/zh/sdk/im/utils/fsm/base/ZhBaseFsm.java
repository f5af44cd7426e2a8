/*
 * Small state machine: states register by name, and onFire hands an event to the current state. If
 * that state returns a transition, onNext exits it and enters the target.
 */
package com.meltara.zh.sdk.im.utils.fsm.base;

import java.util.LinkedHashMap;

/**
 * 状态机基类
 */
public class ZhBaseFsm<T> {

    private State<T> mCurrent;

    public State<T> currentState() {
        return mCurrent;
    }

    /**
     * Insertion-ordered so subclasses can find the first registered state.
     */
    protected LinkedHashMap<String, State<T>> mStates = new LinkedHashMap<>();

    public State<T> addState(State<T> state) {
        mStates.put(state.getName(), state);
        return state;
    }

    public void onFire(String event) {
        if (mCurrent != null) {
            Event e = mCurrent.onEvent(event);
            if (e != null) {
                onNext(e.nextState());
            }
        }
    }

    public void onNext(String stateName) {
        String lastStateName = null;
        if (mCurrent != null) {
            lastStateName = mCurrent.getName();
            mCurrent.onExit(stateName);
        }
        // stateName must be registered, otherwise mCurrent becomes null and onEnter throws
        // NullPointerException. mCurrent is set before onEnter, so events fired from onEnter reach
        // the new state.
        mCurrent = mStates.get(stateName);
        mCurrent.onEnter(lastStateName);
    }

}
