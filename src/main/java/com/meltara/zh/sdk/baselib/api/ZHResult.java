/*
 * Parcelable result holding a code, an optional description and an optional payload, where code 0
 * means success. The constructors that take data set code 0, while the one that takes a code
 * leaves the payload null. CREATOR rebuilds an instance by filling an empty one through
 * readFromParcel.
 */
package com.meltara.zh.sdk.baselib.api;

import android.os.Parcel;
import android.os.Parcelable;

public class ZHResult<T> implements Result<T>, Parcelable {
    private int code;
    private String description;
    private T result;

    private ZHResult() {

    }

    public ZHResult(T data) {
        code = 0;
        result = data;
    }

    public ZHResult(T data, String desc) {
        code = 0;
        result = data;
        description = desc;
    }

    public ZHResult(int code, String desc) {
        this.code = code;
        description = desc;
    }

    @Override
    public int code() {
        return code;
    }

    @Override
    public String description() {
        return description;
    }

    @Override
    public T result() {
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // readFromParcel reads these three values in this same order, so the two methods must
        // change together. writeValue throws for payload types that Parcel cannot write.
        out.writeInt(code);
        out.writeString(description);
        out.writeValue(result);
    }

    public void readFromParcel(Parcel source) {
        code = source.readInt();
        description = source.readString();
        // Uses this class's loader to resolve the payload class; the cast is unchecked.
        result = (T) source.readValue(ZHResult.class.getClassLoader());
    }

    @Override
    public boolean isSuc() {
        return code == 0;
    }

    public String toString() {
        return code + ":" + result;
    }

    public static final Creator<ZHResult> CREATOR = new Creator<ZHResult>() {
        public ZHResult createFromParcel(Parcel source) {
            ZHResult res = new ZHResult();
            res.readFromParcel(source);
            return res;
        }

        public ZHResult[] newArray(int size) {
            return new ZHResult[size];
        }
    };

}
