/*
 * Receives playback events from a player it was registered with through setListener: errors, ready
 * audio, stops and completion.
 */
package com.meltara.zh.sdk.im.api.attachment.voice;

/**
 * 语音播放事件，在主线程回调
 */
public interface IVoicePlayerListener {

    void onPlayError();

    /**
     * @param readyAudioDataInMilliSec 已就绪的音频时长（毫秒）
     */
    void onPlayAudioReady(int readyAudioDataInMilliSec);

    /**
     * 播放被停止
     */
    void onPlayStopped();

    /**
     * 播放完成
     */
    void onPlayFinished();
}
