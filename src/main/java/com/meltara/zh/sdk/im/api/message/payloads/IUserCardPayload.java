/*
 * Contact-card message payload with paired setters and getters for the user ID, name, department,
 * mobile number and URL, and no other behaviour.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

public interface IUserCardPayload extends IMsgPayload {

    void setUserId(long userId);

    long getUserId();

    void setUserName(String userName);

    void setDepartment(String department);

    void setMobile(String mobile);

    void setUrl(String url);

    String getUserName();

    String getDepartment();

    String getMobile();

    String getUrl();

}
