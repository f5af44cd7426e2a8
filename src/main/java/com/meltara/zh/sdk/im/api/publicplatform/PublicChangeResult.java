/*
 * One entry in a followed-list change notification: whether an account was followed or unfollowed,
 * and the account itself.
 */
package com.meltara.zh.sdk.im.api.publicplatform;

import com.meltara.zh.sdk.im.api.publicplatform.constant.PublicChangeType;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublic;

public interface PublicChangeResult {
    PublicChangeType getType();

    IPublic getPublic();
}
