package com.meltara.zh.sdk.im.logic.black.service.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.baselib.aop.GetCheck;
import com.meltara.zh.sdk.baselib.aop.IgnoreCheck;
import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.payloads.IBillEntityPair;

/**
 * One row of a bill's income and expense area: a label on the left and its value on the right.
 * Either side may be missing.
 */
@Keep
@GetCheck
public class BillTextEntityPair implements IBillEntityPair, Record.Recordable, Parcelable {
    private BillTextEntity left;
    private BillTextEntity right;

    @IgnoreCheck
    public static final Parcelable.Creator<BillTextEntityPair> CREATOR = new Parcelable.Creator<BillTextEntityPair>() {
        @Override
        public BillTextEntityPair createFromParcel(Parcel source) {
            BillTextEntityPair pair = new BillTextEntityPair();
            pair.readFromParcel(source);
            return pair;
        }

        @Override
        public BillTextEntityPair[] newArray(int size) {
            return new BillTextEntityPair[size];
        }
    };

    public BillTextEntityPair() {
    }

    @Override
    public BillTextEntity getLeft() {
        return left;
    }

    public void setLeft(BillTextEntity left) {
        this.left = left;
    }

    @Override
    public BillTextEntity getRight() {
        return right;
    }

    public void setRight(BillTextEntity right) {
        this.right = right;
    }

    @Override
    public void writeTo(Record.RecordWriter writer) {
        // Slots 0 and 1 must match readFrom. A missing side is written as null and reads back
        // as absent.
        writer.putRecord(0, left);
        writer.putRecord(1, right);
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        // An absent slot leaves that side unchanged.
        Record.RecordReader recordReader = reader.getRecord(0);
        if (recordReader != null) {
            left = new BillTextEntity();
            left.readFrom(recordReader);
        }
        recordReader = reader.getRecord(1);
        if (recordReader != null) {
            right = new BillTextEntity();
            right.readFrom(recordReader);
        }
        return false;
    }

    /**
     * The order must match writeToParcel: left, then right.
     */
    protected void readFromParcel(Parcel in) {
        left = in.readParcelable(BillTextEntity.class.getClassLoader());
        right = in.readParcelable(BillTextEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(left, flags);
        dest.writeParcelable(right, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
