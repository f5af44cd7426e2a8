/*
 * Requests cards for a list of ids in one type-15 request and collects the replies into a map
 * keyed by user id. onResponseOk first gathers the header-22 strings the reply carries, then
 * parses each body into a ZHUser. Each user's fields come from known header types, and its avatar
 * URL from the first nested body whose method is 2. Failures are mapped to one of two numeric
 * codes with a message.
 */
package com.meltara.zh.sdk.im.protocol.user;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取名片信息请求
 * <p>
 * 获取名片信息响应
 */
public abstract class TakeManyCardBroker extends ZHBroker {


    protected long userId;
    /**
     * ids is held by reference and read only when createRequest runs, so changes made to the list
     * before then are what gets sent.
     */
    protected List<String> ids;

    protected TakeManyCardBroker(long aUserId, List<String> ids) {
        this.userId = aUserId;
        this.ids = ids;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest payload = new CinRequest((byte) 15);

        payload.addHeader(new CinHeader((byte) 2, userId));
        payload.addHeader(new CinHeader((byte) 13, (byte) 3));

        // Each id becomes its own header 22, in list order; an empty list sends none.
        for (String str : ids) {
            payload.addHeader(new CinHeader((byte) 22, str));
        }
        return payload;
    }

    @Override
    public void onResponseOk(CinResponse payload) {

        // Stays null when the reply has no header 22, rather than becoming an empty list, so
        // onGetCardsOk receives null in that case.
        List<String> newVersion = null;
        Map<Long, ZHUser> users = new HashMap<>();

        List<CinHeader> extIds = payload.getHeaders((byte) 22);
        if (extIds != null && extIds.size() > 0) {
            newVersion = new ArrayList<>();
            for (CinHeader header : extIds) {
                final String tmp = header.getString();
                newVersion.add(tmp);
            }
        }

        List<CinBody> bodys = payload.getBodys();
        if (bodys != null && bodys.size() > 0) {
            for (CinBody body : bodys) {
                if (null == body || null == body.getValue()) {
                    continue;
                }
                // A body that does not parse into a message (null result) adds no user.
                final CinMessage message = CinHelper.parseMsgFromBody(body);
                if (null != message) {
                    ZHUser user = new ZHUser();
                    for (CinHeader cinHeader : message.getHeaders()) {
                        switch (cinHeader.getType()) {
                            case 65:
                                user.setOpenId(message.getHeader((byte) 65).getString());
                                break;
                            case 64:
                                user.setId(message.getHeader((byte) 64).getInt64());
                                break;
                            case 71:
                                user.setNickName(message.getHeader((byte) 71).getString());
                                break;
                            case 66:
                                String name = message.getHeader((byte) 66).getString();
                                user.setName(name);
                                // The full string is stored first, then replaced by the part
                                // before the first slash: "abc/def" becomes "abc", and with the -1
                                // limit "/abc" becomes "".
                                if(!TextUtils.isEmpty(name) && name.contains("/")){
                                    String [] array = name.split("/", -1);
                                    user.setName(array[0]);
                                }
                                break;
                            case 70:
                                user.setAvatarId(message.getHeader((byte) 70).getString());
                                break;
                            case 103:
                                user.setDetailUrl(message.getHeader((byte) 103).getString());
                                break;
                        }
                    }

                    //遍历消息体中的头像
                    final List<CinBody> cinBodyList = message.getBodys();
                    for (final CinBody cinBody : cinBodyList) {
                        final CinMessage cinMessage = CinHelper.parseMsgFromBody(cinBody);
                        if (null == cinMessage) {
                            continue;
                        } else if (cinMessage.isMethod((byte) 2)) {
                            final String url = cinMessage.getBody().getString();
                            user.setAvatarUrl(url);
                            break;//只要里面的头像
                        }

                    }

                    // Users are keyed by getId, so a later body with the same id replaces the
                    // earlier entry.
                    users.put(user.getId(), user);
                }
            }
        }

        onGetCardsOk(newVersion, users);
    }

    @Override
    public void onRespNotOk(byte respCode, CinResponse response) {
        // Only response code -124 yields 205021 with a no-result message. A null response, -126
        // and every other code yield 205022 with a failed-to-get-contacts message.
        if(null == response){
            onGetCardsFailed(205022, "获取联系人失败");
            return;
        }
        if (response.isResponseCode((byte) -126)) {
            onGetCardsFailed(205022, "获取联系人失败");
        } else if (response.isResponseCode((byte) -124)) {
            onGetCardsFailed(205021, "获取联系人无结果");
        } else {
            onGetCardsFailed(205022, "获取联系人失败");
        }
    }


    protected abstract void onGetCardsOk(List<String> ids, Map<Long, ZHUser> datas);

    protected abstract void onGetCardsFailed(int code, String desc);
}
