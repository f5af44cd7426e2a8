/*
 * Asks the server for one keyboard plugin's details, keyed by group, user and plugin key, and
 * turns the reply into a BoardMenuInfo handed to onGetDetailSuccess. Response headers give the
 * user, system and menu ids and the title. Each body is parsed as a nested message whose method
 * selects whether it holds the target link or a Base64 icon. Failures go to onGetDetailFailed with
 * the response code.
 */
package com.meltara.zh.sdk.im.protocol.keyboarditem;

import android.text.TextUtils;
import android.util.Base64;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.api.ext_yst.BoardMenuInfo;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

public abstract class GetPluginDetailBroker extends ZHBroker {
    //Param
    private long mGroupId;
    private long mUserId;
    private long key;

    /**
     * 获取键盘插件图标 标题 跳转链接等详细信息
     *
     * @param groupId       群ID
     * @param userID        用户ID
     * @param keyboardKey 详细信息KEY
     */
    public GetPluginDetailBroker(long groupId, long userID, long keyboardKey) {
        mGroupId = groupId;
        mUserId = userID;
        this.key = keyboardKey;
    }

    @Override
    public CinRequest createRequest() {
        //encode
        CinRequest request = new CinRequest((byte) 16);
        request.addHeader(new CinHeader((byte) 13, 120L));
        request.addHeader(new CinHeader((byte) 1, mUserId));
        request.addHeader(new CinHeader((byte) 2, mGroupId));
        request.addHeader(new CinHeader((byte) 18, key));
        return request;
    }

    @Override
    public void onResponseOk(CinResponse resp) {
        //1:parse
        long userId = resp.getLong((byte) 1);
        long systemId = resp.getLong((byte) 2);
        long menuId = resp.getLong((byte) 18);
        String title = resp.getString((byte) 23);
        String url = "";
        byte[] iconData = null;
        // If several bodies share a method, the last one read wins. Bodies that fail to parse are
        // ignored, so url stays empty and iconData null when none match.
        for (CinBody body : resp.getBodys()) {
            CinMessage bodyMessage = CinHelper.parseMsgFromBody(body);
            if (bodyMessage != null) {
                if (bodyMessage.getMethod() == 1)
                    url = bodyMessage.getStringBody("");
                else if (bodyMessage.getMethod() == 2) {
                    String temString = bodyMessage.getStringBody("");
                    // An empty icon string is skipped, so iconData stays null instead of becoming
                    // an empty array.
                    if (!TextUtils.isEmpty(temString))
                        iconData = Base64.decode(temString, Base64.DEFAULT);
                }
            }
        }
        //2:dispatch info
        BoardMenuInfo info = new BoardMenuInfo();
        info.setUserID(String.valueOf(userId));
        info.setSystemID(String.valueOf(systemId));
        info.setMenuID(String.valueOf(menuId));
        info.setTitle(title);
        info.setTargetUrl(url);
        info.setIconData(iconData);
        // The new item is marked not deleted and stamped with the current wall-clock time in
        // milliseconds.
        info.setDelete(false);
        info.setReFreshTime(System.currentTimeMillis());
        onGetDetailSuccess(info);
    }

    @Override
    public void onRespNotOk(byte respCode, CinResponse resp) {
        String msg = "获取插件信息失败";
        // A null response keeps the built-in message; otherwise the server's error message
        // replaces it, whatever it holds.
        if (resp != null) {
            msg = resp.getErrMsg();
        }
        onGetDetailFailed(respCode, msg);
    }

    public abstract void onGetDetailSuccess(BoardMenuInfo info);

    public abstract void onGetDetailFailed(byte respCode, String error);
}
