package com.meltara.zh.sdk.im.api.attachment.voice;

/**
 * 语音播放器
 */
public interface IVoicePlayer {

    void setListener(IVoicePlayerListener listener);

    /**
     * 播放 amr 语音文件
     *
     * @param voicePath 文件路径
     * @param mode      播放方式
     */
    void startPlay(String voicePath, PlayerMode mode);

    /**
     * 立即停止播放
     */
    void stopVoice();

    boolean isPlaying();

    /**
     * @return 当前播放的文件路径
     */
    String getPlayingPath();

    /**
     * 播放中切换扬声器或听筒
     *
     * @param mode 播放方式
     */
    void switchPlayerMode(PlayerMode mode);
}
