/*
 * Result of a batch user lookup: the users found, and the ids that failed.
 */
package com.meltara.zh.sdk.im.logic.black.service.user;

import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;

import java.util.List;

public interface UserInfoReqResult {

    List<ZHUser> getUsers();

    List<String> failedIds();

}
