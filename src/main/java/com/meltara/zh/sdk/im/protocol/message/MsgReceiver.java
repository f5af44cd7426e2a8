/*
 * Receives message-type requests from the transport and first passes the packet to a
 * per-conversation info handler chosen by method: user for 2, group for 17, public for 31 and 86.
 * It then runs MsgParser.parse with itself as the callback, and onMsg routes each resulting
 * message by detail type to the external, signal or chat handler.
 */
package com.meltara.zh.sdk.im.protocol.message;

import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IChatMsgHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IExternalHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IGroupHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IPublicHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ISignalHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IUserHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransaction;
import com.meltara.zh.sdk.im.transport.dispatch.ReceiverType;
import com.meltara.zh.sdk.im.transport.dispatch.ZhReceiver;

public class MsgReceiver extends ZhReceiver implements MsgParser.MsgHandler {

    @Override
    public ReceiverType getType() {
        return ReceiverType.MSG;
    }

    @Override
    public boolean onRequestReceived(CinTransaction cinTransaction) throws CinException {
        // Methods other than 2, 17, 31 and 86 skip the info step but are still parsed as messages.
        CinMessage cinMessage = cinTransaction.request();
        byte method = cinMessage.getMethod();
        switch (method) {
            case 2:
                //单聊
                ServiceRouter.getHandler(IUserHandler.class).onInfo(InfoParser.parseUser(cinMessage, true));
                break;
            case 17:
                //群聊
                ServiceRouter.getHandler(IGroupHandler.class).onInfo(InfoParser.parseGroup(cinMessage, true));
                break;
            case 31:
            case 86:
                //公众号
                ServiceRouter.getHandler(IPublicHandler.class).onInfo(InfoParser.parsePublic(cinMessage, true));
                break;
        }

        // A CinException from parsing, or a RuntimeException from onMsg, leaves this method,
        // because the call runs synchronously inside parse. Reaching the return means every
        // dispatched message was accepted.
        MsgParser.parse(cinMessage, this);
        return false;
    }

    @Override
    public void onMsg(Msg msg) {
        // Type 65 goes to the external handler, 68 to the signal handler, and every other type,
        // including the unknown and format-error substitutes, goes to the chat handler. A false
        // return from any handler becomes a RuntimeException.
        switch (msg.getDetail().getType()) {
            case 65://客服侧
                if (!ServiceRouter.getHandler(IExternalHandler.class).onMsgOnline(msg))
                    throw new RuntimeException("客户端消息处理失败！");
                break;
            case 68://信令侧
                if (!ServiceRouter.getHandler(ISignalHandler.class).onMsgOnline(msg))
                    throw new RuntimeException("客户端消息处理失败！");
                break;
            default://聊天侧
                if (!ServiceRouter.getHandler(IChatMsgHandler.class).onMsgOnline(msg))
                    throw new RuntimeException("客户端消息处理失败！");
                break;
        }
    }
}
