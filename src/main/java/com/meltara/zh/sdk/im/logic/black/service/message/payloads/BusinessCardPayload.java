/*
 * Holds the fields of a card message: card type, name, remark, displayed user id, target chat id,
 * description and extra content, each behind a plain getter and setter. The same seven fields are
 * copied one by one into and out of a BusinessCardDetail, written to record keys 0 to 6, and
 * written to an Android Parcel that CREATOR reads back into a new instance. No value is checked or
 * derived; each conversion only copies fields.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.payloads.IBusinessCardPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.protocol.message.model.BusinessCardDetail;

public class BusinessCardPayload extends Payload<BusinessCardDetail> implements IBusinessCardPayload {

    private int cardType;
    private String cardName;
    private String remark;
    private long displayUserId;
    private long targetChatId;
    private String description;
    private String extraContent;

    /**
     * 展示类型
     *
     * @return 名片类型
     */
    @Override
    public int getCardType() {
        return cardType;
    }

    /**
     * 名片名
     *
     * @return 名片名字
     */
    @Override
    public String getCardName() {
        return cardName;
    }

    /**
     * 备注
     *
     * @return 备注
     */
    @Override
    public String getRemark() {
        return remark;
    }

    /**
     * 名片id
     *
     * @return 名片显示用户id
     */
    @Override
    public long getDisplayUserId() {
        return displayUserId;
    }

    /**
     * 目标对话id
     *
     * @return 目标对话id
     */
    @Override
    public long getTargetChatId() {
        return targetChatId;
    }

    /**
     * 名片信息
     *
     * @return 名片信息
     */
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * 扩展信息
     *
     * @return 名片扩展信息
     */
    @Override
    public String getExtraContent() {
        return extraContent;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setDisplayUserId(long displayUserId) {
        this.displayUserId = displayUserId;
    }

    public void setTargetChatId(long targetChatId) {
        this.targetChatId = targetChatId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExtraContent(String extraContent) {
        this.extraContent = extraContent;
    }

    @Override
    protected void fromDetail(BusinessCardDetail detail) {
        // Every field is overwritten, so nothing from the earlier state survives a fromDetail
        // call.
        cardType = detail.cardType;
        cardName = detail.cardName;
        remark = detail.remark;
        displayUserId = detail.displayUserId;
        targetChatId = detail.targetChatId;
        description = detail.description;
        extraContent = detail.extraContent;
    }

    @Override
    protected BusinessCardDetail toDetail() {
        // Creates a fresh detail on each call; the string fields are assigned by reference, not
        // copied.
        BusinessCardDetail detail = new BusinessCardDetail();
        detail.cardType = cardType;
        detail.cardName = cardName;
        detail.remark = remark;
        detail.displayUserId = displayUserId;
        detail.targetChatId = targetChatId;
        detail.description = description;
        detail.extraContent = extraContent;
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
        // The read order must match writeToParcel exactly (int, two strings, two longs, two
        // strings); reordering either side shifts every later field.
        cardType = in.readInt();
        cardName = in.readString();
        remark = in.readString();
        displayUserId = in.readLong();
        targetChatId = in.readLong();
        description = in.readString();
        extraContent = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cardType);
        dest.writeString(cardName);
        dest.writeString(remark);
        dest.writeLong(displayUserId);
        dest.writeLong(targetChatId);
        dest.writeString(description);
        dest.writeString(extraContent);
    }

    @Override
    public void writeTo(Record.RecordWriter writer) {
        // Keys 0 to 6 follow the field order, and readFrom must use the same key for each field.
        writer.putInt(0, cardType);
        writer.putStr(1, cardName);
        writer.putStr(2, remark);
        writer.putLong(3, displayUserId);
        writer.putLong(4, targetChatId);
        writer.putStr(5, description);
        writer.putStr(6, extraContent);
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        // Numeric keys missing from a record fall back to 0, so a partial record gives card type 0
        // and ids of 0; missing strings come from getStr unchanged.
        cardType = reader.getInt(0, 0);
        cardName = reader.getStr(1);
        remark = reader.getStr(2);
        displayUserId = reader.getLong(3, 0L);
        targetChatId = reader.getLong(4, 0L);
        description = reader.getStr(5);
        extraContent = reader.getStr(6);
        return false;
    }

    @Override
    public int getType() {
        return 275;
    }

    public static final Parcelable.Creator<BusinessCardPayload> CREATOR = new Parcelable.Creator<BusinessCardPayload>() {
        @Override
        public BusinessCardPayload createFromParcel(Parcel source) {
            BusinessCardPayload payload = new BusinessCardPayload();
            payload.readFromParcel(source);
            return payload;
        }

        @Override
        public BusinessCardPayload[] newArray(int size) {
            return new BusinessCardPayload[size];
        }
    };
}
