/*
 * Pages through a user's friend list. The outer abstract class holds the two result callbacks, and
 * its inner FriendListBroker sends the request and parses the reply. FriendListBroker is an inner,
 * non-static class, so it is created through an outer instance, as outer.new
 * FriendListBroker(selfId, index, size), and every result goes to that instance's onFriendListOk
 * or onFriendListFailed. Each response yields one map of users and an end flag.
 */
package com.meltara.zh.sdk.im.protocol.friend;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.api.user.model.UserRelation;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.util.HashMap;
import java.util.Map;

/**
 * 好友列表
 */

public abstract class GetFriendListBroker {
    /**
     * 获取好友列表成功
     *
     * @param map     对应的好友列表
     */
    protected abstract void onFriendListOk(boolean isEnd, Map<Long, ZHUser> map);

    /**
     * 获取好友列表失败
     */
    protected abstract void onFriendListFailed();

    /**
     * Each instance fetches one page; index and size go out unchanged in headers 65 and 66.
     */
    public class FriendListBroker extends ZHBroker {
        private long selfId;
        private int index;
        private int size;

        public FriendListBroker(long selfId, int index, int size) {
            this.selfId = selfId;
            this.index = index;
            this.size = size;
        }

        @Override
        public CinRequest createRequest() {
            CinRequest request = new CinRequest((byte) 98);
            request.addHeader(new CinHeader((byte) 13, (byte) 17));
            request.addHeader(new CinHeader((byte) 1, selfId));
            // selfId fills both header 1 and header 2, and header 64 is fixed at 1.
            request.addHeader(new CinHeader((byte) 2, selfId));
            request.addHeader(new CinHeader((byte) 64, 1L));
            request.addHeader(new CinHeader((byte) 65, index));
            request.addHeader(new CinHeader((byte) 66, size));
            return request;
        }

        @Override
        public void onResponseOk(CinResponse response) {
            // This value is passed on as isEnd. It is true only when header 67 equals 1, and
            // false when the header is absent.
            boolean isEnd = response.getInt64Header((byte) 67, 0) == 1;
            // Keyed by user id: a later body with the same id replaces the earlier one, and bodies
            // without header 1 all share key 0. The initial capacity of 50 only sizes the table.
            Map<Long, ZHUser> map = new HashMap<Long, ZHUser>(50);
            for (CinBody body : response.getBodys()) {
                CinMessage msg = CinHelper.parseMsgFromBody(body);
                // Bodies that fail to parse are skipped without a log.
                if (msg != null) {
                    ZHUser user = new ZHUser();
                    user.setId(msg.getInt64Header((byte) 1, 0));
                    user.setName(msg.getStringHeader((byte) 17, ""));
                    user.setNickName(msg.getStringHeader((byte) 18, ""));
                    user.setRemark(msg.getStringHeader((byte) 19, ""));
                    user.setMsgSet((int)msg.getInt64Header((byte) 20, 0));
                    user.setVersion((int)msg.getInt64Header((byte) 21, 0));
                    user.setRelation(UserRelation.typeOfVal((int)msg.getInt64Header((byte) 22, 0)));
                    user.setRealName(msg.getStringHeader((byte) 27, ""));
                    user.setAvatarId(msg.getStringHeader((byte) 70, ""));
                    user.setAvatarUrl(msg.getStringHeader((byte) 120, ""));
                    user.setOpenId(msg.getStringHeader((byte) 65, ""));
                    // Unlike the single-user brokers, no detail URL (header 103) is read here.
                    map.put(user.getId(), user);
                }
            }
            onFriendListOk(isEnd, map);
        }

        @Override
        public void onRespNotOk(byte status, CinResponse response) {
            // Any failure, null response included, ends in onFriendListFailed with no status or
            // message.
            onFriendListFailed();
        }
    }
}
