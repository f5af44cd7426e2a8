/*
 * Tests the CIN binary message codec without Android. sample builds a request with repeated and
 * typed headers (byte, long, hex id, text) and three bodies: one of 65535 bytes, and one that is
 * itself an encoded CinMessage. assertSame compares messages by method, by header values per type
 * regardless of order, and by bodies in order. The tests run whole buffers through
 * CinMessageReader.parse and slices through the stateful CinMessageParser. They check rejection of
 * truncated, padded, zero-method and oversized input, round trips of header numbers at each byte
 * length, and that sealed bodies open only with the same token, uuid and cipher type.
 */
package com.meltara.zh.sdk.baselib.cinmessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The CIN codec on a plain JVM: framing both ways, the stream parser, numbers, body encryption.
 */
public class CinCodecTest {

    /**
     * Two headers share type 23, so getStringHeader must pick one ("名字") while getHeaders(23)
     * returns both. The 65535-byte body spans several 8192-byte reads in the stream test.
     */
    private static CinRequest sample() {
        CinRequest request = new CinRequest((byte) 2);
        // The event byte 0xA3 reads back unsigned, which is why readerRoundTrip expects getEvent()
        // to be 163.
        request.addHeader(new CinHeader((byte) 13, (byte) 0xA3));
        request.addHeader(new CinHeader((byte) 2, 100000001L));
        request.addHeader(new CinHeader((byte) 5, CinHelper.toByteArray(CinHelper.getHexUUID())));
        request.addHeader(new CinHeader((byte) 23, "名字"));
        request.addHeader(new CinHeader((byte) 23, "second"));
        request.addBody(new CinBody("hello 你好"));
        byte[] big = new byte[65535];
        Arrays.fill(big, (byte) 7);
        request.addBody(new CinBody(big));
        CinMessage inner = new CinMessage((byte) 1);
        inner.addHeader(new CinHeader((byte) 18, 42L));
        request.addBody(new CinBody(inner.toBytes()));
        return request;
    }

    /**
     * Header order is not compared: any header of the same type with equal bytes counts as found.
     * Duplicates of type 23 therefore pass in either order, and the size check is what rules out
     * extra headers.
     */
    private static void assertSame(CinMessage expected, CinMessage actual) {
        assertEquals(expected.getMethod(), actual.getMethod());
        assertEquals(expected.getHeaders().size(), actual.getHeaders().size());
        for (CinHeader h : expected.getHeaders()) {
            List<CinHeader> got = actual.getHeaders(h.getType());
            boolean found = false;
            for (CinHeader g : got) {
                found |= Arrays.equals(h.getValue(), g.getValue());
            }
            assertTrue("header " + h.getType(), found);
        }
        assertEquals(expected.getBodys().size(), actual.getBodys().size());
        for (int i = 0; i < expected.getBodys().size(); i++) {
            assertArrayEquals(expected.getBody(i).getValue(), actual.getBody(i).getValue());
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    @Test
    public void readerRoundTrip() {
        CinRequest request = sample();
        CinMessage parsed = CinMessageReader.parse(request.toBytes());
        assertTrue(parsed instanceof CinRequest);
        assertSame(request, parsed);
        assertEquals(163L, parsed.getEvent());
        assertEquals("名字", parsed.getStringHeader((byte) 23, null));
        assertEquals(request.getHexStrHeader((byte) 5, null), parsed.getHexStrHeader((byte) 5, null));
        // The third body is a serialized CinMessage with method 1. findByMethod locates it, and
        // its type-18 header must decode back to 42.
        assertEquals(42L, parsed.findByMethod((byte) 1).getLong((byte) 18));
        assertEquals(request.getKey(), parsed.getKey());

        // The response adds an empty body, so a zero-length body must also survive framing.
        CinResponse response = new CinResponse(request, (byte) 0xB2);
        response.addBody(new CinBody(new byte[0]));
        CinMessage parsedResponse = CinMessageReader.parse(response.toBytes());
        assertTrue(parsedResponse instanceof CinResponse);
        assertSame(response, parsedResponse);
        // The response code 0xB2 passed to the constructor must still be recognized after parsing.
        assertTrue(((CinResponse) parsedResponse).isResponseCode((byte) 0xB2));
    }

    @Test
    public void streamParserInPieces() throws Exception {
        CinMessage first = sample();
        CinResponse second = new CinResponse(sample());
        second.addHeader(new CinHeader((byte) 12, 120L));
        second.addBody(new CinBody("tail"));
        byte[] a = first.toBytes();
        byte[] b = second.toBytes();
        // The stream is request, response, request. The third copy of a checks that state left
        // over from the first two messages does not affect the next one.
        byte[] all = concat(concat(a, b), a);

        // Cut inside the value of the 3rd header, inside the big body, and one read holding the
        // end of the first message and all of the second.
        int[] cuts = {5, 40, 3000, 60000, a.length - 10, a.length + b.length + 1, all.length};
        CinMessageParser parser = new CinMessageParser();
        List<CinMessage> got = new ArrayList<>();
        int from = 0;
        // The cuts are cumulative end offsets into all, and each span between cuts is fed in reads
        // of at most 8192 bytes. For example, the span from 60000 to a.length - 10 goes in as full
        // 8192-byte pieces and then one shorter piece.
        for (int cut : cuts) {
            // Each call gets a fresh array and a count equal to its length. A message is returned
            // only once it is complete, so most calls add nothing.
            for (int pos = from; pos < cut; pos += 8192) {
                int count = Math.min(8192, cut - pos);
                got.addAll(parser.parse(Arrays.copyOfRange(all, pos, pos + count), count));
            }
            from = cut;
        }
        // Exactly three messages in order means nothing was emitted early and no bytes were lost
        // at any cut.
        assertEquals(3, got.size());
        assertTrue(got.get(0) instanceof CinRequest);
        assertTrue(got.get(1) instanceof CinResponse);
        assertSame(first, got.get(0));
        assertSame(second, got.get(1));
        assertSame(first, got.get(2));

        // Two whole messages in a single read.
        byte[] two = concat(b, b);
        // A single call holding both copies of b must return two messages, so the parser keeps
        // reading after the first message in a buffer.
        LinkedList<CinMessage> both = new CinMessageParser().parse(two, two.length);
        assertEquals(2, both.size());
    }

    @Test
    public void badOrOversizedInputRefused() throws Exception {
        byte[] bytes = sample().toBytes();
        // The whole-buffer reader returns null rather than throwing in each case: null, empty, one
        // byte short, one trailing byte too many, and a zero method byte.
        assertNull(CinMessageReader.parse(null));
        assertNull(CinMessageReader.parse(new byte[0]));
        assertNull(CinMessageReader.parse(Arrays.copyOf(bytes, bytes.length - 1)));
        assertNull(CinMessageReader.parse(concat(bytes, new byte[]{1})));
        assertNull(CinMessageReader.parse(new byte[]{0, 0}));
        // A plain-text body is not an embedded message, so parseMsgFromBody gives null.
        assertNull(CinHelper.parseMsgFromBody(new CinBody("plain text")));

        try {
            // Unlike CinMessageReader, the stream parser reports a zero method byte by throwing
            // CinParseException.
            new CinMessageParser().parse(new byte[]{0, 0}, 2);
            fail("method byte 0 accepted");
        } catch (CinParseException expected) {
        }

        // 33 bodies of 65535 bytes and no end byte: more than 2 MiB, refused before it ends.
        byte[] huge = new byte[1 + 33 * 65538];
        // Method byte 2 first, then 33 frames of 65538 bytes, each starting with three 0xFF bytes;
        // the buffer is 1 + 33 × 65538 = 2,162,755 bytes.
        huge[0] = 2;
        for (int frame = 1; frame < huge.length; frame += 65538) {
            huge[frame] = (byte) 0xFF;
            huge[frame + 1] = (byte) 0xFF;
            huge[frame + 2] = (byte) 0xFF;
        }
        CinMessageParser parser = new CinMessageParser();
        int sent = 0;
        try {
            for (; sent < huge.length; sent += 8192) {
                int count = Math.min(8192, huge.length - sent);
                // Every slice must yield nothing until the parser throws. The offset of the slice
                // that triggered the exception must not exceed getMaxMessageSize, so the limit is
                // applied while reading rather than after the whole message arrives.
                assertTrue(parser.parse(Arrays.copyOfRange(huge, sent, sent + count), count).isEmpty());
            }
            fail("oversized message accepted");
        } catch (CinParseException expected) {
            assertTrue(sent <= CinParserConfig.getMaxMessageSize());
        }
        // After refusing, the parser starts afresh.
        byte[] ok = sample().toBytes();
        // The same parser instance then parses a complete sample into one message, so the refused
        // bytes were discarded.
        assertEquals(1, parser.parse(ok, ok.length).size());
    }

    @Test
    public void headerNumbersRoundTrip() {
        // Each value is paired with its encoded length in lengths. Zero takes 0 bytes, values up
        // to 0xFF take 1, and each further byte of magnitude adds one. Long.MAX_VALUE and -1 use
        // all 8, and 0x123456789A needs 5.
        long[] values = {0L, 0x7FL, 0x81L, 0xFFL, 0x1234L, 0xFFFFFFL, 0x80000000L, 0x123456789AL,
                0xFFFFFFFFFFFFL, 0x7FFFFFFFFFFFFFL, Long.MAX_VALUE, -1L};
        int[] lengths = {0, 1, 1, 1, 2, 3, 4, 5, 6, 7, 8, 8};
        CinRequest request = new CinRequest((byte) 1);
        for (int i = 0; i < values.length; i++) {
            // Types 30 to 41 keep the headers distinct, so each value can be read back by its own
            // type.
            CinHeader header = new CinHeader((byte) (30 + i), values[i]);
            assertEquals(lengths[i], header.getValueLength());
            request.addHeader(header);
        }
        CinMessage parsed = CinMessageReader.parse(request.toBytes());
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], parsed.getLong((byte) (30 + i)));
        }
        // A raw byte reads unsigned, and hex ids keep their letter case both ways.
        assertEquals(129L, new CinHeader((byte) 13, (byte) 0x81).getInt64());
        String id = CinHelper.getHexUUID();
        assertEquals(id, new CinHeader((byte) 5, CinHelper.toByteArray(id)).getHexString());
        byte[] raw = "any bytes / with + signs".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(raw, CinBase64.decode(CinBase64.encode(raw)));
        // CinBase64 must produce the same text as java.util.Base64's standard encoder for this
        // input.
        assertEquals(java.util.Base64.getEncoder().encodeToString(raw), CinBase64.encode(raw));
    }

    @Test
    public void bodyEncryptionNeedsTheToken() {
        // The two tokens differ only in their last byte.
        byte[] token = CinHelper.toByteArray("00112233445566778899AABBCCDDEEFF");
        byte[] otherToken = CinHelper.toByteArray("00112233445566778899AABBCCDDEEFE");
        byte[] uuid = CinHelper.getUUID();
        byte[] text = "秘密 message".getBytes(StandardCharsets.UTF_8);
        // For every cipher type, the sealed bytes differ from the input and the same token and
        // uuid restore them. A wrong token, a fresh uuid or a null token makes getDecodeToken
        // return null.
        for (CinHelper.MESSAGE_ENC_TYPE type : CinHelper.MESSAGE_ENC_TYPE.values()) {
            byte[] sealed = CinHelper.getEncodeToken(text, token, uuid, type);
            assertTrue(!Arrays.equals(text, sealed));
            assertArrayEquals(text, CinHelper.getDecodeToken(sealed, token, uuid, type));
            assertNull(CinHelper.getDecodeToken(sealed, otherToken, uuid, type));
            assertNull(CinHelper.getDecodeToken(sealed, token, CinHelper.getUUID(), type));
            assertNull(CinHelper.getDecodeToken(sealed, null, uuid, type));
        }
        byte[] aes = CinHelper.getEncodeToken(text, token, uuid, CinHelper.MESSAGE_ENC_TYPE.AES);
        // AES output does not open as SMS4, even with the right token and uuid.
        assertNull(CinHelper.getDecodeToken(aes, token, uuid, CinHelper.MESSAGE_ENC_TYPE.SMS4));
        // The hidden database key is never decoded.
        assertNull(CinHelper.aesDecryptDoFinal(new byte[16], new byte[16]));
    }

    @Test
    public void hashMapWalkSurvivesRemoval() {
        CinHashMap<String, Integer> map = new CinHashMap<>();
        for (int i = 0; i < 5; i++) {
            map.add("k" + i, i);
        }
        // linkedListMoveToHead resets the walk, and linkedListGet returns the next value or null
        // at the end.
        map.linkedListMoveToHead();
        List<Integer> seen = new ArrayList<>();
        Integer v;
        while ((v = map.linkedListGet()) != null) {
            seen.add(v);
            // Removing the current entry keeps the walk going. At value 1, k2 is removed ahead of
            // the cursor and k9 is added, so k2 is skipped and k9 is still visited, giving 0, 1,
            // 3, 4, 9.
            map.remove("k" + v);
            if (v == 1) {
                map.remove("k2");
                map.add("k9", 9);
            }
        }
        assertEquals(Arrays.asList(0, 1, 3, 4, 9), seen);
        // A length of 0 shows that every entry, k9 included, was removed inside the loop.
        assertEquals(0, map.length());
        assertNull(map.get("k0"));
    }
}
