/*
 * Downloads message attachments and avatars over HTTP and stores each attachment's progress and
 * final status through AttachmentService. appendDownload registers the file id as a running task.
 * It then either finishes at once when a complete file is already on disk or hands off to one of
 * three routes: a single image fetch re-encoded as JPEG, a resumable gateway download written in
 * place, or a resumable video download written to a temp file and renamed at the end. Unless
 * stopped, each attachment route ends in onDownloadSuccess, onDownloadFailed or onDownloadOverdue,
 * which persist the attachment, drop the task and then call the callback. stopDownload only
 * records a request, and the read loops act on it between chunks.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.encrypt.MD5;
import com.meltara.zh.sdk.baselib.utils.net.NetworkUtils;
import com.meltara.zh.sdk.frame.http.HttpHandler;
import com.meltara.zh.sdk.frame.http.IHttpReq;
import com.meltara.zh.sdk.frame.http.IHttpResult;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 基于http协议的下载
 */
public class HttpDataTransAssist {

    private static final String TAG = "HttpDataTransAssist";
    private static final String TAG_DOWNLOAD = TAG + "_DOWNLOAD";

    /**
     * Set once initDataMulti has run the NetworkUtils setup, so later calls skip it.
     */
    private boolean hasInit = false;
    /**
     * File ids of running downloads, added by appendDownload and removed on success, failure,
     * expiry or stop; isTransferring and stopDownload read it. A Vector keeps duplicates, so
     * appending the same id twice adds two entries and each finish removes only one.
     */
    private Vector<String> mDownloadSet = new Vector<>();

    /**
     * Downloads asked to stop, file id -> the status to leave (PAUSED or FAILED); the read loop
     * stops at its next chunk, keeping what it wrote, and calls no callback.
     */
    private ConcurrentHashMap<String, AttachmentStatus> mStopHash = new ConcurrentHashMap<>();

    /**
     * ecs下载时，每写入这么多字节(乘以系数)更新一次进度
     */
    private static final int ECS_PACK_SIZE = 40 * 1024;

    /**
     * Called at the start of both public download entry points, so the setting is applied before
     * the first request is built.
     */
    private void initDataMulti() {
        if (!hasInit) {
            NetworkUtils.setDataTransMulti(ZHClientBlack.getAppContext());
            hasInit = true;
        }
    }

    /**
     * 附件下载，在消息界面，要判断是否已经存在了下载任务
     *
     * @param attachment
     * @param callback   不要判空，不要判空，不要判空，重要事情说三遍。
     */
    public void appendDownload(final AttachmentInfo attachment, final ResultCallback<Void> callback) {
        initDataMulti();
        // Rejected input is never registered as a task, so isTransferring stays false for it.
        if (attachment == null || TextUtils.isEmpty(attachment.getFileId()) || TextUtils.isEmpty(attachment.getPath())) {
            callback.onFailed(201054, "附件下载参数错误");
            return;
        }
        // The id is registered before the on-disk check and the route choice, so every later
        // branch, including the immediate success and the no-route failure, passes through a
        // handler that removes it again.
        mDownloadSet.add(attachment.getFileId());
        File file = new File(attachment.getPath());
        // A file counts as complete only when the expected size is known and matches exactly; with
        // a size of 0 a route is always chosen. Example: size 5000 and a 5000-byte file finish
        // without a request, but a 4000-byte file goes on to a route.
        if (file.exists() && attachment.getSize() > 0 && file.length() == attachment.getSize()) {
            //已经存在了的
            attachment.setStatus(AttachmentStatus.TRANSFERRED);
            onDownloadSuccess(attachment, callback);
            return;
        }
        // Order matters: a type 6 attachment without a gateway URL skips the video route, fails
        // the type 5 check and ends in the no-route failure below.
        if (attachment.getType() == 6 && !TextUtils.isEmpty(attachment.getGatewayUrl())) {
            //视频支持断点下载
            startDownloadVideo(attachment, callback);
        } else if (attachment.getType() == 5) {
            //直接通过地址下载图片
            startDownloadCDN(attachment, callback);
        } else if (!TextUtils.isEmpty(attachment.getGatewayUrl())) {
            //支持断点下载的，使用ecs做下载
            startDownloadECS(attachment, callback);
        } else {
            // No route applies, so the task fails with the status it already had.
            this.onDownloadFailed(attachment, callback);
        }
        Log.i(TAG_DOWNLOAD, "append fileId: " + attachment.getFileId() + ",total: " + attachment.getSize() + ",count: " + mDownloadSet.size());
    }


    /**
     * @param avatarId  请传入服务端的id
     * @param avatarUrl
     * @param callback  byte[] avatar
     */
    public void downloadAvatar(final String avatarId, final String avatarUrl, final ResultCallback<byte[]> callback) {
        // Avatar downloads are not added to the task set, so they cannot be stopped and
        // isTransferring does not report them.
        initDataMulti();
        IHttpReq req = HttpHandler.inst().get(avatarUrl);
        // The avatar id travels in the CMB_UINFO header, the same header the gateway routes fill
        // with the file id.
        req.addHeader("CMB_UINFO", avatarId);
        req.enqueue(new IHttpResult() {
            @Override
            public void onSuccess(ResponseBody response, int code) {
                if (code == 200) {
                    InputStream inputStream = null;
                    try {
                        inputStream = response.byteStream();
                        Log.i(TAG_DOWNLOAD, "content-length: " + response.contentLength());
                        byte[] sBytes = new byte[512];
                        int len;
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        while ((len = inputStream.read(sBytes)) != -1) {
                            outputStream.write(sBytes, 0, len);
                        }
                        byte[] bytes = outputStream.toByteArray();// 普通的文件不会很大，这里不做大文件处理。
                        // A body that parses as JSON with an integer Code field is treated as a
                        // server error; if parsing or the Code lookup throws, the bytes are passed
                        // on as the avatar. Example: a JSON body without a Code field reaches the
                        // catch below and is returned as image data.
                        try {
                            String jsonResult = new String(bytes);
                            JSONObject jsonObject = new JSONObject(jsonResult);
                            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_FILE)
                                    .content("ECS下载失败,AvatarId:" + avatarId + ",Url:" + avatarUrl + ",Resp:" + jsonResult));
                            // Code 1005 maps to 208005, so callers can tell an expired link apart
                            // from other failures, which get 208004.
                            if (jsonObject.getInt("Code") == 1005) {
                                //svr code:ECS_URL_EXPIRED=1005
                                callback.onFailed(208005, "文件已过期，无法下载！");
                            } else {
                                callback.onFailed(208004, "头像下载错误");
                            }
                        } catch (Exception e) {
                            //不是Json错误信息，当作头像数据回调成功
                            callback.onSuccess(bytes);
                        }
                    } catch (Exception e) {
                        callback.onFailed(208004, "头像下载异常");
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // Any status other than 200 fails without reading the body.
                    callback.onFailed(208004, "头像下载失败");
                }
            }

            @Override
            public void onFailed(String err) {
                callback.onFailed(208004, "头像下载失败");
            }
        });
    }

    /**
     * True from appendDownload until the task is removed by success, failure, expiry or a stop.
     */
    public boolean isTransferring(String fileId) {
        return mDownloadSet.contains(fileId);
    }

    /**
     * 停止下载任务，status为PAUSED（暂停）或FAILED（中断）。没有进行中的任务时返回false
     */
    public boolean stopDownload(String fileId, AttachmentStatus status) {
        // A stop is recorded only for an id still in the task set. The loop applies it at its next
        // chunk, and a download that finishes first clears it instead.
        if (TextUtils.isEmpty(fileId) || !mDownloadSet.contains(fileId)) {
            return false;
        }
        // A second call before the loop reacts replaces the earlier status.
        mStopHash.put(fileId, status);
        return true;
    }

    /**
     * True when the download was asked to stop: the attachment is left with the asked status and
     * the bytes written so far, and the task is removed.
     */
    private boolean stopIfAsked(AttachmentInfo info, long totalRead) {
        // Removing the entry consumes the request, so it stops this download only once.
        AttachmentStatus status = mStopHash.remove(info.getFileId());
        if (status == null) {
            return false;
        }
        info.setStatus(status);
        info.setTransferredSize(totalRead);
        ZHClientBlack.service(AttachmentService.class).updateAttachment(info);
        mDownloadSet.remove(info.getFileId());
        return true;
    }


    /**
     * Fetches an image in one request, decodes it and writes it to the attachment path re-encoded
     * as JPEG at quality 100, so the saved bytes are the re-encoded image, not the served bytes.
     * There is no resume, no progress update and no stop check.
     */
    private void startDownloadCDN(final AttachmentInfo info, final ResultCallback<Void> callback) {
        // The request URL is the file id itself, and no CMB_UINFO header is sent.
        IHttpReq req = HttpHandler.inst().get(info.getFileId());
        req.enqueue(new IHttpResult() {
            @Override
            public void onSuccess(ResponseBody response, int code) {
                FileOutputStream fos = null;
                try {
                    // The HTTP code is not checked. A body that does not decode gives a null
                    // bitmap, the compress call then throws, and control lands in the failure
                    // branch.
                    Bitmap bitmap = BitmapFactory.decodeStream(response.byteStream());
                    File file = new File(info.getPath());
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    info.setStatus(AttachmentStatus.TRANSFERRED);
                    onDownloadSuccess(info, callback);
                } catch (Exception e) {
                    info.setStatus(AttachmentStatus.FAILED);
                    onDownloadFailed(info, callback);
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

            @Override
            public void onFailed(String err) {
                info.setStatus(AttachmentStatus.FAILED);
                ZLog.D("fileId: " + info.getId() + "/path:" + info.getPath());
                onDownloadFailed(info, callback);
            }
        });
    }


    /**
     * 下载失败时，移除任务
     *
     * @param attachment
     * @param callback
     */
    private void onDownloadFailed(AttachmentInfo attachment, ResultCallback<Void> callback) {
        // Persist first, then drop the task and any pending stop, then call back, so the stored
        // status is current and isTransferring is already false when the callback runs.
        ZHClientBlack.service(AttachmentService.class).updateAttachment(attachment);
        mDownloadSet.remove(attachment.getFileId());
        // Clearing a stop that was asked after the last chunk keeps it from stopping a later
        // download of the same id.
        mStopHash.remove(attachment.getFileId());
        callback.onFailed(208004, "下载文件失败！");
        Log.i(TAG_DOWNLOAD, "failed fileId: " + attachment.getFileId() + ",total: " + attachment.getSize() + ",count: " + mDownloadSet.size());
    }


    /**
     * 文件已过期时，移除任务
     *
     * @param attachment
     * @param callback
     */
    private void onDownloadOverdue(AttachmentInfo attachment, ResultCallback<Void> callback) {
        // Same steps as onDownloadFailed, but reports 208005 for a link the server marked expired.
        ZHClientBlack.service(AttachmentService.class).updateAttachment(attachment);
        mDownloadSet.remove(attachment.getFileId());
        mStopHash.remove(attachment.getFileId());
        callback.onFailed(208005, "文件已过期，无法下载！");
        Log.i(TAG_DOWNLOAD, "overdue fileId: " + attachment.getFileId() + ",total: " + attachment.getSize() + ",count: " + mDownloadSet.size());
    }


    /**
     * 下载成功时，移除任务
     *
     * @param attachment
     * @param callback
     */
    private void onDownloadSuccess(AttachmentInfo attachment, ResultCallback<Void> callback) {
        ZHClientBlack.service(AttachmentService.class).updateAttachment(attachment);
        mDownloadSet.remove(attachment.getFileId());
        mStopHash.remove(attachment.getFileId());
        // Success carries no value; the result is the file at the attachment path.
        callback.onSuccess(null);
        Log.i(TAG_DOWNLOAD, "success fileId: " + attachment.getFileId() + ",total: " + attachment.getSize() + ",count: " + mDownloadSet.size());
    }


    /**
     * 使用ecs接口，请求文件流
     *
     * @param info
     * @param callback
     */
    private void startDownloadECS(final AttachmentInfo info, final ResultCallback<Void> callback) {
        // Gateway download written straight to the target path, resuming from the current file
        // length. TRANSFERRING is persisted before the request, progress every lenGap bytes, and
        // the final status by a finish handler.
        final File file = new File(info.getPath());
        long totalRead = 0;
        if (file.exists()) {
            totalRead = file.length();
        }
        if (info.getSize() > 0 && totalRead == info.getSize()) {
            //有估算值，且文件完整存在
            info.setStatus(AttachmentStatus.TRANSFERRED);
            onDownloadSuccess(info, callback);// 下载成功。
            return;
        } else if (totalRead > info.getSize()) {//异常情况处理：文件比预期要的更大，那些也不能要了
            file.delete();
            totalRead = 0;
        }

        IHttpReq req = HttpHandler.inst().get(info.getGatewayUrl());
        req.addHeader("CMB_UINFO", info.getFileId());
        // The range is open-ended. Example: 100 bytes on disk give RANGE bytes=100-.
        if (totalRead > 0) {
            //断点续传
            req.addHeader("RANGE", "bytes=" + totalRead + "-");
        }
        // The status is stored before the request is sent, so the record shows a running download
        // while the reply is awaited.
        info.setStatus(AttachmentStatus.TRANSFERRING);
        ZHClientBlack.service(AttachmentService.class).updateAttachment(info);
        // The anonymous callback can only capture an effectively final copy of the start offset;
        // it keeps its own counter from it.
        final long finalStart = totalRead;
        req.enqueue(new IHttpResult() {
            @Override
            public void onSuccess(ResponseBody response, int code) {
                // Only 200 and 206 are read; 206 is the partial reply to the range request.
                if (code == 200 || code == 206) {
                    long totalRead = finalStart;
                    InputStream is = null;
                    RandomAccessFile raf = null;
                    try {
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Mode rwd writes each chunk's content through to storage, and the file
                        // length left behind is the offset a later resume starts from.
                        raf = new RandomAccessFile(file, "rwd");
                        // Seeking to the start offset makes a 206 reply continue after the bytes
                        // already on disk.
                        raf.seek(totalRead);
                        is = response.byteStream();
                        // If the server ignored RANGE and returned the whole file, the part
                        // already on disk is skipped so the stream matches the seek position.
                        // Example: 100 of 300 bytes are present and a 200 reply carries all 300
                        // (or no length), so 100 bytes are skipped and writing resumes at offset 100.
                        if (totalRead > 0 && code == 200 && (response.contentLength() == info.getSize() || response.contentLength() < 0)) {
                            skipFully(is, totalRead);
                        }
                        Log.i(TAG_DOWNLOAD, "content-length: " + response.contentLength());
                        byte[] sBytes = new byte[1024];
                        int len;
                        int lenProcess = 0;
                        // Progress is saved once at least lenGap bytes have been written since the
                        // last save. Example: a coefficient of 1 gives 40960 bytes, which is 40
                        // full 1024-byte reads.
                        int lenGap = ECS_PACK_SIZE * NetworkUtils.PACKAGE_SIZE_COEFFICIENT;
                        boolean errorResp = false;
                        while ((len = is.read(sBytes)) != -1) {
                            // The stop check comes before the write, so the stored size counts
                            // only bytes on disk and the chunk just read is dropped.
                            if (stopIfAsked(info, totalRead)) {
                                return;
                            }
                            //ecs的下载，文件无效时是不报错误的，所以尝试把字节流解析成Json错误信息。
                            try {
                                // Every chunk, not only the first, is tried as a JSON error body;
                                // only a parse that yields an integer Code counts as an error, so
                                // ordinary file data falls through to the write.
                                String jsonResult = new String(sBytes);
                                int respCode = new JSONObject(jsonResult).getInt("Code");
                                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_FILE)
                                        .content("ECS下载失败,FileId:" + info.getFileId() + ",Url:" + info.getGatewayUrl() + ",Resp:" + jsonResult));
                                if (respCode == 1005) {
                                    //svr code:ECS_URL_EXPIRED=1005
                                    info.setStatus(AttachmentStatus.FAILED);
                                    onDownloadOverdue(info, callback);
                                } else {
                                    info.setStatus(AttachmentStatus.FAILED);
                                    onDownloadFailed(info, callback);
                                }
                                // The flag keeps the success handler from running after the loop,
                                // since a failure handler has already reported.
                                errorResp = true;
                                break;
                            } catch (Exception e) {
                                //如果Json解析失败，就当作文件数据写入
                            }
                            raf.write(sBytes, 0, len);
                            lenProcess += len;
                            totalRead += len;
                            if (lenProcess >= lenGap) {
                                info.setStatus(AttachmentStatus.TRANSFERRING);
                                info.setTransferredSize(totalRead);
                                ZHClientBlack.service(AttachmentService.class).updateAttachment(info);
                                Log.i(TAG_DOWNLOAD, "ECS process fileId: " + info.getFileId() + ",transfer: " + totalRead);
                                lenProcess = 0;
                            }
                        }
                        // Reached when the stream ends; the stored size is the total bytes
                        // written, including the resumed part.
                        if (!errorResp) {
                            info.setStatus(AttachmentStatus.TRANSFERRED);
                            info.setTransferredSize(totalRead);
                            onDownloadSuccess(info, callback);
                        }
                    } catch (Exception e) {
                        // The transferred size is kept on failure, so the record reflects the
                        // bytes already on disk.
                        info.setStatus(AttachmentStatus.FAILED);
                        info.setTransferredSize(totalRead);
                        onDownloadFailed(info, callback);
                        e.printStackTrace();
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (raf != null) {
                                raf.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Other codes fail without touching the file, so any partial data stays for
                    // the next attempt.
                    info.setStatus(AttachmentStatus.FAILED);
                    onDownloadFailed(info, callback);
                }
            }

            @Override
            public void onFailed(String err) {
                info.setStatus(AttachmentStatus.FAILED);
                onDownloadFailed(info, callback);
            }
        });
    }

    /**
     * Skips exactly skip bytes unless the stream runs out, because one InputStream.skip call may
     * skip fewer. Example: skipping 100 with calls that return 60 and then 40 ends with totalSkip
     * at 0.
     */
    private void skipFully(InputStream ips, long skip) throws Exception {
        long totalSkip = skip;
        while (totalSkip > 0) {
            long skipLen = ips.skip(totalSkip);
            //注意：读取-1时会一直返回0
            if (skipLen <= 0) {
                // A zero or negative result ends the loop, so an exhausted stream cannot spin
                // forever; the remaining bytes are left unskipped.
                break;
            }
            totalSkip -= skipLen;
        }
    }

    /**
     * Returns 0 when no logged-in user is available; the id salts the temp file name in
     * startDownloadVideo.
     */
    public long getLoginUserId() {
        Result<ZHUser> userResult = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        long userId = 0;
        if (userResult.isSuc()) {
            userId = userResult.result().getId();
        }
        return userId;
    }

    /**
     * 使用ecs接口，请求文件流
     *
     * @param info
     * @param callback
     */
    private void startDownloadVideo(final AttachmentInfo info, final ResultCallback<Void> callback) {
        // Resumable download into a temp file beside the target. Unlike the gateway route,
        // progress is persisted after every chunk and an unknown size is taken from the reply.
        File file = new File(info.getPath());
        // The temp file sits beside the target, and its name comes from the path and the user id,
        // so different users do not share partial data. If the final file is missing or shorter
        // than the known size, the resume offset is taken from the temp file.
        final String tempPath = file.getParent() + "/" + MD5.getMD5Str(info.getPath(), this.getLoginUserId()) + ".temp";
        // Example: size 1000, no final file and a 400-byte temp file give totalRead 400. The final
        // file stays the offset source when the size is 0 or the file is at least the size.
        if (!file.exists() || (info.getSize() > 0 && file.length() < info.getSize())) {
            file = new File(tempPath);//重新设置file>>file+temp
        }
        long totalRead = file.length();
        long contentLength = info.getSize();
        if (contentLength > 0) {
            // The completeness and oversize checks need a known size. With size 0 no range is sent
            // below, so the whole file is requested.
            if (totalRead == contentLength) {
                //有估算值，且文件完整存在
                info.setStatus(AttachmentStatus.TRANSFERRED);
                onDownloadSuccess(info, callback);// 下载成功。
                return;
            } else if (totalRead > contentLength) {//异常情况处理：文件比预期要的更大，那些也不能要了
                file.delete();
                totalRead = 0;
            }
        }

        IHttpReq req = HttpHandler.inst().get(info.getGatewayUrl());
        req.addHeader("CMB_UINFO", info.getFileId());
        // Both ends are given. Example: 400 of 1000 bytes give RANGE bytes=400-1000.
        if (totalRead > 0 && contentLength > 0) {
            //断点下载模式，文件>>已下>>总大
            req.addHeader("RANGE", "bytes=" + totalRead + "-" + contentLength);
        }
        info.setStatus(AttachmentStatus.TRANSFERRING);
        ZHClientBlack.service(AttachmentService.class).updateAttachment(info);
        req.enqueue(new IHttpResult() {
            @Override
            public void onSuccess(ResponseBody response, int code) {
                // Any 2xx reply is read, not only 200 and 206.
                if (code >= 200 && code < 300) {
                    File tmpFile = new File(tempPath);
                    if (!tmpFile.getParentFile().exists()) {
                        tmpFile.getParentFile().mkdirs();
                    }
                    ZLog.D("Test>>onDownload>>" + tmpFile.getPath());
                    // Writing continues from the current length of the temp file, not from the
                    // offset computed before the request; a 200 reply is the whole file.
                    long totalRead = code == 200 ? 0 : tmpFile.length();
                    InputStream is = null;
                    RandomAccessFile raf = null;
                    try {
                        // A 200 reply carries the whole file, so its content length becomes the
                        // size; a 206 keeps the stored total, because its length covers only the
                        // remaining range.
                        if (info.getSize() <= 0 || code < 206) {
                            info.setSize(response.contentLength());
                        }
                        Log.i(TAG_DOWNLOAD, "content-length2: " + response.contentLength() + ":" + code);
                        // RandomAccessFile creates the temp file if it is missing, and the seek
                        // sets the write position to the offset chosen above.
                        raf = new RandomAccessFile(tmpFile, "rwd");
                        raf.seek(totalRead);
                        is = response.byteStream();
                        byte[] sBytes = new byte[10240];
                        int len;
                        while ((len = is.read(sBytes)) != -1) {
                            if (stopIfAsked(info, totalRead)) {
                                return;
                            }
                            raf.write(sBytes, 0, len);
                            totalRead += len;
                            // Progress is persisted after every read of up to 10240 bytes, one
                            // storage update per chunk.
                            info.setStatus(AttachmentStatus.TRANSFERRING);
                            info.setTransferredSize(totalRead);
                            ZHClientBlack.service(AttachmentService.class).updateAttachment(info);
                        }
                        // The temp file becomes the attachment file only after the whole stream is
                        // read, so a partial download never sits at the target path.
                        tmpFile.renameTo(new File(info.getPath()));
                        info.setStatus(AttachmentStatus.TRANSFERRED);
                        ZLog.D("Test>>onDownloadSuccess>>" + tmpFile.getPath());
                        onDownloadSuccess(info, callback);
                    } catch (Exception e) {
                        info.setStatus(AttachmentStatus.FAILED);
                        onDownloadFailed(info, callback);
                        e.printStackTrace();
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (raf != null) {
                                raf.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Non-2xx replies leave the temp file as it was, so a later attempt resumes
                    // from it.
                    info.setStatus(AttachmentStatus.FAILED);
                    onDownloadFailed(info, callback);
                }
            }

            @Override
            public void onFailed(String err) {
                info.setStatus(AttachmentStatus.FAILED);
                onDownloadFailed(info, callback);
            }
        });
    }
}
