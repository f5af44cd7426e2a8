/*
 * Carries feature switches and persists four of them, isNotifyMute, isSyncRead, isCmbMobile and
 * isFavoriteSync, as 1 or 0 bytes under keys 0 to 3. readFrom treats only an exact 1 as true and
 * falls back to 0, so missing keys read as false.
 */
package com.meltara.zh.sdk.frame;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;

import java.io.Serializable;

public class FunctionConfig implements Serializable, Record.Recordable {
    public boolean isNotifyMute = false; // 系统停止接收消息
    public boolean isSyncRead = false;   // 是否同步在线用户已读状态
    public boolean isCmbMobile = false;  // 是否区分手机银行
    public boolean isFavoriteSync = false; // 是否同步会话是否收藏的信息!

    /**
     * huffmanCompress and isCreateGroupNotify are neither written nor read, so they keep whatever
     * value the object already holds.
     */
    public boolean huffmanCompress = false;
    public boolean isCreateGroupNotify = false;

    @Override
    public void writeTo(Record.RecordWriter writer) {
        writer.putByte(0, (byte) (isNotifyMute ? 1 : 0));
        writer.putByte(1, (byte) (isSyncRead ? 1 : 0));
        writer.putByte(2, (byte) (isCmbMobile ? 1 : 0));
        writer.putByte(3, (byte) (isFavoriteSync ? 1 : 0));
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        isNotifyMute = reader.getByte(0, (byte) 0) == 1;
        isSyncRead = reader.getByte(1, (byte) 0) == 1;
        isCmbMobile = reader.getByte(2, (byte) 0) == 1;
        isFavoriteSync = (reader.getByte(3, (byte) 0) == 1);
        return false;
    }
}
