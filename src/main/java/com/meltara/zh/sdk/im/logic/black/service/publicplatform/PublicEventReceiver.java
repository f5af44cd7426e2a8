/*
 * Receives the server's unfollow notification for a public account and checks the account id
 * carried in header 1. It logs the outcome as a business event and passes a valid id to the
 * registered IPublicHandler.
 */
package com.meltara.zh.sdk.im.logic.black.service.publicplatform;

import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.ZHUtils;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IPublicHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;
import com.meltara.zh.sdk.im.protocol.message.CheckCode;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransaction;
import com.meltara.zh.sdk.im.transport.dispatch.ReceiverType;
import com.meltara.zh.sdk.im.transport.dispatch.ZhReceiver;
import com.meltara.zh.sdk.im.utils.MsgLogUtil;

public class PublicEventReceiver extends ZhReceiver {

    @Override
    public ReceiverType getType() {
        return ReceiverType.PUB_EVENT;
    }

    @Override
    public boolean onRequestReceived(CinTransaction trans) throws CinException {
        // A missing header yields 0L, which is then checked by ZHUtils.isPublicId like any other
        // value.
        long pid = trans.request().getInt64Header((byte) 1, 0L);
        if (!ZHUtils.isPublicId(pid)) {
            ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").target(String.valueOf(pid)).param(MsgLogUtil.NOTIFY_PUBLIC_UNFOLLOW).result("0"));
            // An invalid id is logged with result "0" and rejected with CinException BASE_LACK
            // before any handler runs; a valid id is logged with result "1" instead.
            throw new CinException(CheckCode.BASE_LACK, "订阅号取消关注通知,订阅号ID非法，"+ "publicId=" + pid);
        }
        ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG).subType("01").target(String.valueOf(pid)).param(MsgLogUtil.NOTIFY_PUBLIC_UNFOLLOW).result("1"));

        //取消关注
        ServiceRouter.getHandler(IPublicHandler.class).onPublicUnFollow(pid);
        return false;
    }

    /**
     * Listener shape with a single unfollow method that takes the public id.
     */
    public interface PublicEventListener {
        void onPublicUnFollow(long pid);
    }
}
