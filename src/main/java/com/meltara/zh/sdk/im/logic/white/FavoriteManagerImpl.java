/*
 * Lets a logged-in user favorite chat messages: adding one copies the message and its media files
 * into favorite storage, stores a local record, and then uploads the media and pushes the record
 * to the server when the favorite-sync switch is on. addFavorite passes a deep clone of the
 * message to handleAttachment, which branches on payload type to the per-media handlers. Those
 * handlers call copyAttach or copyAttachForVideo to duplicate files under the favorites folder,
 * register new attachment records, and point the clone's payload at the copies. Removal either
 * soft-deletes and pushes, or deletes locally at once, depending on the same switch, and
 * delFavAttach deletes the copied attachments. Listing, lookup, server sync and a change observer
 * wrap FavoriteService and the GodsEye event bus, mapping service result codes to this API's
 * codes.
 */
package com.meltara.zh.sdk.im.logic.white;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.ContextUtil;
import com.meltara.zh.sdk.baselib.utils.bitmap.BitmapUtils;
import com.meltara.zh.sdk.baselib.utils.bitmap.HaffmanCompressUtils;
import com.meltara.zh.sdk.baselib.utils.file.FileUtils;
import com.meltara.zh.sdk.baselib.utils.lang.ListUtils;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.frame.aop.ZHManager;
import com.meltara.zh.sdk.frame.api.BaseObservation;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.aop.LoginAuth;
import com.meltara.zh.sdk.im.api.attachment.AttachmentManager;
import com.meltara.zh.sdk.im.api.favorite.FavoriteChangeResult;
import com.meltara.zh.sdk.im.api.favorite.FavoriteManager;
import com.meltara.zh.sdk.im.api.favorite.model.IFavoriteMsg;
import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;
import com.meltara.zh.sdk.im.api.message.model.IAttachment;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IImagePayload;
import com.meltara.zh.sdk.im.api.message.payloads.IImageTextEntity;
import com.meltara.zh.sdk.im.api.message.payloads.IImageTextPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IMergePayload;
import com.meltara.zh.sdk.im.api.message.payloads.IPublicForwardPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IShortVideoPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IVoicePayload;
import com.meltara.zh.sdk.im.api.message.payloads.IWebLinkPayload;
import com.meltara.zh.sdk.im.api.system.SystemManager;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.user.model.IUser;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.FavoriteService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.Attachment;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHFavoriteMsg;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.favorite.FavoriteChangeEventList;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImagePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImageTextEntity;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.MergePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.PublicForwardPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ShortVideoPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.VoicePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.WebLinkPayload;
import com.meltara.zh.sdk.im.utils.MsgLogUtil;
import com.meltara.zh.sdk.im.utils.MsgUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.IWatching;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

/**
 * Holds no state besides the TAG constant; every method reaches storage and the network through
 * ZHClientWhite.service lookups, so calls share only what those services hold.
 */
@ZHManager
public class FavoriteManagerImpl implements FavoriteManager {
    public static final String TAG = FavoriteManagerImpl.class.getSimpleName();
    
    
    /**
     * Works on a deep clone so the attachment handlers can rewrite payload references to the
     * favorite copies without touching the chat message itself. Returns success as soon as the
     * local record exists or is revived; the attachment upload and server push run asynchronously
     * afterwards, and their outcome reaches only the business log, never the caller.
     */
    @LoginAuth(needUser = true)
    @Override
    public Result<Void> addFavorite(IMessage favMessage) {
        BusinessLog businessLog = new BusinessLog();
        //检查传入消息的合法性，是否为空，id是否存在
        if (null == favMessage || TextUtils.isEmpty(favMessage.getId())) {
            businessLog.eventId(BusinessEvent.FAVORITE).subType("01").result("0").err("添加收藏参数错误").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FAVORITE_SUBTYPE_ADD_FAVORITE).content("收藏消息为空或收藏消息ID不存在"));
            return new ZHResult<>(207003, "收藏消息为空或收藏消息ID不存在");
        }

        // 深拷贝一个消息
        final IMessage msg = favMessage.deepClone();
        // The logged-in user's id is needed as the owner when a new favorite record is inserted,
        // so a missing user ends the call with 207003 before anything is stored.
        ZHResult<ZHUser> userResult = ZHClientWhite.service(SystemService.class).getLoginZHUser();
        if (!userResult.isSuc()) {
            businessLog.eventId(BusinessEvent.FAVORITE).subType("01").target(msg.getId()).params(msg.getTargetId() + "", MsgLogUtil.getMessageType(msg))
                    .result("0").err("未登录，无法收藏消息").write();
            return new ZHResult<>(207003, "未登录，无法收藏消息");
        }
        //构造收藏id
        long loginUserId = userResult.result().getId();
        // The favorite id is the message id, plus, for image-text messages (type 259), the
        // imgTextId of the first entity; for example, message "m1" with first entity "t7" gives
        // "m1t7".
        StringBuilder sb = new StringBuilder(msg.getId());
        int msgType = msg.getPayload().getType();
        //如果是图文消息特殊处理
        if (msgType == 259) {
            sb.append(((IImageTextPayload) msg.getPayload()).getList().get(0).getImgTextId());
        }
        String favoriteId = sb.toString();
        //查看收藏消息队列中是否有该消息
        ZHResult<ZHFavoriteMsg> favoriteMsgResult = ZHClientWhite.service(FavoriteService.class).queryFavoriteMsgById(favoriteId);
        final ZHFavoriteMsg favoriteMsg;
        AttachmentInfo favAttach;
        if (favoriteMsgResult.isSuc() && favoriteMsgResult.result() != null) {
            //如果有收藏过该消息，则直接复用该消息体，并对其状态进行更新
            favoriteMsg = favoriteMsgResult.result();
            favAttach = null;
        } else {
            //处理消息附件
            ZHResult<AttachmentInfo> favAttachResult = handleAttachment((ZHMessage) msg);
            if (!favAttachResult.isSuc()) {
                return new ZHResult<>(favAttachResult.code(), favAttachResult.description());
            }

            //对不存在的消息，则新建msg和附件attach
            favoriteMsg = new ZHFavoriteMsg();
            favAttach = favAttachResult.result();

            // New records start with status 1 and syncServer 2. The push check below runs only
            // while syncServer differs from 1, so the value 2 keeps a new record eligible for
            // pushing.
            favoriteMsg.setId(favoriteId);
            favoriteMsg.setDateTime(System.currentTimeMillis()); // 收藏时间的更新
            favoriteMsg.setMessage(msg);
            favoriteMsg.setStatus(1);
            favoriteMsg.setSyncServer(2);
            //加入数据库
            if (!ZHClientWhite.service(FavoriteService.class).insertMsg(favoriteMsg, loginUserId).isSuc()) {
                businessLog.eventId(BusinessEvent.FAVORITE).subType("01").target(msg.getId()).params(msg.getTargetId() + "", MsgLogUtil.getMessageType(msg)).result("0")
                        .err("收藏消息时入库失败").write();
                return new ZHResult<>(207003, "收藏消息时入库失败！");
            }
        }

        //如果是已存在的消息，并处于软删除状态，修改为添加状态
        if (favoriteMsg.getStatus() == 3) {
            favoriteMsg.setStatus(1);
            favoriteMsg.setSyncServer(2);
            favoriteMsg.setDateTime(System.currentTimeMillis()); // 收藏时间的更新
            if (!ZHClientWhite.service(FavoriteService.class).updateFavoriteMsg(favoriteMsg).isSuc()) {
                businessLog.eventId(BusinessEvent.FAVORITE).subType("01").target(msg.getId()).params(msg.getTargetId() + "", MsgLogUtil.getMessageType(msg)).result("0")
                        .err("收藏消息时数据库更新失败").write();
                return new ZHResult<>(207003, "收藏消息时数据库更新失败！");
            }
        }

        // Web-link (265) and image (257) favorites that have a copied attachment upload it first
        // and push only after the upload succeeds; an upload failure is logged and the record is
        // left unpushed. favAttach is null for reused records and whenever the handler returned an
        // empty success, as the image handler does after copying existing records; those cases go
        // straight to the push check.
        if ((265 == msgType || 257 == msgType)
                && null != favAttach) {
            //将待上传的数据上传到服务器
            final ZHFavoriteMsg uploadMsg  = favoriteMsg;
            ZHClientWhite.service(AttachmentService.class).uploadAttachment(favAttach, new ResultCallback<Void>() {

                @Override
                public void onSuccess(Void aVoid) {
                    ZLog.D("upload favorite success！");
                    // The push runs inside the upload callback, so the server record is sent only
                    // after its attachment has been uploaded.
                    tryToPush(uploadMsg);
                }

                @Override
                public void onFailed(int errCode, String errDesc) {
                    ZLog.D("upload favorite failed！");
                    businessLog.eventId(BusinessEvent.FAVORITE).subType("01").target(msg.getId()).params(msg.getTargetId() + "", MsgLogUtil.getMessageType(msg)).result("0")
                            .err("上传收藏附件失败").write();
                }
            });
        } else {
            // Reused records already marked syncServer 1 are not pushed again.
            if (favoriteMsg.getSyncServer() != 1) {
                tryToPush(favoriteMsg);
            }
        }
        return new ZHResult<>(null);

    }

    /**
     * Sends one favorite to the server, but only when the favorite-sync switch in the SDK config
     * is on. A failed push is followed by a full pull (null argument) instead of a retry. The
     * business log records success if either the push or that pull succeeds, and records the
     * pull's errDesc when both fail.
     */
    final void tryToPush(ZHFavoriteMsg msg) {
        final BusinessLog businessLog = new BusinessLog();
        if (!ZHOpenSDK.config().functionProfile.isFavoriteSync) {
            // 本地的收藏开关，决定要不要 push
            return;
        }
        ZHClientWhite.service(FavoriteService.class).pushFavoriteMsg(Collections.singletonList(msg), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                businessLog.eventId(BusinessEvent.FAVORITE).subType("01").target(msg.getMsg().getId()).params(msg.getMsg().getTargetId() + "", MsgLogUtil.getMessageType(msg.getMsg())).result("1").write();
            }

            @Override
            public void onFailed(int errCode, String errDesc) {
                ZHClientWhite.service(FavoriteService.class).pullFavoriteMsg(null, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        businessLog.eventId(BusinessEvent.FAVORITE).subType("01").target(msg.getMsg().getId()).params(msg.getMsg().getTargetId() + "", MsgLogUtil.getMessageType(msg.getMsg())).result("1").write();
                    }

                    @Override
                    public void onFailed(int errCode, String errDesc) {
                        businessLog.eventId(BusinessEvent.FAVORITE).subType("01").target(msg.getMsg().getId()).params(msg.getMsg().getTargetId() + "", MsgLogUtil.getMessageType(msg.getMsg())).result("0").err(errDesc).write();
                    }
                });
            }
        });
    }

    /**
     * Copies the media referenced by the payload into favorite storage and points the payload at
     * the copies. The first failing copy is returned at once; otherwise the last handler's result
     * is returned. Types with no branch here return a success holding null.
     */
    private ZHResult<AttachmentInfo> handleAttachment(ZHMessage message) {
        //目前图文消息表里面存在多个图，所以单独处理
        int msgType = message.getPayload().getType();
        ZHResult<AttachmentInfo> result = new ZHResult<>(null);
        // Each image-text entity's image is copied in list order, and any failure stops the loop.
        // An empty list leaves the initial empty success.
        if (msgType == 259) {
            for (IImageTextEntity entity : ((IImageTextPayload) message.getPayload()).getList()) {
                result = copyAttach(entity.getImageId());
                if (!result.isSuc()) {
                    return result;
                }
                ImageTextEntity payloadEntity = (ImageTextEntity) entity;
                payloadEntity.setImage(info2Attachment(result.result()));
            }
        } else if (msgType == 271) {
            // Merged messages (271) recurse into every inner message, so nested attachments are
            // copied the same way, and the first inner failure ends the whole favorite.
            for (IMergePayload.MergedMessage mergePayloadItem : ((MergePayload) message.getPayload()).getMergedMsgList()) {
                //process every attachment
                result = handleAttachment((ZHMessage) mergePayloadItem.message);
                if (!result.isSuc()) {
                    return result;
                }
            }
        } else if (msgType == 268) {
            // The public-forward image is optional: with no image the result stays an empty
            // success. A failed copy leaves the payload unchanged and returns that failure.
            PublicForwardPayload publicForwardPayload = (PublicForwardPayload) message.getPayload();
            if (publicForwardPayload.getImage() != null) {
                result = copyAttach(publicForwardPayload.getImage().getId());
                if (result.isSuc()) {
                    publicForwardPayload.setImage(info2Attachment(result.result()));
                }
            }
        } else if (msgType == 265) {
            result = handleWebLinkAttachment(message);
        } else if (msgType == 257) {
            result = handleImageAttachment(message);
        } else if (msgType == 258) {
            // For records of type 2, copyAttach chooses the voice directory and the ".amr" suffix
            // argument.
            result = copyAttach(((IVoicePayload) message.getPayload()).getVoiceId());
            if (result.isSuc()) {
                ((VoicePayload) message.getPayload()).setVoice(info2Attachment(result.result()));
            }
        } else if (msgType == 277) {
            result = handleShortVideoAttachment(message);
        }
        return result;
    }

    /**
     * Builds the payload-side Attachment from a stored AttachmentInfo. Seven fields are carried
     * over; the local path is not among them.
     */
    private Attachment info2Attachment(AttachmentInfo info) {
        Attachment attachment = new Attachment();
        attachment.setId(info.getId());
        attachment.setType(info.getType());
        attachment.setFileId(info.getFileId());
        attachment.setSize(info.getSize());
        attachment.setName(info.getName());
        attachment.setPreSignUrl(info.getPreSignUrl());
        attachment.setGatewayUrl(info.getGatewayUrl());
        return attachment;
    }

    /**
     * 图片消息
     */
    private ZHResult<AttachmentInfo> handleImageAttachment(ZHMessage message) {
        // The *Id values come from the payload, while the *FileId strings come from its attachment
        // objects, and a missing attachment gives an empty string to compare against. The fileIds
        // are used below to tell which returned record is the full image, the thumbnail or the
        // original.
        ImagePayload imagePayload = (ImagePayload) message.getPayload();
        String thumbId = imagePayload.getThumbId();
        String fileId = imagePayload.getFileId();
        String originId = imagePayload.getOriginId();
        String thumbFileId = (null == imagePayload.getThumb()) ? "" : imagePayload.getThumb().getFileId();
        String fileFileId = (null == imagePayload.getFile()) ? "" : imagePayload.getFile().getFileId();
        String originFileId = (null == imagePayload.getOrigin()) ? "" : imagePayload.getOrigin().getFileId();

        // Fails with 207009 only when all three ids are empty; one non-empty id is enough to
        // continue.
        if ((TextUtils.isEmpty(fileId)) && (TextUtils.isEmpty(thumbId)) && (TextUtils.isEmpty(originId))) {
            return new ZHResult<>(207009, "收藏失败，图片id为空");
        }
        List<String> idList = new ArrayList<>();
        if (!TextUtils.isEmpty(fileId)) {
            idList.add(fileId);
        }
        if (!TextUtils.isEmpty(thumbId)) {
            idList.add(thumbId);
        }
        if (!TextUtils.isEmpty(originId)) {
            idList.add(originId);
        }
        // A single batch query covers all ids. The records may come back in any order, so each is
        // matched to a slot by its fileId, not by position.
        ZHResult<List<AttachmentInfo>> result = ZHClientWhite.service(AttachmentService.class).queryAttachmentInfosById(idList);
        ZHResult<AttachmentInfo> entityResult = new ZHResult<>(null);
        if (result.isSuc()) {
            List<AttachmentInfo> AttachmentInfos = result.result();
            for (AttachmentInfo AttachmentInfo : AttachmentInfos){
                // copyAttach gives the queried record a new id and path but leaves its fileId
                // alone, so the match below still sees the original fileId. A record whose fileId
                // matches no slot is still copied and registered, but it is not linked into the
                // payload. Any copy failure aborts the whole favorite.
                entityResult = copyAttach(AttachmentInfo);
                if (entityResult.isSuc()){
                    String nowfile = AttachmentInfo.getFileId();
                    if(nowfile.equals(fileFileId)){
                        imagePayload.setFile(info2Attachment(entityResult.result()));
                    } else if(nowfile.equals(thumbFileId)){
                        imagePayload.setThumb(info2Attachment(entityResult.result()));
                    } else if(nowfile.equals(originFileId)){
                        imagePayload.setOrigin(info2Attachment(entityResult.result()));
                    }
                } else{
                    return entityResult;
                }
            }
            // On this path the copies are already linked into the payload, so an empty success is
            // returned and addFavorite starts no upload for it.
            return new ZHResult<>(null);
        } else {
            /*
             * 有的图片可能本地没有缓存，比如收到一张图，点进去看了一眼，没有发送到下载查看，也没有保存。此时
             * 收藏这张图，就会获取不到对应的缓存文件，需要构建文件。
             */
            entityResult = copyImageAttach(imagePayload, thumbFileId, fileFileId, idList);
            // copyImageAttach returns null when neither the big image nor the thumbnail could be
            // rebuilt, and that case falls through to the 207009 failure below.
            if (null != entityResult) {
                return entityResult;
            }
        }
        return new ZHResult<>(207009, "收藏失败，未查询到图片信息");
    }

    /**
     * 短视频视频消息
     */
    private ZHResult<AttachmentInfo> handleShortVideoAttachment(ZHMessage message) {
        // Copies the payload's file attachment through copyAttach and its video through
        // copyAttachForVideo, matching each queried record by fileId. Copy failures do not stop
        // the loop: entityResult keeps only the last attempted copy, so a failed file copy
        // followed by a successful video copy returns success.
        ShortVideoPayload shortVideoPayload = (ShortVideoPayload) message.getPayload();
        String fileId = shortVideoPayload.getFileId();
        String videoId = shortVideoPayload.getVideoId();
        String fileFileId = (null == shortVideoPayload.getFile()) ? "" : shortVideoPayload.getFile().getFileId();
        String videoFileId = (null == shortVideoPayload.getVideo()) ? "" : shortVideoPayload.getVideo().getFileId();

        // Fails with 207009 only when both ids are empty.
        if ((TextUtils.isEmpty(fileId)) && (TextUtils.isEmpty(videoId))) {
            return new ZHResult<>(207009, "收藏失败，短视频id为空");
        }
        List<String> idList = new ArrayList<>();
        if (!TextUtils.isEmpty(videoId)) {
            idList.add(videoId);
        }
        if (!TextUtils.isEmpty(fileId)) {
            idList.add(fileId);
        }

        ZHResult<List<AttachmentInfo>> result = ZHClientWhite.service(AttachmentService.class).queryAttachmentInfosById(idList);
        // A failed query is treated like an empty list, so the method ends with an empty success
        // rather than an error.
        List<AttachmentInfo> AttachmentInfos = result.isSuc() ? result.result() : null;
        ZHResult<AttachmentInfo> entityResult = null;
        if (AttachmentInfos != null) {
            for (AttachmentInfo AttachmentInfo : AttachmentInfos){
                String nowfile = AttachmentInfo.getFileId();
                 if(nowfile.equals(fileFileId)){
                    entityResult = copyAttach(AttachmentInfo);
                    if (entityResult.isSuc()){
                        shortVideoPayload.setFile(info2Attachment(entityResult.result()));
                    }
                } else if(nowfile.equals(videoFileId)){
                    entityResult = copyAttachForVideo(AttachmentInfo);
                    if (entityResult.isSuc()){
                        shortVideoPayload.setVideo(info2Attachment(entityResult.result()));
                    }
                }
            }
        }

        if (null != entityResult) {
            return entityResult;
        }
        return new ZHResult<>(null);
    }

    /**
     * Rebuilds a thumbnail from the payload's source path into the image directory, named after
     * the thumb attachment, and returns an AttachmentInfo pointing at it. The payload must carry a
     * thumb attachment; that object's size is updated in place.
     */
    private ZHResult<AttachmentInfo> createThumb(ImagePayload imagePayload) {

        Attachment attachment = imagePayload.getThumb();
        String thumbPath = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + attachment.getName();
        String localPath = imagePayload.getSrcPath();
        Uri localUri = Uri.parse(localPath);
        boolean hasCopied = false;
        // For original-quality images, only the bounds are decoded. If the pixel count is positive
        // and below 40000, the source is copied as is: 150x200 = 30000 is copied, while 200x200 =
        // 40000 goes to the resize path. With an empty path nothing is decoded, the product stays
        // 0, and the resize path runs.
        if (imagePayload.isOrigin()) {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            if (!TextUtils.isEmpty(localPath)) {
                BitmapFactory.decodeFile(localPath, option);
            }
            int size = option.outWidth * option.outHeight;
            if (size > 0 && size < 40000) {// 200X200
                try {
                    FileUtils.copyFile(localPath, thumbPath);
                    hasCopied = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    hasCopied = false;
                }
            }
        }
        // This branch sets hasCopied from the save result, and a failed save is also logged. The
        // size is then read from the file, and java.io.File.length() gives 0 for a file that does
        // not exist.
        if (!hasCopied) {
            byte[] imageData = BitmapUtils.getResizedImageData(ZHOpenSDK.getAppContext(), localUri, 75, 200, 200);
            Bitmap thumb = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, BitmapUtils.getBitmapOptions());
            boolean save = FileUtils.saveByteToData(thumb, thumbPath) != null;
            if (!save) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FAVORITE_SUBTYPE_ADD_FAVORITE).content("创建图片缩略图IO存储异常"));
            }
            hasCopied = save;
        }
        attachment.setSize(new File(thumbPath).length());
        if (hasCopied) {
            AttachmentInfo info = new AttachmentInfo(attachment);
            info.setPath(thumbPath);
            return new ZHResult<>(info);
        } else {
            return new ZHResult<>(207009, "构建缩略图失败");
        }
    }


    /**
     * Rebuilds the full-size image from the payload's source path into the image directory, named
     * after the file attachment. Returns 207009 when the attachment is missing or a write fails.
     * Otherwise it returns that attachment, with its size updated, wrapped together with the new
     * path.
     */
    private ZHResult<AttachmentInfo> createBig(ImagePayload imagePayload) {
        Attachment attachment = imagePayload.getFile();
        if (null == attachment) {
            return new ZHResult<>(207009, "图片信息为空");
        }
        String localPath = imagePayload.getSrcPath();
        String filePath = ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + attachment.getName();
        // The source path must be non-null here. The suffix test ignores case, so "A.GIF" is
        // copied byte for byte too.
        if (localPath.toLowerCase().endsWith(".gif")) {
            try {
                FileUtils.copyFile(localPath, filePath);
                attachment.setSize(new File(filePath).length());
                AttachmentInfo info = new AttachmentInfo(attachment);
                info.setPath(filePath);
                return new ZHResult<>(info);
            } catch (Exception e) {
                e.printStackTrace();
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FAVORITE_SUBTYPE_ADD_FAVORITE).content("创建图片消息IO存储异常").stack(e));
                return new ZHResult<>(207009, "创建大图消息io异常");
            }
        } else {
            // The huffmanCompress switch picks the compressor. Both are passed 1024 * 900 = 921600
            // and 0.
            if (ZHOpenSDK.config().functionProfile.huffmanCompress) {
                byte[] data = HaffmanCompressUtils.getCompressedImage(ZHOpenSDK.getAppContext(), Uri.parse(localPath), 1024 * 900, 0);
                try {
                    FileUtils.saveByteToSDCard(ZHOpenSDK.getAppContext(), new File(filePath), data);
                } catch (Exception e) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FAVORITE_SUBTYPE_ADD_FAVORITE).content("创建图片消息IO存储异常").stack(e));
                    return new ZHResult<>(207009, "构造大图消息io异常");
                }
                // The Huffman branch records the compressed byte count; the other branch reads the
                // length of the written file.
                attachment.setSize(data.length);
            } else {
                byte[] sendData = BitmapUtils.getCompressedImage(ZHOpenSDK.getAppContext(), localPath, 1024 * 900, 0);
                try {
                    File cacheFull = new File(filePath);
                    FileUtils.saveByteToSDCard(ZHOpenSDK.getAppContext(), cacheFull, sendData);
                    attachment.setSize(new File(filePath).length());
                } catch (Exception e) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FAVORITE_SUBTYPE_ADD_FAVORITE).content("创建图片消息IO存储异常").stack(e));
                    return new ZHResult<>(207009, "构造大图消息io异常");
                }
            }
            AttachmentInfo info = new AttachmentInfo(attachment);
            info.setPath(filePath);
            return new ZHResult<>(info);
        }

    }

    /**
     * Tries first to copy the link image's existing attachment record. If the image has no id, the
     * lookup fails or the copy fails, it builds a new record from the payload's source path
     * through copyWebLinkAttach, and that result replaces any earlier failure.
     */
    private ZHResult<AttachmentInfo> handleWebLinkAttachment(ZHMessage message) {
        WebLinkPayload webLinkPayload = (WebLinkPayload) message.getPayload();
        AttachmentInfo AttachmentInfo = null;
        ZHResult<AttachmentInfo> result = new ZHResult<>(null);
        if (webLinkPayload.getImage() != null && !TextUtils.isEmpty(webLinkPayload.getImage().getId())) {    //check if image exists
            ZHResult<AttachmentInfo> attachmentResult = ZHClientWhite.service(AttachmentService.class).queryAttachmentById(webLinkPayload.getImage().getId());
            if (attachmentResult.isSuc()) {
                result = copyAttach(attachmentResult.result());
                if (result.isSuc()) {
                    webLinkPayload.setImage(info2Attachment(result.result()));
                    AttachmentInfo = attachmentResult.result();
                }
            }

        }

        if (null == AttachmentInfo) {
            //未能复用已有附件时，按源路径构建
            result = copyWebLinkAttach(webLinkPayload);

        }
        return result;
    }

    /**
     * Builds a fresh type-1 record for the link's source file. It gets a random hex fileId ending
     * in "_THUMB", the existing image's name (or an empty name), and the size read from the source
     * path. copyAttach then gives it a favorites path and a database entry.
     */
    private ZHResult<AttachmentInfo> copyWebLinkAttach(WebLinkPayload webLinkPayload) {
        AttachmentInfo info = new AttachmentInfo();
        Attachment attachment = webLinkPayload.getImage();
        info.setPath(webLinkPayload.getSrc());
        info.setFileId(CinHelper.getHexUUID() + "_THUMB");
        info.setName(attachment == null ? "" : attachment.getName());
        info.setSize(FileUtils.getFileSize(webLinkPayload.getSrc()));
        info.setType(1);
        ZHResult<AttachmentInfo> result = copyAttach(info);
        if (result.isSuc()) {
            webLinkPayload.setImage(info2Attachment(result.result()));
        }
        return result;
    }


    /**
     * Used when the attachment records could not be queried. For each id, it rebuilds the big
     * image when the id equals the file attachment's fileId, and the thumbnail when it equals the
     * thumb's fileId; other ids, such as the original's, are skipped. Failures are swallowed per
     * id.
     */
    private ZHResult<AttachmentInfo> copyImageAttach(ImagePayload imagePayload, String thumbFileId, String fileFileId, List<String> ids) {
        ZHResult<AttachmentInfo> result = null;
        for (String id : ids) {
            if (id.equals(fileFileId)) {
                ZHResult<AttachmentInfo> bigResult = createBig(imagePayload);
                if (bigResult.isSuc()) {
                    AttachmentInfo attachmentInfo = bigResult.result();
                    if (attachmentInfo != null) {
                        ZHResult<AttachmentInfo> copyResult = copyAttach(attachmentInfo);
                        if (copyResult.isSuc()) {
                            imagePayload.setFile(info2Attachment(copyResult.result()));
                            result = copyResult;
                        }
                    }
                }
            } else if (id.equals(thumbFileId)) {
                ZHResult<AttachmentInfo> thumbResult = createThumb(imagePayload);
                if (thumbResult.isSuc()) {
                    AttachmentInfo attachmentInfo = thumbResult.result();
                    if (attachmentInfo != null) {
                        ZHResult<AttachmentInfo> copyResult = copyAttach(attachmentInfo);
                        if (copyResult.isSuc()) {
                            // A successful big-image copy always becomes the result whatever the
                            // order, while a thumbnail copy is kept only if nothing succeeded
                            // before it.
                            if (null == result) {
                                result = copyResult;
                            }
                            imagePayload.setThumb(info2Attachment(copyResult.result()));
                        }
                    }
                }
            }            
        }
        return result;

    }
    
    /**
     * 复制文件，如图片，语音
     */
    private ZHResult<AttachmentInfo> copyAttach(String id) {
        // Looks up the stored record for the id and copies it. An empty id and a failed lookup
        // both give 207009, told apart only by the description.
        if (!TextUtils.isEmpty(id)) {
            ZHResult<AttachmentInfo> result = ZHClientWhite.service(AttachmentService.class).queryAttachmentById(id);
            if (result.isSuc()) {
                return copyAttach(result.result());
            } else {
                return new ZHResult<>(207009, "查询附件信息失败");
            }
        }
        return new ZHResult<>(207009, "附件信息为空");
    }
    
    /**
     * 复制视频文件
     */
    private ZHResult<AttachmentInfo> copyAttachForVideo(AttachmentInfo AttachmentInfo) {
        // Rewrites the given record in place with a new "_VIDEO" id and a path in the favorites
        // folder under the image directory, so the caller's object afterwards describes the copy,
        // not the source. The old path is saved first because it is the copy source.
        if (AttachmentInfo != null) {
            String oldPath = AttachmentInfo.getPath();
            String oldFileType = ".mp4";
            AttachmentInfo.setId(MsgUtil.getFileId(ZHClientWhite.getAppContext(), "_VIDEO"));
            // getFileType receives the old path, because the argument is evaluated before setPath
            // replaces it, along with ".mp4".
            AttachmentInfo.setPath(ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE + ZHFavoriteMsg.FAV_DIR + AttachmentInfo.getId() + FileUtils.getFileType(AttachmentInfo.getPath(), oldFileType));
            Log.e("Test","copyAttachForVideo =="+AttachmentInfo.getPath()+":"+AttachmentInfo.getFileId()+":"+AttachmentInfo.getId());

            // A failed file copy is only logged; the record is inserted anyway, so success depends
            // on the database write alone.
            try {
                FileUtils.copyFile(oldPath, AttachmentInfo.getPath());
            } catch (Exception e) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FAVORITE_SUBTYPE_ADD_FAVORITE).content("收藏图片复制文件异常").stack(e));
            }
            if (ZHClientWhite.service(AttachmentService.class).insertOrReplaceAttachment(AttachmentInfo).isSuc()) {
                return new ZHResult<>(AttachmentInfo);
            } else {
                return new ZHResult<>(207009, "添加附件信息失败");
            }
        } else {
            return new ZHResult<>(207009, "附件信息为空");
        }
    }

    /**
     * 复制文件，如图片，语音.
     *
     * @return 复制后的附件信息
     */
    private ZHResult<AttachmentInfo> copyAttach(AttachmentInfo AttachmentInfo) {
        // Same in-place rewrite as copyAttachForVideo, keyed on the record's type. Type 2 uses the
        // voice directory, an "_SOUND" id suffix and ".amr"; every other type uses the image
        // directory, "_THUMB" and ".jpg". For example, a type-1 record gets a new "_THUMB" id and
        // a path made of the image directory, FAV_DIR, that id and the suffix.
        if (AttachmentInfo != null) {
            String oldPath = AttachmentInfo.getPath();
            String oldFileType = AttachmentInfo.getType() == 2 ? ".amr" : ".jpg";

            AttachmentInfo.setId(MsgUtil.getFileId(ZHClientWhite.getAppContext(),
                    AttachmentInfo.getType() == 2 ? "_SOUND" : "_THUMB"));
            AttachmentInfo.setPath((AttachmentInfo.getType() == 2 ? ContextUtil.DirectoryBuilder.DIR_DATA_VOICE : ContextUtil.DirectoryBuilder.DIR_DATA_IMAGE) + ZHFavoriteMsg.FAV_DIR
                    + AttachmentInfo.getId() + FileUtils.getFileType(AttachmentInfo.getPath(), oldFileType));

            // As with video, a failed copy is only logged, and the result comes from
            // insertOrReplaceAttachment.
            try {
                FileUtils.copyFile(oldPath, AttachmentInfo.getPath());
            } catch (Exception e) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FAVORITE_SUBTYPE_ADD_FAVORITE).content("收藏图片复制文件异常").stack(e));
            }
            if (ZHClientWhite.service(AttachmentService.class).insertOrReplaceAttachment(AttachmentInfo).isSuc()) {
                return new ZHResult<>(AttachmentInfo);
            } else {
                return new ZHResult<>(207009, "添加附件信息失败");
            }

        } else {
            return new ZHResult<>(207009, "附件信息为空");
        }
    }

    @LoginAuth(needUser = true)
    @Override
    public Result<List<IFavoriteMsg>> getFavoriteList() {
        // Service code 207004 becomes a success holding null rather than an empty list, so callers
        // must treat null as no favorites. Any other failure becomes 207001.
        BusinessLog businessLog = new BusinessLog();
        //执行查询操作
        ZHResult<List<ZHFavoriteMsg>> favoriteMsgListResult = ZHClientWhite.service(FavoriteService.class).getFavoriteMsgList();
        //判断结果，给出对应提示
        if (favoriteMsgListResult.isSuc()) {
            List favoriteMsgList = favoriteMsgListResult.result();
            businessLog.eventId(BusinessEvent.FAVORITE).subType("04").result("1").write();
            return new ZHResult<List<IFavoriteMsg>>(favoriteMsgList);
        } else if (favoriteMsgListResult.code() == 207004) {
            businessLog.eventId(BusinessEvent.FAVORITE).subType("04").result("0").err("获得收藏列表失败:FAV_LOCAL_GET_MSG_LIST_EMPTY").write();
            return new ZHResult<List<IFavoriteMsg>>(null);
        } else {
            businessLog.eventId(BusinessEvent.FAVORITE).subType("04").result("0").err("获得收藏列表失败").write();
            return new ZHResult<List<IFavoriteMsg>>(207001, "获得收藏列表失败");
        }
    }


    @LoginAuth(needUser = true)
    @Override
    public Result<List<IFavoriteMsg>> getAllNotSyncFavoriteList() {
        //执行查询操作
        ZHResult<List<ZHFavoriteMsg>> favoriteMsgListResult = ZHClientWhite.service(FavoriteService.class).getAllNotSyncFavList();
        //判断结果，给出对应提示
        if (favoriteMsgListResult.isSuc()) {
            List favoriteMsgList = favoriteMsgListResult.result();
            return new ZHResult<List<IFavoriteMsg>>(favoriteMsgList);
        } else if (favoriteMsgListResult.code() == 207006) {
            return new ZHResult<List<IFavoriteMsg>>(new ArrayList<IFavoriteMsg>());
        } else {
            return new ZHResult<List<IFavoriteMsg>>(207001, "获得未同步收藏列表失败");
        }
    }


    @LoginAuth(needUser = true)
    @Override
    public Result<List<IFavoriteMsg>> getFavoriteList(int start, int pageSize) {
        BusinessLog businessLog = new BusinessLog();
        //执行查询操作
        ZHResult<List<ZHFavoriteMsg>> favoriteMsgListResult = ZHClientWhite.service(FavoriteService.class).getListPaged(start, pageSize);
        //判断结果，给出对应提示
        if (favoriteMsgListResult.isSuc()) {
            List favoriteMsgList = favoriteMsgListResult.result();
            businessLog.eventId(BusinessEvent.FAVORITE).subType("04").params(start + "", pageSize + "").result("1").write();
            return new ZHResult<List<IFavoriteMsg>>(favoriteMsgList);
        } else if (favoriteMsgListResult.code() == 207006) {
            businessLog.eventId(BusinessEvent.FAVORITE).subType("04").params(start + "", pageSize + "").result("0").err("获得收藏列表失败: FAV_LOCAL_GET_MSG_LIST_BY_PAGE_EMPTY").write();
            return new ZHResult<List<IFavoriteMsg>>(new ArrayList<IFavoriteMsg>());
        } else {
            businessLog.eventId(BusinessEvent.FAVORITE).subType("04").params(start + "", pageSize + "").result("0").err("获得收藏列表失败").write();
            return new ZHResult<List<IFavoriteMsg>>(207001, "获得收藏列表失败");
        }
    }

    /**
     * msgInfo must be a ZHFavoriteMsg, since it is cast without a check. Either branch returns
     * success, even if the update or removal failed, and only the local-delete branch writes a
     * success business log.
     */
    @LoginAuth(needUser = true)
    @Override
    public Result<Void> removeFavoriteMsg(IFavoriteMsg msgInfo) {
        BusinessLog businessLog = new BusinessLog();
        if (null == msgInfo) {
            businessLog.eventId(BusinessEvent.FAVORITE).subType("02").result("0").err("参数IFavoriteMsg为空").write();
            return new ZHResult<>(207003, "参数IFavoriteMsg为空");
        }
        ZHFavoriteMsg msg = (ZHFavoriteMsg) msgInfo;
        Result<IUser> user = ZHOpenSDK.getManager(SystemManager.class).getLoginUser();
        IMessage favriteMessage = msgInfo.getMsg();
        if (!user.isSuc()) {
            businessLog.eventId(BusinessEvent.FAVORITE).subType("02").target(favriteMessage == null ? "" : favriteMessage.getId()).params(favriteMessage == null ? "" : favriteMessage.getTargetId() + "",
                    favriteMessage == null ? "" : MsgLogUtil.getMessageType(favriteMessage)).result("0").err("用户未登录").write();
            return new ZHResult<>(207002, "用户未登录");
        }
        // With sync on, the record is soft-deleted (status 3, syncServer 2) instead of removed so
        // the deletion can be pushed, and its copied attachments are deleted right away. A failed
        // push falls back to a pull whose outcome is ignored.
        if (ZHOpenSDK.config().functionProfile.isFavoriteSync) {
            msg.setSyncServer(2);
            msg.setStatus(3);

            ZHClientWhite.service(FavoriteService.class).updateFavoriteMsg(msg);

            delFavAttach(msg.getMsg().getPayload());

            ZHClientWhite.service(FavoriteService.class).pushFavoriteMsg(Collections.singletonList(msg), new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    ZLog.D("remove, push the msg success " + aVoid);
                }
                @Override
                public void onFailed(int errCode, String errDesc) {
                    ZHClientWhite.service(FavoriteService.class).pullFavoriteMsg(null, new ResultCallback<Void>() {
                        @Override public void onSuccess(Void aVoid) {}
                        @Override public void onFailed(int errCode, String errDesc) {}
                    });
                }
            });
        } else {
            // With sync off, the record is removed locally by its favorite id at once.
            List<String> list = new ArrayList<>();
            list.add(msgInfo.getId());
            ZHClientWhite.service(FavoriteService.class).fastRemoveMsg(list);
            businessLog.eventId(BusinessEvent.FAVORITE).subType("02").target(favriteMessage == null ? "" : favriteMessage.getId()).params(favriteMessage == null ? "" : favriteMessage.getTargetId() + "",
                    favriteMessage == null ? "" : MsgLogUtil.getMessageType(favriteMessage)).result("1").write();
        }
        return new ZHResult<>(null);
    }

    /**
     * Mirrors handleAttachment for removal: it looks up the attachment records the payload
     * references and deletes them, recursing into merged messages. Empty ids and failed lookups
     * are skipped silently. A null payload, or a type without media, does nothing.
     */
    private void delFavAttach(IMsgPayload payload) {
        if (payload == null) {
            return;
        }

        // idList is filled only by the image (257) and short video (277) cases, each of which uses
        // one batch query. Only one case runs per call, so ids never mix.
        List<String> idList = new ArrayList<>();
        ZHResult<List<AttachmentInfo>> result;
        switch (payload.getType()) {
            case 259:
                IImageTextPayload imageTextPayload = (IImageTextPayload) payload;
                if (ListUtils.isNullorEmpty(imageTextPayload.getList())) {
                    break;
                }
                for (IImageTextEntity entity : imageTextPayload.getList()) {
                    if (!TextUtils.isEmpty(entity.getImageId())) {
                        ZHResult<AttachmentInfo> attachResult = ZHClientWhite.service(AttachmentService.class).queryAttachmentById(entity.getImageId());
                        if (attachResult.isSuc()) {
                            ZHClientWhite.service(AttachmentService.class).deleteAttachment(attachResult.result());
                        }
                    }
                }
                break;
            case 257:    
                IImagePayload imagePayload = (IImagePayload) payload;
                if (!TextUtils.isEmpty(imagePayload.getThumbId())) {
                    idList.add(imagePayload.getThumbId());
                }
                if (!TextUtils.isEmpty(imagePayload.getFileId())) {
                    idList.add(imagePayload.getFileId());
                }
                if (!TextUtils.isEmpty(imagePayload.getOriginId())) {
                    idList.add(imagePayload.getOriginId());
                }
                result = ZHClientWhite.service(AttachmentService.class).queryAttachmentInfosById(idList);
                if (result.isSuc()) {
                    ZHClientWhite.service(AttachmentService.class).deleteAttachments(result.result());
                }
                break;
            case 265:
                IWebLinkPayload webLinkPayload = (IWebLinkPayload) payload;
                if (!TextUtils.isEmpty(webLinkPayload.getImageId())) {
                    ZHResult<AttachmentInfo> attachResult = ZHClientWhite.service(AttachmentService.class).queryAttachmentById(webLinkPayload.getImageId());
                    if (attachResult.isSuc()) {
                        ZHClientWhite.service(AttachmentService.class).deleteAttachment(attachResult.result());
                    }
                }
                break;
            case 268:
                IPublicForwardPayload publicForwardPayload = (IPublicForwardPayload) payload;
                if (!TextUtils.isEmpty(publicForwardPayload.getImageId())) {
                    ZHResult<AttachmentInfo> attachResult = ZHClientWhite.service(AttachmentService.class).queryAttachmentById(publicForwardPayload.getImageId());
                    if (attachResult.isSuc()) {
                        ZHClientWhite.service(AttachmentService.class).deleteAttachment(attachResult.result());
                    }
                }
                break;
            case 271:
                MergePayload mergePayload = (MergePayload) payload;
                for (IMergePayload.MergedMessage mergePayloadItem : mergePayload.getMergedMsgList()) {
                    delFavAttach(mergePayloadItem.message.getPayload());
                }
                break;
            case 258:
                IVoicePayload voicePayload = (IVoicePayload) payload;
                if (!TextUtils.isEmpty(voicePayload.getVoiceId())) {
                    ZHResult<AttachmentInfo> attachResult = ZHClientWhite.service(AttachmentService.class).queryAttachmentById(voicePayload.getVoiceId());
                    if (attachResult.isSuc()) {
                        ZHClientWhite.service(AttachmentService.class).deleteAttachment(attachResult.result());
                    }
                }
                break;
            case 277:
                IShortVideoPayload shortVideoPayload = (IShortVideoPayload) payload;    
                if (!TextUtils.isEmpty(shortVideoPayload.getVideoId())) {
                    idList.add(shortVideoPayload.getVideoId());
                }
                if (!TextUtils.isEmpty(shortVideoPayload.getFileId())) {
                    idList.add(shortVideoPayload.getFileId());
                }
                result = ZHClientWhite.service(AttachmentService.class).queryAttachmentInfosById(idList);
                if (result.isSuc()) {
                    ZHClientWhite.service(AttachmentService.class).deleteAttachments(result.result());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Service code 207007, whose message says a sync is already running, is reported as 207010;
     * any other failure is reported as 207011. callback may be null.
     */
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    @Override
    public void syncFavoriteList(final ResultCallback<Void> callback) {
        final BusinessLog businessLog = new BusinessLog();
        ZHClientWhite.service(FavoriteService.class).whetherSyncWithServer(new ResultCallback<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                businessLog.eventId(BusinessEvent.FAVORITE).subType("05").result("1").write();
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailed(int errCode, String errDesc) {
                if (errCode == 207007) {
                    businessLog.eventId(BusinessEvent.FAVORITE).subType("05").result("0").err("同步失败：正在同步中").write();
                    if (callback != null) {
                        callback.onFailed(207010, "同步失败：正在同步中");
                    }
                } else {
                    businessLog.eventId(BusinessEvent.FAVORITE).subType("05").result("0").err("同步失败").write();
                    if (callback != null) {
                        callback.onFailed(207011, "同步失败");
                    }
                }
            }
        });
    }


    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    @Override
    public void pushNotSyncAttachment(final ResultCallback<Void> callback) {
        // Walks the whole favorite list, which also writes the list business log, and uploads the
        // file attachment of each image favorite whose status is not TRANSFERRED.
        Result<List<IFavoriteMsg>> result = getFavoriteList();
        if (result.isSuc()) {
            List<IFavoriteMsg> favoriteMsgList = result.result();
            // A null list comes from the 207004 empty case of getFavoriteList, and nothing is
            // uploaded then.
            if (favoriteMsgList != null && !favoriteMsgList.isEmpty()) {
                for (IFavoriteMsg favoriteMsg : favoriteMsgList) {
                    IMessage message = favoriteMsg.getMsg();
                    IMsgPayload payload = message.getPayload();
                    if (payload != null && payload.getType() == 257) {
                        String fileId = ((ImagePayload) payload).getFileId();
                        if (TextUtils.isEmpty(fileId)) {
                            continue;
                        }
                        Result<IAttachment> attachResult = ZHOpenSDK.getManager(AttachmentManager.class).getAttachment(fileId);
                        if (attachResult.isSuc()) {
                            IAttachment attachment = attachResult.result();
                            if (attachment.getStatus() != AttachmentStatus.TRANSFERRED) {
                                // callback is invoked once per upload, so it may fire several
                                // times, or never when nothing needs uploading. The cast relies on
                                // the attachment manager returning AttachmentInfo objects.
                                pushAttachment((AttachmentInfo) attachment, callback);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards upload success or failure straight to the caller's callback, which is used without
     * a null check.
     */
    private void pushAttachment(AttachmentInfo AttachmentInfo, final ResultCallback<Void> callback) {
        ZHClientWhite.service(AttachmentService.class).uploadAttachment(AttachmentInfo, new ResultCallback<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                ZLog.D("upload favorite success！");
                callback.onSuccess(aVoid);
            }

            @Override
            public void onFailed(int errCode, String errDesc) {
                ZLog.D("upload favorite failed！");
                callback.onFailed(errCode, errDesc);
            }
        });
    }

    /**
     * get the observable for remote changed operations
     *
     * @return observation of favorite list changes
     */

    @Override
    public Observation<List<FavoriteChangeResult>> observeFavoriteMsgListChange() {
        // Each call registers a new global watch on FavoriteChangeEventList events and wraps it in
        // FavoriteMsgUpdateObv, which passes every event's list to its observers.
        return new FavoriteMsgUpdateObv(GodsEye.global().watch(GodsEye.focusOn(FavoriteChangeEventList.class)).assignTo(null));
    }

    @Override
    public Observation<IFavoriteMsg> observeFavoriteMsgUpdate(IFavoriteMsg favoriteMsg) {
        return null;
    }

    /**
     * messageId is used directly as the favorite id, which for image-text favorites also carries
     * the entity suffix added by addFavorite. Code 207002, logged as an empty lookup, gives a
     * success holding null; other failures become 207004.
     */
    @LoginAuth(needUser = true)
    @Override
    public Result<IFavoriteMsg> queryFavoriteMsg(String messageId) {
        // Check whether the user is logged in
        BusinessLog businessLog = new BusinessLog();
        Result<IUser> user = ZHOpenSDK.getManager(SystemManager.class).getLoginUser();
        if (!user.isSuc()) {
            businessLog.eventId(BusinessEvent.FAVORITE).subType("03").result("0").err("用户未登录").write();
            return new ZHResult<>(207002, "用户未登录");
        }
        //判断参数合法性，Id不为空
        if (TextUtils.isEmpty(messageId)) {
            businessLog.eventId(BusinessEvent.FAVORITE).subType("03").result("0").err("参数错误:消息ID为空").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FAVORITE_SUBTYPE_QUERY_FAVORITE).content("参数错误:消息ID为空"));
            return new ZHResult<>(207003, "参数错误:消息ID为空");
        }
        //执行查询操作
        ZHResult<ZHFavoriteMsg> favoriteMsgResult = ZHClientWhite.service(FavoriteService.class).queryFavoriteMsgById(messageId);
        //处理查询结果
        if (favoriteMsgResult.isSuc()) {
            ZHFavoriteMsg favoriteMsg = favoriteMsgResult.result();
            businessLog.eventId(BusinessEvent.FAVORITE).subType("03").target(messageId).result("1").write();
            return new ZHResult<IFavoriteMsg>(favoriteMsg);
        } else if (favoriteMsgResult.code() == 207002) {
            businessLog.eventId(BusinessEvent.FAVORITE).subType("03").target(messageId).result("0").err("获取到收藏消息失败:FAV_LOCAL_GET_MSG_BY_ID_EMPTY").write();
            return new ZHResult<IFavoriteMsg>(null);
        } else {
            businessLog.eventId(BusinessEvent.FAVORITE).subType("03").target(messageId).result("0").err("获取到收藏消息失败").write();
            return new ZHResult<IFavoriteMsg>(207004, "获取到收藏消息失败");
        }

    }


    /**
     * Accepts FavoriteChangeEventList events for any action, since the token is "*", and passes
     * each event's list to BaseObservation.notify.
     */
    @Observer("FavoriteMsgUpdateObv")
    static class FavoriteMsgUpdateObv extends BaseObservation<List<FavoriteChangeResult>> {
        FavoriteMsgUpdateObv(IWatching ws) {
            super(ws);
        }

        @ActionToken(action = "*")
        void onUpdate(FavoriteChangeEventList event) {
            ZLog.D("going to notify: "+  event.getList().size());
            notify(event.getList());
        }
    }
}
