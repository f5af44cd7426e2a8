package com.meltara.zh.sdk.baselib.record;

/**
 * 记录数据格式损坏时抛出
 *
 * Checked, so every reader of a record has to handle damaged data. The message says what was
 * wrong and how long the damaged record is.
 */
public class MalformedRecordException extends Exception {

    public MalformedRecordException(String message, byte[] data) {
        super(message + " (record of " + (data == null ? 0 : data.length) + " bytes)");
    }
}
