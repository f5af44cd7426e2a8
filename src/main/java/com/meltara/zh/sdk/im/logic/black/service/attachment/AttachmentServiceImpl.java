/*
 * Maps AttachmentInfo objects to rows of the attachment table and back, and fronts two transfer
 * helpers. Every write builds its columns with toValues and every read turns cursor rows into
 * objects with readAttachment, so those two methods and the column names they share define the
 * stored form. Queries by message or conversation first gather attachment ids from the payloads,
 * following merged messages, then look the ids up in chunks of at most 999. Pause and abort first
 * read the row to learn its file id, then ask the tcp helper and, if it has no such transfer, the
 * http helper to stop it. Failures come back as ZHResult codes with a log entry rather than as
 * exceptions.
 */
package com.meltara.zh.sdk.im.logic.black.service.attachment;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.im.api.message.MsgQueryParam;
import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;
import com.meltara.zh.sdk.im.api.message.payloads.IImageTextEntity;
import com.meltara.zh.sdk.im.api.message.payloads.IMergePayload;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.InnerProvider;
import com.meltara.zh.sdk.im.logic.black.database.table.AttachmentTable;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.Attachment;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.data.HttpDataTransAssist;
import com.meltara.zh.sdk.im.logic.black.service.message.data.SimpleUploadListener;
import com.meltara.zh.sdk.im.logic.black.service.message.data.TcpDataTransAssist;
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
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.meltara.zhaohu.godseye.GodsEye;

/**
 * Keeps the per-user attachment table, one row per attachment id, and moves the files: uploads
 * go over the CIN data channel, downloads over HTTP when the attachment has a gateway url (or is a
 * CDN image, type 5) and over the CIN data channel otherwise. Every stored change of an
 * attachment is published as its AttachmentInfo, so progress can be watched by id.
 */
@ZHService
public class AttachmentServiceImpl implements AttachmentService {

    /**
     * Handles every upload and each download that downloadAttachment does not route to http; pause
     * and abort ask it first.
     */
    private TcpDataTransAssist tcpAssist;

    /**
     * Handles downloads of type 5 or gateway-url attachments, and all avatar downloads; pause and
     * abort ask it second.
     */
    private HttpDataTransAssist httpAssist;

    public AttachmentServiceImpl() {
        // The tcp assist registers itself as the handler of incoming file chunks.
        tcpAssist = new TcpDataTransAssist();
        httpAssist = new HttpDataTransAssist();
    }

    /**
     * Stores the attachment, replacing any row with the same id, and publishes it only once the
     * row is written, so subscribers never see a state that failed to store. A null attachment or
     * empty id returns 208004 without touching the database; a row id of 0 or less, or an
     * exception from the provider, returns 208005.
     */
    @Override
    public ZHResult<Void> insertOrReplaceAttachment(AttachmentInfo attachmentInfo) {
        if (attachmentInfo == null || TextUtils.isEmpty(attachmentInfo.getId())) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_INSERT_OR_REPLACE)
                    .content("插入附件参数错误"));
            return new ZHResult<>(208004, "插入附件参数错误");
        }
        try {
            long rowId = InnerProvider.insertOrReplace(AttachmentTable.CONTENT_URI, toValues(attachmentInfo));
            if (rowId <= 0) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_INSERT_OR_REPLACE)
                        .content("插入附件失败,id=" + attachmentInfo.getId()));
                return new ZHResult<>(208005, "插入附件失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_INSERT_OR_REPLACE)
                    .content("插入附件异常,id=" + attachmentInfo.getId()).stack(e));
            return new ZHResult<>(208005, "插入附件异常");
        }
        GodsEye.global().publish(GodsEye.possessOn(attachmentInfo));
        return new ZHResult<>(null);
    }

    /**
     * Stores every attachment, replacing rows with the same id. Like the message batch insert, a
     * successful result carries the attachments that could not be stored; an empty list means all
     * were.
     */
    @Override
    public ZHResult<List<AttachmentInfo>> insertBatchAttachment(List<AttachmentInfo> attachmentInfos) {
        if (attachmentInfos == null || attachmentInfos.isEmpty()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_INSERT_OR_REPLACE)
                    .content("批量插入附件参数错误"));
            return new ZHResult<>(208004, "批量插入附件参数错误");
        }
        List<AttachmentInfo> failed = new ArrayList<>();
        List<ContentValues> valuesList = new ArrayList<>();
        // Entries that are null or have no id are skipped here and again below, so they are
        // neither stored nor reported in the failed list.
        for (AttachmentInfo info : attachmentInfos) {
            if (info == null || TextUtils.isEmpty(info.getId())) {
                continue;
            }
            valuesList.add(toValues(info));
        }
        Map<Uri, List<ContentValues>> batch = new HashMap<>();
        batch.put(AttachmentTable.CONTENT_URI, valuesList);
        List<ContentValues> failedValues;
        try {
            // Returns the value sets that were not stored; a thrown exception gives 208005 and
            // nothing is published.
            failedValues = InnerProvider.insertBatch(batch, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_INSERT_OR_REPLACE)
                    .content("批量插入附件异常").stack(e));
            return new ZHResult<>(208005, "批量插入附件异常");
        }
        // A null list is taken as every row having failed, so nothing is published.
        if (failedValues == null) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_INSERT_OR_REPLACE)
                    .content("批量插入附件全部失败"));
            return new ZHResult<>(208005, "批量插入附件全部失败");
        }
        // Failed rows are matched back to their AttachmentInfo through the id column, so with two
        // entries sharing an id both are reported failed if that id failed, or both published if
        // it did not.
        List<String> failedIds = new ArrayList<>();
        for (ContentValues values : failedValues) {
            failedIds.add(values.getAsString("id"));
        }
        for (AttachmentInfo info : attachmentInfos) {
            if (info == null || TextUtils.isEmpty(info.getId())) {
                continue;
            }
            if (failedIds.contains(info.getId())) {
                failed.add(info);
            } else {
                GodsEye.global().publish(GodsEye.possessOn(info));
            }
        }
        return new ZHResult<>(failed);
    }

    /**
     * Writes every column of the attachment's row, progress included; the row must exist.
     */
    @Override
    public ZHResult<Void> updateAttachment(AttachmentInfo attachmentInfo) {
        if (attachmentInfo == null || TextUtils.isEmpty(attachmentInfo.getId())) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_UPDATE)
                    .content("更新附件参数错误"));
            return new ZHResult<>(208001, "更新附件参数错误");
        }
        // toValues writes a null status as NEW; dropping id next leaves the key only in the where
        // clause of update, so the row is matched but its key never rewritten.
        ContentValues values = toValues(attachmentInfo);
        values.remove("id");
        return update(attachmentInfo, values);
    }

    /**
     * Writes only the status, leaving the stored progress and paths as they are.
     */
    @Override
    public ZHResult<Void> updateAttachmentStatus(AttachmentInfo attachmentInfo) {
        if (attachmentInfo == null || TextUtils.isEmpty(attachmentInfo.getId())) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_UPDATE)
                    .content("更新附件状态参数错误"));
            return new ZHResult<>(208001, "更新附件状态参数错误");
        }
        ContentValues values = new ContentValues();
        // A null status is stored as NEW, the same default toValues uses, so a status-only update
        // and a full update agree.
        AttachmentStatus status = attachmentInfo.getStatus() != null ? attachmentInfo.getStatus() : AttachmentStatus.NEW;
        values.put("status", status.value());
        // update publishes the caller's whole object, so subscribers see its path and progress as
        // passed in even though only the status column was written.
        return update(attachmentInfo, values);
    }

    @Override
    public ZHResult<Void> deleteAttachment(AttachmentInfo attachmentInfo) {
        if (attachmentInfo == null || TextUtils.isEmpty(attachmentInfo.getId())) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_DELETE)
                    .content("删除附件参数错误"));
            return new ZHResult<>(208001, "删除附件参数错误");
        }
        // Goes through the batch path so the row and its file are removed exactly as
        // deleteAttachments removes them.
        List<AttachmentInfo> list = new ArrayList<>();
        list.add(attachmentInfo);
        return deleteAttachments(list);
    }

    /**
     * Deletes the rows and then the local files that no remaining row points to. Having nothing to
     * delete is not a failure.
     */
    @Override
    public ZHResult<Void> deleteAttachments(List<AttachmentInfo> attachmentInfos) {
        if (attachmentInfos == null) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_DELETE)
                    .content("批量删除附件参数错误"));
            return new ZHResult<>(208001, "批量删除附件参数错误");
        }
        // Entries without an id are skipped and their paths are not collected either, so their
        // files are left alone.
        List<String> ids = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (AttachmentInfo info : attachmentInfos) {
            if (info == null || TextUtils.isEmpty(info.getId())) {
                continue;
            }
            ids.add(info.getId());
            if (!TextUtils.isEmpty(info.getPath())) {
                paths.add(info.getPath());
            }
        }
        if (ids.isEmpty()) {
            return new ZHResult<>(null);
        }
        try {
            // Deletes in chunks of at most 999 ids; 2500 ids give chunks of 999, 999 and 502. If a
            // later chunk throws, earlier chunks stay deleted and no files are removed.
            for (int start = 0; start < ids.size(); start += 999) {
                List<String> chunk = ids.subList(start, Math.min(start + 999, ids.size()));
                InnerProvider.delete(AttachmentTable.CONTENT_URI, inClause("id", chunk.size()),
                        chunk.toArray(new String[chunk.size()]));
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_DELETE)
                    .content("删除附件异常").stack(e));
            return new ZHResult<>(208002, "删除附件异常");
        }
        // Runs only after all rows are gone, so a path still listed means another attachment row
        // shares the file; the file is deleted only when the lookup succeeds and finds no such
        // row, so a failed lookup keeps it.
        for (String path : paths) {
            ZHResult<List<AttachmentInfo>> others = queryAttachments("path=?", new String[]{path});
            if (others.isSuc() && others.result().isEmpty()) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        return new ZHResult<>(null);
    }

    @Override
    public ZHResult<AttachmentInfo> queryAttachmentById(String guid) {
        if (TextUtils.isEmpty(guid)) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_GET_ATTACHMENT)
                    .content("查询附件参数错误"));
            return new ZHResult<>(208001, "查询附件参数错误");
        }
        // A query failure passes its own code through; otherwise the first matching row is
        // returned.
        ZHResult<List<AttachmentInfo>> result = queryAttachments("id=?", new String[]{guid});
        if (!result.isSuc()) {
            return new ZHResult<>(result.code(), result.description());
        }
        // 208006 is the code AttachmentManagerImpl.getAttachment reads as "no such attachment".
        if (result.result().isEmpty()) {
            return new ZHResult<>(208006, "查询附件无结果");
        }
        return new ZHResult<>(result.result().get(0));
    }

    /**
     * The attachments of every message stored for the conversation.
     */
    @Override
    public ZHResult<List<AttachmentInfo>> querySessionAttachments(long sessionId) {
        if (sessionId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_GET_ATTACHMENT)
                    .content("查询会话附件参数错误,targetId=" + sessionId));
            return new ZHResult<>(208007, "查询会话附件参数错误");
        }
        MsgQueryParam param = new MsgQueryParam();
        param.targetId = sessionId;
        // A count of 0 reads the whole table.
        param.count = 0;
        // Reads the conversation's messages through ChatMsgService; a failure there, or in the
        // attachment lookup below, is reported as 208006 in place of the underlying code.
        ZHResult<List<ZHMessage>> messages = ZHClientBlack.service(ChatMsgService.class).queryMessagesByParam(param);
        if (!messages.isSuc()) {
            return new ZHResult<>(208006, "查询会话附件失败");
        }
        List<String> ids = new ArrayList<>();
        // Ids are collected across all messages without duplicates, so an attachment shared by
        // several messages is returned once.
        for (ZHMessage message : messages.result()) {
            collectAttachmentIds(message, ids);
        }
        ZHResult<List<AttachmentInfo>> result = queryByIds(ids);
        if (!result.isSuc()) {
            return new ZHResult<>(208006, "查询会话附件失败");
        }
        return result;
    }

    /**
     * The stored attachments the message's payload refers to, merged messages included; a payload
     * without attachments gives an empty list.
     */
    @Override
    public ZHResult<List<AttachmentInfo>> queryMessageAttachments(ZHMessage message) {
        if (message == null) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_GET_ATTACHMENT)
                    .content("查询消息附件参数错误"));
            return new ZHResult<>(208001, "查询消息附件参数错误");
        }
        List<String> ids = new ArrayList<>();
        // An empty id list is answered by queryByIds without touching the database.
        collectAttachmentIds(message, ids);
        return queryByIds(ids);
    }

    @Override
    public ZHResult<List<AttachmentInfo>> queryAttachmentInfosById(List<String> ids) {
        if (ids == null) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_GET_ATTACHMENT)
                    .content("批量查询附件参数错误"));
            return new ZHResult<>(208001, "批量查询附件参数错误");
        }
        // An empty list succeeds with an empty result and no query; other lists are looked up in
        // chunks by queryByIds.
        return queryByIds(ids);
    }

    /**
     * The local paths of every attachment stored for the file id, so an existing copy of the same
     * server file can be reused.
     */
    @Override
    public ZHResult<List<String>> queryAttachPath(String fileId) {
        if (TextUtils.isEmpty(fileId)) {
            return new ZHResult<>(208001, "查询附件路径参数错误");
        }
        ZHResult<List<AttachmentInfo>> rows = queryAttachments("file_id=?", new String[]{fileId});
        // No row with the file id fails: callers take success as "this file is stored here".
        if (rows.isSuc() && rows.result().isEmpty()) {
            return new ZHResult<>(208006, "查询附件路径无结果");
        }
        // A query failure passes through toPaths with its code; rows with an empty path are
        // dropped, so success can still carry an empty list when every matching row lacks a path.
        return toPaths(rows);
    }

    @Override
    public ZHResult<List<AttachmentInfo>> queryAttachmentInfoListByFileId(String fileId) {
        if (TextUtils.isEmpty(fileId)) {
            return new ZHResult<>(208001, "查询附件参数错误");
        }
        // Unlike queryAttachPath, having no matching row is an empty success here.
        return queryAttachments("file_id=?", new String[]{fileId});
    }

    @Override
    public ZHResult<List<String>> queryPathByFileIdAndStatus(String fileId, AttachmentStatus status) {
        if (TextUtils.isEmpty(fileId) || status == null) {
            return new ZHResult<>(208001, "查询附件路径参数错误");
        }
        // The status is matched by its numeric value as a string, the same value toValues stores;
        // rows without a path are dropped.
        return toPaths(queryAttachments("file_id=? and status=?",
                new String[]{fileId, String.valueOf(status.value())}));
    }

    @Override
    public void uploadAttachment(AttachmentInfo attachment, ResultCallback<Void> callback) {
        // Passes straight to the tcp helper with no check here, whatever the attachment's gateway
        // url or type.
        tcpAssist.appendUpload(attachment, callback);
    }

    /**
     * Uploads a local file under a new file id, which the callback receives on success.
     */
    @Override
    public void uploadFile(String path, final ResultCallback<String> callback) {
        // A null or empty path, a missing file or an empty file fails at once with 208012 and no
        // upload starts.
        final File file = TextUtils.isEmpty(path) ? null : new File(path);
        if (file == null || !file.exists() || file.length() <= 0) {
            if (callback != null) {
                callback.onFailed(208012, "上传文件不存在");
            }
            return;
        }
        // The id is generated before the upload and handed to FileWorker with the file's length
        // and path.
        String fileId = MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_FILE");
        FileWorker.uploadFile(fileId, file.length(), path, new SimpleUploadListener() {
            @Override
            public void onUploadSuccess(String fileId, long fileSize, String token, String filePath) {
                if (callback != null) {
                    callback.onSuccess(fileId);
                }
            }

            @Override
            public void onUploadFailed(String fileId, long errorCode) {
                // The listener's error code is dropped; every upload failure reaches the callback
                // as 208002.
                if (callback != null) {
                    callback.onFailed(208002, "上传文件失败");
                }
            }
        });
    }

    @Override
    public void downloadAttachment(AttachmentInfo attachment, ResultCallback<Void> callback) {
        if (attachment == null || TextUtils.isEmpty(attachment.getId())) {
            if (callback != null) {
                callback.onFailed(208008, "下载附件参数错误");
            }
            return;
        }
        // A null callback is replaced with ResultCallback.EMPTY_CALLBACK, so both helpers always
        // receive a callback to report to.
        ResultCallback<Void> resultCallback = callback != null ? callback : ResultCallback.EMPTY_CALLBACK;
        if (attachment.getType() == 5 || !TextUtils.isEmpty(attachment.getGatewayUrl())) {
            httpAssist.appendDownload(attachment, resultCallback);
        } else {
            tcpAssist.appendDownload(attachment, resultCallback);
        }
    }

    @Override
    public ZHResult<Void> pauseDownload(String attachmentId) {
        // Looks up the row for its file id; a failed lookup returns queryAttachmentById's code
        // unchanged, e.g. 208006 for an id with no row.
        ZHResult<AttachmentInfo> result = queryAttachmentById(attachmentId);
        if (!result.isSuc()) {
            return new ZHResult<>(result.code(), result.description());
        }
        String fileId = result.result().getFileId();
        // The || stops at the tcp helper when it returns true, so the http helper is asked only
        // when the tcp helper had no transfer to stop.
        if (tcpAssist.stopDownload(fileId, AttachmentStatus.PAUSED) || httpAssist.stopDownload(fileId, AttachmentStatus.PAUSED)) {
            return new ZHResult<>(null);
        }
        // Neither helper had a transfer for the file id, so nothing changes and the stored status
        // stays as it was.
        return new ZHResult<>(208004, "没有进行中的下载");
    }

    @Override
    public ZHResult<Void> abortDownload(String attachmentId) {
        ZHResult<AttachmentInfo> result = queryAttachmentById(attachmentId);
        if (!result.isSuc()) {
            return new ZHResult<>(result.code(), result.description());
        }
        AttachmentInfo info = result.result();
        // Same tcp-then-http order as pauseDownload, but the helpers are told FAILED.
        if (tcpAssist.stopDownload(info.getFileId(), AttachmentStatus.FAILED) || httpAssist.stopDownload(info.getFileId(), AttachmentStatus.FAILED)) {
            return new ZHResult<>(null);
        }
        // A paused download has no transfer left to stop.
        if (info.getStatus() == AttachmentStatus.PAUSED) {
            info.setStatus(AttachmentStatus.FAILED);
            // With no transfer to stop, the failure is only recorded in the row, and update
            // publishes the changed object.
            return updateAttachmentStatus(info);
        }
        // Any other status without a running transfer, e.g. NEW, is left unchanged.
        return new ZHResult<>(208004, "没有进行中的下载");
    }

    /**
     * avatarId is the server's id of the avatar and avatarUrl where it is fetched from; the
     * callback receives the image bytes.
     */
    @Override
    public void downloadAvatar(String avatarId, String avatarUrl, ResultCallback<byte[]> callback) {
        httpAssist.downloadAvatar(avatarId, avatarUrl, callback);
    }

    /**
     * Shared by both update methods; a count of 0 means no row has the id, so updates never create
     * rows and a missing attachment gives 208002. Publishing follows only a write that matched at
     * least one row.
     */
    private ZHResult<Void> update(AttachmentInfo attachmentInfo, ContentValues values) {
        try {
            int count = InnerProvider.update(AttachmentTable.CONTENT_URI, values, "id=?",
                    new String[]{attachmentInfo.getId()});
            if (count <= 0) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_UPDATE)
                        .content("更新附件失败,id=" + attachmentInfo.getId()));
                return new ZHResult<>(208002, "更新附件失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_UPDATE)
                    .content("更新附件异常,id=" + attachmentInfo.getId()).stack(e));
            return new ZHResult<>(208002, "更新附件异常");
        }
        GodsEye.global().publish(GodsEye.possessOn(attachmentInfo));
        return new ZHResult<>(null);
    }

    /**
     * An empty list returns a new empty list without querying, which also keeps inClause from
     * building "id in ()".
     */
    private ZHResult<List<AttachmentInfo>> queryByIds(List<String> ids) {
        if (ids.isEmpty()) {
            return new ZHResult<List<AttachmentInfo>>(new ArrayList<AttachmentInfo>());
        }
        // SQLite's default limit on bound variables per statement is 999.
        List<AttachmentInfo> all = new ArrayList<>();
        for (int start = 0; start < ids.size(); start += 999) {
            // subList views the caller's list, so it must not change during the loop; 1000 ids
            // give chunks of 999 and 1.
            List<String> chunk = ids.subList(start, Math.min(start + 999, ids.size()));
            ZHResult<List<AttachmentInfo>> part = queryAttachments(inClause("id", chunk.size()),
                    chunk.toArray(new String[chunk.size()]));
            // The first failing chunk's result is returned as is, discarding rows already read
            // from earlier chunks.
            if (!part.isSuc()) {
                return part;
            }
            all.addAll(part.result());
        }
        return new ZHResult<>(all);
    }

    private ZHResult<List<AttachmentInfo>> queryAttachments(String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = InnerProvider.query(AttachmentTable.CONTENT_URI, null, selection, args, null);
            List<AttachmentInfo> list = new ArrayList<>();
            // Each row becomes one AttachmentInfo; any exception, including one raised while
            // reading a row, discards the partial list and returns 208002.
            while (cursor.moveToNext()) {
                list.add(readAttachment(cursor));
            }
            return new ZHResult<>(list);
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.ATTACHMENT_SUBTYPE_GET_ATTACHMENT)
                    .content("查询附件异常").stack(e));
            return new ZHResult<>(208002, "查询附件异常");
        } finally {
            // The cursor is closed on success and on failure; it stays null only when the query
            // threw or returned nothing.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Keeps the failing code and description of the query; on success only non-empty paths are
     * copied, in row order.
     */
    private static ZHResult<List<String>> toPaths(ZHResult<List<AttachmentInfo>> result) {
        if (!result.isSuc()) {
            return new ZHResult<>(result.code(), result.description());
        }
        List<String> paths = new ArrayList<>();
        for (AttachmentInfo info : result.result()) {
            if (!TextUtils.isEmpty(info.getPath())) {
                paths.add(info.getPath());
            }
        }
        return new ZHResult<>(paths);
    }

    /**
     * "column in (?,?,...)" with one placeholder per value.
     */
    private static String inClause(String column, int count) {
        // For count 3 this builds "id in (?,?,?)"; count must be at least 1, which every caller
        // ensures by returning early on an empty list.
        StringBuilder sb = new StringBuilder(column).append(" in (");
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(")").toString();
    }

    /**
     * Adds the ids of the attachments the payload refers to, by payload type, and those of the
     * messages a merged message holds.
     */
    private static void collectAttachmentIds(ZHMessage message, List<String> ids) {
        Object payload = message.getPayload();
        if (payload == null) {
            return;
        }
        // Cases are payload type codes matched to the payload class each one casts to; any other
        // type adds nothing, and a payload that is not the class its code names would throw
        // ClassCastException.
        switch (message.getPayload().getType()) {
            case 257: {
                ImagePayload image = (ImagePayload) payload;
                addId(image.getThumb(), ids);
                addId(image.getFile(), ids);
                addId(image.getOrigin(), ids);
                break;
            }
            case 258:
                addId(((VoicePayload) payload).getVoice(), ids);
                break;
            case 259: {
                List<IImageTextEntity> list = ((ImageTextPayload) payload).getList();
                if (list != null) {
                    for (IImageTextEntity entity : list) {
                        // Entities of other IImageTextEntity implementations are skipped, since
                        // getImage and getPushImage are read only from ImageTextEntity.
                        if (entity instanceof ImageTextEntity) {
                            addId(((ImageTextEntity) entity).getImage(), ids);
                            addId(((ImageTextEntity) entity).getPushImage(), ids);
                        }
                    }
                }
                break;
            }
            case 265:
                addId(((WebLinkPayload) payload).getImage(), ids);
                break;
            case 268:
                addId(((PublicForwardPayload) payload).getImage(), ids);
                break;
            case 271: {
                MergePayload merge = (MergePayload) payload;
                if (merge.getMergedMsgList() != null) {
                    for (IMergePayload.MergedMessage item : merge.getMergedMsgList()) {
                        // Each merged message is walked by this same method, so merged messages
                        // nested inside merged messages are followed to any depth; items that are
                        // null or not a ZHMessage add nothing.
                        if (item != null && item.message instanceof ZHMessage) {
                            collectAttachmentIds((ZHMessage) item.message, ids);
                        }
                    }
                }
                break;
            }
            case 277: {
                ShortVideoPayload video = (ShortVideoPayload) payload;
                addId(video.getVideo(), ids);
                addId(video.getFile(), ids);
                break;
            }
            default:
                break;
        }
    }

    private static void addId(Attachment attachment, List<String> ids) {
        // Skips null attachments and empty ids, and keeps only the first occurrence of an id so
        // the list has no duplicates; contains makes each add scan the whole list.
        if (attachment != null && !TextUtils.isEmpty(attachment.getId()) && !ids.contains(attachment.getId())) {
            ids.add(attachment.getId());
        }
    }

    private static AttachmentInfo readAttachment(Cursor cursor) {
        AttachmentInfo info = new AttachmentInfo();
        // Column names must match those toValues writes; the status is read back with
        // AttachmentStatus.typeOfValue from the int that toValues stores with value().
        info.setId(cursor.getString(cursor.getColumnIndex("id")));
        info.setStatus(AttachmentStatus.typeOfValue(cursor.getInt(cursor.getColumnIndex("status"))));
        info.setPath(cursor.getString(cursor.getColumnIndex("path")));
        info.setType(cursor.getInt(cursor.getColumnIndex("type")));
        info.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        info.setFileId(cursor.getString(cursor.getColumnIndex("file_id")));
        info.setName(cursor.getString(cursor.getColumnIndex("name")));
        info.setTransferredSize(cursor.getLong(cursor.getColumnIndex("trans_size")));
        info.setPreSignUrl(cursor.getString(cursor.getColumnIndex("pre_sign_url")));
        info.setGatewayUrl(cursor.getString(cursor.getColumnIndex("gateway_url")));
        return info;
    }

    private static ContentValues toValues(AttachmentInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        // A null status is stored as NEW, so no row is written without a status.
        AttachmentStatus status = info.getStatus() != null ? info.getStatus() : AttachmentStatus.NEW;
        values.put("status", status.value());
        values.put("path", info.getPath());
        values.put("type", info.getType());
        values.put("size", info.getSize());
        values.put("file_id", info.getFileId());
        values.put("name", info.getName());
        // Transferred size is stored with the rest, so updateAttachment also overwrites any
        // progress recorded since the object was read.
        values.put("trans_size", info.getTransferredSize());
        values.put("pre_sign_url", info.getPreSignUrl());
        values.put("gateway_url", info.getGatewayUrl());
        return values;
    }
}
