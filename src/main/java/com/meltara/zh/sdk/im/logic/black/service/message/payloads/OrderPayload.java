/*
 * Holds an order message's HTML content, URL, summary and a web view height. fromDetail copies the
 * first three from an OrderDetail, while webHeight is set only through setWebHeight, readFrom or
 * readFromParcel. Records and Parcels both carry all four fields, and each read must follow the
 * order of its matching write.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.payloads.IOrderPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.protocol.message.model.OrderDetail;

public class OrderPayload extends Payload<OrderDetail> implements IOrderPayload {
    private String htmlContent;
    private String url;
    private String summary;
    /**
     * Starts at 0; readFrom passes 0 as the fallback for slot 2.
     */
    private int webHeight;

    @Override
    protected void fromDetail(OrderDetail detail) {
        htmlContent = detail.htmlContent;
        url = detail.url;
        summary = detail.summary;
    }

    @Override
    protected OrderDetail toDetail() {
        return null;
    }

    @Override
    public int getType() {
        return 267;
    }

    @Override
    public String getHtmlContent() {
        return htmlContent;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public int getWebHeight() {
        return webHeight;
    }

    @Override
    public void setWebHeight(int webHeight) {
        this.webHeight = webHeight;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Must match writeToParcel's order: htmlContent, url, webHeight, summary. Swapping two reads
     * would move strings into the wrong fields or misread the int.
     */
    @Override
    protected void readFromParcel(Parcel source) {
        htmlContent = source.readString();
        url = source.readString();
        webHeight = source.readInt();
        summary = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(htmlContent);
        dest.writeString(url);
        dest.writeInt(webHeight);
        dest.writeString(summary);
    }

    /**
     * Record slots: 0 htmlContent, 1 url, 2 webHeight, 3 summary; readFrom reads the same slots.
     */
    @Override
    public void writeTo(Record.RecordWriter writer) {
        writer.putStr(0, htmlContent);
        writer.putStr(1, url);
        writer.putInt(2, webHeight);
        writer.putStr(3, summary);
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        htmlContent = reader.getStr(0);
        url = reader.getStr(1);
        webHeight = reader.getInt(2, 0);
        summary = reader.getStr(3);
        return false;
    }

    /**
     * Builds an empty payload and fills it from the Parcel via readFromParcel.
     */
    public static final Parcelable.Creator<OrderPayload> CREATOR = new Parcelable.Creator<OrderPayload>() {

        @Override
        public OrderPayload createFromParcel(Parcel source) {
            OrderPayload instance = new OrderPayload();
            instance.readFromParcel(source);
            return instance;
        }

        @Override
        public OrderPayload[] newArray(int size) {
            return new OrderPayload[size];
        }
    };
}
