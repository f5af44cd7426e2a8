/*
 * Runs one resumable attachment download and mirrors its progress into the stored AttachmentInfo.
 * startDownload opens the target file for appending and asks the server for the missing bytes.
 * Answers arrive through onStartResult, onStartNotExist and onConfirmResult, and data arrives
 * through receiveData, which ends the download when the byte count reaches the size. These
 * callbacks and stopDownload are synchronized and share the stopped flag, so once it is set, later
 * chunks and answers change nothing. The listener hears of success, failure and a missing file; a
 * pause is only saved.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.data;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.log.ErrLevel;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.net.NetworkUtils;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.protocol.ZHBroker;
import com.meltara.zh.sdk.im.protocol.message.data.DataDownloadBroker;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 文件下载请求封装
 *
 */
class DataDownloadReq extends DataDownloadBroker {

    private String fileId;

    private long fileSize;

    private String filePath;

    private AttachmentInfo mInfo;

    /**
     * Chunks received since the last confirmation; it is reset to 0 each time it reaches 5.
     */
    private long receiveCount = 0;

    private IDownloadListener listener;

    private FileOutputStream fileOutputStream;

    /**
     * Bytes on disk so far. The value is replaced by the file length in startDownload and grows
     * with each chunk.
     */
    private long receiveSize = 0;

    /**
     * Set once the download is paused or aborted; chunks and answers still arriving are dropped.
     */
    private boolean stopped = false;

    DataDownloadReq(AttachmentInfo info,IDownloadListener listener) {
        mInfo = info;
        fileId = info.getFileId();
        fileSize = info.getSize();
        filePath = info.getPath();
        receiveSize = info.getTransferredSize();
        this.listener = listener;
    }

    long getReceiveSize() {
        return receiveSize;
    }

    protected AttachmentInfo getInfo() {
        return mInfo;
    }

    void startDownload() {
        // For example, a coefficient of 2 asks for 2 × 8 × 1024 = 16384-byte packages.
        long packageSize = NetworkUtils.PACKAGE_SIZE_COEFFICIENT * 8 * 1024;
        if (TextUtils.isEmpty(filePath)) {
            // With no path there is nowhere to write, so the download fails at once through the
            // refused-confirmation path, which also sets stopped.
            onConfirmResult(false, fileId);
            return;
        }
        File file = new File(filePath);
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // Append mode keeps the bytes already on disk, so the file length, not the stored
            // count, decides where to resume.
            fileOutputStream = new FileOutputStream(file, true);
            receiveSize = (int) file.length();
        } catch (Exception e) {
            e.printStackTrace();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_FILE).
                    content("开始下载文件失败，filePath=" + filePath)
                    .stack(e));
            onConfirmResult(false, fileId);
            return;
        }

        //校验文件大小是否 和上次传输大小相符
        if (mInfo.getTransferredSize() != receiveSize) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_FILE).
                    content("开始下载文件，传输大小和文件大小不匹配，filePath="
                            + filePath));
        }
        // If the file already holds at least fileSize bytes, no request is sent and the attachment
        // is marked transferred. Otherwise the server is asked for bytes from receiveSize up to
        // fileSize.
        if (receiveSize >= fileSize) {
            //跳过已下载
            onFileDownloadOk();
        } else {
            sendRequest(new StartBroker(fileId, receiveSize, fileSize, packageSize));
        }
    }

    private void closeStream() {
        if (fileOutputStream != null) {
            try {
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_FILE).
                        content("开始下载文件，传输大小和文件大小不匹配，filePath="
                                + filePath)
                        .stack(e).level(ErrLevel.ERROR));
            }
            fileOutputStream = null;
        }
    }

    /**
     * Handles one chunk from the server. The stopped check also keeps a chunk away from a stream
     * closed by stopDownload or never opened because startDownload failed, since both set stopped.
     */
    synchronized void receiveData(byte[] data) {
        if (stopped) {
            return;
        }
        try {
            fileOutputStream.write(data);
        } catch (Exception e) {
            ZLog.D("download receive data fail:" + fileId);
            //自动调速（文件读取、写入失败）
            NetworkUtils.resetDataTransMulti();

            // A write failure fails the whole download: stopped is set and the listener is told,
            // so later chunks are dropped.
            onConfirmResult(false, fileId);
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_FILE)
                    .content("接收文件异常,fileId=" + fileId)
                    .stack(e).level(ErrLevel.ERROR));
            return;
        }
        receiveSize +=data.length;
        ZLog.D("download receiveSize:" + receiveSize + " fileSize:" + fileSize + " fileId:" + fileId);
        mInfo.setTransferredSize(receiveSize);
        receiveCount++;
        //发送确认信息
        if (receiveCount == 5) {
            //发送确认消息
            ZLog.D("download send confirm");
            // Every fifth chunk confirms the running byte count. For example, after five chunks of
            // 16384 bytes it confirms 81920, and the counter starts over.
            sendRequest(new ConfirmBroker(fileId, receiveSize));
            receiveCount = 0;
        }
        // Reaching or passing fileSize completes the download; until then, each chunk saves its
        // progress through updateAttachment.
        if (receiveSize >= fileSize) {
            ZLog.D("download receiveSize:" + receiveSize + " fileSize:" + fileSize + " fileId:" + fileId);
            onFileDownloadOk();
        } else {
            //没下载完 更新下
            ZHClientBlack.service(AttachmentService.class).updateAttachment(mInfo);
        }
    }

    /**
     * 停止下载：PAUSED保留已收数据（再次下载时从文件长度续传），FAILED为中断。已完成或已停止时返回false
     */
    synchronized boolean stopDownload(AttachmentStatus status) {
        // Refuses when already stopped or when every byte has arrived, so a finished download is
        // never marked paused or failed.
        if (stopped || receiveSize >= fileSize) {
            return false;
        }
        stopped = true;
        closeStream();
        mInfo.setStatus(status);
        mInfo.setTransferredSize(receiveSize);
        ZHClientBlack.service(AttachmentService.class).updateAttachment(mInfo);
        return true;
    }

    private void onFileDownloadOk() {
        closeStream();
        mInfo.setStatus(AttachmentStatus.TRANSFERRED);
        mInfo.setTransferredSize(mInfo.getSize());
        ZHClientBlack.service(AttachmentService.class).updateAttachment(mInfo);
        listener.onDownloadSuccess(this.mInfo);
    }

    /**
     * Only a refusal matters here. A success changes nothing, and a refusal after a stop is
     * ignored, so the listener hears of the failure once.
     */
    @Override
    public synchronized void onConfirmResult(boolean isSucc, String saveFileId) {
        if (!isSucc && !stopped) {
            stopped = true;
            closeStream();
            mInfo.setStatus(AttachmentStatus.FAILED);
            ZHClientBlack.service(AttachmentService.class).updateAttachmentStatus(mInfo);
            listener.onDownloadFailed(this.mInfo);
        }
    }

    /**
     * hasNext false ends the download as failed. Otherwise the download is marked transferring and
     * the resume point is saved, unless it is already transferred or the sizes already match.
     */
    @Override
    public synchronized void onStartResult(boolean hasNext, String fileID) {
        if (stopped) {
            return;
        }
        if (!hasNext) {
            closeStream();
            mInfo.setStatus(AttachmentStatus.FAILED);
            ZHClientBlack.service(AttachmentService.class).updateAttachmentStatus(mInfo);
            listener.onDownloadFailed(this.mInfo);
        } else {
            if (mInfo.getStatus() != AttachmentStatus.TRANSFERRED && mInfo.getSize() != receiveSize) {
                mInfo.setStatus(AttachmentStatus.TRANSFERRING);
                mInfo.setTransferredSize(receiveSize);
                ZHClientBlack.service(AttachmentService.class).updateAttachment(mInfo);
            }
        }
    }

    /**
     * The attachment is marked failed, but the listener gets the separate not-exist callback
     * instead of onDownloadFailed.
     */
    @Override
    public synchronized void onStartNotExist(String startFileId) {
        if (stopped) {
            return;
        }
        closeStream();
        mInfo.setStatus(AttachmentStatus.FAILED);
        ZHClientBlack.service(AttachmentService.class).updateAttachmentStatus(mInfo);
        listener.onDownloadNotExist(mInfo);
    }

    private void sendRequest(ZHBroker broker) {
        ZHClientBlack.service(SystemService.class).sendRequest(broker);
    }
}
