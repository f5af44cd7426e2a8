/*
 * Parcelable view of one conversation with a target: its identity and name, the last message, the
 * draft, a tag and the unread count.
 */
package com.meltara.zh.sdk.im.api.session.model;

import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;

public interface ISession extends Parcelable {

    MsgActorType getTargetType();

    long getTargetId();

    String getName();

    long getLastMsgTime();

    String getLastMsgSummary();

    int getLastMsgPayloadType();

    String getLastMsgId();

    MsgStatus getLastMsgStatus();

    String getDraftMsgId();

    int getDraftMsgPayloadType();

    long getDraftMsgTime();

    String getDraftMsgSummary();

    String getTag();

    /**
     * The tag is the only value with a setter; the SessionManager tag update methods take sessions
     * that were changed this way.
     */
    void setTag(String tag);

    int getUnreadCount();
}
