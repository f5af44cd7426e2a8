/*
 * Carries a type-68 signal message in both directions. Parsing reads the payload from the first
 * body, plus the notification, VoIP-push and push-content headers. Formatting writes the same
 * values back under the same header ids, adding a fixed service-address header 37. The two methods
 * must stay in step on these ids.
 */
package com.meltara.zh.sdk.im.protocol.message.model;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.im.aop.CinCheck;
import com.meltara.zh.sdk.im.aop.verify.RuleType;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;
import com.meltara.zh.sdk.im.protocol.message.Msg;

public class SignalDetail extends IMsgDetail {
    public String content;// 包体消息
    public boolean isShowNotification;// 是否在通知栏展示
    public boolean isVoipPush;
    public String pushContent;


    @CinCheck(type = RuleType.SIGNAL)
    @Override
    protected void parseDetail(Msg baseMsg, CinMessage cinNativeMsg) throws CinException {
        this.content = cinNativeMsg.getBody(0).getString();
        // Both flags are true only when their header holds exactly 1; a missing header counts as
        // false.
        this.isShowNotification = cinNativeMsg.getInt64Header((byte) 35, 0L) == 1L;
        this.isVoipPush = cinNativeMsg.getInt64Header((byte) 43, 0L) == 1L;
        this.pushContent = cinNativeMsg.getStringHeader((byte) 53, "");
    }

    @Override
    public int getType() {
        return 68;
    }

    @Override
    protected CinRequest formatDetail(Msg baseMsg, CinRequest cinMessage) {
        cinMessage.addBody(new CinBody(this.content));
        // Flags are written as 1 or 0, matching the exactly-1 test used when parsing.
        cinMessage.addHeader(new CinHeader((byte) 35, this.isShowNotification ? 1L : 0L));
        cinMessage.addHeader(new CinHeader((byte) 43, this.isVoipPush ? 1L : 0L));
        cinMessage.addHeader(new CinHeader((byte) 53, this.pushContent));
        // service address of the command message channel
        cinMessage.addHeader(new CinHeader((byte) 37, "http://im.example/realtime/commandmessage"));
        return cinMessage;
    }
}
