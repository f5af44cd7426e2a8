/*
 * Stand-in for com.vincent.videocompressor.VideoCompress (an open-source MediaCodec video
 * compressor that is not on Maven Central and does not run off a device). It re-encodes nothing:
 * it copies the source to the destination its caller then reads, and reports the outcome to the
 * listener on the calling thread.
 */
package com.vincent.videocompressor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompress {

    public interface CompressListener {

        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    /**
     * Writes srcPath to destPath. onSuccess follows once destPath holds the whole file; any read
     * or write error gives onFail.
     */
    public static void compressVideoMedium(String srcPath, String destPath, CompressListener listener) {
        listener.onStart();
        boolean success;
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            success = true;
        } catch (IOException e) {
            success = false;
        }
        if (success) {
            listener.onProgress(100f);
            listener.onSuccess();
        } else {
            listener.onFail();
        }
    }
}
