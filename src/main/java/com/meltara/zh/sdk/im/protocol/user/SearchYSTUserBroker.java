/*
 * Sends a keyword search for user cards and turns each parsed response body into a ZHUser for
 * onGetCardOk. createRequest puts the caller's id, the result limit and the keyword into a type-15
 * request. onResponseOk reads each body as a nested CinMessage, copies the known header types into
 * locals and builds one user per body. A non-OK reply goes to onGetCardFailed with its response
 * code.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 通过关键词获取名片信息请求
 *
 * 通过关键词获取名片信息响应
 */
public abstract class SearchYSTUserBroker extends ZHBroker {
    /**
     * 返回最大搜索个数
     */
    private static final int SEARCH_COUNT = 50;
    /**
     * 用户id
     */
    protected long userId;
    /**
     * 返回最大查找个数
     */
    private int searchCount;
    /**
     * 搜索关键词
     */
    private String searchContent;

    /**
     * Header type codes read from each nested body message; any other type falls to the switch's
     * default and is ignored.
     */
    private static final byte HEADER_RCS_USERID = 0x40;
    private static final byte HEADER_RCS_MOBILENUMBER = 0x41;
    private static final byte HEADER_RCS_NAME = 0x42;
    private static final byte HEADER_RCS_PORTRAIT_ID = 0x46;
    private static final byte HEADER_RCS_GEBNDER = 0x45;
    private static final byte HEADER_RCS_EXTSYSID = 0x50;
    private static final byte HEADER_RCS_EMAIL = 0x59;
    private static final byte HEADER_RCS_DEPARTMENT = 0x75;
    /**
     * 0x83 does not fit a signed byte, so the cast is required and wraps it to a negative value.
     */
    private static final byte HEADER_RCS_OFFICETEL = (byte)0x83;


    /**
     * content and searchCount are stored as given and only used later, when createRequest builds
     * the request.
     */
    protected SearchYSTUserBroker(long userId,String content,int searchCount) {
        this.userId = userId;
        this.searchCount = searchCount;
        this.searchContent = content;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) 15);

        // Header 13 carries 4, which sets this search apart from the other type-15 requests in
        // this package, which send 1, 3 and 6.
        request.addHeader(new CinHeader((byte) 13, (byte) 4));
        request.addHeader(new CinHeader((byte) 1, userId));
        request.addHeader(new CinHeader((byte) 2, userId));
        // The limit header carries the count the caller asks for.
        request.addHeader(new CinHeader((byte) 22, (long)(searchCount)));

        request.addHeader(new CinHeader((byte) 18, searchContent));
        return request;
    }

    @Override
    public void onResponseOk(CinResponse response) {

        // The list starts empty and is always passed to onGetCardOk, so a reply without bodies
        // yields an empty list rather than null.
        List<ZHUser> returnUsers = new ArrayList<>();
        if(response.getBodys() != null) {
            for (CinBody body : response.getBodys()) {

                byte[] datas = body.getValue();
                if (datas != null) {
                    CinMessage msg = CinMessageReader.parse(datas);
                    // Defaults a user keeps when its body lacks the matching header: id 0, gender
                    // -1 and null strings.
                    long userId = 0;
                    String name = null;
                    String headId = null;
                    String extSysId = null;
                    int gender = -1;
                    String mobileNumber = null;
                    String email = null;
                    String department = null;
                    String officetel = null;

                    // If a header type repeats inside one body, the last one wins because each
                    // case overwrites its local.
                    for (CinHeader cinHeader : msg.getHeaders()) {
                        switch (cinHeader.getType()){
                            case HEADER_RCS_USERID:
                                userId = cinHeader.getInt64();
                                break;
                            case HEADER_RCS_NAME:
                                name = cinHeader.getString();
                                // Only the part before the first slash is kept. split without a
                                // limit drops trailing empty strings, so "/" gives an empty array,
                                // hence the length check and the "" fallback. By the same rule
                                // "abc/def" gives "abc" and "/abc" gives "".
                                if(!TextUtils.isEmpty(name) && name.contains("/")){
                                    String [] array = name.split("/");
                                    name = array.length > 0 ? array[0] : "";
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
                            default:
                                break;
                        }
                    }

                    // One ZHUser per body with a non-null value, added in body order.
                    ZHUser user = new ZHUser(userId, name, headId);
                    user.setEmail(email);
                    user.setDepartment(department);
                    user.setExtSysId(extSysId);
                    user.setGender(gender);
                    user.setOfficeTel(officetel);
                    user.setMobileNumber(mobileNumber);
                    returnUsers.add(user);

                }else{
                    // A body with a null value is logged and skipped, adding no user.
                    ZLog.D("TakeYSTCardReq take card value is null");
                }
            }
        }

        onGetCardOk(returnUsers);
    }

    @Override
    public void onRespNotOk(byte respCode, CinResponse response) {
        onGetCardFailed(respCode);

    }

    protected abstract void onGetCardOk(List<ZHUser> returnUsers);

    protected abstract void onGetCardFailed(byte error);
}
