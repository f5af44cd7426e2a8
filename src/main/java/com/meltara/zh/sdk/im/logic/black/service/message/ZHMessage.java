package com.meltara.zh.sdk.im.logic.black.service.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.message.constant.MsgDirection;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.utils.MsgUtil;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Identity;
import org.meltara.zhaohu.godseye.annotation.Observable;

/**
 * Message model kept in two formats: a Record through writeTo and readFrom, and a Parcel for
 * deepClone. The two formats do not carry the same fields.
 */
@Observable
public class ZHMessage implements IMessage, Record.Recordable {

    /**
     * 300 * 1024 * 3 = 921,600 bytes.
     */
    public static final int COMPRESSION_IMAGE_SIZE = 300 * 1024 * 3;
    /**
     * 8 * 1024 = 8,192 bytes.
     */
    public static final int DEFAULT_PACKAGE_SIZE = 1024 * 8;
    public static final int SEQUENCE_PROPORTION = 100;
    private String id;

    private MsgDirection direction;
    private long targetId;
    private long senderId;
    private long time;

    private boolean isAppNotify = false;
    private boolean isSystemNotify = true;
    private boolean isVerify = false;

    /**
     * isVerify travels only in the Parcel. writeTo does not store it, so readFrom leaves the field
     * as it was, which is false on a new instance.
     */
    @Darkness
    public boolean isVerify() {
        return isVerify;
    }

    @Darkness
    public void setVerify(boolean verify) {
        isVerify = verify;
    }

    private MsgStatus status;
    private long sequence;
    private long localSequence;
    Payload payload;

    /**
     * Keys are fixed positions, so existing keys must not be renumbered and new fields go after
     * key 10. A null direction or status is stored as SEND or NEW. The payload key (8, or 10 under
     * the cmb profile) is omitted when there is no payload.
     */
    @Override
    public void writeTo(Record.RecordWriter recordWriter) {
        //新添加的字段都是在后面，需要做兼容
        recordWriter.putStr(0, this.id);
        recordWriter.putByte(1, direction == null ? MsgDirection.SEND.getValue() : direction.getValue());
        recordWriter.putLong(2, this.targetId);
        recordWriter.putLong(3, this.senderId);
        recordWriter.putLong(4, this.time);
        recordWriter.putByte(5, status == null ? MsgStatus.NEW.getValue() : status.getValue());
        recordWriter.putLong(6, this.sequence);
        recordWriter.putLong(7, this.localSequence);
        // The cmb profile keeps the notify flags as strings in keys 8 and 9 and the payload in
        // key 10, the layout readFrom reads for it.
        boolean cmbLayout = ZHClientBlack.config().functionProfile.isCmbMobile;
        if (payload != null) {
            Record.DataWriter dataWriter = recordWriter.putData(cmbLayout ? 10 : 8);
            // The payload type is written before its record so the reader can create the matching
            // Payload class first.
            dataWriter.writeInt(payload.getType());
            dataWriter.writeRecord(payload);
        }
        if (cmbLayout) {
            recordWriter.putStr(8, isAppNotify ? "01" : "00");
            recordWriter.putStr(9, isSystemNotify ? "01" : "00");
        } else {
            recordWriter.putByte(9, (byte) (isAppNotify ? 1 : 0));
            recordWriter.putByte(10, (byte) (isSystemNotify ? 1 : 0));
        }
    }


    @Override
    public boolean readFrom(Record.RecordReader recordReader) throws MalformedRecordException {
        // key值不能重复 , 新添加的字段都是在后面，需要做兼容
        this.id = recordReader.getStr(0);
        this.direction = MsgDirection.typeOfValue(recordReader.getByte(1, MsgDirection.SEND.getValue()));
        this.targetId = recordReader.getLong(2, 0);
        this.senderId = recordReader.getLong(3, 0);
        this.time = recordReader.getLong(4, 0);
        this.status = MsgStatus.typeOfValue(recordReader.getByte(5, MsgStatus.NEW.getValue()));
        this.sequence = recordReader.getLong(6, 0);
        this.localSequence = recordReader.getLong(7, 0);
        //新增推送标记字段,兼容处理
        if(ZHClientBlack.config().functionProfile.isCmbMobile){
            isAppNotify = "01".equals(recordReader.getStr(8));
            String isSystemNotifyStr = recordReader.getStr(9);
            // Null, empty or "01" means true. Any other string means false.
            isSystemNotify = (!TextUtils.isEmpty(isSystemNotifyStr) && !"01".equals(isSystemNotifyStr)) ? false : true;
            Record.DataReader dataReader = recordReader.getData(10);
            if (dataReader != null) {
                this.payload = MessageParser.getPayloadInstance(dataReader.readInt());
                Record.RecordReader cacheReader = dataReader.readRecord();
                this.payload.readFrom(cacheReader);
            }
        }else{
            Record.DataReader dataReader = recordReader.getData(8);
            if (dataReader != null) {
                // This order must match writeTo: the type int first, then the record.
                this.payload = MessageParser.getPayloadInstance(dataReader.readInt());
                Record.RecordReader cacheReader = dataReader.readRecord();
                this.payload.readFrom(cacheReader);
            }
            // Missing keys 9 and 10 read as false, although a new ZHMessage starts with
            // isSystemNotify true.
            this.isAppNotify = recordReader.getByte(9, (byte) 0) == 1 ? true : false;
            this.isSystemNotify = recordReader.getByte(10, (byte) 0) == 1 ? true : false;
        }

        return false;
    }


    public ZHMessage(String id) {
        this.id = id;
    }

    public ZHMessage() {

    }

    @Darkness
    @Override
    public MsgDirection getDirection() {
        return direction;
    }

    @Darkness
    @Identity
    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Darkness
    @Override
    public long getTargetId() {
        return targetId;
    }

    @Darkness
    @Override
    public MsgActorType getTargetType() {
        return MsgUtil.getTypeFromId(targetId);
    }

    @Darkness
    @Override
    public long getSenderId() {
        return senderId;
    }

    @Darkness
    @Override
    public MsgActorType getSenderType() {
        return MsgUtil.getTypeFromId(senderId);
    }

    @Darkness
    @Override
    public long getTime() {
        return this.time;
    }

    @Darkness
    @Override
    public boolean isAppNotify() {
        return isAppNotify;
    }

    @Darkness
    @Override
    public boolean isSystemNotify() {
        return isSystemNotify;
    }

    @Darkness
    @Override
    public IMsgPayload getPayload() {
        return this.payload;
    }

    @Darkness
    @Override
    public MsgStatus getStatus() {
        return this.status;
    }

    public void setStatus(MsgStatus status) {
        this.status = status;
    }

    @Darkness
    public long getSequence() {
        return sequence;
    }

    /**
     * Overwrites localSequence with sequence * 100, so 42 becomes 4200. Call setLocalSequence
     * afterwards to keep any other value. A sequence above Long.MAX_VALUE / 100 overflows.
     */
    public void setSequence(long sequence) {
        this.sequence = sequence;
        this.localSequence = sequence * SEQUENCE_PROPORTION;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public void setDirection(MsgDirection direction) {
        this.direction = direction;
    }

    public void setAppNotify(boolean appNotify) {
        this.isAppNotify = appNotify;
    }

    public void setSystemNotify(boolean systemNotify) {
        this.isSystemNotify = systemNotify;
    }

    @Darkness
    public long getLocalSequence() {
        return localSequence;
    }

    public void setLocalSequence(long localSequence) {
        this.localSequence = localSequence;
    }

    @Darkness
    @Override
    public int describeContents() {
        return 0;
    }

    @Darkness
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(direction == null ? MsgDirection.SEND.getValue() : direction.getValue());
        dest.writeLong(this.targetId);
        dest.writeLong(this.senderId);
        dest.writeLong(this.time);
        dest.writeParcelable(this.payload, flags);
        dest.writeInt(status == null ? MsgStatus.NEW.getValue() : status.getValue());
        dest.writeLong(this.sequence);
        dest.writeLong(this.localSequence);
        dest.writeByte((byte) (isAppNotify ? 1 : 0));
        dest.writeByte((byte) (isSystemNotify ? 1 : 0));
        dest.writeByte((byte) (isVerify ? 1 : 0));
    }

    public static final Parcelable.Creator<ZHMessage> CREATOR = new Parcelable.Creator<ZHMessage>() {
        @Override
        public ZHMessage createFromParcel(Parcel source) {
            ZHMessage msg = new ZHMessage();
            msg.readFromParcel(source);
            return msg;
        }

        @Override
        public ZHMessage[] newArray(int size) {
            return new ZHMessage[size];
        }

    };

    @Darkness
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.direction = MsgDirection.typeOfValue(source.readInt());
        this.targetId = source.readLong();
        this.senderId = source.readLong();
        this.time = source.readLong();
        // The payload is loaded with the IMsgPayload class loader and cast to Payload, so the
        // parcelled object must be a Payload.
        this.payload = (Payload) source.readParcelable(IMsgPayload.class.getClassLoader());
        this.status = MsgStatus.typeOfValue(source.readInt());
        this.sequence = source.readLong();
        this.localSequence = source.readLong();
        this.isAppNotify = source.readByte() == 1;
        this.isSystemNotify = source.readByte() == 1;
        this.isVerify = source.readByte() == 1;
    }

    /**
     * Copies through a Parcel round trip, so the result is a new ZHMessage with every parcelled
     * field, including isVerify. The parcel is recycled even when writing or reading throws.
     */
    @Override
    public IMessage deepClone() {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(this, 0);
            parcel.setDataPosition(0);
            return (IMessage) parcel.readParcelable(IMessage.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
