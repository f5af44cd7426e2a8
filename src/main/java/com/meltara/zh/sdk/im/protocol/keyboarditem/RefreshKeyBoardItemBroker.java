/*
 * Fetches the list of keyboard plugins a user can use in a group and delivers it as BoardMenuInfo
 * items. Each body of a successful reply is parsed as a nested message describing one item. The
 * user and system ids come once from the top-level headers and are copied into every item. A reply
 * with response code 0x84 is reported as an empty successful list; other failures go to
 * onRefreshFailed.
 */
package com.meltara.zh.sdk.im.protocol.keyboarditem;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.api.ext_yst.BoardMenuInfo;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.util.ArrayList;
import java.util.List;

public abstract class RefreshKeyBoardItemBroker extends ZHBroker {
    //Param
    private long mGroupId;
    private long mUserId;

    public RefreshKeyBoardItemBroker(long groupId, long userId) {
        mGroupId = groupId;
        mUserId = userId;
    }

    @Override
    public CinRequest createRequest() {
        //encode
        CinRequest request = new CinRequest((byte) 16);
        request.addHeader(new CinHeader((byte) 13, 118L));
        request.addHeader(new CinHeader((byte) 1, mUserId));
        request.addHeader(new CinHeader((byte) 2, mGroupId));
        return request;
    }

    @Override
    public void onResponseOk(CinResponse resp) {
        //1:parse
        long userId = resp.getLong((byte) 1);
        long systemId = resp.getLong((byte) 2);
        List<BoardMenuInfo> list = new ArrayList<>();
        // Bad bodies are logged and skipped rather than aborting, so the list holds only the items
        // that parsed; for example, three bodies with one empty deliver two items.
        for (CinBody body : resp.getBodys()) {
            if (body == null || body.getValue() == null) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_GET_KEYBOARD_ITEM).
                        content("解析消息体时消息体为空或者消息体值为空"));
                continue;
            }
            CinMessage bodyMessage = CinHelper.parseMsgFromBody(body);
            if (bodyMessage == null) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_GET_KEYBOARD_ITEM).
                        content("解析插件列表返回body为空"));
                continue;
            }
            BoardMenuInfo info = new BoardMenuInfo();
            info.setSystemID(String.valueOf(systemId));
            info.setUserID(String.valueOf(userId));
            // Within each item message, header 18 gives the menu id, header 23 the title, and the
            // body string the target link, empty when missing.
            info.setMenuID(String.valueOf(bodyMessage.getLong((byte) 18)));
            info.setTitle(bodyMessage.getString((byte) 23));
            info.setTargetUrl(bodyMessage.getStringBody(""));
            list.add(info);
        }
        //2:dispatch info
        onRefreshOK(list);
    }

    @Override
    public void onRespNotOk(byte respCode, CinResponse resp) {
        if (resp != null && resp.isResponseCode((byte) 0x84)) {
            // A new empty list is passed, so this case reaches the same callback as a normal
            // refresh that found no items.
            onRefreshOK(new ArrayList<>());
            return;
        }
        String msg = "获取群组中用户可用插件列表失败";
        if (resp != null) {
            msg = resp.getErrMsg();
        }
        onRefreshFailed(respCode, msg);
    }

    public abstract void onRefreshOK(List<BoardMenuInfo> keyboardItems);

    public abstract void onRefreshFailed(byte respCode, String error);
}
