/*
 * Fetches one group's basic info: createRequest sends a type 16 request with header 13 set to 7,
 * the user id in header 1 and the group id in header 2. A normal reply and a failed reply with
 * code -112 both go through parseGroup, which builds a QRGroup from headers 2, 70, 23 and 19 and
 * hands it to onGetGroupInfoOk. Only the -112 path compares that result with the locally stored
 * group and writes back changes. Every other failure reads an error id and message from the
 * response body and goes to onGetGroupInfoFailed.
 */
package com.meltara.zh.sdk.im.protocol.group;

import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.white.impl_yst.QRGroup;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import org.meltara.zhaohu.godseye.GodsEye;

/**
 * 拉取群信息
 */

public abstract class GroupInfoBroker extends ZHBroker {

    /**
     * Sent as header 1 of the request; not used after construction.
     */
    private long userId;
    protected long groupId;

    protected GroupInfoBroker(long userId, long groupId) {
        this.userId = userId;
        this.groupId = groupId;
    }

    @Override
    public CinRequest createRequest() {
        // Header 13 holds the value that tells this type 16 request apart from the other group
        // brokers, which send different values under the same type.
        CinRequest msg = new CinRequest((byte) 16);
        msg.addHeader(new CinHeader((byte) 13, 7L));
        msg.addHeader(new CinHeader((byte) 1, userId));
        msg.addHeader(new CinHeader((byte) 2, groupId));
        return msg;
    }

    @Override
    public void onResponseOk(CinResponse response) {
        // false gives the group state 1 and skips the local cache comparison.
        parseGroup(response, false);
    }

    @Override
    public void onRespNotOk(byte respCode, CinResponse response) {
        // These defaults reach the callback unchanged when there is no body or the body lacks
        // headers 1 and 2.
        long errId = 0L;
        String errMsg = null;

        // 该响应码下仍带有群信息，按非群成员处理
        if (null != response && response.isResponseCode((byte) -112)) {
            // refresh=true sets state 0 and also refreshes the locally stored group from the
            // server data.
            parseGroup(response, true);
            return;
        }

        if (null != response && response.getBody() != null) {
            byte[] body = response.getBody().getValue();
            if (body != null && body.length > 0) {
                // The body is itself an encoded message, so its headers are read separately from
                // the response's own headers.
                CinMessage message = CinMessageReader.parse(body);
                for (CinHeader header : message.getHeaders()) {
                    byte tag = header.getType();
                    switch (tag) {
                        case 0x1:
                            // UserId也认为是他在群里的错误编码
                            errId = header.getInt64();
                            break;

                        case 0x02:
                            errMsg = header.getString();
                            break;

                    }
                }

            }
        }

        // The second and third arguments carry the parsed error id and message, not a user id or
        // name.
        onGetGroupInfoFailed(respCode, errId, errMsg);

    }


    /**
     * Headers other than 2, 70, 23 and 19 are ignored, and a missing one leaves the QRGroup
     * default. If a header repeats, the last value wins.
     */
    private QRGroup parseGroupFromServer(CinMessage message) {
        QRGroup group = new QRGroup();

        for (CinHeader tag : message.getHeaders()) {
            switch (tag.getType()) {
                case 2:
                    group.setId(tag.getInt64());
                    break;

                case 70:
                    group.setAvatarId(tag.getString());
                    break;

                case 23:
                    group.setName(tag.getString());
                    break;

                case 19:
                    // The 64-bit count is cast to int, so values beyond int range are truncated.
                    group.setMemberCount((int) tag.getInt64());
                    break;
            }
        }
        return group;
    }


    private void parseGroup(CinResponse response, boolean refresh) {
        // The response is re-serialized and re-read, so the group fields come from the response's
        // top-level headers.
        QRGroup group = parseGroupFromServer(CinMessageReader.parse(response.toBytes()));
        group.setState(refresh ? 0 : 1);

        if (refresh) {

            // 若成功解析，需要将他刷成本地的缓存数据，且得通知ui
            ZHResult<ZHGroup> result = ZHClientBlack.service(GroupService.class).queryGroupById(group.getId());
            // If the group is not stored locally, nothing is written, but onGetGroupInfoOk still
            // runs below.
            if (result.isSuc()) {

                boolean refreshGroupChatSession = false;
                ZHGroup dataBaseGroup = result.result();

                // Fires with the stored avatar id before it is overwritten below.
                ZHClientBlack.service(AvatarService.class).fireAvatarUpdate(
                        dataBaseGroup.getId(), dataBaseGroup.getAvatarId(), null);


                if (!group.getName().equals(dataBaseGroup.getName())) {
                    refreshGroupChatSession = true;
                    dataBaseGroup.setName(group.getName());
                }

                if (group.getMemberCount() != dataBaseGroup.getMemberCount()) {
                    refreshGroupChatSession = true;
                    dataBaseGroup.setMemberCount(group.getMemberCount());
                }

                // An avatar-only change is copied onto dataBaseGroup but does not set
                // refreshGroupChatSession, so it is neither saved nor published by itself.
                if (!group.getAvatarId().equals(dataBaseGroup.getAvatarId())) {
                    dataBaseGroup.setAvatarId(group.getAvatarId());
                }

                // The group is saved and published only when the name or member count changed.
                if (refreshGroupChatSession) {
                    ZHClientBlack.service(GroupService.class).updateZHGroup(dataBaseGroup);
                    GodsEye.global().publish(GodsEye.possessOn(dataBaseGroup));
                }
            }
        }

        // Runs on both the normal and the -112 path, after any local refresh.
        onGetGroupInfoOk(group);
    }


    protected abstract void onGetGroupInfoOk(QRGroup group);

    protected abstract void onGetGroupInfoFailed(byte respCode, long userId, String userName);
}
