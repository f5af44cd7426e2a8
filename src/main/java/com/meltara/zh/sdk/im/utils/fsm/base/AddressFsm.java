/*
 * Address state machine that records every address offered since the last restart, so a later
 * state does not hand out one an earlier state already gave.
 */
package com.meltara.zh.sdk.im.utils.fsm.base;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通讯地址选择状态机
 */
public class AddressFsm extends ZhBaseFsm<String> {

    /**
     * Counts entries into the first registered state; only whether it is above one matters.
     */
    private int count = 0;

    /**
     * Called by a state from inside its onEnter to skip itself when it has nothing to offer.
     */
    public void fireResult(boolean isSuc) {
        onFire(isSuc ? "E_SUC" : "E_FAL");
    }

    /**
     * 地址过滤
     */
    private Set<String> addressSet = new HashSet<>();

    /**
     * 去重
     */
    public List<String> removeDuplicate(String[] acps) {
        // Keeps order and drops null, empty or already-seen entries: [a, "", a, b] with a seen
        // before gives [b].
        List<String> list = new ArrayList<>();
        if (acps != null && acps.length > 0) {
            for (String s : acps) {
                if (!TextUtils.isEmpty(s)) {
                    if (addressSet.add(s)) {
                        list.add(s);
                    }
                }
            }
        }
        return list;
    }


    @Override
    public void onNext(String nextStateName) {

        if (nextStateName.equals(mStates.entrySet().iterator().next().getKey())) {
            ++count;
            if (count > 1) {
                // An empty set here means a full cycle offered nothing, so the call returns
                // without switching state.
                if (addressSet.isEmpty()) {
                    return;
                } else {
                    addressSet.clear();
                }
            }
        }

        super.onNext(nextStateName);
    }
}
