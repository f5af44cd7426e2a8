/*
 * Writes a keyed record into a shared BaseDataWriter: a four-byte version slot, then for each put
 * a four-byte key, the value with its length prefix, and a BREAK byte. Putting a key again removes
 * its earlier entry, shifts later bytes and index offsets down, and appends the new entry at the
 * end. putData leaves a block open, and finishSub fills in its length. Every put and toBytes calls
 * finishSub first, so an open block is closed by the next write.
 */
package com.meltara.zh.sdk.baselib.record;

import android.util.SparseIntArray;

class BaseRecordWriter implements Record.RecordWriter {

    static final byte BREAK = (byte) 0xFF;

    /**
     * Maps each key to the offset of its entry's length varint, which sits just after the four key
     * bytes in the writer's buffer.
     */
    private final SparseIntArray index;
    final BaseDataWriter writer;
    final int start;
    /**
     * The offset just past the reserved length slot of an open putData block, or -1 when no block
     * is open.
     */
    private int subStart = -1;

    BaseRecordWriter(BaseDataWriter writer) {
        this.writer = writer;
        this.index = new SparseIntArray();
        this.start = writer.limit;
        // Reserves the version slot, which stays 0 unless setVersion overwrites it.
        writer.writeInt(0);
    }

    @Override
    public void setVersion(int version) {
        int pos = writer.limit;
        writer.limit = start;
        writer.writeInt(version);
        writer.limit = pos;
    }

    void finishSub() {
        if (subStart != -1) {
            int len = writer.limit - subStart;
            // Backpatches the five-byte slot the same way BaseDataWriter.writeStrAry does, then
            // ends the entry with BREAK.
            writer.limit = subStart - BaseDataWriter.FIXED_VAR_INT_SIZE;
            writer.writeVarInt(len, true);
            writer.limit += len;
            writer.writeByte(BREAK);
            subStart = -1;
        }
    }

    private void delete(int pos, int len) {

        // Clamps len so the copy never reads past limit, then moves the tail left over the removed
        // bytes.
        len = Math.min(len, writer.limit - pos);
        writer.limit -= len;
        System.arraycopy(writer.buffer, pos + len, writer.buffer, pos, writer.limit - pos);
    }

    private void writeKey(int key) {

        int pos = index.get(key, -1);
        if (pos > -1) {
            // remove the earlier entry for this key (4 key bytes + varint + data + BREAK)
            writer.pos = pos;
            int len, orgLen;
            try {
                // The writer also acts as a reader here, using its pos as a scratch cursor to
                // decode the old length.
                len = writer.readVarInt();
            } catch (MalformedRecordException e) {
                e.printStackTrace();
                throw new IllegalStateException("Bad on Key:" + key);
            }

            if (len > 0) {
                // The extra five bytes are the four key bytes plus BREAK. Example: for an int
                // entry with its varint at offset 8, len is 4 and the varint takes one byte, so
                // orgLen = 4 + 1 + 5 = 10 and offsets 4 through 13 are removed.
                orgLen = len + (writer.pos - pos + BaseDataWriter.FIXED_VAR_INT_SIZE);
            } else {
                // A null or empty value has no data bytes, so only the key, the varint and BREAK
                // are removed.
                orgLen = writer.pos - pos + BaseDataWriter.FIXED_VAR_INT_SIZE;
            }

            delete(pos - 4, orgLen);

            // Entries after the removed one move down by orgLen; this key's own offset is
            // overwritten just below.
            for (int i = 0; i < index.size(); i++) {
                int current = index.valueAt(i);
                if (current > pos) {
                    index.put(index.keyAt(i), current - orgLen);
                }
            }
        }

        writer.writeInt(key);
        index.put(key, writer.limit);
    }

    @Override
    public void putByte(int key, byte value) {
        finishSub();
        writeKey(key);
        // 0x81 is the one-byte varint for length 1; 0x84 and 0x88 below encode 4 and 8, which the
        // reader's getters check.
        writer.writeByte((byte) 0x81);
        writer.writeByte(value);
        writer.writeByte(BREAK);
    }

    @Override
    public void putInt(int key, int value) {
        finishSub();
        writeKey(key);
        writer.writeByte((byte) 0x84);
        writer.writeInt(value);
        writer.writeByte(BREAK);
    }

    @Override
    public void putLong(int key, long value) {
        finishSub();
        writeKey(key);
        writer.writeByte((byte) 0x88);
        writer.writeLong(value);
        writer.writeByte(BREAK);
    }

    @Override
    public void putFloat(int key, float value) {
        finishSub();
        writeKey(key);
        writer.writeByte((byte) 0x84);
        writer.writeFloat(value);
        writer.writeByte(BREAK);
    }

    @Override
    public void putStr(int key, String value) {
        finishSub();
        writeKey(key);
        writer.writeStr(value);
        writer.writeByte(BREAK);
    }

    @Override
    public void putByteAry(int key, byte[] value) {
        finishSub();
        writeKey(key);
        writer.writeBytAry(value);
        writer.writeByte(BREAK);
    }

    @Override
    public void putIntAry(int key, int[] value) {
        finishSub();
        writeKey(key);
        writer.writeIntAry(value);
        writer.writeByte(BREAK);
    }

    @Override
    public void putLongAry(int key, long[] value) {
        finishSub();
        writeKey(key);
        writer.writeLongAry(value);
        writer.writeByte(BREAK);
    }

    @Override
    public void putFloatAry(int key, float[] value) {
        finishSub();
        writeKey(key);
        writer.writeFloatAry(value);
        writer.writeByte(BREAK);
    }

    @Override
    public void putStrAry(int key, String[] value) {
        finishSub();
        writeKey(key);
        writer.writeStrAry(value);
        writer.writeByte(BREAK);
    }

    @Override
    public Record.DataWriter putData(int key) {
        finishSub();
        writeKey(key);
        // The caller writes raw data through the returned writer, and finishSub later fills in the
        // length.
        writer.writeVarInt(0, true);
        subStart = writer.limit;
        return writer;
    }

    @Override
    public void putRecord(int key, Record.Recordable value) {
        finishSub();
        writeKey(key);
        writer.writeRecord(value);
        writer.writeByte(BREAK);
    }

    @Override
    public void putRecordAry(int key, Record.Recordable[] value) {
        finishSub();
        writeKey(key);
        writer.writeRecordAry(value);
        writer.writeByte(BREAK);
    }

    @Override
    public byte[] toBytes() {
        finishSub();
        return writer.toBytes();
    }
}
