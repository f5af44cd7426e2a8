/*
 * Serves as the callback target for a CinTransaction: the transaction layer calls
 * onResponseReceived, onTimeout or onSendFailed, and each one writes a debug line and an
 * INVOKE_INTERFACE operation record before handing off to one of two abstract hooks. Subclasses
 * build the outgoing message in createRequest and receive either onResponseOk with the reply or
 * onRespNotOk with one of the FAILED_TYPE codes. The only state is createTime, which every
 * operation record passes to the duration helper.
 */
package com.meltara.zh.sdk.im.protocol;

import android.util.Log;

import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.baselib.log.OperationEvent;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransaction;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransactionEvent;
import com.meltara.zh.sdk.im.utils.IMLogUtil;
import com.meltara.zh.sdk.pub.api.util.ZLogUtil;

/**
 * The type Broker.
 */
public abstract class ZHBroker implements CinTransactionEvent {
    /**
     * 响应码监控失败
     */
    public static final byte FAILED_TYPE_NOT_OK = 1;
    /**
     * 无法发送失败
     */
    public static final byte FAILED_TYPE_SEND_FAILED = 2;
    /**
     * 服务器超时failed type time out server.
     */
    public static final byte FAILED_TYPE_TIME_OUT_SERVER = 3;
    /**
     * 客户端超时failed type time out client.
     */
    public static final byte FAILED_TYPE_TIME_OUT_CLIENT = 4;

    /**
     * Set once when the broker is constructed, not when the request is sent; all three callbacks
     * log their duration from this value, so one broker instance per transaction keeps the figures
     * per request.
     */
    private long createTime = System.currentTimeMillis();


    @Override
    public void onTimeout(CinTransaction trans, boolean serverSide) {
        // serverSide picks the outcome: true logs result code "3" and reports
        // FAILED_TYPE_TIME_OUT_SERVER, false logs "6" and reports FAILED_TYPE_TIME_OUT_CLIENT.
        Log.i("TESTDEV", "onTimeout " + serverSide + " Method/Event:" + trans.request().getMethod() + "/" + trans.request().getEvent());
        if (serverSide) {
            // The param field joins the request key with the From and To ids, each replaced by an
            // empty string when that header is null; the result field joins the outcome code, an
            // empty status and the duration.
            ZhLog.operate(ZhLog.OprBuilder.create(OperationEvent.INVOKE_INTERFACE).param(ZLogUtil.appendSplit(IMLogUtil.getRequestKey(trans.request()), (trans.request().From == null ? "" : String.valueOf(trans.request().From.getInt64())), (trans.request().To == null ? "" : String.valueOf(trans.request().To.getInt64())))).result(ZLogUtil.appendSplit("3", "", ZLogUtil.getDuration(createTime))));
            // trans.response() is passed on without a check, so onRespNotOk implementations should
            // not rely on it; the avatar subclasses ignore it.
            onRespNotOk(FAILED_TYPE_TIME_OUT_SERVER, trans.response());
        } else {
            ZhLog.operate(ZhLog.OprBuilder.create(OperationEvent.INVOKE_INTERFACE).param(ZLogUtil.appendSplit(IMLogUtil.getRequestKey(trans.request()), (trans.request().From == null ? "" : String.valueOf(trans.request().From.getInt64())), (trans.request().To == null ? "" : String.valueOf(trans.request().To.getInt64())))).result(ZLogUtil.appendSplit("6", "", ZLogUtil.getDuration(createTime))));
            onRespNotOk(FAILED_TYPE_TIME_OUT_CLIENT, trans.response());
        }
    }

    @Override
    public void onResponseReceived(CinTransaction trans) {
        // Only the response code (byte) -128 counts as success and logs result "1"; any other code
        // goes to the else branch.
        if (trans.response().isResponseCode((byte) -128)) {
            Log.i("TESTDEV", "onResponseOk: Method/Event:" + trans.request().getMethod() + "/" + trans.request().getEvent());
            ZhLog.operate(ZhLog.OprBuilder.create(OperationEvent.INVOKE_INTERFACE).param(ZLogUtil.appendSplit(IMLogUtil.getRequestKey(trans.request()), (trans.request().From == null ? "" : String.valueOf(trans.request().From.getInt64())), (trans.request().To == null ? "" : String.valueOf(trans.request().To.getInt64())))).result(ZLogUtil.appendSplit("1", "", ZLogUtil.getDuration(createTime))));
            onResponseOk(trans.response());
        } else {
            Log.i("TESTDEV", "onResponseNotOk: Method/Event:" + trans.request().getMethod() + "/" + trans.request().getEvent());
            // Unlike the other records, this one fills the status slot with the response's status
            // code next to result "2", then reports FAILED_TYPE_NOT_OK.
            ZhLog.operate(ZhLog.OprBuilder.create(OperationEvent.INVOKE_INTERFACE).param(ZLogUtil.appendSplit(IMLogUtil.getRequestKey(trans.request()), (trans.request().From == null ? "" : String.valueOf(trans.request().From.getInt64())), (trans.request().To == null ? "" : String.valueOf(trans.request().To.getInt64())))).result(ZLogUtil.appendSplit("2", String.valueOf(trans.response().getStatusCode()), ZLogUtil.getDuration(createTime))));
            onRespNotOk(FAILED_TYPE_NOT_OK, trans.response());
        }
    }

    @Override
    public void onSendFailed(CinTransaction trans, String reason) {
        Log.i("TESTDEV", "onSendFailed: " + reason + " Method/Event:" + trans.request().getMethod() + "/" + trans.request().getEvent());
        // For send failures the free-text reason itself takes the place of the numeric outcome
        // code in the result field.
        ZhLog.operate(ZhLog.OprBuilder.create(OperationEvent.INVOKE_INTERFACE).param(ZLogUtil.appendSplit(IMLogUtil.getRequestKey(trans.request()), (trans.request().From == null ? "" : String.valueOf(trans.request().From.getInt64())), (trans.request().To == null ? "" : String.valueOf(trans.request().To.getInt64())))).result(ZLogUtil.appendSplit(reason, "", ZLogUtil.getDuration(createTime))));
        onRespNotOk(FAILED_TYPE_SEND_FAILED, trans.response());
    }

    /**
     * 构造requeset
     *
     * @return CinRequest cin request
     */
    public abstract CinRequest createRequest();

    /**
     * On response ok.
     *
     * @param response the response
     */
    public abstract void onResponseOk(CinResponse response);

    /**
     * On resp not ok.
     *
     * @param failedType the failed type
     * @param response   the response
     */
    public abstract void onRespNotOk(byte failedType, CinResponse response);
}
