/*
 * Keeps the logged-in account in the user account table through InnerProvider, with status 1
 * marking the active row. setActiveUser first sets every status-1 row to 0 through setLogOff, then
 * updates the row with the same user_id or inserts a new one. getActiveUser reads back the first
 * status-1 row. convertToValues and convertCursor mirror each other over the same seven columns,
 * with status written as 1 or 0 from isLogin.
 */
package com.meltara.zh.sdk.im.logic.black.service.system;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.api.system.model.ZHAccount;
import com.meltara.zh.sdk.im.logic.black.database.InnerProvider;
import com.meltara.zh.sdk.im.logic.black.database.table.ImSelection;
import com.meltara.zh.sdk.im.logic.black.database.table.UserAccountTable;
import com.meltara.zh.sdk.im.logic.black.service.api.UserAccountService;

public class UserAccountServiceImpl implements UserAccountService {
    @Override
    public ZHResult<ZHAccount> getActiveUser() {
        Cursor cursor = null;
        try {
            // Results: the user on a hit, 206002 when no status-1 row exists, 206004 on any
            // exception; the cursor is closed in finally on every path.
            cursor = InnerProvider.query(UserAccountTable.CONTENT_URI, null,
                    "status=1", null, null);
            ZHAccount user = null;
            // Only the first matching row is used if several have status 1; a null cursor would
            // throw here and end in the 206004 branch.
            if (cursor.moveToNext()) {
                user = convertCursor(cursor);
            }
            if (user != null) {
                return new ZHResult<>(user);
            } else {
                return new ZHResult<>(206002,
                        "不存在已登录用户！");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_FETCH_USER_INFO_BY_USERID)
                    .content("查询用户信息异常").stack(e));
            return new ZHResult<>(206004,
                    "查询登录用户失败");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public ZHResult<Void> setActiveUser(ZHAccount user) {
        // Rejected with 206003 before the database is touched.
        if (user == null || !user.isLogin()) {
            return new ZHResult<>(206003,
                    "参数不正确，必须是已登录用户");
        }

        // Clearing first deactivates a previous user with a different user_id; if the later update
        // and insert both fail, no row keeps status 1.
        setLogOff();

        ContentValues cvs = convertToValues(user);

        ImSelection selection = new ImSelection(UserAccountTable.CONTENT_URI)
                .addEquals("user_id", new String[]{String.valueOf(user.getUserId())});

        // Matches on user_id and returns the number of rows changed; zero means this user has no
        // row yet.
        int num = selection.update(cvs);

        //更新不到，则新增
        if (num <= 0) {
            // The insert's result is cast to int, and a value of zero or less is reported as
            // 206004.
            num = (int) InnerProvider.insert(UserAccountTable.CONTENT_URI, cvs);
            if (num <= 0) {
                return new ZHResult<>(206004,
                        "新增登录用户失败");
            }
        }

        return new ZHResult<>(null);
    }

    @Override
    public ZHResult<Void> setLogOff() {
        ContentValues cvs = new ContentValues();
        cvs.put("status", 0);
        // The update count is ignored, so this always reports success, even when no row was
        // active.
        InnerProvider.update(UserAccountTable.CONTENT_URI, cvs, "status=1", null);

        return new ZHResult<>(null);
    }

    private ContentValues convertToValues(ZHAccount user) {
        ContentValues cvs = new ContentValues();

        cvs.put("user_id", user.getUserId());
        cvs.put("pwd", user.getPwd());
        cvs.put("token", user.getToken());
        cvs.put("status", user.isLogin() ? 1 : 0);
        cvs.put("channel", user.getChannelId());
        cvs.put("open_id", user.getOpenId());
        cvs.put("device_id", user.getDeviceId());

        return cvs;
    }

    private ZHAccount convertCursor(Cursor cursor) {
        ZHAccount user = new ZHAccount();

        user.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
        user.setPwd(cursor.getString(cursor.getColumnIndex("pwd")));
        user.setToken(cursor.getString(cursor.getColumnIndex("token")));
        // Any status other than 1 is read as logged out.
        user.setLogin(cursor.getInt(cursor.getColumnIndex("status")) == 1);
        user.setChannelId(cursor.getString(cursor.getColumnIndex("channel")));
        user.setOpenId(cursor.getString(cursor.getColumnIndex("open_id")));
        user.setDeviceId(cursor.getString(cursor.getColumnIndex("device_id")));

        return user;
    }
}
