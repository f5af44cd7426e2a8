package com.meltara.zh.sdk.im.api.group;

import com.meltara.zh.sdk.im.api.group.constant.GroupChangeType;
import com.meltara.zh.sdk.im.api.group.model.IGroup;

/**
 * One entry of a group-list change, paired with whether the group was created or deleted.
 */
public interface GroupChangeResult {

    GroupChangeType getType();

    IGroup getGroup();
}
