/*
 * Carries the four strings of one bill text element and moves them through the Record slot format
 * and the Android Parcel in one fixed order: text, color, URL, click data. The getters answer the
 * IBillEntity interface, and the setters allow an entity to be filled outside readFrom.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.baselib.aop.GetCheck;
import com.meltara.zh.sdk.baselib.aop.IgnoreCheck;
import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.payloads.IBillEntity;

/**
 * One piece of text in a bill message: its text and color, and for links and buttons the URL and
 * the click data. The field names are the keys of the bill JSON.
 */
@Keep
@GetCheck
public class BillTextEntity implements IBillEntity, Record.Recordable, Parcelable {
    /**
     * Record slot 0 and the first string in the parcel. The field names double as JSON keys, so
     * renaming a field changes what is parsed.
     */
    private String Text;
    private String Color;
    private String URL;
    /**
     * Record slot 3, last in both forms.
     */
    private String ClickData;

    @IgnoreCheck
    public static final Parcelable.Creator<BillTextEntity> CREATOR = new Parcelable.Creator<BillTextEntity>() {
        @Override
        public BillTextEntity createFromParcel(Parcel source) {
            BillTextEntity entity = new BillTextEntity();
            entity.readFromParcel(source);
            return entity;
        }

        @Override
        public BillTextEntity[] newArray(int size) {
            return new BillTextEntity[size];
        }
    };

    public BillTextEntity() {
    }

    @Override
    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    @Override
    public String getColor() {
        return Color;
    }

    public void setColor(String color) {
        Color = color;
    }

    @Override
    public String getUrl() {
        return URL;
    }

    public void setURL(String url) {
        URL = url;
    }

    @Override
    public String getClickData() {
        return ClickData;
    }

    public void setClickData(String clickData) {
        ClickData = clickData;
    }

    @Override
    public void writeTo(Record.RecordWriter writer) {
        // Slots 0 to 3 must match readFrom.
        writer.putStr(0, Text);
        writer.putStr(1, Color);
        writer.putStr(2, URL);
        writer.putStr(3, ClickData);
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        // Each slot overwrites its field directly, unlike nested beans, which are replaced only
        // when their slot is present.
        Text = reader.getStr(0);
        Color = reader.getStr(1);
        URL = reader.getStr(2);
        ClickData = reader.getStr(3);
        return false;
    }

    /**
     * The order must match writeToParcel.
     */
    protected void readFromParcel(Parcel in) {
        // Parcel strings can carry null, so an absent field round-trips as null.
        Text = in.readString();
        Color = in.readString();
        URL = in.readString();
        ClickData = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Text);
        dest.writeString(Color);
        dest.writeString(URL);
        dest.writeString(ClickData);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
