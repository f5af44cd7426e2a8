/*
 * Starts an upload at once by wrapping the local path, target id, MIME type and listener in one
 * upload request and launching it; progress and outcome reach the caller only through that
 * listener.
 */
package com.meltara.zh.sdk.im.logic.black.service.attachment;

import com.meltara.zh.sdk.im.logic.black.service.message.data.DataUploadReq;
import com.meltara.zh.sdk.im.logic.black.service.message.data.IUploadListener;

public class FileWorker {
    public static void uploadFile(String localUrl, long targetId, String mimetype, IUploadListener listener) {
        DataUploadReq uploadReq = new DataUploadReq(localUrl, targetId, mimetype, listener);
        uploadReq.startUpload();
    }
}
