/*
 * Fetches the card of one other user, identified by searchUserId, and hands back a single ZHUser
 * together with the reply's version and update flag. createRequest sends the caller's id and the
 * target id in a type-15 request. onResponseOk parses the one response body, copies the known
 * header types into locals and builds the user from them. Non-OK replies go to onGetCardFailed
 * with the response code.
 */
package com.meltara.zh.sdk.im.protocol.user;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 获取名片信息请求
 *
 * 获取名片信息响应
 */
public abstract class TakeYSTCardBroker extends ZHBroker {
    /**
     * 用户id
     */
    protected long userId;
    /**
     * 搜索用户id
     */
    protected long searchUserId;

    /**
     * Header type codes read from the body message; there is no user-id code here because the id
     * comes from searchUserId.
     */
    private static final byte HEADER_RCS_MOBILENUMBER = 0x41;
    private static final byte HEADER_RCS_NAME = 0x42;
    private static final byte HEADER_RCS_PORTRAIT_ID = 0x46;
    private static final byte HEADER_RCS_GEBNDER = 0x45;
    private static final byte HEADER_RCS_EXTSYSID = 0x50;
    private static final byte HEADER_RCS_EMAIL = 0x59;
    private static final byte HEADER_RCS_DEPARTMENT = 0x75;
    /**
     * 0x83 does not fit a signed byte, so the cast is required.
     */
    private static final byte HEADER_RCS_OFFICETEL = (byte)0x83;


    protected TakeYSTCardBroker(long userId,long searchUserId) {
        this.userId = userId;
        this.searchUserId = searchUserId;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) 15);

        // Header 13 carries 6; header 22 carries the target id as a long, whereas the search
        // request uses header 22 for its result limit.
        request.addHeader(new CinHeader((byte) 13, (byte) 6));
        request.addHeader(new CinHeader((byte) 1, userId));
        request.addHeader(new CinHeader((byte) 2, userId));
        request.addHeader(new CinHeader((byte) 22, searchUserId));
        return request;
    }

    @Override
    public void onResponseOk(CinResponse response) {

        // The version comes from header 21 and is passed on to onGetCardOk, even though this
        // request sends no version, unlike TakeCardBroker.
        long newVersion = response.getLong((byte) 21);
        boolean updateFlag = response.getLong((byte) 19) == 1;
        CinBody body = response.getBody();
        byte[] datas = body != null?response.getBody().getValue() : null;

        String name = null;
        String headId = null;
        String extSysId = null;
        // Defaults kept when the body lacks a header: gender -1 and null for each string.
        int gender = -1;
        String mobileNumber = null;
        String email = null;
        String department = null;
        String officetel = null;

        if(datas != null) {
            CinMessage msg = CinMessageReader.parse(datas);
            ZLog.D("TakeYSTCardReq take card : " + msg.toString());

            for (CinHeader cinHeader : msg.getHeaders()) {
                // Types not listed leave every local unchanged; a repeated type overwrites the
                // earlier value.
                switch (cinHeader.getType()){
                    case HEADER_RCS_NAME:
                        name = cinHeader.getString();
                        // With the -1 limit, array[0] always exists: "abc/def" gives "abc" and
                        // "/abc" gives "".
                        if(!TextUtils.isEmpty(name) && name.contains("/")){
                            String [] array = name.split("/", -1);
                            name = array[0];
                        }

                        break;
                    case HEADER_RCS_PORTRAIT_ID:
                        headId = cinHeader.getString();
                        break;
                    case HEADER_RCS_GEBNDER:
                        gender = (int) cinHeader.getInt64();
                        break;
                    case HEADER_RCS_MOBILENUMBER:
                        mobileNumber = cinHeader.getString();
                        break;
                    case HEADER_RCS_EMAIL:
                        email = cinHeader.getString();
                        break;
                    case HEADER_RCS_DEPARTMENT:
                        department = cinHeader.getString();
                        break;
                    case HEADER_RCS_EXTSYSID:
                        extSysId = cinHeader.getString();
                        break;
                case HEADER_RCS_OFFICETEL:
                    officetel = cinHeader.getString();
                    break;
                }
            }
        } else {
            ZLog.D("TakeYSTCardReq take card value is null");
        }

        // The user is built even when the reply has no body value, so such a reply still yields a
        // ZHUser holding searchUserId with gender -1 and null fields; the id never comes from the
        // response.
        ZHUser user = new ZHUser(searchUserId, name, headId);
        user.setEmail(email);
        user.setDepartment(department);
        user.setExtSysId(extSysId);
        user.setGender(gender);
        user.setOfficeTel(officetel);
        user.setMobileNumber(mobileNumber);
        onGetCardOk(newVersion, updateFlag, user);
    }

    @Override
    public void onRespNotOk(byte respcode, CinResponse response) {
        onGetCardFailed(respcode);
    }


    protected abstract void onGetCardOk(long version, boolean updateFlag, ZHUser user);

    protected abstract void onGetCardFailed(byte result);
}
