/*
 * Base payload that adds three notification fields, a show flag, a jump URL and the text.
 * Subclasses call its helpers to copy these fields to and from a message detail, a Parcel and a
 * Record. Each write helper and its read helper use the same order or keys, so a subclass must
 * call the matching pair at the same point of its own serialization.
 */
package com.meltara.zh.sdk.im.logic.black.service.message;

import android.os.Parcel;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;

public abstract class NotifyPayload<T extends IMsgDetail> extends Payload<T> {
    /**
     * 是否显示通知
     */
    protected boolean showNotification;

    /**
     * 通知
     */
    protected String notification;

    /**
     * 跳转的Url
     */
    protected String jumpUrl;

    public boolean isShowNotification() {
        return showNotification;
    }

    public String getNotification() {
        return notification;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    /**
     * Maps the detail's isNotify, notifyUrl and notifyContent to the flag, URL and text;
     * toDetailForNotify below is the exact inverse.
     */
    protected void fromDetailForNotify(T detailNotifyPayload) {
        this.showNotification = detailNotifyPayload.isNotify;
        this.jumpUrl = detailNotifyPayload.notifyUrl;
        this.notification = detailNotifyPayload.notifyContent;
    }

    protected void toDetailForNotify(T detailNotifyPayload) {
        detailNotifyPayload.isNotify = showNotification;
        detailNotifyPayload.notifyUrl = jumpUrl;
        detailNotifyPayload.notifyContent = notification;
    }

    /**
     * Reads the flag, then jumpUrl, then notification, the order writeToParcelForNotify writes
     * them; any byte other than 1 reads as false.
     */
    protected void readFromParcelForNotify(Parcel in) {
        showNotification = in.readByte() == 1;
        jumpUrl = in.readString();
        notification = in.readString();
    }


    protected void writeToParcelForNotify(Parcel dest) {
        dest.writeByte((byte) (showNotification ? 1 : 0));
        dest.writeString(jumpUrl);
        dest.writeString(notification);
    }

    /**
     * keys must hold at least three entries: index 0 for the flag, stored as 1 or 0, index 1 for
     * the URL and index 2 for the text.
     */
    protected void writeToForNotify(Record.RecordWriter writer , int[] keys) {
        writer.putByte(keys[0], (byte) (showNotification ? 1 : 0));
        writer.putStr(keys[1], jumpUrl);
        writer.putStr(keys[2], notification);
    }


    protected void readFromForNotify(Record.RecordReader reader , int[] keys) throws MalformedRecordException {
        // A missing flag key reads as 0 and therefore as false.
        showNotification = (reader.getByte(keys[0], (byte)0) == 1);
        jumpUrl = reader.getStr(keys[1]);
        notification = reader.getStr(keys[2]);
    }
}
