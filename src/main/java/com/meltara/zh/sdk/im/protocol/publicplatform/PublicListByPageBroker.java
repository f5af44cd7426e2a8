/*
 * Fetches one page of a user's public account list and parses each reply body into a ZHPublic. The
 * outer abstract class holds only the two result callbacks. The inner non-static PublicListBroker
 * does the request work, so it must be created from an instance of a concrete subclass (outer.new
 * PublicListBroker(...)), and it reports to that instance's onPublicListOk or onPublicListFailed.
 * The reply's header 22 tells whether a further page exists, and each reply body is one account.
 */
package com.meltara.zh.sdk.im.protocol.publicplatform;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.util.ArrayList;
import java.util.List;

public abstract class PublicListByPageBroker {
    /**
     *
     * @param pubs 正常情况下不为空
     * @param hasNextPage true : 有下一页
     */
    public abstract void onPublicListOk(List<ZHPublic> pubs, boolean hasNextPage);
    /**
     * Called for every non-OK outcome with no reason attached, so a null response and a server
     * error look the same to the subclass.
     */
    public abstract void onPublicListFailed();

    /**
     *
     * 分页获取用户的订阅号列表
     */
    public class PublicListBroker extends ZHBroker {
        long userId;
        int index = 0; //起始位置

        public PublicListBroker(long uid, int page) {
            userId = uid;
            index = page;
        }

        @Override
        public CinRequest createRequest() {
            CinRequest requestBuff = new CinRequest((byte) 30);
            requestBuff.addHeader(new CinHeader((byte) 13, (byte) 17));
            requestBuff.addHeader(new CinHeader((byte) 1, userId));
            // The start index goes in header 22, the same header number the reply uses for its
            // next-page flag.
            requestBuff.addHeader(new CinHeader((byte) 22, index));

            return requestBuff;
        }

        /**
         * 请求成功, 每个body为一个订阅号信息
         */
        @Override
        public void onResponseOk(CinResponse respMsg) {
            CinHeader pageHeader = respMsg.getHeader((byte) 22);
            // Only an exact value of 1 means there is another page. A missing header or any other
            // value, such as 0 or 2, gives false.
            boolean hasNextPage = pageHeader != null && pageHeader.getInt64() == 1;

            List<ZHPublic> pubList = new ArrayList<>();

            ZHPublic pub;
            CinBody body;
            // Bodies are read by index from getBodys(). A body that is null, has a null value, or
            // fails to parse is logged and skipped, so the list can be shorter than the body
            // count, or even empty.
            for (int i = 0; i < respMsg.getBodys().size(); i++) {
                body = respMsg.getBodys().get(i);
                if(body != null && body.getValue() != null){
                    CinMessage msg = CinHelper.parseMsgFromBody(body);
                    if(msg == null) {
                        ZhLog.error( ZhLog.ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_REFRESH_PUBLIC_MENU).content(
                                "解析订阅号列表返回body为空"
                                ));
                        continue;
                    }

                    pub = new ZHPublic();

                    // Each field falls back to a default when its header is absent: 0 for ids and
                    // flags, and an empty string for text. A missing header 1 therefore yields an
                    // account with id 0.
                    pub.setId(msg.getInt64Header((byte) 1, 0));
                    pub.setName(msg.getStringHeader((byte) 2, ""));
                    pub.setAvatarId(msg.getStringHeader((byte) 3, ""));
                    pub.setAvatarUrl(msg.getStringHeader((byte) 27,  ""));
                    // 是否关注
                    pub.setFollow(msg.getInt64Header((byte) 6, 0) == 1);
                    //消息免打扰
                    pub.setDND(msg.getInt64Header((byte) 11, 0) == 1);
                    //是否接受消息 (0表示接收消息，1表示否)
                    pub.setReceiveMsg(msg.getInt64Header((byte) 5, 0) != 1);
                    //是否是秘密订阅号
                    pub.setSecret(msg.getInt64Header((byte) 13, 0) == 1);
                    //是否是转发控制(0:订阅号没有设置转发，1：订阅号设置了不可转发)
                    pub.setForwardControl(msg.getInt64Header((byte) 17, 0) == 1);
                    //是否是系统置顶(1 为 是)
                    pub.setSystemTop(msg.getInt64Header((byte) 21, 0) == 1);
                    //折叠 (1 表示不折叠)
                    pub.setFold(msg.getInt64Header((byte) 19, 0) != 1);
                    //是否可以查看历史信息(1:可以看，0：不能看)
                    pub.setShowHistory(msg.getInt64Header((byte) 14, 0) == 1);
                    //是否有欢迎语(0,无欢迎语; 1 有欢迎语)
                    pub.setWelcome(msg.getInt64Header((byte) 26, 0) == 1);

                    //消息免打扰是否显示(0不显示)
                    pub.setDNDShow(msg.getInt64Header((byte) 10, 0) != 0);
                    //是否接受消息是否显示(1:显示)
                    pub.setReceiveMsgShow(msg.getInt64Header((byte) 9, 0) == 1);
                    //是否关注是否显示(1:显示)
                    pub.setFollowShow(msg.getInt64Header((byte) 12, 0) == 1);

                    //保存订阅号简介
                    if(msg.getBody() != null){
                        // The description is nested two levels deep. The account's own body is
                        // parsed again as a message, and that message's body holds the text; if
                        // either step yields nothing, the description stays unset.
                        CinMessage desMsg = CinHelper.parseMsgFromBody(msg.getBody());
                        if (desMsg != null && desMsg.getBody() != null){
                            pub.setDescription(desMsg.getBody().getString());
                        }
                    }

                    pubList.add(pub);
                    // The continue skips the error log below, so that log is reached only when the
                    // body or its value is null.
                    continue;
                }

                ZhLog.error( ZhLog.ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_REFRESH_PUBLIC_MENU).content(
                        "订阅号列表返回body为空或body为空"
                        ));
            }

            // Success is reported even when no body parsed, so an empty list paired with
            // hasNextPage true is possible.
            onPublicListOk(pubList, hasNextPage);
        }

        /**
         * 请求失败
         */
        @Override
        public void onRespNotOk(byte errCode, CinResponse respMsg) {
            // Both errCode and the response are ignored.
            onPublicListFailed();
        }
    }
}
