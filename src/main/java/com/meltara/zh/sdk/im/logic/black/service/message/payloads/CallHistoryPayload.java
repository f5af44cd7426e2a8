/*
 * Holds the data of a call history message: a video-call flag, an unread flag, a show-on-left
 * flag, the text, a call message id, meeting and group ids, the peer id, a local sequence and a
 * server send time. All ten fields are copied to and from a CallHistoryDetail, written under
 * record keys 0 to 9, and written to an Android Parcel that CREATOR reads back into a new
 * instance. The three flags are stored as bytes in the record and as boxed values in the parcel.
 * Each setter changes a single field, and no value is derived or checked.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.payloads.ICallHistoryPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.protocol.message.model.CallHistoryDetail;

public class CallHistoryPayload extends Payload<CallHistoryDetail> implements ICallHistoryPayload {

    private long mPeerId;
    private boolean isVideoCall;
    private boolean bUnread;
    private boolean bShowOnLeftSide;
    private String content;
    /**
     * Call message id; it is separate from mStrMeetingId, which the detail stores under its
     * mStrMessageId field.
     */
    private String strCallHistoryMessageId;
    private String mStrMeetingId;
    private String mStrGroupId;
    private long localSequcence;
    private long serverSendCmdTime;


    @Override
    public void writeTo(Record.RecordWriter writer)
    {
        writer.putStr(0,content);
        writer.putStr(1,strCallHistoryMessageId);
        // Flags are written as the byte 1 or 0, and readFrom treats only 1 as true.
        writer.putByte(2,(byte)(isVideoCall ? 1 : 0));
        writer.putByte(3,(byte)(bUnread ? 1 : 0));
        writer.putByte(4, (byte) (bShowOnLeftSide ? 1 : 0));
        writer.putStr(5,mStrMeetingId);
        writer.putStr(6,mStrGroupId);
        writer.putLong(7,mPeerId);
        writer.putLong(8,localSequcence);
        writer.putLong(9,serverSendCmdTime);
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException
    {
        content=reader.getStr(0);
        strCallHistoryMessageId=reader.getStr(1);
        // A missing key defaults to 0, so any flag absent from a record reads as false.
        isVideoCall = ( reader.getByte(2, (byte)(0)) == 1);
        bUnread = ( reader.getByte(3,(byte)(0)) == 1);
        bShowOnLeftSide = (reader.getByte(4,(byte)(0)) == 1);
        mStrMeetingId=reader.getStr(5);
        mStrGroupId=reader.getStr(6);
        // Absent long keys default to 0, so a record without them gives peer id, sequence and send
        // time of 0.
        localSequcence=reader.getLong(8,0L);
        mPeerId = reader.getLong(7,0L);
        serverSendCmdTime=reader.getLong(9,0L);

        return false;
    }

    @Override
    protected void fromDetail(CallHistoryDetail detail) {
        this.content=detail.content;
        this.isVideoCall=detail.isVideoCall;
        this.bUnread=detail.bUnread;
        this.bShowOnLeftSide=detail.bShowOnLeftSide;
        this.strCallHistoryMessageId=detail.strCallHistoryMessageId;
        // The detail's mStrMessageId field carries the meeting id, here on the way in and in
        // toDetail on the way out.
        this.mStrMeetingId=detail.mStrMessageId;
        this.mStrGroupId=detail.mStrGroupId;
        this.mPeerId = detail.mPeerId;
        this.localSequcence=detail.localSequcence;
        this.serverSendCmdTime=detail.serverSendCmdTime;
    }

    @Override
    protected CallHistoryDetail toDetail() {
        CallHistoryDetail detail = new CallHistoryDetail();
        detail.content=this.content;
        detail.isVideoCall=this.isVideoCall;
        detail.bUnread=this.bUnread;
        detail.bShowOnLeftSide=this.bShowOnLeftSide;
        detail.strCallHistoryMessageId=this.strCallHistoryMessageId;
        detail.mStrMessageId=this.mStrMeetingId;
        detail.mStrGroupId=this.mStrGroupId;
        detail.mPeerId = this.mPeerId;
        detail.localSequcence=this.localSequcence;
        detail.serverSendCmdTime=this.serverSendCmdTime;

        return detail;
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
        content=in.readString();
        // Each flag was written with writeValue, so readValue returns a boxed Boolean that the
        // cast unboxes. Reads must keep writeToParcel's order: content, three flags, three
        // strings, three longs.
        isVideoCall=(boolean)in.readValue(CallHistoryPayload.class.getClassLoader());
        bUnread=(boolean)in.readValue(CallHistoryPayload.class.getClassLoader());
        bShowOnLeftSide=(boolean)in.readValue(CallHistoryPayload.class.getClassLoader());
        strCallHistoryMessageId=in.readString();
        mStrMeetingId=in.readString();
        mStrGroupId=in.readString();
        mPeerId = in.readLong();
        localSequcence=in.readLong();
        serverSendCmdTime=in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        // writeValue writes a type tag before each flag, unlike the untagged strings and longs in
        // the rest of this parcel, so the reader has to use readValue for these three.
        dest.writeValue(isVideoCall);
        dest.writeValue(bUnread);
        dest.writeValue(bShowOnLeftSide);
        dest.writeString(strCallHistoryMessageId);
        dest.writeString(mStrMeetingId);
        dest.writeString(mStrGroupId);
        dest.writeLong(mPeerId);
        dest.writeLong(localSequcence);
        dest.writeLong(serverSendCmdTime);
    }

    @Override
    public long getPeerId() {
        return mPeerId;
    }

    @Override
    public void setPeerId(long peerId) {
        mPeerId = peerId;
    }

    @Override
    public boolean isVideoCall() {
        return isVideoCall;
    }

    @Override
    public boolean isUnread() {
        return bUnread;
    }

    @Override
    public void setUnread(boolean unread) {
        bUnread = unread;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String toastText) {
        // Replaces the text stored under record key 0, which is also the text passed in the
        // detail's content field.
        content = toastText;
    }

    @Override
    public String getMeetingId() {
        return mStrMeetingId;
    }

    @Override
    public void setMeetingId(String strMeetingId) {
        mStrMeetingId = strMeetingId;
    }


    @Override
    public void setIsVideoCall(boolean bIsVideoCall)
    {
        isVideoCall = bIsVideoCall;
    }


    @Override
    public boolean isbShowOnLeftSide() {
        return bShowOnLeftSide;
    }

    @Override
    public void setbShowOnLeftSide(boolean bShowOnLeftSide) {
        this.bShowOnLeftSide = bShowOnLeftSide;
    }

    @Override
    public String getStrCallHistoryMessageId() {
        return strCallHistoryMessageId;
    }

    @Override
    public void setStrCallHistoryMessageId(String strCallHistoryMessageId) {
        this.strCallHistoryMessageId = strCallHistoryMessageId;
    }

    @Override
    public String getGroupId() {
        return mStrGroupId;
    }

    @Override
    public void setGroupId(String mStrGroupId) {
        this.mStrGroupId = mStrGroupId;
    }

    @Override
    public long getLocalSequcence() {
        return localSequcence;
    }

    @Override
    public void setLocalSequcence(long localSequcence) {
        this.localSequcence = localSequcence;
    }

    @Override
    public long getServerSendCmdTime() {
        return serverSendCmdTime;
    }

    @Override
    public void setServerSendCmdTime(long serverSendCmdTime) {
        this.serverSendCmdTime = serverSendCmdTime;
    }


    @Override
    public int getType() {
        return 274;
    }

    public static final Parcelable.Creator<CallHistoryPayload> CREATOR = new Parcelable.Creator<CallHistoryPayload>() {
        @Override
        public CallHistoryPayload createFromParcel(Parcel source) {
            CallHistoryPayload payload = new CallHistoryPayload();
            payload.readFromParcel(source);
            return payload;
        }

        @Override
        public CallHistoryPayload[] newArray(int size) {
            return new CallHistoryPayload[size];
        }
    };
}
