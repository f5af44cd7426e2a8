/*
 * Asks the server whether the user may use a given keyboard plugin in a group, sending user, group
 * and plugin key. A plain success reports permission true. A reply with response code 0x82 also
 * goes to onVerificationSuccess, but with false, so callers see a denial rather than an error. Any
 * other failure reaches onVerificationFailed with the code and a message.
 */
package com.meltara.zh.sdk.im.protocol.keyboarditem;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

public abstract class PluginsPermissionValidationBroker extends ZHBroker {
    //Param
    private long mGroupId;
    private long mUserId;
    private long key;

    public PluginsPermissionValidationBroker(long groupId, long userID, long keyboardKey) {
        mGroupId = groupId;
        mUserId = userID;
        this.key = keyboardKey;
    }

    @Override
    public CinRequest createRequest() {
        //encode
        CinRequest request = new CinRequest((byte) 16);
        request.addHeader(new CinHeader((byte) 13, 119L));
        request.addHeader(new CinHeader((byte) 1, mUserId));
        request.addHeader(new CinHeader((byte) 2, mGroupId));
        request.addHeader(new CinHeader((byte) 18, key));
        return request;
    }

    @Override
    public void onResponseOk(CinResponse resp) {
        onVerificationSuccess(true);
    }

    @Override
    public void onRespNotOk(byte respCode, CinResponse resp) {
        if (resp != null && resp.isResponseCode((byte) 0x82)) {
            onVerificationSuccess(false);
            return;
        }
        // This text is used only when no response object exists; a present response supplies its
        // own error message.
        String msg = "插件权限校验失败";
        if (resp != null) {
            msg = resp.getErrMsg();
        }
        onVerificationFailed(respCode, msg);
    }

    public abstract void onVerificationSuccess(boolean isPermissions);

    public abstract void onVerificationFailed(byte respCode, String error);
}
