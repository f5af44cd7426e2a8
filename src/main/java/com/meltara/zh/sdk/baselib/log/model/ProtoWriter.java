package com.meltara.zh.sdk.baselib.log.model;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Writes the protobuf wire format used by the log records: strings as length-delimited fields
 * (wire type 2) and numbers as varints (wire type 0). As in proto3, a field holding its default
 * ("" or 0) is not written.
 */
final class ProtoWriter {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    ProtoWriter writeString(int fieldNumber, String value) {
        if (value == null || value.isEmpty()) {
            return this;
        }
        byte[] bytes = value.getBytes(UTF_8);
        writeVarint((fieldNumber << 3) | 2);
        writeVarint(bytes.length);
        out.write(bytes, 0, bytes.length);
        return this;
    }

    ProtoWriter writeInt64(int fieldNumber, long value) {
        if (value == 0) {
            return this;
        }
        writeVarint((fieldNumber << 3));
        writeVarint(value);
        return this;
    }

    byte[] toByteArray() {
        return out.toByteArray();
    }

    /**
     * Seven bits per byte, low bits first; a negative number takes ten bytes.
     */
    private void writeVarint(long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    /**
     * Generated message setters reject null, so a missing value fails the record being built.
     */
    static String checkNotNull(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
