/*
 * Builds group, public account or user details from a CinMessage through three static helpers.
 * Each helper creates an empty detail object and fills it with either the online or the offline
 * parser, chosen by the caller's flag. InfoHandler is the callback that receives any of these
 * details through their common IEntityDetail type.
 */
package com.meltara.zh.sdk.im.protocol.message;

import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.im.protocol.message.model.info.GroupDetail;
import com.meltara.zh.sdk.im.protocol.message.model.info.IEntityDetail;
import com.meltara.zh.sdk.im.protocol.message.model.info.PublicDetail;
import com.meltara.zh.sdk.im.protocol.message.model.info.UserDetail;

public class InfoParser {

    /**
     * 解析群信息
     *
     * @param message cin消息对象
     * @param online  标识在线还是离线状态的消息体
     * @return GroupDetail(实体群信息)对象
     */
    public static GroupDetail parseGroup(CinMessage message, boolean online) {
        GroupDetail detail = new GroupDetail();
        // Only one parse method runs per call, so the flag decides which message layout the detail
        // reads.
        if (online)
            detail.parseDetailOnline(message);
        else
            detail.parseDetailOffline(message);
        return detail;
    }

    /**
     * 解析公众号信息
     *
     * @param message cin消息对象
     * @param online  标识在线还是离线状态的消息体
     * @return PublicDetail(实体公众号信息)对象
     */
    public static PublicDetail parsePublic(CinMessage message, boolean online) {
        PublicDetail detail = new PublicDetail();
        if (online)
            detail.parseDetailOnline(message);
        else
            detail.parseDetailOffline(message);
        return detail;
    }

    /**
     * 解析个人信息
     *
     * @param message cin消息对象
     * @param online  标识在线还是离线状态的消息体
     * @return UserDetail(实体个人信息)对象
     */
    public static UserDetail parseUser(CinMessage message, boolean online) {
        UserDetail detail = new UserDetail();
        if (online)
            detail.parseDetailOnline(message);
        else
            detail.parseDetailOffline(message);
        return detail;
    }

    /**
     * 群&公众号&个人信息处理句柄
     */
    public interface InfoHandler {
        void onInfo(IEntityDetail detail);
    }

}
