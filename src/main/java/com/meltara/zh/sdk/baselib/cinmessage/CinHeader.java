package com.meltara.zh.sdk.baselib.cinmessage;

import java.nio.charset.StandardCharsets;

/**
 * One header: a type byte and a value of at most 255 bytes (CinBody, a header of type 0xFF, takes
 * up to 65535). Numbers are stored little-endian with the high zero bytes dropped, so 0 has an
 * empty value and 0x1234 is the two bytes 0x34 0x12. Strings are stored as UTF-8 without a
 * terminator.
 */
public class CinHeader {
    private static final byte[] EMPTY = new byte[0];
    private byte _type;
    protected byte[] _value;

    /**
     * A header with an empty value, used as a marker.
     */
    public CinHeader(byte type) {
        this(type, EMPTY);
    }

    public CinHeader(byte type, long value) {
        _type = type;
        int len = 8 - Long.numberOfLeadingZeros(value) / 8;
        _value = new byte[len];
        for (int i = 0; i < len; i++) {
            _value[i] = (byte) (value >>> i * 8);
        }
    }

    public CinHeader(byte type, int value) {
        this(type, (long) value);
    }

    /**
     * Always one byte, kept as is, so (byte) 0xA3 reads back as 163.
     */
    public CinHeader(byte type, byte value) {
        _type = type;
        _value = new byte[]{value};
    }

    /**
     * A null string gives an empty value.
     */
    public CinHeader(byte type, String value) {
        this(type, value == null ? EMPTY : value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The array is kept, not copied. A null array gives an empty value.
     */
    public CinHeader(byte type, byte[] value) {
        _type = type;
        _value = value == null ? EMPTY : value;
    }

    public byte getType() {
        return _type;
    }

    public byte[] getValue() {
        return _value;
    }

    /**
     * 0 for a null value, which only a body can hold.
     */
    public int getValueLength() {
        return _value == null ? 0 : _value.length;
    }

    public boolean isNotNullValue() {
        return getValueLength() > 0;
    }

    /**
     * Reads up to 8 bytes little-endian and unsigned: the single byte 0x81 gives 129. An empty
     * value gives 0; bytes past the eighth are ignored.
     */
    public long getInt64() {
        long ret = 0;
        int len = Math.min(getValueLength(), 8);
        for (int i = 0; i < len; i++) {
            ret |= (_value[i] & 0xFFL) << i * 8;
        }
        return ret;
    }

    /**
     * An empty string for a null value.
     */
    public String getString() {
        return _value == null ? "" : new String(_value, StandardCharsets.UTF_8);
    }

    /**
     * The value as upper-case hex, the form CinHelper.getHexUUID gives.
     */
    public String getHexString() {
        return _value == null ? "" : CinHelper.bytes2Hex(_value);
    }

    /**
     * A copy with its own value array.
     */
    public CinHeader copy() {
        return new CinHeader(_type, _value == null ? null : _value.clone());
    }

    @Override
    public String toString() {
        return toString(false);
    }

    /**
     * With isHide the value is left out and only its length is printed.
     */
    public String toString(boolean isHide) {
        StringBuilder builder = new StringBuilder();
        builder.append("Header ").append(_type & 0xFF).append(" : ");
        if (isHide) {
            builder.append("[").append(getValueLength()).append(" bytes]");
        } else {
            if (getValueLength() <= 8) {
                builder.append(getInt64()).append(" | ");
            }
            builder.append(getString()).append(" | 0x").append(getHexString());
        }
        builder.append("\r\n");
        return builder.toString();
    }
}
