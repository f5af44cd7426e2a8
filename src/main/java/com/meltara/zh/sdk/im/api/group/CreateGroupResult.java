/*
 * Returned by group creation; each MemberOpResult in the list carries one member and a code.
 */
package com.meltara.zh.sdk.im.api.group;

import com.meltara.zh.sdk.im.api.group.model.IGroup;

import java.util.List;

/**
 * 建群结果：新群及每个成员的邀请结果
 */
public interface CreateGroupResult {

    List<MemberOpResult> getMembersResult();

    IGroup getGroup();
}
