/*
 * Builds a request that pulls one user's favorite messages from the server and turns the reply
 * into two lists for a subclass. createRequest attaches version strings stored in the Favorite
 * settings module. onResponseOk sorts each returned item into a list to show or a list deleted on
 * the server, and asks FavoriteService to mark each deleted id as synced. Results reach the
 * subclass only through onPullFavoriteMsgOK or onPullFavoriteMsgFailed.
 */
package com.meltara.zh.sdk.im.protocol.favorite;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.setting.ImUserSet;
import com.meltara.zh.sdk.im.logic.black.service.api.FavoriteService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHFavoriteMsg;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取收藏消息
 *
 */
public abstract class PullFavoriteMsgBroker extends ZHBroker {
    /**
     * Sent as a long in header 13 to tag the request; the push broker puts 0x21 in the same
     * header.
     */
    private static final int EVENT_PULL_MESSAGE = 0x22;
    private static final int SERVER_STATUS_ADD = 0;
    /**
     * Only this value of header 10 marks an item as deleted; every other status, SERVER_STATUS_ADD
     * included, is handled as an item to show.
     */
    private static final int SERVER_STATUS_DEL = 1;

    private long userId;
    /**
     * Sent unchanged in header 18, the same header the response uses for lastMsgId.
     */
    private String msgId;
    /**
     * Returns the header as a 64-bit value, or 0 when the message lacks it, so a missing send time
     * becomes 0 rather than an error.
     */
    public long getLong(CinMessage cinMessage, byte headerField) {
        if (cinMessage.containsHeader(headerField)) {
            CinHeader header = cinMessage.getHeader(headerField);
            return header.getInt64();
        }
        return 0L;
    }

    public PullFavoriteMsgBroker(long userId, String id) {
        this.userId = userId;
        this.msgId = id;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) 6);
        request.addHeader(new CinHeader((byte) 13, (long)EVENT_PULL_MESSAGE));
        request.addHeader(new CinHeader((byte) 1, userId));
        request.addHeader(new CinHeader((byte) 18, msgId));


        // Stored server versions are one string with ';' separators. Each non-empty piece becomes
        // its own header 22, so "a;;b" yields two headers, "a" and "b", and an empty or missing
        // setting adds none.
        String version = ImUserSet.get(ImUserSet.Module.Favorite).getString("favorite_server_version", "");
        String[] serverVersion = new String[0];
        if (!TextUtils.isEmpty(version)) {
            serverVersion = version.split(";");
        }
        for (String s : serverVersion) {
            if (!TextUtils.isEmpty(s)) {
                request.addHeader(new CinHeader((byte) 22, s));
            }
        }
        // Header 19 is added only when the stored favorite_version is non-empty.
        String tailVersion = ImUserSet.get(ImUserSet.Module.Favorite).getString("favorite_version", "");
        if (!TextUtils.isEmpty(tailVersion)) {
            request.addHeader(new CinHeader((byte) 19, tailVersion));
        }
        return request;
    }

    @Override
    public void onResponseOk(CinResponse response) {
        // lastMsgId and version go to the subclass unchanged; nothing here writes them back to
        // settings.
        String lastMsgId = response.getString((byte) 18);
        String version = response.getString((byte) 21);
        // isEnd is true only when header 11 equals exactly 1.
        boolean isEnd =response.getLong((byte) 11) == 1;
        ArrayList<CinBody> bodys = response.getBodys();
        List<ZHFavoriteMsg> needShowList = new ArrayList<ZHFavoriteMsg>();
        List<ZHFavoriteMsg> hasRevokeList = new ArrayList<ZHFavoriteMsg>();
        for (CinBody cinBody : bodys) {
            // A body that fails to parse is logged and skipped, so it appears in neither list.
            CinMessage childMsg = CinHelper.parseMsgFromBody(cinBody);
            if (childMsg == null) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FAVORITE_SUBTYPE_GET_FAVORITE_LIST)
                        .content("获取收藏消息为空，该条收藏无法显示"));
                continue;
            }
            //解析收藏的body比较特殊
            // {
            //   id:xxxx(收藏id)
            //   dateTime:xxxx(收藏时间)
            //   body:
            //    {                                   --->收藏消息的具体内容
            //       dateTime:xxxx(发送时间)
            //       body:xxxx
            //    }
            // }
            ZHFavoriteMsg favorite = new ZHFavoriteMsg();
            long status = childMsg.getLong((byte) 10);
            favorite.setId(childMsg.getString((byte) 18));
            // This favorite time from header 4 is kept only for deleted items; items to show
            // overwrite it below with the inner message's send time.
            favorite.setDateTime(childMsg.getLong((byte) 4));
            favorite.setSyncServer(1);
            if (status != SERVER_STATUS_DEL) {
                favorite.setStatus(1);
                CinMessage body = CinHelper.parseMsgFromBody(childMsg.getBody());
                if (body != null && body.getBody() != null) {
                    // getLong gives 0 when the inner message has no header 4, so such an item gets
                    // a date of 0.
                    long sendTime = getLong(body, (byte) 4);
                    favorite.setDateTime(sendTime);
                    favorite.setSyncServer(1);
                    favorite.parseBytes(body.getBody().getValue());
                    needShowList.add(favorite);
                } else {
                    // An item whose inner content is missing is logged and left out of both lists.
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FAVORITE_SUBTYPE_GET_FAVORITE_LIST)
                            .content("获取收藏消息为空，该条收藏无法显示, id =" + favorite.getId()));
                }
            } else {
                // A deleted item goes into hasRevokeList with status 3 only when messageSynced for
                // its id returns true; otherwise it is dropped without a log.
                boolean isSuccess =  ZHClientBlack.service(FavoriteService.class)
                        .messageSynced(favorite.getId()).result();
                if (isSuccess) {
                    favorite.setStatus(3);
                    hasRevokeList.add(favorite);
                }
            }
        }
        // Called once per response, even when both lists are empty.
        onPullFavoriteMsgOK(lastMsgId, version, isEnd, hasRevokeList,needShowList);
    }

    @Override
    public void onRespNotOk(byte status, CinResponse response) {
        if (response == null) {
            // A null response fails with an empty description.
            onPullFavoriteMsgFailed("");
        } else if (response.isResponseCode((byte) -124)) {
            // Response code -124 counts as success with nothing to change: empty id and version,
            // isEnd true and two empty lists, so the caller sees the pull as finished.
            onPullFavoriteMsgOK("", "", true, new ArrayList<ZHFavoriteMsg>(), new ArrayList<ZHFavoriteMsg>());
        } else {
            onPullFavoriteMsgFailed(response.getErrMsg());
        }
    }

    /**
     * 获取收藏成功
     *
     * @param isEnd true为拉完
     * @param removeMsgs     收藏消息列表
     * @param needShowList     收藏消息列表
     */
    protected abstract void onPullFavoriteMsgOK(String lastMsgId, String version, boolean isEnd,
                                                List<ZHFavoriteMsg> removeMsgs,List<ZHFavoriteMsg> needShowList);

    /**
     * 获取收藏失败
     *
     * @param desc 失败原因
     */
    protected abstract void onPullFavoriteMsgFailed(String desc);

}
