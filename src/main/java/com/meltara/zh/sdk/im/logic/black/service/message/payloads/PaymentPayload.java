/*
 * Adds a payment id and content text to the notification fields NotifyPayload keeps. Each
 * conversion first lets the parent handle its share through its ForNotify helper, then handles
 * these two fields. In records the parent gets slots 0 to 2 and this class uses slots 3 and 4.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.payloads.IPaymentPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.NotifyPayload;
import com.meltara.zh.sdk.im.protocol.message.model.PaymentDetail;

public class PaymentPayload extends NotifyPayload<PaymentDetail> implements IPaymentPayload {

    private String payId;
    private String content;

    public PaymentPayload() {
    }

    @Override
    public String getPayId() {
        return payId;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public int getType() {
        return 279;
    }

    @Override
    protected void fromDetail(PaymentDetail detail) {
        super.fromDetailForNotify(detail);
        payId = detail.payId;
        content = detail.content;
    }

    @Override
    protected PaymentDetail toDetail() {
        PaymentDetail detail = new PaymentDetail();
        super.toDetailForNotify(detail);
        detail.payId = payId;
        detail.content = content;
        return detail;
    }

    @Override
    public void writeTo(Record.RecordWriter writer) {
        // Passes slots 0, 1 and 2 to the parent helper; readFrom passes the same array, and payId
        // and content take the next two slots.
        writeToForNotify(writer, new int[]{0, 1, 2});
        writer.putStr(3, payId);
        writer.putStr(4, content);
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        readFromForNotify(reader, new int[]{0, 1, 2});
        payId = reader.getStr(3);
        content = reader.getStr(4);
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcelForNotify(dest);
        dest.writeString(payId);
        dest.writeString(content);
    }

    /**
     * Parent fields come first, matching writeToParcel, which writes them before payId and
     * content.
     */
    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcelForNotify(source);
        payId = source.readString();
        content = source.readString();
    }

    /**
     * Builds an empty payload and fills it, parent fields included, through readFromParcel.
     */
    public static final Parcelable.Creator<PaymentPayload> CREATOR = new Parcelable.Creator<PaymentPayload>() {

        @Override
        public PaymentPayload createFromParcel(Parcel source) {
            PaymentPayload instance = new PaymentPayload();
            instance.readFromParcel(source);
            return instance;
        }

        @Override
        public PaymentPayload[] newArray(int size) {
            return new PaymentPayload[size];
        }
    };
}
