/*
 * Upload listener base with empty start and progress callbacks; subclasses implement only success
 * and failure.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.data;

public abstract class SimpleUploadListener implements IUploadListener{
    @Override
    public void onUploadStart(String fileId, long totalSize) {

    }

    @Override
    public void onUploadProgress(String fileId, long writeSize) {

    }
}
