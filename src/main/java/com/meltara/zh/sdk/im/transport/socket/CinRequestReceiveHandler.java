/*
 * Routes each incoming request to the EventRouter listener chosen by the request's method code.
 * For some methods it also checks the event bytes or a header value. The listener's boolean result
 * decides whether a fallback response is sent. It runs on the socket's read thread, called from
 * CinSocketReceiveHandler, so a slow listener delays reading of later messages.
 */
package com.meltara.zh.sdk.im.transport.socket;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransaction;
import com.meltara.zh.sdk.im.transport.dispatch.EventRouter;
import com.meltara.zh.sdk.im.transport.dispatch.ReceiverType;

public class CinRequestReceiveHandler {

    public void onRequestReceived(CinTransaction trans) {
        // Stays false for the default branch, so an unknown method is logged and then also
        // answered with the -128 response below.
        boolean isProc = false;
        try {
            switch (trans.request().getMethod()) {
                case 2://消息
                    isProc = EventRouter.getReceiver(ReceiverType.MSG).onRequestReceived(trans);
                    break;
                case 10://消息事件
                    // Method 10 is split by event byte: 107 or 108 goes to SYS_EVENT, 109 to 111
                    // go to GRP_EVENT, and anything else goes to MSG_EVENT.
                    if (trans.request().isEvent((byte) 107)
                            || trans.request().isEvent((byte) 108)) {
                        isProc = EventRouter.getReceiver(ReceiverType.SYS_EVENT).onRequestReceived(trans);

                    } else if (trans.request().isEvent((byte) 109)
                            || trans.request().isEvent((byte) 110)
                            || trans.request().isEvent((byte) 111)) {
                        isProc = EventRouter.getReceiver(ReceiverType.GRP_EVENT).onRequestReceived(trans);
                    } else {
                        isProc = EventRouter.getReceiver(ReceiverType.MSG_EVENT).onRequestReceived(trans);
                    }

                    break;

                case 98:
                    isProc = EventRouter.getReceiver(ReceiverType.FRI_EVENT).onRequestReceived(trans);
                    break;
                case 16:
                    isProc = EventRouter.getReceiver(ReceiverType.GRP_EVENT).onRequestReceived(trans);
                    break;

                case 7:
                case 91:
                    isProc = EventRouter.getReceiver(ReceiverType.SYS_EVENT).onRequestReceived(trans);
                    break;
                case 31:
                    // Method 31 goes to PUB_EVENT only when header 10 exists and holds 32. A
                    // missing header or any other value, such as 31, falls through to MSG.
                    boolean isSubStatus = false;
                    CinHeader statusHeader = trans.request().getHeader((byte) 10);
                    if (statusHeader != null) {
                        long status = statusHeader.getInt64();
                        isSubStatus = status == 32L ? true : false;
                    }
                    if (isSubStatus) {
                        isProc = EventRouter.getReceiver(ReceiverType.PUB_EVENT).onRequestReceived(trans);
                    } else {
                        isProc = EventRouter.getReceiver(ReceiverType.MSG).onRequestReceived(trans);
                    }
                    break;
                case 86:
                case 17:
                    isProc = EventRouter.getReceiver(ReceiverType.MSG).onRequestReceived(trans);
                    break;
                case 21:
                    isProc = EventRouter.getReceiver(ReceiverType.DATA).onRequestReceived(trans);
                    break;
                default:
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_DATA_SUBTYPE_CIN)
                            .content("收到未知消息，Method=" + trans.request().getMethod()));
                    break;
            }

        } catch (Throwable e) {
            // Any Throwable ends up here, including a null listener when no receiver of that type
            // was registered. The request is answered with -126, and the early return stops the
            // -128 response below from also being sent.
            trans.sendResponse((byte) -126);
            //捕获异常后应该打印code最高的错误日志，对于已知情况这里无需打印日志
            if (!(e instanceof CinException)) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_DATA_SUBTYPE_CIN)
                        .content("【消息解析失败】" + "接收服务端消息异常，trans = " + (trans.request() != null ? trans.request().toString() : ""))
                        .stack(e));
            }
            return;
        }
        // A listener that returns false, or a method that matched no case, gets the -128 response.
        if (!isProc) {
            trans.sendResponse((byte) -128);
        }
    }

}
