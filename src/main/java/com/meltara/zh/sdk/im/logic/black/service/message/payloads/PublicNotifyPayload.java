/*
 * Holds a public-account notification made of four strings and an ordered string-to-string content
 * map, and converts it between PublicNotifyDetail, a Record and a Parcel. In records the map is
 * the only structured field: a count, then alternating key and value strings, with -1 marking a
 * null map. readFrom rebuilds it as a LinkedHashMap, so entries come back in the order they were
 * written. fromDetail and toDetail pass the map reference through as is.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.payloads.IPublicNotifyPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.protocol.message.model.PublicNotifyDetail;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PublicNotifyPayload extends Payload<PublicNotifyDetail> implements IPublicNotifyPayload {
    private String title;
    private String name;
    private String url;
    private String description;
    private HashMap<String,String> content;

    public PublicNotifyPayload() {}

    @Override
    public void writeTo(Record.RecordWriter out) {
        out.putStr(0, title);
        out.putStr(1, name);
        out.putStr(2, url);
        out.putStr(3, description);
        // Field 4 is always written; a null map is written as count -1, so readFrom can tell null
        // apart from an empty map with count 0.
        Record.DataWriter dw = out.putData(4);
        if (content != null) {
            dw.writeInt(content.size());
            // For example {"a":"1"} is written as count 1, then "a", then "1".
            for (Map.Entry<String, String> entry : content.entrySet()) {
                dw.writeStr(entry.getKey());
                dw.writeStr(entry.getValue());
            }
        } else {
            dw.writeInt(-1);
        }
    }

    @Override
    public boolean readFrom(Record.RecordReader in) throws MalformedRecordException {
        title = in.getStr(0);
        name = in.getStr(1);
        url = in.getStr(2);
        description = in.getStr(3);
        Record.DataReader dr = in.getData(4);
        // When field 4 is absent, content keeps whatever value it already had.
        if (dr != null) {
            int count = dr.readInt();
            // A negative count gives null, and 0 gives an empty map.
            if (count >= 0) {
                content = new LinkedHashMap<>(count);
                while (count-- > 0) {
                    // Java evaluates arguments left to right, so the key is read before the value,
                    // matching the order writeTo used.
                    content.put(dr.readStr(), dr.readStr());
                }
            } else {
                content = null;
            }
        }

        // Always false; this payload has no upgrade path.
        return false;
    }

    @Override
    protected void fromDetail(PublicNotifyDetail detail) {
        title = detail.title;
        name = detail.name;
        url = detail.url;
        description = detail.description;
        // The detail's map object itself is kept, so later changes through either reference show
        // in both.
        content = detail.contents;
    }

    @Override
    protected PublicNotifyDetail toDetail() {
        PublicNotifyDetail detail = new PublicNotifyDetail();
        detail.title = title;
        detail.name = name;
        detail.url = url;
        detail.description = description;
        detail.contents = content;
        return detail;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getContent() {
        return content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Accepts only a LinkedHashMap, so insertion order is kept when writeTo walks the entries.
     */
    public void setContent(LinkedHashMap<String, String> content) {
        this.content = content;
    }

    @Override
    public int getType() {
        return 269;
    }

    @Override
    protected void readFromParcel(Parcel source) {
        title = source.readString();
        name = source.readString();
        url = source.readString();
        description = source.readString();
        // readHashMap builds a HashMap, so after a parcel round trip entry order follows HashMap
        // order rather than insertion order.
        content = source.readHashMap(LinkedHashMap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(description);
        // Fields are written in the same order readFromParcel reads them, with the map last.
        dest.writeMap(content);
    }

    public static final Parcelable.Creator<PublicNotifyPayload> CREATOR = new Parcelable.Creator<PublicNotifyPayload>() {
        @Override
        public PublicNotifyPayload createFromParcel(Parcel source) {
            PublicNotifyPayload payload = new PublicNotifyPayload();
            payload.readFromParcel(source);
            return payload;
        }

        @Override
        public PublicNotifyPayload[] newArray(int size) {
            return new PublicNotifyPayload[size];
        }
    };
}
