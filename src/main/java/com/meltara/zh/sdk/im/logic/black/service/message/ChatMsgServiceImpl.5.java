package com.meltara.zh.sdk.im.logic.black.service.message;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.ContextUtil;
import com.meltara.zh.sdk.baselib.utils.android.Base64;
import com.meltara.zh.sdk.baselib.utils.file.FileUtils;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IImageTextEntity;
import com.meltara.zh.sdk.im.api.message.payloads.IMergePayload;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.Attachment;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.meltara.zhaohu.godseye.annotation.Observer;

/**
 * Sends chat messages and prepares their attachments. The payload type codes in the switches below
 * decide whether attachments are skipped, looked up, copied from an existing file or generated.
 */
@ZHService
@Observer("ChatMsgServiceImpl")
public class ChatMsgServiceImpl implements ChatMsgService, IChatMsgHandler {

    /**
     * 处理消息体附件
     *
     * @return 需要上传的附件
     */
    private Map<Attachment, String> handleMsgAttach(ZHMessage message, ResultCallback<Void> callback) {
        // Repeats the login and sender checks from sendMsg because this method reports its own
        // failures. Every failing path calls callback.onFailed once and returns null. A type
        // without attachments returns an empty map.
        ZHResult<ZHUser> loginZHUser = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (!loginZHUser.isSuc()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_GET_LOGIN_USER).content("发送消息用户未登录"));
            callback.onFailed(201045, "用户未登录");
            return null;
        }

        long userId = loginZHUser.result().getId();
        if (userId != message.getSenderId()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("发送消息发送者不是用户自己,userId:" + userId + ",senderId : " + message.getSenderId()));
            callback.onFailed(201049, "发送消息发送者不是用户自己");
            return null;
        }
        // Files are grouped per user and per peer. Each folder name is the Base64 text of the
        // decimal id followed by a separator, so userId 12345 is encoded from the characters
        // "12345". The full path is the base dir, then the user folder, then the peer folder.
        String user_folder = Base64.encode(String.valueOf(userId).getBytes()) + File.separator;
        String peer_folder = Base64.encode(String.valueOf(message.getTargetId()).getBytes()) + File.separator;
        Map<Attachment, String> map = new HashMap<>();
        switch (message.getPayload().getType()) {
            // These types carry no attachment, so the map stays empty.
            case 256:
            case 261:
            case 262:
            case 263:
            case 264:
            case 272:
            case 273: {
                // 不需要附件信息的消息类型
                break;
            }
            case 257: {
                String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + user_folder + peer_folder;
                ImagePayload imagePayload = (ImagePayload) message.getPayload();
                ZHResult<Map<Attachment, String>> res = createImageAttach(imagePayload, path);

                if (!res.isSuc()) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("发送图片消息生成附件出错 msgId:" + message.getId() + ", peerId:" + message.getTargetId()));
                    callback.onFailed(201048, "生成图片附件是出错");
                    return null;
                }
                map.putAll(res.result());
                break;
            }
            case 258: {
                VoicePayload voicePayload = (VoicePayload) message.getPayload();
                if (voicePayload.getVoice() == null) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("发送语音消息附件为空 msgId:" + message.getId() + ", peerId:" + message.getTargetId()));
                    callback.onFailed(201048, "附件为空");
                    return null;
                }
                String path = ContextUtil.DirectoryBuilder.DIR_DATA_VOICE + user_folder + peer_folder;
                ZHResult<Map<Attachment, String>> res = createVoiceAttach(voicePayload, path);
                if (!res.isSuc()) {
                    callback.onFailed(201048, "生产音频消息附件错误");
                    return null;
                }
                map.putAll(res.result());
                break;
            }
            case 265: {
                WebLinkPayload webLinkPayload = (WebLinkPayload) message.payload;
                //网页链接缩略图可以为空
                if (webLinkPayload.getImage() == null) {
                } else {
                    String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + user_folder + peer_folder;
                    ZHResult<Map<Attachment, String>> res = createWebLinkAttach(webLinkPayload, path);

                    if (!res.isSuc()) {
                        webLinkPayload.setImage(null);
                        // 网页链接上传失败时，不设置缩略图，让消息仍然发送下去。
                        break;
                    }
                    map.putAll(res.result());
                }
                break;
            }
            case 268: {
                PublicForwardPayload forwardPayload = (PublicForwardPayload) message.payload;
                Attachment sourceImageAttach = forwardPayload.getImage();
                if (sourceImageAttach == null) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("发送图文转发消息附件为空 msgId:" + message.getId() + ", peerId:" + message.getTargetId()));
                    callback.onFailed(201048, "上传附件为空");
                    return null;
                }
                String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + user_folder + peer_folder;
                // The folder is created before the file name is appended to path.
                createDir(path);
                path += sourceImageAttach.getName();
                // The source image is copied from an already stored file instead of being
                // generated. The first path from queryAttachPath that exists on disk is used. If
                // none exists, sourcePath stays null.
                ZHResult<List<String>> pathsResult = ZHClientBlack.service(AttachmentService.class).queryAttachPath(sourceImageAttach.getFileId());
                if (pathsResult.isSuc()) {
                    String sourcePath = null;
                    for (String p : pathsResult.result()) {
                        if (new File(p).exists()) {
                            sourcePath = p;
                            break;
                        }
                    }
                    try {
                        FileUtils.copyFile(sourcePath, path);
                        long length = new File(path).length();
                        // The size is read from the copied file and set before AttachmentInfo is
                        // built from the attachment, so the stored record carries it.
                        sourceImageAttach.setSize(length);
                        AttachmentInfo info = new AttachmentInfo(sourceImageAttach);
                        // The attachment is recorded as TRANSFERRED with the local copy path.
                        // Nothing is added to map here, so it is not among the attachments
                        // returned.
                        info.setStatus(AttachmentStatus.TRANSFERRED);
                        info.setPath(path);
                        ZHClientBlack.service(AttachmentService.class).insertOrReplaceAttachment(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("发送图文转发消息生成附件异常 msgId:" + message.getId() + ", peerId:" + message.getTargetId()).stack(e));
                        callback.onFailed(201048, "生成图文转发附件错误");
                        return null;
                    }
                } else {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("发送图文消息附件不存在 msgId:" + message.getId() + ", peerId:" + message.getTargetId()));
                    callback.onFailed(201048, "上传附件不存在");
                    return null;
                }
                break;
            }
            case 271: {
                MergePayload payload = (MergePayload) message.payload;
                List<IMergePayload.MergedMessage> list = payload.getMergedMsgList();
                String user_folderT = Base64.encode(Long.toString(userId).getBytes()) + File.separator;
                String peer_folderT = Base64.encode(Long.toString(message.getTargetId()).getBytes()) + File.separator;
                int indexA = 0;
                for (IMergePayload.MergedMessage messageTemp : list) {
                    // 默认文件名
                    String fileName = System.nanoTime() + "" + indexA;
                    IMessage subMsg = messageTemp.message;
                    // A sub-message without payload ends the loop, so the sub-messages after it
                    // are not processed.
                    if (subMsg.getPayload() == null) {
                        break;
                    }
                    switch (subMsg.getPayload().getType()) {
                        case 257: {
                            ImagePayload imagePayload = (ImagePayload) subMsg.getPayload();
                            Attachment thumb = imagePayload.getThumb();
                            String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + user_folderT + peer_folderT;
                            createDir(path);
                            if (thumb != null) {
                                // Each attachment that passes checkMergeAttachment gets a fresh id
                                // from MsgUtil.getFileId before handleMergeAttachment is given the
                                // new path. The merge case puts nothing into map.
                                if (checkMergeAttachment(thumb)) {
                                    thumb.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                                    handleMergeAttachment(thumb, path + fileName + "_Thumb.jpg", "_THUMB");
                                }
                            }
                            Attachment file = imagePayload.getFile();
                            if (file != null) {
                                if (checkMergeAttachment(file)) {
                                    String end = ".jpg";
                                    // GIFs keep their extension, in any letter case of ".gif".
                                    // Every other image is saved as .jpg.
                                    if (file.getName().toLowerCase().endsWith(".gif")) {
                                        end = ".gif";
                                    }
                                    file.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_IMAGE"));
                                    handleMergeAttachment(file, path + fileName + end, "_IMAGE");
                                }
                            }
                            Attachment origin = imagePayload.getOrigin();
                            if (origin != null) {
                                if (checkMergeAttachment(origin)) {
                                    origin.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_SRCIMAGE"));
                                    handleMergeAttachment(origin, path + fileName + "_Origin.jpg", "_SRCIMAGE");
                                }
                            }
                            break;
                        }
                        case 258: {
                            String path = ContextUtil.DirectoryBuilder.DIR_DATA_VOICE + user_folderT + peer_folderT;
                            createDir(path);
                            VoicePayload voicePayload = (VoicePayload) subMsg.getPayload();
                            Attachment voice = voicePayload.getVoice();
                            if (voice != null) {
                                if (checkMergeAttachment(voice)) {
                                    voice.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_SOUND"));
                                    handleMergeAttachment(voice, path + fileName + ".amr", "_THUMB");
                                }
                            }
                            break;
                        }
                        case 265: {
                            String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + user_folderT + peer_folderT;
                            WebLinkPayload webLinkPayload = (WebLinkPayload) subMsg.getPayload();
                            Attachment webImage = webLinkPayload.getImage();
                            if (webImage != null) {
                                if (checkMergeAttachment(webImage)) {
                                    webImage.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                                    handleMergeAttachment(webImage, path + fileName + ".jpg", "_THUMB");
                                }
                            }
                            break;
                        }
                        case 259: {
                            String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + user_folderT + peer_folderT;
                            createDir(path);
                            ImageTextPayload imageTextPayload = (ImageTextPayload) subMsg.getPayload();
                            List<IImageTextEntity> entities = imageTextPayload.getList();
                            if (entities == null || entities.size() == 0) {
                                break;
                            }
                            int indexB = 0;
                            for (IImageTextEntity entity : entities) {
                                Attachment attachment = ((ImageTextEntity) entity).getImage();
                                if (checkMergeAttachment(attachment)) {
                                    attachment.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                                    // Entity images are numbered within the sub-message as
                                    // fileName + indexB, giving names such as "…0.jpg" and
                                    // "…1.jpg".
                                    handleMergeAttachment(attachment, path + fileName + indexB + ".jpg", "_THUMB");
                                }
                                indexB++;
                            }
                            break;
                        }
                        case 268: {
                            String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + user_folderT + peer_folderT;
                            createDir(path);
                            PublicForwardPayload forwardPayload = (PublicForwardPayload) subMsg.getPayload();
                            Attachment sourceImageAttach = forwardPayload.getImage();
                            if (sourceImageAttach != null) {
                                if (checkMergeAttachment(sourceImageAttach)) {
                                    sourceImageAttach.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                                    handleMergeAttachment(sourceImageAttach, path + fileName + ".jpg", "_THUMB");
                                }
                            }
                            break;
                        }
                        case 277: {
                            ShortVideoPayload shortVideoPayload = (ShortVideoPayload) subMsg.getPayload();
                            // getFile holds the video thumbnail. It is saved as "_Thumb.jpg" next
                            // to the .mp4, both in the image folder.
                            Attachment thumb = shortVideoPayload.getFile();

                            String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + user_folderT + peer_folderT;
                            createDir(path);
                            if (thumb != null) {
                                if (checkMergeAttachment(thumb)) {
                                    thumb.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB"));
                                    handleMergeAttachment(thumb, path + fileName + "_Thumb.jpg", "_THUMB");
                                }
                            }

                            Attachment file = shortVideoPayload.getVideo();
                            if (file != null) {
                                if (checkMergeAttachment(file)) {
                                    file.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_VIDEO"));
                                    handleMergeAttachment(file, path + fileName + ".mp4", "_VIDEO");
                                }
                            }
                            break;
                        }
                    }
                    // indexA grows for every sub-message reached, including types with no case
                    // here.
                    indexA++;
                }
                break;
            }
            case 277: {
                ShortVideoPayload shortVideoPayload = (ShortVideoPayload) message.getPayload();
                String path = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + user_folder + peer_folder;
                ZHResult<Map<Attachment, String>> res = createShortVideoAttach(shortVideoPayload, path);

                if (!res.isSuc()) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("发送短视频消息生成附件出错 msgId:" + message.getId() + ", peerId:" + message.getTargetId()));
                    callback.onFailed(201048, "生成短视频附件是出错");
                    return null;
                }
                map.putAll(res.result());
                break;
            }
            // Any type not listed above is rejected with 201047.
            default: {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("不支持该类型消息发送 msgId:" + message.getId() + ", peerId:" + message.getTargetId() + ",msgType =" + message.getPayload().getType()));
                callback.onFailed(201047, "不支持该类型消息发送！");
                return null;
            }
        }
        return map;
    }

    @Override
    public void sendMsg(ZHMessage message, ResultCallback<Void> callback) {
        ZHResult<ZHUser> loginZHUser = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        // Only this not-logged-in branch marks the message FAILED and stores it. The sender
        // mismatch below only reports through the callback.
        if (!loginZHUser.isSuc()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_GET_LOGIN_USER).content("无法发送消息，用户未登录"));
            callback.onFailed(201045, "用户未登录");
            message.setStatus(MsgStatus.FAILED);
            insertOrReplaceMessage(message);
            return;
        }

        if (loginZHUser.result().getId() != message.getSenderId()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("发送消息发送者不是用户自己,senderId : " + message.getSenderId()));
            callback.onFailed(201049, "发送消息发送者不是用户自己");
            return;
        }

        Map<Attachment, String> attachMap = new HashMap<>();
        // isMsgAttachAlready returns true only when attachments still have to be produced, and
        // only then is attachMap replaced by the result of handleMsgAttach. Otherwise attachMap
        // keeps whatever isMsgAttachAlready put into it.
        if (isMsgAttachAlready(message, attachMap)) {
            // On any failure handleMsgAttach has already called callback.onFailed and returns
            // null.
            attachMap = handleMsgAttach(message, callback);
        }
        uploadAndSendMsg(attachMap, message, callback);
    }

    /**
     * 判断消息体中的附件是否已经传输并更新消息体中的附件信息
     *
     * @return 仍有附件需要处理时为 true
     */
    private boolean isMsgAttachAlready(ZHMessage message, Map<Attachment, String> map) {
        // Attachments found already are recorded in map by isAttachExist. The method returns true
        // only when the payload's attachments were not found. Types without a case here return
        // false.
        boolean b = false;
        IMsgPayload payload = message.getPayload();
        switch (payload.getType()) {
            case 257: {
                ImagePayload imagePayload = (ImagePayload) payload;
                // Images are checked in the order thumb, file, origin. Once one exists, the
                // remaining ones are still checked so that map is filled, but the result stays
                // false. The result is true only when none of the three exists.
                boolean thumb = isAttachExist(imagePayload.getThumb(), map);
                if (thumb) {
                    isAttachExist(imagePayload.getFile(), map);
                    isAttachExist(imagePayload.getOrigin(), map);
                } else {
                    boolean image = isAttachExist(imagePayload.getFile(), map);
                    if (image) {
                        isAttachExist(imagePayload.getOrigin(), map);
                    } else {
                        boolean origin = isAttachExist(imagePayload.getOrigin(), map);
                        b = origin ? false : true;
                    }
                }
                break;
            }
            case 258: {
                VoicePayload voicePayload = (VoicePayload) payload;
                boolean voiceExist = isAttachExist(voicePayload.getVoice(), map);
                b = voiceExist ? false : true;
                break;
            }
            case 265: {
                WebLinkPayload webLinkPayload = (WebLinkPayload) payload;
                boolean attachExist = isAttachExist(webLinkPayload.getImage(), map);
                b = attachExist ? false : true;
                break;
            }
            case 271: {
                MergePayload payload2 = (MergePayload) payload;
                List<IMergePayload.MergedMessage> list = payload2.getMergedMsgList();
                // Each merged sub-message is checked recursively to fill the shared map. The
                // returned values are discarded, so this case returns false.
                for (IMergePayload.MergedMessage messageTemp : list) {
                    isMsgAttachAlready((ZHMessage) messageTemp.message, map);
                }
                break;
            }
            case 259: {
                ImageTextPayload imageTextPayload = (ImageTextPayload) payload;
                List<IImageTextEntity> imageTextEntities = imageTextPayload.getList();
                boolean temp = false;
                for (Object obj : imageTextEntities) {
                    ImageTextEntity temp2 = (ImageTextEntity) obj;
                    // Once an image is found, temp stays true and the || skips isAttachExist for
                    // the remaining entities, so their images are not checked. The result is true
                    // only when no entity image was found.
                    if (temp || isAttachExist(temp2.getImage(), map)) {
                        temp = true;
                    } else {
                        temp = false;
                    }
                }
                b = temp ? false : true;
                break;
            }
            case 268: {
                PublicForwardPayload forwardPayload = (PublicForwardPayload) payload;
                Attachment sourceImage = forwardPayload.getImage();
                boolean attachExist = isAttachExist(sourceImage, map);
                b = attachExist ? false : true;
                break;
            }
            case 277: {
                ShortVideoPayload shortVideoPayload = (ShortVideoPayload) payload;
                // Both attachments are checked before the results are combined, so map receives
                // whichever exists. The result is false only when the video and the thumbnail file
                // both exist.
                boolean video = isAttachExist(shortVideoPayload.getVideo(), map);
                boolean file = isAttachExist(shortVideoPayload.getFile(), map);
                b = video && file ? false : true;
                break;
            }
        }
        ZLog.D("isMsgAttachAlready return:" + b);
        return b;
    }


}
