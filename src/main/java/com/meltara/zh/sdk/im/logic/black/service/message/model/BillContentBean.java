/*
 * Holds the three parts of a bill message's content and copies them through two serial forms: the
 * Record slot format (writeTo and readFrom) and the Android Parcel (writeToParcel and CREATOR).
 * Each part is itself Recordable and Parcelable, so the bean writes and reads them as nested
 * records or nested parcelables. The order of the parts must agree between each writer and its
 * reader. GeneralDataBean is the nested form of the general data part and carries its one string
 * the same two ways.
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
 * 账单消息内容: the show area, the general data (send time) and the entry of the detail page.
 * The field names are the keys of the bill JSON. Getters pass through JsonAspect, so a missing
 * part comes back as an empty bean rather than null.
 */
@Keep
@GetCheck
public class BillContentBean implements Record.Recordable, Parcelable {
    /**
     * Record slot 0 and the first parcelable in the parcel; it is filled through
     * BillShowAreaBean's own readFrom or creator.
     */
    private BillShowAreaBean ShowArea;
    /**
     * Record slot 1 and the second parcelable in the parcel.
     */
    private GeneralDataBean GeneralData;
    /**
     * Record slot 2 and the third parcelable; as a BillTextEntity it carries text, color, URL and
     * click data.
     */
    private BillTextEntity DetailLink;

    @IgnoreCheck
    public static final Parcelable.Creator<BillContentBean> CREATOR = new Parcelable.Creator<BillContentBean>() {
        @Override
        public BillContentBean createFromParcel(Parcel source) {
            // Parcel reading goes through readFromParcel, so the field order sits in one method
            // that pairs with writeToParcel.
            BillContentBean bean = new BillContentBean();
            bean.readFromParcel(source);
            return bean;
        }

        @Override
        public BillContentBean[] newArray(int size) {
            return new BillContentBean[size];
        }
    };

    /**
     * CREATOR builds an empty bean with this constructor and then fills it from the parcel.
     */
    public BillContentBean() {
    }

    public BillShowAreaBean getShowArea() {
        return ShowArea;
    }

    public GeneralDataBean getGeneralData() {
        return GeneralData;
    }

    public BillTextEntity getDetailLink() {
        return DetailLink;
    }

    @Override
    public void writeTo(Record.RecordWriter writer) {
        // Slots 0 to 2 must match readFrom.
        writer.putRecord(0, ShowArea);
        writer.putRecord(1, GeneralData);
        writer.putRecord(2, DetailLink);
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        // An absent slot leaves its field unchanged.
        Record.RecordReader recordReader = reader.getRecord(0);
        if (recordReader != null) {
            // A new bean is made for each slot that is present, so a value read earlier is
            // replaced whole rather than merged with the new data.
            ShowArea = new BillShowAreaBean();
            ShowArea.readFrom(recordReader);
        }
        recordReader = reader.getRecord(1);
        if (recordReader != null) {
            GeneralData = new GeneralDataBean();
            GeneralData.readFrom(recordReader);
        }
        recordReader = reader.getRecord(2);
        if (recordReader != null) {
            DetailLink = new BillTextEntity();
            DetailLink.readFrom(recordReader);
        }
        return false;
    }

    /**
     * The order must match writeToParcel: show area, general data, detail link.
     */
    protected void readFromParcel(Parcel in) {
        // Each part is read with its own class's loader so that class's creator can be found; a
        // part written as null comes back as null.
        ShowArea = in.readParcelable(BillShowAreaBean.class.getClassLoader());
        GeneralData = in.readParcelable(GeneralDataBean.class.getClassLoader());
        DetailLink = in.readParcelable(BillTextEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null part is written as a null marker, which readFromParcel reads back as null.
        dest.writeParcelable(ShowArea, flags);
        dest.writeParcelable(GeneralData, flags);
        dest.writeParcelable(DetailLink, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The bill's general data; only the send time is read.
     */
    @Keep
    @GetCheck
    public static class GeneralDataBean implements Record.Recordable, Parcelable {
        /**
         * Record slot 0 of the nested record and the only string in its parcel.
         */
        private String SendTime;

        @IgnoreCheck
        public static final Parcelable.Creator<GeneralDataBean> CREATOR = new Parcelable.Creator<GeneralDataBean>() {
            @Override
            public GeneralDataBean createFromParcel(Parcel source) {
                GeneralDataBean bean = new GeneralDataBean();
                // Reads the single string that writeToParcel writes, with no separate
                // readFromParcel helper.
                bean.SendTime = source.readString();
                return bean;
            }

            @Override
            public GeneralDataBean[] newArray(int size) {
                return new GeneralDataBean[size];
            }
        };

        public GeneralDataBean() {
        }

        public String getSendTime() {
            return SendTime;
        }

        @Override
        public void writeTo(Record.RecordWriter writer) {
            writer.putStr(0, SendTime);
        }

        @Override
        public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
            SendTime = reader.getStr(0);
            return false;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(SendTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
