/*
 * Holds a numeric id and a name as a card payload with type code 262. It maps them to and from a
 * CardDetail, stores them in record slots 0 and 1, and writes them to a Parcel as a long, then a
 * string.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.payloads.IPublicCardPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.protocol.message.model.CardDetail;

public class PublicCardPayload extends Payload<CardDetail> implements IPublicCardPayload {

    /**
     * Defaults to 0; readFrom also passes 0 as the fallback for slot 0.
     */
    private long publicId;
    private String publicName;

    public PublicCardPayload() {
    }

    @Override
    protected void fromDetail(CardDetail detail) {
        publicId = detail.userId;
        publicName = detail.name;
    }

    /**
     * The id goes into CardDetail's userId field, the same field fromDetail reads it back from.
     */
    @Override
    protected CardDetail toDetail() {
        CardDetail cd = new CardDetail();
        cd.userId = publicId;
        cd.name = publicName;
        return cd;
    }

    @Override
    public int getType() {
        return 262;
    }

    @Override
    public void writeTo(Record.RecordWriter writer) {
        writer.putLong(0, publicId);
        writer.putStr(1, publicName);
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        publicId = reader.getLong(0, 0L);
        publicName = reader.getStr(1);
        return false;
    }

    @Override
    public long getPublicId() {
        return publicId;
    }

    @Override
    public String getPublicName() {
        return publicName;
    }

    @Override
    public void setPublicId(long publicId) {
        this.publicId = publicId;
    }

    @Override
    public void setPublicName(String publicName) {
        this.publicName = publicName;
    }

    /**
     * Reads the long before the string, in the order writeToParcel writes them.
     */
    @Override
    protected void readFromParcel(Parcel in) {
        this.publicId = in.readLong();
        this.publicName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(publicId);
        dest.writeString(publicName);
    }

    /**
     * Creates an empty payload and fills it through readFromParcel.
     */
    public final static Parcelable.Creator<PublicCardPayload> CREATOR = new Parcelable.Creator<PublicCardPayload>() {

        @Override
        public PublicCardPayload createFromParcel(Parcel source) {
            PublicCardPayload payload = new PublicCardPayload();
            payload.readFromParcel(source);
            return payload;
        }

        @Override
        public PublicCardPayload[] newArray(int size) {
            return new PublicCardPayload[size];
        }

    };
}
