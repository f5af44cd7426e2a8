/*
 * Searches public accounts for a text, one page at a time, on behalf of a user and a given chat
 * id. The constructor fixes the ids, the search text, the start position and the page size, and
 * createRequest writes them into headers. onResponseOk reads the next start position from header
 * 22 and unwraps a two-level body into ZHPublic objects. onRespNotOk works out an error text
 * before calling onPublicSearchFailed.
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
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索订阅号的接口
 *
 */
public abstract class PublicSearchBroker extends ZHBroker {

    private long selfUserId;
    private long toUserId;
    private String content;
    private int indexStart;
    private int pageSize;

    public PublicSearchBroker(long selfId, long chatId, String searchContent,
                              int startPos, int size) {

        selfUserId = selfId;
        toUserId = chatId;
        content = searchContent;
        indexStart = startPos;
        pageSize = size;
    }

    @Override
    public CinRequest createRequest() {
        // 创建报文
        CinRequest requestBuff = new CinRequest((byte) 30);
        requestBuff.addHeader(new CinHeader(
                (byte) 13,
                (byte) 4));
        requestBuff.addHeader(new CinHeader(
                (byte) 1, selfUserId));
        requestBuff.addHeader(new CinHeader(
                (byte) 2, toUserId)); //订阅号id
        // Page size and start position are ints sent in headers 18 and 22. The reply returns the
        // next position in that same header 22.
        requestBuff.addHeader(new CinHeader(
                (byte) 18, pageSize));
        requestBuff.addHeader(new CinHeader(
                (byte) 22, indexStart));
        requestBuff.addHeader(new CinHeader(
                (byte) 19, content));
        // The channel id is read from GlobalConf when the request is built, not when the broker is
        // constructed.
        requestBuff.addHeader(new CinHeader((byte) 32, GlobalConf.CHANNEL_ID));

        return requestBuff;
    }


    /**
     * 请求成功
     */
    @Override
    public void onResponseOk(CinResponse respMsg){
        // When header 22 is absent, the next position passed to the callback is 0.
        long nextPos = respMsg.getInt64Header((byte) 22, 0);
        List<ZHPublic> pubList = new ArrayList<>();


        CinBody body = respMsg.getBody();
        // A missing or empty outer body is not logged, and success is still reported with an empty
        // list. Inside it, null or empty cells are logged and skipped.
        if(body != null && body.getValue() != null) {
            CinMessage msg = CinHelper.parseMsgFromBody(body);
            if(msg != null) {
                ZHPublic pub ;
                for (CinBody cellBody : msg.getBodys()) {
                    if (cellBody != null && cellBody.getValue() != null) {
                        pub = new ZHPublic();
                        pub.parseFromMsg(CinHelper.parseMsgFromBody(cellBody));
                        pubList.add(pub);
                    } else {
                        ZhLog.error( ZhLog.ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_SEARCH_PUBLIC).
                                content("解析搜索订阅号接口返回时有body为空"));
                    }
                }
            }else{
                ZhLog.error( ZhLog.ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_SEARCH_PUBLIC).
                        content("解析搜索订阅号接口返回时没有body"));
            }
        }

        // 回调成功
        onPublicSearchOk(nextPos, pubList);
    }

    /**
     * 请求失败
     */
    @Override
    public void onRespNotOk(byte errCode, CinResponse respMsg) {
        // The error text is chosen in this order: getErrMsg, then the string in header 19, then an
        // empty string. A null response also ends with an empty string, so a missing response is
        // not reported as a timeout.
        String errMsg = "";
        if(respMsg != null) {
            errMsg = respMsg.getErrMsg();
            if(errMsg == null){
                if(respMsg.getHeader((byte) 19)!=null) {
                    errMsg = respMsg.getHeader((byte) 19).getString();
                } else {
                    errMsg = "";
                }
            }
        }

        onPublicSearchFailed(errMsg);
    }

    public abstract void onPublicSearchOk(long nextPos, List<ZHPublic> pubs);

    public abstract void onPublicSearchFailed(String errMsg);
}
