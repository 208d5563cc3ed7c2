package com.quamedex.bases.upgrade.impl.universal;

import com.quamedex.bases.upgrade.CommonDownloadWorker;
import com.quamedex.bases.upgrade.DownloadWorker;

/**
 * The download worker of a session that names none: a resumable CommonDownloader.
 */
public class DefaultDownloadWorkerGetter {
    public static DownloadWorker get() {
        return new CommonDownloadWorker();
    }
}
