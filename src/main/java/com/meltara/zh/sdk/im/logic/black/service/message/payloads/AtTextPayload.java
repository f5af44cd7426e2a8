/*
 * Holds a message's text and the ids of the users it mentions, and converts them between keyed
 * record fields (writeTo/readFrom), an AtTextDetail (toDetail/fromDetail) and an Android Parcel
 * (writeToParcel, read back through CREATOR). The id list uses 0 to mean everyone is mentioned:
 * setAtUserAll puts 0 alone in the list, addAtUserId refuses new ids once 0 leads the list, and
 * isAtMe and isAtUser treat it as a match for any user. The alert type and alert value travel in
 * the record and parcel forms but not through the detail.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.constant.MsgAlertType;
import com.meltara.zh.sdk.im.api.message.payloads.IAtTextPayload;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.protocol.message.model.AtTextDetail;

import java.util.ArrayList;
import java.util.List;

public class AtTextPayload extends Payload<AtTextDetail> implements IAtTextPayload {

    private String content;
    /**
     * Mentioned ids in insertion order; getAtUsers hands out this same list, so callers who change
     * it change the payload.
     */
    private final List<Long> users = new ArrayList<>();

    private String msgAlertValue;
    private MsgAlertType msgAlertType;

    @Override
    public MsgAlertType getMsgAlertType() {
        return msgAlertType;
    }

    public void setMsgAlertType(MsgAlertType msgAlertType) {
        this.msgAlertType = msgAlertType;
    }

    @Override
    public String getMsgAlertValue() {
        return msgAlertValue;
    }

    @Override
    public boolean isAtMe() {
        // A 0 anywhere in the list counts as mentioning everyone, so no login lookup is needed.
        if (users.contains(0L))//包含@所有人
            return true;

        // Otherwise the current login user is looked up; if that lookup fails, the message is
        // treated as not mentioning this user.
        ZHResult<ZHUser> userRet = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (userRet.isSuc()) {
            return users.contains(userRet.result().getId());
        }
        return false;
    }

    public void setMsgAlertValue(String msgAlertValue) {
        this.msgAlertValue = msgAlertValue;
    }

    @Override
    public void writeTo(Record.RecordWriter writer) {
        writer.putStr(0, content);
        // The boxed list is unpacked into a primitive array because the record stores ids as a
        // long array under key 1.
        long[] usersArray = new long[users.size()];
        int i = 0;
        for (Long userId : users) {
            usersArray[i++] = userId;
        }
        writer.putLongAry(1, usersArray);
        writer.putStr(2, msgAlertValue);
        // A null alert type is stored as -1, which readFrom maps back to null.
        writer.putInt(3, msgAlertType == null ? -1 : (int) msgAlertType.getValue());
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        content = reader.getStr(0);
        long[] usersArray = reader.getLongAry(1);
        // Clearing first makes a repeated read replace the ids instead of appending to them; a
        // missing array leaves the list empty.
        users.clear();
        if (usersArray != null) {
            for (long u : usersArray) {
                users.add(u);
            }
        }

        msgAlertValue = reader.getStr(2);
        int msgAlertTypeValue = reader.getInt(3, -1);
        msgAlertType = (msgAlertTypeValue == -1) ? null : MsgAlertType.values()[msgAlertTypeValue];
        return false;
    }

    @Override
    protected void fromDetail(AtTextDetail detail) {
        content = detail.content;
        // Appends to any ids already held rather than replacing them.
        users.addAll(detail.getAtUsers());
        content = detail.content;
    }

    @Override
    protected AtTextDetail toDetail() {
        AtTextDetail detail = new AtTextDetail();
        detail.content = content;
        detail.setAtUsers(users);
        return detail;
    }

    @Override
    public List<Long> getAtUsers() {
        return users;
    }

    @Override
    public void addAtUserId(long userId) {
        // Non-positive ids are dropped, so 0 can only enter the list through setAtUserAll.
        if (userId <= 0)
            return;
        // Once the list starts with 0, single ids are ignored: after setAtUserAll(true),
        // addAtUserId(5) leaves [0] and isAtUser(7) returns true.
        if (users.size() > 0 && users.get(0) == 0L)
            return;
        users.add(userId);
    }

    @Override
    public boolean isAtUser(long userId) {
        return (users.size() > 0 && users.get(0) == 0L) || users.contains(userId);
    }

    @Override
    public void setAtUserAll(boolean atAll) {
        // Clearing first means setAtUserAll(false) also drops any single ids, leaving an empty
        // list.
        users.clear();
        if (atAll)
            users.add(0L);
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    /*
     *  -------------------------------------
     *
     *  真实内容实现
     *
     *  -------------------------------------
     */

    @Override
    protected void readFromParcel(Parcel in) {
        content = in.readString();
        // Reads follow writeToParcel's exact order: content, count, each id, alert type (-1 for
        // null), then alert value. Ids are appended, which suits the fresh instance CREATOR makes.
        int size = in.readInt();
        while (size-- > 0)
            users.add(in.readLong());

        int msgAlertTypeValue = in.readInt();
        msgAlertType = (msgAlertTypeValue == -1) ? null : MsgAlertType.values()[msgAlertTypeValue];

        msgAlertValue = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeInt(users.size());
        for (Long user : users) {
            dest.writeLong(user);
        }
        dest.writeInt(msgAlertType == null ? -1 : (int) msgAlertType.getValue());
        dest.writeString(msgAlertValue);
    }

    @Override
    public int getType() {
        return 263;
    }

    public static final Parcelable.Creator<AtTextPayload> CREATOR = new Parcelable.Creator<AtTextPayload>() {
        @Override
        public AtTextPayload createFromParcel(Parcel source) {
            AtTextPayload payload = new AtTextPayload();
            payload.readFromParcel(source);
            return payload;
        }

        @Override
        public AtTextPayload[] newArray(int size) {
            return new AtTextPayload[size];
        }
    };
}
