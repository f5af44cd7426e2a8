/*
 * Pages through the user's group list. The outer class only declares four callbacks. The inner,
 * non-static GroupListBroker is built from an outer instance and calls those callbacks. Its
 * request carries header 13 = 0x54, the user id, the page index in header 22 and the group type in
 * header 10. A reply yields one ZHGroup per body plus a finish flag. A failure with code 1 is
 * split by header 10 into type, index or generic errors.
 */
package com.meltara.zh.sdk.im.protocol.group;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷新群列表
 *
 */
public abstract class GroupListByPageBroker {

    public abstract void onIndexError();
    public abstract void onTypeError();
    public abstract void onGetGroupListOk(List<ZHGroup> groups, int index, boolean finish);
    public abstract void onGetGroupListFailed();

    /**
     * Non-static inner class, so it must be created through an instance of the outer broker whose
     * callbacks it invokes.
     */
    public class GroupListBroker extends ZHBroker {

        long userId;
        int groupType;
        // 设置的index
        int index = 0;

        /**
         * @param userId
         * @param index         下标
         * @param groupType     群组类型
         */
        public GroupListBroker(long userId, int groupType, int index) {
            this.userId = userId;
            this.groupType = groupType;
            // Sent as header 22 to select the page.
            this.index = index;
        }

        @Override
        public CinRequest createRequest() {

            CinRequest msg = new CinRequest((byte) 16);
            msg.addHeader(new CinHeader((byte) 13, (byte) 0x54));
            msg.addHeader(new CinHeader((byte) 1, userId));

            // 这里是注意分页
            msg.addHeader(new CinHeader((byte) 22, index));

            // 群组类型
            msg.addHeader(new CinHeader((byte) 10, groupType));

            return msg;
        }

        @Override
        public void onResponseOk(CinResponse response) {

            // 是否全部更新完毕
            boolean finish = response.getHeader((byte) 19).getInt64() != 1;

            // This local shadows the index field and counts every body, including skipped ones.
            // For example, 3 bodies with one null give index 3 but a list of 2.
            int index = 0;

            List<ZHGroup> list = new ArrayList<>();
            for (CinBody body : response.getBodys()) {
                index++;

                // A null body is logged and skipped without stopping the rest of the page.
                if (body == null || body.getValue() == null) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_REFRESH_GROUP_LIST).content("群列表返回body为空或body为空"));
                    continue;
                }

                // 将消息的Body(byte[]) 转换为 Message
                CinMessage message = CinHelper.parseMsgFromBody(body);

                if (null == message) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_REFRESH_GROUP_LIST).content("解析群列表返回body为空"));
                    continue;
                }

                // 解析
                ZHGroup g = new ZHGroup();

                // Each body message maps headers 1 and 3 to 8 onto id, name, alias, type, member
                // count, avatar id and owner id; the integer fields are cast from 64-bit.
                g.setId(message.getHeader((byte) 1).getInt64());
                g.setName(message.getHeader((byte) 3).getString());
                g.setAliasName(message.getHeader((byte) 4).getString());
                g.setGroupType((int) message.getHeader((byte) 5).getInt64());
                g.setMemberCount((int) message.getHeader((byte) 6).getInt64());
                g.setAvatarId(message.getHeader((byte) 7).getString());
                g.setOwnerId(message.getHeader((byte) 8).getInt64());

                list.add(g);
            }

            // The index passed here is the body count from this response, not the requested page
            // index.
            onGetGroupListOk(list, index, finish);

        }

        @Override
        public void onRespNotOk(byte cinRespCode, CinResponse response) {

            // Only code 1 with a response is examined further: header 10 = 0 gives onTypeError, 12
            // gives onIndexError, and any other value or a missing header gives
            // onGetGroupListFailed.
            if(cinRespCode == 1
                    && response != null){

                CinHeader tag = response.getHeader((byte) 10);
                if(tag != null){
                    int code = (int)tag.getInt64();
                    if(code == 0){
                        onTypeError();
                    }else if(code == 12){
                        onIndexError();
                    }else {
                        onGetGroupListFailed();
                    }
                }else {
                    onGetGroupListFailed();
                }
            }else {
                onGetGroupListFailed();
            }


        }


    }
}
