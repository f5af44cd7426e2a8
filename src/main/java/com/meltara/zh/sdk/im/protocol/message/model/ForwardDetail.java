/*
 * Converts a forwarded item between the CIN message carried in body 0 of the outer message and the
 * public fields below. parseDetail copies the scalar headers of that nested message straight into
 * fields. It then walks the nested sub-messages and routes each body, by method number and as a
 * fallback by header, into description, url and the three image URL fields. formatDetail builds
 * the mirror image: a method-31 message with the same headers, an always-present text sub-message
 * and URL sub-message, and image sub-messages only for non-empty image URLs.
 */
package com.meltara.zh.sdk.im.protocol.message.model;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.im.aop.CinCheck;
import com.meltara.zh.sdk.im.aop.verify.RuleType;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;
import com.meltara.zh.sdk.im.protocol.message.Msg;

import java.util.List;

/**
 * 标题:ForwardDetail.java 
 * <br/>
 * 描述：转发
 * <br/>
 */
public class ForwardDetail extends IMsgDetail {

    public String title = null;
    public String imageId = null;
    // 图片资源在CDN的URL
    public String imgCDNUrl = null;
    public long imageSize = 0;
    public long platformId = 0;
    public String platformName = null;
    public int type = -1;
    public String imgPreSignUrl;
    //此字段存储的是消息的详情
    public String description;
    //此字段存储的是打开链接或者图文消息的URL
    public String url;
    //图片资源在网关的URL
    public String imgGatewayUrl;
    //公众号消息id
    public String publicMessageId = "";
    //图文消息id
    public String imgTextId = "";

    @Override
    @CinCheck(type = RuleType.FORWARD)
    protected void parseDetail(Msg msg, CinMessage cinMsgAccessor) throws CinException {
        CinMessage outMsgAccessor = CinHelper.parseMsgFromBody(cinMsgAccessor.getBody(0));

        title = outMsgAccessor.getStringHeader((byte) 1, null);
        imageId = outMsgAccessor.getStringHeader((byte) 2, null);
        imageSize = outMsgAccessor.getInt64Header((byte) 3, 0L);
        platformId = outMsgAccessor.getInt64Header((byte) 5, 0L);
        platformName = outMsgAccessor.getStringHeader((byte) 6, null);
        // The -1 default matches the field's initial value, so a missing header 7 leaves type as
        // it starts.
        type = (int) outMsgAccessor.getInt64Header((byte) 7, -1L);
        // Headers 9 and 16 default to "" rather than null, matching the initial values of
        // imgTextId and publicMessageId.
        imgTextId = outMsgAccessor.getStringHeader((byte) 9, "");
        publicMessageId = outMsgAccessor.getStringHeader((byte) 16, "");

        List<CinBody> forwardSubBodyList = outMsgAccessor.getBodys();
        // For methods 1 to 3, the first non-empty value wins and later sub-messages cannot replace
        // it. Methods 54 and 55 overwrite on every match, so the last one wins.
        for (CinBody cinBody : forwardSubBodyList) {
            CinMessage subForwardMsg = CinHelper.parseMsgFromBody(cinBody);
            if (subForwardMsg != null && subForwardMsg.getBody() != null) {
                switch (subForwardMsg.getMethod()) {
                    case 1:
                        if (TextUtils.isEmpty(description)) {
                            description = subForwardMsg.getBody().getString();
                        }
                        break;
                    case 2:
                        if (TextUtils.isEmpty(url)) {
                            url = subForwardMsg.getBody().getString();
                        }
                        break;
                    case 3:
                        if (TextUtils.isEmpty(imgCDNUrl)) {
                            imgCDNUrl = subForwardMsg.getBody().getString();
                        }
                        break;
                    // 图文消息中，图片使用该字段传输预签名URL
                    case 54:
                        imgPreSignUrl = subForwardMsg.getBody().getString();
                        break;
                    // 图文消息中，图片使用该字段传输网关URL
                    case 55:
                        imgGatewayUrl = subForwardMsg.getBody().getString();
                        break;
                    default:
                        break;
                }

                // 字段仍为空时，再根据子消息中对应的头体查找
                if (TextUtils.isEmpty(description) && subForwardMsg.containsHeader((byte) 1) && subForwardMsg.getBody() != null) {
                    description = subForwardMsg.getBody().getString();
                }

                if (TextUtils.isEmpty(url) && subForwardMsg.containsHeader((byte) 2) && subForwardMsg.getBody() != null) {
                    url = subForwardMsg.getBody().getString();
                }

                if (TextUtils.isEmpty(imgCDNUrl) && subForwardMsg.containsHeader((byte) 3) && subForwardMsg.getBody() != null) {
                    imgCDNUrl = subForwardMsg.getBody().getString();
                }

            }

        }

    }

    @Override
    protected CinRequest formatDetail(Msg msg, CinRequest request) {
        CinMessage outMsgAccessor = new CinMessage((byte) 31);
        outMsgAccessor.addHeader(new CinHeader((byte) 1, title));
        outMsgAccessor.addHeader(new CinHeader((byte) 2, imageId));
        outMsgAccessor.addHeader(new CinHeader((byte) 3, imageSize));
        outMsgAccessor.addHeader(new CinHeader((byte) 5, platformId));
        outMsgAccessor.addHeader(new CinHeader((byte) 6, platformName));
        outMsgAccessor.addHeader(new CinHeader((byte) 7, type));
        outMsgAccessor.addHeader(new CinHeader((byte) 9, imgTextId));
        outMsgAccessor.addHeader(new CinHeader((byte) 16, publicMessageId));
        //文本消息
        CinMessage textBody = new CinMessage((byte) 1);
        // The value-less header repeats the method number, so the parser finds this body both
        // through the method switch and through the containsHeader fallback.
        textBody.addHeader(new CinHeader((byte) 1));
        textBody.addBody(new CinBody(description));
        // The text and URL sub-messages are added even when description or url is empty; the image
        // ones below are conditional.
        outMsgAccessor.addBody(new CinBody(textBody.toBytes()));
        // url
        CinMessage urlBody = new CinMessage((byte) 2);
        urlBody.addHeader(new CinHeader((byte) 2));
        urlBody.addBody(new CinBody(url));
        outMsgAccessor.addBody(new CinBody(urlBody.toBytes()));
        // 图文消息中，图片使用该字段传输CDN地址
        if (!TextUtils.isEmpty(imgCDNUrl)) {
            CinMessage imgBody = new CinMessage((byte) 3);
            imgBody.addHeader(new CinHeader((byte) 3));
            imgBody.addBody(new CinBody(imgCDNUrl));
            outMsgAccessor.addBody(new CinBody(imgBody.toBytes()));
        }
        // 图文消息中，图片使用该字段传输预签名URL
        if (!TextUtils.isEmpty(imgPreSignUrl)) {
            // Methods 54 and 55 carry no header, so on parsing they are matched only by method
            // number, never by the header fallback.
            CinMessage imgBody = new CinMessage((byte) 54);
            imgBody.addBody(new CinBody(imgPreSignUrl));
            outMsgAccessor.addBody(new CinBody(imgBody.toBytes()));
        }

        // 图文消息中，图片使用该字段传输网关URL
        if (!TextUtils.isEmpty(imgGatewayUrl)) {
            CinMessage imgBody = new CinMessage((byte) 55);
            imgBody.addBody(new CinBody(imgGatewayUrl));
            outMsgAccessor.addBody(new CinBody(imgBody.toBytes()));
        }
        // Everything is wrapped as a single body of the request, which parseDetail reads back as
        // body 0.
        request.addBody(new CinBody(outMsgAccessor.toBytes()));
        return request;
    }

    @Override
    public int getType() {
        return 13;
    }

}
