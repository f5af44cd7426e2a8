package com.meltara.zh.sdk.im.logic.white.voiceHelper;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.utils.log.FinLog;
import com.meltara.zh.sdk.im.api.attachment.voice.IVoiceRecorderListener;
import com.feinno.feiliao.utils.media.voice.OpenCoreAmr;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Encoder thread of one recording. It takes the PCM blocks VoiceChatRecorder puts, cuts them into
 * 20 ms frames of 160 samples (8000 Hz mono), encodes each frame to AMR in the configured mode and,
 * when enableOutputToFile is set, writes the "#!AMR\n" header and the frames to filePath. The
 * recorder sets mIsRecordStop once no more input is coming; the thread then encodes what is still
 * queued, pads the last frame with silence, closes the file and calls onRecordingStopped, or
 * onRecordingFailed when the file could not be written.
 */
class VoiceEncoding extends Thread {

    private static final String TAG = "VoiceEncoding";

    private static final byte[] AMR_FILE_HEADER = {'#', '!', 'A', 'M', 'R', '\n'};

    // 一帧 20ms，8000Hz 下 160 个采样
    private static final int FRAME_SAMPLES = 160;

    /**
     * Set by the recorder when recording stops. Blocks queued before it are still encoded.
     */
    volatile boolean mIsRecordStop = false;

    private final LinkedBlockingQueue<SpeechBuffer> mQueue = new LinkedBlockingQueue<SpeechBuffer>();

    private final RecorderConfig mConfig;

    private final IVoiceRecorderListener mListener;

    VoiceEncoding(RecorderConfig config, IVoiceRecorderListener listener) {
        super("VoiceEncodingThread");
        this.mConfig = config;
        this.mListener = listener;
        // 未停止的录音不应阻止进程退出
        setDaemon(true);
    }

    /**
     * Queues one block for encoding; the queue is unbounded, so the recorder never waits here.
     */
    void PutSpeechBuffer(SpeechBuffer buffer) {
        if (buffer != null && buffer.length > 0) {
            mQueue.offer(buffer);
        }
    }

    @Override
    public void run() {
        long handle = OpenCoreAmr.openEncodeSession(mConfig.amrMode);
        OutputStream out = null;
        boolean failed = false;
        short[] frame = new short[FRAME_SAMPLES];
        int filled = 0;
        try {
            if (mConfig.enableOutputToFile && !TextUtils.isEmpty(mConfig.filePath)) {
                File file = new File(mConfig.filePath);
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                out = new BufferedOutputStream(new FileOutputStream(file));
                out.write(AMR_FILE_HEADER);
            }

            while (true) {
                SpeechBuffer buffer = mQueue.poll(100, TimeUnit.MILLISECONDS);
                if (buffer == null) {
                    // 录音已停止且队列已空
                    if (mIsRecordStop) {
                        break;
                    }
                    continue;
                }
                for (int i = 0; i < buffer.length; i++) {
                    frame[filled++] = buffer.data[buffer.offset + i];
                    if (filled == FRAME_SAMPLES) {
                        writeFrame(out, handle, frame);
                        filled = 0;
                    }
                }
            }

            // 最后不足一帧的部分补静音
            if (filled > 0) {
                for (int i = filled; i < FRAME_SAMPLES; i++) {
                    frame[i] = 0;
                }
                writeFrame(out, handle, frame);
            }
        } catch (IOException e) {
            FinLog.e(TAG, "write amr file failed: " + mConfig.filePath, e);
            failed = true;
        } catch (InterruptedException e) {
            FinLog.e(TAG, "encoding interrupted", e);
            failed = true;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    failed = true;
                }
            }
            OpenCoreAmr.closeEncodeSession(handle);
        }

        if (mListener != null) {
            if (failed) {
                mListener.onRecordingFailed();
            } else {
                mListener.onRecordingStopped();
            }
        }
    }

    private void writeFrame(OutputStream out, long handle, short[] frame) throws IOException {
        byte[] amr = OpenCoreAmr.encodeSessionEncode(handle, frame, 0);
        if (out != null && amr != null) {
            out.write(amr);
        }
    }
}
