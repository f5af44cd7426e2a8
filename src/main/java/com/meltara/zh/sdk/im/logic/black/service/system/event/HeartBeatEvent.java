/*
 * Observable heartbeat event carrying one BeatMode, fixed at construction and read through
 * getMode().
 */
package com.meltara.zh.sdk.im.logic.black.service.system.event;

import org.meltara.zhaohu.godseye.annotation.Observable;

@Observable
public class HeartBeatEvent {
    private BeatMode mode;
    /**
     * Package-private; the mode starts as AUTO.
     */
    HeartBeatEvent(){
        mode=BeatMode.AUTO;
    }
    public HeartBeatEvent(BeatMode mode){
        this.mode=mode;
    }
    public BeatMode getMode(){
        return this.mode;
    }
}
