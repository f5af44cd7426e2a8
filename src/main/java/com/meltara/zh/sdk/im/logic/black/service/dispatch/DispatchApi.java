package com.meltara.zh.sdk.im.logic.black.service.dispatch;

import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadSyncInfo;
import com.meltara.zh.sdk.im.protocol.message.Msg;

import java.util.List;

/**
 * Holder for the callback contracts the dispatch handlers extend; IMsgHandler is shared by the
 * chat, external and signal handlers.
 */
public class DispatchApi {
    public interface IMsgHandler {
        /**
         * 收到在线消息
         * @param msg 消息
         * @return 是否授理
         */
        boolean onMsgOnline(Msg msg);

        /**
         * 收到离线消息
         * @param hasMore 后面是否还有离线消息
         * @param msgs 消息
         * @return msgid(成功receive的放这里)
         */
        List<String> onMsgOffline(boolean hasMore,List<Msg> msgs);
    }

    public interface IHistoryHandler {
        /**
         * 用户拉取线上历史消息
         * @param msgs  消息
         * @return msgid(成功receive的放这里)
         */
        List<String> onMsgHistory(List<Msg> msgs);
    }

    public interface IReadSyncHandler {

        /**
         * 已读跨端同步消息
         * @param list 消息列表
         */
        void onReadSync(List<ReadSyncInfo> list);
    }
}
