/*
 * Callbacks for an upload keyed by file id: start with total size, progress, success, or failure.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.data;

public interface IUploadListener {

    void onUploadStart(String fileId, long totalSize);

    void onUploadProgress(String fileId, long writeSize);

    void onUploadSuccess(String fileId, long fileSize, String token, String path);

    void onUploadFailed(String fileId, long errorCode);
}
