/*
 * Reports the group details fetched for a QR-code join, or maps the failure type to one of two
 * messages.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.logic.white.impl_yst.QRGroup;
import com.meltara.zh.sdk.im.protocol.group.GroupInfoBroker;

/**
 * 扫描二维码入群
 */

class GroupInfoReq extends GroupInfoBroker {
    private ResultCallback<QRGroup> callback;

    /**
     * 扫描二维码入群
     */
    GroupInfoReq(long groupId, long userId, ResultCallback<QRGroup> callback) {
        super(groupId, userId);
        this.callback = callback;
    }

    @Override
    public void onGetGroupInfoOk(QRGroup qrGroup) {
        // When qrGroup is null, no callback is made.
        if (qrGroup != null){
            this.callback.onSuccess(qrGroup);
        }
    }

    @Override
    protected void onGetGroupInfoFailed(byte err, long errCode, String errMsg) {
        // err 1 means the group no longer exists (203057). Any other value is reported as a
        // network timeout (203058).
        if (err == (byte)1){
            this.callback.onFailed(203057, "该群已不存在");
        }else {
            this.callback.onFailed(203058, "网络超时，请检查网络");
        }
    }
}
