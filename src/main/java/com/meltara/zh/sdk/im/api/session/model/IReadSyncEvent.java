/*
 * Parcelable read-sync event that gives a target id and a version number.
 */
package com.meltara.zh.sdk.im.api.session.model;

import android.os.Parcelable;

public interface IReadSyncEvent extends Parcelable {

    long getTargetId();

    long getVersion();
}
