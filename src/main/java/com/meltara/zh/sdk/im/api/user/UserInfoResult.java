package com.meltara.zh.sdk.im.api.user;

import com.meltara.zh.sdk.im.api.user.model.IUser;

import java.util.List;

public interface UserInfoResult<T> {
    /**
     * 获取查询成功的用户
     *
     * @return 用户列表
     */
    List<IUser> getUsers();

    /**
     * 获取查询失败的用户
     *
     * @return ID列表
     */
    List<T> failedIds();
}
