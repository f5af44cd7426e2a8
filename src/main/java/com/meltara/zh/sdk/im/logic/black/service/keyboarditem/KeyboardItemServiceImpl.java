/*
 * Keeps keyboard plugin menus in a local table reached through InnerProvider and syncs them with
 * the server through KeyBoardWorker requests. A refresh does not remove rows; it sets deleteTag to
 * 1, and fetchKeyBoardMenus reads only rows with deleteTag 0. A refresh marks all of a user's rows
 * in a group as deleted and writes a marker row with menuID "-1" holding the refresh time. It then
 * rewrites each returned menu as live and asks for each menu's detail, reporting once every reply
 * has arrived. createBoardMenuInfo and createContentValues map between the columns and
 * BoardMenuInfo in both directions, so a new column must be added to both.
 */
package com.meltara.zh.sdk.im.logic.black.service.keyboarditem;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.im.api.ext_cmb.BoardMenuGroup;
import com.meltara.zh.sdk.im.api.ext_yst.BoardMenuInfo;
import com.meltara.zh.sdk.im.logic.black.database.InnerProvider;
import com.meltara.zh.sdk.im.logic.black.database.table.KeyboardItemTable;
import com.meltara.zh.sdk.im.logic.black.service.api.KeyboardItemService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** 键盘插件信息操作集成.
 * 业务描述:该类主要是为了进行会话界面插件动作的增删改查以及与服务端交互通知请求。
 */
@ZHService
public class KeyboardItemServiceImpl implements KeyboardItemService {


    /** tag. */
    public static final String TAG = "KeyboardItemService";


    /**
     * Reads menus, optionally limited to one systemID, and filters them by session type in memory.
     * An empty match is reported as error 213000 instead of an empty list. An exception is logged
     * and becomes 213001 once the cursor is closed.
     */
    @Override
    public ZHResult<List<BoardMenuInfo>> getkeyBoardMenus(String subType,
             String groupId) {
        List<BoardMenuInfo> boardMenuInfos = new ArrayList<>();
        List<String> params = new ArrayList<>();
        StringBuffer whereClauseBuffer = new StringBuffer();
        // With an empty groupId no systemID condition is added, so the where clause and the
        // argument array both stay empty and rows of every group are read.
        if (!TextUtils.isEmpty(groupId)) {
            whereClauseBuffer.append("systemID = ? ");
            params.add(groupId);
        }
        String whereClause = whereClauseBuffer.toString();
        String[] whereParams = new String[params.size()];
        params.toArray(whereParams);
        Cursor cursor = null;
        try {
            // Ordering by tag ascending lists menus in the order addKeyBoardMenu hands out tags,
            // since each new menu gets the next higher tag.
            cursor = InnerProvider.query(KeyboardItemTable.CONTENT_URI, null,
                    whereClause, whereParams, "tag asc");
            while (cursor.moveToNext()) {
                BoardMenuInfo boardMenuInfo = createBoardMenuInfo(cursor);
                // A null subType accepts every row. Otherwise sessionTypes is a comma-separated
                // list that must contain subType exactly: "1,3" matches "3", but "13" or "1, 3" do
                // not. Rows with empty sessionTypes are skipped.
                if (subType == null) {
                    boardMenuInfos.add(boardMenuInfo);
                } else if (!TextUtils.isEmpty(boardMenuInfo.getSessionTypes())) {
                    String[] split = boardMenuInfo.getSessionTypes().split(",");
                    for (String typeString : split) {
                        if (TextUtils.equals(typeString, subType)) {
                            boardMenuInfos.add(boardMenuInfo);
                            // Stopping at the first match adds a row only once, even if its list
                            // names the same type twice.
                            break;
                        }
                    }
                }
            }
            if (boardMenuInfos.size() > 0) {
                return new ZHResult<>(boardMenuInfos);
            } else {
                return new ZHResult<>(213000,
                        "\u672a\u641c\u7d22\u5230\u8be5\u83dc\u5355");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_GET_KEYBOARD_ITEM)
                    .content("查询菜单失败").stack(e));
        } finally {
            // 关闭光标
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when the try block threw, because both of its branches return.
        return new ZHResult<>(213001,
                "\u83b7\u53d6\u83dc\u5355\u5f02\u5e38");
    }

    /** 创建插件动作对象.
     *
     * @param cursor 游标.
     * @return 插件动作对象
     */
    private BoardMenuInfo createBoardMenuInfo(Cursor cursor) {
        BoardMenuInfo boardMenuInfo = new BoardMenuInfo();
        // Columns are looked up by name for every row. getColumnIndex gives -1 for a column the
        // cursor lacks, so any query feeding this method must return all eleven columns read here.
        boardMenuInfo.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
        boardMenuInfo.setMenuID(cursor.getString(cursor.getColumnIndex("menuID")));
        boardMenuInfo.setSessionTypes(cursor.getString(cursor.getColumnIndex("sessionType")));
        boardMenuInfo.setSystemID(cursor.getString(cursor.getColumnIndex("systemID")));
        boardMenuInfo.setTargetUrl(cursor.getString(cursor.getColumnIndex("targetUrl")));
        boardMenuInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        boardMenuInfo.setTag(cursor.getInt(cursor.getColumnIndex("tag")));
        boardMenuInfo.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
        boardMenuInfo.setReFreshTime(cursor.getLong(cursor.getColumnIndex("reFreshTime")));
        boardMenuInfo.setIconData(cursor.getBlob(cursor.getColumnIndex("iconData")));
        // Any nonzero deleteTag reads as deleted, which matches createContentValues writing 1 for
        // deleted and 0 otherwise.
        boardMenuInfo.setDelete(cursor.getInt(cursor.getColumnIndex("deleteTag")) == 0 ? false: true);
        return boardMenuInfo;
    }


    /** 创建ContentValues.
     *
     * @param boardMenuInfo 插件动作对象.
     * @return 对应的ContentValues
     */
    private ContentValues createContentValues(BoardMenuInfo boardMenuInfo) {
        // Writes the same eleven columns that createBoardMenuInfo reads, so a menu written here
        // and read back keeps every field.
        ContentValues contentValues = new ContentValues();
        contentValues.put("icon", boardMenuInfo.getIcon());
        contentValues.put("menuID", boardMenuInfo.getMenuID());
        contentValues.put("systemID", boardMenuInfo.getSystemID());
        contentValues.put("title", boardMenuInfo.getTitle());
        contentValues.put("targetUrl", boardMenuInfo.getTargetUrl());
        contentValues.put("tag", boardMenuInfo.getTag());
        contentValues.put("sessionType", boardMenuInfo.getSessionTypes());
        contentValues.put("userID", boardMenuInfo.getUserID());
        contentValues.put("reFreshTime", boardMenuInfo.getReFreshTime());
        contentValues.put("iconData", boardMenuInfo.getIconData());
        contentValues.put("deleteTag", boardMenuInfo.isDelete() ? 1 : 0);
        return contentValues;
    }

    /**
     * Runs deletions first, then one batched update. Either list may be null or empty, but both
     * null gives 213006. Two empty non-null lists pass that check and return success without
     * touching the table.
     */
    @Override
    public ZHResult<Void>
                deleteAndUpdate(List<BoardMenuInfo> updateBoardMenuList, List<BoardMenuInfo> deleteBoardMenuList) {
        if (deleteBoardMenuList != null || updateBoardMenuList != null) {
            try {
                if (deleteBoardMenuList != null && deleteBoardMenuList.size() > 0) {

                    List<ContentValues> contentValuesList = new ArrayList<>();
                    // Rows are deleted one at a time by menuID and systemID. The first menu that
                    // deletes no row returns 213008 at once, which leaves earlier deletions
                    // applied and skips the updates entirely.
                    for (BoardMenuInfo boardMenuInfo : deleteBoardMenuList) {
                        String whereClause = "menuID= ? AND systemID = ?";
                        String[] whereArgs = new String[]{String.valueOf(boardMenuInfo.getMenuID()),
                                String.valueOf(boardMenuInfo.getSystemID())};
                        contentValuesList.add(createContentValues(boardMenuInfo));
                        int deleteResult = InnerProvider.delete(KeyboardItemTable.CONTENT_URI,
                                whereClause, whereArgs);
                        if (deleteResult <= 0) {
                            return new ZHResult<>(
                                    213008,
                                    "\u83dc\u5355\u5220\u9664\u5931\u8d25");
                        }
                    }
                }
                if (updateBoardMenuList != null && updateBoardMenuList.size() > 0) {

                    // Both lists are filled in the same loop, so index i of the where-argument
                    // list and of the values list belong to the same menu.
                    List<String[]> replaceMents = new ArrayList<>();
                    List<ContentValues> contentValuesList = new ArrayList<>();
                    for (BoardMenuInfo boardMenuInfo : updateBoardMenuList) {
                        replaceMents.add(new String[]{String.valueOf(boardMenuInfo.getMenuID())
                                ,String.valueOf(boardMenuInfo.getSystemID())});
                        contentValuesList.add(createContentValues(boardMenuInfo));
                    }

                    String whereClause = "menuID = ? and systemID = ? ";
                    int updateResult = InnerProvider.updateBatch(KeyboardItemTable.CONTENT_URI,
                            contentValuesList, whereClause, replaceMents);
                    // An updateResult of zero or less is reported as 213008, the same code a
                    // failed delete uses, so the caller cannot tell the two phases apart by code.
                    if (updateResult <= 0) {
                        return new ZHResult<>(
                                213008,
                                "\u83dc\u5355\u66f4\u65b0\u5931\u8d25");
                    }
                }
            } catch (Exception exception) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_KEYBOARD_ITEM_UPDATE)
                        .content("更新菜单失败:groupId=").stack(exception));
                // Any exception in either phase yields 213007. Changes made before the exception
                // are not undone here.
                return new ZHResult<>(213007,
                        "\u83dc\u5355\u5220\u9664\u6216\u66f4\u65b0\u53d1\u751f\u5f02\u5e38");
            }
        } else {
            return new ZHResult<>(213006,
                    "\u83dc\u5355\u66f4\u65b0\u53c2\u6570\u6821\u9a8c\u9519\u8bef");
        }
        return new ZHResult<Void>(null);
    }

    /**
     * Adds one menu after all existing tags. A null menu gives 213004, a failed insert gives
     * 213003, and an exception gives 213002.
     */
    @Override
    public ZHResult<Void> addKeyBoardMenu(BoardMenuInfo boardMenuInfo) {
        Cursor cursor = null;
        try {
            if (boardMenuInfo != null) {
                try {
                    // count(*) has no where clause, so the limit of 10 covers every row in the
                    // table, including soft-deleted rows and "-1" marker rows.
                    cursor = InnerProvider.query(KeyboardItemTable.CONTENT_URI,
                            new String[]{"count(*)"}, null, null, null);
                    if (cursor.moveToNext() && cursor.getInt(0) >= 10) {
                        return new ZHResult<>(
                                213005,
                                "\u6dfb\u52a0\u83dc\u5355\u603b\u6570\u8d85\u8fc710\u4e2a");
                    }
                    // Closed here because cursor is reassigned on the next line and the finally
                    // block closes only the last cursor assigned. The early return above leaves
                    // the first cursor for finally to close.
                    cursor.close();
                    String tagMax = "max(tag)";
                    cursor = InnerProvider.query(
                            KeyboardItemTable.CONTENT_URI, new String[]{tagMax}, null, null, null);
                    if (cursor.moveToNext()) {
                        // The new tag is one above the current largest: a maximum of 4 gives tag
                        // 5, so the menu sorts last under the tag ascending order of
                        // getkeyBoardMenus.
                        int maxTag = cursor.getInt(0);
                        boardMenuInfo.setTag(maxTag + 1);
                    }

                    long result = InnerProvider.insertOrReplace(KeyboardItemTable.CONTENT_URI,
                            createContentValues(boardMenuInfo));

                    // A result of zero or less falls through to the log line and 213003, and the
                    // log carries the menu and system ids.
                    if (result > 0) {
                        return new ZHResult<Void>(null);
                    }
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_KEYBOARD_ITEM_UPDATE)
                            .content("添加菜单失败:menuId=" + boardMenuInfo.getMenuID()
                                    + ",systemId=" + boardMenuInfo.getSystemID()));
                    return new ZHResult<>(213003,
                            "\u6dfb\u52a0\u83dc\u5355\u5931\u8d25");
                } catch (Exception exception) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_KEYBOARD_ITEM_UPDATE)
                            .content("添加菜单失败:groupId=" + boardMenuInfo.getMenuID()).stack(exception));
                    return new ZHResult<>(213002,
                            "\u6dfb\u52a0\u83dc\u5355\u5931\u8d25");
                }
            } else {
                return new ZHResult<>(213004,
                        "\u6dfb\u52a0\u83dc\u5355\u5931\u8d25");
            }
        } finally {
            // 关闭光标
            if (cursor != null) {
                cursor.close();
            }
        }
    }




    /**
     * Returns the live menus of one user in a group together with a refresh time. Both ids must be
     * positive, otherwise 213009 comes back with the ids in the message. Query errors become
     * 213001.
     */
    @Override
    public ZHResult<BoardMenuGroup> fetchKeyBoardMenus(long systemId, long userId) {
        if (systemId > 0 && userId > 0) {
            Cursor cursor = null;
            try {

                // deleteTag = 0 leaves out rows soft-deleted by refreshKeyBoardMenus or by a
                // failed permission check.
                StringBuffer whereClauseBuffer = new StringBuffer()
                        .append("systemID").append(" = ? and ")
                        .append("userID").append(" = ? and ")
                        .append("deleteTag").append(" = 0");
                String whereClause = whereClauseBuffer.toString();
                String[] whereParams = new String[]{String.valueOf(systemId), String.valueOf(userId)};

                cursor = InnerProvider.query(KeyboardItemTable.CONTENT_URI,
                        null, whereClause, whereParams, null);

                BoardMenuGroup group = new BoardMenuGroup();
                List<BoardMenuInfo> boardMenuInfoList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    BoardMenuInfo boardMenuInfo = createBoardMenuInfo(cursor);
                    // menuID为-1的记录只用于保存刷新时间
                    if (!"-1".equals(boardMenuInfo.getMenuID())) {
                        boardMenuInfoList.add(boardMenuInfo);
                    }
                    // The marker row still takes part here: the group keeps the smallest
                    // reFreshTime among all matching rows, taking a row's value outright while its
                    // own time is negative. For example, rows with 500 and then 300 leave 300.
                    if (group.getRefreshTime() < 0) {
                        group.setRefreshTime(boardMenuInfo.getReFreshTime());
                    } else if (boardMenuInfo.getReFreshTime() < group.getRefreshTime()) {
                        group.setRefreshTime(boardMenuInfo.getReFreshTime());
                    }
                }
                // With no matching rows the result is still a success, holding an empty list and
                // whatever refresh time the group was created with.
                group.setInfoList(boardMenuInfoList);
                return new ZHResult<>(group);
            } catch (Exception e) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_GET_KEYBOARD_ITEM)
                        .content("获取插件列表失败:groupId=" + systemId + "; userId =" + userId).stack(e));
                return new ZHResult<>(213001,
                        "\u83b7\u53d6\u63d2\u4ef6\u5217\u8868\u5931\u8d25");
            } finally {
                // 关闭光标
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            return new ZHResult<>(213009,
                    "\u83b7\u53d6\u63d2\u4ef6\u5217\u8868\u53c2\u6570\u5f02\u5e38"
                            + " groupId =" + systemId + " ;UserId =" + userId);
        }
    }


    /**
     * Syncs one user's menus in a group with the server and reports the merged list to
     * menuInfoResultCallback. Ids must be positive, otherwise 213011 is sent at once and no
     * request is made. A failed list request becomes 213010 and keeps the server description.
     */
    @Override
    public void refreshKeyBoardMenus(final long systemId, final long userId,
                                     final ResultCallback<List<BoardMenuInfo>> menuInfoResultCallback) {
        if (systemId > 0 && userId > 0) {
            KeyBoardWorker.refreshKeyBoardItem(systemId, userId, new ResultCallback<List<BoardMenuInfo>>() {
                @Override
                public void onFailed(int errorCode, String description) {
                    menuInfoResultCallback.onFailed(213010, description);
                }
                @Override
                public void onSuccess(final List<BoardMenuInfo> infoList) {
                    // Every stored row for this group and user is marked deleted first. Only menus
                    // the server returns are set live again below, so menus the server no longer
                    // returns stay hidden from fetchKeyBoardMenus.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("deleteTag", 1);
                    String whereClause = new StringBuffer()
                            .append("systemID").append(" = ? and ")
                            .append("userID").append(" = ?").toString();
                    InnerProvider.update(KeyboardItemTable.CONTENT_URI, contentValues,
                            whereClause, new String[]{String.valueOf(systemId), String.valueOf(userId)});
                    // 以menuID为-1的记录保存本次刷新时间
                    BoardMenuInfo menuInfo = new BoardMenuInfo();
                    menuInfo.setMenuID("-1");
                    menuInfo.setSystemID(String.valueOf(systemId));
                    menuInfo.setUserID(String.valueOf(userId));
                    menuInfo.setReFreshTime(System.currentTimeMillis());
                    menuInfo.setTitle("");
                    menuInfo.setDelete(false);
                    // The marker is written before any menu is handled, so a refresh that returns
                    // no menus still records its time.
                    InnerProvider.insertOrReplace(KeyboardItemTable.CONTENT_URI, createContentValues(menuInfo));
                    // An empty server list is passed back straight away, with no detail requests.
                    if (infoList.isEmpty()) {
                        menuInfoResultCallback.onSuccess(infoList);
                    } else {
                        // count starts at the number of menus and drops on every detail reply,
                        // success or failure, so the final callback fires on the last reply; with
                        // 3 menus it fires on the third. menus is a separate copy that the replies
                        // update in place.
                        final AtomicInteger count = new AtomicInteger(infoList.size());
                        final List<BoardMenuInfo> menus = new ArrayList<>();
                        menus.addAll(infoList);
                        for (BoardMenuInfo boardMenuInfo : infoList) {
                            boardMenuInfo.setDelete(false);
                            InnerProvider.insertOrReplace(KeyboardItemTable.CONTENT_URI,createContentValues(boardMenuInfo));
                            // The ids are strings in BoardMenuInfo and go through Long.parseLong,
                            // so a non-numeric systemID, userID or menuID throws
                            // NumberFormatException inside this callback.
                            KeyBoardWorker.getPluginDetail(Long.parseLong(boardMenuInfo.getSystemID()),
                                    Long.parseLong(boardMenuInfo.getUserID()),Long.parseLong(boardMenuInfo.getMenuID()),
                                    new ResultCallback<BoardMenuInfo>() {
                                        @Override
                                        public void onSuccess(BoardMenuInfo newInfo) {
                                            // The detailed record overwrites the stored row. In
                                            // menus it takes the place of an entry only where
                                            // indexOf, which relies on BoardMenuInfo.equals, finds
                                            // one, and it keeps the same position.
                                            InnerProvider.insertOrReplace(KeyboardItemTable.CONTENT_URI,
                                                    createContentValues(newInfo));
                                            int index = menus.indexOf(newInfo);
                                            if (index != -1) {
                                                menus.remove(index);
                                                menus.add(index, newInfo);
                                            }
                                            if (count.decrementAndGet() <= 0) {
                                                menuInfoResultCallback.onSuccess(menus);
                                            }
                                        }
                                        @Override
                                        public void onFailed(int errorCode, String description) {
                                            // A failed detail request only counts down, so the
                                            // basic entry from the list stays in menus and the
                                            // caller is still told success.
                                            if (count.decrementAndGet() <= 0) {
                                                menuInfoResultCallback.onSuccess(menus);
                                            }
                                        }
                                    });
                        }
                    }
                }
            });
        } else {
            menuInfoResultCallback.onFailed(213011,
                    "\u540c\u6b65\u670d\u52a1\u7aef\u63d2\u4ef6\u5217\u8868\u53c2\u6570\u5f02\u5e38"+
                            " groupId =" + systemId + " ;UserId =" + userId);
        }

    }

    /**
     * Asks the server whether the user may use plugin key in the group. All three ids must be
     * positive, otherwise 213013 is sent and no request is made. Request failures reach the caller
     * as 213012.
     */
    @Override
    public void getPluginsPermissionValidation(final long groupId, final long userId, final long key,
                                               final ResultCallback<Boolean> resultCallback) {
        if (groupId > 0 && userId > 0 && key > 0) {
            KeyBoardWorker.getPluginsPermissionValidation(groupId, userId, key, new ResultCallback<Boolean>() {
                @Override
                public void onFailed(int errorCode, String description) {
                    resultCallback.onFailed(213012,
                            description);

                }

                @Override
                public void onSuccess(Boolean isSuccess) {
                    // A true answer passes straight through. A false answer also soft-deletes the
                    // one row matching this group, user and menu id, so fetchKeyBoardMenus stops
                    // listing it, and it is still reported through onSuccess, not onFailed.
                    if (isSuccess) {
                        resultCallback.onSuccess(true);
                    } else {
                        // 将本地相关菜单标记为删除
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("deleteTag", 1);
                        String whereClause = new StringBuffer()
                                .append("systemID").append(" = ? and ")
                                .append("userID").append(" = ? and ")
                                .append("menuID").append(" = ?").toString();
                        InnerProvider.update(KeyboardItemTable.CONTENT_URI, contentValues,
                                whereClause, new String[]{String.valueOf(groupId), String.valueOf(userId),
                                        String.valueOf(key)});
                        resultCallback.onSuccess(false);
                    }

                }
            });


        } else {
            resultCallback.onFailed(213013,
                    "\u63d2\u4ef6\u6743\u9650\u6821\u9a8c\u53c2\u6570\u5f02\u5e38"+
                            " groupId =" + groupId + " ;UserId =" + userId + " ;Key =" + key);
        }
    }

}
