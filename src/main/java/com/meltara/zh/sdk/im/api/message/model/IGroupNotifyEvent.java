/*
 * Parcelable group notification event carrying only the affected group's id.
 */
package com.meltara.zh.sdk.im.api.message.model;

import android.os.Parcelable;

/**
 * 群通知事件
 */
public interface IGroupNotifyEvent extends Parcelable {

    long getGroupId();
}
