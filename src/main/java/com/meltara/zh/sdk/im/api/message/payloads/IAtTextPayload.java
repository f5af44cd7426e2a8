package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.constant.MsgAlertType;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

import java.util.List;

/**
 * @ 消息：文本内容加被 @ 的用户
 */
public interface IAtTextPayload extends IMsgPayload {

    String getContent();

    void setContent(String content);

    MsgAlertType getMsgAlertType();

    String getMsgAlertValue();

    /**
     * @return 是否 @ 了当前登录用户
     */
    boolean isAtMe();

    /**
     * @return 被 @ 的用户 id 列表，@ 全体时首项为 0
     */
    List<Long> getAtUsers();

    void addAtUserId(long userId);

    boolean isAtUser(long userId);

    /**
     * @param atAll 是否 @ 全体成员
     */
    void setAtUserAll(boolean atAll);
}
