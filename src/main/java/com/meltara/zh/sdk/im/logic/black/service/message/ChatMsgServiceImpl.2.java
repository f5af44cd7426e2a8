package com.meltara.zh.sdk.im.logic.black.service.message;

import android.text.TextUtils;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.ContextUtil;
import com.meltara.zh.sdk.baselib.utils.android.Base64;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IImageTextEntity;
import com.meltara.zh.sdk.im.api.message.payloads.IMergePayload;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.Attachment;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IChatMsgHandler;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImagePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImageTextEntity;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImageTextPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.MergePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.PublicForwardPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ShortVideoPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.VoicePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.WebLinkPayload;
import com.meltara.zh.sdk.im.utils.MsgUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.meltara.zhaohu.godseye.annotation.Observer;

@Observer("ChatMsgServiceImpl")
@ZHService
public class ChatMsgServiceImpl implements ChatMsgService, IChatMsgHandler {

    /**
     * Directory File objects keyed by path, used only by createDir.
     */
    private HashMap<String, File> fileCache;

    /**
     * 1、创建消息相关文件夹
     * 2、装配本地消息附件信息
     * 3、存入附件表等待下载
     */
    private List<AttachmentInfo> assembleReceivedMsg(ZHMessage msg) {
        // The payload must be non-null, and its type decides the cast below. Other types produce
        // an empty list and record nothing.
        int payloadType = msg.getPayload().getType();

        // 附件存储路径
        String base64Sender = Base64.encode(String.valueOf(msg.getSenderId()).getBytes());
        String sender = base64Sender + File.separator;
        String base64To = Base64.encode(String.valueOf(msg.getTargetId()).getBytes());
        String to = base64To + File.separator;

        // Attachments handed back to the caller for download.
        List<AttachmentInfo> waitDownloadAttachs = new ArrayList<>();
        // Every attachment to record in the attachment table, whether or not it is queued.
        List<AttachmentInfo> senArchiveFileList = new ArrayList<>();

        // 获取每条消息的具体类型
        switch (payloadType) {
            case 257: {
                // 聊天图片消息

                // 创建目录
                ImagePayload imgPayload = (ImagePayload) msg.getPayload();
                String imgPath = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + sender + to;
                createDir(imgPath);

                boolean imageExist = false;
                boolean isGif = false;
                Attachment thumbImg = imgPayload.getThumb();
                Attachment file = imgPayload.getFile();
                Attachment originSource = imgPayload.getOrigin();
                if (file != null && !TextUtils.isEmpty(file.getName())) {
                    // The gif suffix must be read from the incoming name here, because setName
                    // below replaces that name with the generated id.
                    String name = file.getName().toLowerCase();
                    if (name.endsWith(".gif")) {
                        isGif = true;
                    }
                }
                // The thumbnail is not checked for a fileId here. assembleAttachment fails on an
                // empty one, which only leaves the thumbnail uncounted, but it still receives a
                // new id and name.
                if (thumbImg != null) {
                    thumbImg.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                    thumbImg.setName(thumbImg.getId() + ".jpg");
                    ZHResult<AttachmentInfo> attaRet = assembleAttachment(thumbImg, imgPath, waitDownloadAttachs, false);
                    if (attaRet.isSuc()) {
                        imageExist = true;
                        senArchiveFileList.add(attaRet.result());
                    }
                

                }
                if (file != null) {
                    file.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_IMAGE"));
                    file.setName(isGif ? file.getId() + ".gif" : file.getId() + ".jpg");
                    ZHResult<AttachmentInfo> attaRet = assembleAttachment(file, imgPath, waitDownloadAttachs, false);
                    if (attaRet.isSuc()) {
                        // This removes the result that was just returned. The full image is
                        // recorded in the attachment table but is not returned for download; of
                        // the three image parts, only the thumbnail can stay queued.
                        waitDownloadAttachs.remove(attaRet.result());
                        senArchiveFileList.add(attaRet.result());
                        imageExist = true;
                    }
                }
                if (originSource != null && !TextUtils.isEmpty(originSource.getFileId())) {
                    originSource.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_SRCIMAGE"));
                    originSource.setName(originSource.getId() + ".jpg");
                    ZHResult<AttachmentInfo> attaRet = assembleAttachment(originSource, imgPath, waitDownloadAttachs, false);
                    if (attaRet.isSuc()) {
                        senArchiveFileList.add(attaRet.result());
                        waitDownloadAttachs.remove(attaRet.result());
                        imageExist = true;
                        // The source path is set only when the original was recorded.
                        imgPayload.setSrc(imgPath + originSource.getName(), true);
                    }
                }
                // 没有任何可用的图片附件
                if (!imageExist) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_DOWNLOAD_ATTACHMENT).content("收到图片消息附件为空：msgId:" + msg.getId() + ",peerId:" + msg.getTargetId()));
                    // The return happens before the table insert, so a rejected message records
                    // nothing. Ids and names already set on the payload's attachments stay
                    // changed.
                    return null;
                }
                break;
            }
            case 258: {

                // 创建目录
                String voicePath = ContextUtil.DirectoryBuilder.DIR_DATA_VOICE + sender + to;
                createDir(voicePath);
                VoicePayload voicePayload = (VoicePayload) msg.getPayload();
                Attachment voiceAttachment = voicePayload.getVoice();
                // The voice attachment must exist, be of type 2 and have a fileId; otherwise the
                // whole message is rejected.
                if (!checkDownloadAttachment(voiceAttachment, msg.getId(), msg.getTargetId(), 2, payloadType)) {
                    return null;
                }
                voiceAttachment.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_SOUND"));
                voiceAttachment.setName(voiceAttachment.getId() + ".amr");
                ZHResult<AttachmentInfo> attaRet = assembleAttachment(voiceAttachment, voicePath, waitDownloadAttachs, false);
                if (attaRet.isSuc()) {
                    senArchiveFileList.add(attaRet.result());
                } else {
                    return null;
                }
                break;
            }
            case 259: {
                // 图文消息
                ImageTextPayload imgTextPayload = (ImageTextPayload) msg.getPayload();

                List<IImageTextEntity> imgEntitylist = imgTextPayload.getList();

                // A null or empty article list rejects the message. After this check, null
                // entities and images without a fileId are skipped silently.
                if (imgEntitylist == null || imgEntitylist.size() <= 0) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_DOWNLOAD_ATTACHMENT).content("收到图文消息附件为空:" + msg.getId() + ",peerId:" + msg.getTargetId()));
                    return null;
                }

                // 创建目录
                String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + sender + to;
                createDir(path);

                for (IImageTextEntity iImageTextEntity : imgEntitylist) {
                    ImageTextEntity entity = (ImageTextEntity) iImageTextEntity;
                    if (entity != null) {
                        Attachment thumbImg = entity.getImage();
                        if (thumbImg != null && !TextUtils.isEmpty(thumbImg.getFileId())) {
                            thumbImg.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                            thumbImg.setName(thumbImg.getId() + ".jpg");
                            ZHResult<AttachmentInfo> attaRet = assembleAttachment(thumbImg, path, waitDownloadAttachs, false);
                            if (attaRet.isSuc()) {
                                senArchiveFileList.add(attaRet.result());
                            }
                        }

                        Attachment pushImg = entity.getPushImage();
                        if (pushImg != null && !TextUtils.isEmpty(pushImg.getFileId())) {
                            pushImg.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                            pushImg.setName(pushImg.getId() + ".jpg");
                            // Passing a null list means the push image is recorded in the table
                            // but never queued for download.
                            ZHResult<AttachmentInfo> attaRet = assembleAttachment(pushImg, path, null, false);
                            if (attaRet.isSuc()) {
                                senArchiveFileList.add(attaRet.result());
                            }
                        }
                    }
                }
                break;
            }
            case 265: {
                // 网页分享消息
                // 创建目录
                String linkPath = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + sender + to;
                createDir(linkPath);
                Attachment linkImg = ((WebLinkPayload) msg.getPayload()).getImage();
                // A link without an image is accepted with no attachment. An image that has no
                // fileId, or whose type is not 1, rejects the whole message with null.
                if (linkImg != null) {
                    if (TextUtils.isEmpty(linkImg.getFileId())) {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_DOWNLOAD_ATTACHMENT).content("收到图文消息附件为空:" + msg.getId() + ",peerId:" + msg.getTargetId()));
                        return null;
                    }
                    if (linkImg.getType() != 1) {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_DOWNLOAD_ATTACHMENT).content("收到网页分享消息附件类型为空:" + msg.getId() + ",peerId:" + msg.getTargetId()));
                        return null;
                    }
                    linkImg.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                    linkImg.setName(linkImg.getId() + ".jpg");
                    ZHResult<AttachmentInfo> attaRet = assembleAttachment(linkImg, linkPath, waitDownloadAttachs, false);
                    if (!attaRet.isSuc()) {
                        return null;
                    }
                    senArchiveFileList.add(attaRet.result());
                }
                break;
            }
            case 268: {
                // 公众号图文消息
                // 创建目录
                String imgTextPath = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + sender + to;
                createDir(imgTextPath);

                // 设置封面图路径
                PublicForwardPayload imgTextPayload = (PublicForwardPayload) msg.getPayload();
                Attachment picToForward = imgTextPayload.getImage();

                // A missing, mistyped or id-less cover is only logged. The message still goes
                // through with no attachment, unlike the voice case, which returns null.
                if (checkDownloadAttachment(picToForward, msg.getId(), msg.getTargetId(), 1, payloadType)) {
                    picToForward.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                    picToForward.setName(picToForward.getId() + ".jpg");
                    ZHResult<AttachmentInfo> attaRet = assembleAttachment(picToForward, imgTextPath, waitDownloadAttachs, false);
                    // checkDownloadAttachment has already required a fileId, so assembleAttachment
                    // succeeds here and the source path points at a recorded attachment.
                    imgTextPayload.setSrcPath(imgTextPath + picToForward.getName());
                    if (!attaRet.isSuc()) {
                        return null;
                    }
                    senArchiveFileList.add(attaRet.result());
                }
                break;
            }
            case 271: {
                // 合并转发消息，逐条装配其中各消息的附件
                for (IMergePayload.MergedMessage mergedMessage : ((MergePayload) msg.getPayload()).getMergedMsgList()) {
                    ZHMessage mergedMsg = (ZHMessage) mergedMessage.message;
                    String mergedMsgId = mergedMsg.getId();
                    long mergedTargetId = mergedMsg.getTargetId();
                    IMsgPayload mergedPayload = mergedMsg.payload;
                    switch (mergedPayload.getType()) {
                        case 257: {
                            // Merged items are stored under the outer message's sender and target
                            // directories, not under those of the merged message.
                            String imgPath = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + sender + to;
                            createDir(imgPath);
                            ImagePayload imgPayload = (ImagePayload) mergedPayload;
                            Attachment thumbImg = imgPayload.getThumb();
                            if (thumbImg != null && !TextUtils.isEmpty(thumbImg.getFileId())) {
                                thumbImg.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                                thumbImg.setName(thumbImg.getId() + ".jpg");
                                ZHResult<AttachmentInfo> attaRet = assembleAttachment(thumbImg, imgPath, waitDownloadAttachs, true);
                                if (attaRet.isSuc()) {
                                    senArchiveFileList.add(attaRet.result());
                                }
                            }
                            Attachment file = imgPayload.getFile();
                            if (file != null && !TextUtils.isEmpty(file.getFileId())) {
                                String suffix = !TextUtils.isEmpty(file.getName())
                                        && file.getName().toLowerCase().endsWith(".gif") ? ".gif" : ".jpg";
                                file.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_IMAGE"));
                                file.setName(file.getId() + suffix);
                                ZHResult<AttachmentInfo> attaRet = assembleAttachment(file, imgPath, waitDownloadAttachs, true);
                                if (attaRet.isSuc()) {
                                    senArchiveFileList.add(attaRet.result());
                                }
                            }
                            Attachment originSource = imgPayload.getOrigin();
                            if (originSource != null && !TextUtils.isEmpty(originSource.getId())) {
                                originSource.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_SRCIMAGE"));
                                originSource.setName(originSource.getId() + ".jpg");
                                ZHResult<AttachmentInfo> attaRet = assembleAttachment(originSource, imgPath, waitDownloadAttachs, true);
                                if (attaRet.isSuc()) {
                                    imgPayload.setSrc(ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + sender + to
                                            + originSource.getName(), true);
                                    senArchiveFileList.add(attaRet.result());
                                }
                            }
                            break;
                        }
                        case 258: {
                            String voicePath = ContextUtil.DirectoryBuilder.DIR_DATA_VOICE + sender + to;
                            createDir(voicePath);
                            Attachment voiceAttachment = ((VoicePayload) mergedPayload).getVoice();
                            // payloadType here is the outer merge type and is used only in the
                            // log. msgId and target belong to the merged message.
                            if (!checkDownloadAttachment(voiceAttachment, mergedMsgId, mergedTargetId, 2, payloadType)) {
                                break;
                            }
                            voiceAttachment.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_SOUND"));
                            voiceAttachment.setName(voiceAttachment.getId() + ".amr");
                            ZHResult<AttachmentInfo> attaRet = assembleAttachment(voiceAttachment, voicePath, waitDownloadAttachs, true);
                            if (attaRet.isSuc()) {
                                senArchiveFileList.add(attaRet.result());
                            }
                            break;
                        }
                        case 259: {
                            String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + sender + to;
                            createDir(path);
                            for (IImageTextEntity iImageTextEntity : ((ImageTextPayload) mergedPayload).getList()) {
                                // Each entry is cast to ImageTextEntity and used without a null
                                // check, unlike the top-level image-text case.
                                ImageTextEntity entity = (ImageTextEntity) iImageTextEntity;
                                Attachment thumbImg = entity.getImage();
                                if (checkDownloadAttachment(thumbImg, mergedMsgId, mergedTargetId, 1, payloadType)) {
                                    thumbImg.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                                    thumbImg.setName(thumbImg.getId() + ".jpg");
                                    ZHResult<AttachmentInfo> attaRet = assembleAttachment(thumbImg, path, waitDownloadAttachs, true);
                                    if (attaRet.isSuc()) {
                                        senArchiveFileList.add(attaRet.result());
                                    }
                                }
                            }
                            break;
                        }
                        case 265: {
                            String linkPath = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + sender + to;
                            createDir(linkPath);
                            Attachment linkImg = ((WebLinkPayload) mergedPayload).getImage();
                            // In a merged message, a link image that fails any condition is just
                            // skipped.
                            if (linkImg != null && !TextUtils.isEmpty(linkImg.getFileId()) && linkImg.getType() == 1) {
                                linkImg.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                                linkImg.setName(linkImg.getId() + ".jpg");
                                ZHResult<AttachmentInfo> attaRet = assembleAttachment(linkImg, linkPath, waitDownloadAttachs, true);
                                if (attaRet.isSuc()) {
                                    senArchiveFileList.add(attaRet.result());
                                }
                            }
                            break;
                        }
                        case 268: {
                            String imgTextPath = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + sender + to;
                            createDir(imgTextPath);
                            PublicForwardPayload imgTextPayload = (PublicForwardPayload) mergedPayload;
                            Attachment picToForward = imgTextPayload.getImage();
                            if (checkDownloadAttachment(picToForward, mergedMsgId, mergedTargetId, 1, payloadType)) {
                                picToForward.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                                picToForward.setName(picToForward.getId() + ".jpg");
                                ZHResult<AttachmentInfo> attaRet = assembleAttachment(picToForward, imgTextPath, waitDownloadAttachs, true);
                                if (attaRet.isSuc()) {
                                    imgTextPayload.setSrcPath(imgTextPath + picToForward.getName());
                                    senArchiveFileList.add(attaRet.result());
                                }
                            }
                            break;
                        }
                        case 277: {
                            String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + sender + to;
                            createDir(path);
                            ShortVideoPayload shortVideoPayload = (ShortVideoPayload) mergedPayload;
                            Attachment thumbImg = shortVideoPayload.getFile();
                            if (thumbImg != null && !TextUtils.isEmpty(thumbImg.getFileId())) {
                                thumbImg.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                                thumbImg.setName(thumbImg.getId() + ".jpg");
                                ZHResult<AttachmentInfo> attaRet = assembleAttachment(thumbImg, path, waitDownloadAttachs, true);
                                if (attaRet.isSuc()) {
                                    senArchiveFileList.add(attaRet.result());
                                }
                            }
                            Attachment video = shortVideoPayload.getVideo();
                            if (video != null && !TextUtils.isEmpty(video.getFileId())) {
                                video.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_VIDEO"));
                                video.setName(video.getId() + ".mp4");
                                ZHResult<AttachmentInfo> attaRet = assembleAttachment(video, path, waitDownloadAttachs, true);
                                if (attaRet.isSuc()) {
                                    senArchiveFileList.add(attaRet.result());
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            }
            case 277: {
                // 视频短片
                // 创建目录
                ShortVideoPayload shortVideoPayload = (ShortVideoPayload) msg.getPayload();
                String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + sender + to;
                createDir(path);

                boolean shortVideoExist = false;
                Attachment thumbImg = shortVideoPayload.getFile();
                Attachment file = shortVideoPayload.getVideo();
                // This works like the image case: the thumbnail can stay queued and the video is
                // removed from the queue. The message is rejected only when neither part could be
                // assembled.
                if (thumbImg != null) {
                    thumbImg.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                    thumbImg.setName(thumbImg.getId() + ".jpg");
                    ZHResult<AttachmentInfo> attaRet = assembleAttachment(thumbImg, path, waitDownloadAttachs, false);
                    if (attaRet.isSuc()) {
                        shortVideoExist = true;
                        senArchiveFileList.add(attaRet.result());
                    }
                }
                if (file != null) {
                    file.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_VIDEO"));
                    file.setName(file.getId() + ".mp4");
                    ZHResult<AttachmentInfo> attaRet = assembleAttachment(file, path, waitDownloadAttachs, false);
                    if (attaRet.isSuc()) {
                        waitDownloadAttachs.remove(attaRet.result());
                        senArchiveFileList.add(attaRet.result());
                        shortVideoExist = true;
                    }
                }
                if (!shortVideoExist) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_DOWNLOAD_ATTACHMENT).content("收到图片消息附件为空：msgId:" + msg.getId() + ",peerId:" + msg.getTargetId()));
                    return null;
                }
                break;
            }
            default:

                break;
        }
        // 附件信息入库
        if (!senArchiveFileList.isEmpty()) {
            AttachmentService attachmentService = ZHClientBlack.service(AttachmentService.class);
            attachmentService.insertBatchAttachment(senArchiveFileList);
        }
        // The result is null for a rejected message; otherwise it is a list of attachments to
        // download, which may be empty.
        return waitDownloadAttachs;
    }

    /**
     * 装配附件信息
     *
     * @return 装配好的附件信息，附件没有fileId时返回失败
     */
    private ZHResult<AttachmentInfo> assembleAttachment(Attachment attachment, String path, List<AttachmentInfo> infoList, boolean addToWaitDownListDirectly) {
        // An empty fileId fails with code 11, and nothing is queued or built. Callers count on
        // this to skip or reject attachments without checking fileId themselves.
        if (TextUtils.isEmpty(attachment.getFileId())) {
            return new ZHResult<>(11, "装配附件失败");
        }
        AttachmentInfo info = new AttachmentInfo(attachment);
        // The caller must set the attachment's name before this call, because the stored path is
        // directory plus name.
        String newPath = path + attachment.getName();
        info.setPath(newPath);
        // Status 2 takes the size from the file at newPath and marks the attachment transferred.
        // Status 3 is the only status that can be queued. Any other status leaves info as
        // constructed, and it is still returned as a success.
        int status = checkAttachFileExist(attachment, newPath, true);
        if (status == 2) {
            File file = new File(newPath);
            // The payload's attachment is updated as well, so the message carries the local size.
            // File.length() gives 0 if the file has vanished in the meantime.
            attachment.setSize(file.length());
            info.setSize(file.length());
            info.setStatus(AttachmentStatus.TRANSFERRED);
            info.setTransferredSize(file.length());
        } else if (status == 3 && infoList != null && !addToWaitDownListDirectly) {
            // 只有还没初始化完成的附件信息加入等待下载列表中
            if (info.getType() != 5) {
                infoList.add(info);
            }
        }
        return new ZHResult<>(info);
    }

    /**
     * 创建目录
     */
    private void createDir(String folderPath) {
        // The cache only avoids building a new File each time. Existence is checked on every call,
        // so a deleted directory is created again.
        File dirFile = fileCache.get(folderPath);
        if (dirFile == null) {
            dirFile = new File(folderPath);
            fileCache.put(folderPath, dirFile);
        }
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    /**
     * 检查能否下载附件
     *
     * @param type       要下载的附件类型
     */
    private boolean checkDownloadAttachment(Attachment attachment, String msgId, long targetId, int type, int payLoadType) {
        // The checks run in this order: null, then type, then fileId. Each failure is logged.
        // payLoadType is used only in the log text.
        if (attachment == null) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_DOWNLOAD_ATTACHMENT).content("收到消息附件为空:" + msgId + ",peerId:" + targetId));
            return false;
        }
        if (attachment.getType() != type) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_DOWNLOAD_ATTACHMENT).content("收到payloadType:" + payLoadType + "消息附件类型不匹配:" + msgId + ",peerId:" + targetId));
            return false;
        }
        if (TextUtils.isEmpty(attachment.getFileId())) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_DOWNLOAD_ATTACHMENT).content("收到payloadType:" + payLoadType + "消息附件Id为空:" + msgId + ",peerId:" + targetId));
            return false;
        }
        return true;
    }

}
