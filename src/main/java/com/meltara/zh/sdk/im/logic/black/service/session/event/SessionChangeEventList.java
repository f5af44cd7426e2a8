/*
 * Collects SessionChangeResult entries with add and carries them across an Android Parcel as one
 * list. writeToParcel writes the list with writeList. CREATOR builds an empty instance and lets
 * readFromParcel replace the list with the one read back. getList returns the live ArrayList, so
 * callers see later adds and can change its contents.
 */
package com.meltara.zh.sdk.im.logic.black.service.session.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.session.SessionChangeResult;

import java.util.ArrayList;
import java.util.List;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Observable;

@Observable
public class SessionChangeEventList implements Parcelable {
    /**
     * An empty ArrayList at first, so add works on a fresh instance; readFromParcel swaps in the
     * ArrayList that readArrayList returns.
     */
    private ArrayList<SessionChangeResult> list = new ArrayList<>();

    @Darkness
    public void add(SessionChangeResult result) {
        list.add(result);
    }

    @Darkness
    public List<SessionChangeResult> getList() {
        return list;
    }

    public static final Creator<SessionChangeEventList> CREATOR = new Creator<SessionChangeEventList>() {
        @Override
        public SessionChangeEventList createFromParcel(final Parcel source) {
            final SessionChangeEventList msg = new SessionChangeEventList();
            msg.readFromParcel(source);
            return msg;
        }

        @Override
        public SessionChangeEventList[] newArray(final int size) {
            return new SessionChangeEventList[size];
        }
    };


    @Darkness
    @Override
    public int describeContents() {
        return 0;
    }

    @Darkness
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeList(list);
    }

    @Darkness
    protected void readFromParcel(final Parcel dest) {
        // Elements are rebuilt with SessionChangeResult's class loader. Entries added before this
        // call are lost, because the field is replaced rather than appended to.
        list = dest.readArrayList(SessionChangeResult.class.getClassLoader());
    }
}
