package com.meltara.zh.sdk.im.protocol.group;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.api.message.constant.GroupApplyStatus;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroupApply;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取入群待审批列表
 * <p>
 * Event 81, between apply set (80) and apply check (82). Each body of the answer is one
 * application, CinMessage{H7 inviter id, H23 inviter name, H18 applicant id, H22 applicant name,
 * H65 applicant openId, H103 portrait url, H19 status (GroupApplyStatus value), H25 time}; H7 and
 * H18 are the ids ApplyCheckBroker sends back.
 */
public abstract class GroupApplyListBroker extends ZHBroker {
    protected long userId;
    protected long groupId;

    /**
     * userId is the manager asking, the logged-in user.
     */
    protected GroupApplyListBroker(long userId, long groupId) {
        this.userId = userId;
        this.groupId = groupId;
    }

    /**
     * 创建Request
     */
    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) 16);
        request.addHeader(new CinHeader((byte) 13, 81L));
        request.addHeader(new CinHeader((byte) 1, userId));
        request.addHeader(new CinHeader((byte) 2, groupId));
        return request;
    }

    /**
     * 获取待审批列表成功回调
     *
     * @param response 服务器回复
     */
    @Override
    public void onResponseOk(CinResponse response) {
        List<ZHGroupApply> list = new ArrayList<>();
        // Bodies that do not parse are skipped; no bodies give an empty list.
        for (CinBody body : response.getBodys()) {
            CinMessage msg = CinHelper.parseMsgFromBody(body);
            if (msg == null) {
                continue;
            }
            ZHGroupApply apply = new ZHGroupApply();
            apply.setGroupId(groupId);
            apply.setInviteId(msg.getLong((byte) 7));
            apply.setInviteName(msg.getStringHeader((byte) 23, ""));
            apply.setSourceId(msg.getLong((byte) 18));
            apply.setSourceName(msg.getStringHeader((byte) 22, ""));
            apply.setSourceOpenId(msg.getStringHeader((byte) 65, ""));
            apply.setPotraitURL(msg.getStringHeader((byte) 103, ""));
            apply.setStatus(GroupApplyStatus.typeOfValue((int) msg.getLong((byte) 19)));
            apply.setTime(msg.getLong((byte) 25));
            list.add(apply);
        }
        onFetchGroupApplyListOk(list);
    }

    /**
     * 获取待审批列表失败回调
     *
     * @param response          服务器回复
     */
    @Override
    public void onRespNotOk(byte sendMessageStatus, CinResponse response) {
        // Prefers the response's own error text and otherwise uses header 10. With no response
        // the text is empty, because the caller appends it to its own message.
        String errMsg = "";
        if (response != null) {
            errMsg = response.getStringHeader((byte) 10, "");
            if (!TextUtils.isEmpty(response.getErrMsg())) {
                errMsg = response.getErrMsg();
            }
        }
        onFetchGroupApplyListFailed(errMsg);
    }

    /**
     * 获取待审批列表成功回调
     */
    protected abstract void onFetchGroupApplyListOk(List<ZHGroupApply> list);

    /**
     * 获取待审批列表失败回调
     */
    protected abstract void onFetchGroupApplyListFailed(String errorStr);
}
