/*
 * Voice message payload set from a source file ID, exposing a voice ID and URL, a listened flag,
 * and a settable playback rate and total time.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

public interface IVoicePayload extends IMsgPayload {

    void setSrc(String srcFileId);

    String getVoiceId();

    /**
     * @return 是否听过该语音
     */
    boolean isListen();

    /**
     * @return 播放速度
     */
    int getRate();

    void setRate(int rate);

    long getTotalTime();

    void setTotalTime(long totalTime);

    String getVoiceUrl();
}
