package com.meltara.zh.sdk.im.logic.black.service.api;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;

import java.util.List;

/**
 * Methods returning ZHResult hand back their outcome directly; the void ones report only through
 * their callback.
 */
public interface AttachmentService {
    ZHResult<Void> insertOrReplaceAttachment(AttachmentInfo attachmentInfo);

    ZHResult<List<AttachmentInfo>> insertBatchAttachment(List<AttachmentInfo> attachmentInfos);

    ZHResult<Void> updateAttachment(AttachmentInfo attachmentInfo);

    ZHResult<Void> updateAttachmentStatus(AttachmentInfo attachmentInfo);

    ZHResult<Void> deleteAttachment(AttachmentInfo attachmentInfo);

    ZHResult<Void> deleteAttachments(List<AttachmentInfo> attachmentInfos);

    /**
     * Looked up by a String guid, unlike the long session ids used by querySessionAttachments.
     */
    ZHResult<AttachmentInfo> queryAttachmentById(String guid);

    ZHResult<List<AttachmentInfo>> querySessionAttachments(long sessionId);

    ZHResult<List<AttachmentInfo>> queryMessageAttachments(ZHMessage message);

    ZHResult<List<AttachmentInfo>> queryAttachmentInfosById(List<String> ids);

    ZHResult<List<String>> queryAttachPath(String content);

    ZHResult<List<AttachmentInfo>> queryAttachmentInfoListByFileId(String fileId);

    ZHResult<List<String>> queryPathByFileIdAndStatus(String fileId, AttachmentStatus status);

    void uploadAttachment(AttachmentInfo attachment, ResultCallback<Void> callback);

    void uploadFile(String path, ResultCallback<String> callback);

    void downloadAttachment(AttachmentInfo attachment, ResultCallback<Void> callback);

    /**
     * Stops the running download of the attachment, keeping what it received, and leaves it
     * PAUSED; downloadAttachment continues it. Its callback is not called.
     */
    ZHResult<Void> pauseDownload(String attachmentId);

    /**
     * Stops the download of the attachment, running or paused, for good and leaves it FAILED. Its
     * callback is not called: the caller tells it.
     */
    ZHResult<Void> abortDownload(String attachmentId);

    void downloadAvatar(String avatarId, String avatarUrl, ResultCallback<byte[]> callback);
}
