/*
 * Holds a shared web link: title, size, url, shared text, image id, source and two optional
 * download addresses. parseDetail treats every body as a nested CinMessage and sorts it by method.
 * formatDetail writes a method-2 body with headers 24 to 31, then optional method 3, 54 and 55
 * bodies. The url is sent twice, as header 28 and as a method-3 body, and parsing keeps the first
 * non-empty value it meets.
 */
package com.meltara.zh.sdk.im.protocol.message.model;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;
import com.meltara.zh.sdk.im.protocol.message.Msg;

public class WebLinkDetail extends IMsgDetail {
    public String title = null;
    public long size = 0L;
    public String url = null;
    public String shareContent = null;
    public String imageId = null;
    public String shareFrom = null;
    public String preSignUrl;
    public String gatewayUrl;



    @Override
    public int getType() {
        return 56;
    }

    @Override
    protected void parseDetail(Msg msg, CinMessage msgAccessor) throws CinException {
        for (CinBody body : msgAccessor.getBodys()) {
            CinMessage msgAccessorBody = CinHelper.parseMsgFromBody(body);
            if (msgAccessorBody == null) continue;
            switch (msgAccessorBody.getMethod()) {
                case 54:
                    preSignUrl = msgAccessorBody.getBody().getString();
                    break;
                case 55:
                    gatewayUrl = msgAccessorBody.getBody().getString();
                    break;
                case 3:
                    // url is filled only while it is still empty, so this body does not replace a
                    // url that an earlier header 28 already set.
                    if (TextUtils.isEmpty(url))
                        url = msgAccessorBody.getBody().getString();
                    break;
                // Any method other than 54, 55 and 3 lands here and reassigns title, size,
                // shareContent, imageId and shareFrom. A later body of this kind that lacks header
                // 25 therefore resets title to null.
                default:
                    // 链接信息
                    title = msgAccessorBody.getStringHeader((byte) 25, null);
                    size = msgAccessorBody.getInt64Header((byte) 27, 0L);
                    if (TextUtils.isEmpty(url))
                        url = msgAccessorBody.getStringHeader((byte) 28, null);
                    shareContent = msgAccessorBody.getStringHeader((byte) 29, null);
                    imageId = msgAccessorBody.getStringHeader((byte) 30, null);
                    shareFrom = msgAccessorBody.getStringHeader((byte) 31, null);
                    break;
            }
        }
    }

    @Override
    protected CinRequest formatDetail(Msg msgAccessor, CinRequest req) {
        // sub body
        CinMessage body = new CinMessage((byte) 2);
        // Header 24 is always written as 2, but parseDetail never reads it.
        body.addHeader(new CinHeader((byte) 24, 2L));
        body.addHeader(new CinHeader((byte) 25, title));
        body.addHeader(new CinHeader((byte) 27, size));
        body.addHeader(new CinHeader((byte) 28, url));
        body.addHeader(new CinHeader((byte) 29, shareContent));
        body.addHeader(new CinHeader((byte) 30, imageId));
        body.addHeader(new CinHeader((byte) 31, shareFrom));
        req.addBody(new CinBody(body.toBytes()));
        // Written only when non-empty; this method-3 body repeats the url already put in header
        // 28.
        if (!TextUtils.isEmpty(url)) {
            CinMessage imageUrl = new CinMessage((byte) 3);
            imageUrl.addBody(new CinBody(url));
            req.addBody(imageUrl.toBytes());
        }
        if (!TextUtils.isEmpty(preSignUrl)) {
            // presign
            CinMessage preSign = new CinMessage((byte) 54);
            preSign.addBody(new CinBody(preSignUrl));
            req.addBody(preSign.toBytes());
        }
        if (!TextUtils.isEmpty(gatewayUrl)) {
            // gateway
            CinMessage gatewayMsg = new CinMessage((byte) 55);
            gatewayMsg.addBody(new CinBody(gatewayUrl));
            req.addBody(gatewayMsg.toBytes());
        }
        return req;
    }
}
