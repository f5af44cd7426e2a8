package com.meltara.zh.sdk.im.protocol.message.data;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 文件上传（TCP分包）
 * <p>
 * Method 21, the file-data method whose event 34 carries download chunks. Upload takes two
 * requests, both naming the file by the string header 18:
 * <ul>
 * <li>event 31, start: H19 = file size. The answer gives H22 = the bytes the server already holds,
 * where sending resumes; or, when it already has the whole file, H10 = 1 with H20 = the masked
 * file id and H21 = the token.</li>
 * <li>event 32, one chunk: H22 = its offset, the bytes in bodies of at most 65535 each. The answer
 * to the chunk that completes the file carries H20 and H21 as above.</li>
 * </ul>
 */
public abstract class DataUploadBroker {
    private static final byte METHOD_DATA = 21;
    private static final byte EVENT_UPLOAD_START = 31;
    private static final byte EVENT_UPLOAD_TRANS = 32;
    private static final int MAX_BODY_SIZE = 65535;

    /**
     * 服务器可从serverPos处续传
     */
    public abstract void onUploadStart(String fileId, int serverPos);

    /**
     * 服务器已有该文件
     */
    public abstract void onFileExist(String fileId, String fileIdMasked, String token);

    /**
     * 一个分包已确认；文件完成时fileId与token非空
     */
    public abstract void onUploadProcess(String startFileId, String fileId, String token);

    public abstract void onUploadFailed(String fileId);

    /**
     * 开始上传
     */
    public class StartBroker extends ZHBroker {
        private String fileId;
        private long fileSize;

        public StartBroker(String fileId, long fileSize) {
            this.fileId = fileId;
            this.fileSize = fileSize;
        }

        @Override
        public CinRequest createRequest() {
            CinRequest request = new CinRequest(METHOD_DATA);
            request.addHeader(new CinHeader((byte) 13, EVENT_UPLOAD_START));
            request.addHeader(new CinHeader((byte) 18, fileId));
            request.addHeader(new CinHeader((byte) 19, fileSize));
            return request;
        }

        @Override
        public void onResponseOk(CinResponse response) {
            if (response.getInt64Header((byte) 10, 0L) == 1L) {
                onFileExist(fileId, response.getStringHeader((byte) 20, null),
                        response.getStringHeader((byte) 21, null));
            } else {
                onUploadStart(fileId, (int) response.getInt64Header((byte) 22, 0L));
            }
        }

        @Override
        public void onRespNotOk(byte status, CinResponse response) {
            onUploadFailed(fileId);
        }
    }

    /**
     * 上传一个分包
     */
    public class TransBroker extends ZHBroker {
        private String fileId;
        private byte[] data;
        private long offset;

        public TransBroker(String fileId, byte[] data, long offset) {
            this.fileId = fileId;
            this.data = data;
            this.offset = offset;
        }

        @Override
        public CinRequest createRequest() {
            CinRequest request = new CinRequest(METHOD_DATA);
            request.addHeader(new CinHeader((byte) 13, EVENT_UPLOAD_TRANS));
            request.addHeader(new CinHeader((byte) 18, fileId));
            request.addHeader(new CinHeader((byte) 22, offset));
            // A body holds at most 65535 bytes, so a larger chunk goes in several bodies, which
            // the receiver joins in order.
            for (int start = 0; start < data.length; start += MAX_BODY_SIZE) {
                int len = Math.min(MAX_BODY_SIZE, data.length - start);
                byte[] part = new byte[len];
                System.arraycopy(data, start, part, 0, len);
                request.addBody(new CinBody(part));
            }
            return request;
        }

        @Override
        public void onResponseOk(CinResponse response) {
            onUploadProcess(fileId, response.getStringHeader((byte) 20, null),
                    response.getStringHeader((byte) 21, null));
        }

        @Override
        public void onRespNotOk(byte status, CinResponse response) {
            onUploadFailed(fileId);
        }
    }
}
