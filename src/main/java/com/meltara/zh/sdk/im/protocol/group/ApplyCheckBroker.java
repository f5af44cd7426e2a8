/*
 * Builds the request that reviews a pending group application and reports the outcome through two
 * abstract callbacks. The request carries the acting user, the group and two further user ids. On
 * failure the reply is reduced to a single error string.
 */
package com.meltara.zh.sdk.im.protocol.group;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 审核群申请
 *
 */
public abstract class ApplyCheckBroker extends ZHBroker {
    protected long userId;
    protected long groupId;
    protected long inviteId;
    protected long sourceId;
    protected String inviteName;
    protected String sourceName;

    /**
     * The parameters are stored under different names: sourceId becomes field userId, opt becomes
     * inviteId, and applyUser becomes field sourceId. As a result, a parameter and a field with
     * the same spelling do not hold the same value.
     */
    protected ApplyCheckBroker(long sourceId, long groupId, long opt, long applyUser, String optName, String applyUserName) {
        this.userId = sourceId;
        this.groupId = groupId;
        this.inviteId = opt;
        this.sourceId = applyUser;
        this.inviteName = optName;
        this.sourceName = applyUserName;
    }


    /**
     * 创建Request
     */
    @Override
    public CinRequest createRequest() {
        // Header 13 carries the fixed value 82, header 1 the userId field, header 2 the group,
        // header 7 inviteId and header 18 the sourceId field.
        CinRequest request = new CinRequest((byte) 16);
        request.addHeader(new CinHeader((byte) 13, 82L));
        request.addHeader(new CinHeader((byte) 1, userId));
        request.addHeader(new CinHeader((byte) 2, groupId));
        request.addHeader(new CinHeader((byte) 7, inviteId));
        request.addHeader(new CinHeader((byte) 18, sourceId));
        return request;
    }

    /**
     * 审核群申请成功回调
     *
     * @param response 服务器回复
     */
    @Override
    public void onResponseOk(CinResponse response) {
        onCheckGroupApplyOk();
    }

    /**
     * 审核群申请失败回调
     *
     * @param response          服务器回复
     */
    @Override
    public void onRespNotOk(byte sendMessageStatus, CinResponse response) {
        // The message starts as string header 10, which is an empty string when that header is
        // absent. It is replaced by getErrMsg when that text is non-empty. For example, header 10
        // "denied" with an empty getErrMsg yields "denied". A null response leaves the message
        // null.
        String errMsg = null;
        if (response != null) {
            errMsg = response.getStringHeader((byte) 10, "");
            if (!TextUtils.isEmpty(response.getErrMsg())) {
                errMsg = response.getErrMsg();
            }
        }
        onCheckGroupApplyFailed(errMsg);
    }


    /**
     * 审核群申请成功回调
     */
    protected abstract void onCheckGroupApplyOk();

    /**
     * 审核群申请失败回调
     */
    protected abstract void onCheckGroupApplyFailed(String errMsg);
}
