/*
 * Address state for AddressFsm that holds a deduplicated list of candidates from provideChoice and
 * hands them out one at a time. Only the failure after the last candidate leaves the state.
 */
package com.meltara.zh.sdk.im.utils.fsm.base;

import java.util.List;

/**
 * ZH负载均衡线路切换状态机状态
 */
public abstract class ZhState extends State<String> {

    /**
     * Index of the candidate getContent returns; reset to 0 on exit.
     */
    private int pos = 0;
    private List<String> choices;
    private AddressFsm fsm;

    public ZhState(AddressFsm fsm, String name) {
        super(name);
        this.fsm = fsm;
        fsm.addState(this);
    }

    @Override
    public String getContent() {
        return choices.get(pos);
    }

    @Override
    public void onEnter(String lastStateName) {
        choices = fsm.removeDuplicate(provideChoice());
        if (choices == null || choices.isEmpty()) {
            // This is already the current state, so pos goes to 1 against size 0 and the failure
            // moves on at once.
            fsm.fireResult(false);
        }
    }

    public abstract String[] provideChoice();

    @Override
    public Event onEvent(String event) {
        if ("E_FAL".equals(event)) {
            // With choices [a, b]: the first failure sets pos to 1 and stays on b, and the second
            // sets pos to 2 and returns the failure transition.
            if (++pos >= choices.size()) {
                return super.onEvent(event);
            }
        }
        return null;
    }

    @Override
    public void onExit(String nextStateName) {
        pos = 0;
        if (choices != null) {
            choices.clear();
        }
    }

}
