/*
 * Delivered by fetchGroupTotalInfo and refreshGroupTotalInfo, joining one group with its member
 * users.
 */
package com.meltara.zh.sdk.im.api.group;

import com.meltara.zh.sdk.im.api.group.model.IGroup;
import com.meltara.zh.sdk.im.api.user.model.IUser;

import java.util.List;

/**
 * 群信息及其成员列表
 */
public interface GroupTotalResult {

    IGroup getGroup();

    List<IUser> getMembers();
}
