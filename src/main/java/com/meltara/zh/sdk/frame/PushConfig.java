/*
 * Holds per-vendor push switches with their IDs and keys, and persists all eleven fields to a
 * Record under keys 0 to 10: flags as 1 or 0 bytes, the rest as strings. readFrom reads the same
 * keys with the same types, so a new field needs an unused key in both methods.
 */
package com.meltara.zh.sdk.frame;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;

import java.io.Serializable;

public class PushConfig implements Serializable, Record.Recordable {
    public boolean isXMPush = true; // 小米推送已开启
    public String XMPushId; // 小米推送ID
    public String XMPushKey; // 小米推送Key
    public boolean isHWPush = true; // 华为推送已开启
    public boolean isOppoPush = true; // oppo推送已打开
    public boolean isVivoPush = true; // vivo推送已打开
    public boolean isMZPush = true; // MZ推送已打开
    public String MZPushId; // MZPushID
    public String MZPushKey; // MZPushKey
    public String OppoPushKey; // OppoPushKey
    public String OppoPushSecret; // OppoPushSecret

    @Override
    public void writeTo(Record.RecordWriter writer) {
        writer.putByte(0, (byte) (isXMPush ? 1 : 0));
        writer.putStr(1, XMPushId);
        writer.putStr(2, XMPushKey);

        writer.putByte(3, (byte) (isHWPush ? 1 : 0));

        writer.putByte(4, (byte) (isOppoPush ? 1 : 0));
        writer.putByte(5, (byte) (isVivoPush ? 1 : 0));
        writer.putByte(6, (byte) (isMZPush ? 1 : 0));
        writer.putStr(7, MZPushId);
        writer.putStr(8, MZPushKey);
        // OppoPushKey and OppoPushSecret sit at keys 9 and 10, after the MZ pair, not beside
        // isOppoPush at key 4.
        writer.putStr(9, OppoPushKey);
        writer.putStr(10, OppoPushSecret);
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        // Every flag falls back to 0 when its key is absent, so a record without them turns the
        // true initial values into false rather than keeping them.
        isXMPush = (reader.getByte(0, (byte) 0) == 1);
        XMPushId = reader.getStr(1);
        XMPushKey = reader.getStr(2);

        isHWPush = (reader.getByte(3, (byte) 0) == 1);

        isOppoPush = (reader.getByte(4, (byte) 0) == 1);
        isVivoPush = (reader.getByte(5, (byte) 0) == 1);
        isMZPush = (reader.getByte(6, (byte) 0) == 1);
        MZPushId = reader.getStr(7);
        MZPushKey = reader.getStr(8);
        OppoPushKey = reader.getStr(9);
        OppoPushSecret = reader.getStr(10);
        return false;
    }
}
