/*
 * Generic base for message payloads: subclasses convert between themselves and a protocol
 * IMsgDetail of type T, and restore their fields from a Parcel. describeContents returns 0,
 * reporting no special objects such as file descriptors.
 */
package com.meltara.zh.sdk.im.logic.black.service.message;

import android.os.Parcel;

import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;

public abstract class Payload<T extends IMsgDetail> implements IMsgPayload, Record.Recordable {
    protected abstract T toDetail();

    protected abstract void fromDetail(T detail);

    protected abstract void readFromParcel(Parcel in);

    @Override
    public int describeContents() {
        return 0;
    }
}
