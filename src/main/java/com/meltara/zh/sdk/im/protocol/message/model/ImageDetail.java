/*
 * Maps an image message's detail between the public fields below and a nested CIN message.
 * parseDetail walks each body of the incoming message, decodes it as an inner message and routes
 * it by method. Methods 58, 59 and 60 carry URL groups for the large, thumbnail and original
 * image, and any other method carries the IDs, sizes and name as numbered headers. formatDetail
 * writes the same data back, with the method 2 info message first and then one URL group for each
 * image that has a URL set. parseDetail therefore reads formatDetail's output through the same
 * branches.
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

/**
 * 文件解释：
 * 图片消息detail
 *
 */
public class ImageDetail extends IMsgDetail {

    /**
     * Starts as "img.jpg", but parseDetail overwrites it with header 3 of the info body, which
     * becomes null when that header is absent; formatDetail leaves header 3 out when the name is
     * empty.
     */
    public String name = "img.jpg";//图片名称

    public String fileId;//大图ID
    public long fileSize;//大图文件大小

    public String thumbId;//缩略图ID
    public long thumbSize;//缩略图文件大小

    public String originId;//原图ID
    public long originSize;//原图文件大小


    /**
     * Each of the three images has a pre-signed URL (inner method 54) and a gateway URL (inner
     * method 55); all six stay null unless the matching URL group is present when parsing.
     */
    public String filePreSignUrl;//大图网关预签名地址
    public String fileGatewayUrl;//大图网关下载地址

    public String thumbPreSignUrl;//缩略图网关预签名地址
    public String thumbGatewayUrl;//缩略图网关下载地址

    public String originPreSignUrl;//原图网关预签名地址
    public String originGatewayUrl;//原图网关下载地址

    @CinCheck(type = RuleType.IMAGE)
    @Override
    protected void parseDetail(Msg msg, CinMessage cinMessage) throws CinException {

        // Bodies are handled in order and every field is a plain assignment, so when two bodies of
        // the same kind arrive the later one wins; bodies that do not decode as a CIN message are
        // skipped.
        for (CinBody cinBody : cinMessage.getBodys()) {
            CinMessage cinMsgBody = CinHelper.parseMsgFromBody(cinBody);
            if (cinMsgBody == null) {
                continue;
            }
            switch (cinMsgBody.getMethod()) {
                case 58:
                    // Inside a URL group only sub-messages that have a body are read: method 54
                    // sets the pre-signed URL, 55 the gateway URL, and other methods are ignored.
                    // The thumbnail (59) and original (60) groups below repeat this shape for
                    // their own fields.
                    for (CinBody body : cinMsgBody.getBodys()) {
                        CinMessage fileMsg = CinHelper.parseMsgFromBody(body);
                        if (fileMsg != null) {
                            if (fileMsg.getBody() != null) {
                                //1 大图CDN地址
                                if (fileMsg.getMethod() == 54) {
                                    filePreSignUrl = fileMsg.getBody().getString();
                                    //2 大图网关下载地址
                                } else if (fileMsg.getMethod() == 55) {
                                    fileGatewayUrl = fileMsg.getBody().getString();
                                }
                            }
                        }
                    }
                    break;
                case 59:
                    for (CinBody body : cinMsgBody.getBodys()) {
                        CinMessage fileMsg = CinHelper.parseMsgFromBody(body);
                        if (fileMsg != null) {
                            if (fileMsg.getBody() != null) {
                                //1 缩略图CDN地址
                                if (fileMsg.getMethod() == 54) {
                                    thumbPreSignUrl = fileMsg.getBody().getString();
                                    //2 缩略图网关下载地址
                                } else if (fileMsg.getMethod() == 55) {
                                    thumbGatewayUrl = fileMsg.getBody().getString();
                                }
                            }
                        }
                    }
                    break;
                case 60:
                    for (CinBody body : cinMsgBody.getBodys()) {
                        CinMessage fileMsg = CinHelper.parseMsgFromBody(body);
                        if (fileMsg != null) {
                            if (fileMsg.getBody() != null) {
                                //1 原图CDN地址
                                if (fileMsg.getMethod() == 54) {
                                    originPreSignUrl = fileMsg.getBody().getString();
                                    //2 原图网关下载地址
                                } else if (fileMsg.getMethod() == 55) {
                                    originGatewayUrl = fileMsg.getBody().getString();
                                }
                            }
                        }
                    }
                    break;
                // Every method other than 58, 59 and 60 lands here, including the method 2 message
                // that formatDetail writes. A missing string header gives null and a missing size
                // header gives 0, so a body holding only header 1 clears name, thumbId and
                // originId.
                default:
                    //1 图片ID
                    fileId = cinMsgBody.getStringHeader((byte) 1, null);
                    //2 图片大小（相当于大图的大小）
                    fileSize = cinMsgBody.getInt64Header((byte) 2, 0l);
                    //3 图片名称
                    name = cinMsgBody.getStringHeader((byte) 3, null);
                    //4 缩略图ID
                    thumbId = cinMsgBody.getStringHeader((byte) 4, null);
                    //5 缩略图大小
                    thumbSize = cinMsgBody.getInt64Header((byte) 5, 0l);
                    //6 原图ID
                    originId = cinMsgBody.getStringHeader((byte) 6, null);
                    //7 原图大小
                    originSize = cinMsgBody.getInt64Header((byte) 7, 0l);
                    break;
            }
        }
    }

    @Override
    protected CinRequest formatDetail(Msg msg, CinRequest request) {

        // The info message always carries the large image ID and size; the thumbnail and original
        // headers go in as ID and size pairs, only when their ID is non-empty, so a size is never
        // sent without its ID.
        CinMessage image = new CinMessage((byte) 2);
        image.addHeader(new CinHeader((byte) 1, fileId));//大图ID
        image.addHeader(new CinHeader((byte) 2, fileSize));//大图大小

        if (!CinHelper.isEmpty(name)) {
            //图片名
            image.addHeader(new CinHeader((byte) 3, name));
        }
        if (!CinHelper.isEmpty(thumbId)) {
            //缩略图ID
            image.addHeader(new CinHeader((byte) 4, thumbId));
            //缩略图大小
            image.addHeader(new CinHeader((byte) 5, thumbSize));
        }
        if (!CinHelper.isEmpty(originId)) {
            //原图ID
            image.addHeader(new CinHeader((byte) 6, originId));
            //原图大小
            image.addHeader(new CinHeader((byte) 7, originSize));
        }

        // Added before any URL group, so the info body is the first body of the request.
        request.addBody(image.toBytes());

        CinMessage fileUrls = new CinMessage((byte) 58);
        CinMessage fileCDNUrl = new CinMessage((byte) 54);
        // A group is appended only when at least one of its two URLs is non-empty, and inside it
        // each URL sub-message is added only if that URL is non-empty, so a group with just a
        // gateway URL holds a single method 55 body. The thumbnail (59) and original (60) blocks
        // below follow the same rule.
        if (!TextUtils.isEmpty(filePreSignUrl) || !TextUtils.isEmpty(fileGatewayUrl)) {
            //CDN地址
            if (!TextUtils.isEmpty(filePreSignUrl)) {
                fileCDNUrl.addBody(new CinBody(filePreSignUrl));
                fileUrls.addBody(fileCDNUrl.toBytes());
            }
            //网关地址
            CinMessage fileGateWayUrl = new CinMessage((byte) 55);
            if (!TextUtils.isEmpty(fileGatewayUrl)) {
                fileGateWayUrl.addBody(new CinBody(fileGatewayUrl));
                fileUrls.addBody(fileGateWayUrl.toBytes());
            }
            request.addBody(fileUrls.toBytes());
        }

        CinMessage thumbUrls = new CinMessage((byte) 59);
        CinMessage thumbCDNUrl = new CinMessage((byte) 54);
        if (!TextUtils.isEmpty(thumbPreSignUrl) || !TextUtils.isEmpty(thumbGatewayUrl)) {
            //CDN地址
            if (!TextUtils.isEmpty(thumbPreSignUrl)) {
                thumbCDNUrl.addBody(new CinBody(thumbPreSignUrl));
                thumbUrls.addBody(thumbCDNUrl.toBytes());
            }
            //网关地址
            CinMessage thumbGateWayUrl = new CinMessage((byte) 55);
            if (!TextUtils.isEmpty(thumbGatewayUrl)) {
                thumbGateWayUrl.addBody(new CinBody(thumbGatewayUrl));
                thumbUrls.addBody(thumbGateWayUrl.toBytes());
            }
            request.addBody(thumbUrls.toBytes());
        }
        CinMessage originUrls = new CinMessage((byte) 60);
        CinMessage originCDNUrl = new CinMessage((byte) 54);
        if (!TextUtils.isEmpty(originPreSignUrl) || !TextUtils.isEmpty(originGatewayUrl)) {
            //CDN地址
            if (!TextUtils.isEmpty(originPreSignUrl)) {
                originCDNUrl.addBody(new CinBody(originPreSignUrl));
                originUrls.addBody(originCDNUrl.toBytes());
            }
            //网关地址
            CinMessage originGateWayUrl = new CinMessage((byte) 55);
            if (!TextUtils.isEmpty(originGatewayUrl)) {
                originGateWayUrl.addBody(new CinBody(originGatewayUrl));
                originUrls.addBody(originGateWayUrl.toBytes());
            }
            request.addBody(originUrls.toBytes());
        }
        return request;
    }

    /**
     * Reports type code 0 for this detail, against 12 for ImageTextDetail.
     */
    @Override
    public int getType() {
        return 0;
    }
}
