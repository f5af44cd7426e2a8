/*
 * Uploads one file in batches of up to five chunks. startUpload announces the file. The server
 * then answers through onFileExist, which finishes at once; through onUploadFailed; or through
 * onUploadStart with the offset it holds, after which the file is opened, skipped to that offset
 * and send() pushes a batch of TransBrokers. Each ack reaches onUploadProcess and lowers mCount.
 * The ack that brings it to zero either finishes the upload or starts the next batch. The listener
 * hears start, progress, success and failure.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.data;

import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.net.NetworkUtils;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.protocol.ZHBroker;
import com.meltara.zh.sdk.im.protocol.message.data.DataUploadBroker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 文件上传请求封装
 *
 */
public class DataUploadReq extends DataUploadBroker {
    private String fileId;

    private long fileSize;

    private FileInputStream fileInputStream;

    private String filePath;

    private long sendSize = 0;

    /**
     * Recomputed in initStream, so each start uses the coefficient in force at that moment.
     * getData shortens only a local copy for the last chunk.
     */
    private int packageSize = NetworkUtils.PACKAGE_SIZE_COEFFICIENT * 8 * 1024;

    /**
     * Outstanding acks: send() adds each batch's chunk count after sending it, and each ack
     * subtracts one, so the count can go below zero when acks overtake the addition.
     */
    private AtomicInteger mCount = new AtomicInteger(0);

    private IUploadListener listener;

    /**
     * Chunks sent and acks received. Success needs the two to be equal, so no chunk is left
     * unacknowledged.
     */
    private int sendCount = 0;

    private int responseCount = 0;

    /**
     * The masked id and token of the ack that completed the file, for send() to finish with.
     */
    private String doneFileId;

    private String doneToken;

    public DataUploadReq(String fileId, long fileSize, String filePath, IUploadListener listener) {
        this.fileId = fileId;
        this.fileSize = fileSize;
        this.filePath = filePath;
        this.listener = listener;
    }

    public void startUpload() {
        sendRequest(new StartBroker(fileId, fileSize));
    }

    private void initStream(int serverPos) {
        ZLog.D("upload package size coefficient:" + NetworkUtils.PACKAGE_SIZE_COEFFICIENT);
        packageSize = NetworkUtils.PACKAGE_SIZE_COEFFICIENT * 8 * 1024;
        if (fileInputStream == null) {
            File file = new File(filePath);
            // The file must exist with exactly the announced size. Otherwise the upload fails and
            // no stream is opened, which onUploadStart checks.
            if (!file.exists() || file.length() != fileSize) {
                onUploadFailed(fileId);
                return;
            }
            try {
                fileInputStream = new FileInputStream(file);
            } catch (Exception e) {
                e.printStackTrace();
                onUploadFailed(fileId);
                return;
            }
        }
        // Resumes at the server's offset. For example, with 20000 bytes and serverPos 16384, the
        // first 16384 bytes are skipped and progress 16384 is reported. serverPos 0 starts from
        // the beginning.
        if (serverPos > 0 && serverPos <= fileSize) {
            try {
                fileInputStream.skip(serverPos);
            } catch (Exception e) {
                e.printStackTrace();
                onUploadFailed(fileId);
                return;
            }
            sendSize = serverPos;
        }
        if (sendSize > 0 && serverPos < fileSize) {
            listener.onUploadProgress(fileId, sendSize);
        }
        ZLog.D("upload fileSize:" + fileSize + ",fileId:" + fileId);
    }

    private synchronized void closeStream() {
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileInputStream = null;
        }
    }

    /**
     * Returns null once every byte is sent, closing the stream. The last chunk is cut to the bytes
     * left: 20000 bytes in 8192-byte packages give chunks of 8192, 8192 and 3616.
     */
    private byte[] getData() throws IOException {
        int packageSize = this.packageSize;
        if (sendSize == fileSize) {
            closeStream();
            return null;
        } else if (sendSize >= fileSize - packageSize) {
            if (fileSize % packageSize == 0 && fileSize > sendSize) {
                packageSize = (int) (fileSize - sendSize);
            } else {
                packageSize = (int) (fileSize - sendSize);
            }
        }
        byte[] data = new byte[packageSize];
        synchronized (this) {
            if (fileInputStream != null) {
                fileInputStream.read(data);
            }
            return data;
        }
    }

    private void send() {
        int count;
        // The loop repeats only when adding the batch brings mCount back to zero, meaning every
        // ack for it already arrived. For example, five early acks leave -5, and adding 5 gives 0,
        // so the next batch goes out from here rather than from an ack.
        do {
            count = 0;
            // Each chunk is tagged with its offset, and a null from getData ends the batch early.
            for (; count < 5; count++) {
                try {
                    byte[] data = getData();
                    if (data == null) {
                        break;
                    } else {
                        sendRequest(new TransBroker(fileId, data, sendSize));
                        sendSize += data.length;
                        //发送次数计数器加1
                        sendCount++;
                    }
                } catch (Exception e) {
                    //自动调速（文件读取、写入失败）
                    NetworkUtils.resetDataTransMulti();

                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_FILE)
                            .content("上传文件异常，fileID=" + fileId)
                            .stack(e));
                    onUploadFailed(fileId);
                    return;
                }
            }
        } while (count != 0 && mCount.addAndGet(count) == 0);
        // When every ack came in before its batch was counted, no ack is left to finish the
        // upload once nothing is left to send, so it finishes here.
        if (count == 0 && sendSize == fileSize && mCount.get() == 0 && responseCount == sendCount) {
            onFileUploadOk(doneFileId, doneToken);
        }
    }

    /**
     * Counts the ack under the lock and remembers the masked id and token from whichever ack
     * carries them.
     */
    @Override
    public void onUploadProcess(String startFileId, String fileId, String token) {
        synchronized (this) {
            responseCount++;
            if (fileId != null) {
                doneFileId = fileId;
                doneToken = token;
            }
        }
        ZLog.D("upload fileId:" + startFileId + ",responseCount:" + responseCount + ",sendCount:" + sendCount);
        // Only the ack that clears the outstanding count acts. It finishes when everything has
        // been sent and acknowledged; otherwise it reports progress and sends the next batch.
        if (mCount.decrementAndGet() == 0) {
            if (sendSize == fileSize && responseCount == sendCount) {
                ZLog.D("upload fileId:" + startFileId + ",responseCount:" + responseCount + ",sendCount:" + sendCount);
                onFileUploadOk(doneFileId, doneToken);
            } else {
                listener.onUploadProgress(startFileId, sendSize);
                send();
            }
        }
    }

    @Override
    public void onUploadStart(String fileId, int serverPos) {
        try {
            // Set before initStream, which sets it again after skipping. A failure still reports
            // this position, or 0 when it is past fileSize.
            sendSize = serverPos > fileSize ? 0 : serverPos;
            initStream(serverPos);
            // initStream already reported the failure when it left no stream, so nothing more is
            // done here.
            if (fileInputStream == null) {
                return;
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_FILE)
                    .content("开始上传文件异常，fileID=" + fileId + "serverPos=" + serverPos).stack(e));
            ZLog.D("upload exception:" + e.toString());
            onUploadFailed(fileId);
            return;
        }
        listener.onUploadStart(fileId, sendSize);
        send();
    }

    /**
     * Finishes at once with the given masked id and token, without opening or reading the file.
     */
    @Override
    public void onFileExist(String fileId, String fileIdMasked, String token) {
        onFileUploadOk(fileIdMasked, token);
    }

    private void onFileUploadOk(String fileIdMasked, String token) {
        closeStream();
        listener.onUploadSuccess(fileId, sendSize, fileIdMasked, token);
    }

    @Override
    public void onUploadFailed(String fileId) {
        closeStream();
        listener.onUploadFailed(fileId, sendSize);
    }

    private void sendRequest(ZHBroker broker) {
        ZHClientBlack.service(SystemService.class).sendRequest(broker);
    }
}
