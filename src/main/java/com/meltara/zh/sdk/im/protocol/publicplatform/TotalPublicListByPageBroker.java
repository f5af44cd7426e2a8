/*
 * Requests one page of the full public-account list and turns the reply into ZHPublic objects. The
 * outer abstract class only declares the two result callbacks. The inner broker builds the request
 * from a user id and a page index, and it routes each outcome back to those outer callbacks. On
 * success, each readable response body becomes one list entry, and a flag read from the response
 * says whether more pages follow.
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

/**
 * 获取总公众号列表
 *
 */
public abstract class TotalPublicListByPageBroker {

    /**
     * 本次获取成功时的回调
     */
    public abstract void onPublicListOk(List<ZHPublic> publicList, boolean hasMore);

    /**
     * 本次获取失败时的回调
     */
    public abstract void onPublicListFailed();

    /**
     * As a non-static inner class, it is created through an outer instance, as outer.new
     * TotalPublicListBroker(userId, index), and its result calls land on that outer instance.
     */
    public class TotalPublicListBroker extends ZHBroker {
        int index = 0;
        long userId;

        public TotalPublicListBroker(long userId, int index) {
            this.userId = userId;
            this.index = index;
        }

        @Override
        public CinRequest createRequest() {
            CinRequest message = new CinRequest((byte) 30);
            message.addHeader(new CinHeader((byte) 13, (byte) 18));
            message.addHeader(new CinHeader((byte) 1, userId));
            message.addHeader(new CinHeader((byte) 22, index));
            return message;
        }

        @Override
        public void onResponseOk(CinResponse response) {
            // More pages exist only when header 22 equals exactly 1; a missing header reads as 0,
            // so hasMore is false.
            boolean hasMore = response.getInt64Header((byte) 22, 0L) == 1;

            List<ZHPublic> publicList = new ArrayList<ZHPublic>();
            for (CinBody body : response.getBodys()) {
                // Null or empty bodies, and bodies that fail to parse, are logged and skipped. The
                // list can therefore be shorter than the body count, or empty, while hasMore is
                // still reported.
                if (null == body || null == body.getValue()) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_SEARCH_PUBLIC).content("订阅号列表返回body为空或body为空"));
                    continue;
                }

                CinMessage bodyMsg = CinHelper.parseMsgFromBody(body);
                if (null == bodyMsg) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_SEARCH_PUBLIC).content("解析订阅号列表返回body为空"));
                    continue;
                }
                ZHPublic zhPublic = new ZHPublic();
                zhPublic.setId(bodyMsg.getInt64Header((byte) 1, 0));
                zhPublic.setName(bodyMsg.getStringHeader((byte) 2, ""));
                zhPublic.setAvatarId(bodyMsg.getStringHeader((byte) 3, ""));
                zhPublic.setAvatarUrl(bodyMsg.getStringHeader((byte) 27, ""));
                // Each missing field falls back to 0 or an empty string, and follow is true only
                // for a value of exactly 1.
                zhPublic.setFollow(bodyMsg.getInt64Header((byte) 6, 0) == 1);

                // The description sits one level deeper, in the body of the body's message; when
                // either level is absent the description stays unset.
                if (null != bodyMsg.getBody()) {
                    CinMessage desMsg = CinHelper.parseMsgFromBody(bodyMsg.getBody());
                    if (null != desMsg && null != desMsg.getBody()) {
                        zhPublic.setDescription(desMsg.getBody().getString());
                    }
                }
                publicList.add(zhPublic);
            }
            TotalPublicListByPageBroker.this.onPublicListOk(publicList, hasMore);
        }

        @Override
        public void onRespNotOk(byte errCode, CinResponse response) {
            TotalPublicListByPageBroker.this.onPublicListFailed();
        }
    }
}
