/*
 * Wraps the body of a bill message and moves it through the Record slot format and the Android
 * Parcel. The body is one nested BillBodyBean, stored in record slot 0 and as the only parcelable
 * in the parcel.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.baselib.aop.GetCheck;
import com.meltara.zh.sdk.baselib.aop.IgnoreCheck;
import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;

/**
 * 账单通知内容: the parsed tree of a bill message's JSON, whose root holds the body. The getter
 * passes through JsonAspect, so a missing body comes back as an empty bean rather than null.
 */
@Keep
@GetCheck
public class BillNotifyContent implements Record.Recordable, Parcelable {
    /**
     * Set only through readFrom or a parcel; there is no setter.
     */
    private BillBodyBean Body;

    @IgnoreCheck
    public static final Parcelable.Creator<BillNotifyContent> CREATOR = new Parcelable.Creator<BillNotifyContent>() {
        @Override
        public BillNotifyContent createFromParcel(Parcel source) {
            BillNotifyContent content = new BillNotifyContent();
            content.readFromParcel(source);
            return content;
        }

        @Override
        public BillNotifyContent[] newArray(int size) {
            return new BillNotifyContent[size];
        }
    };

    public BillNotifyContent() {
    }

    public BillBodyBean getBody() {
        return Body;
    }

    @Override
    public void writeTo(Record.RecordWriter writer) {
        // Slot 0 must match readFrom.
        writer.putRecord(0, Body);
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        Record.RecordReader recordReader = reader.getRecord(0);
        if (recordReader != null) {
            // Replaced by a fresh bean only when slot 0 is present. Otherwise the body keeps its
            // earlier value, which is null on a new instance.
            Body = new BillBodyBean();
            Body.readFrom(recordReader);
        }
        return false;
    }

    protected void readFromParcel(Parcel in) {
        // Uses BillBodyBean's class loader so its creator resolves; a null body written by
        // writeToParcel comes back as null.
        Body = in.readParcelable(BillBodyBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(Body, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
