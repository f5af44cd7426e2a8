package com.meltara.zh.sdk.im.api.group;

import com.meltara.zh.sdk.im.api.user.model.IUser;

/**
 * 群成员操作（邀请、踢出、建群）中一个成员的结果
 */
public interface MemberOpResult {

    /**
     * @return 成员
     */
    IUser getUser();

    /**
     * @return 0 为成功，其他为失败
     */
    int getCode();
}
