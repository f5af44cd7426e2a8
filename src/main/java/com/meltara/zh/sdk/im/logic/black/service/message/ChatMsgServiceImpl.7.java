package com.meltara.zh.sdk.im.logic.black.service.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.bitmap.BitmapUtils;
import com.meltara.zh.sdk.baselib.utils.bitmap.HaffmanCompressUtils;
import com.meltara.zh.sdk.baselib.utils.file.FileUtils;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.InnerProvider;
import com.meltara.zh.sdk.im.logic.black.database.ProviderExecSQL;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.Attachment;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IChatMsgHandler;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImagePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.VoicePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.WebLinkPayload;
import com.meltara.zh.sdk.im.utils.MsgUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.annotation.Observer;

@Observer("ChatMsgServiceImpl")
@ZHService
public class ChatMsgServiceImpl implements ChatMsgService, IChatMsgHandler {

    /**
     * Only the thumbnail attachment is filled; a payload without one yields a successful result
     * holding null. The file path is msgId followed directly by the attachment name, with no
     * separator added.
     */
    private ZHResult<Map<Attachment, String>> createThumb(String msgId, ImagePayload imagePayload, String src, int degree) {
        Bitmap thumbBitmap;

        Attachment thumbAttachment = imagePayload.getThumb();

        if (thumbAttachment == null) {
            return new ZHResult<>(null);
        }

        String thumbDir = msgId + thumbAttachment.getName();
        boolean isSuccess = false;

        // An original image that is small enough is copied as-is, skipping decode and re-encode.
        if (imagePayload.isOrigin()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Reads only the image dimensions into opts; no pixel memory is allocated.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src, opts);   // 将图片大小加载到内存中
            int pixels = opts.outWidth * opts.outHeight;

            // The limit is strict: a 199x200 image (39,800 pixels) is copied, while a 200x200 one
            // (40,000) goes through the resize path.
            if (pixels > 0 && pixels < 40000) {
                try {
                    FileUtils.copyFile(src, thumbDir);
                    isSuccess = true;
                } catch (Exception e) {
                    isSuccess = false;
                    e.printStackTrace();
                }
            }
        }

        if (!isSuccess) {
            byte[] thumb = BitmapUtils.getResizedImageData(ZHClientBlack.getAppContext(), Uri.parse(src), 75, 200, 200);
            Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length, BitmapUtils.getBitmapOptions());
            thumbBitmap = rotateImage(degree, bitmap);
            File file = FileUtils.saveByteToData(thumbBitmap, thumbDir);
            if (file == null) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_NEW_IMAGE)
                        .content("创建图片缩略图IO存储异常"));
            }
            // A failed save is only logged, and the result still reports success.
            isSuccess = true;
        }

        // The size is read from disk, so it is 0 if nothing was written at thumbDir.
        File file = new File(thumbDir);
        thumbAttachment.setSize(file.length());

        if (isSuccess) {
            Map<Attachment, String> thumbMap = new HashMap<>();
            thumbMap.put(thumbAttachment, thumbDir);
            return new ZHResult<>(thumbMap);
        }

        return new ZHResult<>(6, "构建缩略图失败");
    }

    private ZHResult<Map<Attachment, String>> createBig(String msgId, ImagePayload imagePayload, String src, int degree) {

        Attachment bigAttachment = imagePayload.getFile();
        if (bigAttachment == null) {
            return new ZHResult<>(null);
        }

        String bigDir = msgId + bigAttachment.getName();
        //如果是 gif 不压缩
        if (src.toLowerCase().endsWith(".gif")) {
            try {
                FileUtils.copyFile(src, bigDir);
                File file = new File(bigDir);
                bigAttachment.setSize(file.length());
                Map<Attachment, String> attachmentStringMap = new HashMap<>();
                attachmentStringMap.put(bigAttachment, bigDir);
                return new ZHResult<>(attachmentStringMap);
            } catch (Exception e) {
                e.printStackTrace();
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_NEW_IMAGE)
                        .content("创建图片消息IO存储异常")
                        .stack(e));
                return new ZHResult<>(7, "创建大图消息io异常");
            }
        }

        if (ZHClientBlack.config().functionProfile.huffmanCompress) {
            // The same 960 * 960 = 921,600 value goes to both compression paths, so switching the
            // flag keeps that argument unchanged.
            HaffmanCompressUtils.compresseAndSaveImage(ZHClientBlack.getAppContext(), src, bigDir, 960 * 960, degree);
            try {
                File file = new File(bigDir);
                bigAttachment.setSize(file.length());
            } catch (Exception e) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_NEW_IMAGE)
                        .content("创建图片消息IO存储异常")
                        .stack(e));
                return new ZHResult<>(7, "构造大图消息io异常");
            }
        } else {
            byte[] bigByte = BitmapUtils.getCompressedImage(ZHClientBlack.getAppContext(), src, 960 * 960, degree);
            try {

                File fileDir = new File(bigDir);

                FileUtils.saveByteToSDCard(ZHClientBlack.getAppContext(), fileDir, bigByte);

                File file = new File(bigDir);
                bigAttachment.setSize(file.length());
            } catch (Exception e) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_NEW_IMAGE)
                        .content("创建图片消息IO存储异常")
                        .stack(e));
                return new ZHResult<>(7, "构造大图消息io异常");
            }
        }

        Map<Attachment, String> attachmentStringMap = new HashMap<>();
        attachmentStringMap.put(bigAttachment, bigDir);
        return new ZHResult<>(attachmentStringMap);
    }

    private ZHResult<Map<Attachment, String>> createOrigin(String msgId, ImagePayload imagePayload, String src, int degree) {
        Attachment originAttachment = imagePayload.getOrigin();
        if (originAttachment == null) {
            return new ZHResult<>(null);
        }
        // Unlike copyOrigin, this re-encodes the full image with the rotation applied.
        byte[] bigByte = BitmapUtils.getRotateImage(src, degree);
        String originDir = msgId + originAttachment.getName();
        try {
            File fileDir =new File(originDir);
            FileUtils.saveByteToSDCard(ZHClientBlack.getAppContext(), fileDir, bigByte);

            File file = new File(originDir);
            originAttachment.setSize(file.length());

            Map<Attachment, String> attachmentStringMap = new HashMap<>();
            attachmentStringMap.put(originAttachment, originDir);
            return new ZHResult<>(attachmentStringMap);
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_NEW_IMAGE)
                    .content("创建图片消息IO存储异常")
                    .stack(e));
            return new ZHResult<>(8, "创建原图消息io存储异常");
        }
    }


    private ZHResult<Map<Attachment, String>> copyOrigin(ImagePayload imagePayload, String msgId) {
        Attachment originAttachment = imagePayload.getOrigin();
        String src = imagePayload.getSrcPath();
        // The source is copied unchanged, with no rotation, and a copy failure is returned without
        // logging.
        String originDir = msgId + originAttachment.getName();

        try {
            FileUtils.copyFile(src, originDir);
            File file = new File(originDir);
            originAttachment.setSize(file.length());

            Map<Attachment, String> attachmentStringMap = new HashMap<>();
            attachmentStringMap.put(originAttachment, originDir);
            return new ZHResult<>(attachmentStringMap);
        } catch (Exception e) {
            return new ZHResult<>(8, "创建原图附件io错误");
        }
    }


    /**
     * With angle 0 the same bitmap comes back. Otherwise the input is recycled on success, so
     * callers must use only the returned bitmap. On OutOfMemoryError the unrotated input is
     * returned and stays usable.
     */
    private Bitmap rotateImage(int angle, Bitmap bitmap) {

        if (angle == 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, width / 2, height / 2);

        try {
            Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return bm;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_CREATE)
                    .content("内存溢出")
                    .stack(e));
            //图片太大时会内存溢出，这时不翻转图片
            return bitmap;
        }

    }

    /**
     * Every stored path for the same fileId is tried in order. The first path that exists and
     * copies cleanly wins, and it is recorded as fully transferred under a new id derived from
     * msgId. A failed copy moves on to the next path. If none work, nothing is inserted and no
     * error is reported.
     */
    private void handleMergeAttachment(Attachment newDbAttach, String filePath, String msgId) {

        ZHResult<List<String>> result = ZHClientBlack.service(AttachmentService.class).queryAttachPath(newDbAttach.getFileId());

        if (result.isSuc()) {
            List<String> srcPathList = result.result();
            for (String src : srcPathList) {
                File file = new File(src);
                if (file.exists()) {
                    try {
                        FileUtils.copyFile(src, filePath);
                        newDbAttach.setSize(file.length());
                        newDbAttach.setId(MsgUtil.getFileId(ZHClientBlack.getAppContext(), msgId));
                        AttachmentInfo attach = new AttachmentInfo(newDbAttach);
                        attach.setStatus(AttachmentStatus.TRANSFERRED);
                        attach.setTransferredSize(newDbAttach.getSize());
                        attach.setPath(filePath);
                        ZHClientBlack.service(AttachmentService.class).insertOrReplaceAttachment(attach);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    private ZHResult<Map<Attachment, String>> createVoiceAttach(VoicePayload voicePayload, String msgId) {
        createDir(msgId);
        Attachment voiceAttachment = voicePayload.getVoice();

        if (voiceAttachment == null) {
            return new ZHResult<>(10, "附件为空");
        }
        Map<Attachment, String> payloadPaths = new HashMap<>();
        //处理转发
        int rt = handleAttachTransfer(msgId, voiceAttachment, payloadPaths);
        if (rt == 1) {
            return new ZHResult<>(1, "附件id为空");
        }
        if (rt == 2) {
            return new ZHResult<>(payloadPaths);
        }

        String src = voicePayload.getSrc();
        if (TextUtils.isEmpty(src)) {
            return new ZHResult<>(5, "发送语音消息src为空");
        }

        String voiceDir = msgId + voiceAttachment.getName();
        try {
            FileUtils.copyFile(src, voiceDir);
            voiceAttachment.setSize(new File(voiceDir).length());

            payloadPaths.put(voiceAttachment, voiceDir);

            return new ZHResult<>(payloadPaths);
        } catch (Exception e) {
            e.printStackTrace();
            return new ZHResult<>(9, "处理音频附件失败");
        }
    }

    private ZHResult<Map<Attachment, String>> createWebLinkAttach(WebLinkPayload webLinkPayload, String msgId) {
        createDir(msgId);
        Attachment webLinkAttachment = webLinkPayload.getImage();

        Map<Attachment, String> payloadPaths = new HashMap<>();
        //处理转发
        int rt = handleAttachTransfer(msgId, webLinkAttachment, payloadPaths);
        if (rt == 1) {
            return new ZHResult<>(1, "附件id为空");
        }
        if (rt == 2) {
            return new ZHResult<>(payloadPaths);
        }

        String src = webLinkPayload.getSrc();
        if (TextUtils.isEmpty(src)) {
            return new ZHResult<>(5, "发送语音消息src为空");
        }
        String imageDir = msgId + webLinkAttachment.getName();
        try {
            FileUtils.copyFile(src, imageDir);
            File file = new File(imageDir);
            // An empty copied file counts as a failure, just like a missing one.
            if (file.exists() && file.length() > 0) {
                webLinkAttachment.setSize(file.length());
                payloadPaths.put(webLinkAttachment, imageDir);
                return new ZHResult<>(payloadPaths);
            } else {
                return new ZHResult<>(9, "网页附件不存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ZHResult<>(9, "处理网页附件失败");
        }
    }

    /**
     * One table per session, named "message" plus the sessionId. An empty table gives max() =
     * NULL, which getLong reads as 0. A query error or a null cursor is logged and also yields 0,
     * so callers cannot tell an empty session from a failure.
     */
    private long getMaxSequence(long sessionId) {
        String tableName = "message" + sessionId;
        String[] projection = new String[]{"max(msg_sequence) as ls"};
        Cursor cursor = null;
        long maxSeq = 0;
        try {
            cursor = InnerProvider.query(getTableUri(tableName), projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    maxSeq = cursor.getLong(cursor.getColumnIndex("ls"));
                }
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_SEQUENCE_GET)
                        .content("查询最大消息序列失败,targetId=" + sessionId));
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_SEQUENCE_GET)
                    .content("查询最大消息序列异常,targetId=" + sessionId)
                    .stack(e));
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return maxSeq;
    }

    /**
     * Same as getMaxSequence, but over msg_local_sequence.
     */
    private long getMaxLocalSeq(long sessionId) {
        String tableName = "message" + sessionId;
        String[] projection = new String[]{"max(msg_local_sequence) as ls"};
        Cursor cursor = null;
        long maxSeq = 0;
        try {
            cursor = InnerProvider.query(getTableUri(tableName), projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    maxSeq = cursor.getLong(cursor.getColumnIndex("ls"));
                }
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_SEQUENCE_GET)
                        .content("查询最大消息序列失败,targetId=" + sessionId));
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_SEQUENCE_GET)
                    .content("查询最大消息序列异常,targetId=" + sessionId)
                    .stack(e));
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return maxSeq;
    }

    /**
     * Returns true only when the table is created by this call and false when it already exists.
     * The index on (msg_local_sequence, msg_status) is built only together with a new table.
     */
    private boolean createMsgTable(long sessionId) {
        String tableName = "message" + sessionId;
        if (!ProviderExecSQL.tableIsExist(null, tableName)) {
            String sql = "CREATE TABLE IF NOT EXISTS message%s (msg_id TEXT PRIMARY KEY,msg_direction INTEGER,msg_content TEXT,msg_type INTEGER,msg_from INT64,msg_to INT64,msg_datatime INT64,msg_thumb_status INTEGER,msg_status INTEGER,msg_file_status INTEGER,msg_read INTEGER,msg_sequence INT64,msg_local_sequence INT64,msg_delete INTEGER,msg_multimedia BLOB,message_listen INTEGER DEFAULT 0,message_at INTEGER DEFAULT 0,message_atuserids TEXT,msg_senderUserId INT64);";
            sql = String.format(sql, sessionId);
            ProviderExecSQL.execSQL(null, sql);
            String indexSql = "CREATE INDEX IF NOT EXISTS msg_index_1_%s on message%s (msg_local_sequence,msg_status)";
            indexSql = String.format(indexSql, sessionId, sessionId);
            ProviderExecSQL.execSQL(null, indexSql);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public ZHResult<Void> updateAllMsgRead(long sessionId) {
        // Session ids of zero or below are rejected before any table name is built.
        if (sessionId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                    .content("更新会话全部消息已读参数错误,targetId=" + sessionId));
            return new ZHResult<>(201081, "更新会话全部消息已读参数错误");
        }
        String tableName = "message" + sessionId;
        ContentValues values = new ContentValues();
        values.put("msg_status", MsgStatus.READ.getValue());
        String select = "msg_status = ? ";
        String[] selectArgs = new String[]{String.valueOf(MsgStatus.UNREAD.getValue())};

        Cursor cursor = null;

        try {
            // Unread rows are loaded before the update, so listeners can be told which messages
            // changed. A null cursor throws inside the try and is reported as 201083.
            cursor = InnerProvider.query(getTableUri(tableName), null, select, selectArgs, null);

            List<ZHMessage> messageList = new ArrayList<>();
            while (cursor.moveToNext()) {
                messageList.add(MessageBox.restore(cursor));
            }

            // No unread messages is reported as error 201082, not as success.
            if(messageList.size() > 0) {
                // The update uses the same selection as the query. A message that turns unread
                // between the two calls is marked read without being published.
                int update = InnerProvider.update(getTableUri(tableName), values, select, selectArgs);
                if (update > 0) {
                    //回调
                    for (ZHMessage message : messageList){
                        // The restored copies still hold UNREAD, so their status is set here
                        // before publishing.
                        message.setStatus(MsgStatus.READ);
                        GodsEye.global().publish(GodsEye.possessOn(message));
                    }
                    return new ZHResult<>(null);
                } else {
                    return new ZHResult<>(201082, "更新会话全部消息已读失败");
                }
            }else{
                return new ZHResult<>(201082, "不存在可以更新为已读的消息");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                    .content("更新会话全部消息已读异常")
                    .stack(e));
            return new ZHResult<>(201083, "更新会话全部消息已读异常");
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

}
