/*
 * Picks the next server address to try by walking a ring of nine address-source states held in one
 * AddressFsm. A caller asks getAddress for the current candidate, tries it, then reports the
 * outcome through fireResult. A failure moves to the next candidate in the same state or, once
 * that state's list is used up, to the next state, while a success keeps both state and address.
 * The ring runs from the last successful address through the config and local domain and IP lists
 * queried with true, then the same four lists queried with false, and back to the start.
 */
package com.meltara.zh.sdk.im.utils.fsm;

import android.util.Log;

import com.meltara.zh.sdk.im.logic.black.database.setting.ImComSet;
import com.meltara.zh.sdk.im.utils.CmpConf;
import com.meltara.zh.sdk.im.utils.ImConf;
import com.meltara.zh.sdk.im.utils.fsm.base.AddressFsm;
import com.meltara.zh.sdk.im.utils.fsm.base.EventUtil;
import com.meltara.zh.sdk.im.utils.fsm.base.IPicker;
import com.meltara.zh.sdk.im.utils.fsm.base.State;
import com.meltara.zh.sdk.im.utils.fsm.base.ZhState;

public class DoubleCmpPicker implements IPicker {

    /**
     * Shared by every state: each ZhState registers itself here when constructed, so the
     * constructor order below is the ring's registration order and makes S_LAST_SUC the first
     * state.
     */
    private AddressFsm fsm = new AddressFsm();
    /**
     * Address handed out by the most recent getAddress call; fireResult logs and may store it, so
     * getAddress has to come before each fireResult.
     */
    private String lastAddress;

    public DoubleCmpPicker() {
        // Each state pairs a success event back to itself with a failure event naming the next
        // state in the ring.
        State<String> lastSucState = new ZhState(fsm, "S_LAST_SUC") {

            @Override
            public String[] provideChoice() {
                return CmpConf.getLastSuc();
            }
        };
        lastSucState.addEvent(EventUtil.newSucEvent(lastSucState.getName()));
        lastSucState.addEvent(EventUtil.newFailEvent("S_CONF_DOMAIN"));


        State<String> confDomainState = new ZhState(fsm, "S_CONF_DOMAIN") {
            @Override public String[] provideChoice() {
                return CmpConf.getConfigDomain(true);
            }
        };
        confDomainState.addEvent(EventUtil.newSucEvent(confDomainState.getName()));
        confDomainState.addEvent(EventUtil.newFailEvent("S_CONF_IP"));

        State<String> confIpState = new ZhState(fsm, "S_CONF_IP") {
            @Override public String[] provideChoice() {
                return CmpConf.getConfigIp(true);
            }
        };
        confIpState.addEvent(EventUtil.newSucEvent(confIpState.getName()));
        confIpState.addEvent(EventUtil.newFailEvent("S_LOCAL_DOMAIN"));

        State<String> localDomainState = new ZhState(fsm, "S_LOCAL_DOMAIN") {
            @Override public String[] provideChoice() {
                return CmpConf.getLocalDomain(true);
            }
        };
        localDomainState.addEvent(EventUtil.newSucEvent(localDomainState.getName()));
        localDomainState.addEvent(EventUtil.newFailEvent("S_LOCAL_IP"));

        State<String> localIpState = new ZhState(fsm, "S_LOCAL_IP") {
            @Override public String[] provideChoice() {
                return CmpConf.getLocalIp(true);
            }
        };
        localIpState.addEvent(EventUtil.newSucEvent(localIpState.getName()));
        localIpState.addEvent(EventUtil.newFailEvent("S_CONF_DOMAIN_ANOTHER"));

        // The four ANOTHER states use the same config and local sources as above but query them
        // with false.
        State<String> confDomainAnotherState = new ZhState(fsm, "S_CONF_DOMAIN_ANOTHER") {
            @Override public String[] provideChoice() {
                return CmpConf.getConfigDomain(false);
            }
        };
        confDomainAnotherState.addEvent(EventUtil.newSucEvent(confDomainAnotherState.getName()));
        confDomainAnotherState.addEvent(EventUtil.newFailEvent("S_CONF_IP_ANOTHER"));

        State<String> confIpAnotherState = new ZhState(fsm, "S_CONF_IP_ANOTHER") {
            @Override public String[] provideChoice() {
                return CmpConf.getConfigIp(false);
            }
        };
        confIpAnotherState.addEvent(EventUtil.newSucEvent(confIpAnotherState.getName()));
        confIpAnotherState.addEvent(EventUtil.newFailEvent("S_LOCAL_DOMAIN_ANOTHER"));

        State<String> localDomainAnotherState = new ZhState(fsm, "S_LOCAL_DOMAIN_ANOTHER") {
            @Override public String[] provideChoice() {
                return CmpConf.getLocalDomain(false);
            }
        };
        localDomainAnotherState.addEvent(EventUtil.newSucEvent(localDomainAnotherState.getName()));
        localDomainAnotherState.addEvent(EventUtil.newFailEvent("S_LOCAL_IP_ANOTHER"));

        State<String> localIpAnotherState = new ZhState(fsm, "S_LOCAL_IP_ANOTHER") {
            @Override public String[] provideChoice() {
                return CmpConf.getLocalIp(false);
            }
        };
        localIpAnotherState.addEvent(EventUtil.newSucEvent(localIpAnotherState.getName()));
        // Failure here closes the ring back to S_LAST_SUC, where AddressFsm clears its
        // seen-address set so the whole cycle can run again.
        localIpAnotherState.addEvent(EventUtil.newFailEvent("S_LAST_SUC"));

        // Runs only after all nine states exist, because entering a state whose list comes back
        // empty fails straight on into later states, which must already be registered.
        reset();
    }

    public String currentState() {
        return fsm.currentState().getName();
    }

    @Override
    public String getAddress() {
        lastAddress = fsm.currentState().getContent();
        Log.i("DoubleCmpPicker", fsm.currentState().getName() + " try to connect " + lastAddress);
        return lastAddress;
    }

    @Override
    public void fireResult(boolean isSuc) {
        if (isSuc) {
            // Only a success in S_LAST_SUC or in a state queried with true is saved; a success in
            // any ANOTHER state is not stored.
            if (!currentState().contains("ANOTHER")) {
                // Saved per user, under LastCmpAddress_ followed by the current open id.
                ImComSet.get(ImComSet.ComModule.System)
                        .put(String.format("LastCmpAddress_%s", ImConf.CUR_OPENID), lastAddress);
            }
            Log.i("DoubleCmpPicker", "connect " + lastAddress + " succeed");
        } else {
            Log.e("DoubleCmpPicker", "connect " + lastAddress + " failed");
        }
        // A success leaves the fsm on the same state and address; a failure moves to the next
        // choice or the next state.
        fsm.onFire(isSuc ? "E_SUC" : "E_FAL");
    }

    @Override
    public void reset() {
        Log.i("DoubleCmpPicker", "reset");
        // Re-enters the first state; AddressFsm clears its seen-address set only if some address
        // was offered since the last clear, and otherwise leaves the state unchanged.
        fsm.onNext("S_LAST_SUC");
    }
}
