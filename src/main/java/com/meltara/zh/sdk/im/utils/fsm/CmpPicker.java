/*
 * Chooses the next address to connect to by walking a ring of four states, S_MOCK, S_CONF,
 * S_DEFAULT and S_BACKUP, each taking its candidates from the matching CmpConf getter. Every state
 * registers a success event that names itself and a fail event that names the next state, with
 * S_BACKUP leading back to S_MOCK. A caller takes an address from getAddress, tries it and reports
 * the outcome through fireResult; reset returns the machine to S_MOCK. The three public methods
 * are synchronized on the picker.
 */
package com.meltara.zh.sdk.im.utils.fsm;

import android.util.Log;

import com.meltara.zh.sdk.im.utils.CmpConf;
import com.meltara.zh.sdk.im.utils.fsm.base.AddressFsm;
import com.meltara.zh.sdk.im.utils.fsm.base.EventUtil;
import com.meltara.zh.sdk.im.utils.fsm.base.IPicker;
import com.meltara.zh.sdk.im.utils.fsm.base.State;
import com.meltara.zh.sdk.im.utils.fsm.base.ZhState;

public class CmpPicker implements IPicker {
    private AddressFsm fsm;
    /**
     * Address handed out by the most recent getAddress; fireResult uses it only in its log line.
     */
    private String lastIp = "";

    public CmpPicker() {
        this.fsm = new AddressFsm();

        State<String> mockState = new ZhState(fsm, "S_MOCK") {
            @Override
            public String[] provideChoice() {
                return CmpConf.getMock();
            }
        };
        mockState.addEvent(EventUtil.newSucEvent("S_MOCK"));
        // The mock state comes first in the ring, so both a new picker and a reset start from the
        // CmpConf mock entries.
        mockState.addEvent(EventUtil.newFailEvent("S_CONF"));
        State<String> confState = new ZhState(fsm, "S_CONF") {
            @Override
            public String[] provideChoice() {
                return CmpConf.getConfig();
            }
        };
        confState.addEvent(EventUtil.newSucEvent("S_CONF"));
        confState.addEvent(EventUtil.newFailEvent("S_DEFAULT"));
        State<String> defaultState = new ZhState(fsm, "S_DEFAULT") {
            @Override
            public String[] provideChoice() {
                return CmpConf.getDefault();
            }
        };
        defaultState.addEvent(EventUtil.newSucEvent("S_DEFAULT"));
        defaultState.addEvent(EventUtil.newFailEvent("S_BACKUP"));
        State<String> backupState = new ZhState(fsm, "S_BACKUP") {
            @Override
            public String[] provideChoice() {
                return CmpConf.getBackUp();
            }
        };
        backupState.addEvent(EventUtil.newSucEvent("S_BACKUP"));
        backupState.addEvent(EventUtil.newFailEvent("S_MOCK"));
        // Called after all four states are built, so the name S_MOCK refers to a state already
        // created with this fsm.
        reset();
    }

    @Override
    public synchronized String getAddress() {
        lastIp = fsm.<String>currentState().getContent();
        Log.i("CmpPicker", fsm.currentState().getName() + " try to connect " + lastIp);
        return lastIp;
    }

    @Override
    public synchronized void fireResult(boolean isSuccess) {
        if (isSuccess) {
            Log.i("CmpPicker", "connect " + lastIp + " succeed");
        } else {
            Log.e("CmpPicker", "connect " + lastIp + " failed");
        }
        fsm.fireResult(isSuccess);
    }

    @Override
    public synchronized void reset() {
        Log.i("CmpPicker", "reset");
        fsm.onNext("S_MOCK");
    }
}
