/*
 * Records microphone audio as 16-bit PCM on a dedicated thread and streams it to a VoiceEncoding,
 * from a single shared instance. setRecorderConfig and setEventListener come before startRecord,
 * since the thread hands the stored config to the encoder and calls the listener directly.
 * startRecord takes audio focus and starts the thread, which probes for a working AudioRecord. It
 * then reads 800-sample blocks, queues each to the encoder and reports an average level, until
 * cancelled, a read fails or the time limit passes. stopRecord raises the cancel flag, stops and
 * releases the recorder and flags the encoder as stopped.
 */
package com.meltara.zh.sdk.im.logic.white.voiceHelper;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.utils.log.FinLog;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.api.attachment.voice.IVoiceRecorder;
import com.meltara.zh.sdk.im.api.attachment.voice.IVoiceRecorderListener;
import com.meltara.zh.sdk.im.logic.white.ZHClientWhite;

public class VoiceChatRecorder implements IVoiceRecorder {

    private static final String TAG = "VoiceChatRecorder";
    /**
     * The recorder thread creates and starts it, while stopRecording stops and releases it from
     * the caller's thread.
     */
    private AudioRecord mREC;

    /**
     * Tried in this order by getAudioRecord, mono before stereo at each rate; the first
     * combination that yields an initialized recorder is used.
     */
    private static int[] mSampleRates = new int[]{8000, 16000, 44100, 22050};

    /**
     * Holds the platform minimum only while probing; getAudioRecord then sets it to 800, the
     * number of samples each loop pass reads.
     */
    private int mBufferSize;

    private volatile Thread _currentTask = null;

    private String voicePath ;

    private volatile boolean _cancel = false;

    private IVoiceRecorderListener _eventListener;

    /**
     * Samples per second across all channels, e.g. 16000 for stereo at 8000 Hz; dividing the
     * running sample count by it gives elapsed seconds.
     */
    private int _secBlockSize = 0;

    /**
     * Set to 300 seconds by the constructor; a value of zero or less turns the limit check off.
     */
    private int _maxRecordTime = 0; // 录音的最长时间

    private static VoiceChatRecorder voiceChatRecorder = new VoiceChatRecorder();

    private VoiceChatRecorder() {
        ZLog.D("record maxTime："+ 300);
        _maxRecordTime=300;
        mAudioManager = (AudioManager) ZHClientWhite.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        mFocusListener = new AudioManager.OnAudioFocusChangeListener() {

            @Override
            public void onAudioFocusChange(int focusChange) {

            }
        };
    }

    public static VoiceChatRecorder getInstance() {
        return voiceChatRecorder;
    }

    public void setEventListener(IVoiceRecorderListener listener) {
        this._eventListener = listener;
    }

    @Override
    public String getVoicePath() {
        BusinessLog businessLog = new BusinessLog();
        // A null or empty path is logged with result 0 and an error text, then returned unchanged.
        if ( TextUtils.isEmpty(voicePath)) {
            businessLog.eventId(BusinessEvent.VOICE)
                    .subType("03")
                    .target("")
                    .params("")
                    .result("0")
                    .err("获取语音文件路径为空")
                    .write();

            return voicePath;

        }
        businessLog.eventId(BusinessEvent.VOICE)
                .subType("03")
                .target("")
                .params("")
                .result("1")
                .write();


         return voicePath ;
    }

    /**
     * Builds a fresh config on each call with tempo change 0, and stores the path that
     * getVoicePath reports from then on.
     */
    private void setRecorderConfig(int amrMode, boolean recordToFile, String fullPathName, int pitchSemiTones){



        RecorderConfig recorderConfig = new RecorderConfig();
        recorderConfig.amrMode = amrMode;
        recorderConfig.pitchSemiTones = pitchSemiTones;
        recorderConfig.tempoChange=0;
        recorderConfig.enableOutputToFile = recordToFile;
        recorderConfig.filePath = fullPathName;
        this.voicePath = fullPathName ;
        this._soundConfig = recorderConfig;

    }
    /**
     * Public entry that fixes the pitch shift at 0 semitones.
     */
    public void setRecorderConfig(int amrMode,boolean recordToFile,String fullPathName)
    {
        setRecorderConfig(amrMode,recordToFile,fullPathName, 0);
    }

    private RecorderConfig _soundConfig = null;

    @Override
    public void startRecord( ) {
        // If focus is denied the method returns silently: no thread starts and no listener
        // callback fires.
        int result = mAudioManager.requestAudioFocus(mFocusListener,AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result  != AudioManager.AUDIOFOCUS_REQUEST_GRANTED ) {
            return ;
        }
        startRecording();
    }

    /**
     * Written by the recorder thread and read by stopRecording on another thread; it keeps the
     * last session's encoder until the next session replaces it.
     */
    private volatile VoiceEncoding encoding;

    private Runnable recorder = new Runnable() {
        @Override
        public void run() {

            BusinessLog businessLog = new BusinessLog();

            try {
                // getAudioRecord returns null when no rate and channel combination works;
                // startRecording on null then throws, and the catch reports onRecordingFailed.
                mREC = getAudioRecord();

                mREC.startRecording();

                businessLog.eventId(BusinessEvent.VOICE)
                        .subType("01")
                        .target("")
                        .params("")
                        .result("1")
                        .write();

                _eventListener.onRecordingStarted();
                FinLog.d(TAG, "recorder Runnable startRecording begin...");

            } catch (Exception e) {
                FinLog.e(TAG, "recorder Runnable startRecording failed...", e);
                businessLog.eventId(BusinessEvent.VOICE)
                        .subType("01")
                        .target("")
                        .params("")
                        .result("0")
                        .err("录制语音失败")
                        .write();
                _eventListener.onRecordingFailed();
                return;
            } catch (Error e) {
                FinLog.e(TAG, "recorder Runnable startRecording failed...", e);
                businessLog.eventId(BusinessEvent.VOICE)
                        .subType("01")
                        .target("")
                        .params("")
                        .result("0")
                        .err("录制语音失败")
                        .write();
                _eventListener.onRecordingFailed();
                return;
            }

            // The encoder is created and started only after recording has begun, with the config
            // and listener current at that moment.
            encoding = new VoiceEncoding(_soundConfig,_eventListener);

            encoding.start();

            int numTotalReadRecordData = 0;

            while (!_cancel) {
                // A new array each pass, so the array handed to the encoder on the previous pass
                // is not overwritten by this read.
                short[] recordData = new short[mBufferSize];
                // read returns the number of samples read; zero or a negative error code ends
                // recording.
                int bytesRead = mREC.read(recordData, 0, mBufferSize);

                if (bytesRead <= 0) {
                    ZLog.D("AudioRecord record error");
                    break;
                }

                numTotalReadRecordData += bytesRead;

                // At 8000 Hz mono each 800-sample read adds 0.1 second, so after 3000 reads per is
                // 300.0 and passes, while the 3001st gives 300.1, exceeds the limit and is dropped
                // before encoding.
                float per = (float) numTotalReadRecordData / (float) _secBlockSize;
                ZLog.D("时间： " + per + " max: " + _maxRecordTime);
                if (_maxRecordTime > 0 && per > _maxRecordTime) {
                    ZLog.D("AudioRecord record time  exceed " + per + " " + _maxRecordTime);
                    break;
                }


                encoding.PutSpeechBuffer(new SpeechBuffer(recordData, 0, bytesRead));

                // Level is the sum of absolute sample values over the whole array divided by the
                // samples read: 800 samples of magnitude 100 give 100.
                int v = 0;
                for (int i = 0; i < recordData.length; i++) {
                    v += Math.abs(recordData[i]);
                }

                int avgV = (int) (v / bytesRead);

                _eventListener.onVoiceLevelNotify(avgV);
            }

            FinLog.d(TAG, "recorder Runnable cancel-stop ");
        }
    };

    /**
     * 开始录音
     */
    private synchronized void startRecording() {
        // Raised first; if a recorder thread is still alive neither branch runs, so the flag stays
        // raised and that thread's loop ends at its next check.
        _cancel = true;
        if (_currentTask == null) {
            //如果没有录音栈，启动一个录音栈
            _cancel = false;
            // Each start creates a new Thread over the same Runnable, since a Thread object cannot
            // be started twice.
            _currentTask = new Thread(recorder, "RecorderThread");
            _currentTask.start();
        } else if (!_currentTask.isAlive()) {
            //如果录音栈已经存在，但是已经终止
            _cancel = true;
            _currentTask = new Thread(recorder, "RecorderThread");
            _cancel = false;
            _currentTask.start();
        }
    }

    @Override
    public void stopRecord() {
        stopRecording(); // 无论录音栈是否存在，退出录音
    }

    private synchronized void stopRecording() {

        BusinessLog businessLog = new BusinessLog();

        // Until a recorder thread has been created, the only effect is dropping audio focus.
        if (_currentTask != null) {

            // Raised before the AudioRecord is stopped, so the loop exits at its next check
            // instead of reading again.
            _cancel = true;
            try {
                //录完后停止录音和释放录音栈
                if (mREC != null) {
                    mREC.stop();
                    mREC.release();

                    businessLog.eventId(BusinessEvent.VOICE)
                            .subType("02")
                            .target("")
                            .params("")
                            .result("1")
                            .write();
                }
                _cancel = true;
                if(encoding != null){
                    // Sets the stop flag on the last encoder created, if there is one.
                    encoding.mIsRecordStop = true;
                }
            } catch (IllegalStateException e) {

                // An IllegalStateException from stop or release is logged with result 0; focus is
                // still abandoned below.
                businessLog.eventId(BusinessEvent.VOICE)
                        .subType("02")
                        .target("")
                        .params("")
                        .result("0")
                        .err("停止录音失败")
                        .write();

                e.printStackTrace();
            }
        }


        mAudioManager.abandonAudioFocus(mFocusListener);
    }

    /**
     * Probes each rate in order with mono then stereo 16-bit input from the default source,
     * returning the first recorder that reaches STATE_INITIALIZED, or null if none does.
     */
    private android.media.AudioRecord getAudioRecord() {

        for (int rate : mSampleRates) {
            short[] audioFormatArray = new short[]{AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO};

            for (short audioFormat : audioFormatArray) {

                try {
                    FinLog.d(TAG, "Attempting rate " + rate + ", channel: " + audioFormat );

                    mBufferSize = AudioRecord.getMinBufferSize(rate,
                            audioFormat, AudioFormat.ENCODING_PCM_16BIT );

                    // Unsupported combinations report ERROR_BAD_VALUE and are skipped without
                    // building a recorder.
                    if (mBufferSize != AudioRecord.ERROR_BAD_VALUE) {

                        // 缓冲区至少 1600 字节
                        if(mBufferSize < 1600 ) mBufferSize = 1600 ;

                        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                                rate, audioFormat, AudioFormat.ENCODING_PCM_16BIT ,
                                mBufferSize );

                        // A stop requested while probing stops and releases the recorder just
                        // built.
                        if (_cancel) {
                            recorder.stop();
                            recorder.release();
                        }

                        // From here on mBufferSize is the read size in samples, whatever minimum
                        // the recorder was built with.
                        mBufferSize = 800;

                        if (recorder.getState() == android.media.AudioRecord.STATE_INITIALIZED) {
                            // Channel count times rate gives samples per second: stereo at 16000
                            // Hz gives 32000.
                            int aFormat = (audioFormat == AudioFormat.CHANNEL_IN_MONO) ? 1 : 2;
                            _secBlockSize = aFormat * rate;
                            FinLog.d(TAG, "AudioRecord mBufferSize =" + mBufferSize + " " + _secBlockSize );
                            return recorder;
                        } else {
                            recorder.release();
                        }
                    }
                } catch (Exception e) {
                    // An exception from construction moves the probe on to the next combination.
                    FinLog.e(TAG, rate + "Exception, keep trying.", e);
                }
            }
        }

        return null;
    }

    private AudioManager mAudioManager = null;

    /**
     * Does nothing on focus changes; it serves as the key pairing requestAudioFocus with
     * abandonAudioFocus.
     */
    private AudioManager.OnAudioFocusChangeListener mFocusListener = null;
}
