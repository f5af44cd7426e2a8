/*
 * Stand-in for the Meizu registration result (com.meizu.cloud.pushsdk.platform.message
 * .RegisterStatus): the status code ("200" is success) and the push id it carries.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus {

    public String code;

    private String pushId;

    public String getPushId() {
        return pushId;
    }
}
