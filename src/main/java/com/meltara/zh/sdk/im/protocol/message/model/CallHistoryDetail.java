/*
 * Holds a call history message whose wire form is a single text body. Parsing takes the first body
 * as content, and formatting writes content back as the only added body. Parsing and formatting
 * never read or write the other public fields.
 */
package com.meltara.zh.sdk.im.protocol.message.model;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;
import com.meltara.zh.sdk.im.protocol.message.Msg;

public class CallHistoryDetail extends IMsgDetail {

    //关键id
    public String mStrMessageId;
    public String mStrGroupId;
    public String strCallHistoryMessageId;
    public long mPeerId;
    public long serverSendCmdTime;
    public long localSequcence;
    public String content;

    public boolean bShowOnLeftSide;
    public boolean bUnread;
    //状态管理
    public boolean isVideoCall;

    @Override
    protected void parseDetail(Msg msg, CinMessage accessor) throws CinException {
        // Assumes at least one body is present; any later bodies are ignored.
        content = accessor.getBody(0).getString();
    }

    @Override
    protected CinRequest formatDetail(Msg msg, CinRequest request) {
        request.addBody(new CinBody(content));
        return request;
    }

    @Override
    public int getType() {
        return 69;
    }
}
