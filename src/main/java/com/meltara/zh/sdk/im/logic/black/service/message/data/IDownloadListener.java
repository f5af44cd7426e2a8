/*
 * Callbacks for an attachment download that ends in success, in failure or with no such file.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.data;

import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;

public interface IDownloadListener {
    void onDownloadSuccess(AttachmentInfo attachment);
    void onDownloadFailed(AttachmentInfo attachment);
    void onDownloadNotExist(AttachmentInfo attachment);
}
