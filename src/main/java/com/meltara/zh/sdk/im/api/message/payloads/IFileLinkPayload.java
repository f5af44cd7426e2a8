/*
 * Declares a file link payload whose title, url, int file type and long file size can each be read
 * and set.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

/**
 * 文件链接消息
 */
public interface IFileLinkPayload extends IMsgPayload {

    String getTitle();

    void setTitle(String title);

    String getUrl();

    void setUrl(String url);

    int getFileType();

    void setFileType(int fileType);

    long getFileSize();

    void setFileSize(long fileSize);
}
