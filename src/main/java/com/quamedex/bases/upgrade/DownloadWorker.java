/*
 * Base for download implementations: subclasses do the download and report its events through the
 * notify methods. Each notify method posts the event to the main looper and delivers it to the
 * session's check notifier. The session is read when the posted task runs, not when it is posted,
 * so events that arrive with no session are dropped.
 */
package com.quamedex.bases.upgrade;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

public abstract class DownloadWorker {
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by setSession and may be null, which every notify task checks.
     */
    protected UpgradeSession session;

    protected final void notifyComplete(final File apk) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    session.checkNotifier().onDownloadComplete(apk);
                }
            }
        });
    }

    protected final void notifyError(final Throwable e) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    session.checkNotifier().onDownloadError(e);
                }
            }
        });
    }

    protected final void notifyPause() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    session.checkNotifier().onDownloadPause();
                }
            }
        });
    }

    protected final void notifyProgress(final long current, final long total) {
        // Each progress update is a separate posted task, so frequent updates queue that many
        // main-thread messages, delivered in order.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    session.checkNotifier().onDownloadProgress(current, total);
                }
            }
        });
    }

    protected final void notifyStart() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    session.checkNotifier().onDownloadStart();
                }
            }
        });
    }

    public abstract void cancel();

    public abstract void download(String url, File dest);

    final void setSession(UpgradeSession session) {
        this.session = session;
    }
}
