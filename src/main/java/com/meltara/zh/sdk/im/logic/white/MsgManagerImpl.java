/*
 * Implements the message manager. It builds payload objects from numeric type codes and assembles
 * outgoing messages, checking limits and naming attachments for each payload type. Sending,
 * revoking, deleting, marking read and querying are passed to the chat message service obtained
 * from ZHClientWhite. Many operations check their arguments first, and several write a BusinessLog
 * entry for each outcome and turn service result codes into the manager's own codes. sendMsg
 * expects a message whose id, sender, target and payload are already filled, as newMsg produces;
 * the observe methods wrap GodsEye watches in small observation classes that pass events on to
 * subscribers.
 */
package com.meltara.zh.sdk.im.logic.white;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.gson.GSON;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.ZHUtils;
import com.meltara.zh.sdk.baselib.utils.lang.ListUtils;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.frame.aop.ZHManager;
import com.meltara.zh.sdk.frame.api.BaseObservation;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.aop.LoginAuth;
import com.meltara.zh.sdk.im.aop.ReqMerge;
import com.meltara.zh.sdk.im.api.message.MsgManager;
import com.meltara.zh.sdk.im.api.message.MsgQueryParam;
import com.meltara.zh.sdk.im.api.message.SimpleQueryParam;
import com.meltara.zh.sdk.im.api.message.constant.MsgDirection;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.api.message.model.IExternalReceiveEvent;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.model.IMsgActor;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;
import com.meltara.zh.sdk.im.api.message.model.IMsgReceiveEvent;
import com.meltara.zh.sdk.im.api.message.model.IMsgRevokeEvent;
import com.meltara.zh.sdk.im.api.message.payloads.IImageTextEntity;
import com.meltara.zh.sdk.im.api.message.payloads.IMergePayload;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.ExternalMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.Attachment;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.message.ExternalModel;
import com.meltara.zh.sdk.im.logic.black.service.message.Payload;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.event.ExternalReceiveEvent;
import com.meltara.zh.sdk.im.logic.black.service.message.event.MessageRevokeEvent;
import com.meltara.zh.sdk.im.logic.black.service.message.event.MsgReceiveEvent;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.AtTextPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.CallHistoryPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.CustomPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.FileLinkPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImagePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImageTextPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.MergePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.OuterNotifyPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.PublicCardPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.PublicForwardPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.RedPacketPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ShortVideoPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.SignalPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.TextPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.UserCardPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.VoicePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.WebLinkPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.WelcomePayload;
import com.meltara.zh.sdk.im.utils.MsgLogUtil;
import com.meltara.zh.sdk.im.utils.MsgUtil;
import com.feinno.feiliao.utils.media.voice.OpenCoreAmr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.IWatching;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

/**
 * Every public method except newPayload and the four observe methods carries a LoginAuth
 * annotation. Most of them use needUser, while undoMsg, uploadReadMsg and uploadUnread instead
 * require the CONNECT_SUCCESS login status.
 */
@ZHManager
public class MsgManagerImpl implements MsgManager {
    /**
     * Maps a numeric payload type to a new, empty payload object. Zero or negative types return
     * code 201022. Positive types with no case, including 259, which newMsg's merge handling reads
     * as an image-text payload, return code 201016.
     */
    @Override
    public <T extends IMsgPayload> Result<T> newPayload(int type) {
        if (type <= 0) {
            return new ZHResult<T>(201022, "构造负载参数错误");
        }
        IMsgPayload payload = null;

        // Each case builds one concrete class, so the type code is the only selector. Type 280
        // (OuterNotifyPayload) can be built here even though sendMsg and sendMsgWithVerify refuse
        // to send it.
        switch (type) {
            case 256:
                payload = new TextPayload();
                break;
            case 257:
                payload = new ImagePayload();
                break;
            case 258:
                payload = new VoicePayload();
                break;
            case 280:
                payload = new OuterNotifyPayload();
                break;
            case 261:
                payload = new UserCardPayload();
                break;
            case 262:
                payload = new PublicCardPayload();
                break;
            case 263:
                payload = new AtTextPayload();
                break;
            case 264:
                payload = new FileLinkPayload();
                break;
            case 265:
                payload = new WebLinkPayload();
                break;
            case 276:
                payload = new WelcomePayload();
                break;
            case 268:
                payload = new PublicForwardPayload();
                break;
            case 273:
                payload = new SignalPayload();
                break;
            case 272:
                payload = new CustomPayload();
                break;
            case 271:
                payload = new MergePayload();
                break;
            case 274:
                payload = new CallHistoryPayload();
                break;
            case 277:
                payload = new ShortVideoPayload();
                break;
            case 278:
                payload = new RedPacketPayload();
                break;
            default:
                return new ZHResult<T>(201016, "不可构造该类型消息负载");
        }
        // Unchecked cast: the caller's T must match the class chosen for the code. For example,
        // newPayload(268) must be read as PublicForwardPayload, as the merge handling in newMsg
        // does, or a ClassCastException appears at the caller's use site.
        return new ZHResult<T>((T) payload);
    }

    /**
     * Builds a NEW, SEND-direction message from the logged-in user to the receiver, then checks
     * and rewrites the payload according to its type. Failures write a BusinessLog entry with
     * subtype 01 and result 0 and return a specific error code. Success logs result 1 and returns
     * the message, which is not sent yet.
     */
    @Override
    @LoginAuth(needUser = true)
    public Result<IMessage> newMsg(IMsgActor receiver, IMsgPayload payload) {
        BusinessLog businessLog = new BusinessLog();
        // Rejects a null or non-positive receiver id, a null payload or a non-positive payload
        // type before any login lookup. The log written here has no target because no message id
        // exists yet.
        if (receiver == null || receiver.getId() <= 0 || payload == null || payload.getType() <= 0) {
            businessLog.eventId(BusinessEvent.MSG)
                    .subType("01")
                    .result("0")
                    .err("创建消息参数错误")
                    .write();
            return new ZHResult<IMessage>(201020, "创建消息参数错误");
        }
        // The sender id comes from the logged-in user. If that lookup fails, the result carries
        // code -1 rather than a 2010xx code.
        Result<ZHUser> userResult = ZHClientWhite.service(SystemService.class).getLoginZHUser();
        if (!userResult.isSuc()) {
            businessLog.eventId(BusinessEvent.MSG)
                    .subType("01")
                    .result("0")
                    .err("用户未登录")
                    .write();
            return new ZHResult<IMessage>(-1, "用户未登录");
        }
        long userId = userResult.result().getId();
        // Each new message gets a fresh hex UUID from CinHelper as its id, which later calls such
        // as sendMsg and deleteMsg require to be non-empty.
        ZHMessage message = new ZHMessage(CinHelper.getHexUUID());
        message.setStatus(MsgStatus.NEW);
        message.setSenderId(userId);
        message.setTargetId(receiver.getId());
        // Server time is preferred for the timestamp. The device clock is used only when the
        // SystemService lookup fails, so timestamps from the two sources can differ by the
        // device's clock offset.
        Result<Long> timeResult = ZHClientWhite.service(SystemService.class).getSeverTime();
        if (timeResult.isSuc()) {
            message.setTime(timeResult.result());
        } else {
            message.setTime(System.currentTimeMillis());
        }
        message.setDirection(MsgDirection.SEND);
        // The payload object is attached before the switch, and the cases below change that same
        // object in place, so changes made before an early return stay on the caller's payload.
        message.setPayload((Payload) payload);
        // Payload types with no case here, such as custom or welcome payloads, pass through
        // unchanged.
        switch (payload.getType()) {
            case 256:
                TextPayload textPayload = (TextPayload) payload;
                // Plain text must be non-empty and at most 3000 characters; a 3001-character text
                // returns 201039. At-text payloads are handled differently: over-long content is
                // cut rather than rejected.
                if (TextUtils.isEmpty(textPayload.getContent())) {
                    businessLog.eventId(BusinessEvent.MSG)
                            .subType("01")
                            .target(message.getId())
                            .params(MsgLogUtil.getMessageParams(message))
                            .result("0")
                            .err("文本不能为空")
                            .write();
                    return new ZHResult<IMessage>(201046, "文本不能为空");
                } else if (textPayload.getContent().length() > 3000) {
                    businessLog.eventId(BusinessEvent.MSG)
                            .subType("01")
                            .target(message.getId())
                            .params(MsgLogUtil.getMessageParams(message))
                            .result("0")
                            .err("文本消息超长")
                            .write();
                    return new ZHResult<IMessage>(201039, "文本消息超长");
                }
                break;
            case 257:
                // For images, the thumbnail, main file and optional original each get a generated
                // id and a name. imgSize keeps the largest size seen among the attachments and the
                // local source file, and that maximum is checked against the 10 MB limit at the
                // end.
                ImagePayload imagePayload = (ImagePayload) payload;
                Attachment imageThumb = imagePayload.getThumb();
                Attachment imageSrc = imagePayload.getFile();
                Attachment imageOrigin = imagePayload.getOrigin();
                // A thumbnail attachment is created when none exists, and its id is replaced even
                // when the caller set one.
                if (imageThumb == null) {
                    imageThumb = new Attachment();
                }
                imageThumb.setType(1);
                imageThumb.setId(MsgUtil.getFileId(ZHClientWhite.getAppContext(), "_THUMB"));
                // A file id the caller already set is kept. Only an empty one falls back to the
                // generated id, and the file name is then built from whichever file id remains.
                if (TextUtils.isEmpty(imageThumb.getFileId())) {
                    imageThumb.setFileId(imageThumb.getId());
                }
                imageThumb.setName(imageThumb.getFileId() + ".jpg");
                imagePayload.setThumb(imageThumb);
                long imgSize = imageThumb.getSize();
                if (imageSrc == null) {
                    // Without a main file attachment, one is built from the local source path. If
                    // both are missing, the payload keeps no main file and only the thumbnail and
                    // origin are prepared.
                    if (!TextUtils.isEmpty(imagePayload.getSrcPath())) {
                        // 只读取图片尺寸，不解码像素
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imagePayload.getSrcPath(), opts);
                        // inJustDecodeBounds fills only outWidth and outHeight, so len is the
                        // pixel count. For an 800x600 image, len = 480000.
                        int len = opts.outWidth * opts.outHeight;
                        // GIF detection uses only the path's extension: a GIF file gets attachment
                        // type 4 and a .gif name, and every other file gets type 1 and a .jpg
                        // name.
                        boolean isGif = imagePayload.getSrcPath().toLowerCase().endsWith(".gif");
                        Attachment msgImage = new Attachment();
                        msgImage.setId(CinHelper.getHexUUID() + "_IMAGE");
                        msgImage.setFileId(msgImage.getId());
                        if (isGif) {
                            msgImage.setType(4);
                            msgImage.setName(msgImage.getId() + ".gif");
                        } else {
                            msgImage.setType(1);
                            msgImage.setName(msgImage.getId() + ".jpg");
                        }
                        imagePayload.setFile(msgImage);
                        imgSize = Math.max(msgImage.getSize(), imgSize);
                        // 小图且非gif时不需要缩略图
                        if (len < 200 * 200 && !isGif) {
                            imagePayload.setThumb(null);
                        }
                    }
                } else {
                    // A main file that the caller supplied also gets a regenerated id and a name
                    // matching its current extension. getName() must be non-null here because it
                    // is lower-cased before the extension check.
                    imageSrc.setId(MsgUtil.getFileId(ZHClientWhite.getAppContext(), "_IMAGE"));
                    if (TextUtils.isEmpty(imageSrc.getFileId())) {
                        imageSrc.setFileId(imageSrc.getId());
                    }
                    // When the existing name ends in .gif, the attachment type is left as the
                    // caller set it. Other names are forced to type 1.
                    boolean isGif = imageSrc.getName().toLowerCase().endsWith(".gif");
                    if (isGif) {
                        imageSrc.setName(imageSrc.getId() + ".gif");
                    } else {
                        imageSrc.setType(1);
                        imageSrc.setName(imageSrc.getId() + ".jpg");
                    }
                    imgSize = Math.max(imageSrc.getSize(), imgSize);
                    // In this branch the attachment's reported size, not decoded dimensions, is
                    // compared with 200*200 = 40000. A non-GIF main file reporting 30000 therefore
                    // loses its thumbnail.
                    if (imageSrc.getSize() < 200 * 200 && !isGif) {
                        imagePayload.setThumb(null);
                    }
                }
                // The original-quality attachment is prepared only when isOrigin() is set. Its
                // name comes from a separate fresh UUID, not from its id.
                if (imagePayload.isOrigin()) {
                    if (imageOrigin == null) {
                        imageOrigin = new Attachment();
                    }
                    imageOrigin.setType(1);
                    imageOrigin.setId(MsgUtil.getFileId(ZHClientWhite.getAppContext(), "_SRCIMAGE"));
                    if (TextUtils.isEmpty(imageOrigin.getFileId())) {
                        imageOrigin.setFileId(imageOrigin.getId());
                    }
                    imageOrigin.setName(CinHelper.getHexUUID() + "_Origin.jpg");
                    imagePayload.setOrigin(imageOrigin);
                    imgSize = Math.max(imageOrigin.getSize(), imgSize);
                }
                // The local source file's length also counts toward imgSize. This catches a large
                // file whose attachment objects report no size yet.
                if (!TextUtils.isEmpty(imagePayload.getSrcPath())) {
                    File f = new File(imagePayload.getSrcPath());
                    if (f.exists()) {
                        imgSize = Math.max(f.length(), imgSize);
                    }
                }
                // The limit is 10*1024*1024 = 10485760 bytes. A 12 MB source file (12582912 bytes)
                // returns 201041 even if every attachment reports a smaller size.
                if (imgSize > 10 * 1024 * 1024) {
                    businessLog.eventId(BusinessEvent.MSG)
                            .subType("01")
                            .target(message.getId())
                            .params(MsgLogUtil.getMessageParams(message))
                            .result("0")
                            .err("图片太大")
                            .write();
                    return new ZHResult<IMessage>(201041, "图片太大");
                }
                break;
            case 258:
                VoicePayload voicePayload = (VoicePayload) payload;
                Attachment voice = voicePayload.getVoice();
                if (voice == null) {
                    voice = new Attachment();
                }
                // The duration is read from the voice source with OpenCoreAmr before the
                // attachment is changed, so a recording that is too long leaves the voice
                // attachment untouched.
                long duration = OpenCoreAmr.computePeriodInMillisec(4, voicePayload.getSrc());
                // The limit is 2*60*1000 = 120000 ms. A 125-second clip (125000 ms) returns
                // 201042, and exactly 120000 ms passes.
                if (duration > 2 * 60 * 1000L) {
                    businessLog.eventId(BusinessEvent.MSG)
                            .subType("01")
                            .target(message.getId())
                            .params(MsgLogUtil.getMessageParams(message))
                            .result("0")
                            .err("录音时间超长")
                            .write();
                    return new ZHResult<IMessage>(201042, "录音时间超长");
                }
                voice.setType(2);
                voice.setId(MsgUtil.getFileId(ZHClientWhite.getAppContext(), "_SOUND"));
                if (TextUtils.isEmpty(voice.getFileId())) {
                    voice.setFileId(voice.getId());
                }
                // The voice file name comes from System.nanoTime(), not from the generated id. The
                // type is set to 2 both before and after.
                voice.setName(System.nanoTime() + ".amr");
                voice.setType(2);
                voicePayload.setVoice(voice);
                break;
            case 265:
                WebLinkPayload webLinkPayload = (WebLinkPayload) payload;
                // Web link payloads are processed only when there is a source path or an image. A
                // link with neither also skips the title and content trimming below.
                if (!TextUtils.isEmpty(webLinkPayload.getSrc()) || webLinkPayload.getImage() != null) {
                    if (!TextUtils.isEmpty(webLinkPayload.getSrc())) {
                        File file = new File(webLinkPayload.getSrc());
                        // A missing source file has no size limit here. An existing file over
                        // 10485760 bytes returns 201044 before any attachment is built.
                        if (file.exists() && file.length() > 10 * 1024 * 1024) {
                            businessLog.eventId(BusinessEvent.MSG)
                                    .subType("01")
                                    .target(message.getId())
                                    .params(MsgLogUtil.getMessageParams(message))
                                    .result("0")
                                    .err("网页分享图片过大")
                                    .write();
                            return new ZHResult<IMessage>(201044, "网页分享图片过大");
                        }
                        // The image attachment is rebuilt only when a source path is given. An
                        // image supplied without a source path keeps its id and name.
                        Attachment image = webLinkPayload.getImage();
                        if (image == null) {
                            image = new Attachment();
                        }
                        image.setId(MsgUtil.getFileId(ZHClientWhite.getAppContext(), "_THUMB"));
                        if (TextUtils.isEmpty(image.getFileId())) {
                            image.setFileId(image.getId());
                        }
                        image.setName(String.valueOf(System.nanoTime()) + ".jpg");
                        image.setType(1);
                        webLinkPayload.setImage(image);
                    }
                    // Titles are cut to 50 characters and content to 100, with no error, so an
                    // 80-character title keeps its first 50.
                    if (!TextUtils.isEmpty(webLinkPayload.getTitle()) && webLinkPayload.getTitle().length() > 50) {
                        webLinkPayload.setTitle(webLinkPayload.getTitle().substring(0, 50));
                    }
                    if (!TextUtils.isEmpty(webLinkPayload.getContent()) && webLinkPayload.getContent().length() > 100) {
                        webLinkPayload.setContent(webLinkPayload.getContent().substring(0, 100));
                    }
                }
                break;
            case 262:
                PublicCardPayload publicCardPayload = (PublicCardPayload) payload;
                // Public card names over 50 characters are cut to 50, while the user card fields
                // below are rejected instead.
                if (!TextUtils.isEmpty(publicCardPayload.getPublicName()) && publicCardPayload.getPublicName().length() > 50) {
                    publicCardPayload.setPublicName(publicCardPayload.getPublicName().substring(0, 50));
                }
                break;
            case 261:
                UserCardPayload userCardPayload = (UserCardPayload) payload;
                // User card limits are name 30, department 150, mobile 40 and url 256 characters.
                // They are checked in that order, so only the first field over its limit is
                // reported.
                if (!TextUtils.isEmpty(userCardPayload.getUserName()) && userCardPayload.getUserName().length() > 30) {
                    businessLog.eventId(BusinessEvent.MSG)
                            .subType("01")
                            .target(message.getId())
                            .params(MsgLogUtil.getMessageParams(message))
                            .result("0")
                            .err("卡片消息姓名过长")
                            .write();
                    return new ZHResult<IMessage>(201043, "卡片消息姓名过长");
                }
                if (!TextUtils.isEmpty(userCardPayload.getDepartment()) && userCardPayload.getDepartment().length() > 150) {
                    businessLog.eventId(BusinessEvent.MSG)
                            .subType("01")
                            .target(message.getId())
                            .params(MsgLogUtil.getMessageParams(message))
                            .result("0")
                            .err("卡片消息部门过长")
                            .write();
                    return new ZHResult<IMessage>(201048, "卡片消息部门过长");
                }
                if (!TextUtils.isEmpty(userCardPayload.getMobile()) && userCardPayload.getMobile().length() > 40) {
                    businessLog.eventId(BusinessEvent.MSG)
                            .subType("01")
                            .target(message.getId())
                            .params(MsgLogUtil.getMessageParams(message))
                            .result("0")
                            .err("卡片消息手机号过长")
                            .write();
                    return new ZHResult<IMessage>(201049, "卡片消息手机号过长");
                }
                if (!TextUtils.isEmpty(userCardPayload.getUrl()) && userCardPayload.getUrl().length() > 256) {
                    businessLog.eventId(BusinessEvent.MSG)
                            .subType("01")
                            .target(message.getId())
                            .params(MsgLogUtil.getMessageParams(message))
                            .result("0")
                            .err("卡片消息url字段过长")
                            .write();
                    return new ZHResult<IMessage>(201050, "卡片消息url字段过长");
                }
                break;
            case 263:
                AtTextPayload atTextPayload = (AtTextPayload) payload;
                // At-text content over 3000 characters is cut to 3000. The mentioned-user list
                // must then hold from 1 to 1000 entries: an empty or null list returns 201045 and
                // 1001 users return 201047.
                if (!TextUtils.isEmpty(atTextPayload.getContent()) && atTextPayload.getContent().length() > 3000) {
                    atTextPayload.setContent(atTextPayload.getContent().substring(0, 3000));
                }
                if (atTextPayload.getAtUsers() == null || atTextPayload.getAtUsers().size() <= 0) {
                    businessLog.eventId(BusinessEvent.MSG)
                            .subType("01")
                            .target(message.getId())
                            .params(MsgLogUtil.getMessageParams(message))
                            .result("0")
                            .err("at消息at人为空")
                            .write();
                    return new ZHResult<IMessage>(201045, "at消息at人为空");
                } else if (atTextPayload.getAtUsers().size() > 1000) {
                    businessLog.eventId(BusinessEvent.MSG)
                            .subType("01")
                            .target(message.getId())
                            .params(MsgLogUtil.getMessageParams(message))
                            .result("0")
                            .err("at消息at人数超过限制")
                            .write();
                    return new ZHResult<IMessage>(201047, "at消息at人数超过限制");
                }
                break;
            case 268:
                // A public-forward payload needs an image with a non-empty file id. The id and
                // name are then regenerated while the file id is kept, which is why the merge
                // handling below puts the entity's image id back afterwards.
                PublicForwardPayload publicForwardPayload = (PublicForwardPayload) payload;
                Attachment src = publicForwardPayload.getImage();
                if (src == null) {
                    businessLog.eventId(BusinessEvent.MSG)
                            .subType("01")
                            .target(message.getId())
                            .params(MsgLogUtil.getMessageParams(message))
                            .result("0")
                            .err("发送图文转发附件原始附件不存在")
                            .write();
                    return new ZHResult<IMessage>(201021, "发送图文转发附件原始附件不存在");
                } else if (TextUtils.isEmpty(src.getFileId())) {
                    businessLog.eventId(BusinessEvent.MSG)
                            .subType("01")
                            .target(message.getId())
                            .params(MsgLogUtil.getMessageParams(message))
                            .result("0")
                            .err("发送图文转发原始附件id不存在")
                            .write();
                    return new ZHResult<IMessage>(201035, "发送图文转发原始附件id不存在");
                } else {
                    src.setId(MsgUtil.getFileId(ZHClientWhite.getAppContext(), "_THUMB"));
                    src.setName(System.nanoTime() + ".jpg");
                    publicForwardPayload.setImage(src);
                }
                break;
            case 271:
                // Rebuilds the merged message list. Entries whose payload type is 259 are read as
                // image-text payloads and expanded into one public-forward message per entity, and
                // every other entry is copied as is. Example: [text, image-text with 3 entities]
                // becomes [text, forward, forward, forward] when every step succeeds.
                MergePayload mergePayload = (MergePayload) payload;
                List<IMergePayload.MergedMessage> messages = mergePayload.getMergedMsgList();
                List<IMergePayload.MergedMessage> resultMessages = new ArrayList<>();
                if (!ListUtils.isNullorEmpty(messages)) {
                    for (IMergePayload.MergedMessage mergedMessage : messages) {
                        if (mergedMessage.message.getPayload().getType() == 259) {
                            // 图文消息拆成多条公众号图文转发消息
                            ImageTextPayload imageTextPayload = (ImageTextPayload) mergedMessage.message.getPayload();
                            List<IImageTextEntity> entities = imageTextPayload.getList();
                            // An image-text entry with no entities is dropped from the merged list
                            // entirely.
                            if (ListUtils.isNullorEmpty(entities)) {
                                continue;
                            }
                            for (IImageTextEntity entity : entities) {
                                IMergePayload.MergedMessage mergedMessageEntity = new IMergePayload.MergedMessage();
                                // The public account is looked up in PublicCache by the original
                                // sender id for each entity. If it is not cached, that entity is
                                // skipped and nothing is reported.
                                ZHPublic publicAccount = PublicCache.inst().getPublicDetail(mergedMessage.message.getSenderId());
                                if (publicAccount == null) {
                                    continue;
                                }
                                PublicForwardPayload forwardPayload = null;
                                // Builds the payload through newPayload(268), whose unchecked cast
                                // matches PublicForwardPayload. setSrc then fills it from the
                                // entity and the account.
                                Result<PublicForwardPayload> tempPayloadResult = newPayload(268);
                                if (tempPayloadResult.isSuc()) {
                                    forwardPayload = tempPayloadResult.result();
                                    forwardPayload.setSrc(entity, publicAccount);
                                }
                                if (forwardPayload != null) {
                                    // Calls back into newMsg through the SDK manager, with the
                                    // public account as receiver, so the 268 checks above apply to
                                    // each forward. An entity whose message fails those checks is
                                    // left out without any error for the merge.
                                    Result<IMessage> messageResult = ZHOpenSDK.getManager(MsgManager.class).newMsg(publicAccount, forwardPayload);
                                    if (messageResult.isSuc()) {
                                        mergedMessageEntity.message = messageResult.result();
                                        ((ZHMessage) mergedMessageEntity.message).setSenderId(mergedMessage.message.getSenderId());
                                        // The 268 case replaced the image id with a generated one,
                                        // and this restores the entity's own image id.
                                        forwardPayload.getImage().setId(entity.getImageId());
                                        mergedMessageEntity.senderName = publicAccount.getName();
                                        resultMessages.add(mergedMessageEntity);
                                    }
                                }
                            }
                        } else {
                            resultMessages.add(mergedMessage);
                        }
                    }
                }
                // The rebuilt list always replaces the payload's list, so a null input list
                // becomes an empty one.
                mergePayload.setMsgList(resultMessages);
                break;
            case 277:
                // Checked only when a video path is set. java.io.File.length() returns 0 for a
                // missing file, so a missing file can fail only on duration.
                ShortVideoPayload shortVideoPayload = (ShortVideoPayload) payload;
                if (!TextUtils.isEmpty(shortVideoPayload.getVideoPath())) {
                    File file = new File(shortVideoPayload.getVideoPath());
                    // The limits are 50*1024*1024 = 52428800 bytes or 5*60*1000 = 300000 ms. A 60
                    // MB file or a 6-minute clip returns 201041, the same code used for oversized
                    // images.
                    if (file.length() > 50 * 1024 * 1024 || shortVideoPayload.getDuration() > 5 * 60 * 1000) {
                        businessLog.eventId(BusinessEvent.MSG)
                                .subType("01")
                                .target(message.getId())
                                .params(MsgLogUtil.getMessageParams(message))
                                .result("0")
                                .err("视频太大")
                                .write();
                        return new ZHResult<IMessage>(201041, "视频太大");
                    }
                }
                // The video and its thumbnail each get a generated id, a file id falling back to
                // that id, and attachment type 6. The video is named .mp4 and the thumbnail .jpg.
                Attachment shortVideoFile = shortVideoPayload.getFile();
                Attachment shortVideoVideo = shortVideoPayload.getVideo();
                if (shortVideoVideo == null) {
                    shortVideoVideo = new Attachment();
                }
                shortVideoVideo.setType(6);
                shortVideoVideo.setId(MsgUtil.getFileId(ZHClientWhite.getAppContext(), "_VIDEO"));
                if (TextUtils.isEmpty(shortVideoVideo.getFileId())) {
                    shortVideoVideo.setFileId(shortVideoVideo.getId());
                }
                shortVideoVideo.setName(shortVideoVideo.getId() + ".mp4");
                shortVideoPayload.setVideo(shortVideoVideo);

                if (shortVideoFile == null) {
                    shortVideoFile = new Attachment();
                }
                shortVideoFile.setType(6);
                shortVideoFile.setId(MsgUtil.getFileId(ZHClientWhite.getAppContext(), "_THUMB"));
                if (TextUtils.isEmpty(shortVideoFile.getFileId())) {
                    shortVideoFile.setFileId(shortVideoFile.getId());
                }
                shortVideoFile.setName(shortVideoFile.getId() + ".jpg");
                shortVideoPayload.setFile(shortVideoFile);
                // Video messages always get these fixed summary and notification texts,
                // overwriting any the caller set.
                shortVideoPayload.setSummary("[视频]");
                shortVideoPayload.setNotification("发来一段视频");
                break;
        }
        // Sets the same payload again after the switch. It is the object changed in place above,
        // now carrying the generated attachments.
        message.setPayload((Payload) payload);
        businessLog.eventId(BusinessEvent.MSG)
                .subType("01")
                .target(message.getId())
                .params(MsgLogUtil.getMessageParams(message))
                .result("1")
                .write();
        return new ZHResult<IMessage>(message);
    }

    /**
     * Creates a payload from the type code and passes it to the payload overload. A failure from
     * newPayload keeps its code and gets a prefixed description.
     */
    @Override
    @LoginAuth(needUser = true)
    public Result<IMessage> newMsg(IMsgActor receiver, int payloadType) {
        Result<? extends IMsgPayload> payloadResult = newPayload(payloadType);
        if (!payloadResult.isSuc()) {
            return new ZHResult<IMessage>(payloadResult.code(), "创建消息失败：" + payloadResult.description());
        } else {
            return newMsg(receiver, payloadResult.result());
        }
    }

    /**
     * Checks the message and passes it to ChatMsgService.sendMsg. The result reaches the callback
     * asynchronously through the wrapper, which logs subtype 02 first. A null callback is allowed,
     * and the send still happens.
     */
    @Override
    @LoginAuth(needUser = true)
    public void sendMsg(IMessage msg, ResultCallback<Void> callback) {
        BusinessLog businessLog = new BusinessLog();
        // A sendable message needs an id, positive sender and target ids, and a payload. Messages
        // from newMsg meet these, but the image and text limits of newMsg are not checked again
        // here.
        if (msg == null
                || TextUtils.isEmpty(msg.getId())
                || msg.getSenderId() <= 0
                || msg.getTargetId() <= 0
                || msg.getPayload() == null) {
            if (msg != null) {
                businessLog.eventId(BusinessEvent.MSG)
                        .subType("02")
                        .target(msg.getId())
                        .params(msg.getId(), msg.getTargetId() + "", msg.getTargetType().getValue() + "", msg.getSenderId() + "")
                        .result("0")
                        .err("发送消息参数错误 messageId:" + msg.getId())
                        .write();
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG)
                        .content("发送消息参数错误 messageId:" + msg.getId()));
            } else {
                businessLog.eventId(BusinessEvent.MSG)
                        .subType("02")
                        .result("0")
                        .err("发送消息参数错误：message is null")
                        .write();
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG)
                        .content("发送消息参数错误：message is null"));
            }
            if (callback != null) {
                callback.onFailed(201101, "发送消息参数错误");
            }
            return;
        }
        // External-notify payloads (type 280) can be built but not sent. This check runs after
        // validation, so a malformed message gets 201101 with the parameter error text instead.
        if (msg.getPayload().getType() == 280) {
            businessLog.eventId(BusinessEvent.MSG)
                    .subType("02")
                    .result("0")
                    .err("发外部通知消息不能发送")
                    .write();
            if (callback != null) {
                callback.onFailed(201101, "外部通知消息不能发送");
            }
            return;
        }
        // The cast needs the caller's IMessage to be a ZHMessage, as newMsg and the query methods
        // return. The anonymous callback uses msg and businessLog from the enclosing call.
        ZHClientWhite.service(ChatMsgService.class).sendMsg((ZHMessage) msg, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void value) {
                businessLog.eventId(BusinessEvent.MSG)
                        .subType("02")
                        .target(msg.getId())
                        .params(MsgLogUtil.getMessageParams(msg))
                        .result("1")
                        .write();
                if (callback != null) {
                    // The service reports no value, and the caller gets null too.
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailed(int code, String desc) {
                businessLog.eventId(BusinessEvent.MSG)
                        .subType("02")
                        .target(msg.getId())
                        .params(MsgLogUtil.getMessageParams(msg))
                        .result("0")
                        .err("发送消息失败")
                        .write();
                if (callback != null) {
                    callback.onFailed(code, desc);
                }
            }
        });
    }

    @Override
    @LoginAuth(needUser = true)
    public void sendMsgWithVerify(IMessage msg, ResultCallback<Void> callback) {
        BusinessLog businessLog = new BusinessLog();
        if (msg == null
                || TextUtils.isEmpty(msg.getId())
                || msg.getSenderId() <= 0
                || msg.getTargetId() <= 0
                || msg.getPayload() == null) {
            if (msg != null) {
                businessLog.eventId(BusinessEvent.MSG)
                        .subType("02")
                        .target(msg.getId())
                        .params(msg.getId(), msg.getTargetId() + "", msg.getTargetType().getValue() + "", msg.getSenderId() + "")
                        .result("0")
                        .err("发送消息参数错误 messageId:" + msg.getId())
                        .write();
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG)
                        .content("发送消息参数错误 messageId:" + msg.getId()));
            } else {
                businessLog.eventId(BusinessEvent.MSG)
                        .subType("02")
                        .result("0")
                        .err("发送消息参数错误：message is null")
                        .write();
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG)
                        .content("发送消息参数错误：message is null"));
            }
            if (callback != null) {
                callback.onFailed(201101, "发送消息参数错误");
            }
            return;
        }
        if (msg.getPayload().getType() == 280) {
            businessLog.eventId(BusinessEvent.MSG)
                    .subType("02")
                    .result("0")
                    .err("外部通知消息不能发送")
                    .write();
            if (callback != null) {
                callback.onFailed(201101, "外部通知消息不能发送");
            }
            return;
        }
        ZHMessage zhMessage = (ZHMessage) msg;
        // The verify flag is set on the caller's own message object, so it stays set if the same
        // message is later passed to sendMsg.
        zhMessage.setVerify(true);
        ZHClientWhite.service(ChatMsgService.class).sendMsg(zhMessage, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void value) {
                businessLog.eventId(BusinessEvent.MSG)
                        .subType("02")
                        .target(msg.getId())
                        .params(MsgLogUtil.getMessageParams(msg))
                        .result("1")
                        .write();
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailed(int code, String desc) {
                businessLog.eventId(BusinessEvent.MSG)
                        .subType("02")
                        .target(msg.getId())
                        .params(MsgLogUtil.getMessageParams(msg))
                        .result("0")
                        .err("发送消息失败")
                        .write();
                if (callback != null) {
                    callback.onFailed(code, desc);
                }
            }
        });
    }

    /**
     * Revokes a sent message through ChatMsgService.undoMsg and logs with subtype 04. Unlike
     * sending, the payload is not checked, and invalid input returns 201006 through the callback.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void undoMsg(IMessage message, ResultCallback<Void> callback) {
        BusinessLog businessLog = new BusinessLog();
        if (message == null || TextUtils.isEmpty(message.getId())
                || message.getSenderId() <= 0
                || message.getTargetId() <= 0) {
            if (message != null) {
                businessLog.eventId(BusinessEvent.MSG)
                        .subType("04")
                        .target(message.getId())
                        .params(MsgLogUtil.getMessageParams(message))
                        .result("0")
                        .err("撤回消息参数错误 messageId:" + message.getId())
                        .write();
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_UNDO_MSG)
                        .content("撤回消息参数错误 messageId:" + message.getId()));
            } else {
                businessLog.eventId(BusinessEvent.MSG)
                        .subType("04")
                        .result("0")
                        .err("撤回消息失败 message is null")
                        .write();
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_UNDO_MSG)
                        .content("撤回消息失败 message is null"));
            }
            if (callback != null) {
                callback.onFailed(201006, "错误的撤回消息参数");
            }
            return;
        }
        // The cast requires a ZHMessage. Success and failure are logged before the caller's
        // callback is called, and the service's code and text are passed on unchanged.
        ZHClientWhite.service(ChatMsgService.class).undoMsg((ZHMessage) message, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void value) {
                businessLog.eventId(BusinessEvent.MSG)
                        .subType("04")
                        .target(message.getId())
                        .params(MsgLogUtil.getMessageParams(message))
                        .result("1")
                        .write();
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                businessLog.eventId(BusinessEvent.MSG)
                        .subType("04")
                        .target(message.getId())
                        .params(MsgLogUtil.getMessageParams(message))
                        .result("0")
                        .err("撤回消息失败")
                        .write();
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Deletes one message by target id and message id, logging with subtype 05. A message already
     * in DELETE status returns 201002 without calling the service. Any service failure becomes
     * 201003, and the service's own code is dropped.
     */
    @Override
    @LoginAuth(needUser = true)
    public Result<Void> deleteMsg(IMessage message) {
        BusinessLog businessLog = new BusinessLog();
        // The sender id is not checked here, unlike in sendMsg and undoMsg.
        if (message == null || TextUtils.isEmpty(message.getId()) || message.getTargetId() <= 0) {
            businessLog.eventId(BusinessEvent.MSG)
                    .subType("05")
                    .result("0")
                    .err("删除消息参数错误")
                    .write();
            return new ZHResult<Void>(201001, "删除消息参数错误");
        } else if (message.getStatus().equals(MsgStatus.DELETE)) {
            businessLog.eventId(BusinessEvent.MSG).subType("05")
                    .target(message.getId())
                    .params(MsgLogUtil.getMessageParams(message))
                    .result("0")
                    .err("该消息已经是删除状态")
                    .write();
            return new ZHResult<Void>(201002, "该消息已经是删除状态");
        } else {
            ChatMsgService msgService = ZHClientWhite.service(ChatMsgService.class);
            Result<Void> result = msgService.deleteMsg(message.getTargetId(), message.getId());
            if (result.isSuc()) {
                businessLog.eventId(BusinessEvent.MSG).subType("05")
                        .target(message.getId())
                        .params(MsgLogUtil.getMessageParams(message))
                        .result("1")
                        .write();
                return new ZHResult<Void>(null);
            } else {
                businessLog.eventId(BusinessEvent.MSG)
                        .subType("05")
                        .target(message.getId())
                        .params(MsgLogUtil.getMessageParams(message))
                        .result("0")
                        .err("删除消息失败")
                        .write();
                return new ZHResult<Void>(201003, "删除消息失败");
            }
        }

    }

    /**
     * Marks one message as read through updateZHMessageStatus with the READ value. It writes no
     * BusinessLog. A message already in READ status returns 201023 without a service call.
     */
    @Override
    @LoginAuth(needUser = true)
    public Result<Void> readMsg(IMessage message) {
        if (message == null || TextUtils.isEmpty(message.getId()) || message.getTargetId() <= 0) {
            return new ZHResult<Void>(201005, "设置消息已读");
        } else if (message.getStatus().equals(MsgStatus.READ)) {
            return new ZHResult<Void>(201023, "该消息已经是已读状态");
        } else {
            ChatMsgService msgService = ZHClientWhite.service(ChatMsgService.class);
            // The status update is keyed by target id and message id. The last argument is passed
            // as 0L.
            Result<Void> result = msgService.updateZHMessageStatus(MsgStatus.READ.getValue(), message.getTargetId(), message.getId(), 0L);
            if (result.isSuc()) {
                return new ZHResult<Void>(null);
            } else {
                return new ZHResult<Void>(201004, "设置消息已读失败");
            }
        }
    }

    /**
     * Marks a stored voice message as listened, logging with subtype 08. It loads the message by
     * id rather than taking a message object, so the change is made to the stored copy.
     */
    @Override
    @LoginAuth(needUser = true)
    public Result<Void> setVoiceListen(String msgId, long targetId) {
        BusinessLog businessLog = new BusinessLog();
        if (TextUtils.isEmpty(msgId) || targetId <= 0) {
            businessLog.eventId(BusinessEvent.MSG).subType("08")
                    .result("0")
                    .err("设置语音已听参数错误")
                    .write();
            return new ZHResult<Void>(201024, "设置语音已听参数错误");
        }
        ChatMsgService msgService = ZHClientWhite.service(ChatMsgService.class);
        // Code 201025 comes back both when the message cannot be loaded and when the later payload
        // update fails, and only the description tells the two apart.
        Result<ZHMessage> messageResult = msgService.queryMessageById(targetId, msgId);
        if (!messageResult.isSuc()) {
            businessLog.eventId(BusinessEvent.MSG).subType("08")
                    .target(msgId)
                    .params(targetId + "")
                    .result("0")
                    .err("设置语音已听，该消息不存在")
                    .write();
            return new ZHResult<Void>(201025, "设置语音已听，该消息不存在");
        }
        ZHMessage message = messageResult.result();
        // A stored message that is not a voice payload (type 258) gets the same 201024 code as an
        // empty id or a non-positive target.
        if (message.getPayload() == null || message.getPayload().getType() != 258) {
            businessLog.eventId(BusinessEvent.MSG).subType("08")
                    .target(msgId)
                    .params(targetId + "")
                    .result("0")
                    .err("设置语音已听参数错误")
                    .write();
            return new ZHResult<Void>(201024, "设置语音已听参数错误");
        } else {
            VoicePayload voicePayload = (VoicePayload) message.getPayload();
            if (voicePayload.isListen()) {
                businessLog.eventId(BusinessEvent.MSG).subType("08")
                        .target(msgId)
                        .params(targetId + "")
                        .result("0")
                        .err("该语音已经是已听状态")
                        .write();
                return new ZHResult<Void>(201026, "该语音已经是已听状态");
            } else {
                // The flag is set on the loaded copy and then written back with updatePayload. A
                // message already marked listened returns 201026 and is not written.
                voicePayload.setListen(true);
                Result<Void> result = msgService.updatePayload(message);
                if (result.isSuc()) {
                    businessLog.eventId(BusinessEvent.MSG).subType("08")
                            .target(msgId)
                            .params(targetId + "")
                            .result("1")
                            .write();
                    return new ZHResult<Void>(null);
                } else {
                    businessLog.eventId(BusinessEvent.MSG).subType("08")
                            .target(msgId)
                            .params(targetId + "")
                            .result("0")
                            .err("设置语音消息已听失败")
                            .write();
                    return new ZHResult<Void>(201025, "设置语音消息已听失败");
                }
            }
        }
    }

    /**
     * Stores a web height on a custom payload (type 272). The height is written into the caller's
     * payload before persisting, so if updatePayload fails (201028) the in-memory object still
     * holds the new height.
     */
    @Override
    @LoginAuth(needUser = true)
    public Result<Void> setCustomHeight(IMessage message, long webHeight) {
        if (message == null || message.getTargetId() <= 0 || TextUtils.isEmpty(message.getId())) {
            return new ZHResult<Void>(201027, "设置自定义高度参数错误");
        }
        if (message.getPayload() == null || message.getPayload().getType() != 272) {
            return new ZHResult<Void>(201027, "设置自定义高度参数错误");
        }
        CustomPayload payload = (CustomPayload) message.getPayload();
        payload.setWebHeight(webHeight);
        ChatMsgService msgService = ZHClientWhite.service(ChatMsgService.class);
        Result<Void> result = msgService.updatePayload((ZHMessage) message);
        if (result.isSuc()) {
            return new ZHResult<Void>(null);
        } else {
            return new ZHResult<Void>(201028, "设置消息高度失败");
        }
    }

    /**
     * Loads one message by session id and message id. Bad input is logged and also sent to ZhLog
     * as an error, while a failed lookup is only logged and returns 201008.
     */
    @Override
    @LoginAuth(needUser = true)
    public Result<IMessage> getMsg(String msgId, long sessionId) {
        BusinessLog businessLog = new BusinessLog();
        if (sessionId <= 0 || TextUtils.isEmpty(msgId)) {
            businessLog.eventId(BusinessEvent.MSG).subType("06")
                    .target(msgId)
                    .params(sessionId + "")
                    .result("0")
                    .err("获取单个消息参数错误")
                    .write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_GET_MSG_BY_ID)
                    .content("获取单个消息参数错误"));
            return new ZHResult<IMessage>(201009, "获取单个消息参数错误");
        }
        ChatMsgService msgService = ZHClientWhite.service(ChatMsgService.class);
        ZHResult<ZHMessage> result = msgService.queryMessageById(sessionId, msgId);
        if (!result.isSuc()) {
            businessLog.eventId(BusinessEvent.MSG).subType("06")
                    .target(msgId)
                    .params(sessionId + "")
                    .result("0")
                    .err("获取单个消息失败")
                    .write();
            return new ZHResult<IMessage>(201008, "获取单个消息失败");
        }
        businessLog.eventId(BusinessEvent.MSG).subType("06")
                .target(msgId)
                .params(sessionId + "")
                .result("1")
                .write();
        return new ZHResult<IMessage>(result.result());
    }

    /**
     * Runs a parameterised query through the service and logs with subtype 07, using count,
     * direction and anchor id as parameters. A null msgDirection is logged as an empty string.
     */
    @Override
    @LoginAuth(needUser = true)
    public Result<List<IMessage>> queryMessages(MsgQueryParam param) {
        BusinessLog businessLog = new BusinessLog();
        if (param == null || param.targetId <= 0) {
            businessLog.eventId(BusinessEvent.MSG).subType("07")
                    .result("0")
                    .err("批量获取消息参数错误")
                    .write();
            return new ZHResult<List<IMessage>>(201017, "批量获取消息参数错误");
        }
        ChatMsgService msgService = ZHClientWhite.service(ChatMsgService.class);
        Result<List<ZHMessage>> result = msgService.queryMessagesByParam(param);
        if (result.isSuc()) {
            businessLog.eventId(BusinessEvent.MSG).subType("07")
                    .target(param.targetId + "")
                    .params(param.count + "", param.msgDirection != null ? param.msgDirection.getValue() + "" : "", param.achorMsgId)
                    .result("1")
                    .write();
            // Raw cast from Result<List<ZHMessage>> to Result<List<IMessage>>. Generics are erased
            // at runtime, so the same result object is returned.
            return (Result) result;
        } else {
            // Service code 201061 becomes 201018 (no results) and 201076 becomes 201015 (message
            // table missing). Any other failure becomes 201019. getMessages and
            // checkOverdueUnreadMsg use the same mapping.
            if (result.code() == 201061) {
                businessLog.eventId(BusinessEvent.MSG).subType("07")
                        .target(param.targetId + "")
                        .params(param.count + "", param.msgDirection != null ? param.msgDirection.getValue() + "" : "", param.achorMsgId)
                        .result("0")
                        .err("查询消息无结果")
                        .write();
                return new ZHResult<List<IMessage>>(201018, "查询消息无结果");
            } else if (result.code() == 201076) {
                businessLog.eventId(BusinessEvent.MSG).subType("07")
                        .target(param.targetId + "")
                        .params(param.count + "", param.msgDirection != null ? param.msgDirection.getValue() + "" : "", param.achorMsgId)
                        .result("0")
                        .err("查询消息，消息表不存在")
                        .write();
                return new ZHResult<List<IMessage>>(201015, "查询消息，消息表不存在");
            }
            businessLog.eventId(BusinessEvent.MSG).subType("07")
                    .target(param.targetId + "")
                    .params(param.count + "", param.msgDirection != null ? param.msgDirection.getValue() + "" : "", param.achorMsgId)
                    .result("0")
                    .err("查询消息失败")
                    .write();
            return new ZHResult<List<IMessage>>(201019, "查询消息失败");
        }
    }

    /**
     * Uploads read state for several conversations. The ids are split into public-account ids and
     * ordinary ids, and each non-empty group goes to its own service call. Each of those calls
     * reports to the same callback, so a mixed list can lead to two callback calls.
     */
    @Override
    @ReqMerge(isAsync = true)
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void uploadReadMsg(List<Long> peerIds, ResultCallback<List<Long>> callback) {
        if (peerIds == null || peerIds.isEmpty()) {
            if (callback != null) {
                callback.onFailed(201051, "批量上传会话已读状态参数为空");
            }
            return;
        }
        Result<ZHUser> result = ZHClientWhite.service(SystemService.class).getLoginZHUser();
        // List<Long>.remove with a long argument boxes it and calls remove(Object), because long
        // cannot narrow to the int index overload. The user's own id is removed from the caller's
        // list, and the request is refused whenever it was present.
        if (result.isSuc() && peerIds.remove(result.result().getId())) {
            if (callback != null) {
                callback.onFailed(201051, "批量上传会话已读状态参数错误，不能包括自己");
            }
            return;
        }
        List<Long> tempListPublic = new ArrayList<>();
        List<Long> tempListNormal = new ArrayList<>();
        // ZHUtils.isPublicId decides the group for each id. Duplicates are kept and sent as given.
        for (long peerId : peerIds) {
            if (ZHUtils.isPublicId(peerId)) {
                tempListPublic.add(peerId);
            } else {
                tempListNormal.add(peerId);
            }
        }
        if (!tempListPublic.isEmpty()) {
            ZHClientWhite.service(ChatMsgService.class).uploadPublicReadState(tempListPublic, new ResultCallback<List<Long>>() {
                @Override
                public void onSuccess(List<Long> value) {
                    if (callback != null) {
                        callback.onSuccess(value);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    if (callback != null) {
                        callback.onFailed(code, msg);
                    }
                }
            });
        }

        if (!tempListNormal.isEmpty()) {
            ZHClientWhite.service(ChatMsgService.class).uploadMsgReadState(tempListNormal, new ResultCallback<List<Long>>() {
                @Override
                public void onSuccess(List<Long> value) {
                    if (callback != null) {
                        callback.onSuccess(value);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    if (callback != null) {
                        callback.onFailed(code, msg);
                    }
                }
            });
        }
    }

    /**
     * Simpler query form: only anchor id, count, query direction and target id are copied into a
     * new MsgQueryParam, so the remaining fields keep their defaults. Nothing is logged.
     */
    @Override
    @LoginAuth(needUser = true)
    public Result<List<IMessage>> getMessages(SimpleQueryParam param) {
        if (param == null || param.targetId <= 0) {
            return new ZHResult<List<IMessage>>(201017, "批量获取消息参数错误");
        }
        MsgQueryParam queryParam = new MsgQueryParam();
        queryParam.achorMsgId = param.achorMsgId;
        queryParam.count = param.count;
        queryParam.queryDir = param.queryDir;
        queryParam.targetId = param.targetId;
        ChatMsgService msgService = ZHClientWhite.service(ChatMsgService.class);
        Result<List<ZHMessage>> result = msgService.queryMessagesByParam(queryParam);
        if (result.isSuc()) {
            return (Result) result;
        } else {
            if (result.code() == 201061) {
                return new ZHResult<List<IMessage>>(201018, "查询消息无结果");
            } else if (result.code() == 201076) {
                return new ZHResult<List<IMessage>>(201015, "查询消息，消息表不存在");
            }
            return new ZHResult<List<IMessage>>(201019, "查询消息失败");
        }
    }

    /**
     * Returns every stored external message to the callback as a JSON array of ExternalModel
     * objects. With a null callback it returns at once without querying the store.
     */
    @Override
    @LoginAuth(needUser = true)
    public void getExternalMessages(ResultCallback<String> callback) {
        if (callback == null) {
            return;
        }
        // A successful fetch with no messages produces an empty JSON array, not a failure. Failure
        // gives 201038.
        Result<List<ZHMessage>> result = ZHClientWhite.service(ExternalMsgService.class).getAllMessages();
        if (result.isSuc()) {
            List<ExternalModel> models = new ArrayList<>();
            for (ZHMessage message : result.result()) {
                models.add(new ExternalModel(message));
            }
            callback.onSuccess(GSON.toJson(models));
        } else {
            callback.onFailed(201038, "获取离线消息失败");
        }
    }

    /**
     * Asks the service to check overdue unread messages for the target. Argument and result codes
     * follow the same mapping as queryMessages, with its own description texts.
     */
    @Override
    @LoginAuth(needUser = true)
    public Result<Integer> checkOverdueUnreadMsg(MsgQueryParam param) {
        if (param == null || param.targetId <= 0) {
            return new ZHResult<Integer>(201017, "检查订阅号超过消息保留期限未读消息参数错误");
        }
        ChatMsgService msgService = ZHClientWhite.service(ChatMsgService.class);
        Result<Integer> result = msgService.checkOverdueUnreadMsg(param);
        if (result.isSuc()) {
            return (Result) result;
        } else {
            if (result.code() == 201061) {
                return new ZHResult<Integer>(201018, "检查订阅号超过消息保留期限未读消息无结果");
            } else if (result.code() == 201076) {
                return new ZHResult<Integer>(201015, "查询消息，消息表不存在");
            }
            return new ZHResult<Integer>(201019, "检查订阅号超过消息保留期限未读消息失败");
        }
    }

    /**
     * Pass-through to the service with no argument checks or logging. The callback is handed over
     * unchanged.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void uploadUnread(long targetId, int unreadCount, ResultCallback<Void> callback) {
        ZHClientWhite.service(ChatMsgService.class).uploadUnread(targetId, unreadCount, callback);
    }

    /**
     * A non-positive peer id watches every MsgReceiveEvent by class. A positive id passes a
     * template event with only the target id set to focusOn instead.
     */
    @Override
    public Observation<IMsgReceiveEvent> observeReceiveMsg(long peerId) {
        if (peerId <= 0) {
            return new ReceiveMsgObv(GodsEye.global().watch(GodsEye.focusOn(MsgReceiveEvent.class)).assignTo(null));
        }
        MsgReceiveEvent event = new MsgReceiveEvent();
        event.setTargetId(peerId);
        return new ReceiveMsgObv(GodsEye.global().watch(GodsEye.focusOn(event)).assignTo(null));
    }

    /**
     * Watches ExternalReceiveEvent by class. The observation class below also deletes the
     * delivered messages from the external store.
     */
    @Override
    public Observation<IExternalReceiveEvent> observeExternalReceiveMsg() {
        return new ReceiveExternalMsgObv(GodsEye.global().watch(GodsEye.focusOn(ExternalReceiveEvent.class)).assignTo(null));
    }

    /**
     * A null message watches updates of any ZHMessage. Otherwise the template is a new ZHMessage
     * carrying only the given message's id.
     */
    @Override
    public Observation<IMessage> observeMsgUpdate(IMessage msg) {
        if (msg == null) {
            return new MsgUpdateObv(GodsEye.global().watch(GodsEye.focusOn(ZHMessage.class)).assignTo(null));
        }
        ZHMessage updateEvent = new ZHMessage(msg.getId());
        return new MsgUpdateObv(GodsEye.global().watch(GodsEye.focusOn(updateEvent)).assignTo(null));
    }

    /**
     * Same pattern as observeReceiveMsg: a non-positive peer id watches every MessageRevokeEvent
     * by class, and a positive one uses a template event with that target id.
     */
    @Override
    public Observation<IMsgRevokeEvent> observeMsgRevoke(long peerId) {
        if (peerId <= 0) {
            return new RevokeMsgObv(GodsEye.global().watch(GodsEye.focusOn(MessageRevokeEvent.class)).assignTo(null));
        }
        MessageRevokeEvent event = new MessageRevokeEvent();
        event.setTargetId(peerId);
        return new RevokeMsgObv(GodsEye.global().watch(GodsEye.focusOn(event)).assignTo(null));
    }

    /**
     * Passes each received MsgReceiveEvent to subscribers through BaseObservation.notify. The
     * action token "*" is used for every action.
     */
    @Observer("ReceiveMsgObv")
    static class ReceiveMsgObv extends BaseObservation<IMsgReceiveEvent> {
        ReceiveMsgObv(IWatching watching) {
            super(watching);
        }

        @ActionToken(action = "*")
        void onMsgReceive(MsgReceiveEvent event) {
            notify(event);
        }
    }

    /**
     * Notifies subscribers of each external receive event, then collects the ids of the messages
     * in that event and deletes them from the external message store.
     */
    @Observer("ReceiveExternalMsgObv")
    static class ReceiveExternalMsgObv extends BaseObservation<IExternalReceiveEvent> {
        ReceiveExternalMsgObv(IWatching watching) {
            super(watching);
        }

        @ActionToken(action = "*")
        void onMsgReceive(ExternalReceiveEvent event) {
            notify(event);
            // The ids are gathered only after notify returns, so the deletion covers the same
            // message list that subscribers received. getMsgList() must not be null.
            List<String> ids = new ArrayList<String>();
            for (ZHMessage message : event.getMsgList()) {
                ids.add(message.getId());
            }
            // 通知后删除这些离线消息
            ZHClientWhite.service(ExternalMsgService.class).deleteExternalMessages(ids);
        }
    }

    /**
     * Passes each ZHMessage update through unchanged, typed as IMessage for subscribers.
     */
    @Observer("MsgUpdateObv")
    static class MsgUpdateObv extends BaseObservation<IMessage> {
        MsgUpdateObv(IWatching watching) {
            super(watching);
        }

        @ActionToken(action = "*")
        void onMsgUpdate(ZHMessage msg) {
            notify(msg);
        }
    }

    /**
     * Passes each MessageRevokeEvent to subscribers, again for the wildcard action token.
     */
    @Observer("RevokeMsgObv")
    static class RevokeMsgObv extends BaseObservation<IMsgRevokeEvent> {
        RevokeMsgObv(IWatching watching) {
            super(watching);
        }

        @ActionToken(action = "*")
        void onMsgRevoke(MessageRevokeEvent event) {
            notify(event);
        }
    }
}
