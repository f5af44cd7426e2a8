/*
 * Picks the next connection address by walking a ring of nine states. The ring starts at
 * S_LAST_SUC, goes through configured domain, configured IP, local domain and local IP with
 * AcpConf's flag set to true, then through the same four with the flag false in states suffixed
 * ANOTHER, and returns to S_LAST_SUC. Each state registers a success event naming itself and a
 * fail event naming the next state in that order. Callers call getAddress, try the address, then
 * report through fireResult. On success in a state without ANOTHER in its name, fireResult stores
 * the address in the System settings module under a key holding the current open id.
 */
package com.meltara.zh.sdk.im.utils.fsm;

import android.util.Log;

import com.meltara.zh.sdk.im.logic.black.database.setting.ImComSet;
import com.meltara.zh.sdk.im.utils.AcpConf;
import com.meltara.zh.sdk.im.utils.ImConf;
import com.meltara.zh.sdk.im.utils.fsm.base.AddressFsm;
import com.meltara.zh.sdk.im.utils.fsm.base.EventUtil;
import com.meltara.zh.sdk.im.utils.fsm.base.IPicker;
import com.meltara.zh.sdk.im.utils.fsm.base.State;
import com.meltara.zh.sdk.im.utils.fsm.base.ZhState;

public class DoubleAcpPicker implements IPicker {

    private AddressFsm fsm;
    /**
     * Set by getAddress and read by fireResult, so each fireResult must follow the getAddress
     * whose address it reports; the field is null until the first getAddress.
     */
    private String lastAddress;

    public DoubleAcpPicker() {
        fsm = new AddressFsm();
        State<String> lastSucState = new ZhState(fsm,"S_LAST_SUC") {
            @Override
            public String[] provideChoice() {
                return AcpConf.getLastSuc();
            }
        };
        lastSucState.addEvent(EventUtil.newSucEvent("S_LAST_SUC"));
        lastSucState.addEvent(EventUtil.newFailEvent("S_CONF_DOMAIN"));
        State<String> confDomainState = new ZhState(fsm,"S_CONF_DOMAIN") {
            @Override
            public String[] provideChoice() {
                // The four plain states pass true to their AcpConf getters and the four ANOTHER
                // states pass false; this flag is the only difference within each pair.
                return AcpConf.getConfigDomain(true);
            }
        };
        confDomainState.addEvent(EventUtil.newSucEvent("S_CONF_DOMAIN"));
        confDomainState.addEvent(EventUtil.newFailEvent("S_CONF_IP"));
        State<String> confIpState = new ZhState(fsm,"S_CONF_IP") {
            @Override
            public String[] provideChoice() {
                return AcpConf.getConfigIp(true);
            }
        };
        confIpState.addEvent(EventUtil.newSucEvent("S_CONF_IP"));
        confIpState.addEvent(EventUtil.newFailEvent("S_LOCAL_DOMAIN"));
        State<String> localDomainState = new ZhState(fsm,"S_LOCAL_DOMAIN") {
            @Override
            public String[] provideChoice() {
                return AcpConf.getLocalDomain(true);
            }
        };
        localDomainState.addEvent(EventUtil.newSucEvent("S_LOCAL_DOMAIN"));
        localDomainState.addEvent(EventUtil.newFailEvent("S_LOCAL_IP"));
        State<String> localIpState = new ZhState(fsm,"S_LOCAL_IP") {
            @Override
            public String[] provideChoice() {
                return AcpConf.getLocalIp(true);
            }
        };
        localIpState.addEvent(EventUtil.newSucEvent("S_LOCAL_IP"));
        // When the last true-flag state fails, the walk moves on to the false-flag states instead
        // of going back to S_LAST_SUC.
        localIpState.addEvent(EventUtil.newFailEvent("S_CONF_DOMAIN_ANOTHER"));
        State<String> confDomainAnotherState = new ZhState(fsm,"S_CONF_DOMAIN_ANOTHER") {
            @Override
            public String[] provideChoice() {
                return AcpConf.getConfigDomain(false);
            }
        };
        confDomainAnotherState.addEvent(EventUtil.newSucEvent("S_CONF_DOMAIN_ANOTHER"));
        confDomainAnotherState.addEvent(EventUtil.newFailEvent("S_CONF_IP_ANOTHER"));
        State<String> confIpAnotherState = new ZhState(fsm,"S_CONF_IP_ANOTHER") {
            @Override
            public String[] provideChoice() {
                return AcpConf.getConfigIp(false);
            }
        };
        confIpAnotherState.addEvent(EventUtil.newSucEvent("S_CONF_IP_ANOTHER"));
        confIpAnotherState.addEvent(EventUtil.newFailEvent("S_LOCAL_DOMAIN_ANOTHER"));
        State<String> localDomainAnotherState = new ZhState(fsm,"S_LOCAL_DOMAIN_ANOTHER") {
            @Override
            public String[] provideChoice() {
                return AcpConf.getLocalDomain(false);
            }
        };
        localDomainAnotherState.addEvent(EventUtil.newSucEvent("S_LOCAL_DOMAIN_ANOTHER"));
        localDomainAnotherState.addEvent(EventUtil.newFailEvent("S_LOCAL_IP_ANOTHER"));
        State<String> localIpAnotherState = new ZhState(fsm,"S_LOCAL_IP_ANOTHER") {
            @Override
            public String[] provideChoice() {
                return AcpConf.getLocalIp(false);
            }
        };
        localIpAnotherState.addEvent(EventUtil.newSucEvent("S_LOCAL_IP_ANOTHER"));
        // Closes the ring: a failure on the final state starts the walk again at S_LAST_SUC rather
        // than stopping it.
        localIpAnotherState.addEvent(EventUtil.newFailEvent("S_LAST_SUC"));

        reset();
    }

    /**
     * Name of the state the machine is in; fireResult uses it to tell the ANOTHER states apart
     * from the others.
     */
    public String currentState(){
        return fsm.currentState().getName();
    }

    @Override
    public String getAddress() {
        lastAddress = fsm.<String>currentState().getContent();
        Log.i("DoubleAcpPicker", fsm.currentState().getName() + " try to connect " + lastAddress);
        return lastAddress;
    }

    @Override
    public void fireResult(boolean isSuccess) {
        if (isSuccess) {
            //成功后保存到系统里
            if(!currentState().contains("ANOTHER")) {
                // The key embeds ImConf.CUR_OPENID, so each open id keeps its own entry; an open
                // id of 42 gives the key LastAcpAddress_42.
                ImComSet.get(ImComSet.ComModule.System).put(String.format("LastAcpAddress_%s", ImConf.CUR_OPENID), lastAddress);
            }
            Log.i("DoubleAcpPicker", "connect " + lastAddress + " succeed");

        } else {
            Log.e("DoubleAcpPicker", "connect " + lastAddress + " failed");
        }
        // The fsm advances only after the save, so the currentState check above still names the
        // state that produced lastAddress.
        fsm.fireResult(isSuccess);
    }

    @Override
    public void reset() {
        Log.i("DoubleAcpPicker", "reset");
        // Always restarts at S_LAST_SUC, whatever state the ring had reached.
        fsm.onNext("S_LAST_SUC");
    }
}
