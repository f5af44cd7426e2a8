/*
 * Builds the request that removes members from a group, encoding each removed member as a nested
 * message in the request body. On success it recovers the removed ids from saved copies of those
 * nested messages. createRequest fills the cinBodies list that onResponseOk reads, so the two must
 * run in that order on the same instance. The kicked ids come from what was sent; the server's
 * reply contributes only the sequence in header 21.
 */
package com.meltara.zh.sdk.im.protocol.group;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.util.ArrayList;
import java.util.List;

/**
 * 群踢人协议
 */
public abstract class DeleteMemberBroker extends ZHBroker {
    private List<ZHUser> deleteMembers;
    protected long groupId;
    private String selfName;
    /**
     * Rebuilt by each createRequest call, holding one body per removed member in list order.
     */
    private ArrayList<CinBody> cinBodies;

    protected DeleteMemberBroker(long groupId, String selfName, List<ZHUser> deleteMembers) {
        this.groupId = groupId;
        this.selfName = selfName;
        this.deleteMembers = deleteMembers;
    }


    /**
     * 创建Request
     */
    @Override
    public CinRequest createRequest() {
        cinBodies = new ArrayList<CinBody>();
        CinRequest request = new CinRequest((byte) 16);
        request.addHeader(new CinHeader((byte) 13, 3L));
        request.addHeader(new CinHeader((byte) 2, groupId));
        request.addHeader(new CinHeader((byte) 23, selfName));
        // Each member becomes a nested message with its id in header 1 and a name in header 2. An
        // empty list sends a request with no bodies and later yields an empty id list.
        for (ZHUser deleteMember : deleteMembers) {
            CinMessage cinMessage = new CinMessage((byte) 1);
            cinMessage.addHeader(new CinHeader((byte) 1, deleteMember.getId()));
            // When the isCmbMobile profile flag is set, getShowName is sent; otherwise getName is
            // sent.
            if (ZHClientBlack.config().functionProfile.isCmbMobile) {
                cinMessage.addHeader(new CinHeader((byte) 2, deleteMember.getShowName()));
            } else {
                cinMessage.addHeader(new CinHeader((byte) 2, deleteMember.getName()));
            }
            // The message is serialised twice: once into the request, and once into a CinBody kept
            // for decoding on success.
            request.addBody(cinMessage.toBytes());
            cinBodies.add(new CinBody(cinMessage.toBytes()));
        }
        return request;
    }

    /**
     * 群踢人成功回调
     *
     * @param response 服务器回复
     */
    @Override
    public void onResponseOk(CinResponse response) {
        List<Long> kickedUserIds = new ArrayList<Long>();
        for (CinBody cinBody : cinBodies) {
            // A null body, or a body with a null value, is skipped after logging a parse error, so
            // the returned list can be shorter than deleteMembers.
            if (cinBody != null && cinBody.getValue() != null) {
                CinMessage cinMessage = CinHelper.parseMsgFromBody(cinBody);
                // Header 1 is the member id written in createRequest.
                long kickUserId = cinMessage.getHeader((byte) 1).getInt64();
                kickedUserIds.add(kickUserId);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE).content("解析消息体时消息体为空或者消息体值为空"));
            }
        }
        long seq = response.getLong((byte) 21);
        onKickOk(kickedUserIds, seq);
    }

    /**
     * 群踢人失败回调
     *
     * @param response          服务器回复
     */
    @Override
    public void onRespNotOk(byte sendMessageStatus, CinResponse response) {
        onKickFailed();
    }


    /**
     * 群踢人成功回调
     */
    protected abstract void onKickOk(List<Long> kickedUserIds, long seq);

    /**
     * 群踢人失败回调
     */
    protected abstract void onKickFailed();
}
