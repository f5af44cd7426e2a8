/*
 * Wraps a bundle of forwarded messages, each paired with its sender's name, under a title and a
 * plain-text summary. The list comes from a MergeDetail through fromDetail, whose entries are
 * parsed by MessageParser, or from setMsgList, and both of these rebuild the summary with
 * getMergeMsgContent. Records keep title, summary and list in slots 0 to 2, and Parcels carry the
 * same three fields. In both cases the stored summary is read back as is, not recomputed.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.payloads;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.gson.GSON;
import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;
import com.meltara.zh.sdk.im.api.message.payloads.ICustomPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IImageTextEntity;
import com.meltara.zh.sdk.im.api.message.payloads.IImageTextPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IMergePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.MessageParser;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.protocol.message.model.MergeDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MergePayload extends Payload<MergeDetail> implements IMergePayload {

    private String title;
    private String summary;

    /**
     * Null until fromDetail, setMsgList, readFrom or readFromParcel fills it; writeTo stores a
     * null list as count -1, and an empty list as 0.
     */
    private List<MergedMessage> msgList;

    public MergePayload() {
    }

    /**
     * Builds the list in detail order, then the summary; detail.messages must be non-null, and
     * every parsed message must have a non-null payload, because getMergeMsgContent calls
     * getPayload on each.
     */
    @Override
    protected void fromDetail(MergeDetail detail) {
        this.title = detail.title;
        this.msgList = new ArrayList<>(detail.messages.size());
        MergedMessage message;
        for (MergeDetail.MergeMsgInfo msgInfo : detail.messages) {
            message = new MergedMessage();
            message.message = MessageParser.parseReceived(msgInfo.msg);
            message.senderName = msgInfo.senderName;
            msgList.add(message);
        }

        StringBuilder sb = getMergeMsgContent(msgList);
        this.summary = sb.toString();
    }

    /**
     * Needs a non-null msgList; the summary is not carried, since fromDetail rebuilds it from the
     * messages.
     */
    @Override
    protected MergeDetail toDetail() {
        MergeDetail md = new MergeDetail();
        md.title = this.title;
        md.messages = new ArrayList<>(this.msgList.size());
        MergeDetail.MergeMsgInfo mmi;
        for (MergedMessage message : this.msgList) {
            mmi = new MergeDetail.MergeMsgInfo();
            mmi.senderName = message.senderName;
            mmi.msg = MessageParser.format(message.message);
            md.messages.add(mmi);
        }
        return md;
    }

    @Override
    public int getType() {
        return 271;
    }

    /**
     * Slot 2 is one data block: an int count, then for each entry the sender name and the message
     * as a nested record. Every message must be a ZHMessage or the cast throws ClassCastException.
     */
    @Override
    public void writeTo(Record.RecordWriter writer) {
        writer.putStr(0, title);
        writer.putStr(1, summary);
        Record.DataWriter dataWriter = writer.putData(2);
        if (msgList != null) {
            dataWriter.writeInt(msgList.size());
            for (MergedMessage mm : msgList) {
                dataWriter.writeStr(mm.senderName);
                dataWriter.writeRecord((ZHMessage) mm.message);
            }
        } else {
            dataWriter.writeInt(-1);
        }
    }

    /**
     * Reads the layout writeTo produced, in the same order.
     */
    @Override
    public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
        this.title = reader.getStr(0);
        this.summary = reader.getStr(1);

        Record.DataReader dataReader = reader.getData(2);
        int msgCount = dataReader.readInt();

        // A negative count means the list was null when written; a list already held is then
        // emptied, and a null one stays null.
        if (msgCount >= 0) {
            msgList = new ArrayList<>(msgCount);
            MergedMessage mergedMessage;
            Record.RecordReader msgReader;
            ZHMessage message;
            while (msgCount-- > 0) {
                mergedMessage = new MergedMessage();
                mergedMessage.senderName = dataReader.readStr();

                msgReader = dataReader.readRecord();
                // An entry whose record is null is dropped after its sender name was read, so
                // count 3 with one null record yields 2 entries.
                if (msgReader != null) {
                    message = new ZHMessage();
                    message.readFrom(msgReader);
                    mergedMessage.message = message;
                    msgList.add(mergedMessage);
                }
            }
        } else if (msgList != null) {
            msgList.clear();
        }
        return false;
    }

    /**
     * Builds at most four summary lines, each "sender:" plus a short rendering picked by payload
     * type and ended by a newline; an empty list gives an empty string. For example, a type 256
     * message "hi" from A followed by an unhandled type from B gives the lines "A:hi" and "B:".
     */
    private StringBuilder getMergeMsgContent(List<MergedMessage> msgList) {
        StringBuilder sb = new StringBuilder();
        MergedMessage mm;
        IMsgPayload payload;
        IImageTextPayload itp;
        AtTextPayload atp;
        ICustomPayload customPayload;
        int count = 0;
        // 最多四行摘要
        for (int i = 0; i < msgList.size() && i < 4 && count < 4; i++) {
            mm = msgList.get(i);
            payload = mm.message.getPayload();
            // Marks where this message's line starts, so the image-text case can cut the prefix
            // just appended.
            int lineStart = sb.length();
            sb.append(mm.senderName).append(":");
            ++count;
            switch (payload.getType()) {
                case 256:
                    sb.append(((TextPayload) payload).getContent());
                    break;
                case 257:
                    sb.append("[图片]");
                    break;
                case 259:
                    // The entity loop stops once four lines are reached. For example, a text
                    // message (1 line) followed by an image-text message with 3 entries gives
                    // count 4 and ends the summary. With 5 entries it still stops at 4.
                    itp = (IImageTextPayload) payload;
                    // Removes the generic prefix and undoes its count, since each entity writes
                    // its own prefixed line.
                    sb.setLength(lineStart);
                    --count;    // 每个图文条目各占一行
                    for (IImageTextEntity ite : itp.getList()) {
                        if (count >= 4) {
                            break;
                        }
                        ++count;
                        sb.append(mm.senderName).append(":").append(ite.getTitle()).append("\n");
                    }
                    // Skips the shared newline, as each entity line ends with one; an entity list
                    // with no items leaves no line for this message.
                    continue;
                case 258:
                    sb.append("[语音]");
                    break;
                case 277:
                    sb.append("[视频]");
                    break;
                case 263:
                    atp = (AtTextPayload) payload;
                    sb.append(atp.getContent());
                    break;
                case 261:
                    sb.append("[个人名片]");
                    break;
                case 262:
                    sb.append("[公众号名片]");
                    break;
                case 272:
                    customPayload = (ICustomPayload) payload;
                    // Any other subtype leaves a bare "sender:" line.
                    if (customPayload.getSubType() == 4) {
                        Map customMap = null;
                        // Content that fails to parse is logged and the label gets an empty name;
                        // a parsed map without fileName appends the text null.
                        try {
                            customMap = GSON.global().fromJson(customPayload.getContent(), Map.class);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                        sb.append("[文件]" + (customMap == null ? "" : customMap.get("fileName")));
                    }
                    break;
                case 268:
                    PublicForwardPayload forward = (PublicForwardPayload) payload;
                    sb.append(forward.getTitle());
                    break;
                case 265:
                    WebLinkPayload web = (WebLinkPayload) payload;
                    sb.append(web.getTitle());
                    break;
                case 264:
                    FileLinkPayload file = (FileLinkPayload) payload;
                    sb.append(file.getTitle());
                    break;
                default:
                    break;

            }
            sb.append('\n');
        }
        return sb;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public List<MergedMessage> getMergedMsgList() {
        return msgList;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Overwritten whenever setMsgList or fromDetail recomputes the summary.
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * msgList must be non-null for the summary step; the list is kept by reference.
     */
    @Override
    public void setMsgList(List<MergedMessage> msgList) {
        this.msgList = msgList;

        StringBuilder sb = getMergeMsgContent(msgList);
        this.summary = sb.toString();
    }

    @Override
    protected void readFromParcel(Parcel in) {
        this.title = in.readString();
        this.summary = in.readString();
        this.msgList = in.readArrayList(ZHMessage.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeList(this.msgList);
    }

    /**
     * Creates an empty payload and fills it through readFromParcel.
     */
    public static final Parcelable.Creator<MergePayload> CREATOR = new Parcelable.Creator<MergePayload>() {

        @Override
        public MergePayload createFromParcel(Parcel source) {
            MergePayload instance = new MergePayload();
            instance.readFromParcel(source);
            return instance;
        }

        @Override
        public MergePayload[] newArray(int size) {
            return new MergePayload[size];
        }
    };
}
