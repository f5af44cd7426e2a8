/*
 * Implements the attachment manager by checking arguments, delegating to AttachmentService,
 * writing a BusinessLog record (subtype "01" for queries, "02" for downloads) and mapping service
 * codes to manager codes. A download is wrapped in a DownloadFuture that is both the service's
 * callback and the caller's handle for pausing, resuming or aborting. Its done flag lets at most
 * one outcome reach the caller's callback. The voice recorder and player come from shared
 * singletons. Attachment observation wraps a GodsEye watch in AttachUpdateObv, which passes each
 * update on.
 */
package com.meltara.zh.sdk.im.logic.white;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.AdvancedFuture;
import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ResultCodeDef;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.aop.ZHManager;
import com.meltara.zh.sdk.frame.api.BaseObservation;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.aop.LoginAuth;
import com.meltara.zh.sdk.im.aop.ReqMerge;
import com.meltara.zh.sdk.im.api.attachment.AttachmentManager;
import com.meltara.zh.sdk.im.api.attachment.voice.IVoicePlayer;
import com.meltara.zh.sdk.im.api.attachment.voice.IVoiceRecorder;
import com.meltara.zh.sdk.im.api.attachment.voice.IVoiceRecorderListener;
import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;
import com.meltara.zh.sdk.im.api.message.model.IAttachment;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.white.voiceHelper.VoiceChatPlayer;
import com.meltara.zh.sdk.im.logic.white.voiceHelper.VoiceChatRecorder;

import java.io.File;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.IWatching;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

@ZHManager
public class AttachmentManagerImpl implements AttachmentManager {

    public AttachmentManagerImpl() {
    }

    @LoginAuth(needUser = true)
    @Override
    public Result<IAttachment> getAttachment(String attachmentId) {
        BusinessLog businessLog = new BusinessLog();
        // An empty id returns 208001 without calling the service. Service code 208006 (no match)
        // becomes 208003, and any other failure becomes 208002.
        if (TextUtils.isEmpty(attachmentId)) {
            businessLog.eventId(BusinessEvent.ATTACHMENT).subType("01").result("0").err("获取附件参数错误").write();
            return new ZHResult<>(208001, "获取附件参数错误");
        }
        ZHResult result = ZHClientWhite.service(AttachmentService.class).queryAttachmentById(attachmentId);
        if (result.isSuc()) {
            businessLog.eventId(BusinessEvent.ATTACHMENT).subType("01").target(attachmentId).result("1").write();
            // The service result is cast to IAttachment, so a successful query must carry an
            // attachment object.
            return new ZHResult<>((IAttachment) result.result());
        } else if (result.code() == 208006) {//查询到落空
            businessLog.eventId(BusinessEvent.ATTACHMENT).subType("01").target(attachmentId).result("0").err("查询附件无结果").write();
            return new ZHResult<>(208003, "查询附件无结果");
        } else {
            businessLog.eventId(BusinessEvent.ATTACHMENT).subType("01").target(attachmentId).result("0").err("查询附件失败").write();
            return new ZHResult<>(208002, "查询附件失败");
        }
    }

    @Override
    public Result<IVoiceRecorder> getVoiceRecord(String voicePath, IVoiceRecorderListener voiceEventListener) {
        if(TextUtils.isEmpty(voicePath)){
            return new ZHResult<>(208009, "获取录音器失败");
        }
        // The recorder is a singleton, so each call replaces the listener and configuration set by
        // any earlier caller.
        VoiceChatRecorder voiceChatRecorder = VoiceChatRecorder.getInstance();
        voiceChatRecorder.setEventListener(voiceEventListener);
        // Each call gets a new file named by the current time in milliseconds, for example
        // dir/1234567890123.amr for voicePath "dir".
        voiceChatRecorder.setRecorderConfig(4, true, (voicePath + "/" + System.currentTimeMillis() + ".amr"));
        return new ZHResult<>(voiceChatRecorder);
    }

    @Override
    public Result<IVoicePlayer> getVoicePlayer() {
        VoiceChatPlayer voiceChatPlayer = VoiceChatPlayer.getInstance();
        // A null singleton is reported as 208011 rather than passed to the caller.
        if (voiceChatPlayer == null) {
            return new ZHResult<>(208011, "获取语音播放器失败");
        } else {
            return new ZHResult<>(voiceChatPlayer);
        }
    }

    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    @ReqMerge(isAsync = true)
    @Override
    public AdvancedFuture downloadAttachment(IAttachment attachment, ResultCallback<Void> callback) {
        BusinessLog businessLog = new BusinessLog();
        // A missing attachment, id or local path fails with 201014 before any service call, and
        // null is returned instead of a future.
        if (attachment == null || TextUtils.isEmpty(attachment.getId()) || TextUtils.isEmpty(attachment.getPath())) {
            if (callback != null) {
                callback.onFailed(201014, "下载附件参数错误");
            }
            businessLog.eventId(BusinessEvent.ATTACHMENT).subType("02").result("0").err("下载附件参数错误").write();
            return null;
        }

        // Types 5 and 6 skip the size check. Every other type needs a positive size, so size 0
        // fails with 201014.
        if (attachment.getType() != 5 && attachment.getType() != 6 && attachment.getSize() <= 0) {
            if (callback != null) {
                callback.onFailed(201014, "下载附件参数错误");
            }
            businessLog.eventId(BusinessEvent.ATTACHMENT).subType("02").target(attachment.getId()).result("0").err("下载附件参数错误").write();
            return null;
        }
        // Callers must pass an AttachmentInfo, since the service and the download check work on
        // that class.
        final AttachmentInfo attachmentInfo = (AttachmentInfo) attachment;
        if (!attachDownloadCheck(attachmentInfo)) {
            if (callback != null) {
                callback.onFailed(201034, "附件不可被下载");
            }
            businessLog.eventId(BusinessEvent.ATTACHMENT).subType("02").target(attachment.getId()).result("0").err("附件不可被下载").write();
            return null;
        }

        // The wrapper maps service failures: 208005 becomes 208010 (file expired), CODE_ABORTED
        // passes through with its own message, and anything else becomes 208009. Each path logs
        // once with the attachment id.
        final DownloadFuture future = new DownloadFuture(attachmentInfo, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
                businessLog.eventId(BusinessEvent.ATTACHMENT).subType("02").target(attachment.getId()).result("1").write();
            }

            @Override
            public void onFailed(int code, String msg) {
                if (code == 208005) {
                    businessLog.eventId(BusinessEvent.ATTACHMENT).subType("02").target(attachment.getId()).result("0").err("文件已过期，无法下载").write();
                    if (callback != null) {
                        callback.onFailed(208010, "文件已过期，无法下载");
                    }
                } else if (code == ResultCodeDef.CODE_ABORTED) {
                    businessLog.eventId(BusinessEvent.ATTACHMENT).subType("02").target(attachment.getId()).result("0").err(msg).write();
                    if (callback != null) {
                        callback.onFailed(code, msg);
                    }
                } else {
                    businessLog.eventId(BusinessEvent.ATTACHMENT).subType("02").target(attachment.getId()).result("0").err("下载附件失败").write();
                    if (callback != null) {
                        callback.onFailed(208009, "下载附件失败");
                    }
                }
            }
        });
        ZHClientWhite.service(AttachmentService.class).downloadAttachment(attachmentInfo, future);
        // The outcome arrives through the callback; the future pauses, resumes or aborts it.
        return future;
    }


    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    @Override
    public void uploadFile(String path, ResultCallback<String> callback) {
        // An empty path reports 208012 and skips the service. Otherwise the caller's callback goes
        // straight to the service unchanged.
        if (TextUtils.isEmpty(path)) {
            if (callback != null) {
                callback.onFailed(208012, "path为空");
            }
            return;
        }
        ZHClientWhite.service(AttachmentService.class).uploadFile(path, callback);
    }


    @Override
    public Observation<IAttachment> observeAttachmentUpdate(IAttachment attach) {
        // With no attachment, the watch targets the AttachmentInfo class as a whole.
        if (attach == null) {
            return new AttachUpdateObv(GodsEye.global().watch(GodsEye.focusOn(AttachmentInfo.class)).assignTo(null));
        }
        // A probe carrying only the id of the given attachment becomes the watch focus, so other
        // fields of the argument are not used.
        AttachmentInfo focus = new AttachmentInfo();
        focus.setId(attach.getId());
        return new AttachUpdateObv(GodsEye.global().watch(GodsEye.focusOn(focus)).assignTo(null));
    }

    /**
     * 附件不在传输中、文件ID不能为空，且本地文件不存在或不完整时才可下载
     */
    private boolean attachDownloadCheck(AttachmentInfo attachmentInfo) {
        if (attachmentInfo == null) {
            return false;
        }

        // An attachment whose status is TRANSFERRING is already moving, so it cannot start a
        // second download.
        if (attachmentInfo.getStatus().equals(AttachmentStatus.TRANSFERRING)) {
            return false;
        }

        if (TextUtils.isEmpty(attachmentInfo.getFileId())) {
            return false;
        }

        File attachFile = new File(attachmentInfo.getPath());
        // With size 1000, a missing file or a 400-byte file allows the download. A file of 1000
        // bytes or more is treated as complete and refused.
        if (!attachFile.exists() || attachFile.length() < attachmentInfo.getSize()) {
            return true;
        }
        return false;
    }

    /**
     * 一个附件的下载：暂停时保留已收数据，恢复时续传其余部分；中断后附件为FAILED，回调收到CODE_ABORTED。
     * 下载已结束（或无可操作）时各方法返回false
     */
    static class DownloadFuture implements AdvancedFuture, ResultCallback<Void> {
        /**
         * paused and done are read and written only while holding this object's lock. Once done is
         * set it never clears, so every later control call returns false.
         */
        private final AttachmentInfo attachment;
        private final ResultCallback<Void> callback;
        private boolean paused;
        private boolean done;

        DownloadFuture(AttachmentInfo attachment, ResultCallback<Void> callback) {
            this.attachment = attachment;
            this.callback = callback;
        }

        @Override
        public boolean pause() {
            synchronized (this) {
                // The service's pauseDownload runs inside the lock. paused is set only when that
                // call succeeds, so a failed pause leaves the download counted as running.
                if (done || paused || !ZHClientWhite.service(AttachmentService.class).pauseDownload(attachment.getId()).isSuc()) {
                    return false;
                }
                paused = true;
            }
            return true;
        }

        @Override
        public boolean resume() {
            synchronized (this) {
                // Only a paused, unfinished download can resume, and a second resume after the
                // first returns false.
                if (done || !paused) {
                    return false;
                }
                paused = false;
            }
            // Resuming issues a new service download with this future as the callback, after the
            // lock is released. The service is expected to continue from the data already
            // received.
            ZHClientWhite.service(AttachmentService.class).downloadAttachment(attachment, this);
            return true;
        }

        @Override
        public boolean abort() {
            synchronized (this) {
                // done is set only after the service confirms the abort. A failed abort leaves the
                // download running and returns false.
                if (done || !ZHClientWhite.service(AttachmentService.class).abortDownload(attachment.getId()).isSuc()) {
                    return false;
                }
                done = true;
            }
            // The abort outcome is delivered here. Because done is already set, any late success
            // or failure from the service is dropped.
            callback.onFailed(ResultCodeDef.CODE_ABORTED, "下载已中断");
            return true;
        }

        @Override
        public void onSuccess(Void data) {
            synchronized (this) {
                // A result that arrives after an abort or an earlier result is ignored, so the
                // caller's callback fires at most once.
                if (done) {
                    return;
                }
                done = true;
            }
            callback.onSuccess(data);
        }

        @Override
        public void onFailed(int code, String msg) {
            // Same at-most-once rule as onSuccess. The lock only guards the flag, and the callback
            // runs outside it.
            synchronized (this) {
                if (done) {
                    return;
                }
                done = true;
            }
            callback.onFailed(code, msg);
        }
    }

    /**
     * Adapts a GodsEye watch to the Observation API, with the observer name "AttachUpdateObv".
     */
    @Observer(value = "AttachUpdateObv")
    static class AttachUpdateObv extends BaseObservation<IAttachment> {
        public AttachUpdateObv(IWatching watching) {
            super(watching);
        }

        /**
         * Each update received for the watched focus is logged with its id and then passed on
         * through notify as an IAttachment.
         */
        @ActionToken(action = "*")
        void onAttachUpdate(AttachmentInfo attachmentInfo) {
            ZLog.D("onAttachmentUpdate:" + attachmentInfo.getId());
            notify(attachmentInfo);
        }
    }

}
