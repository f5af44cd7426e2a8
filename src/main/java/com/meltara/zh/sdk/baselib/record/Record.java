/*
 * Defines a tagged binary record format and the interfaces for reading and writing it. getWriter
 * starts every record with the 0x00 marker byte, and getReader starts reading at index 1 so that
 * marker is skipped. checkRecord walks the same layout without decoding values: the marker, a
 * leading int, then entries made of an int tag, a varint length, that many payload bytes and a
 * 0xFF separator. Recordable objects move through RecordWriter and RecordReader, while DataWriter
 * and DataReader carry the values stored under one key.
 */
package com.meltara.zh.sdk.baselib.record;

public final class Record {

    /**
     * First byte of every record; checkRecord rejects data whose byte 0 is anything else.
     */
    private static final byte NEW_RECORD_BEGIN = (byte) 0x00;
    /**
     * Byte that must follow each entry's payload; checkRecord fails on any other byte in that
     * position.
     */
    private static final byte NEW_DATA_BEGIN = (byte) 0xFF;

    /**
     * 获取RecordWriter
     * @return 获取到的RecordWriter
     */
    public static RecordWriter getWriter() {
        BaseDataWriter dw = new BaseDataWriter();
        // Written before any field, so the output begins with the marker that checkRecord tests
        // and that getReader's start index of 1 skips.
        dw.writeByte(NEW_RECORD_BEGIN);
        return new BaseRecordWriter(dw);
    }

    /**
     * 获取Record的RecordReader
     * @param data 原始数据
     * @return 获取到的RecordReader
     */
    public static RecordReader getReader(byte[] data) {
        // Reading begins at index 1, past the marker byte; this method does not test that byte,
        // and checkRecord does.
        return new BaseRecordReader(data, 1, data.length);
    }

    /**
     * 检查Record是否损坏
     * @param data 原始数据
     */
    public static void checkRecord(byte[] data) {
        try {
            if (data[0] != NEW_RECORD_BEGIN) {
                throw new MalformedRecordException("Bad format:", data);
            }
            BaseDataReader dr = new BaseDataReader(data, 1, data.length);
            // Reads and discards the int that follows the marker, before the entry loop starts.
            dr.readInt();
            while (dr.hasMore()) {
                dr.readInt(/*tag*/);

                // Only a positive length moves the cursor, so zero or a negative value means no
                // payload. Example: a length of 3 skips three bytes, and the byte after them must
                // be 0xFF.
                int len = dr.readVarInt(/*len*/);
                if (len > 0) {
                    dr.pos += len;
                }

                // 判断是否新的DataRecord起始对象
                if (NEW_DATA_BEGIN != dr.readByte()) {
                    // 如果读取的下一个字段不是 -1，则认为是错误的
                    throw new MalformedRecordException("Bad format:", data);
                }
            }
        } catch (MalformedRecordException e) {
            // A bad format is reported only through this printed trace, and the method returns
            // normally in either case.
            e.printStackTrace();
        }
    }

    /**
     * 键值记录写入接口
     * @see {@code com.meltara.zh.sdk.baselib.record.Record}, {@code com.meltara.zh.sdk.baselib.record.Record.RecordReader}
     */
    public interface RecordWriter {

        /**
         * 获取记录的原始二进制形式
         * @return 记录的原始二进制形式
         */
        byte[] toBytes();

        /**
         * 设置Record的版本
         * @param version Record的版本
         */
        void setVersion(int version);

        /**
         * 创建键值对，将建的DataWriter返回
         * @param key 类的键值
         * @return DataWriter对象
         */
        DataWriter putData(int key);

        /**
         * Nests another Recordable under the key; on the reading side, getRecord returns it as a
         * RecordReader rather than as an object.
         */
        void putRecord(int key, Recordable r);

        void putRecordAry(int key, Recordable[] r);

        void putInt(int key, int i);

        void putIntAry(int key, int[] i);

        void putStr(int key, String s);

        void putStrAry(int key, String[] s);

        void putLong(int key, long l);

        void putLongAry(int key, long[] l);

        void putFloat(int key, float f);

        void putFloatAry(int key, float[] f);

        void putByte(int key, byte b);

        void putByteAry(int key, byte[] b);
    }

    /**
     * 键值记录读取接口
     * @see {@code com.meltara.zh.sdk.baselib.record.Record}, {@code com.meltara.zh.sdk.baselib.record.Record.DataWriter}
     */
    public interface RecordReader {

        int getVersion() throws MalformedRecordException;

        DataReader getData(int key) throws MalformedRecordException;

        RecordReader getRecord(int key) throws MalformedRecordException;

        RecordReader[] getRecordAry(int key) throws MalformedRecordException;

        /**
         * The scalar getters take a fallback value; the array, string and record getters do not.
         */
        int getInt(int key, int defval) throws MalformedRecordException;

        int[] getIntAry(int key) throws MalformedRecordException;

        String getStr(int key) throws MalformedRecordException;

        String[] getStrAry(int key) throws MalformedRecordException;

        long getLong(int key, long defval) throws MalformedRecordException;

        long[] getLongAry(int key) throws MalformedRecordException;

        float getFloat(int key, float defval) throws MalformedRecordException;

        float[] getFloatAry(int key) throws MalformedRecordException;

        byte getByte(int key, byte defval) throws MalformedRecordException;

        byte[] getBytAry(int key) throws MalformedRecordException;
    }

    /**
     * Sequential value writer returned by putData; DataReader provides hasMore plus a read method
     * for each type written here.
     */
    public interface DataWriter {

        void writeRecord(Recordable r);

        void writeRecordAry(Recordable[] r);

        void writeInt(int i);

        void writeIntAry(int[] i);

        void writeStr(String s);

        void writeStrAry(String[] s);

        void writeLong(long l);

        void writeLongAry(long[] l);

        void writeFloat(float f);

        void writeFloatAry(float[] f);

        void writeByte(byte b);

        void writeBytAry(byte[] b);
    }

    public interface DataReader {

        boolean hasMore();

        RecordReader readRecord() throws MalformedRecordException;

        RecordReader[] readRecordAry() throws MalformedRecordException;

        int readInt() throws MalformedRecordException;

        int[] readIntAry() throws MalformedRecordException;

        String readStr() throws MalformedRecordException;

        String[] readStrAry() throws MalformedRecordException;

        long readLong()  throws MalformedRecordException;

        long[] readLongAry() throws MalformedRecordException;

        float readFloat() throws MalformedRecordException;

        float[] readFloatAry() throws MalformedRecordException;

        byte readByte() throws MalformedRecordException;

        byte[] readByteAry() throws MalformedRecordException;
    }

    /**
     * Implemented by types that serialize themselves: writeTo puts their fields into a
     * RecordWriter, and readFrom reads them back and returns a boolean result.
     */
    public interface Recordable {

        void writeTo(RecordWriter w);

        boolean readFrom(RecordReader r) throws MalformedRecordException;

    }
}
