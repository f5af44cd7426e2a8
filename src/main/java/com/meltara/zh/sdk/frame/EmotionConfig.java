/*
 * Holds emotion settings, an int and an int array, and copies them to and from a Record under keys
 * 0 and 1. readFrom assigns both fields every time, with 0 as the fallback for a missing int.
 */
package com.meltara.zh.sdk.frame;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;

import java.io.Serializable;

public class EmotionConfig implements Serializable, Record.Recordable {
    public int emotionStrArrayId;
    public int[] emotionResIds;

    @Override
    public void writeTo(Record.RecordWriter writer) {
        writer.putInt(0, emotionStrArrayId);
        writer.putIntAry(1, emotionResIds);
    }

    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        emotionStrArrayId = reader.getInt(0, 0);
        emotionResIds = reader.getIntAry(1);
        return false;
    }
}
