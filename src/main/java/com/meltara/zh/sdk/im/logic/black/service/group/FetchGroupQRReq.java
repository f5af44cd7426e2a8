/*
 * Passes a group QR code fetch result to the caller. Success hands the Base64 text through
 * unchanged. On failure, server codes 501 to 503 map to specific callback codes, and any other
 * code is reported as either a network error or a general failure.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.protocol.group.FetchGroupQRBroker;

/**
 * 获取群组二维码
 */
public class FetchGroupQRReq extends FetchGroupQRBroker {
    /**
     * Server error codes compared against errCode in onFetchQrCodeFailed.
     */
    private static final int ERROR_CODE_GROUP_ID_NULL = 501;
    private static final int ERROR_CODE_GROUP_IS_MANAGER = 502;
    private static final int ERROR_CODE_GROUP_USER_IS_NOT_IN_GROUP = 503;

    private final ResultCallback<String> mCallBack;

    public FetchGroupQRReq(long groupId, long userId, ResultCallback<String> callBack) {
        // The same callback is also handed to the base class.
        super(groupId, userId, callBack);
        this.mCallBack = callBack;
    }

    @Override
    protected void onFetchQrCodeOK(String qrCodeBase64) {
        ZLog.D("fetch qr code sucess");
        mCallBack.onSuccess(qrCodeBase64);
    }

    @Override
    protected void onFetchQrCodeFailed(byte err, long errCode, String errMsg) {
        ZLog.D("onFetchQrCodeFailed  " + err + " errorCode  " + errCode + " errorMsg  " + errMsg);
        // The cast keeps only the low 32 bits of errCode before it is compared.
        switch ((int)errCode) {
            case ERROR_CODE_GROUP_ID_NULL: {
                mCallBack.onFailed(203053, "群组id==null");
                break;
            }

            case ERROR_CODE_GROUP_IS_MANAGER: {
                mCallBack.onFailed(203054, "客户经理群");
                break;
            }

            case ERROR_CODE_GROUP_USER_IS_NOT_IN_GROUP: {
                mCallBack.onFailed(203055, "用户不在群中");
                break;
            }

            // Reached for any errCode other than 501 to 503. Then err decides the result: err 2
            // gives 203056, and any other value gives 203050.
            default:{
                // 2 表示网络错误
                if (err == 2) {
                    mCallBack.onFailed(203056, "网络连接失败");
                } else {
                    mCallBack.onFailed(203050, "获取二维码失败");
                }
            }
        }

    }
}
