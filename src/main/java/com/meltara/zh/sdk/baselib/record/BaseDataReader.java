/*
 * Reads the values, strings, arrays and nested records that BaseDataWriter produces from a byte
 * array, using a cursor pos and an exclusive end limit. Each read checks that enough bytes remain
 * before limit, throws MalformedRecordException if they don't, and then advances pos, so reads
 * must come in the same order as the writes. Strings, arrays and records start with a varint
 * length, and a negative length means null. A nested record becomes a new reader over a sub-range
 * of the same array.
 */
package com.meltara.zh.sdk.baselib.record;

import java.io.UnsupportedEncodingException;

class BaseDataReader implements Record.DataReader {

    /**
     * buffer is shared with any sub-readers that readRecord creates; pos is the next byte to read
     * and limit is the exclusive end of this reader's range.
     */
    byte[] buffer;
    int pos, limit;

    BaseDataReader(byte[] data, int start, int end) {
        buffer = data;
        pos = start;
        limit = end;
    }

    @Override
    public boolean hasMore() {
        return pos < limit;
    }

    /**
     * Decodes 7-bit groups, least significant first. A byte with the high bit set is the last
     * byte, not a continuation byte. For example, the bytes 0x2C, 0x82 give 44 plus 2 shifted left
     * by 7 (256), which is 300. The bytes 0x7F, 0x7F, 0x7F, 0x7F, 0x8F fill all 32 bits and give
     * -1, the null marker.
     */
    int readVarInt() throws MalformedRecordException {
        int value = 0;
        int offset = 0;
        while (true) {
            if (pos >= limit) {
                throw new MalformedRecordException("end reach", buffer);
            }

            int next = 0xFF & buffer[pos++];
            if (next >= 0x80) {
                value |= (next & 0x7F) << offset;
                return value;
            }

            value |= next << offset;
            offset += 7;
        }
    }

    @Override
    public byte readByte() throws MalformedRecordException {
        if (pos >= limit) {
            throw new MalformedRecordException("end reach", buffer);
        }
        return buffer[pos++];
    }

    @Override
    public int readInt() throws MalformedRecordException {

        // Four bytes are needed, pos through pos + 3, and all of them must be below limit.
        if (pos + 3 >= limit) {
            throw new MalformedRecordException("end reach", buffer);
        }

        // little-endian: walk from the highest byte down to pos
        for (int i = pos + 3, v = 0; true; i--) {
            // Building v from the highest byte downward makes the byte at pos the least
            // significant, so 01 00 00 00 reads as 1.
            v |= buffer[i] & 0xFF;
            if (i == pos) {
                pos += 4;
                return v;
            }
            v = v << 8;
        }
    }

    @Override
    public long readLong() throws MalformedRecordException {

        if (pos + 7 >= limit) {
            throw new MalformedRecordException("end reach", buffer);
        }

        long v = 0;
        for (int i = pos + 7; true; i--) {
            // Masking with 0xFF stops a negative byte from sign-extending into the upper bits of
            // the long.
            v |= buffer[i] & 0xFF;
            if (i == pos) {
                pos += 8;
                return v;
            }
            v = v << 8;
        }
    }

    @Override
    public float readFloat() throws MalformedRecordException {
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public String readStr() throws MalformedRecordException {

        // The varint is the UTF-8 byte count, not the character count; the -1 that writeStr stores
        // for null gives null here.
        int len = readVarInt();
        if (len < 0) {
            return null;
        }

        if (pos + len > limit) {
            throw new MalformedRecordException("end reach", buffer);
        }

        String value;
        try {
            value = new String(buffer, pos, len, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            value = new String(buffer, pos, len);
        }
        pos += len;
        return value;
    }

    @Override
    public byte[] readByteAry() throws MalformedRecordException {

        int len = readVarInt();
        if (len < 0) {
            return null;
        }
        if (pos + len > limit) {
            throw new MalformedRecordException("end reach", buffer);
        }

        byte[] value = new byte[len];
        System.arraycopy(buffer, pos, value, 0, len);
        pos += len;
        return value;
    }

    @Override
    public int[] readIntAry() throws MalformedRecordException {
        int len = readVarInt();
        if (len < 0) {
            return null;
        }

        if (pos + len > limit) {
            throw new MalformedRecordException("end reach", buffer);
        }

        // len counts bytes, and each int takes four, so a length of 12 gives 3 ints.
        int size = len >>> 2;
        int[] value = new int[size];
        for (int i = 0; i < size; i++) {
            value[i] = readInt();
        }
        return value;
    }

    @Override
    public long[] readLongAry() throws MalformedRecordException {

        int len = readVarInt();
        if (len < 0) {
            return null;
        }

        if (pos + len > limit) {
            throw new MalformedRecordException("end reach", buffer);
        }

        int size = len >>> 3;
        long[] value = new long[size];
        for (int i = 0; i < size; i++) {
            value[i] = readLong();
        }
        return value;
    }

    @Override
    public float[] readFloatAry() throws MalformedRecordException {

        int len = readVarInt();
        if (len < 0) {
            return null;
        }

        if (pos + len > limit) {
            throw new MalformedRecordException("end reach", buffer);
        }

        int size = len >>> 2;
        float[] value = new float[size];
        for (int i = 0; i < size; i++) {
            value[i] = readFloat();
        }
        return value;
    }

    @Override
    public String[] readStrAry() throws MalformedRecordException {

        // len is the byte size of the whole block and is checked against limit; the varint after
        // it holds the element count, and each element is a length-prefixed string that may be
        // null.
        int len = readVarInt();
        if (len < 0) {
            return null;
        }

        if (pos + len > limit) {
            throw new MalformedRecordException("end reach", buffer);
        }

        int size = readVarInt();
        String[] value = new String[size];
        for (int i = 0; i < size; i++) {
            value[i] = readStr();
        }
        return value;
    }

    @Override
    public Record.RecordReader readRecord() throws MalformedRecordException {

        int len = readVarInt();
        if (len < 0) {
            return null;
        }

        if (pos + len > limit) {
            throw new MalformedRecordException("end reach", buffer);
        }

        // The nested reader sees only these len bytes of the shared buffer, and pos skips past
        // them so the next read continues after the record.
        Record.RecordReader record = new BaseRecordReader(buffer, pos, pos + len);
        pos += len;
        return record;
    }

    @Override
    public Record.RecordReader[] readRecordAry() throws MalformedRecordException {

        int len = readVarInt();
        if (len < 0) {
            return null;
        }

        if (pos + len > limit) {
            throw new MalformedRecordException("end reach", buffer);
        }

        // As in readStrAry, len covers the count varint and every nested record, and each nested
        // record has its own length prefix.
        int size = readVarInt();
        Record.RecordReader[] value = new Record.RecordReader[size];
        for (int i = 0; i < size; i++) {
            value[i] = readRecord();
        }
        return value;
    }
}
