/*
 * Turns the broker's QR lookup result into callback calls: the parsed QRGroup on success, or one
 * of two error codes on failure.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.logic.white.impl_yst.QRGroup;
import com.meltara.zh.sdk.im.protocol.group.ParseGroupQRBroker;

/**
 *    解析加群二维码，获取群组信息
 */

public class ParseGroupQRReq extends ParseGroupQRBroker {
    private final ResultCallback<QRGroup> mCallBack;

    public ParseGroupQRReq(long id, String groupId,
                           ResultCallback<QRGroup> callBack) {
        super(id, groupId);
        mCallBack = callBack;
    }

    @Override
    protected void onGetGroupQRInfoOK(QRGroup qrGroup) {
        mCallBack.onSuccess(qrGroup);
    }

    @Override
    protected void onGetGroupQRInfoFailed(byte errorCode, long groupId, String errorDesc) {
        // Only error code 1 is reported as a missing group or an invalid code (203057). Any other
        // code maps to the network timeout message (203058).
        if (errorCode == 1) {
            mCallBack.onFailed(203057, "该群已不存在或二维码失效");
        } else {
            mCallBack.onFailed(203058, "网络超时，请检查网络");
        }
    }
}
