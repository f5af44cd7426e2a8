package com.meltara.zh.sdk.baselib.cinmessage;

/**
 * Reads one whole message: the method byte, headers as type(1) len(1) value, bodies as
 * 0xFF lenLo lenHi value, then the 0x00 end byte, as CinMessage.toByteBuffer writes them.
 */
public class CinMessageReader {

    /**
     * Gives a CinRequest for a method below 0x80 and a CinResponse otherwise. Returns null when the
     * bytes are not exactly one message: empty, a 0x00 method byte, cut short, or with bytes left
     * after the end byte.
     */
    public static CinMessage parse(byte[] data) {
        if (data == null) {
            return null;
        }
        int end = findEnd(data, 0, data.length);
        if (end != data.length) {
            return null;
        }
        return read(data, 0, end);
    }

    /**
     * Walks the frames of the message starting at off and returns the offset just past its end
     * byte, or -1 when the bytes up to limit do not hold a whole message or the method byte is 0.
     */
    static int findEnd(byte[] data, int off, int limit) {
        if (off >= limit || data[off] == CinHeaderType.End) {
            return -1;
        }
        int pos = off + 1;
        while (pos < limit) {
            int next = nextFrame(data, pos, limit);
            if (next < 0 || next > limit) {
                return -1;
            }
            if (data[pos] == CinHeaderType.End) {
                return next;
            }
            pos = next;
        }
        return -1;
    }

    /**
     * The offset just past the frame at pos (pos + 1 for the end byte), -1 when its length bytes
     * are not all there yet, or a value past limit when its value is not all there yet.
     */
    static int nextFrame(byte[] data, int pos, int limit) {
        byte type = data[pos];
        if (type == CinHeaderType.End) {
            return pos + 1;
        }
        if (type == CinHeaderType.Body) {
            if (pos + 3 > limit) {
                return -1;
            }
            int len = (data[pos + 1] & 0xFF) | (data[pos + 2] & 0xFF) << 8;
            return pos + 3 + len;
        }
        if (pos + 2 > limit) {
            return -1;
        }
        return pos + 2 + (data[pos + 1] & 0xFF);
    }

    /**
     * Builds the message from data[off, end), which findEnd has checked.
     */
    static CinMessage read(byte[] data, int off, int end) {
        byte method = data[off];
        CinMessage msg = ((method | 0x7F) == 0x7F) ? new CinRequest(method) : new CinResponse(method);
        int pos = off + 1;
        while (pos < end) {
            byte type = data[pos];
            if (type == CinHeaderType.End) {
                break;
            }
            if (type == CinHeaderType.Body) {
                int len = (data[pos + 1] & 0xFF) | (data[pos + 2] & 0xFF) << 8;
                byte[] value = new byte[len];
                System.arraycopy(data, pos + 3, value, 0, len);
                msg.addBody(new CinBody(value));
                pos += 3 + len;
            } else {
                int len = data[pos + 1] & 0xFF;
                byte[] value = new byte[len];
                System.arraycopy(data, pos + 2, value, 0, len);
                msg.addHeader(new CinHeader(type, value));
                pos += 2 + len;
            }
        }
        return msg;
    }
}
