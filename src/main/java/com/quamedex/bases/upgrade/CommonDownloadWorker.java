/*
 * Adapts a CommonDownloader to the DownloadWorker base. It creates the downloader lazily, listens
 * to it itself, and relays each download event two ways: to the session notifier, posted to the
 * main thread, and to an optional external listener, called directly on the thread that reported
 * the event.
 */
package com.quamedex.bases.upgrade;

import com.quamedex.bases.net.download.CommonDownloader;
import com.quamedex.bases.net.download.IDownloader;

import java.io.File;

public class CommonDownloadWorker extends DownloadWorker implements IDownloader.Listener {

    private IDownloader mIDownloader;
    private IDownloader.Listener mListener;

    /**
     * Synchronized so that concurrent first calls create only one downloader; calling cancel
     * before any download still creates one.
     */
    private synchronized IDownloader getDownloader() {
        if (mIDownloader == null) {
            mIDownloader = new CommonDownloader();
            ((CommonDownloader) mIDownloader).setListener(this);
        }
        return mIDownloader;
    }

    @Override
    public void cancel() {
        getDownloader().cancel();
    }

    @Override
    public void download(String url, File dest) {
        getDownloader().download(url, dest);
    }

    @Override
    public void onComplete(File apk) {
        // The notifier receives the event later on the main thread, while mListener is called
        // right away.
        notifyComplete(apk);
        if (mListener != null) {
            mListener.onComplete(apk);
        }
    }

    @Override
    public void onError(Throwable e) {
        notifyError(e);
        if (mListener != null) {
            mListener.onError(e);
        }
    }

    @Override
    public void onPause() {
        notifyPause();
        if (mListener != null) {
            mListener.onPause();
        }
    }

    @Override
    public void onProgress(long current, long total) {
        notifyProgress(current, total);
        if (mListener != null) {
            mListener.onProgress(current, total);
        }
    }

    @Override
    public void onStart() {
        notifyStart();
        if (mListener != null) {
            mListener.onStart();
        }
    }

    public void setListener(IDownloader.Listener listener) {
        mListener = listener;
    }
}
