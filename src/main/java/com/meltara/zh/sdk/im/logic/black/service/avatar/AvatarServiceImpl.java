/*
 * Tracks each actor's avatar in an encrypted greenDAO table and keeps a local image file per actor
 * in step with it. queryInfo reads the stored record, or seeds one from the user, group or public
 * profile, and reports whether a newer image is wanted. updateInfo and refreshInfo fetch image
 * bytes, either by direct download from a stored URL or through a protocol request, and both end
 * in handleAvatarResult, which writes the file, removes the previous one and updates the record.
 * fireAvatarUpdate records id changes pushed from elsewhere and tells the single registered
 * observer. The table must exist before construction, which onDBCreate and onDBUpdate ensure.
 */
package com.meltara.zh.sdk.im.logic.black.service.avatar;

import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.EventObserver;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.utils.ContextUtil;
import com.meltara.zh.sdk.baselib.utils.ZHUtils;
import com.meltara.zh.sdk.baselib.utils.file.FileUtils;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.DbManager;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.PublicService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.greendao.AvatarRecordDao;
import com.meltara.zh.sdk.im.logic.black.service.greendao.DaoMaster;
import com.meltara.zh.sdk.im.logic.black.service.greendao.DaoSession;
import com.meltara.zh.sdk.im.protocol.avatar.RefreshAvatarBroker;
import com.meltara.zh.sdk.im.protocol.avatar.RefreshAvatarHandler;
import com.meltara.zh.sdk.im.protocol.avatar.RefreshGroupAvatarBroker;
import com.meltara.zh.sdk.im.protocol.avatar.RefreshUserAvatarBroker;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

import org.greenrobot.greendao.database.EncryptedDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class AvatarServiceImpl implements AvatarService {
    private static final String TAG = "AvatarService";
    /**
     * Shared by every method; each load reads the row again instead of reusing a cached object.
     */
    private final AvatarRecordDao dao;

    /**
     * Placed in newId when an update is needed but no id is known; because it is non-null, hasNew
     * reports true.
     */
    private static final String NEED_UPDATE = "";
    /**
     * Only one observer is kept, so a later setAvatarUpdateObserver call replaces the earlier one;
     * fireAvatarUpdate is the only caller.
     */
    private EventObserver<ZHAvatarInfo> observer;

    public static void onDBCreate(SQLiteDatabase db) {
        EncryptedDatabase encryptedDatabase = new EncryptedDatabase(db);
        AvatarRecordDao.createTable(encryptedDatabase, true);
    }

    /**
     * Databases older than version 28 have no avatar table, so it is created; the true flag makes
     * createTable skip an existing table.
     */
    public static void onDBUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 28) {
            onDBCreate(db);
        }
    }

    public AvatarServiceImpl() {
        EncryptedDatabase encryptedDatabase = new EncryptedDatabase(
                DbManager.getInstance().getProver("com.feinno.teatalkavsdk.guagua.common")
                        .getWritableDatabase());
        DaoMaster daoMaster = new DaoMaster(encryptedDatabase);
        // With no identity scope, loads never share entity instances, so changes to a loaded
        // record persist only when written back.
        DaoSession daoSession = daoMaster.newSession(IdentityScopeType.None);
        dao = daoSession.getAvatarRecordDao();
    }

    /**
     * Chooses the profile service from the kind of actor id; returns null for an unknown kind or a
     * failed lookup.
     */
    private String getOldAvatarId(long actorId) {
        if (ZHUtils.isUserId(actorId)) {
            ZHResult<ZHUser> userResult = ZHClientBlack.service(UserService.class).queryZHUserById(actorId);
            if (userResult.isSuc()) {
                return userResult.result().getAvatarId();
            }
        } else if (ZHUtils.isGroupId(actorId)) {
            ZHResult<ZHGroup> groupResult = ZHClientBlack.service(GroupService.class).queryGroupById(actorId);
            if (groupResult.isSuc()) {
                return groupResult.result().getAvatarId();
            }
        } else if (ZHUtils.isPublicId(actorId)) {
            ZHResult<ZHPublic> publicResult = ZHClientBlack.service(PublicService.class).queryPublicInfo(actorId);
            if (publicResult.isSuc()) {
                return publicResult.result().getAvatarId();
            }
        }
        return null;
    }

    /**
     * Sets localPath only when the local file really exists. Then newId is chosen: with no local
     * file it is nowId, or NEED_UPDATE when nowId is null; with a file it is set only when nowId
     * is non-empty and differs from localId, e.g. localId "a", nowId "b" gives newId "b".
     */
    private ZHAvatarInfo createInfo(AvatarRecord record) {
        ZHAvatarInfo info = new ZHAvatarInfo(record.getActorId());
        if (!TextUtils.isEmpty(record.getLocalId())) {
            info.localPath = ContextUtil.DirectoryBuilder.getAvatarFullFileName(info.actorId, record.getLocalId(), true);
            File file = new File(info.localPath);
            if (!file.exists()) {
                info.localPath = null;
            }
        }

        if (info.localPath == null) {
            info.newId = null == record.getNowId() ? NEED_UPDATE : record.getNowId();
        } else if (!TextUtils.isEmpty(record.getNowId()) && !record.getNowId().equals(record.getLocalId())) {
            info.newId = record.getNowId();
        }

        return info;
    }

    /**
     * The first query for an actor always inserts a record, even a bare one, so later queries take
     * the createInfo path. If no avatar id was found, this call returns code -1, and the next call
     * reports NEED_UPDATE, because the record has neither localId nor nowId.
     */
    @Override
    public ZHResult<ZHAvatarInfo> queryInfo(long p_actorId) {
        ZHAvatarInfo info = null;
        AvatarRecord record = dao.load(p_actorId);
        if (record == null) {
            String avatarId = getOldAvatarId(p_actorId);
            record = new AvatarRecord();
            record.setActorId(p_actorId);
            if (!TextUtils.isEmpty(avatarId)) {
                record.setNowId(avatarId);
                String oldAvatarFile = ContextUtil.DirectoryBuilder.getAvatarFullFileName(p_actorId, avatarId, true);
                info = new ZHAvatarInfo(p_actorId);
                // An already downloaded file named for the profile's avatar id is adopted as the
                // local copy without fetching again.
                if (new File(oldAvatarFile).exists()) {
                    info.localId = avatarId;
                    record.setLocalId(avatarId);
                    info.localPath = oldAvatarFile;
                } else {
                    info.newId = NEED_UPDATE;
                }
            }
            dao.insert(record);
        } else {
            info = createInfo(record);
        }
        return null == info ? new ZHResult<>(-1, null) : new ZHResult<>(info);
    }

    /**
     * The file is named from actorId and avatarId, so saving a new id never overwrites the old
     * file. That old file is deleted separately, and a failed delete is only logged. avatarUrl is
     * null when the bytes come from a protocol refresh.
     */
    private void handleAvatarResult(long actorId, String avatarId, String avatarUrl, byte[] data, ResultCallback<ZHAvatarInfo> callback) {
        String filePath = ContextUtil.DirectoryBuilder.getAvatarFullFileName(actorId, avatarId, true);
        boolean saveResult = FileUtils.saveByteToFile(new File(filePath), data);
        if (saveResult) {
            AvatarRecord record = dao.load(actorId);
            boolean update = false;
            if (record != null) {
                if (record.getLocalId() != null && !record.getLocalId().equals(avatarId)) {
                    String oldAvatarFileName = ContextUtil.DirectoryBuilder.getAvatarFullFileName(actorId, record.getLocalId(), true);
                    if (!new File(oldAvatarFileName).delete()) {
                        Log.w(TAG, "---------------- delete fail:" + oldAvatarFileName);
                    }
                }
                // Fields are changed only when they differ, and the row is written only if
                // something changed.
                if (!avatarId.equals(record.getNowId())) {
                    update = true;
                    record.setNowId(avatarId);
                    record.setNowURL(avatarUrl);
                }
                if (!avatarId.equals(record.getLocalId())) {
                    update = true;
                    record.setLocalId(avatarId);
                }
            } else {
                update = true;
                record = new AvatarRecord();
                record.setActorId(actorId);
                record.setLocalId(avatarId);
                record.setNowId(avatarId);
                record.setNowURL(avatarUrl);
            }

            if (update) {
                long updateResult = dao.insertOrReplace(record);
                if (updateResult < 0) {
                    Log.e(TAG, "--------------- update avatar fail:" + actorId);
                }
            }
            if (callback != null) {
                // The reported info carries only localPath; newId stays null, so hasNew is false.
                ZHAvatarInfo info = new ZHAvatarInfo(actorId);
                info.localPath = filePath;
                callback.onSuccess(info);
            }
        } else if (callback != null) {
            callback.onFailed(214003, "保存头像失败");
        }
    }

    /**
     * For user and public ids with a stored URL, downloads nowId from that URL and ignores the
     * avatarId argument. Groups, or actors with no stored URL, fall through to refreshInfo with
     * avatarId.
     */
    @Override
    public void updateInfo(long actorId, String avatarId, ResultCallback<ZHAvatarInfo> callback) {
        if (ZHUtils.isUserId(actorId) || ZHUtils.isPublicId(actorId)) {
            AvatarRecord record = dao.load(actorId);
            if (null != record && !TextUtils.isEmpty(record.getNowURL())) {
                final String nowId = record.getNowId();
                final String nowUrl = record.getNowURL();

                ZHClientBlack.service(AttachmentService.class).downloadAvatar(nowId, record.getNowURL(), new ResultCallback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] avatarBytes) {
                        handleAvatarResult(actorId, nowId, nowUrl, avatarBytes, callback);
                    }

                    @Override
                    public void onFailed(int code, String error) {
                        if (callback != null) {
                            callback.onFailed(code, error);
                        }
                    }
                });

                return;
            }
        }

        refreshInfo(actorId, avatarId, callback);
    }

    /**
     * Builds the protocol request by actor kind: public ids reuse the user request type, and group
     * requests also need the logged-in user's id. Unknown kinds fail with 214002 and send nothing.
     * Success is routed through RefreshHandler to handleAvatarResult.
     */
    @Override
    public void refreshInfo(long p_actorId, String p_updateId, ResultCallback<ZHAvatarInfo> result) {
        RefreshAvatarBroker request = null;
        if (ZHUtils.isUserId(p_actorId)) {
            request = new RefreshUserAvatarBroker(p_actorId, p_updateId,
                    new RefreshHandler(result));
        } else if (ZHUtils.isGroupId(p_actorId)) {
            ZHUser user = ZHClientBlack.service(SystemService.class)
                    .getLoginZHUser().result();
            // Without a logged-in user no group request can be built, so the callback fails with a
            // null message.
            if (null == user) {
                if (result != null) {
                    result.onFailed(203666, null);
                }
                return;
            }
            request = new RefreshGroupAvatarBroker(user.getId(), p_actorId,
                    p_updateId, new RefreshHandler(result));
        } else if (ZHUtils.isPublicId(p_actorId)) {
            request = new RefreshUserAvatarBroker(p_actorId, p_updateId,
                    new RefreshHandler(result));
        } else {
            if (result != null) {
                String error = "invalid actor id:" + p_actorId;
                result.onFailed(214002, error);
            }
            return;
        }

        ZHClientBlack.service(SystemService.class).sendRequest(request);
    }

    @Override
    public void setAvatarUpdateObserver(EventObserver<ZHAvatarInfo> observer) {
        this.observer = observer;
    }

    /**
     * Empty ids and the id "1000" are ignored. A new record or a changed id marks an update and
     * tells the observer, and the info it gets carries the new id and the old local file's path,
     * if one exists. The row is written on every accepted call, even when only the URL changed.
     */
    @Override
    public void fireAvatarUpdate(long actorId, String avatarId, String url) {
        Log.i(TAG, String.format("============== %d avatar change: id:%s - url:%s", actorId, avatarId, url));
        if (!TextUtils.isEmpty(avatarId) && !"1000".equals(avatarId)) {
            boolean update = false;
            AvatarRecord record = dao.load(actorId);
            if (record == null) {
                record = new AvatarRecord(actorId, avatarId, url, null);
                update = true;
            } else if (avatarId.equals(record.getNowId())) {
                if (!TextUtils.isEmpty(url)) {
                    record.setNowURL(url);
                }
            } else {
                update = true;
                record.setNowId(avatarId);
                record.setNowURL(url);
            }

            long updateResult = dao.insertOrReplace(record);
            if (updateResult < 0) {
                Log.e(TAG, "------------------- update avatar failed:" + actorId);
            }
            if (update && observer != null) {
                ZHAvatarInfo info = new ZHAvatarInfo(actorId);
                info.newId = avatarId;
                if (!TextUtils.isEmpty(record.getLocalId())) {
                    info.localPath = ContextUtil.DirectoryBuilder.getAvatarFullFileName(actorId, record.getLocalId(), true);
                }
                observer.onEvent(info);
            }
        }
    }

    /**
     * Adapts the protocol's result callback to the caller's callback; success data goes through
     * handleAvatarResult with no URL, because the protocol gives none.
     */
    private class RefreshHandler implements RefreshAvatarHandler {
        final ResultCallback<ZHAvatarInfo> callback;

        RefreshHandler(ResultCallback<ZHAvatarInfo> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(long p_actorId, String p_newId, byte[] data) {
            handleAvatarResult(p_actorId, p_newId, null, data, callback);
        }

        @Override
        public void onFail(int p_errCode, String p_errDesc) {
            if (callback != null) {
                callback.onFailed(p_errCode, p_errDesc);
            }
        }
    }
}
