/*
 * Parcelable page of public accounts holding a hasNext flag and the accounts received.
 * writeToParcel writes the flag as one byte and then the list, and the Parcel constructor reads
 * them back in that same order, so the two must change together.
 */
package com.meltara.zh.sdk.im.api.publicplatform;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.publicplatform.model.IPublic;

import java.util.List;

public class RefreshResult implements Parcelable {

    public final boolean hasNext;
    public final List<IPublic> got;

    public RefreshResult(boolean hasNext, List<? extends IPublic> got) {
        this.hasNext = hasNext;
        // Stores the caller's list by reference through a cast to List<IPublic>.
        this.got = (List<IPublic>) got;
    }

    private RefreshResult(Parcel in) {
        hasNext = in.readByte() != 0;
        // Any nonzero byte reads as true; list elements are rebuilt with IPublic's class loader.
        got = in.readArrayList(IPublic.class.getClassLoader());
    }

    public static final Creator<RefreshResult> CREATOR = new Creator<RefreshResult>() {
        @Override
        public RefreshResult createFromParcel(Parcel in) {
            return new RefreshResult(in);
        }

        @Override
        public RefreshResult[] newArray(int size) {
            return new RefreshResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (hasNext ? 1 : 0));
        dest.writeList(got);
    }

}
