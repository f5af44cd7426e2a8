/*
 * Maps a custom message between request headers and method-numbered body sub-messages. parseDetail
 * reads headers 36, 35 and 25 with defaults, decompresses sub-messages 1 to 5 into their text
 * fields and takes 6 raw into notifyUrl, then validates content by subType. formatDetail writes
 * headers 35 and 36 and one sub-message per non-empty text field, with content last; displayType
 * and notifyUrl are not written.
 */
package com.meltara.zh.sdk.im.protocol.message.model;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.im.aop.CinCheck;
import com.meltara.zh.sdk.im.aop.verify.CheckUtil;
import com.meltara.zh.sdk.im.aop.verify.RuleType;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;
import com.meltara.zh.sdk.im.protocol.message.Msg;

public class CustomDetail extends IMsgDetail {
    public int subType;
    public String content;
    public String summary;
    public String extraInfo;
    public String addition;

    public int displayType;

    @CinCheck(type = RuleType.CUSTOM)
    @Override
    protected void parseDetail(Msg msg, CinMessage message) throws CinException {
        // A missing header 36 gives subType 1, so such a message is checked as text below; the
        // 64-bit value is cast down to int.
        this.subType = (int) message.getInt64Header((byte) 36, 1);
        // Only a header value of 1, or no header at all, makes isNotify true; 0 or any other value
        // gives false.
        this.isNotify = message.getInt64Header((byte) 35, 1) == 1;
        this.displayType = (int) message.getInt64Header((byte) 25, 0);
        // Bodies that do not parse and unknown methods are skipped, and a repeated method
        // overwrites the earlier value.
        for (CinBody body : message.getBodys()) {
            CinMessage bodyMsg = CinHelper.parseMsgFromBody(body);
            if (bodyMsg == null) continue;
            switch (bodyMsg.getMethod()) {
                case 1:
                    this.notifyContent = decompressMessage(bodyMsg);
                    break;
                case 2:
                    this.summary = decompressMessage(bodyMsg);
                    break;
                case 3:
                    this.extraInfo = decompressMessage(bodyMsg);
                    break;
                case 4:
                    this.content = decompressMessage(bodyMsg);
                    break;
                case 5:
                    this.addition = decompressMessage(bodyMsg);
                    break;
                case 6:
                    // Unlike methods 1 to 5, the url body is read as a plain string without
                    // decompressMessage.
                    this.notifyUrl = bodyMsg.getBody().getString();
                    break;
            }
        }
        // Validation runs after the loop so content is final: 13 skips checks, 1 and 2 are checked
        // as text, and every other subType, 0 included, as JSON.
        switch (this.subType) {
            case 13:
                // 该类型不校验内容
                break;
            case 1:
            case 2:
                // 按文本校验
                CheckUtil.checkCustomText(content);
                break;
            default:
                // 按 JSON 校验
                CheckUtil.checkCustomJson(content);
                break;
        }
    }

    @Override
    protected CinRequest formatDetail(Msg detail, CinRequest cinRequest) {
        // 首先增加header信息
        cinRequest.addHeader(new CinHeader((byte) 35, this.isNotify ? 1L : 0L));
        // Header 35 is written as 1 or 0, so parsing this request gives back the same isNotify.
        cinRequest.addHeader(new CinHeader((byte) 36, this.subType));

        // Null or empty fields produce no sub-message, and the method numbers used here match the
        // cases in parseDetail.
        if (!TextUtils.isEmpty(notifyContent)) {
            CinMessage msg = new CinMessage((byte) 1);
            msg.addBody(new CinBody(notifyContent));
            cinRequest.addBody(new CinBody(msg.toBytes()));
        }

        if (!TextUtils.isEmpty(summary)) {
            CinMessage msg = new CinMessage((byte) 2);
            msg.addBody(new CinBody(summary));
            cinRequest.addBody(new CinBody(msg.toBytes()));
        }

        if (!TextUtils.isEmpty(extraInfo)) {
            CinMessage msg = new CinMessage((byte) 3);
            msg.addBody(new CinBody(extraInfo));
            cinRequest.addBody(new CinBody(msg.toBytes()));
        }

        if (!TextUtils.isEmpty(addition)) {
            CinMessage msg = new CinMessage((byte) 5);
            msg.addBody(new CinBody(addition));
            cinRequest.addBody(new CinBody(msg.toBytes()));
        }

        if (!TextUtils.isEmpty(content)) {
            // 最后填充content
            CinMessage msg = new CinMessage((byte) 4);
            msg.addBody(new CinBody(content));
            cinRequest.addBody(new CinBody(msg.toBytes()));
        }

        return cinRequest;
    }

    @Override
    public int getType() {
        return 9;
    }
}
