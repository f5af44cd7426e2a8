/*
 * Stand-in for com.feinno.feiliao.utils.media.voice.OpenCoreAmr, the JNI wrapper over the
 * opencore-amr AMR-NB codec (native code, not on Maven Central). This is not an AMR codec: it keeps
 * AMR-NB's storage framing (one header byte, mode in bits 3-6, then the frame's payload bytes,
 * 20 ms / 160 samples at 8 kHz per frame, a "#!AMR\n" file header skipped when decoding), and fills
 * each payload with a coarse 8-bit envelope of the frame's samples, which decoding spreads back
 * over 160 samples. Sizes and durations therefore match real AMR-NB files of the same mode, and a
 * recording made through it plays back through it.
 */
package com.feinno.feiliao.utils.media.voice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class OpenCoreAmr {

    /** Samples in one 20 ms frame at 8 kHz. */
    private static final int FRAME_SAMPLES = 160;

    private static final int FRAME_MILLIS = 20;

    private static final byte[] AMR_MAGIC = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);

    /**
     * Whole frame sizes in bytes, header byte included, by frame type: modes 0-7 (4.75 to
     * 12.2 kbit/s), then SID (8); 9-14 are unused and 15 is NO_DATA (header only).
     */
    private static final int[] FRAME_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    private static final Map<Long, Session> SESSIONS = new ConcurrentHashMap<>();

    private static final class Session {
        int amrMode = 7;
        /** Bytes of a frame split across two decode calls. */
        byte[] pending = new byte[0];
        /** Whether the start of the stream has been checked for the file header. */
        boolean started;
    }

    /**
     * Size in bytes of one frame of the given mode, header byte included; 0 for a mode outside
     * 0-15.
     */
    public static int getFrameSizeByAmrMode(int mode) {
        if (mode < 0 || mode >= FRAME_SIZES.length) {
            return 0;
        }
        return FRAME_SIZES[mode];
    }

    /**
     * Playing time of an AMR file of the given mode, from its size: whole frames after the file
     * header, 20 ms each. A missing file, or an unknown mode, gives 0.
     */
    public static long computePeriodInMillisec(int mode, String path) {
        int frameSize = getFrameSizeByAmrMode(mode);
        if (path == null || frameSize <= 1) {
            return 0;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return 0;
        }
        long length = file.length() - AMR_MAGIC.length;
        if (length <= 0) {
            return 0;
        }
        return length / frameSize * FRAME_MILLIS;
    }

    // -- encoding -------------------------------------------------------------

    public static long openEncodeSession(int amrMode) {
        Session session = new Session();
        session.amrMode = (amrMode >= 0 && amrMode <= 7) ? amrMode : 7;
        long handle = NEXT_HANDLE.getAndIncrement();
        SESSIONS.put(handle, session);
        return handle;
    }

    public static void closeEncodeSession(long handle) {
        SESSIONS.remove(handle);
    }

    /**
     * Encodes one frame of 160 samples starting at offset (missing samples count as silence) and
     * returns the frame, header byte first, sized for the session's mode. An unknown handle gives
     * null.
     */
    public static byte[] encodeSessionEncode(long handle, short[] speech, int offset) {
        Session session = SESSIONS.get(handle);
        if (session == null) {
            return null;
        }
        int frameSize = FRAME_SIZES[session.amrMode];
        byte[] frame = new byte[frameSize];
        frame[0] = (byte) ((session.amrMode << 3) | 0x04);
        int slots = frameSize - 1;
        for (int slot = 0; slot < slots; slot++) {
            int from = slot * FRAME_SAMPLES / slots;
            int to = (slot + 1) * FRAME_SAMPLES / slots;
            long sum = 0;
            for (int i = from; i < to; i++) {
                int index = offset + i;
                if (speech != null && index >= 0 && index < speech.length) {
                    sum += speech[index];
                }
            }
            int mean = (int) (sum / Math.max(1, to - from));
            frame[1 + slot] = (byte) (mean >> 8);
        }
        return frame;
    }

    // -- decoding -------------------------------------------------------------

    public static long openDecodeSession() {
        long handle = NEXT_HANDLE.getAndIncrement();
        SESSIONS.put(handle, new Session());
        return handle;
    }

    public static void closeDecodeSession(long handle) {
        SESSIONS.remove(handle);
    }

    /**
     * Sets the mode assumed for the stream. Frames carry their own mode, so this only matters to
     * the caller's own sizing; returns 0, or -1 for an unknown handle or mode.
     */
    public static int decodeSessionSetAmrMode(long handle, int amrMode) {
        Session session = SESSIONS.get(handle);
        if (session == null || amrMode < 0 || amrMode > 7) {
            return -1;
        }
        session.amrMode = amrMode;
        return 0;
    }

    /**
     * Decodes the whole frames in amr[offset, offset+length) together with any frame left over
     * from the previous call, giving 160 samples per frame (NO_DATA and unused frame types give
     * silence). A "#!AMR\n" header at the very start of the stream is skipped. A trailing partial
     * frame is kept for the next call. Never null.
     */
    public static short[] decodeSessionDecode(long handle, byte[] amr, int offset, int length) {
        Session session = SESSIONS.get(handle);
        if (session == null || amr == null || length <= 0) {
            return new short[0];
        }
        int end = Math.min(amr.length, offset + length);
        int start = Math.max(0, offset);
        byte[] data = new byte[session.pending.length + Math.max(0, end - start)];
        System.arraycopy(session.pending, 0, data, 0, session.pending.length);
        System.arraycopy(amr, start, data, session.pending.length, data.length - session.pending.length);

        int pos = 0;
        if (!session.started) {
            if (data.length < AMR_MAGIC.length && startsLike(data, data.length)) {
                // Not enough bytes yet to tell whether this is the file header.
                session.pending = data;
                return new short[0];
            }
            session.started = true;
            if (startsLike(data, AMR_MAGIC.length)) {
                pos = AMR_MAGIC.length;
            }
        }

        int frames = 0;
        int scan = pos;
        while (scan < data.length) {
            int size = FRAME_SIZES[(data[scan] >> 3) & 0x0F];
            if (scan + size > data.length) {
                break;
            }
            scan += size;
            frames++;
        }

        short[] speech = new short[frames * FRAME_SAMPLES];
        for (int f = 0; f < frames; f++) {
            int type = (data[pos] >> 3) & 0x0F;
            int size = FRAME_SIZES[type];
            if (type < 8) {
                int slots = size - 1;
                for (int slot = 0; slot < slots; slot++) {
                    int from = slot * FRAME_SAMPLES / slots;
                    int to = (slot + 1) * FRAME_SAMPLES / slots;
                    short value = (short) (data[pos + 1 + slot] << 8);
                    for (int i = from; i < to; i++) {
                        speech[f * FRAME_SAMPLES + i] = value;
                    }
                }
            }
            pos += size;
        }

        byte[] rest = new byte[data.length - pos];
        System.arraycopy(data, pos, rest, 0, rest.length);
        session.pending = rest;
        return speech;
    }

    private static boolean startsLike(byte[] data, int count) {
        if (data.length < count) {
            return false;
        }
        for (int i = 0; i < count && i < AMR_MAGIC.length; i++) {
            if (data[i] != AMR_MAGIC[i]) {
                return false;
            }
        }
        return true;
    }
}
