/*
 * Pairs a session with the kind of change applied to it and exposes the pair as a
 * SessionChangeResult that can cross a Parcel. The session is written as a nested Parcelable,
 * followed by the type as its int value. On the way back, SessionChangeType.typeOfValue turns that
 * int back into the type. CREATOR uses the no-argument constructor and then readFromParcel to fill
 * both fields.
 */
package com.meltara.zh.sdk.im.logic.black.service.session.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.session.SessionChangeResult;
import com.meltara.zh.sdk.im.api.session.constant.SessionChangeType;
import com.meltara.zh.sdk.im.api.session.model.ISession;

public class SessionChangeEvent implements SessionChangeResult, Parcelable {
    private ISession iSession;
    private SessionChangeType type;

    /**
     * Leaves both fields null; CREATOR relies on this constructor and fills the fields afterwards
     * through readFromParcel.
     */
    public SessionChangeEvent() {
    }

    public SessionChangeEvent(ISession iSession, SessionChangeType type) {
        this.iSession = iSession;
        this.type = type;
    }

    @Override
    public ISession getSession() {
        return iSession;
    }

    @Override
    public SessionChangeType getType() {
        return type;
    }

    public static final Parcelable.Creator<SessionChangeEvent> CREATOR = new Parcelable.Creator<SessionChangeEvent>() {
        @Override
        public SessionChangeEvent createFromParcel(final Parcel source) {
            final SessionChangeEvent msg = new SessionChangeEvent();
            msg.readFromParcel(source);
            return msg;
        }

        @Override
        public SessionChangeEvent[] newArray(final int size) {
            return new SessionChangeEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(final Parcel source) {
        // The session must be read before the type int, because that is the order writeToParcel
        // uses. The session is rebuilt with ISession's class loader.
        iSession = (ISession) source.readParcelable(ISession.class.getClassLoader());
        type = SessionChangeType.typeOfValue(source.readInt());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(iSession, flags);
        // type.value() is called without a check, so type must be set before writing; an instance
        // from the no-argument constructor that was never read from a Parcel cannot be written.
        dest.writeInt(type.value());
    }
}
