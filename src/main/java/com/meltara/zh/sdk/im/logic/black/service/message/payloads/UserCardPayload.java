/*
 * Holds a contact card: user id, name, mobile number, department and a URL. These five fields
 * convert among Record tags 0 to 4, a Parcel in the same order, and a CardDetail. The CardDetail
 * uses different names, mapping userName to name, mobile to phone and url to uri. Each setter and
 * getter reads or replaces a single field with no checks.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.payloads.IUserCardPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.protocol.message.model.CardDetail;

public class UserCardPayload extends Payload<CardDetail> implements IUserCardPayload {

    private long userId;
    private String userName;
    private String mobile;
    private String department;
    private String url;

    @Override
    public void writeTo(Record.RecordWriter writer) {
        // The tags must line up with readFrom: 0 is the long id, and 1 to 4 are strings.
        writer.putLong(0, userId);
        writer.putStr(1, userName);
        writer.putStr(2, mobile);
        writer.putStr(3, department);
        writer.putStr(4, url);
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        // A missing tag 0 gives user id 0.
        userId = reader.getLong(0, 0L);
        userName = reader.getStr(1);
        mobile = reader.getStr(2);
        department = reader.getStr(3);
        url = reader.getStr(4);
        return false;
    }

    @Override
    protected void fromDetail(CardDetail d) {
        // Field names differ between the two models, so a renamed CardDetail field must be updated
        // here and in toDetail.
        userId = d.userId;
        userName = d.name;
        mobile = d.phone;
        department = d.department;
        url = d.uri;
    }

    @Override
    protected CardDetail toDetail() {
        CardDetail d = new CardDetail();
        d.userId = userId;
        d.name = userName;
        d.phone = mobile;
        d.department = department;
        d.uri = url;
        return d;
    }

    @Override
    public int getType() {
        return 261;
    }

    @Override
    public long getUserId() {
        return userId;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getMobile() {
        return mobile;
    }

    @Override
    public String getDepartment() {
        return department;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public void setDepartment(String department) {
        this.department = department;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected void readFromParcel(Parcel source) {
        // Reads a long, then four strings, mirroring writeToParcel. Reordering either side
        // misassigns the strings.
        userId = source.readLong();
        userName = source.readString();
        mobile = source.readString();
        department = source.readString();
        url = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(userName);
        dest.writeString(mobile);
        dest.writeString(department);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<UserCardPayload> CREATOR = new Parcelable.Creator<UserCardPayload>() {
        @Override
        public UserCardPayload createFromParcel(Parcel source) {
            // Creates an empty payload, then fills it from the Parcel.
            UserCardPayload result = new UserCardPayload();
            result.readFromParcel(source);
            return result;
        }

        @Override
        public UserCardPayload[] newArray(int size) {
            return new UserCardPayload[size];
        }
    };

}
