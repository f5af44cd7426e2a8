package com.meltara.zh.sdk.im.api.group;

import com.meltara.zh.sdk.im.api.group.constant.MemberChangeType;

/**
 * One member change of a group: the member's user id and the kind of change.
 */
public interface MemberChangeResult {

    MemberChangeType type();

    long getUserId();
}
