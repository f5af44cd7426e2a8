/*
 * Tracks TCP attachment transfers that are in progress, keyed by file id. For each new id it
 * starts a DataDownloadReq or DataUploadReq and routes that request's listener callbacks back to
 * the caller's ResultCallback. The constructor registers this object with ServiceRouter as the
 * IDataHandler, so incoming data packets arrive through onReceive and are handed to the matching
 * download request. Downloads keep the request object and callback in two parallel maps, while
 * uploads keep the AttachmentInfo and write each change back through AttachmentService. An entry
 * lives from its append call until success, failure, not-exist or stop removes it, and
 * isTransferring reads those same maps.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.data;

import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IDataHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;

import java.util.concurrent.ConcurrentHashMap;

/**
 * tcp二进制传输协助类，负责管理传输
 */
public class TcpDataTransAssist implements IUploadListener, IDownloadListener, IDataHandler {
    private static final String TAG= TcpDataTransAssist.class.getSimpleName();
    /**
     * Upload and download logs use separate tags derived from the class name, so each direction
     * can be filtered on its own.
     */
    private static final String TAG_UPLOAD= TAG + "_UPLOAD";
    private static final String TAG_DOWNLOAD= TAG + "_DOWNLOAD";
    public static final int BATCH_COUNT = 5;

    // 传输的附件索引表
    private ConcurrentHashMap<String, AttachmentInfo> mUploadHash;
    /**
     * Callbacks sit in maps parallel to the task maps and share their keys; the success, failure
     * and stop paths remove the callback together with the task entry.
     */
    private ConcurrentHashMap<String, ResultCallback<Void>> mUploadCallback;
    /**
     * Holds the live request so onReceive can feed it data and stopDownload can halt it; uploads
     * store only the AttachmentInfo, so the DataUploadReq itself is not kept here.
     */
    private ConcurrentHashMap<String, DataDownloadReq> mDownloadHash;
    private ConcurrentHashMap<String, ResultCallback<Void>> mDownloadCallback;

    public TcpDataTransAssist() {
        // Tcp Rsp事件注册
        ServiceRouter.registerHandler(IDataHandler.class, this);

        // 附件Hash表
        mUploadHash = new ConcurrentHashMap<>();
        // Concurrent maps let appends, stops and listener callbacks reach the same entries without
        // external locking; each single get, put or remove is atomic on its own.
        mUploadCallback = new ConcurrentHashMap<>();
        mDownloadHash = new ConcurrentHashMap<>();
        mDownloadCallback = new ConcurrentHashMap<>();
    }

    /**
     * True from the append call until a completion handler or stopDownload removes the entry; a
     * null or empty id always gives false.
     */
    public boolean isTransferring(String fileId) {
        if (TextUtils.isEmpty(fileId)) {
            return false;
        }

        return mDownloadHash.containsKey(fileId) || mUploadHash.containsKey(fileId);
    }

    /**
     * 添加下载任务
     */
    public void appendDownload(AttachmentInfo attachmentInfo, ResultCallback<Void> callback) {
        // A missing info, an empty file id or path, or a non-positive size is rejected with code
        // 201054 before any map is touched; the callback itself must be non-null here.
        if (null == attachmentInfo || TextUtils.isEmpty(attachmentInfo.getFileId())
                || attachmentInfo.getSize() <= 0 || TextUtils.isEmpty(attachmentInfo.getPath())) {
            callback.onFailed(201054, "附件下载参数错误");
            return;
        }

        String fileId = attachmentInfo.getFileId();
        // A repeat append for an id that is already downloading starts nothing and does not store
        // the new callback, so only the first caller hears the outcome; the log line below still
        // runs.
        if (!mDownloadHash.containsKey(fileId)) {
            DataDownloadReq downloadReq = new DataDownloadReq(attachmentInfo, this);
            // The request and callback are stored before startDownload, so any listener callback
            // or packet for this id finds both entries.
            mDownloadHash.put(fileId, downloadReq);
            mDownloadCallback.put(fileId, callback);
            downloadReq.startDownload();
        }

        Log.i(TAG_DOWNLOAD, "append fileId: " + fileId + ",total: " + attachmentInfo.getSize() + ",count: " + mDownloadHash.size());
    }

    /**
     * 停止下载任务，status为PAUSED（暂停）或FAILED（中断）；其回调不再被调用。没有进行中的任务时返回false
     */
    public boolean stopDownload(String fileId, AttachmentStatus status) {
        // Both an entry and the request's own stopDownload must succeed; if the request declines,
        // the maps stay as they were and false is returned.
        DataDownloadReq downloadReq = TextUtils.isEmpty(fileId) ? null : mDownloadHash.get(fileId);
        if (null == downloadReq || !downloadReq.stopDownload(status)) {
            return false;
        }
        // The two-argument remove deletes the entry only if it still maps to this same request, so
        // an entry replaced by a later append for the same id is kept.
        mDownloadHash.remove(fileId, downloadReq);
        mDownloadCallback.remove(fileId);

        Log.i(TAG_DOWNLOAD, "stop fileId: " + fileId + ",status: " + status + ",count: " + mDownloadHash.size());
        return true;
    }

    @Override
    public void onReceive(String fileId, int offset, byte[] data) {
        Log.i(TAG_DOWNLOAD, "receive fileId: " + fileId + ",offset: " + offset);
        if (TextUtils.isEmpty(fileId)) {
            return;
        }

        // Packets are accepted strictly in sequence. With 4096 bytes already received, a packet at
        // offset 4096 is appended, while a repeat at offset 0 or an early one at 8192 is dropped
        // without error. Packets for ids with no active request are ignored too.
        DataDownloadReq downloadReq = mDownloadHash.get(fileId);
        if (null != downloadReq && downloadReq.getReceiveSize() == offset) {
            // 只接受下一包数据
            downloadReq.receiveData(data);
        }
    }

    @Override
    public void onDownloadFailed(AttachmentInfo attachmentInfo) {
        // The task entry is removed before the callback runs, so isTransferring already reports
        // false inside it; the lookup finds no callback if stopDownload already cleared it.
        mDownloadHash.remove(attachmentInfo.getFileId());
        ResultCallback<Void> callback = mDownloadCallback.get(attachmentInfo.getFileId());
        if (null != callback) {
            callback.onFailed(208004, "下载文件失败！");
        }
        mDownloadCallback.remove(attachmentInfo.getFileId());

        Log.i(TAG_DOWNLOAD, "failed fileId: " + attachmentInfo.getFileId() + ",total: " + attachmentInfo.getSize() + ",count: " + mDownloadHash.size());
    }

    @Override
    public void onDownloadNotExist(AttachmentInfo attachmentInfo) {
        // Same cleanup order as onDownloadFailed, reporting code 201051 instead.
        mDownloadHash.remove(attachmentInfo.getFileId());
        ResultCallback<Void> callback = mDownloadCallback.get(attachmentInfo.getFileId());
        if (null != callback) {
            callback.onFailed(201051, "下载文件不存在！");
        }
        mDownloadCallback.remove(attachmentInfo.getFileId());

        Log.i(TAG_DOWNLOAD, "not exist fileId: " + attachmentInfo.getFileId() + ",total: " + attachmentInfo.getSize() + ",count: " + mDownloadHash.size());
    }

    @Override
    public void onDownloadSuccess(AttachmentInfo attachmentInfo) {
        // Same cleanup order as the failure handlers; success reaches the caller with a null
        // result.
        mDownloadHash.remove(attachmentInfo.getFileId());
        ResultCallback<Void> callback = mDownloadCallback.get(attachmentInfo.getFileId());
        if (null != callback) {
            callback.onSuccess(null);
        }
        mDownloadCallback.remove(attachmentInfo.getFileId());

        Log.i(TAG_DOWNLOAD, "success fileId: " + attachmentInfo.getFileId() + ",total: " + attachmentInfo.getSize() + ",count: " + mDownloadHash.size());
    }

    /**
     * 添加上传任务
     */
    public void appendUpload(AttachmentInfo attachmentInfo, ResultCallback<Void> callback) {
        // Only a missing info or an empty file id is rejected, with code 208002; size and path are
        // passed to DataUploadReq unchecked.
        if (null == attachmentInfo || TextUtils.isEmpty(attachmentInfo.getFileId())) {
            callback.onFailed(208002, "文件上传失败，参数非法");
            return;
        }

        String fileId = attachmentInfo.getFileId();
        // As with downloads, a duplicate append for an id that is already uploading only logs, and
        // its callback is dropped.
        if (!mUploadHash.containsKey(fileId)) {
            DataUploadReq uploadReq = new DataUploadReq(attachmentInfo.getFileId(), attachmentInfo.getSize(), attachmentInfo.getPath(), this);
            // Storing the caller's AttachmentInfo reference lets the upload listener methods
            // update and persist that same object.
            mUploadHash.put(fileId, attachmentInfo);
            mUploadCallback.put(fileId, callback);
            uploadReq.startUpload();
        }

        Log.i(TAG_UPLOAD, "append fileId: " + attachmentInfo.getFileId() + ",total: "
                + attachmentInfo.getSize() + ",count: " + mUploadHash.size());
    }

    @Override
    public void onUploadProgress(String fileId, long transmit) {
        // Each progress report writes the transferred byte count onto the stored info and hands it
        // to updateAttachment.
        AttachmentInfo attachmentInfo = mUploadHash.get(fileId);
        attachmentInfo.setTransferredSize(transmit);
        ZHClientBlack.service(AttachmentService.class).updateAttachment(attachmentInfo);
    }

    @Override
    public void onUploadStart(String fileId, long total) {
        AttachmentInfo attachmentInfo = mUploadHash.get(fileId);
        attachmentInfo.setStatus(AttachmentStatus.TRANSFERRING);
        attachmentInfo.setTransferredSize(total);
        ZHClientBlack.service(AttachmentService.class).updateAttachment(attachmentInfo);
    }

    @Override
    public void onUploadFailed(String fileId, long progress) {
        // A missing entry makes this call do nothing.
        AttachmentInfo attachmentInfo = mUploadHash.get(fileId);
        if (null != attachmentInfo) {
            attachmentInfo.setTransferredSize(progress);
            // The FAILED status and progress are set and passed to updateAttachment before the
            // entry is removed and the caller is notified.
            attachmentInfo.setStatus(AttachmentStatus.FAILED);
            ZHClientBlack.service(AttachmentService.class).updateAttachment(attachmentInfo);
            mUploadHash.remove(fileId);
            ResultCallback<Void> callback = mUploadCallback.get(fileId);
            if (null != callback) {
                callback.onFailed(208002, "文件上传失败！");
                mUploadCallback.remove(fileId);
            }

            Log.i(TAG_UPLOAD, "failed fileId: " + fileId + ",total: " + mUploadHash.size());
        }
    }

    @Override
    public void onUploadSuccess(String fileId, long progress, String preSignUrl, String getUrl) {
        // On success the info gets the final byte count, TRANSFERRED status and both returned
        // URLs, and goes to updateAttachment before the caller's callback runs.
        AttachmentInfo attachmentInfo = mUploadHash.get(fileId);
        attachmentInfo.setTransferredSize(progress);
        attachmentInfo.setStatus(AttachmentStatus.TRANSFERRED);
        attachmentInfo.setPreSignUrl(preSignUrl);
        attachmentInfo.setGatewayUrl(getUrl);
        ZHClientBlack.service(AttachmentService.class).updateAttachment(attachmentInfo);
        mUploadHash.remove(fileId);
        ResultCallback<Void> callback = mUploadCallback.get(fileId);
        if (null != callback) {
            callback.onSuccess(null);
        }
        mUploadCallback.remove(fileId);

        Log.i(TAG_UPLOAD, "success fileId: " + fileId + ",total: " + mUploadHash.size());
    }
}
