package com.meltara.zh.sdk.im.logic.white.voiceHelper;

/**
 * One block of recorded PCM handed from VoiceChatRecorder to VoiceEncoding: the samples in
 * data[offset, offset + length). The array is kept, not copied; the recorder makes a new one for
 * every read.
 */
class SpeechBuffer {
    final short[] data;
    final int offset;
    final int length;

    SpeechBuffer(short[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }
}
