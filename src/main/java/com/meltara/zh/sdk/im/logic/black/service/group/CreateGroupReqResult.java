/*
 * Result of a successful group creation: the stored group and the invited users the server
 * rejected.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;

import java.util.List;

public interface CreateGroupReqResult {
        List<ZHUser> getFailedUser();

        ZHGroup getGroup();
    }
