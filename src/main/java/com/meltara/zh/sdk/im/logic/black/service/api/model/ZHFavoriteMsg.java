/*
 * Holds one favorited chat message with its bookkeeping fields and converts it to and from CIN
 * message bytes. getValueBytes formats the ZHMessage into a CinRequest and adds a peer header.
 * Through addExternalAttachmentInfo it then adds a version header and extra headers that carry
 * attachment ids inside the message body; getUploadValueBytes builds the same request without
 * those extras. parseBytes reverses this by rebuilding the ZHMessage. If the version header reads
 * VERSION, it copies the stored ids back into attachments whose id is still empty; otherwise it
 * creates and persists fresh AttachmentInfo records and asks FavoriteService to update this
 * favorite. Merged messages are handled by recursing into each nested body, paired by index with
 * the merged message list.
 */
package com.meltara.zh.sdk.im.logic.black.service.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.ContextUtil;
import com.meltara.zh.sdk.baselib.utils.file.FileUtils;
import com.meltara.zh.sdk.baselib.utils.lang.ListUtils;
import com.meltara.zh.sdk.im.api.favorite.model.IFavoriteMsg;
import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;
import com.meltara.zh.sdk.im.api.message.payloads.ICustomPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IImageTextPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IMergePayload;
import com.meltara.zh.sdk.im.api.message.payloads.IPublicCardPayload;
import com.meltara.zh.sdk.im.api.message.payloads.ITextPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IUserCardPayload;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.FavoriteService;
import com.meltara.zh.sdk.im.logic.black.service.message.MessageParser;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImagePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImageTextEntity;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.MergePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.PublicForwardPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ShortVideoPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.VoicePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.WebLinkPayload;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.Msg;
import com.meltara.zh.sdk.im.protocol.message.MsgParser;
import com.meltara.zh.sdk.im.protocol.message.model.CardDetail;
import com.meltara.zh.sdk.im.utils.MsgUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Identity;
import org.meltara.zhaohu.godseye.annotation.Observable;

/**
 * An instance made with new starts with a null message until setMessage, parseBytes or the Parcel
 * creator fills it; getSize and parseExternalAttachmentInfo need it non-null.
 */
@Observable
public class ZHFavoriteMsg implements IFavoriteMsg {

    private String messageId;
    private long key;
    /**
     * Exposed twice: getStatus returns it as an int and getSyncStatus widens the same value to
     * long.
     */
    private int status;
    private long dateTime;
    private int syncServer;
    /**
     * Kept as the concrete ZHMessage because MessageParser.format and Parcel reading work on that
     * type; parseBytes replaces it.
     */
    private ZHMessage message;

    public void setId(String messageId) {
        this.messageId = messageId;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Casts to ZHMessage, so any other IMessage implementation throws ClassCastException here
     * rather than at a later use.
     */
    public void setMessage(IMessage message) {
        this.message = (ZHMessage) message;
    }

    public void setSyncServer(int syncServer) {
        this.syncServer = syncServer;
    }

    /**
     * Any exception while formatting is printed and the method returns null, as it also does when
     * no message is set.
     */
    @Darkness
    public byte[] getValueBytes() {
        byte[] bytes = null;
        if (this.message != null) {
            try {
                Msg msg = MessageParser.format(this.message);
                // Set on the Msg before MsgParser.format, since after that call the request is
                // already built from msg.
                msg.noEncrypt = true;

                CinRequest request = MsgParser.format(msg);
                // Header 1 records the conversation peer. For example, a group message from user A
                // in group G stores G, while a one-to-one message from A stores A.
                if (this.message.getTargetType() == MsgActorType.GROUP) {
                    request.addHeader(new CinHeader((byte) 1, this.message.getTargetId()));
                } else {
                    request.addHeader(new CinHeader((byte) 1, this.message.getSenderId()));
                }
                // Runs last so the version and attachment headers go onto a request that already
                // carries the peer header; it also rewrites the request body in place.
                addExternalAttachmentInfo(request, this.message.getPayload());

                bytes = request.toBytes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * Builds the same request as getValueBytes but without the version header or attachment-id
     * headers. It has no try block, so formatting errors propagate to the caller; it returns null
     * only when no message is set.
     */
    @Darkness
    public byte[] getUploadValueBytes() {
        byte[] bytes = null;
        if (this.message != null) {
            Msg msg = MessageParser.format(this.message);
            msg.noEncrypt = true;

            CinMessage cinMessage = MsgParser.format(msg);
            if (this.message.getTargetType() == MsgActorType.GROUP) {
                cinMessage.addHeader(new CinHeader((byte) 1, this.message.getTargetId()));
            } else {
                cinMessage.addHeader(new CinHeader((byte) 1, this.message.getSenderId()));
            }

            bytes = cinMessage.toBytes();
        }
        return bytes;
    }

    /**
     * Rebuilds message from stored bytes and then restores attachment ids from the extra headers.
     * Failures inside the try are logged, not thrown, and leave message as it was unless onMsg
     * already replaced it.
     */
    public void parseBytes(byte[] bytes) {
        // Runs outside the try, so an exception from CinMessageReader.parse reaches the caller
        // without being logged.
        final CinMessage cinMsg = CinMessageReader.parse(bytes);
        try {
            cinMsg.isCheck = false;

            MsgParser.parse(cinMsg, new MsgParser.MsgHandler() {
                @Override
                public void onMsg(Msg msg) {

                    // message must be assigned before parseExternalAttachmentInfo, which reads
                    // this.message.getPayload(). The raw cinMsg is passed there because the id
                    // headers live in its body, not in the parsed Msg.
                    message = MessageParser.parseReceived(msg);
                    parseExternalAttachmentInfo(cinMsg);
                }
            });
        } catch (Throwable e) {
            StringBuilder msgParseFail = new StringBuilder();
            // The log text opens with a tag saying verification failed for a CinException, or that
            // parsing failed for anything else. It then notes that favorite message data could not
            // be parsed and attaches the stack.
            if (e instanceof CinException) {
                msgParseFail.append("【消息校验失败】");
            } else {
                msgParseFail.append("【消息解析失败】");
            }
            msgParseFail.append("收藏模块消息数据解析发生异常");
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FAVORITE_SUBTYPE_MESSAGE_PARSE_WHEN_FAVORITE).content(msgParseFail.toString()).stack(e));
        }
    }

    @Override
    @Darkness
    @Identity
    public String getId() {
        return this.messageId;
    }

    @Override
    @Darkness
    public long getSyncStatus() {
        return this.status;
    }

    @Override
    @Darkness
    public ZHMessage getMsg() {
        return this.message;
    }

    @Override
    @Darkness
    public long getDateTime() {
        return this.dateTime;
    }

    @Darkness
    public long getKey() {
        return key;
    }

    @Darkness
    public int getStatus() {
        return status;
    }

    @Darkness
    public int getSyncServer() {
        return syncServer;
    }

    /**
     * Measures the favorite by payload type: text and custom content by encoded length, image,
     * voice and video by the attachment's recorded size, and cards by the length of a rebuilt card
     * body. Other types give 0, and message must be set.
     */
    @Override
    @Darkness
    public int getSize() {
        int size = 0;
        long tempSize = 0L;
        switch (this.message.getPayload().getType()) {
            case 256:
                // String.getBytes() uses the platform default charset, so this counts encoded
                // bytes, not characters; for example, two CJK characters count as 6 under UTF-8.
                size = ((ITextPayload) this.message.getPayload()).getContent().getBytes().length;
                break;
            case 257:
                // Uses the file attachment's size, not the thumb's or the origin's.
                tempSize = ((ImagePayload) this.message.getPayload()).getFile().getSize();
                // The narrowing cast keeps the low 32 bits of the long, so sizes above
                // Integer.MAX_VALUE wrap.
                size = (int) tempSize;
                break;
            case 258:
                tempSize = ((VoicePayload) this.message.getPayload()).getVoice().getSize();
                size = (int) tempSize;
                break;
            case 277:
                tempSize = ((ShortVideoPayload) this.message.getPayload()).getVideo().getSize();
                size = (int) tempSize;
                break;
            case 262:
                IPublicCardPayload send = (IPublicCardPayload) this.message.getPayload();
                // Only id and name go into the public card body and the other four fields are
                // empty, so the size is that of this minimal card.
                CinBody test = CardDetail.getCardBody(send.getPublicId(), send.getPublicName(), "",
                        "", "", "");
                size = test.getValue().length;
                break;
            case 261:
                IUserCardPayload userCardPayload = (IUserCardPayload) this.message.getPayload();
                // The user card body holds id, name, mobile, department and url, with one empty
                // field between department and url.
                CinBody cardbodys = CardDetail.getCardBody(userCardPayload.getUserId(), userCardPayload.getUserName(), userCardPayload.getMobile(), userCardPayload.getDepartment(), "", userCardPayload.getUrl());
                size = cardbodys.getValue().length;
                break;
            case 272:
                size = ((ICustomPayload) this.message.getPayload()).getContent().getBytes().length;
                break;
            default:
                break;
        }
        return size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // createFromParcel reads the fields in exactly this order; changing one side without the
        // other shifts every later value.
        parcel.writeString(this.messageId);
        parcel.writeLong(this.key);
        parcel.writeInt(this.status);
        parcel.writeLong(this.dateTime);
        parcel.writeInt(this.syncServer);
        parcel.writeParcelable(this.message, i);
    }

    /**
     * Restores an instance by reading in the order writeToParcel wrote; message comes back null if
     * it was written as null.
     */
    public static final Parcelable.Creator<ZHFavoriteMsg> CREATOR = new Parcelable.Creator<ZHFavoriteMsg>() {
        @Override
        public ZHFavoriteMsg createFromParcel(Parcel parcel) {
            ZHFavoriteMsg message = new ZHFavoriteMsg();
            message.messageId = parcel.readString();
            message.key = parcel.readLong();
            message.status = parcel.readInt();
            message.dateTime = parcel.readLong();
            message.syncServer = parcel.readInt();
            // ZHMessage's class loader is passed so that readParcelable can find that type's
            // CREATOR.
            message.message = parcel.readParcelable(ZHMessage.class.getClassLoader());
            return message;
        }

        @Override
        public ZHFavoriteMsg[] newArray(int i) {
            return new ZHFavoriteMsg[i];
        }
    };

    /**
     * The version header goes on the outer request, while the three attachment headers go on the
     * nested message inside its body. A parsed message whose version header is missing or differs
     * from VERSION is routed to parseOldVersion.
     */
    private static final byte FAV_HEADER_VERSION = -96;
    private static final String VERSION = "1";
    private static final byte FAV_ATTACHMENT_ORIGIN_ID = -93;
    private static final byte FAV_ATTACHMENT_FILE_ID = -94;
    private static final byte FAV_ATTACHMENT_THUMB_ID = -95;
    /**
     * Relative folder under ContextUtil.DirectoryBuilder.DIR_IMAGE; the paths built by
     * createAttachmentInfo and createAttachmentInfoForVideo point into it.
     */
    public static final String FAV_DIR = "favorite" + File.separator;

    // Stores the attachment ids as extra headers in the message body so they can be restored on parse
    private CinRequest addExternalAttachmentInfo(CinRequest cinRequest, IMsgPayload payload) {
        // Null input returns early with nothing added. Otherwise the version header is added
        // first, so even a request without subtype header 10 is tagged as the current version.
        if (cinRequest == null || payload == null) {
            return cinRequest;
        }

        cinRequest.addHeader(new CinHeader(FAV_HEADER_VERSION, VERSION));

        // The body holds a nested message, and headers added to this copy only take effect once it
        // is re-encoded into the body with setValue. The merge case reads the outer bodies
        // instead, but this copy must still parse for that branch to run.
        CinMessage cinMessage = CinHelper.parseMsgFromBody(cinRequest.getBody());
        if (!cinRequest.containsHeader((byte) 10)) {
            return cinRequest;
        }
        // This switch goes by subtype header 10, while parseCurrentVersion switches on payload
        // type. Each case casts payload directly, so a payload of another class throws
        // ClassCastException, which getValueBytes catches.
        long subType = cinRequest.getHeader((byte) 10).getInt64();
        switch ((int) subType) {
            case 0:
                ImagePayload imagePayload = (ImagePayload) payload;
                if (null == cinMessage) {
                    return cinRequest;
                }
                // Thumb, file and origin each get their own header code so parseCurrentVersion can
                // match them one to one; a null attachment leaves its header out.
                if (null != imagePayload.getThumb()) {
                    cinMessage.addHeader(new CinHeader(FAV_ATTACHMENT_THUMB_ID, imagePayload.getThumb().getId()));
                }
                if (null != imagePayload.getFile()) {
                    cinMessage.addHeader(new CinHeader(FAV_ATTACHMENT_FILE_ID, imagePayload.getFile().getId()));
                }
                if (null != imagePayload.getOrigin()) {
                    cinMessage.addHeader(new CinHeader(FAV_ATTACHMENT_ORIGIN_ID, imagePayload.getOrigin().getId()));
                }
                cinRequest.getBody().setValue(cinMessage.toBytes());
                break;
            case 1:
                VoicePayload voicePayload = (VoicePayload) payload;
                if (null == cinMessage) {
                    return cinRequest;
                }
                Attachment voice = voicePayload.getVoice();
                if (null != voice) {
                    cinMessage.addHeader(new CinHeader(FAV_ATTACHMENT_FILE_ID, voice.getId()));
                }
                cinRequest.getBody().setValue(cinMessage.toBytes());
                break;
            case 9:
                // Subtype 9 carries ids only when the payload type is 277, and other payloads
                // leave the body untouched. The video goes under the file header and getFile()
                // under the thumb header, mirroring parseCurrentVersion.
                if (payload.getType() == 277) {
                    ShortVideoPayload shortVideoPayload = (ShortVideoPayload) payload;
                    if (null == cinMessage) {
                        return cinRequest;
                    }
                    Attachment video = shortVideoPayload.getVideo();
                    if (null != video) {
                        cinMessage.addHeader(new CinHeader(FAV_ATTACHMENT_FILE_ID, video.getId()));
                    }
                    Attachment firstVideo = shortVideoPayload.getFile();
                    if (null != firstVideo) {
                        cinMessage.addHeader(new CinHeader(FAV_ATTACHMENT_THUMB_ID, firstVideo.getId()));
                    }
                    cinRequest.getBody().setValue(cinMessage.toBytes());
                }
                break;
            case 13:
                PublicForwardPayload publicForwardPayload = (PublicForwardPayload) payload;
                if (null == cinMessage) {
                    return cinRequest;
                }
                Attachment image = publicForwardPayload.getImage();
                if (null != image) {
                    cinMessage.addHeader(new CinHeader(FAV_ATTACHMENT_FILE_ID, image.getId()));
                }
                cinRequest.getBody().setValue(cinMessage.toBytes());
                break;
            case 12:
                IImageTextPayload imageTextPayload = (IImageTextPayload) payload;
                if (null == cinMessage) {
                    return cinRequest;
                }
                // The body is rewritten only when the list has entries. Entities without an image
                // add no header, which is why parseCurrentVersion advances its index only past
                // non-null images.
                if (!ListUtils.isNullorEmpty(imageTextPayload.getList())
                ) {
                    // Every entity image is added under the same file id header, in entity order.
                    for (ImageTextEntity entity : (List<ImageTextEntity>) (List) imageTextPayload.getList()) {
                        Attachment ta = entity.getImage();
                        if (null != ta) {
                            cinMessage.addHeader(new CinHeader(FAV_ATTACHMENT_FILE_ID, ta.getId()));
                        }
                    }
                    cinRequest.getBody().setValue(cinMessage.toBytes());
                }
                break;
            case 56:
                if (null == cinMessage) {
                    return cinRequest;
                }
                // The body is re-encoded even when the payload is not a WebLinkPayload; it then
                // gains no headers.
                if (payload instanceof WebLinkPayload) {
                    WebLinkPayload webPayload = (WebLinkPayload) payload;
                    Attachment webImage = webPayload.getImage();
                    if (null != webImage) {
                        cinMessage.addHeader(new CinHeader(FAV_ATTACHMENT_FILE_ID, webImage.getId()));
                    }
                }
                cinRequest.getBody().setValue(cinMessage.toBytes());
                break;
            case 16:
                if (null == cinMessage) {
                    return cinRequest;
                }
                MergePayload mergePayload = (MergePayload) payload;
                ArrayList<CinBody> bodys = cinRequest.getBodys();
                // Nested bodies pair with merged messages by index, so this runs only when both
                // lists exist and have equal length; on a mismatch no nested body gets ids. Each
                // body becomes a request, passes back through this method, which also tags it with
                // the version header, and its value is replaced with the result.
                if (null != mergePayload.getMergedMsgList() && !ListUtils.isNullorEmpty(bodys) && mergePayload.getMergedMsgList().size() == bodys.size()) {
                    for (int i = 0; i < bodys.size(); i++) {
                        CinBody body = bodys.get(i);
                        CinMessage body_m = CinHelper.parseMsgFromBody(body);
                        CinRequest request = addExternalAttachmentInfo(body_m.toRequest(), ((IMergePayload.MergedMessage) mergePayload.getMergedMsgList().get(i)).message.getPayload());
                        body.setValue(request.toBytes());
                    }
                }
                break;
            default:
                break;
        }

        return cinRequest;
    }

    /**
     * Chooses the restore path by the outer version header. A value equal to VERSION means ids
     * were written into the body; anything else, including a missing header, means ids must be
     * created. Needs this.message already set by parseBytes.
     */
    private void parseExternalAttachmentInfo(CinMessage cinMessage) {
        if (cinMessage.containsHeader(FAV_HEADER_VERSION) && VERSION.equals(cinMessage.getHeader(FAV_HEADER_VERSION).getString())) {
            parseCurrentVersion(cinMessage, this.message.getPayload());
        } else {
            parseOldVersion(cinMessage, this.message.getPayload());
        }
    }

    /**
     * Fills only attachments whose id is still empty, and only when the matching header exists, so
     * ids already in the parsed payload take precedence over stored headers.
     */
    private void parseCurrentVersion(CinMessage cinMessage, IMsgPayload payload) {
        if (cinMessage == null || payload == null) {
            return;
        }
        // Returns with no changes when the body holds no parsable nested message, which also skips
        // the merge branch.
        CinMessage cinMessageCopy = CinHelper.parseMsgFromBody(cinMessage.getBody());
        if (null == cinMessageCopy) {
            return;
        }
        switch (payload.getType()) {
            case 257:
                ImagePayload imagePayload = (ImagePayload) payload;
                Attachment thumb = imagePayload.getThumb();
                if (thumb != null && TextUtils.isEmpty(thumb.getId()) && cinMessageCopy.containsHeader(FAV_ATTACHMENT_THUMB_ID)) {
                    thumb.setId(cinMessageCopy.getHeader(FAV_ATTACHMENT_THUMB_ID).getString());
                }
                Attachment file = imagePayload.getFile();
                if (file != null && TextUtils.isEmpty(file.getId()) && cinMessageCopy.containsHeader(FAV_ATTACHMENT_FILE_ID)) {
                    file.setId(cinMessageCopy.getHeader(FAV_ATTACHMENT_FILE_ID).getString());
                }
                Attachment origin = imagePayload.getOrigin();
                if (origin != null && TextUtils.isEmpty(origin.getId()) && cinMessageCopy.containsHeader(FAV_ATTACHMENT_ORIGIN_ID)) {
                    origin.setId(cinMessageCopy.getHeader(FAV_ATTACHMENT_ORIGIN_ID).getString());
                }
                break;
            case 258:
                VoicePayload voicePayload = (VoicePayload) payload;
                Attachment voice = voicePayload.getVoice();
                if (voice != null && TextUtils.isEmpty(voice.getId()) && cinMessageCopy.containsHeader(FAV_ATTACHMENT_FILE_ID)) {
                    voice.setId(cinMessageCopy.getHeader(FAV_ATTACHMENT_FILE_ID).getString());
                }
                break;
            case 268:
                PublicForwardPayload publicForwardPayload = (PublicForwardPayload) payload;
                Attachment getImage = publicForwardPayload.getImage();
                if (getImage != null && TextUtils.isEmpty(getImage.getId()) && cinMessageCopy.containsHeader(FAV_ATTACHMENT_FILE_ID)) {
                    getImage.setId(cinMessageCopy.getHeader(FAV_ATTACHMENT_FILE_ID).getString());
                }
                break;
            case 259:
                IImageTextPayload imageTextPayload = (IImageTextPayload) payload;
                if (!ListUtils.isNullorEmpty(imageTextPayload.getList())
                ) {
                    // One file id header was written per entity image, in entity order.
                    List<CinHeader> imageIds = cinMessageCopy.getHeaders(FAV_ATTACHMENT_FILE_ID);
                    // Example: entities with images A, none and B were written as two file headers
                    // [idA, idB]. A takes index 0, the imageless entity is skipped without
                    // advancing, and B takes index 1. An image that already has an id still
                    // consumes its index.
                    int imageIndex = 0;
                    for (ImageTextEntity entity : (List<ImageTextEntity>) (List) imageTextPayload.getList()) {
                        Attachment ta = entity.getImage();
                        if (ta != null) {
                            // The bounds check stops a shorter header list from throwing; surplus
                            // images keep their empty id.
                            if (TextUtils.isEmpty(ta.getId()) && imageIndex < imageIds.size()) {
                                ta.setId(imageIds.get(imageIndex).getString());
                            }
                            imageIndex++;
                        }
                    }
                }
                break;
            case 265:
                WebLinkPayload webLinkPayload = (WebLinkPayload) payload;
                Attachment image = webLinkPayload.getImage();
                if (image != null && TextUtils.isEmpty(image.getId()) && cinMessageCopy.containsHeader(FAV_ATTACHMENT_FILE_ID)) {
                    image.setId(cinMessageCopy.getHeader(FAV_ATTACHMENT_FILE_ID).getString());
                }
                break;
            case 277:
                ShortVideoPayload shortVideoPayload = (ShortVideoPayload) payload;
                Attachment video = shortVideoPayload.getVideo();
                if (video != null && TextUtils.isEmpty(video.getId()) && cinMessageCopy.containsHeader(FAV_ATTACHMENT_FILE_ID)) {
                    video.setId(cinMessageCopy.getHeader(FAV_ATTACHMENT_FILE_ID).getString());
                }
                Attachment firstVideo = shortVideoPayload.getFile();
                if (firstVideo != null && TextUtils.isEmpty(firstVideo.getId()) && cinMessageCopy.containsHeader(FAV_ATTACHMENT_THUMB_ID)) {
                    firstVideo.setId(cinMessageCopy.getHeader(FAV_ATTACHMENT_THUMB_ID).getString());
                }
                break;
            case 271:
                MergePayload mergePayload = (MergePayload) payload;
                // Reads cinMessage.getBodys() rather than the copy, because each merged message
                // sits in its own body of the outer message. Each nested body is parsed, restored
                // recursively and written back re-encoded, which requires equal counts as on the
                // write side.
                ArrayList<CinBody> bodys = cinMessage.getBodys();
                if (null != mergePayload.getMergedMsgList() && !ListUtils.isNullorEmpty(bodys) && mergePayload.getMergedMsgList().size() == bodys.size()) {
                    for (int i = 0; i < bodys.size(); i++) {
                        CinBody body = bodys.get(i);
                        CinMessage body_m = CinHelper.parseMsgFromBody(body);
                        CinMessage body_r = body_m.toRequest();
                        parseCurrentVersion(body_r, ((IMergePayload.MergedMessage) mergePayload.getMergedMsgList().get(i)).message.getPayload());
                        body.setValue(body_r.toBytes());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles data without the current version header. Instead of reading ids, it makes a new
     * AttachmentInfo record for each attachment, persists it, and overwrites the attachment's id
     * whatever it was. Unless the body copy fails to parse, it ends by passing this favorite to
     * FavoriteService.updateFavoriteMsg.
     */
    private void parseOldVersion(CinMessage cinMessage, IMsgPayload payload) {
        if (cinMessage == null || payload == null) {
            return;
        }
        // Tags only the in-memory cinMessage; nothing in this method writes it back to storage.
        cinMessage.addHeader(new CinHeader(FAV_HEADER_VERSION, VERSION));
        CinMessage cinMessageCopy = CinHelper.parseMsgFromBody(cinMessage.getBody());
        if (null == cinMessageCopy) {
            return;
        }
        switch (payload.getType()) {
            case 257:
                ImagePayload imagePayload = (ImagePayload) payload;
                Attachment thumb = imagePayload.getThumb();
                if (thumb != null) {
                    // Type 1 is passed for images, 2 for voice and 6 for a short video's
                    // getFile(); createAttachmentInfo treats only type 2 differently when choosing
                    // the extension.
                    AttachmentInfo thumbInfo = createAttachmentInfo(thumb, 1);
                    if (thumbInfo != null) {
                        thumb.setId(thumbInfo.getId());
                    }
                }
                Attachment file = imagePayload.getFile();
                if (file != null) {
                    AttachmentInfo fileInfo = createAttachmentInfo(file, 1);
                    if (fileInfo != null) {
                        file.setId(fileInfo.getId());
                    }
                }
                Attachment origin = imagePayload.getOrigin();
                if (origin != null) {
                    AttachmentInfo originInfo = createAttachmentInfo(origin, 1);
                    if (originInfo != null) {
                        origin.setId(originInfo.getId());
                    }
                }
                break;
            case 258:
                VoicePayload voicePayload = (VoicePayload) payload;
                Attachment voice = voicePayload.getVoice();
                if (voice != null) {
                    AttachmentInfo voiceInfo = createAttachmentInfo(voice, 2);
                    if (voiceInfo != null) {
                        voice.setId(voiceInfo.getId());
                    }
                }
                break;
            case 268:
                PublicForwardPayload publicForwardPayload = (PublicForwardPayload) payload;
                Attachment getImage = publicForwardPayload.getImage();
                if (getImage != null) {
                    AttachmentInfo getImageInfo = createAttachmentInfo(getImage, 1);
                    if (getImageInfo != null) {
                        getImage.setId(getImageInfo.getId());
                    }
                }
                break;
            case 259:
                IImageTextPayload imageTextPayload = (IImageTextPayload) payload;
                if (!ListUtils.isNullorEmpty(imageTextPayload.getList())
                ) {
                    for (ImageTextEntity entity : (List<ImageTextEntity>) (List) imageTextPayload.getList()) {
                        Attachment ta = entity.getImage();
                        // ta may be null here; createAttachmentInfo then returns null, so ta.setId
                        // is never reached.
                        AttachmentInfo taInfo = createAttachmentInfo(ta, 1);
                        if (taInfo != null) {
                            ta.setId(taInfo.getId());
                        }
                    }
                }
                break;
            case 265:
                WebLinkPayload webLinkPayload = (WebLinkPayload) payload;
                Attachment webLinkImage = webLinkPayload.getImage();
                if (webLinkImage != null) {
                    AttachmentInfo webLinkInfo = createAttachmentInfo(webLinkImage, 1);
                    if (webLinkInfo != null) {
                        webLinkImage.setId(webLinkInfo.getId());
                    }
                }
                break;
            case 277:
                ShortVideoPayload shortVideoPayload = (ShortVideoPayload) payload;
                Attachment video = shortVideoPayload.getVideo();
                if (video != null) {
                    // The video gets its record from createAttachmentInfoForVideo, while getFile()
                    // gets an ordinary record with type 6.
                    AttachmentInfo videoInfo = createAttachmentInfoForVideo(video);
                    if (videoInfo != null) {
                        video.setId(videoInfo.getId());
                    }
                }
                Attachment firstVideo = shortVideoPayload.getFile();
                if (firstVideo != null) {
                    AttachmentInfo firstVideoInfo = createAttachmentInfo(firstVideo, 6);
                    if (firstVideoInfo != null) {
                        firstVideo.setId(firstVideoInfo.getId());
                    }
                }
                break;
            case 271:
                MergePayload mergePayload = (MergePayload) payload;
                ArrayList<CinBody> bodys = cinMessage.getBodys();
                if (null != mergePayload.getMergedMsgList() && !ListUtils.isNullorEmpty(bodys) && mergePayload.getMergedMsgList().size() == bodys.size()) {
                    for (int i = 0; i < bodys.size(); i++) {
                        CinBody body = bodys.get(i);
                        CinMessage body_m = CinHelper.parseMsgFromBody(body);
                        CinMessage body_r = body_m.toRequest();
                        // Each nested call whose body copy parses also calls updateFavoriteMsg
                        // itself. A merged favorite with 3 nested messages therefore triggers 3
                        // nested updates plus the one below.
                        parseOldVersion(body_r, ((IMergePayload.MergedMessage) mergePayload.getMergedMsgList().get(i)).message.getPayload());
                        body.setValue(body_r.toBytes());
                    }
                }
                ZHClientBlack.service(FavoriteService.class).updateFavoriteMsg(this);
                break;
            default:
                break;
        }
        // Merge payloads were already updated inside their case, so this check stops a second
        // update; every other type reaches it, including types with no attachments.
        if (payload.getType() != 271) {
            ZHClientBlack.service(FavoriteService.class).updateFavoriteMsg(this);
        }
    }

    /**
     * Creates and stores a new attachment record for att with a freshly generated id. It returns
     * the record only when AttachmentService reports success; null input or a failed insert gives
     * null, so the caller keeps the old id.
     */
    private AttachmentInfo createAttachmentInfo(Attachment att, int type) {
        if (att == null) {
            return null;
        }
        AttachmentInfo info = new AttachmentInfo();
        // The id comes from MsgUtil.getFileId with the _THUMB argument for every type handled
        // here, voice included.
        String id = MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_THUMB");
        info.setId(id);
        String path = "";
        // Only type 2 passes .amr as FileUtils.getFileType's second argument; every other type
        // passes .jpg.
        if (type == 2) {
            path = FileUtils.getFileType(att.getName(), ".amr");
        } else {
            path = FileUtils.getFileType(att.getName(), ".jpg");
        }
        // Example: with id abc and a getFileType result of .jpg, the path is DIR_IMAGE followed by
        // favorite/abc.jpg, because FAV_DIR already ends with the separator.
        info.setPath(ContextUtil.DirectoryBuilder.DIR_IMAGE + FAV_DIR + info.getId() + path);
        info.setType(type);
        info.setSize(att.getSize());
        info.setName(att.getName());
        // The record keeps att's size, name and fileId while getting its own id and local path.
        info.setFileId(att.getFileId());
        boolean isSuc = ZHClientBlack.service(AttachmentService.class).insertOrReplaceAttachment(info).isSuc();
        if (isSuc) {
            return info;
        }
        return null;
    }

    /**
     * Same as createAttachmentInfo with the type fixed at 6, except that the id comes from
     * getFileId with _VIDEO and the extension argument is .mp4.
     */
    private AttachmentInfo createAttachmentInfoForVideo(Attachment att) {
        if (att == null) {
            return null;
        }
        AttachmentInfo info = new AttachmentInfo();
        String id = MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_VIDEO");
        info.setId(id);
        String path = FileUtils.getFileType(att.getName(), ".mp4");
        info.setPath(ContextUtil.DirectoryBuilder.DIR_IMAGE + FAV_DIR + info.getId() + path);
        info.setType(6);
        info.setSize(att.getSize());
        info.setName(att.getName());
        info.setFileId(att.getFileId());
        boolean isSuc = ZHClientBlack.service(AttachmentService.class).insertOrReplaceAttachment(info).isSuc();
        if (isSuc) {
            return info;
        }
        return null;
    }
}
