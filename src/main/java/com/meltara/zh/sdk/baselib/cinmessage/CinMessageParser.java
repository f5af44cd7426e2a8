package com.meltara.zh.sdk.baselib.cinmessage;

import java.util.LinkedList;

/**
 * Stream parser for one connection. Each call gets the bytes of one read; a message cut between
 * reads is kept until the rest comes, and one read may complete several messages.
 */
public class CinMessageParser {
    private byte[] _buffer;
    private int _length;
    /**
     * Offset, from the start of the held message, of the next frame not yet walked.
     */
    private int _scan;

    public static void initialize() {
        CinParserConfig.initialize();
    }

    public CinMessageParser() {
        _buffer = new byte[8192];
        _length = 0;
        _scan = 0;
    }

    /**
     * Takes the first count bytes of buf and returns the messages they complete, in order (an
     * empty list when none). A message that starts with a 0x00 method byte, or that is longer
     * than CinParserConfig.getMaxMessageSize(), throws CinParseException and drops all bytes held.
     */
    public LinkedList<CinMessage> parse(byte[] buf, int count) throws CinParseException {
        LinkedList<CinMessage> messages = new LinkedList<CinMessage>();
        if (buf == null || count <= 0) {
            return messages;
        }
        append(buf, count);
        int max = CinParserConfig.getMaxMessageSize();
        int start = 0;
        while (start < _length) {
            if (_scan == 0) {
                if (_buffer[start] == CinHeaderType.End) {
                    reset();
                    throw new CinParseException("invalid method byte 0");
                }
                _scan = 1;
            }
            int pos = start + _scan;
            int end = -1;
            while (pos < _length) {
                int next = CinMessageReader.nextFrame(_buffer, pos, _length);
                if (next < 0) {
                    break;
                }
                if (next - start > max) {
                    reset();
                    throw new CinParseException("message longer than " + max + " bytes");
                }
                if (next > _length) {
                    break;
                }
                if (_buffer[pos] == CinHeaderType.End) {
                    end = next;
                    break;
                }
                pos = next;
            }
            if (end < 0) {
                _scan = pos - start;
                break;
            }
            messages.add(CinMessageReader.read(_buffer, start, end));
            start = end;
            _scan = 0;
        }
        // Keep only the unfinished message, moved to the front.
        if (start > 0) {
            System.arraycopy(_buffer, start, _buffer, 0, _length - start);
            _length -= start;
        }
        return messages;
    }

    private void append(byte[] buf, int count) {
        if (_length + count > _buffer.length) {
            int size = _buffer.length;
            while (size < _length + count) {
                size *= 2;
            }
            byte[] bigger = new byte[size];
            System.arraycopy(_buffer, 0, bigger, 0, _length);
            _buffer = bigger;
        }
        System.arraycopy(buf, 0, _buffer, _length, count);
        _length += count;
    }

    private void reset() {
        _buffer = new byte[8192];
        _length = 0;
        _scan = 0;
    }
}
