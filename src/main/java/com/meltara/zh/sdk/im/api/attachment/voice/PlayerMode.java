package com.meltara.zh.sdk.im.api.attachment.voice;

/**
 * 语音播放方式
 */
public enum PlayerMode {
    /**
     * 扬声器播放
     */
    PlayWithSpeaker,
    /**
     * 听筒播放
     */
    PlayWithEarpiece
}
