/*
 * Inflates gzip-compressed byte arrays, either to raw bytes or to text in a named charset, and
 * declares a numeric code that tells plain payloads from gzip ones. The text overload screens out
 * null or empty input and then delegates to the byte overload.
 */
package com.meltara.zh.sdk.im.transport.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

public class GZip {

    public enum CompressStyle {
        DEFAULT(0),
        GZIP(1);

        private int value;

        public int getValue() {
            return this.value;
        }

        CompressStyle(int newValue) {
            this.value = newValue;
        }

    }

    /**
     * Any IOException, such as input that isn't valid gzip, is printed and yields the initial
     * empty array, because output is only replaced after a full read.
     */
    public static byte[] decompress(byte[] data) {
        byte[] output = new byte[0];
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPInputStream gunzip = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int offset = -1;
            // Reads at most 1024 bytes a pass until the stream reports its end.
            while ((offset = gunzip.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, offset);
            }
            gunzip.close();
            in.close();
            out.close();
            output = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output;
    }

    public static String decompress(byte[] data, String encoding) throws UnsupportedEncodingException {
        String output = "";
        if (data == null || data.length == 0) {
            return output;
        }
        output = new String(decompress(data), encoding);
        return output;
    }

}
