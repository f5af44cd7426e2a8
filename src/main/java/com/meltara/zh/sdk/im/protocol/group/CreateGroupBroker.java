/*
 * Builds a create-group request that lists the members either as numeric user ids or as string
 * open ids. It then decodes the new group's id, member count, version and member list from the
 * reply. The constructor inspects only the first member id to set createType. createRequest and
 * onResponseOk both switch on that field, so members sent in header 22 as longs are read back from
 * header 23, and members sent as strings are read back from header 119. If no type was chosen,
 * neither switch finds a case.
 */
package com.meltara.zh.sdk.im.protocol.group;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.baselib.utils.ZHUtils;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建群协议
 */
public abstract class CreateGroupBroker extends ZHBroker {
    protected ZHUser self;
    protected String groupName;
    protected String portraitID;
    protected long portraitSize;
    private List<String> userIds;
    private static final int CREATE_ID_TYPE_LONG = 1;   //创建类型为long
    private static final int CREATE_ID_TYPE_STRING = 2; //创建类型为string
    /**
     * Stays 0 when userIds is null or empty, or when the first id is neither an open id nor passes
     * isUserId. In that case no member headers are sent, and onResponseOk calls no callback.
     */
    private int createType;

    protected CreateGroupBroker(ZHUser ZHUser, String groupName, String groupPortraitID, long portraitSize, List<String> userIds) {
        this.self = ZHUser;
        this.groupName = groupName;
        this.userIds = userIds;
        this.portraitID = groupPortraitID;
        this.portraitSize = portraitSize;
        // Only the first element decides the type. A first id that is not an open id is parsed
        // with Long.valueOf, which throws NumberFormatException if it is not numeric. With
        // ["1001", "abc"], the long type is chosen if 1001 passes isUserId, and Long.parseLong
        // then throws on "abc" in createRequest.
        if (userIds != null && userIds.size() > 0) { //根据创建ID列表第一个ID类型，来设置createType
            String id = userIds.get(0);
            if (ZHUtils.isOpenId(id)) {
                this.createType = CREATE_ID_TYPE_STRING;
            } else if (ZHUtils.isUserId(Long.valueOf(id))) {
                this.createType = CREATE_ID_TYPE_LONG;
            }
        }
    }


    /**
     * 构建群请求信息
     */
    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) 16);
        request.addHeader(new CinHeader((byte) 2, self.getId()));
        request.addHeader(new CinHeader((byte) 23, groupName));
        request.addHeader(new CinHeader((byte) 10, self.getName()));
        // Portrait id and size are sent together, and only when the id is non-empty.
        if (!TextUtils.isEmpty(portraitID)) {
            request.addHeader(new CinHeader((byte) 70, portraitID));
            request.addHeader(new CinHeader((byte) 71, portraitSize));
        }
        switch (createType) {
            case CREATE_ID_TYPE_LONG:
                for (String id : userIds) {
                    // Each id is parsed again here, so header 22 carries a long. The string branch
                    // below sends the same header type with the raw text.
                    long userId = Long.parseLong(id);
                    request.addHeader(new CinHeader((byte) 22, userId));
                }
                break;
            case CREATE_ID_TYPE_STRING:
                for (String id : userIds) {
                    request.addHeader(new CinHeader((byte) 22, id));
                }
                break;
        }
        return request;
    }


    /**
     * 创建群失败回调
     *
     * @param response
     */
    @Override
    public void onRespNotOk(byte sendMessageStatus, CinResponse response) {
        String errMsg = null;
        if (response != null) {
            errMsg = response.getErrMsg();
        }
        onCreateGroupFailed(errMsg);
    }

    /**
     * 创建群成功回调
     *
     * @param response
     */
    @Override
    public void onResponseOk(CinResponse response) {
        long groupId = response.getLong((byte) 18);
        // The count arrives as a long in header 19 and is cast to int, so a value outside the int
        // range would wrap.
        int count = (int) response.getLong((byte) 19);
        long version = response.getLong((byte) 21);
        switch (createType) {
            case CREATE_ID_TYPE_LONG:
                List<CinHeader> headers = response.getHeaders((byte) 23);
                // If the reply lists no ids under header 23, no callback fires at all. The open-id
                // branch behaves the same way for header 119.
                if (headers != null && headers.size() > 0) {
                    List<Long> userIds = new ArrayList<Long>();
                    for (CinHeader header : headers) {
                        userIds.add(header.getInt64());
                    }
                    onCreateGroupWithUserIdOk(groupId, count, version, userIds);
                }
                break;
            case CREATE_ID_TYPE_STRING:
                List<CinHeader> headerList = response.getHeaders((byte) 119);
                if (headerList != null && headerList.size() > 0) {
                    List<String> openIds = new ArrayList<String>();
                    for (CinHeader header : headerList) {
                        openIds.add(header.getString());
                    }
                    onCreateGroupWithOpenIdOk(groupId, count, version, openIds);
                }
                break;
        }
    }

    /**
     * 创建群失败
     * @param errMsg
     */
    public abstract void onCreateGroupFailed(String errMsg);

    /**
     * 使用用户ID创建群完成
     * @param groupId
     * @param count
     * @param version
     * @param userIds
     */
    public abstract void onCreateGroupWithUserIdOk(long groupId, int count, long version, List<Long> userIds);

    /**
     * 使用openId创建群完成
     */
    public abstract void onCreateGroupWithOpenIdOk(long groupId, int count, long version, List<String> openIds);


}
