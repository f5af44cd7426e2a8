package com.meltara.zh.sdk.im.logic.black.service.message;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.ContextUtil;
import com.meltara.zh.sdk.baselib.utils.file.FileUtils;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.Attachment;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IChatMsgHandler;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImagePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ShortVideoPayload;
import com.meltara.zh.sdk.im.utils.MsgLogUtil;
import com.vincent.videocompressor.VideoCompress;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.annotation.Observer;

@ZHService
@Observer("ChatMsgServiceImpl")
public class ChatMsgServiceImpl implements ChatMsgService, IChatMsgHandler {

    private boolean isAttachExist(final Attachment attachment, Map<Attachment, String> attachMap) {
        // A null attachment or an empty id gives false without any query.
        if (attachment != null && !TextUtils.isEmpty(attachment.getId())) {
            ZHResult<AttachmentInfo> attachmentResult = ZHClientBlack.service(AttachmentService.class)
                    .queryAttachmentById(attachment.getId());
            if (attachmentResult.isSuc()) {
                String attachmentPath = attachmentResult.result().getPath();
                if (!TextUtils.isEmpty(attachmentPath)) {
                    File attachmentFile = new File(attachmentPath);
                    // The method returns true only for an existing, non-empty file. It also
                    // records that file's path in attachMap.
                    if (attachmentFile.exists() && attachmentFile.length() > 0) {
                        attachMap.put(attachment, attachmentPath);
                        return true;
                    }
                }
            }
        }

        return false;
    }
    private boolean checkMergeAttachment(Attachment attachment) {
        if(attachment != null && !TextUtils.isEmpty(attachment.getFileId())){
            ZHResult<AttachmentInfo> result = ZHClientBlack.service(AttachmentService.class)
                    .queryAttachmentById(attachment.getId());
            // The fileId is checked for presence, but the lookup uses getId. The method returns
            // true only when the stored status is TRANSFERRED.
            if(result.isSuc() && (result.result().getStatus().equals(AttachmentStatus.TRANSFERRED))){
                return true;
            }
        }
        return false;
    }
    /**
     * 上传附件且发送消息实体
     */
    private void uploadAndSendMsg(Map<Attachment, String> attachMap, final ZHMessage message,
                                  final ResultCallback<Void> callback) {
        // step1:消息入库
        message.setStatus(MsgStatus.SENDING);
        // The message must be stored as SENDING before the stored-message notification and any
        // upload. If storing fails, the method returns at once.
        final ZHResult<Void> insertMsg = insertOrReplaceMessage(message);
        if (!insertMsg.isSuc()) {
            return;
        }
        // step2:消息入库成功，发送入库成功的通知
        GodsEye.global().publish(GodsEye.possessOn(message));
        // step3:发送附件
        if (attachMap.size() == 0) {
            // 无附件，直接发送消息实体
            sendMsgEntity(message, callback);
        } else {
            final List<Attachment> attachList = new ArrayList<>();
            final List<AttachmentInfo> attachInfos = new ArrayList<>();
            for (Attachment attachment : attachMap.keySet()) {
                attachList.add(attachment);
                AttachmentInfo attachInfo = new AttachmentInfo(attachment);
                attachInfo.setPath(attachMap.get(attachment));
                attachInfos.add(attachInfo);
            }
            // 短视频特殊处理
            if (message.getPayload().getType() != 277) {
                // Payloads of any type other than 277 go straight to upload. The 277 branch casts
                // the payload to ShortVideoPayload.
                uploadAttachments(attachMap, message, callback, attachList, attachInfos);
            } else {
                // 短视频封面、视频入库
                boolean insertSucc = true;
                for (AttachmentInfo attachInfo : attachInfos) {
                    attachInfo.setStatus(AttachmentStatus.TRANSFERRING);
                    // Using &= runs every insert even after one fails, and the result is checked
                    // once afterwards.
                    insertSucc &= ZHClientBlack.service(AttachmentService.class)
                            .insertOrReplaceAttachment(attachInfo).isSuc();
                }
                if (!insertSucc) {
                    ZHResult<ZHMessage> messageResult = justQueryMsgById(message.getTargetId(), message.getId());
                    // The status is read again first, so a message deleted in the meantime is not
                    // switched back to FAILED. The same check appears before each FAILED update
                    // below.
                    if (messageResult.isSuc() && messageResult.result().getStatus() != MsgStatus.DELETE) {
                        message.setStatus(MsgStatus.FAILED);
                        updateZHMessageStatus(MsgStatus.FAILED.getValue(), message.getTargetId(), message.getId(), 0);
                    }
                    callback.onFailed(201044,
                            "发送消息上传视频附件失败,msgId:" + message.getId() +
                                    ",targetID:" + message.getTargetId());
                    return;
                }

                // 区分视频与视频封面
                final AttachmentInfo video;
                final AttachmentInfo videoCover;
                // This branch expects exactly two entries, a video and a cover, or get(1) throws.
                // HashMap iteration order is not fixed, so the path suffix decides which entry is
                // the video.
                if (attachInfos.get(0).getPath().endsWith("mp4")) {
                    video = attachInfos.get(0);
                    videoCover = attachInfos.get(1);
                } else {
                    video = attachInfos.get(1);
                    videoCover = attachInfos.get(0);
                }

                // When both attachments already carry a gateway URL, nothing is uploaded and the
                // message entity is sent directly.
                if (!TextUtils.isEmpty(video.getGatewayUrl()) && !TextUtils.isEmpty(videoCover.getGatewayUrl())) {
                    sendMsgEntity(message, callback);
                } else {
                    // 当视频大小大于10m时，需要压缩视频，并且把压缩后的视频复制到对应的视频路径下
                    final ShortVideoPayload payload = (ShortVideoPayload) message.getPayload();
                    // 10 * 1024 * 1024 = 10485760 bytes. Compression runs only when the payload
                    // asks for it and the video is larger than that.
                    if (payload.isNeedCompress() && (new File(video.getPath())).length() > 10 * 1024 * 1024) {
                        // 将同一个视频生成的压缩视频复制到不同的video目录下
                        File[] compressFiles = new File(ContextUtil.DirectoryBuilder.DIR_DATA_FILE).listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                // The filter matches earlier outputs named "VID" + the hashCode of
                                // the source video path with an ".mp4" suffix. Compression writes
                                // to ".temp" and renames to ".mp4" only on success, so an
                                // unfinished output is never picked up here. The hashCode may be
                                // negative, for example "VID-12345...".
                                return null != name && name.endsWith(".mp4") && name.contains(
                                        "VID" + payload.getVideoPath().hashCode());
                            }
                        });
                        if (compressFiles != null && compressFiles.length > 0) {
                            try {
                                File file = new File(video.getPath());
                                file.delete();
                                FileUtils.copyFile(compressFiles[0].getAbsolutePath(), video.getPath());
                                // The file is read after the copy, so the size recorded is the
                                // size of the compressed copy.
                                video.setSize(file.length());
                                uploadAttachments(attachMap, message, callback, attachList, attachInfos);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            final String destPath =
                                    ContextUtil.DirectoryBuilder.DIR_DATA_FILE + "VID" + payload.getVideoPath().hashCode()
                                            + "_" + System.currentTimeMillis() + ".temp";
                            VideoCompress.compressVideoMedium(video.getPath(), destPath,
                                    new VideoCompress.CompressListener() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onSuccess() {
                                            final String destNewPath = destPath.replace(".temp", ".mp4");
                                            // A failed rename is treated like a failed
                                            // compression, and both attachments are marked FAILED.
                                            if((new File(destPath)).renameTo(new File(destNewPath))) {
                                                try {
                                                    File file = new File(video.getPath());
                                                    file.delete();
                                                    FileUtils.copyFile(destNewPath, video.getPath());
                                                    // The new size is written to both the AttachmentInfo
                                                    // and the payload's video, and both are stored
                                                    // before the upload, so the stored record matches
                                                    // the file that gets uploaded.
                                                    video.setSize(file.length());
                                                    ShortVideoPayload payload =
                                                            ((ShortVideoPayload) message.getPayload());
                                                    payload.getVideo().setSize(file.length());
                                                    ZHClientBlack.service(AttachmentService.class)
                                                            .insertOrReplaceAttachment(video);
                                                    updatePayload(message);

                                                    uploadAttachments(attachMap, message, callback, attachList, attachInfos);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }else {
                                                onFail();
                                            }
                                        }

                                        @Override
                                        public void onFail() {
                                            video.setStatus(AttachmentStatus.FAILED);
                                            ZHClientBlack.service(AttachmentService.class).updateAttachment(video);
                                            videoCover.setStatus(AttachmentStatus.FAILED);
                                            ZHClientBlack.service(AttachmentService.class).updateAttachment(videoCover);
                                        }

                                        @Override
                                        public void onProgress(float percent) {

                                        }
                                    });
                        }
                    } else {
                        uploadAttachments(attachMap, message, callback, attachList, attachInfos);
                    }
                }


            }
        }
    }

    private void uploadAttachments(Map<Attachment, String> attachMap, final ZHMessage message,
                                   final ResultCallback<Void> callback, final List<Attachment> attachList,
                                   final List<AttachmentInfo> attachInfos) {
        // The count starts at attachMap.size(), which equals attachInfos.size() because both lists
        // come from the same map.
        final AtomicInteger uploadSize = new AtomicInteger(attachMap.size());
        for (final AttachmentInfo attachInfo : attachInfos) {
            attachInfo.setStatus(AttachmentStatus.TRANSFERRING);
            ZHResult<Void> insertAttachmentInfo =
                    ZHClientBlack.service(AttachmentService.class)
                            .insertOrReplaceAttachment(attachInfo);
            if (!insertAttachmentInfo.isSuc()) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG)
                        .content("上传文件失败"));
                ZHResult<ZHMessage> messageResult = justQueryMsgById(message.getTargetId(), message.getId());
                if (messageResult.isSuc() && messageResult.result().getStatus() != MsgStatus.DELETE) {
                    message.setStatus(MsgStatus.FAILED);
                    updateZHMessageStatus(MsgStatus.FAILED.getValue(), message.getTargetId(), message.getId(), 0);
                }
                callback.onFailed(201044,
                        "发送消息上传文件失败,msgId:" + message.getId() +
                                ",targetID:" + message.getTargetId() + ",filePath" + attachInfo.getPath());
                // The break only stops further records and uploads. Uploads already started keep
                // running and may still call the callback.
                break;
            }
            Log.e("Test", "uploadAttachments>>>"+attachInfo.getFileId());
            ZHClientBlack.service(AttachmentService.class).uploadAttachment(attachInfo, new ResultCallback<Void>() {
                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    ZHResult<ZHMessage> messageResult = justQueryMsgById(message.getTargetId(), message.getId());
                    if (messageResult.isSuc() && messageResult.result().getStatus() != MsgStatus.DELETE) {
                        message.setStatus(MsgStatus.FAILED);
                        updateZHMessageStatus(MsgStatus.FAILED.getValue(), message.getTargetId(), message.getId(), 0);
                    }
                    callback.onFailed(201044,
                            "发送消息上传文件失败,msgId:" + message.getId() +
                                    ",targetID:" + message.getTargetId() + ",filePath" + attachInfo.getPath());
                }

                @Override
                public void onSuccess(Void data) {
                    // Every successful upload decrements the counter, and only the one that
                    // reaches zero sets the URLs and sends the message. For example, with two
                    // attachments the first success leaves 1 and the second leaves 0 and sends. A
                    // failed upload never decrements, so no send follows any failure on this path.
                    if (uploadSize.decrementAndGet() <= 0) {
                        // 给消息设置gateway及preSign的地址
                        boolean isUpdately = false;
                        // Index i pairs an Attachment with the AttachmentInfo built from it,
                        // because both lists were filled in the same pass over attachMap.keySet().
                        // Keep the two lists in the same order.
                        for (int i = 0; i < attachList.size(); i++) {
                            if (!TextUtils.isEmpty(attachInfos.get(i).getGatewayUrl())) {
                                attachList.get(i).setGatewayUrl(attachInfos.get(i).getGatewayUrl());
                                attachList.get(i).setPreSignUrl(attachInfos.get(i).getPreSignUrl());
                                isUpdately = true;
                            }
                        }
                        if (isUpdately) {
                            updatePayload(message);
                        }

                        // 判断登录状态
                        if (!(ZHClientBlack.service(SystemService.class).getLoginZHUser()).isSuc()) {
                            callback.onFailed(201045,
                                    "用户未登录");
                            return;
                        }

                        // 发送消息
                        sendMsgEntity(message, callback);
                    }
                }
            });
        }
    }

    private void sendMsgEntity(ZHMessage message, ResultCallback<Void> callback) {
        MsgWorker.sendMsg(MessageParser.format(message), callback);
    }

    @Override
    public void syncSendMsgEntities(final List<ZHMessage> messages,
                                    final ResultCallback<Void> callback) {
        Map<String, Map<Attachment, String>> attachMaps = new HashMap<>();
        for (ZHMessage message : messages) {
            // Attachments for every message are prepared before anything is sent. A null map for
            // any one message aborts the whole batch before any send.
            Map<Attachment, String> attachMap = handleMsgAttach(message, ResultCallback.EMPTY_CALLBACK);
            attachMaps.put(message.getId(), attachMap);
            if (attachMap == null) {
                callback.onFailed(201106, "按序发送消息参数错误");
                return;
            }
        }

        // isFailed is an array so the anonymous callback can change it. count is the index of the
        // message currently in flight.
        final boolean[] isFailed = {false};
        final Map<String, Map<Attachment, String>> finalAttachMaps = attachMaps;
        // Messages go out strictly one at a time: the next starts only after the previous one
        // reports back. A failure does not stop the sequence, and 201107 is reported at the end if
        // any message failed.
        ResultCallback<Void> callbackTemp = new ResultCallback<Void>() {
            int count = 0;

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                isFailed[0] = true;
                ZHMessage tempMessage = messages.get(count);
                if (tempMessage != null) {
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE)
                            .subType("03")
                            .target(tempMessage.getId())
                            .param(MsgLogUtil.getMessageParams(tempMessage))
                            .result("0"));
                }
                count++;
                if (count < messages.size()) {
                    ZHMessage msgTemp = messages.get(count);
                    uploadAndSendMsg(finalAttachMaps.get(msgTemp.getId()), msgTemp, this);
                } else {
                    callback.onFailed(201107, "按序发送消息，部分发送失败");
                }
            }

            @Override
            public void onSuccess(Void data) {
                ZHMessage tempMessage = messages.get(count);
                if (tempMessage != null) {
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE)
                            .subType("03")
                            .target(tempMessage.getId())
                            .param(MsgLogUtil.getMessageParams(tempMessage))
                            .result("1"));
                }
                count++;
                if (count < messages.size()) {
                    ZHMessage msgTemp = messages.get(count);
                    uploadAndSendMsg(finalAttachMaps.get(msgTemp.getId()), msgTemp, this);
                } else {
                    if (isFailed[0]) {
                        callback.onFailed(201107, "按序发送消息，部分发送失败");
                    } else {
                        callback.onSuccess(null);
                    }
                }
            }
        };
        // messages must not be empty, because index 0 is read here.
        uploadAndSendMsg(attachMaps.get(messages.get(0).getId()), messages.get(0), callbackTemp);
    }


    private ZHResult<Map<Attachment, String>> createImageAttach(ImagePayload payload, String key) {
        createDir(key);
        Attachment thumb = payload.getThumb();
        Attachment file = payload.getFile();
        Attachment origin = payload.getOrigin();
        // At least one of the thumbnail and the large image must be present. The original is
        // optional.
        if (thumb == null && file == null) {
            return new ZHResult<>(4, "缩略图和大图附件均为空");
        }
        Map<Attachment, String> result = new HashMap<>();

        // 处理缩略图
        int transferCode = -1;
        if (thumb != null) {
            transferCode = handleAttachTransfer(key, thumb, result);
        }

        // 处理大图
        int fileTransferCode = -1;
        if (file != null) {
            fileTransferCode = handleAttachTransfer(key, file, result);
        }

        // 处理原图
        int originTransferCode = -1;
        if (null != origin) {
            originTransferCode = handleAttachTransfer(key, origin, result);
        }

        // 处理附件错误
        if (transferCode == 1 || fileTransferCode == 1 || originTransferCode == 1) {
            return new ZHResult<>(1, "发送的图片附件中有fileId为null的情况");

        }

        // 缩略图或大图附件本地已存在
        if (transferCode == 2 || fileTransferCode == 2) {
            return new ZHResult<>(result);
        }

        // 本地没有附件，需从src生成
        String srcPath = payload.getSrcPath();
        if (TextUtils.isEmpty(srcPath)) {
            return new ZHResult<>(5, "附件src为空");
        }

        // 读取图片旋转角度
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(srcPath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_NEW_IMAGE)
                    .content("创建图片消息IO异常")
                    .stack(e));
        }
        ZLog.D(srcPath);



        // 压缩生成附件
        ZHResult<Map<Attachment, String>> thumbRet = createThumb(key, payload, srcPath, degree);
        ZHResult<Map<Attachment, String>> bigRet = createBig(key, payload, srcPath, degree);
        boolean createSuccess = thumbRet.isSuc() && bigRet.isSuc();
        ZHResult<Map<Attachment, String>> originRet = null;
        // 如果使用原图，则生成原图
        if(payload.isOrigin()) {
            // At 0 degrees the original file is copied unchanged. Any other angle re-encodes it
            // rotated.
            if (degree == 0) {
                // 当图片无需旋转时，直接拷贝原图
                originRet = copyOrigin(payload, key);
                createSuccess = createSuccess && originRet.isSuc();
            } else {
                // 当图片需要旋转时按照指定角度将图片压缩生成原图
                originRet = createOrigin(key, payload, srcPath, degree);
                createSuccess = createSuccess && originRet.isSuc();
            }
        }
        // Every product that was required must succeed. Otherwise all partial results are
        // discarded.
        if (createSuccess) {
            if (null != thumbRet.result()) {
                result.putAll(thumbRet.result());
            }
            if (null != bigRet.result()) {
                result.putAll(bigRet.result());
            }
            if(null != originRet && null != originRet.result()){
                result.putAll(originRet.result());
            }
            return new ZHResult<>(result);
        } else {
            return new ZHResult<>(9, "处理图片附件失败");
        }
    }

    private ZHResult<Map<Attachment, String>> createShortVideoAttach(ShortVideoPayload payload, String key) {
        createDir(key);
        Attachment file = payload.getFile();
        Attachment video = payload.getVideo();
        // Both the cover and the video are required.
        if (file == null || video == null) {
            return new ZHResult<>(10, "附件为空");
        }

        Map<Attachment, String> result = new HashMap<>();
        int videoSuc = handleAttachTransfer(key, video, result);
        int coverSuc = handleAttachTransfer(key, file, result);

        // 处理附件后错误
        if (coverSuc == 1 ||
                videoSuc == 1) {
            return new ZHResult<>(1, "发送的视频附件中有fileId为null的情况");
        }

        // 短视频附件均已存在
        if (videoSuc == 2 && coverSuc == 2) {
            return new ZHResult<>(result);
        }

        // 本地没有附件，从视频及封面源文件复制
        if (TextUtils.isEmpty(payload.getVideoPath())) {
            return new ZHResult<>(5, "发送视频消息videoPath为空");
        }
        // The target paths use the same key + name form as handleAttachTransfer, with no separator
        // added.
        String coverPath = key + file.getName();
        String videoPath = key + video.getName();
        try {
            FileUtils.copyFile(payload.getCoverPath(), coverPath);
            FileUtils.copyFile(payload.getVideoPath(), videoPath);
            // Sizes are taken from the copied files, not the sources.
            video.setSize((new File(videoPath)).length());
            result.put(video, videoPath);
            file.setSize((new File(coverPath)).length());
            result.put(file, coverPath);
            return new ZHResult<>(result);
        } catch (Exception e) {
            e.printStackTrace();
            return new ZHResult<>(9, "处理短视频附件失败");
        }
    }

    private int handleAttachTransfer(String key, Attachment attachment,
                                     Map<Attachment, String> result) {
        String transferPath = key + attachment.getName();
        int flag = checkAttachFileExist(attachment, transferPath, false);
        // The path is recorded only for code 2. Every other code leaves the result map unchanged.
        if (flag == 2) {
            result.put(attachment, transferPath);
        }
        return flag;
    }

    /**
     * 判断消息的附件是否存在
     *
     * @param isTransfer   是否只查询已传输完成的附件
     * @return 1:fileId为空 2:文件存在,已复制到transferPath 3:文件不存在 4:复制文件异常
     */
    private int checkAttachFileExist(Attachment attachment, String transferPath, boolean isTransfer) {
        String fileId = attachment.getFileId();
        if (TextUtils.isEmpty(fileId)) {
            // fileID为空,附件不存在,fileID为空附件不能发送
            return 1;
        }

        ZHResult<List<String>> attachPaths;
        if (isTransfer) {
            attachPaths = ZHClientBlack.service(AttachmentService.class).queryPathByFileIdAndStatus(fileId, AttachmentStatus.TRANSFERRED);
        } else {
            attachPaths = ZHClientBlack.service(AttachmentService.class).queryAttachPath(fileId);
        }

        if (attachPaths.isSuc()) {
            int errorCode = 3;
            // When isTransfer is false and the type is 6 or the size is positive, the result
            // starts at 2. It therefore stays 2 even when no listed file exists or the list is
            // empty.
            if (!isTransfer && (attachment.getType() == 6 || attachment.getSize() > 0)) {
                errorCode = 2;
            }
            for (String attachPath : attachPaths.result()) {
                File attachmentFile = new File(attachPath);
                if (attachmentFile.exists()) {
                    try {
                        // With isTransfer set, the stored file must match the recorded size
                        // exactly unless the type is 6. Without it, only a positive recorded size
                        // is required. The first file that qualifies is copied, and the loop stops
                        // there.
                        if ((isTransfer && ((attachment.getType() == 6) || attachment.getSize() == attachmentFile.length()))
                                || (!isTransfer) && ((attachment.getType() == 6) || attachment.getSize() > 0)) {
                            // 转发附件或非转发消息
                            FileUtils.copyFile(attachPath, transferPath);
                            errorCode = 2;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed copy sets 4 but the loop goes on, and a later successful copy
                        // replaces it with 2.
                        errorCode = 4;
                    }
                }
            }
            return errorCode;
        } else {
            // A failed query counts as a missing file.
            return 3;
        }
    }

}
