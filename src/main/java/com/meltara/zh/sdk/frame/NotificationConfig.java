/*
 * Holds notification settings, including the do-not-disturb start and length, and stores them in a
 * Record under keys 0 to 7. The entrance Activity travels as its class name and is reloaded with
 * Class.forName on read, so it is restored only if the reading process can load that class.
 */
package com.meltara.zh.sdk.frame;

import android.app.Activity;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;

import java.io.Serializable;

/**
 * 通知栏配置信息
 */

public class NotificationConfig implements Serializable, Record.Recordable {
    public String notifyName; // 应用名称
    public int notifyIcon; // 通知栏图标
    public Class<? extends Activity> entrance; // 点击通知栏的入口界面
    public boolean isRing = true; // 是否有声音
    public boolean isVibrate; // 是否震动
    public boolean isDND = false; // 难扰模式开启
    public long dndStart; // 难扰时间段开始时间
    public long dndInterval; // 难扰时间段时长

    @Override
    public void writeTo(Record.RecordWriter writer) {
        writer.putStr(0, notifyName);
        writer.putInt(1, notifyIcon);
        writer.putStr(2, entrance == null ? "" : entrance.getName());
        writer.putByte(3, (byte) (isRing ? 1 : 0));
        writer.putByte(4, (byte) (isVibrate ? 1 : 0));
        writer.putByte(5, (byte) (isDND ? 1 : 0));
        writer.putLong(6, dndStart);
        writer.putLong(7, dndInterval);
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        notifyName = reader.getStr(0);
        notifyIcon = reader.getInt(1, 0);
        try {
            // The cast is unchecked, so a loaded class that is not an Activity subclass is not
            // rejected here. On ClassNotFoundException the trace is printed and entrance keeps its
            // previous value.
            entrance = (Class<? extends Activity>) Class.forName(reader.getStr(2));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Missing keys fall back to 0, so isRing reads as false even though the field starts true.
        isRing = reader.getByte(3, (byte) 0) == 1;
        isVibrate = reader.getByte(4, (byte) 0) == 1;
        isDND = reader.getByte(5, (byte) 0) == 1;
        dndStart = reader.getLong(6, 0);
        dndInterval = reader.getLong(7, 0);
        return false;
    }
}
