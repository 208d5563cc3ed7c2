/*
 * Downloads a url into a file, with cancel; Listener receives start, progress, completion, pause
 * and error events.
 */
package com.quamedex.bases.net.download;

import java.io.File;

public interface IDownloader {
    void cancel();

    void download(String url, File target);

    /**
     * Called on the download thread.
     */
    interface Listener {
        void onStart();

        void onProgress(long current, long total);

        void onComplete(File file);

        void onPause();

        void onError(Throwable e);
    }
}
