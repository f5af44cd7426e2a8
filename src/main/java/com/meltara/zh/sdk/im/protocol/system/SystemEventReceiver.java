/*
 * Handles server-initiated system requests and forwards each one to the ISysHandler obtained from
 * ServiceRouter. It switches on the request method to cover kick-off events, PC reminder-setting
 * notices, PC online-status notices and PC web login authorization. Notices with out-of-range
 * values are logged with result "0" and rejected by throwing CinException before the handler runs.
 * Only the web-login case answers the transaction and returns true; every other path returns
 * false.
 */
package com.meltara.zh.sdk.im.protocol.system;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ISysHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;
import com.meltara.zh.sdk.im.protocol.message.CheckCode;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransaction;
import com.meltara.zh.sdk.im.transport.dispatch.ReceiverType;
import com.meltara.zh.sdk.im.transport.dispatch.ZhReceiver;
import com.meltara.zh.sdk.im.utils.ConfUtil;
import com.meltara.zh.sdk.im.utils.MsgLogUtil;

import java.util.ArrayList;

public class SystemEventReceiver extends ZhReceiver {

    @Override
    public ReceiverType getType() {
        return ReceiverType.SYS_EVENT;
    }

    @Override
    public boolean onRequestReceived(CinTransaction tx) throws CinException {
        switch (tx.request().getMethod()) {
            // Within method 7, only event 5 is acted on; other events fall through to the false
            // return.
            case 7:
                // 踢下线通知
                if (tx.request().getEvent() == 5L) {
                    String msg = tx.request().getStringBody(null);
                    // The zone from header -78 is saved before the handler is called, so it is
                    // already stored even if the handler throws.
                    ConfUtil.saveZone(tx.request().getStringHeader((byte) -78, ""));
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").param(MsgLogUtil.NOTIFY_KICK_OFF).result("1"));
                    ServiceRouter.getHandler(ISysHandler.class).onKickOff(msg);
                }
                break;
            case 10:
                // Event 108 carries the reminder-setting change; any other event under method 10
                // is treated as a PC online-status notice.
                if (tx.request().getEvent() == 108L) {
                    // PC提醒状态通知
                    int type = (int) tx.request().getLong((byte) 10);
                    // The checks run in order: type must be 8, then state must be 1 or 2. Each
                    // rejection logs result "0" first, so the failure is recorded before the
                    // exception leaves.
                    if (type != 8) {
                        ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").param(MsgLogUtil.NOTIFY_PC_PUSH_STATUS_CHANGE).result("0"));
                        throw new CinException(
                                CheckCode.BASE_LACK,
                                String.format("PC提醒状态通知（APP通知栏提醒设置变化）,类型非法，type=%s", type)
                        );
                    }
                    int state = (int) tx.request().getLong((byte) 8);
                    if(state != 1 && state != 2) {
                        ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").param(MsgLogUtil.NOTIFY_PC_PUSH_STATUS_CHANGE).result("0"));
                        throw new CinException(
                                CheckCode.BASE_LACK,
                                String.format("PC提醒状态通知（APP通知栏提醒设置变化）,状态不在枚举范围内，state=%s", state)
                        );
                    }
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").param(MsgLogUtil.NOTIFY_PC_PUSH_STATUS_CHANGE).result("1"));
                    ServiceRouter.getHandler(ISysHandler.class).notifyPCPushStatus(type, state);
                } else {
                    // PC在线状态通知
                    int status = (int) tx.request().getInt64Header((byte) 10, 0);
                    if (status != 1 && status != 2 && status != 3) {
                        ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").param(MsgLogUtil.NOTIFY_PC_STATUS_CHANGE).result("0"));
                        throw new CinException(
                                CheckCode.BASE_LACK,
                                String.format("PC在线状态通知,状态不在枚举范围内，state=%s", status)
                        );
                    }
                    // onlineTime defaults to 0 when header 11 is absent.
                    long onlineTime = tx.request().getInt64Header((byte) 11, 0);
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").param(MsgLogUtil.NOTIFY_PC_STATUS_CHANGE).result("1"));
                    ServiceRouter.getHandler(ISysHandler.class).notifyPcStatus(status, onlineTime);
                }
                break;
            case 91:
                // The handler supplies the bodies for the reply. The response is built from the
                // incoming request and sent on this same transaction before returning true.
                ArrayList<CinBody> bodyArrayList = ServiceRouter.getHandler(ISysHandler.class).onQRLogin();
                CinResponse response = new CinResponse(tx.request());
                response.addBodys(bodyArrayList);
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").param(MsgLogUtil.NOTIFY_WEBIM_LOGININ).result("1"));
                tx.sendResponse(response);
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Its four methods carry the same names as the ISysHandler calls made above, one for each
     * notice kind. onQRLogin returns the bodies that go into the reply.
     */
    public interface SystemEventListener {
        /**
         * 被踢下线通知
         */
        void onKickOff(String reason);

        /**
         * PC提醒状态通知
         *
         * @param type        类型
         * @param switchState 开关状态
         */
        void notifyPCPushStatus(int type, int switchState);

        /**
         * PC在线状态通知
         */
        void notifyPcStatus(int status, long onlineTime);

        /**
         * 手机端授权PC网页版扫码登录
         *
         * @return 回执中携带的body列表
         */
        ArrayList<CinBody> onQRLogin();
    }
}
