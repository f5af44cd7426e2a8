/*
 * Records voice audio to a file whose path getVoicePath reports.
 */
package com.meltara.zh.sdk.im.api.attachment.voice;

/**
 * 录音器
 */
public interface IVoiceRecorder {

    void startRecord();

    void stopRecord();

    /**
     * @return 录音文件路径
     */
    String getVoicePath();
}
