// Stand-in for VideoCompressor (not served by any registry here): only the members this app calls.
// There is no codec pipeline here: the source video is copied to the destination unchanged (not
// re-encoded), on a background thread, with the listener called on the main thread:
// onStart, onProgress (0..100) while copying, then onSuccess or onFail.
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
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

    private VideoCompress() {
    }

    /**
     * Returns nothing in this stub, unlike the library, whose compressVideoLow returns the started
     * VideoCompressTask.
     */
    public static void compressVideoLow(final String srcPath, final String destPath, final CompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean ok = copy(srcPath, destPath, listener, main);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ok) {
                                    listener.onSuccess();
                                } else {
                                    listener.onFail();
                                }
                            }
                        });
                    }
                }, "VideoCompress").start();
            }
        });
    }

    private static boolean copy(String srcPath, String destPath, final CompressListener listener, Handler main) {
        File source = new File(srcPath);
        File dest = new File(destPath);
        long total = source.length();
        long done = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                final int percent = total > 0 ? (int) (done * 100 / total) : 100;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(percent);
                        }
                    });
                }
            }
            return true;
        } catch (IOException e) {
            dest.delete();
            return false;
        }
    }
}
