/*
 * Read-only view of a user as a message actor: identifiers, display names, contact and department
 * fields, gender, friendship relation and a do-not-disturb flag.
 */
package com.meltara.zh.sdk.im.api.user.model;

import com.meltara.zh.sdk.im.api.message.constant.GenderType;
import com.meltara.zh.sdk.im.api.message.model.IMsgActor;

public interface IUser extends IMsgActor {
    String getOpenId();

    String getNickName();

    String getRealName();

    String getRemark();

    String getShowName();

    String getDepartment();

    String getEmail();

    String getMobileNumber();

    String getExtSysId();

    String getOfficeTel();

    String getDetailUrl();

    GenderType getGender();

    UserRelation getRelation();

    boolean isDnd(); // 免打扰
}
