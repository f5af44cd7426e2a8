package com.meltara.zh.sdk.im.protocol.message.data;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 文件下载（TCP分包）
 * <p>
 * Method 21, file named by the string header 18:
 * <ul>
 * <li>event 33, start: H22 = offset to send from, H19 = file size, H20 = chunk size. 0x80 means
 * the server starts pushing; 0x84 means it has no such file.</li>
 * <li>the server then pushes each chunk as method 21, event 34, H18 = file id, H22 = the chunk's
 * offset, the bytes in bodies (DataReceiver).</li>
 * <li>event 35, confirm: H22 = the bytes received so far, sent after every fifth chunk.</li>
 * </ul>
 */
public abstract class DataDownloadBroker {
    private static final byte METHOD_DATA = 21;
    private static final byte EVENT_DOWNLOAD_START = 33;
    private static final byte EVENT_DOWNLOAD_CONFIRM = 35;
    /**
     * 服务器无此文件
     */
    private static final byte STATUS_NOT_EXIST = (byte) 0x84;

    /**
     * 开始下载结果；hasNext为false时下载失败
     */
    public abstract void onStartResult(boolean hasNext, String fileID);

    /**
     * 服务器无此文件
     */
    public abstract void onStartNotExist(String startFileId);

    /**
     * 确认结果
     */
    public abstract void onConfirmResult(boolean isSucc, String saveFileId);

    /**
     * 开始下载
     */
    public class StartBroker extends ZHBroker {
        private String fileId;
        private long offset;
        private long fileSize;
        private long packageSize;

        public StartBroker(String fileId, long offset, long fileSize, long packageSize) {
            this.fileId = fileId;
            this.offset = offset;
            this.fileSize = fileSize;
            this.packageSize = packageSize;
        }

        @Override
        public CinRequest createRequest() {
            CinRequest request = new CinRequest(METHOD_DATA);
            request.addHeader(new CinHeader((byte) 13, EVENT_DOWNLOAD_START));
            request.addHeader(new CinHeader((byte) 18, fileId));
            request.addHeader(new CinHeader((byte) 22, offset));
            request.addHeader(new CinHeader((byte) 19, fileSize));
            request.addHeader(new CinHeader((byte) 20, packageSize));
            return request;
        }

        @Override
        public void onResponseOk(CinResponse response) {
            onStartResult(true, fileId);
        }

        @Override
        public void onRespNotOk(byte status, CinResponse response) {
            if (status == FAILED_TYPE_NOT_OK && response != null && response.isResponseCode(STATUS_NOT_EXIST)) {
                onStartNotExist(fileId);
            } else {
                onStartResult(false, fileId);
            }
        }
    }

    /**
     * 确认已收字节数
     */
    public class ConfirmBroker extends ZHBroker {
        private String fileId;
        private long receiveSize;

        public ConfirmBroker(String fileId, long receiveSize) {
            this.fileId = fileId;
            this.receiveSize = receiveSize;
        }

        @Override
        public CinRequest createRequest() {
            CinRequest request = new CinRequest(METHOD_DATA);
            request.addHeader(new CinHeader((byte) 13, EVENT_DOWNLOAD_CONFIRM));
            request.addHeader(new CinHeader((byte) 18, fileId));
            request.addHeader(new CinHeader((byte) 22, receiveSize));
            return request;
        }

        @Override
        public void onResponseOk(CinResponse response) {
            onConfirmResult(true, fileId);
        }

        @Override
        public void onRespNotOk(byte status, CinResponse response) {
            onConfirmResult(false, fileId);
        }
    }
}
