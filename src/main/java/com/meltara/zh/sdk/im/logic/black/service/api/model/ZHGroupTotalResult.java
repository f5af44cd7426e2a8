/*
 * Pairs one group with its member list as a read-only result; both are stored by reference as
 * passed in and returned as they are, with no copying or null checks.
 */
package com.meltara.zh.sdk.im.logic.black.service.api.model;

import com.meltara.zh.sdk.im.api.group.GroupTotalResult;
import com.meltara.zh.sdk.im.api.group.model.IGroup;
import com.meltara.zh.sdk.im.api.user.model.IUser;

import java.util.List;

public class ZHGroupTotalResult implements GroupTotalResult {
    private IGroup group;
    private List<IUser> members;
    public ZHGroupTotalResult(IGroup group, List<IUser> members) {
        this.group = group;
        this.members = members;
    }

    @Override
    public IGroup getGroup() {
        return group;
    }

    @Override
    public List<IUser> getMembers() {
        return members;
    }
}
