/*
 * Keeps favorite messages in the favorite_msg table behind InnerProvider and syncs them with a
 * server through FavoriteWorker. Reads turn each cursor row into a ZHFavoriteMsg through
 * parseFromValue, and single-row writes build their columns through createContentValues. Batch
 * deletes and status changes reuse one prepared SQLite statement per call. Sync is a chain of
 * callbacks: whetherSyncWithServer sets isSyncTag and a MaxTryCount budget, syncWithServer pushes
 * pages of rows whose sync_server is 2, and pullFavoriteMsg then pulls pages until the worker
 * reports finish. Each place the pull chain ends clears isSyncTag. Construction goes through an
 * AspectJ around advice that sets the fields by way of InitServiceClosure.
 */
package com.meltara.zh.sdk.im.logic.black.service.favorite;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.db.compact.ZhBaseInnerProvider;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.aop.ZHAspect;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.InnerProvider;
import com.meltara.zh.sdk.im.logic.black.database.table.FavoriteMsgTable;
import com.meltara.zh.sdk.im.logic.black.database.table.ImSelection;
import com.meltara.zh.sdk.im.logic.black.service.api.FavoriteService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHFavoriteMsg;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteStatement;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@ZHService
public class FavoriteServiceImpl implements FavoriteService {

    /**
     * Row count of each push round in syncWithServer, and the divisor when whetherSyncWithServer
     * sizes MaxTryCount.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Built once in the static block; each constructor call makes its JoinPoint from this
     * constructor-execution part.
     */
    private static JoinPoint.StaticPart initJoinPoint;
    /**
     * Set in whetherSyncWithServer to turn away a second sync while one runs; cleared where the
     * pull chain finishes or fails, or where the pull finds no logged-in user.
     */
    private boolean isSyncTag;
    /**
     * Number of push rounds left in the current sync; syncWithServer stops pushing and starts the
     * pull once it is not above zero.
     */
    private int MaxTryCount;

    static {
        // Must run before any instance is built, since the constructor reads initJoinPoint.
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("FavoriteServiceImpl.java", FavoriteServiceImpl.class);
        initJoinPoint = factory.makeSJP("constructor-execution",
                factory.makeConstructorSig("1", "com.meltara.zh.sdk.im.logic.black.service.favorite.FavoriteServiceImpl", "", "", ""), 39);
    }

    public FavoriteServiceImpl() {
        try {
            // The new instance is passed as both the this object and the target of the join point.
            JoinPoint point = Factory.makeJP(initJoinPoint, this, this);
            ZHAspect aspect = ZHAspect.aspectOf();
            Object[] state = {this, point};
            // The closure carries the instance at index 0 and the join point at index 1; when the
            // advice proceeds, its run method calls initFields.
            aspect.aroundInitService(new InitServiceClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable t) {
            // rethrow passes on any Throwable unchanged, checked ones included, so the constructor
            // needs no throws clause.
            throw rethrow(t);
        }
    }

    // Field initialisation, run by the init-service advice
    static void initFields(FavoriteServiceImpl service, JoinPoint point) {
        // These two fields are the only per-instance state; both start reset, so no sync is marked
        // as running.
        service.isSyncTag = false;
        service.MaxTryCount = 0;
    }

    @Override
    public ZHResult<ZHFavoriteMsg> queryFavoriteMsgById(String id) {
        // An empty or null id returns 207001 without touching the database.
        if (TextUtils.isEmpty(id)) {
            return new ZHResult<>(207001, "查询收藏消息参数为空");
        }

        ZHFavoriteMsg zhFavoriteMsg;
        String sql = "msg_id=?";
        String[] whereArgs = new String[]{id};
        Cursor cursor = null;


        try {
            // Only the first row matching msg_id is used.
            cursor = InnerProvider.query(FavoriteMsgTable.CONTENT_URI, null, sql, whereArgs, null);

            if (cursor.moveToNext()) {
                zhFavoriteMsg = parseFromValue(cursor);
                ZLog.D("get favorite suc " + id + " " + zhFavoriteMsg.getId());
                // A row whose message is null after parsing is reported as 207002, the same result
                // as having no row.
                if (zhFavoriteMsg.getMsg() != null)
                    return new ZHResult<>(zhFavoriteMsg);

            }

            ZLog.D("get favorite failed " + id);
            return new ZHResult<>(207002, "查询收藏消息：无此条收藏消息");
        } catch (Exception e) {
            // Any exception is logged and mapped to 207003; the finally block closes the cursor on
            // every path.
            ZhLog.ErrBuilder errBuilder = ZhLog.ErrBuilder.create(ErrorCode.FAVORITE_SUBTYPE_QUERY_FAVORITE).content("查询收藏消息异常").stack(e);
            ZhLog.error(errBuilder);
            return new ZHResult<>(207003, "查询收藏消息异常");

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }
    @Override
    public ZHResult<List<ZHFavoriteMsg>> getFavoriteMsgList() {
        List<ZHFavoriteMsg> list = new ArrayList<>();

        // Leaves out rows whose msg_status is 3 and returns the newest insert_time first.
        String selection = "msg_status!=3";
        String sortOrder = "insert_time DESC";

        ZHFavoriteMsg zhFavoriteMsg;
        Cursor cursor = null;

        try {
            cursor = InnerProvider.query(FavoriteMsgTable.CONTENT_URI, null, selection, null, sortOrder);

            while (cursor.moveToNext()) {
                zhFavoriteMsg = parseFromValue(cursor);
                // Rows without a parsed message are skipped here but, unlike in getListPaged, are
                // not marked in the table.
                if (zhFavoriteMsg.getMsg() == null)
                    continue;
                list.add(zhFavoriteMsg);
            }


            if (list.size() >= 0)
                return new ZHResult<>(list);
            else
                return new ZHResult<>(207004, "查询收藏列表为空");

        } catch (Exception e) {
            ZhLog.ErrBuilder errBuilder = ZhLog.ErrBuilder.create(ErrorCode.FAVORITE_SUBTYPE_GET_FAVORITE_LIST).content("查询收藏列表异常").stack(e);
            ZhLog.error(errBuilder);

            return new ZHResult<>(207005, "查询收藏列表异常");

        } finally {
            if (cursor != null)
                cursor.close();
        }

    }
    @Override
    public ZHResult<List<ZHFavoriteMsg>> getListPaged(int offset, int limit) {

        List<ZHFavoriteMsg> list = new ArrayList<>();
        ZHFavoriteMsg zhFavoriteMsg;

        ImSelection imSelection = new ImSelection(FavoriteMsgTable.CONTENT_URI);

        // Skips msg_status 3 and pages by offset and limit; for example, offset 40 with limit 20
        // asks for the third page of 20.
        imSelection.addNotEquals("msg_status",  new String[]{String.valueOf(3)}).orderBy("insert_time", true).limit(limit).offset(offset);

        Cursor cursor = null;
        try {
            cursor = imSelection.query(null);

            List<String> delMsgIds = new ArrayList<>();

            while (cursor.moveToNext()) {
                zhFavoriteMsg = parseFromValue(cursor);
                ZLog.D("get favorite: " + zhFavoriteMsg.getId() + " " + zhFavoriteMsg.getKey() + " ");
                if (zhFavoriteMsg.getMsg() != null) {
                    list.add(zhFavoriteMsg);
                } else {
                    // Rows whose message is null are not returned; after the loop their ids are
                    // set to msg_status 3, so later reads that filter on status skip them.
                    delMsgIds.add(zhFavoriteMsg.getId());
                }
            }

            if (delMsgIds.size() > 0) {
                updateDelList(delMsgIds);
            }

            // An empty page gives 207006 rather than an empty list, so callers see the end of the
            // data as an error code.
            if (list.size() > 0)
                return new ZHResult<>(list);
            else
                return new ZHResult<>(207006, "分页查询收藏列表为空");

        } catch (Exception e) {
            e.printStackTrace();
            ZhLog.ErrBuilder errBuilder = ZhLog.ErrBuilder.create(ErrorCode.FAVORITE_SUBTYPE_GET_FAVORITE_LIST).content("分页查询收藏列表异常").stack(e);
            ZhLog.error(errBuilder);
            return new ZHResult<>(207007, "分页查询收藏列表异常");

        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Sets msg_status to 3 for each given id by rebinding one statement; null entries are skipped,
     * and a null or empty list does nothing.
     */
    private void updateDelList(final List<String> delMsgIds) {
        if (delMsgIds == null || delMsgIds.isEmpty()) {
            return;
        }

        ZLog.D("需要删除的数目：" + delMsgIds.size());
        // The SQL holds only constants; each id is bound as the single parameter.
        String sql = "UPDATE " + "favorite_msg" + " SET " + "msg_status" + " = " + 3 + " WHERE " + "msg_id" + " = ? ";

        InnerProvider.fastInsert(FavoriteMsgTable.CONTENT_URI, sql, new ZhBaseInnerProvider.IFastInsert() {
            @Override
            public void onBind(SQLiteStatement statement) {
                for (int nPos = 0; nPos < delMsgIds.size(); nPos++) {
                    final String fc = delMsgIds.get(nPos);
                    if (fc != null) {
                        statement.bindString(1, fc);
                        int result = statement.executeUpdateDelete();
                        ZLog.D("FavoriteChangeEventList:" + result);
                        statement.clearBindings();
                    }
                }
            }
        });
    }

    @Override
    public ZHResult<Void> updateFavoriteMsg(ZHFavoriteMsg zhFavorityMsg) {
        // Updates by msg_id, so an empty id gives 207008 before any write.
        if (TextUtils.isEmpty(zhFavorityMsg.getId())) {
            return new ZHResult<>(207008, "更新收藏消息参数错误！");
        }
        // createContentValues leaves out insert_time when it is 0 and message_value when the bytes
        // are null, so those stored columns keep their values.
        ContentValues cv = createContentValues(zhFavorityMsg.getId(), zhFavorityMsg.getKey(), zhFavorityMsg.getDateTime(), zhFavorityMsg.getValueBytes(), zhFavorityMsg.getSyncServer(), zhFavorityMsg.getStatus());
        String whereClause = "msg_id=?";
        String[] whereArg = new String[]{String.valueOf(zhFavorityMsg.getId())};

        try {
            // No row matched, for example an id not yet stored, gives 207009; an exception gives
            // 207010.
            if (InnerProvider.update(FavoriteMsgTable.CONTENT_URI, cv, whereClause, whereArg) > 0)
                return new ZHResult<>(null);
            else
                return new ZHResult<>(207009, "更新收藏消息失败");
        } catch (Exception e) {
            return new ZHResult<>(207010, "更新收藏消息异常");
        }

    }

    @Override
    public void pushFavoriteMsg(List<ZHFavoriteMsg> list, final ResultCallback<Void> callback) {
        // getUserid
        ZHResult<ZHUser> loginZHUserRet = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        // The push needs the logged-in user's id; without a login the callback gets 207011 and the
        // worker is not called.
        if (loginZHUserRet.isSuc()) {
            long userId = loginZHUserRet.result().getId();
            FavoriteWorker.pushFavoriteMsg(list, userId, callback);
        } else {
            callback.onFailed(207011, "用户未登录");
        }

    }
    @Override
    public void pullFavoriteMsg(String lastMsgId, final ResultCallback<Void> callback) {

        ZHResult<ZHUser> loginZHUserRet = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (loginZHUserRet.isSuc()) {
            final long userId = loginZHUserRet.result().getId();

            // Each pulled page reports whether it was the last; if it was not, the next pull
            // starts from the page's lastMsgId.
            FavoriteWorker.pullFavoriteMsg(lastMsgId, userId, new ResultCallback<PullFavoriteInfo>() {
                @Override
                public void onSuccess(PullFavoriteInfo o) {
                    if (o.isFinish()) {
                        isSyncTag = false;
                        callback.onSuccess(null);
                    } else {
                        rePullFavoriteMsg(o.getLastMsgId(), userId, callback);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    // The worker's own code and message are dropped; the caller always sees
                    // 207010, and the sync flag is cleared.
                    isSyncTag = false;
                    callback.onFailed(207010, "拉取漫游消息失败");
                }
            });
        } else {
            // Clearing the flag here ends a sync that reached the pull without a logged-in user.
            isSyncTag = false;
            callback.onFailed(207011, "用户未登录");
        }

    }
    /**
     * Handles each page the same way as the callback in pullFavoriteMsg but reuses userId instead
     * of looking up the login again, calling itself through the callback until a page is last or a
     * pull fails.
     */
    private void rePullFavoriteMsg(String lastMsgId, final long userId, final ResultCallback<Void> callback) {
        FavoriteWorker.pullFavoriteMsg(lastMsgId, userId, new ResultCallback<PullFavoriteInfo>() {
            @Override
            public void onSuccess(PullFavoriteInfo o) {
                if (o.isFinish()) {
                    isSyncTag = false;
                    callback.onSuccess(null);
                } else {
                    rePullFavoriteMsg(o.getLastMsgId(), userId, callback);
                }
            }
            @Override
            public void onFailed(int code, String msg) {
                isSyncTag = false;
                callback.onFailed(207010, "拉取漫游消息失败");
            }
        });
    }
    @Override
    public boolean isFavoriteSync() {
        return isSyncTag;
    }

    /**
     * Pushes up to PAGE_SIZE rows with sync_server 2 per round and repeats after each successful
     * push. Once the rows run out or MaxTryCount reaches 0, it pulls from a null lastMsgId. A failed push
     * goes straight to the pull.
     */
    private void syncWithServer(final ResultCallback<Void> callback) {
        // Reads at most PAGE_SIZE rows whose sync_server is 2, the oldest or newest first as
        // getNotSyncList orders them.
        ZHResult<List<ZHFavoriteMsg>> favoriteNotSyncListRet = getNotSyncList(PAGE_SIZE);
        List<ZHFavoriteMsg> list = null;
        if (favoriteNotSyncListRet.isSuc()) {
            list = favoriteNotSyncListRet.result();
        }

        for (ZHFavoriteMsg m : list) {
            long syncStatus = m.getSyncStatus();
        }

        // For example, with 45 unsynced rows MaxTryCount starts at 3, so rounds push 20, 20 and 5
        // rows, then the budget is spent and the pull begins.
        if (!list.isEmpty() && MaxTryCount > 0) {
            ZLog.D("push message " + list.size());

            // 推送
            pushFavoriteMsg(list, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void o) {
                    // The next round reads the table again, so it sees only the rows that still
                    // have sync_server 2.
                    syncWithServer(callback);
                }

                @Override
                public void onFailed(int code, String msg) {
                    pullFavoriteMsg(null, callback);
                    // 推送失败
                }
            });

            MaxTryCount--;
        } else {
            ZLog.D("push end begin pull");
            pullFavoriteMsg(null, callback);
        }
    }

    @Override
    public void whetherSyncWithServer(ResultCallback callback) {

        // A call made while a sync runs fails at once with 207007 and leaves the flag set.
        if (isSyncTag) { // 已在同步中
            callback.onFailed(207007, "正在同步");
            return;
        }

        isSyncTag = true;
        ZHResult<Integer> ret = getNotSyncFavListSize();
        if (ret.isSuc()) {
            int size = ret.result();
            // Budget is whole pages plus one: 45 rows gives 45/20+1 = 3, and 0 rows gives 1,
            // though an empty list goes straight to the pull anyway.
            MaxTryCount = (size / PAGE_SIZE + 1);
        } else {
            // If the count query fails, one push round is allowed.
            MaxTryCount = 1;
        }
        syncWithServer(callback);
    }

    @Override
    public ZHResult<Void> fastRemoveMsg(final List<String> delMsgIds) {
        // An empty list gives 207008; otherwise each non-null id is deleted through one reused
        // statement, and success is returned without checking how many rows went.
        if (delMsgIds.isEmpty()) {
            return new ZHResult<>(207008, "参数为空");
        }

        ZLog.D("需要删除的数目：" + delMsgIds.size());
        String sql = "DELETE FROM " + "favorite_msg" + " WHERE " + "msg_id" + " = ? ";

        InnerProvider.fastInsert(FavoriteMsgTable.CONTENT_URI, sql, new ZhBaseInnerProvider.IFastInsert() {
            @Override
            public void onBind(SQLiteStatement statement) {
                for (int nPos = 0; nPos < delMsgIds.size(); nPos++) {
                    final String fc = delMsgIds.get(nPos);
                    if (fc != null) {
                        statement.bindString(1, fc);
                        int result = statement.executeUpdateDelete();
                        ZLog.D("FavoriteChangeEventList:" + result);
                        statement.clearBindings();
                    }
                }
            }
        });
        return new ZHResult<>(null);
    }
    @Override
    public ZHResult<Void> fastInsertOrUpdate(List<ZHFavoriteMsg> zhFavoriteMsgList) {
        // One ContentValues per message, in list order; message_value is only set when getMsg() is
        // non-null.
        ContentValues[] contentvalues = new ContentValues[zhFavoriteMsgList.size()];
        for (int i = 0, size = zhFavoriteMsgList.size(); i < size; i++) {
            contentvalues[i] = new ContentValues();
            contentvalues[i].put("msg_id", zhFavoriteMsgList.get(i).getId());
            contentvalues[i].put("key", zhFavoriteMsgList.get(i).getKey());
            contentvalues[i].put("insert_time", zhFavoriteMsgList.get(i).getDateTime());
            if (zhFavoriteMsgList.get(i).getMsg() != null) {
                contentvalues[i].put("message_value", zhFavoriteMsgList.get(i).getValueBytes());
            }
            contentvalues[i].put("sync_server", zhFavoriteMsgList.get(i).getSyncServer());
            contentvalues[i].put("msg_status", zhFavoriteMsgList.get(i).getStatus());
        }
        // A zero result from the conflict-handling bulk insert is reported as 207009.
        if (InnerProvider.bulkInsertWithOnConflict(FavoriteMsgTable.CONTENT_URI, contentvalues) > 0) {
            return new ZHResult<>(null);
        } else {
            return new ZHResult<>(207009, "快速插入或更新失败");
        }
    }
    @Override
    public ZHResult<List<ZHFavoriteMsg>> getNotSyncList(int pageSize) {

        List<ZHFavoriteMsg> list = new ArrayList<>();
        ZHFavoriteMsg zhFavoriteMsg;

        ImSelection imSelection = new ImSelection(FavoriteMsgTable.CONTENT_URI);
        // Takes rows whose sync_server is 2, with no offset, so each call returns the first
        // pageSize matching rows.
        imSelection.addEquals("sync_server", new String[]{String.valueOf(2)}).orderBy("insert_time", true).limit(pageSize);

        Cursor cursor = null;
        try {
            // Exceptions are not caught here; the finally block only closes the cursor.
            cursor = imSelection.query(null);


            if (cursor != null) {
                while (cursor.moveToNext()) {
                    zhFavoriteMsg = parseFromValue(cursor);
                    ZLog.D(" roam get favorite: " + zhFavoriteMsg.getId() + " " + zhFavoriteMsg.getKey() + " ");
                    list.add(zhFavoriteMsg);
                }
            }

            return new ZHResult<>(list);


        } finally {
            if (cursor != null) cursor.close();
        }
    }
    @Override
    public ZHResult<List<ZHFavoriteMsg>> getAllNotSyncFavList() {

        List<ZHFavoriteMsg> list = new ArrayList<>();
        ZHFavoriteMsg zhFavoriteMsg;

        StringBuffer sql = new StringBuffer();
        // Same filter as getNotSyncList but with no limit, newest insert_time first, run as raw
        // SQL.
        sql.append("SELECT * FROM " + "favorite_msg" + " WHERE " + "sync_server" + "=" + 2 + " ORDER BY " + "insert_time" + " DESC");

        Cursor cursor = null;
        try {
            cursor = InnerProvider.rawQuery(FavoriteMsgTable.CONTENT_URI, sql.toString());


            if (cursor != null) {
                while (cursor.moveToNext()) {
                    zhFavoriteMsg = parseFromValue(cursor);
                    ZLog.D(" roam get favorite: " + zhFavoriteMsg.getId() + " " + zhFavoriteMsg.getKey() + " ");
                    list.add(zhFavoriteMsg);
                }
            }

            return new ZHResult<>(list);


        } finally {
            if (cursor != null) cursor.close();
        }
    }
    @Override
    public ZHResult<Void> insertMsg(ZHFavoriteMsg zhFavoriteMsg, long userId) {
        // Writes through insertOrReplace, so a row with the same key columns is replaced instead
        // of duplicated.
        ContentValues cv = createContentValues(zhFavoriteMsg.getId(), zhFavoriteMsg.getKey(), zhFavoriteMsg.getDateTime(), zhFavoriteMsg.getValueBytes(), zhFavoriteMsg.getSyncServer(), zhFavoriteMsg.getStatus());
        // This log line calls getMsg().getId(), so the message must be set; the line runs before
        // the try block.
        ZLog.D("favorite " + zhFavoriteMsg.getKey() + " " + zhFavoriteMsg.getId() + " " + zhFavoriteMsg.getKey() + " tm: " + zhFavoriteMsg.getDateTime() + "from " +
                "  " + zhFavoriteMsg.getMsg().getId());
        try {
            if (InnerProvider.insertOrReplace(FavoriteMsgTable.CONTENT_URI, cv) > 0)
                return new ZHResult<>(null);
            else {
                return new ZHResult<>(207011, "插入收藏消息失败");
            }
        } catch (Exception e) {
            return new ZHResult<>(207012, "插入收藏消息异常");
        }
    }

    @Override
    public void updateMsg(ZHFavoriteMsg zhFavoriteMsg, long userId) {
        // Same columns as updateFavoriteMsg, but with no id check and no result; the updated row
        // count is not read.
        ContentValues cv = createContentValues(zhFavoriteMsg.getId(), zhFavoriteMsg.getKey(), zhFavoriteMsg.getDateTime(), zhFavoriteMsg.getValueBytes(), zhFavoriteMsg.getSyncServer(), zhFavoriteMsg.getStatus());
        String whereClause = "msg_id=?";
        String[] whereArg = new String[]{String.valueOf(zhFavoriteMsg.getId())};

        InnerProvider.update(FavoriteMsgTable.CONTENT_URI, cv, whereClause, whereArg);

    }
    @Override
    public ZHResult<Boolean> messageSynced(String id) {
        String sql = "msg_id=?";
        String[] whereArgs = new String[]{id};
        Cursor cursor = null;
        try {
            cursor = InnerProvider.query(FavoriteMsgTable.CONTENT_URI, null, sql, whereArgs, null);

            // true only when the row exists and its sync_server is 1; a missing row gives false,
            // not an error.
            if (cursor != null && cursor.moveToNext()) {
                ZHFavoriteMsg zhFavoriteMsg = parseFromValue(cursor);
                return new ZHResult<>(zhFavoriteMsg.getSyncServer() == 1);
            } else {
                return new ZHResult<>(false);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }
    /**
     * Columns are looked up by name, so the order of columns in the query does not matter;
     * parseBytes runs only when message_value is non-null.
     */
    private static ZHFavoriteMsg parseFromValue(Cursor cursor) {
        String msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
        long key = cursor.getLong(cursor.getColumnIndex("key"));
        long time = cursor.getLong(cursor.getColumnIndex("insert_time"));
        byte[] bytes = cursor.getBlob(cursor.getColumnIndex("message_value"));
        int status = cursor.getInt(cursor.getColumnIndex("msg_status"));
        int syncServer = cursor.getInt(cursor.getColumnIndex("sync_server"));

        ZHFavoriteMsg favoriteMsg = new ZHFavoriteMsg();
        favoriteMsg.setKey(key);
        favoriteMsg.setDateTime(time);
        favoriteMsg.setId(msgId);
        favoriteMsg.setStatus(status);
        favoriteMsg.setSyncServer(syncServer);
        if (bytes != null)
            favoriteMsg.parseBytes(bytes);
        return favoriteMsg;
    }

    /**
     * key, sync_server and msg_status are always written; msg_id is left out when null,
     * insert_time when 0 and message_value when null.
     */
    private static ContentValues createContentValues(String msgId,
                                                     long key,
                                                     long dateTime,
                                                     byte[] valueBuilder,
                                                     int syncServer,
                                                     int msgStatus) {

        ContentValues cv = new ContentValues();
        if (msgId != null)
            cv.put("msg_id", msgId);
        cv.put("key", key);
        if (dateTime != 0)
            cv.put("insert_time", dateTime);
        if (valueBuilder != null)
            cv.put("message_value", valueBuilder);
        cv.put("sync_server", syncServer);
        cv.put("msg_status", msgStatus);
        return cv;
    }
    @Override
    public ZHResult<Integer> getNotSyncFavListSize() {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT COUNT(*) FROM " + "favorite_msg" + " WHERE " + "sync_server" + "=" + 2);

        Cursor cursor = null;
        try {
            cursor = InnerProvider.rawQuery(FavoriteMsgTable.CONTENT_URI, sql.toString());
            // COUNT(*) returns one row even for an empty table, so moveToFirst then getInt(0)
            // reads the count; for an empty table that count is 0.
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            return new ZHResult<>(count);
        } catch (Exception e) {
            // Any failure, including a null cursor, is logged and returned as 207013.
            ZhLog.ErrBuilder errBuilder = ZhLog.ErrBuilder.create(ErrorCode.FAVORITE_SUBTYPE_PART_INFO_GET).content("count收藏列表异常").stack(e);
            ZhLog.error(errBuilder);

            return new ZHResult<>(207013, "count收藏列表异常");

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    @Override
    public ZHResult<Void> fastUpdateSync(final List<String> updateFailList) {
        // An empty list gives 207015; otherwise each non-null id gets sync_server 1, which drops
        // it from getNotSyncList and getNotSyncFavListSize.
        if (updateFailList.isEmpty()) {
            return new ZHResult<>(207015, "收藏列表为空");
        }

        String sql = "UPDATE " + "favorite_msg" + " SET " + "sync_server" + " = " + 1 + " WHERE " + "msg_id" + " = ? ";

        InnerProvider.fastInsert(FavoriteMsgTable.CONTENT_URI, sql, new ZhBaseInnerProvider.IFastInsert() {
            @Override
            public void onBind(SQLiteStatement statement) {
                for (int nPos = 0; nPos < updateFailList.size(); nPos++) {
                    final String fc = updateFailList.get(nPos);
                    ZLog.D("favou update sync messageId = " + fc);
                    if (fc != null) {
                        statement.bindString(1, fc);
                        // execute is used here instead of executeUpdateDelete, so no per-row count
                        // is read; the call returns success whatever matched.
                        statement.execute();
                        statement.clearBindings();
                    }
                }
            }
        });
        return new ZHResult<>(null);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
