/*
 * Parcelable search hit for a chat actor that carries the actor type, the target id and name, and
 * a list of member names.
 */
package com.meltara.zh.sdk.im.api.search.model;

import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;

import java.util.List;

public interface IActorSearchResult extends Parcelable {

    MsgActorType getTargetType();

    long getTargetId();

    String getTargetName();

    List<String> getMembersName();
}
