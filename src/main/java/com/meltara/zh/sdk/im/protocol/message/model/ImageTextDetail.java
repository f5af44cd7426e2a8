/*
 * Maps an image-and-text message between a list of ImageTextInfo items plus a notify URL and a CIN
 * message whose header 22 is 1. parseDetail decodes each body as one item, reading its scalar
 * fields from headers and its text and URLs from nested sub-messages keyed by method. It then
 * sorts the list by order and reads the notify URL from header 37. formatDetail walks infoList in
 * its current order and writes each item back with the same header and sub-message numbers, adding
 * header 22 before the items and header 37 after them.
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
import com.meltara.zh.sdk.im.protocol.message.CheckCode;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;
import com.meltara.zh.sdk.im.protocol.message.Msg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图文消息
 */
public class ImageTextDetail extends IMsgDetail {

    /**
     * Read from header 37 of the outer message; an absent header gives an empty string, not null.
     */
    public String notifyUrl;//消息跳转链接

    /**
     * Replaced by a new list on every parse; formatDetail iterates it directly, so it must be
     * non-null before formatting.
     */
    public List<ImageTextInfo> infoList;

    @CinCheck(type = RuleType.IMG_TEXT)
    @Override
    protected void parseDetail(Msg msg, CinMessage cinMessage) throws CinException {
        // Header 22 defaults to 1 when missing, so only a present value other than 1 is rejected;
        // a value of 2, for example, throws FORMAT_FAILED before infoList is touched.
        if (1l != cinMessage.getInt64Header((byte) 22, 1l)) {
            throw new CinException(CheckCode.FORMAT_FAILED, "Only deal with type 1");
        }

        List<CinBody> marketzhcnt = cinMessage.getBodys();
        // Sized to the body count, but bodies that fail to decode are skipped, so the list can end
        // up shorter.
        infoList = new ArrayList<>(marketzhcnt.size());

        ImageTextInfo info;
        CinMessage info_detail;
        ArrayList<CinBody> details;

        for (CinBody m : marketzhcnt) {
            info_detail = CinHelper.parseMsgFromBody(m);
            if (info_detail == null) {
                continue;
            }
            // Order is narrowed to int and model to byte, so large values are truncated; a model
            // of 300 is stored as 44.
            info = new ImageTextInfo();
            //获取标题 byte 1-0x1
            info.title = info_detail.getStringHeader((byte) 1, null);
            //获取图片ID byte 2-0x2
            info.imageId = info_detail.getStringHeader((byte) 2, null);
            //获取图片大小 byte 3-0x3
            info.imageSize = info_detail.getInt64Header((byte) 3, 0l);
            //时间 byte 4-0x4
            info.dateTime = info_detail.getInt64Header((byte) 4, 0l);
            //顺序 byte 6-0x6
            info.order = (int) info_detail.getInt64Header((byte) 6, 0);
            //0：无模版，1：头图大模版，2：头图左文字模版，3：头图下文字模版 byte 7-0x7
            info.model = (byte) info_detail.getInt64Header((byte) 7, 0);
            //0：社区更新内容推送  byte 8-0x8
            info.imgTextType = (int) info_detail.getInt64Header((byte) 8, 0);
            //社区标题 byte 11-0x0b
            info.communityTitle = info_detail.getStringHeader((byte) 11, null);
            // Header 9 is read as a 64-bit number and kept as its decimal string, so 1024 becomes
            // "1024"; without the header imgTextId stays null.
            CinHeader cid = info_detail.getHeader((byte) 9);
            if (cid != null) {
                //社区ID byte 9-0x9
                info.imgTextId = "" + cid.getInt64();
            }
            //消息ID byte 16-0x10
            info.messageId = info_detail.getStringHeader((byte) 16, null);
            details = info_detail.getBodys();
            if (details != null && !details.isEmpty()) {
                for (CinBody body : details) {
                    CinMessage detail = CinHelper.parseMsgFromBody(body);
                    // Sub-messages without a body are skipped entirely, including method 5 even
                    // though its ID sits in a header; a later sub-message with the same method
                    // overwrites an earlier one.
                    if (detail != null && detail.getBody() != null) {
                        switch (detail.getMethod()) {

                            //描述 byte 1-0x1
                            case 1:
                                info.description = detail.getBody().getString();
                                break;
                            //跳转URL byte 2-0x02
                            case 2:
                                info.url = detail.getBody().getString();
                                break;
                            //图片CDN地址 byte 3-0x03
                            case 3:
                                info.imgCDNUrl = detail.getBody().getString();
                                break;
                            case 55:
                                //图片网关地址 byte 55-0x37
                                info.imgGatewayUrl = detail.getBody().getString();
                                break;
                            case 54:
                                //图片CDN地址 byte 54-0x36
                                info.imgPreSignUrl = detail.getBody().getString();
                                break;
                            //社区icon略缩图byte 4-0x4
                            case 4:
                                info.communityIconUrl = detail.getBody().getString();
                                break;
                            // The push image ID comes from header 1, falls back to header 5 when
                            // header 1 is absent, and is null when neither is present.
                            case 5:
                                //社区首发推送头图  CIN_HEADER byte 1-0x1, else byte 5-0x5
                                info.pushImgId = detail.getStringHeader((byte) 1, detail.getStringHeader((byte) 5, null));
                                //社区首发推送头图图片CDN地址 byte 5-0x5
                                info.pushImgUrl = detail.getBody().getString();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            infoList.add(info);
        }
        // Sorts ascending by order through compareTo; Collections.sort is stable, so items with
        // equal order keep the order they arrived in.
        Collections.sort(infoList);

        //在头里面 消息跳转地址   byte 37-0x25
        notifyUrl = cinMessage.getStringHeader((byte) 37, "");
    }

    @Override
    protected CinRequest formatDetail(Msg msg, CinRequest cinRequest) {
        // Writing 1 into header 22 is what lets parseDetail accept this message.
        cinRequest.addHeader(new CinHeader((byte) 22, 1l));
        CinMessage marketzhcnt;
        CinMessage body_item_value;
        for (ImageTextInfo info : infoList) {
            // Items are written in list order, which after a parse is the sorted order. Each item
            // needs imgTextId to hold a decimal long, because it is turned back into a number with
            // Long.parseLong for header 9; null or non-numeric text throws NumberFormatException.
            marketzhcnt = new CinMessage((byte) 2);
            //标题 byte 1-0x1
            marketzhcnt.addHeader(new CinHeader((byte) 1, info.title));
            //图片ID byte 2-0x2
            marketzhcnt.addHeader(new CinHeader((byte) 2, info.imageId));
            //图片大小 byte 3-0x3
            marketzhcnt.addHeader(new CinHeader((byte) 3, info.imageSize));
            //时间 byte 4-0x4
            marketzhcnt.addHeader(new CinHeader((byte) 4, info.dateTime));
            //顺序 byte 6-0x6
            marketzhcnt.addHeader(new CinHeader((byte) 6, info.order));
            //0：无模版，1：头图大模版，2：头图左文字模版，3：头图下文字模版 byte 7-0x7
            marketzhcnt.addHeader(new CinHeader((byte) 7, info.model));
            //0：社区更新内容推送  byte 8-0x8
            marketzhcnt.addHeader(new CinHeader((byte) 8, info.imgTextType));
            //社区ID byte 9-0x9
            marketzhcnt.addHeader(new CinHeader((byte) 9, Long.parseLong(info.imgTextId)));
            //消息ID byte 16-0x10
            marketzhcnt.addHeader(new CinHeader((byte) 16, info.messageId));
            //社区标题 byte 11-0x0b
            marketzhcnt.addHeader(new CinHeader((byte) 11, info.communityTitle));
            //描述 byte 1-0x1
            body_item_value = new CinMessage((byte) 1);
            // The description and URL sub-messages are always written, even when their text is
            // null or empty, unlike the optional sub-messages below.
            body_item_value.addBody(new CinBody(info.description));
            //将描述加入cinmessage
            marketzhcnt.addBody(new CinBody(body_item_value.toBytes()));
            //跳转URL byte 2-0x02
            body_item_value = new CinMessage((byte) 2);
            body_item_value.addBody(new CinBody(info.url));
            //加到cin
            marketzhcnt.addBody(new CinBody(body_item_value.toBytes()));
            if (!TextUtils.isEmpty(info.imgCDNUrl)) {
                //图片CDN地址 byte 3-0x03
                body_item_value = new CinMessage((byte) 3);
                body_item_value.addBody(new CinBody(info.imgCDNUrl));
                marketzhcnt.addBody(new CinBody(body_item_value.toBytes()));
            }
            if (!TextUtils.isEmpty(info.communityIconUrl)) {
                //社区icon略缩图byte 4-0x4
                body_item_value = new CinMessage((byte) 4);
                body_item_value.addBody(new CinBody(info.communityIconUrl));
                marketzhcnt.addBody(new CinBody(body_item_value.toBytes()));
            }
            // The push image is written only when both its ID and URL are non-empty, and its ID
            // goes in header 1, the header parseDetail tries first.
            if (!TextUtils.isEmpty(info.pushImgId) && !TextUtils.isEmpty(info.pushImgUrl)) {
                //社区首发推送头图 byte 5-0x5
                body_item_value = new CinMessage((byte) 5);
                //图片ID CIN_HEADER byte 1-0x1
                body_item_value.addHeader(new CinHeader((byte) 1, info.pushImgId));
                body_item_value.addBody(new CinBody(info.pushImgUrl));
                marketzhcnt.addBody(new CinBody(body_item_value.toBytes()));
            }
            if (!TextUtils.isEmpty(info.imgPreSignUrl)) {
                //图片CDN地址 byte 54-0x36
                body_item_value = new CinMessage((byte) 54);
                body_item_value.addBody(new CinBody(info.imgPreSignUrl));
                marketzhcnt.addBody(new CinBody(body_item_value.toBytes()));
            }
            if (!TextUtils.isEmpty(info.imgGatewayUrl)) {
                //图片网关地址 byte 55-0x37
                body_item_value = new CinMessage((byte) 55);
                body_item_value.addBody(new CinBody(info.imgGatewayUrl));
                marketzhcnt.addBody(new CinBody(body_item_value.toBytes()));
            }
            //将整体信息加入cinmessage
            cinRequest.addBody(new CinBody(marketzhcnt.toBytes()));
        }

        //在头里面 消息跳转地址   byte 37-0x25
        cinRequest.addHeader(new CinHeader((byte) 37, notifyUrl));
        return cinRequest;
    }

    @Override
    public int getType() {
        // Reports type code 12 for this detail, against 0 for ImageDetail.
        return 12;
    }

    /**
     * One item of the list; parseDetail fills its fields from the item's headers and sub-messages,
     * and formatDetail writes them back under the same numbers.
     */
    public static class ImageTextInfo implements Comparable<ImageTextInfo> {
        //大标题
        public String title;
        //图片ID
        public String imageId;
        //图片大小
        public long imageSize;
        //更新日期
        public long dateTime;
        //顺序
        public int order;
        //0：无模版，1：头图大模版，2：头图左文字模版，3：头图下文字模版
        public byte model;
        // 0：社区更新内容推送
        public int imgTextType;
        //社区ID
        public String imgTextId;
        //消息ID
        public String messageId;
        //社区标题
        public String communityTitle;
        //描述
        public String description;
        //社区icon略缩图
        public String communityIconUrl;
        //社区首发推送头图
        public String pushImgId;
        //社区首发推送头图图片CDN地址
        public String pushImgUrl;
        //图片CDN地址
        public String imgCDNUrl;
        //图片网关地址
        public String imgGatewayUrl;
        //图片CDN地址
        public String imgPreSignUrl;
        //跳转URL
        public String url;

        /**
         * Returns the difference of the two orders, so a negative result sorts this item first;
         * orders 3 and 1 give 2, which places the order-1 item ahead.
         */
        @Override
        public int compareTo(ImageTextInfo info) {
            return this.order - info.order;
        }
    }
}
