/*
 * Three heartbeat modes, each tied to a fixed code from 1 to 3 that value() exposes.
 */
package com.meltara.zh.sdk.im.logic.black.service.system.event;

public enum  BeatMode {
    AUTO(1),
    CHECK(2),
    RESET(3);
    private int value;
    BeatMode(int value){
        this.value=value;
    }
    public int value(){
        return this.value;
    }
}
