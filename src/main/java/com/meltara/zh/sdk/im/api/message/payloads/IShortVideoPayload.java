/*
 * Short-video message payload: setters take local cover and video file paths, a duration and a
 * compress flag, while the getters return the video ID, the file ID, the duration and the compress
 * flag.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

public interface IShortVideoPayload extends IMsgPayload {

    void setCoverSrc(String filePath);

    void setVideoSrc(String filePath);

    String getVideoId();

    String getFileId();

    void setDuration(long duration);

    long getDuration();

    void setNeedCompress(boolean isCompress);

    boolean isNeedCompress();

    void setSummary(String summary);

    void setNotification(String content);
}
