/*
 * Plays an AMR voice file through an 8000 Hz mono AudioTrack, from a single shared instance.
 * startPlay force-stops any earlier playback and takes audio focus. It then starts a
 * VoicePlaybackAsyncTask, reads the file on the calling thread into the task's queue in chunks,
 * and appends an empty array as the end marker. The task's worker takes chunks off the queue,
 * decodes them with an OpenCoreAmr session and writes the samples to the track. Between writes it
 * publishes progress and applies any output-mode switch requested through switchPlayerMode.
 * stopVoice cuts playback short through a forced stop, while reaching the end marker reports
 * onPlayFinished and clears the playing state.
 */
package com.meltara.zh.sdk.im.logic.white.voiceHelper;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.utils.log.FinLog;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.api.attachment.voice.IVoicePlayer;
import com.meltara.zh.sdk.im.api.attachment.voice.IVoicePlayerListener;
import com.meltara.zh.sdk.im.api.attachment.voice.PlayerMode;
import com.meltara.zh.sdk.im.logic.white.ZHClientWhite;
import com.feinno.feiliao.utils.media.voice.OpenCoreAmr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class VoiceChatPlayer implements IVoicePlayer {

    private static final String TAG = "VoiceChatPlayer";

    /**
     * Created when the class loads, so the constructor's AudioManager lookup runs then and needs
     * ZHClientWhite's app context to be available.
     */
    private static VoiceChatPlayer mVoiceChatPlayer = new VoiceChatPlayer();

    /**
     * Output mode requested by switchPlayerMode and not yet applied; the worker's checkMode reads
     * and clears it under the same lock.
     */
    private PlayerMode mSwitchMode = null;

    private IVoicePlayerListener playerListener = null;

    /**
     * True from a startPlay whose focus request is granted until stopVoice or the task's
     * onPostExecute; a denied focus request leaves it false.
     */
    private boolean isPlaying = false;

    private String mLastPlayPath = null;

    /**
     * When true, a forced stop skips onPlayStopped and the focus release; every forced stop resets
     * it to false.
     */
    private boolean isSwitchSpeaker = false;

    /**
     * Progress record passed from the worker to onProgressUpdate: a nonzero errorOrWarning signals
     * an error, and a positive readyAudioDataInMilliSec gives the milliseconds of audio just
     * written.
     */
    class AsyncTaskProgress {
        AsyncTaskProgress(int errorOrWarning, int readyAudioDataInMilliSec) {
            this.errorOrWarning = errorOrWarning;
            this.readyAudioDataInMilliSec = readyAudioDataInMilliSec;
        }

        int errorOrWarning;
        int readyAudioDataInMilliSec;
    }

    /**
     * Config of the latest startPlay; the task started by that call receives this same object,
     * which is what lets checkMode change its playMode in place.
     */
    private PlayerConfig _PlayerConfig = null;

    private AudioManager mAudioManager = null;

    /**
     * Does nothing on focus changes; it serves as the key that pairs each requestAudioFocus with
     * abandonAudioFocus, so the same instance goes to both.
     */
    private AudioManager.OnAudioFocusChangeListener mFocusListener = null;

    private VoiceChatPlayer() {
        mAudioManager = (AudioManager) ZHClientWhite.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        mFocusListener = new AudioManager.OnAudioFocusChangeListener() {

            @Override
            public void onAudioFocusChange(int focusChange) {

            }
        };
    }

    public static VoiceChatPlayer getInstance() {
        return mVoiceChatPlayer;
    }

    @Override
    public void setListener(IVoicePlayerListener listener) {
        // Null is allowed; every callback site checks the listener before using it.
        this.playerListener = listener;
    }

    @Override
    public void startPlay(String voicePath, PlayerMode mode) {

        // The earlier task is cancelled and its track stopped before anything else, so it stops
        // writing before a new one is built; its onPlayStopped fires here if a listener is set.
        stopPlayback(true);
        isPlaying = false;
        mLastPlayPath = null;

        // Without granted focus the method returns with no task, isPlaying false and nothing
        // logged.
        int result = mAudioManager.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }

        BusinessLog businessLog = new BusinessLog();

        // Marked as playing before any audio is queued, so isPlaying already reports true while
        // the file is still being read.
        isPlaying = true;
        _PlayerConfig = new PlayerConfig();
        // The same mode sets the decoder session in the worker and the chunk size in
        // inputAmrFileToBuffer.
        _PlayerConfig.amrMode = 4;
        _PlayerConfig.playMode = mode;

        // The task and its track are built here on the calling thread, and execute starts the
        // worker, which blocks on the empty queue until chunks arrive; assigning _currentTask
        // first is what lets writeAmrFileToBuffer and stopPlayback find it.
        _currentTask = (VoicePlaybackAsyncTask) new VoicePlaybackAsyncTask(this._PlayerConfig).execute(this._PlayerConfig);

        // A null or empty path queues no audio, so only the end marker follows and the worker
        // leaves its loop at once.
        if (!TextUtils.isEmpty(voicePath)) {
            writeAmrFileToBuffer(voicePath);
        }

        // 数据输入结束
        stopPlayback(false);

        // Recorded only after the whole file and the end marker are queued; onPostExecute clears
        // it again.
        mLastPlayPath = voicePath;
        businessLog.eventId(BusinessEvent.VOICE)
                .subType("04")
                .target("")
                .params(mLastPlayPath != null ? mLastPlayPath : "")
                .result("1")
                .write();

    }

    @Override
    public void stopVoice() {

        BusinessLog businessLog = new BusinessLog();

        // No end marker is queued here; the worker leaves its loop through the interrupt from
        // cancel(true) instead.
        stopPlayback(true);
        isPlaying = false;
        mLastPlayPath = null;

        // Focus is abandoned unconditionally, even if the forced stop already released it.
        mAudioManager.abandonAudioFocus(mFocusListener);

        businessLog.eventId(BusinessEvent.VOICE)
                .subType("05")
                .target("")
                .params("")
                .result("1")
                .write();

        Log.i(TAG, "stopPlay immediate! ");

    }

    @Override
    public boolean isPlaying() {

        BusinessLog businessLog = new BusinessLog();

        businessLog.eventId(BusinessEvent.VOICE)
                .subType("06")
                .target("")
                .params(mLastPlayPath != null ? mLastPlayPath : "")
                .result("1")
                .write();

        return isPlaying;
    }

    @Override
    public String getPlayingPath() {
        BusinessLog businessLog = new BusinessLog();
        // A null or empty path is logged with result 0 and returned as is, so callers can receive
        // null.
        if (TextUtils.isEmpty(mLastPlayPath)) {
            businessLog.eventId(BusinessEvent.VOICE)
                    .subType("07")
                    .target("")
                    .params("")
                    .result("0")
                    .write();
            return mLastPlayPath;
        }

        businessLog.eventId(BusinessEvent.VOICE)
                .subType("07")
                .target("")
                .params("")
                .result("1")
                .write();

        return mLastPlayPath;
    }

    @Override
    public void switchPlayerMode(PlayerMode mode) {
        ZLog.D("" + mode);
        // Locked on this player, the same monitor checkMode takes, so the worker reads and clears
        // the request atomically; a second request before the next write replaces the first.
        synchronized (this) {
            this.mSwitchMode = mode;
        }
    }

    /**
     * With isStrictStop the task is cancelled, its track stopped and the reference dropped;
     * otherwise only the end marker is queued and the task plays what was queued before it, then
     * finishes on its own.
     */
    private void stopPlayback(boolean isStrictStop) {
        // Copied to a local because onPostExecute can clear the volatile field between the null
        // check and the call.
        VoicePlaybackAsyncTask task = _currentTask;

        if (isStrictStop) {
            if (task != null) {
                task.forceStopPlayback();
            }

            _currentTask = null;
        } else {
            if (task != null) {
                task.notifyDataOver();
            }
        }
    }

    private void writeAmrFileToBuffer(String fullPathName) {
        VoicePlaybackAsyncTask task = _currentTask;
        if (task != null) {
            task.inputAmrFileToBuffer(fullPathName);
        }
    }

    private volatile VoicePlaybackAsyncTask _currentTask;

    /**
     * Worker that owns the AudioTrack and the queue of AMR chunks; the caller fills the queue, and
     * an empty array or an interrupt ends the decode loop.
     */
    private final class VoicePlaybackAsyncTask extends AsyncTask<PlayerConfig, AsyncTaskProgress, Object> {
        private AudioTrack _track;

        private LinkedBlockingQueue<byte[]> _queue;

        private PlayerConfig _config;

        /**
         * Runs on the thread calling startPlay, so the track exists before execute and before any
         * chunk is queued.
         */
        @SuppressWarnings("deprecation")
        VoicePlaybackAsyncTask(PlayerConfig config) {
            this._config = config;
            this._queue = new LinkedBlockingQueue<byte[]>();

            createTrack();
        }

        @SuppressWarnings("deprecation")
        void createTrack() {
            int volume_Phone = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float volPercent = (float) volume_Phone / (float) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Buffer is three times the platform minimum for the same 8000 Hz mono 16-bit format
            // the track is built with.
            int playerBuffSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT) * 3;

            int streamType = AudioManager.STREAM_MUSIC;

            // Speaker mode plays on the music stream and every other mode on the voice-call
            // stream; checkMode calls this again after changing playMode.
            if (_config.playMode == PlayerMode.PlayWithSpeaker) {
                streamType = AudioManager.STREAM_MUSIC;
            } else {
                streamType = AudioManager.STREAM_VOICE_CALL;
            }

            // Only logs when music volume is at or below 30% of its maximum, e.g. 4 of 15 gives
            // 0.27; playback proceeds unchanged.
            if (volPercent <= 0.3 && streamType == AudioManager.STREAM_MUSIC) {
                ZLog.D("音量太小");
            }

            // A track that fails to initialize is left for doInBackground, which checks its state
            // before playing.
            _track = new AudioTrack(streamType, 8000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    playerBuffSize, AudioTrack.MODE_STREAM);
        }

        /**
         * Runs on the worker after every write; when a different mode is pending it writes it into
         * the shared config, clears the request and replaces the track with one for the new stream
         * type, starting it only if it initialized.
         */
        void checkMode() {
            synchronized (VoiceChatPlayer.this) {
                if (mSwitchMode != null) {
                    if (mSwitchMode != _PlayerConfig.playMode) {
                        ZLog.D("切换播放模式 " + _PlayerConfig.playMode + " -> " + mSwitchMode);
                        _PlayerConfig.playMode = mSwitchMode;
                        mSwitchMode = null;
                        // The old track is stopped and released before createTrack overwrites
                        // _track, otherwise its resources would stay held with no reference left.
                        _track.stop();
                        _track.release();
                        _track = null;
                        createTrack();
                        ZLog.D("Track 重起  " + (_track.getState() != AudioTrack.STATE_UNINITIALIZED));
                        if (_track.getState() == AudioTrack.STATE_INITIALIZED) _track.play();

                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(VoiceChatPlayer.AsyncTaskProgress... values) {
            // Runs on the main thread; with no listener the update is dropped, and one update can
            // trigger both callbacks.
            if (playerListener != null) {
                if (values[0].errorOrWarning != 0) {
                    playerListener.onPlayError();
                }
                if (values[0].readyAudioDataInMilliSec > 0) {
                    playerListener.onPlayAudioReady(values[0].readyAudioDataInMilliSec);
                }
            }
        }

        void forceStopPlayback() {
            // Interrupts the worker so a blocked take returns; stopping the track makes its play
            // state STOPPED, which ends the write loop and skips decoding any chunk still taken.
            // Because the task is cancelled, onCancelled runs instead of onPostExecute.
            this.cancel(true);
            AudioTrack track = this._track;
            if (track != null) {
                // Stop is called only on an initialized track, since stopping an uninitialized
                // AudioTrack throws IllegalStateException.
                if (track.getState() == AudioTrack.STATE_INITIALIZED) track.stop();
            }

            if (playerListener != null && !isSwitchSpeaker) {
                playerListener.onPlayStopped();
                mAudioManager.abandonAudioFocus(mFocusListener);
            }

            isSwitchSpeaker = false;
        }

        void inputAmrBuffer(byte[] amr) {
            try {
                // The queue is unbounded, so put does not wait for space; an interrupt here drops
                // the chunk.
                this._queue.put(amr);
            } catch (InterruptedException e) {
            }
        }

        /**
         * Reads the whole file on the calling thread in chunks of ten AMR frames; a missing or
         * unopenable file queues nothing, and the end marker alone follows.
         */
        void inputAmrFileToBuffer(String amrFile) {
            FileInputStream in;
            int availBytes;

            try {
                File amrFileHandle = new File(amrFile);
                if (!amrFileHandle.exists()) {
                    return;
                }
                in = new FileInputStream(amrFileHandle);
            } catch (Exception e) {
                return;
            }

            try {
                // available() is taken once as the amount to read, and bytesLeft counts down from
                // it by chunk size rather than by what read returns.
                availBytes = in.available();
                if (availBytes > 0) {
                    int amrFrameBytes = OpenCoreAmr.getFrameSizeByAmrMode(_config.amrMode);
                    int ammountToRead = 0;
                    int bytesLeft = availBytes;
                    while (bytesLeft > 0) {
                        // Each chunk is ten frames or whatever remains: if the frame size were 20
                        // bytes and 450 bytes were available, the chunks would be 200, 200 and 50
                        // bytes.
                        ammountToRead = ((amrFrameBytes * 10) > bytesLeft) ? bytesLeft : (amrFrameBytes * 10);

                        byte[] amrToRead = new byte[ammountToRead];
                        in.read(amrToRead);
                        bytesLeft -= ammountToRead;
                        inputAmrBuffer(amrToRead);
                    }
                }
            } catch (IOException e) {
            }

            try {
                // Closed even after an IOException during reading; a failing close is ignored.
                in.close();
            } catch (IOException e) {
            }
        }

        void notifyDataOver() {
            // An empty array is the end marker: blockingDecodeAndInput stops when it takes a
            // zero-length chunk, after everything queued before it.
            byte[] overByte = new byte[0];

            try {
                this._queue.put(overByte);
            } catch (InterruptedException e) {
            }
        }

        @Override
        protected Object doInBackground(PlayerConfig... params) {

            PlayerConfig config = params[0];

            // A track that failed to initialize is released and the task returns at once;
            // onPostExecute still runs and reports onPlayFinished with nothing played.
            if (_track.getState() == AudioTrack.STATE_UNINITIALIZED) {
                _track.release();
                _track = null;
                return null;
            }

            _track.play();
            // The decode session lives only for this loop and is closed before the track is
            // stopped.
            long nativeHandle = OpenCoreAmr.openDecodeSession();
            blockingDecodeAndInput(nativeHandle, config);
            OpenCoreAmr.closeDecodeSession(nativeHandle);

            try {

                // Pauses 200 ms before stopping; an interrupt here or an IllegalStateException
                // from stop is swallowed, and the finally block still releases the track.
                Thread.sleep(200);

                _track.stop();
            } catch (IllegalStateException e) {
            } catch (InterruptedException e) {
            } finally {
                _track.release();
                _track = null;
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            // Releases the track only if the worker has not already done so at the end of
            // doInBackground.
            if (_track != null) {
                _track.release();
                _track = null;
            }
        }

        /**
         * Sets the decoder's AMR mode once, then loops: take a chunk, stop on null or empty,
         * decode, and write while the track is not stopped.
         */
        private void blockingDecodeAndInput(long nativeHandle, PlayerConfig config) {
            if (config != null) {
                OpenCoreAmr.decodeSessionSetAmrMode(nativeHandle, config.amrMode);
            }

            while (true) {
                byte[] bytes = null;
                int length = 0;

                try {
                    // take blocks until the caller queues data; an interrupt leaves bytes null,
                    // which ends the loop just like the end marker.
                    bytes = this._queue.take();
                    length = bytes.length;
                } catch (InterruptedException e) {
                }

                // 空数据表示输入结束
                if (bytes == null || length == 0) {
                    break;
                }

                // Chunks taken after the track has stopped are dropped without decoding.
                if (_track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    short[] speech = OpenCoreAmr.decodeSessionDecode(nativeHandle, bytes, 0, bytes.length);

                    int playOffset = 0;
                    while (playOffset < speech.length && _track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                        // write returns the count of shorts accepted, which can be fewer than
                        // asked, so the offset advances by it until the chunk is done or the track
                        // stops.
                        int hasPlayedOrdinal = _track.write(speech, playOffset, speech.length - playOffset);
                        FinLog.d(TAG, "play speech data: " + speech.length + ", and ret: " + hasPlayedOrdinal);

                        // At 8000 mono samples per second, 8 samples make a millisecond, so 1600
                        // samples written report 200 ms.
                        publishProgress(new AsyncTaskProgress(0, hasPlayedOrdinal / 8));

                        _track.flush();

                        playOffset += hasPlayedOrdinal;

                        // Checked after each write, so a mode switch takes effect mid-chunk and
                        // the remaining samples go to the new track.
                        checkMode();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // The shared reference is cleared only if no newer task has replaced it, so a late
            // finish cannot detach the next playback.
            if (_currentTask == this) {
                _currentTask = null;
            }

            // Only the finish callback depends on a listener being set.
            VoiceChatPlayer.this.isPlaying = false;
            if (playerListener != null) {
                playerListener.onPlayFinished();
            }
            // Focus is given up here for a natural end; forced stops release it in
            // forceStopPlayback or stopVoice.
            mAudioManager.abandonAudioFocus(mFocusListener);

            mLastPlayPath = null;
        }
    }
}
