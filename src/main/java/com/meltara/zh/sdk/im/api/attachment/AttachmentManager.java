package com.meltara.zh.sdk.im.api.attachment;

import com.meltara.zh.sdk.baselib.api.AdvancedFuture;
import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.attachment.voice.IVoicePlayer;
import com.meltara.zh.sdk.im.api.attachment.voice.IVoiceRecorder;
import com.meltara.zh.sdk.im.api.attachment.voice.IVoiceRecorderListener;
import com.meltara.zh.sdk.im.api.message.model.IAttachment;

/**
 * 附件管理：下载、上传、语音录制与播放
 */
public interface AttachmentManager {

    /**
     * 根据附件id查询附件
     *
     * @param attachmentId 附件id
     * @return 附件
     */
    Result<IAttachment> getAttachment(String attachmentId);

    /**
     * 获取录音器，录音文件保存在 voicePath 目录下
     *
     * @param voicePath          录音文件目录
     * @param voiceEventListener 录音事件监听
     * @return 录音器
     */
    Result<IVoiceRecorder> getVoiceRecord(String voicePath, IVoiceRecorderListener voiceEventListener);

    /**
     * 获取语音播放器
     *
     * @return 播放器
     */
    Result<IVoicePlayer> getVoicePlayer();

    /**
     * 下载附件，进度通过 observeAttachmentUpdate 获得
     *
     * @param attachment 附件
     * @param callback   回调
     * @return 下载任务
     */
    AdvancedFuture downloadAttachment(IAttachment attachment, ResultCallback<Void> callback);

    /**
     * 上传文件
     *
     * @param path     本地文件路径
     * @param callback 回调，成功时返回文件id
     */
    void uploadFile(String path, ResultCallback<String> callback);

    /**
     * 监听附件状态与进度
     *
     * @param attach 附件，为 null 时监听全部附件
     * @return 观察者
     */
    Observation<IAttachment> observeAttachmentUpdate(IAttachment attach);
}
