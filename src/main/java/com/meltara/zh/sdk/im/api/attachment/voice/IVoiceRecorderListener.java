/*
 * Receives lifecycle events from a recorder obtained through getVoiceRecord: start, failure,
 * volume levels and stop.
 */
package com.meltara.zh.sdk.im.api.attachment.voice;

/**
 * 录音事件，在录音线程回调
 */
public interface IVoiceRecorderListener {

    void onRecordingStarted();

    void onRecordingFailed();

    /**
     * @param level 本段录音的平均音量
     */
    void onVoiceLevelNotify(int level);

    /**
     * 录音已停止，录音文件已写完
     */
    void onRecordingStopped();
}
