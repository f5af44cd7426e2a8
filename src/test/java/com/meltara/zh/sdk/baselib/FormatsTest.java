/*
 * Covers two serialization paths. The record test fills a ZHConfig with edge values: non-ASCII
 * text, negative ints, Long.MIN_VALUE, Integer.MAX_VALUE and a Class. It writes them with a Record
 * writer marked version 3, reads them into a fresh config and checks every field. It then checks
 * that a truncated buffer and a wrongly typed entry both raise MalformedRecordException. The gson
 * test parses messy bill JSON, checks the repaired bean with assertBill, and confirms that the
 * same values survive a record round trip and a gson re-serialization.
 */
package com.meltara.zh.sdk.baselib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.meltara.zh.sdk.baselib.api.ZHEnvironment;
import com.meltara.zh.sdk.baselib.gson.GSON;
import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.frame.EmotionConfig;
import com.meltara.zh.sdk.frame.NotificationConfig;
import com.meltara.zh.sdk.frame.ZHConfig;
import com.meltara.zh.sdk.im.logic.black.service.message.model.BillNotifyContent;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.BillPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The SDK's data formats: tagged records and the lenient gson adapters on the bill beans.
 */
@RunWith(RobolectricTestRunner.class)
public class FormatsTest {

    @Test
    public void recordRoundTripAndMalformedInput() throws Exception {
        ZHConfig config = new ZHConfig();
        config.channel = "渠道-01";
        config.environment = ZHEnvironment.DMZ_UAT;
        config.notifyConfig = new NotificationConfig();
        config.notifyConfig.notifyName = "app";
        config.notifyConfig.notifyIcon = -7;
        config.notifyConfig.entrance = Activity.class;
        config.notifyConfig.isVibrate = true;
        config.notifyConfig.isRing = false;
        config.notifyConfig.dndStart = Long.MIN_VALUE;
        config.notifyConfig.dndInterval = 3_600_000L;
        config.emotionConfig = new EmotionConfig();
        config.emotionConfig.emotionResIds = new int[]{1, -2, Integer.MAX_VALUE};
        config.functionProfile.isSyncRead = true;
        config.isLogged = true;
        Record.RecordWriter writer = Record.getWriter();
        config.writeTo(writer);
        // The version is set after writeTo and before toBytes, and the reader must hand back the
        // same 3 from getVersion.
        writer.setVersion(3);
        byte[] bytes = writer.toBytes();

        ZHConfig back = new ZHConfig();
        Record.RecordReader reader = Record.getReader(bytes);
        back.readFrom(reader);
        assertEquals(3, reader.getVersion());
        assertEquals("渠道-01", back.channel);
        assertEquals(ZHEnvironment.DMZ_UAT, back.environment);
        assertEquals("app", back.notifyConfig.notifyName);
        assertEquals(-7, back.notifyConfig.notifyIcon);
        assertEquals(Activity.class, back.notifyConfig.entrance);
        assertTrue(back.notifyConfig.isVibrate);
        assertFalse(back.notifyConfig.isRing);
        assertEquals(Long.MIN_VALUE, back.notifyConfig.dndStart);
        assertEquals(3_600_000L, back.notifyConfig.dndInterval);
        assertArrayEquals(new int[]{1, -2, Integer.MAX_VALUE}, back.emotionConfig.emotionResIds);
        assertTrue(back.functionProfile.isSyncRead);
        // Fields the test never set come back at their defaults: false for isNotifyMute, null for
        // pushConfig and storageRootPath.
        assertFalse(back.functionProfile.isNotifyMute);
        assertNull(back.pushConfig);
        assertNull(back.storageRootPath);
        assertTrue(back.isLogged);

        // Cut before the last entry's end marker, or a string where a byte is read.
        Record.RecordWriter wrongType = Record.getWriter();
        // This record holds a single entry, tag 1 with a string value, so ZHConfig.readFrom meets
        // a value of the wrong kind.
        wrongType.putStr(1, "ST");
        // Both buffers are checked: the valid config minus its final byte, and the wrongly typed
        // record. Reaching fail would mean readFrom accepted bad input instead of throwing
        // MalformedRecordException.
        for (byte[] bad : new byte[][]{Arrays.copyOf(bytes, bytes.length - 1), wrongType.toBytes()}) {
            try {
                new ZHConfig().readFrom(Record.getReader(bad));
                fail("malformed record read");
            } catch (MalformedRecordException expected) {
            }
        }
    }

    /**
     * Pins the lenient parse results. The number 12.5 becomes the description "12.5". A title
     * without Color gets "#383838". The "bad" string in Trans is dropped, leaving 2 highlights:
     * the first with "#929292", the second keeping "#111111". A non-array Hyperlinks and a null
     * Banner both give empty lists, and the missing send time gives "". DetailLink's URL becomes
     * the first function button's url.
     */
    private static void assertBill(BillPayload bill) {
        assertEquals("12.5", bill.getDescription());
        assertEquals(2, bill.getTemplateType());
        assertEquals("T", bill.getTitle().getText());
        assertEquals("#383838", bill.getTitle().getColor());
        assertEquals(2, bill.getHighLightList().size());
        assertEquals("#929292", bill.getHighLightList().get(0).getColor());
        assertEquals("#111111", bill.getHighLightList().get(1).getColor());
        assertEquals("k", bill.getBillEntityPairList().get(0).getLeft().getText());
        assertEquals("v", bill.getBillEntityPairList().get(0).getRight().getText());
        assertTrue(bill.getHyperLinks().isEmpty());
        assertTrue(bill.getBanner().isEmpty());
        assertEquals("", bill.getSendTime());
        assertEquals("u", bill.getFuncBtnList().get(0).getUrl());
    }

    @Test
    public void gsonReadsBillJsonLenientlyAndStoresAsRecord() throws Exception {
        String json = "{\"Body\":{\"MsgTitle\":\"账单\",\"Description\":12.5,\"Content\":{"
                + "\"ShowArea\":{\"TemplateType\":2,\"Title\":{\"Text\":\"T\"},"
                + "\"Trans\":[{\"Text\":\"a\"},\"bad\",{\"Text\":\"b\",\"Color\":\"#111111\"}],"
                + "\"Detail\":[[{\"Text\":\"k\"},{\"Text\":\"v\"}]],\"Hyperlinks\":\"none\",\"Banner\":null},"
                + "\"DetailLink\":{\"Text\":\"more\",\"URL\":\"u\"},\"Extra\":[1]}}}";
        BillNotifyContent content = GSON.fromJson(json, BillNotifyContent.class);
        BillPayload bill = new BillPayload();
        // The payload gets both the raw JSON and the parsed tree. The stored copy below must pass
        // assertBill from the record bytes alone.
        bill.setBillJson(json);
        bill.setBillContent(content);
        assertBill(bill);

        // Stored as a record (version 3 keeps the parsed tree) and as JSON again.
        Record.RecordWriter writer = Record.getWriter();
        bill.writeTo(writer);
        BillPayload stored = new BillPayload();
        stored.readFrom(Record.getReader(writer.toBytes()));
        assertBill(stored);
        // Serializing the repaired bean and parsing it again must keep the title and put "b" at
        // index 1 of Trans. That shows the "bad" element was removed rather than kept as an empty
        // entry.
        BillNotifyContent again = GSON.fromJson(GSON.toJson(content), BillNotifyContent.class);
        assertEquals("账单", again.getBody().getMsgTitle());
        assertEquals("b", again.getBody().getContent().getShowArea().getTrans().get(1).getText());

        // Text that is no JSON object gives an empty bean whose getters give defaults, not null.
        BillNotifyContent none = GSON.fromJson("<html>", BillNotifyContent.class);
        // Each nested getter returns an empty object, list or "" instead of null, so the chained
        // calls on a non-JSON input do not throw.
        assertEquals("", none.getBody().getMsgTitle());
        assertTrue(none.getBody().getContent().getShowArea().getTrans().isEmpty());
    }
}
