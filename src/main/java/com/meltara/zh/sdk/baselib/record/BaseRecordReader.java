/*
 * Reads a keyed record made of a four-byte version followed by entries. Each entry is a four-byte
 * key, a varint length, that many data bytes and a BREAK byte. Lookups scan entries lazily and
 * store each key's position in a SparseIntArray, so a later lookup of the same key jumps straight
 * there. The inherited BaseDataReader methods then decode the value starting at the length varint.
 * An absent key gives the caller's default or null.
 */
package com.meltara.zh.sdk.baselib.record;

import android.util.SparseIntArray;

import java.util.Locale;

class BaseRecordReader extends BaseDataReader implements Record.RecordReader {

    /**
     * start is where the version sits, index maps each key seen so far to the offset of its length
     * varint, and nextKey is where the next scan resumes.
     */
    private int start;
    private SparseIntArray index;
    private int nextKey;

    BaseRecordReader(byte[] data, int start, int end) {
        super(data, start, end);
        this.start = start;
        index = new SparseIntArray();
        // Entries begin after the four version bytes.
        nextKey = start + 4;
    }

    @Override
    public int getVersion() throws MalformedRecordException {
        // Saves and restores the cursor so that reading the version doesn't disturb other reads.
        int p = pos;
        pos = start;
        int v = readInt();
        pos = p;
        return v;
    }

    private boolean moveToKey(int key) throws MalformedRecordException {

        // The local pos here and the local start in the loop shadow the fields with the same
        // names.
        int pos = index.get(key, -1);
        if (-1 != pos) {
            this.pos = pos;
            return true;
        }

        // scan forward from the last unindexed entry, indexing keys on the way
        this.pos = nextKey;
        while (this.pos < limit) {

            int current = readInt();
            int start = this.pos;

            int len = readVarInt();
            // A null entry stores -1 and an empty one stores 0, and neither has data bytes, so
            // only positive lengths skip ahead.
            if (len > 0) {
                this.pos += len;
            }

            // Every entry must end in BREAK, which catches a length that doesn't match the data.
            if (this.pos >= limit || buffer[this.pos++] != BaseRecordWriter.BREAK) {
                throw new MalformedRecordException(String.format(Locale.US, "Missing BREAK on key(%d)-pos(%d)", current, start - 4), buffer);
            }

            index.put(current, start);
            if (current == key) {
                // Remembers where the scan stopped and rewinds to the length varint, which the
                // caller's read method expects.
                nextKey = this.pos;
                this.pos = start;
                return true;
            }
        }
        // After a miss the whole record has been indexed, so any later miss returns false without
        // scanning again.
        nextKey = this.pos;
        return false;
    }

    @Override
    public byte getByte(int key, byte def) throws MalformedRecordException {
        if (moveToKey(key)) {
            // putByte writes 0x81, the one-byte varint for 1; any other length means the key holds
            // a different type.
            if (1 != readVarInt()) {
                throw new MalformedRecordException("Not byte on key:" + key, buffer);
            }
            return buffer[pos];
        }
        return def;
    }

    @Override
    public int getInt(int key, int def) throws MalformedRecordException {
        if (moveToKey(key)) {
            if (4 != readVarInt()) {
                throw new MalformedRecordException("Not int on key:" + key, buffer);
            }
            return readInt();
        }
        return def;
    }

    @Override
    public long getLong(int key, long def) throws MalformedRecordException {
        if (moveToKey(key)) {
            if (8 != readVarInt()) {
                throw new MalformedRecordException("Not long on key:" + key, buffer);
            }
            return readLong();
        }
        return def;
    }

    @Override
    public float getFloat(int key, float def) throws MalformedRecordException {
        if (moveToKey(key)) {
            if (4 != readVarInt()) {
                throw new MalformedRecordException("Not float on key:" + key, buffer);
            }
            return readFloat();
        }
        return def;
    }

    @Override
    public String getStr(int key) throws MalformedRecordException {
        return moveToKey(key) ? readStr() : null;
    }

    @Override
    public byte[] getBytAry(int key) throws MalformedRecordException {
        return moveToKey(key) ? readByteAry() : null;
    }

    @Override
    public int[] getIntAry(int key) throws MalformedRecordException {
        return moveToKey(key) ? readIntAry() : null;
    }

    @Override
    public long[] getLongAry(int key) throws MalformedRecordException {
        return moveToKey(key) ? readLongAry() : null;
    }

    @Override
    public float[] getFloatAry(int key) throws MalformedRecordException {
        return moveToKey(key) ? readFloatAry() : null;
    }

    @Override
    public String[] getStrAry(int key) throws MalformedRecordException {
        return moveToKey(key) ? readStrAry() : null;
    }

    @Override
    public Record.DataReader getData(int key) throws MalformedRecordException {
        if (moveToKey(key)) {
            int len = readVarInt();
            // An empty or null data block gives null rather than an empty reader.
            if (len > 0) {
                Record.DataReader r = new BaseDataReader(buffer, pos, pos + len);
                pos += len;
                return r;
            }
        }
        return null;
    }

    @Override
    public Record.RecordReader getRecord(int key) throws MalformedRecordException {
        return moveToKey(key) ? readRecord() : null;
    }

    @Override
    public Record.RecordReader[] getRecordAry(int key) throws MalformedRecordException {
        return moveToKey(key) ? readRecordAry() : null;
    }
}
