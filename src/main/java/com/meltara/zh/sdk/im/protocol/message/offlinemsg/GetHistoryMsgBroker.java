/*
 * Fetches a page of chat history and reports it through four abstract callbacks that a subclass
 * implements. The inner GetMsgBroker is non-static, so it is created from an outer instance and
 * sends every result back to that instance. It builds the request from its constructor fields. On
 * success it walks the nested response bodies: each outer body carries session info that becomes
 * entity details, and its own bodies carry wrapped messages. These are handed to MsgParser, which
 * calls back onMsg to collect them.
 */
package com.meltara.zh.sdk.im.protocol.message.offlinemsg;

import com.meltara.zh.sdk.baselib.aop.SpyTime;
import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.ZHUtils;
import com.meltara.zh.sdk.im.protocol.ZHBroker;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.InfoParser;
import com.meltara.zh.sdk.im.protocol.message.Msg;
import com.meltara.zh.sdk.im.protocol.message.MsgParser;
import com.meltara.zh.sdk.im.protocol.message.model.info.IEntityDetail;

import java.util.ArrayList;
import java.util.List;

public abstract class GetHistoryMsgBroker {
    public abstract void onSesInfo(List<IEntityDetail> entityDetails);

    public abstract void onGetMsgOk(boolean hasMore, List<Msg> list, int index, long earlistTime);

    public abstract void onGetMsgEmpty();

    public abstract void onGetMsgFailed(int errCode);

    public class GetMsgBroker extends ZHBroker implements MsgParser.MsgHandler {

        private long userId;
        private long peerId;
        private int count;
        private int index;
        private long earlistTime;

        /**
         * Filled only through onMsg during parsing and never cleared here, so a second response on
         * the same broker adds to the earlier messages.
         */
        private List<Msg> msgList = new ArrayList<>();

        public GetMsgBroker(long userId, long peerId, long earlistTime, int count, int index) {

            this.userId = userId;
            this.peerId = peerId;
            this.earlistTime = earlistTime;
            this.count = count;
            this.index = index;
        }

        @Override
        public CinRequest createRequest() {
            CinRequest request = new CinRequest((byte) 2);
            request.addHeader(new CinHeader((byte) 13,
                    (byte) 115));
            // Headers 1 and 2 both carry userId, and header 18 always carries index. Headers 10,
            // 11 and 12 are sent only for positive values, so a time, peer or count of 0 or less
            // omits them.
            request.addHeader(new CinHeader((byte) 1, userId));
            request.addHeader(new CinHeader((byte) 2, userId));
            request.addHeader(new CinHeader((byte) 18, index));
            if (earlistTime > 0) {
                request.addHeader(new CinHeader((byte) 10, earlistTime));
            }
            if (peerId > 0) {
                request.addHeader(new CinHeader((byte) 11, peerId));
            }
            if (count > 0) {
                request.addHeader(new CinHeader((byte) 12, count));
            }
            return request;
        }

        @Override
        @SpyTime
        public void onResponseOk(CinResponse response) {
            // An empty body list reports onGetMsgEmpty alone; neither onSesInfo nor onGetMsgOk is
            // called.
            if (response.getBodys().isEmpty()) {
                GetHistoryMsgBroker.this.onGetMsgEmpty();
                return;
            }
            // 不含Header 20表示还有更多消息
            boolean hasMore = !response.containsHeader((byte) 20);
            // earlistTime is replaced by the response's header 19, or 0 if that header is absent,
            // and this is the value onGetMsgOk receives.
            earlistTime = response.getInt64Header((byte) 19, 0L);

            IEntityDetail entityDetail = null;
            int msgNum = 0;
            List<IEntityDetail> entityDetails = new ArrayList<>();
            for (CinBody body : response.getBodys()) {
                CinMessage message = CinHelper.parseMsgFromBody(body);
                if (message == null) {
                    continue;
                }
                //解析会话信息
                long owId = message.getInt64Header((byte) 1,
                        0L);
                entityDetail = null;
                if (ZHUtils.isGroupId(owId)) {
                    entityDetail = InfoParser.parseGroup(message, false);
                } else if (ZHUtils.isUserId(owId)) {
                    entityDetail = InfoParser.parseUser(message, false);
                }
                // Only group or user owners yield a detail, and one with a parsed id of 0 or less
                // is dropped; the session's messages are still read either way.
                if (entityDetail != null && entityDetail.getId() > 0) {
                    entityDetails.add(entityDetail);
                }
                //解析消息list
                for (CinBody cinBodyForList : message.getBodys()) {
                    // msgNum counts every nested body before any check, so unparsable bodies,
                    // unknown types and parse errors are all counted. For example, 3 and 2 nested
                    // bodies give 5 even if one of them is type 1 and never parsed.
                    msgNum++;
                    CinMessage tmpMsg = CinHelper.parseMsgFromBody(cinBodyForList);
                    if (tmpMsg == null) {
                        continue;
                    }
                    int type = (int) tmpMsg.getInt64Header((byte) 10,
                            0L);
                    // Each nested body wraps a header-10 type and a further body holding the real
                    // message, so two unwraps are needed.
                    CinMessage pureMsg = CinHelper.parseMsgFromBody(tmpMsg.getBody());

                    if (pureMsg == null) {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_HISTORY_MESSAGE)
                                .content("聊天历史消息CinMessage为空！"));
                        continue;
                    }
                    if (type == 0) {
                        // seq is read before parsing so it can still be checked in the catch block
                        // if parsing throws.
                        long seq = pureMsg.getInt64Header((byte) 21, 0L);
                        // The catch is per message, so one bad message is logged with its stack
                        // and skipped while the rest of the batch still parses.
                        try {
                            MsgParser.parse(pureMsg, this);
                        } catch (Exception e) {
                            StringBuilder contentBuilder = new StringBuilder();
                            if (e instanceof CinException) {
                                contentBuilder.append("【消息校验失败】");
                            } else {
                                contentBuilder.append("【消息解析失败】");
                            }
                            contentBuilder.append("聊天历史消息解析异常！");
                            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_HISTORY_MESSAGE)
                                    .content(contentBuilder.toString())
                                    .stack(e));

                            if (seq <= 0) {
                                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_HISTORY_MESSAGE)
                                        .content("聊天历史消息seq错误，seq=" + seq + ""));
                            }
                        }
                    } else {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_HISTORY_MESSAGE)
                                .content("聊天历史消息收到未知类别，丢弃！type=" + type));
                    }
                }
            }
            // Session details are delivered first, then the messages, with the total nested-body
            // count passed as the index argument.
            GetHistoryMsgBroker.this.onSesInfo(entityDetails);
            GetHistoryMsgBroker.this.onGetMsgOk(hasMore, msgList, msgNum, earlistTime);
        }

        @Override
        public void onRespNotOk(byte type, CinResponse response) {
            // The response type byte is passed on as the error code.
            GetHistoryMsgBroker.this.onGetMsgFailed(type);
        }

        @Override
        public void onMsg(Msg msg) {
            msg.isHistory = true;
            msgList.add(msg);
        }
    }
}
