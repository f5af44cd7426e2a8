package com.meltara.zh.sdk.baselib.cinmessage;

import java.nio.charset.StandardCharsets;

/**
 * One body: a header of type 0xFF (CinHeaderType.Body) whose value may be up to 65535 bytes and
 * may be null. The value can be replaced in place, as message encryption does.
 */
public class CinBody extends CinHeader {

    /**
     * The array is kept, not copied; null stays null.
     */
    public CinBody(byte[] value) {
        super(CinHeaderType.Body);
        _value = value;
    }

    /**
     * UTF-8 bytes of the string; a null string gives a null value.
     */
    public CinBody(String value) {
        this(value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    public void setValue(byte[] value) {
        _value = value;
    }

    /**
     * A copy with its own value array.
     */
    @Override
    public CinBody copy() {
        return new CinBody(_value == null ? null : _value.clone());
    }

    /**
     * The text is printed only while CinParserConfig.printBody() is on; otherwise the length.
     */
    @Override
    public String toString() {
        if (CinParserConfig.printBody()) {
            return "Body : " + getString() + "\r\n";
        }
        return "Body : [" + getValueLength() + " bytes]\r\n";
    }

    public String toHexString() {
        return "Body : 0x" + getHexString() + "\r\n";
    }
}
