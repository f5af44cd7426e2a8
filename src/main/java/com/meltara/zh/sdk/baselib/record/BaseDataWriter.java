/*
 * Appends the byte format that BaseDataReader decodes, writing at limit in a buffer inherited from
 * the reader that grows as needed. Null values are written as a length of -1. Blocks whose size is
 * unknown until their contents are written reserve a fixed five-byte varint first, then write the
 * contents. Afterwards limit is rewound to that slot, the real length is written there, and limit
 * moves back to the end of the block. BaseRecordWriter uses this class for keyed entries.
 */
package com.meltara.zh.sdk.baselib.record;

import java.io.UnsupportedEncodingException;

class BaseDataWriter extends BaseDataReader implements Record.DataWriter {

    /**
     * Five 7-bit groups cover all 32 bits of an int. A varint in fixed form always takes this many
     * bytes, so it can be overwritten in place without shifting data.
     */
    static final int FIXED_VAR_INT_SIZE = 5;

    BaseDataWriter() {
        super(new byte[10], 0, 0);
    }

    private void ensure(int len) {

        if (limit + len <= buffer.length) {
            return;
        }

        // Grows to twice the needed size: with limit 8 and len 5 against a 10-byte buffer, the new
        // array has 26 bytes. Only the bytes below limit are copied.
        byte[] nw = new byte[(limit + len) * 2];
        System.arraycopy(buffer, 0, nw, 0, limit);
        buffer = nw;
    }

    void writeVarInt(int value, boolean fixed) {

        ensure(FIXED_VAR_INT_SIZE);

        // Fixed form writes all five groups even when the upper ones are zero, so 0 becomes 00 00
        // 00 00 80. This is the reserved slot that a block's length later overwrites.
        if (fixed) {
            int offset = 0;
            while (true) {
                buffer[limit] = (byte) (0x7F & value);
                offset++;
                if (offset >= FIXED_VAR_INT_SIZE) {
                    break;
                }
                value >>>= 7;
                limit++;
            }
        } else {
            // Minimal form stops once the remaining bits are zero: 300 becomes 0x2C then 0x02, and
            // the end marker turns the last byte into 0x82. The unsigned shift makes -1 take five
            // bytes.
            buffer[limit] = (byte) (0x7F & value);
            while (true) {
                value >>>= 7;
                if (value == 0) {
                    break;
                }
                buffer[++limit] = (byte) (0x7F & value);
            }
        }

        // the high bit marks the last byte of the varint
        buffer[limit++] ^= 0x80;
    }

    @Override
    public void writeByte(byte value) {
        ensure(1);
        buffer[limit++] = value;
    }

    @Override
    public void writeInt(int value) {

        ensure(4);

        // Writes the least significant byte first, matching readInt.
        for (int i = 0; true; i++) {
            buffer[limit++] = (byte) value;
            if (i >= 3) {
                break;
            }
            value >>>= 8;
        }
    }

    @Override
    public void writeLong(long value) {

        ensure(8);

        for (int i = 0; true; i++) {
            buffer[limit++] = (byte) value;
            if (i >= 7) {
                break;
            }
            value >>>= 8;
        }
    }

    @Override
    public void writeFloat(float value) {
        ensure(4);
        writeInt(Float.floatToRawIntBits(value));
    }

    @Override
    public void writeStr(String value) {

        if (value != null) {
            byte[] bytes;
            try {
                bytes = value.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                bytes = value.getBytes();
            }

            writeVarInt(bytes.length, false);
            ensure(bytes.length);
            System.arraycopy(bytes, 0, buffer, limit, bytes.length);
            limit += bytes.length;
        } else {
            writeVarInt(-1, false);
        }
    }

    @Override
    public void writeBytAry(byte[] value) {

        if (value != null) {
            writeVarInt(value.length, false);
            ensure(value.length);
            System.arraycopy(value, 0, buffer, limit, value.length);
            limit += value.length;
        } else {
            writeVarInt(-1, false);
        }
    }

    @Override
    public void writeIntAry(int[] value) {

        if (value != null) {
            writeVarInt(value.length << 2, false);
            for (int val : value) {
                writeInt(val);
            }
        } else {
            writeVarInt(-1, false);
        }
    }

    @Override
    public void writeLongAry(long[] value) {

        if (value != null) {
            writeVarInt(value.length << 3, false);
            for (long val : value) {
                writeLong(val);
            }
        } else {
            writeVarInt(-1, false);
        }
    }

    @Override
    public void writeFloatAry(float[] value) {

        if (value != null) {
            writeVarInt(value.length << 2, false);
            for (float val : value) {
                writeFloat(val);
            }
        } else {
            writeVarInt(-1, false);
        }
    }

    @Override
    public void writeStrAry(String[] value) {

        if (value != null) {
            writeVarInt(0, true);
            // start is the first byte after the reserved slot, so len below covers the count
            // varint and every string.
            int start = limit;

            writeVarInt(value.length, false);
            for (String s : value) {
                writeStr(s);
            }

            int len = limit - start;
            // Example: with the slot at 100 and 20 bytes written after it, start is 105 and limit
            // is 125. Rewinding to 100 and writing five bytes brings limit back to 105, and adding
            // len returns it to 125.
            limit = start - FIXED_VAR_INT_SIZE;
            writeVarInt(len, true);
            limit += len;
        } else {
            writeVarInt(-1, false);
        }
    }

    @Override
    public void writeRecord(Record.Recordable value) {

        if (value != null) {
            writeVarInt(0, true);

            // The constructor records its start right after the reserved slot and writes the
            // four-byte version there.
            BaseRecordWriter record = new BaseRecordWriter(this);
            value.writeTo(record);
            // Closes any block left open by putData before the length is measured.
            record.finishSub();

            int len = limit - record.start;
            limit = record.start - FIXED_VAR_INT_SIZE;
            writeVarInt(len, true);
            limit += len;
        } else {
            writeVarInt(-1, false);
        }
    }

    @Override
    public void writeRecordAry(Record.Recordable[] value) {
        if (value != null) {
            writeVarInt(0, true);
            int start = limit;

            writeVarInt(value.length, false);
            for (Record.Recordable r : value) {
                writeRecord(r);
            }

            int len = limit - start;
            limit = start - FIXED_VAR_INT_SIZE;
            writeVarInt(len, true);
            limit += len;
        } else {
            writeVarInt(-1, false);
        }
    }

    byte[] toBytes() {
        // When the buffer is exactly full, the array itself is returned without copying; otherwise
        // the result is a copy trimmed to limit.
        if (limit == buffer.length) {
            return buffer;
        }
        byte[] dest = new byte[limit];
        System.arraycopy(buffer, 0, dest, 0, limit);
        return dest;
    }
}
