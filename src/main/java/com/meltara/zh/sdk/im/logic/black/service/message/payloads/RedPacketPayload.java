/*
 * Carries a red-packet notification (packet type, key, name, URL and receive status) on top of the
 * notify fields shared through NotifyPayload. It converts between RedPacketDetail, a Record and a
 * Parcel. Each conversion handles its own five fields and hands the shared part to the matching
 * NotifyPayload helper: in records that part goes under keys 5 to 7, in parcels it comes first,
 * and for details it is filled before the own fields.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.payloads.IRedPacketPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.NotifyPayload;
import com.meltara.zh.sdk.im.protocol.message.model.RedPacketDetail;

public class RedPacketPayload extends NotifyPayload<RedPacketDetail> implements IRedPacketPayload {
    private int redPacketType;
    private String key;
    private String name;
    private String url;
    private int receiveStatus;

    public RedPacketPayload() {
    }

    @Override
    public int getRedPacketType() {
        return redPacketType;
    }

    public void setRedPacketType(int redPacketType) {
        this.redPacketType = redPacketType;
    }

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getName() {
        // A null or empty name falls back to a fixed default text; the field itself is not
        // changed, so toDetail and writeTo still send the empty value.
        if (TextUtils.isEmpty(name)) {
            return "财运亨通";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int getReceiveStatus() {
        return receiveStatus;
    }

    public void setReceiveStatus(int receiveStatus) {
        this.receiveStatus = receiveStatus;
    }

    @Override
    protected void fromDetail(RedPacketDetail detail) {
        super.fromDetailForNotify(detail);
        redPacketType = (int) detail.type;
        key = detail.key;
        name = detail.name;
        url = detail.url;
        receiveStatus = detail.status;
    }

    @Override
    protected RedPacketDetail toDetail() {
        RedPacketDetail detail = new RedPacketDetail();
        super.toDetailForNotify(detail);
        detail.type = redPacketType;
        detail.key = key;
        detail.name = name;
        detail.url = url;
        detail.status = receiveStatus;
        return detail;
    }

    @Override
    protected void readFromParcel(Parcel source) {
        // The notify fields are read first and the own fields after them, the same order
        // writeToParcel uses.
        super.readFromParcelForNotify(source);
        redPacketType = source.readInt();
        key = source.readString();
        name = source.readString();
        url = source.readString();
        receiveStatus = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The shared notify fields must be written before the own fields so readFromParcel finds
        // them at the start.
        super.writeToParcelForNotify(dest);
        dest.writeInt(redPacketType);
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(receiveStatus);
    }

    @Override
    public void writeTo(Record.RecordWriter out) {
        out.putInt(0, redPacketType);
        out.putStr(1, key);
        out.putStr(2, name);
        out.putStr(3, url);
        out.putInt(4, receiveStatus);
        // The own fields use keys 0 to 4, and the shared notify fields get keys 5, 6 and 7 so the
        // keys never clash; readFrom passes the same array.
        super.writeToForNotify(out, new int[]{5, 6, 7});
    }

    @Override
    public boolean readFrom(Record.RecordReader in) throws MalformedRecordException {
        // Absent integer fields fall back to 0.
        redPacketType = in.getInt(0, 0);
        key = in.getStr(1);
        name = in.getStr(2);
        url = in.getStr(3);
        receiveStatus = in.getInt(4, 0);
        super.readFromForNotify(in, new int[]{5, 6, 7});
        // Always false; this payload has no version migration.
        return false;
    }

    @Override
    public int getType() {
        return 278;
    }

    /**
     * Builds an empty payload and fills it through readFromParcel, notify fields included.
     */
    public static final Parcelable.Creator<RedPacketPayload> CREATOR = new Parcelable.Creator<RedPacketPayload>() {
        @Override
        public RedPacketPayload createFromParcel(Parcel source) {
            RedPacketPayload payload = new RedPacketPayload();
            payload.readFromParcel(source);
            return payload;
        }

        @Override
        public RedPacketPayload[] newArray(int size) {
            return new RedPacketPayload[size];
        }
    };

}
