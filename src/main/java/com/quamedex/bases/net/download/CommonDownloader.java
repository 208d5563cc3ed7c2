/*
 * Downloads one URL into a target file on a single background worker, resuming from a partial
 * "_bak" file through a Range request. download() submits a DownloadTask only when no task is
 * pending, and onTaskComplete clears that pending future so a later download can start. cancel()
 * sets a flag and interrupts the worker. The task writes into the backup file, reports progress to
 * the Listener at most every 50 ms, then moves the backup onto the target and reports completion.
 * Failures are reported through onError, or through onPause when the cancel flag is set.
 */
package com.quamedex.bases.net.download;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.quamedex.bases.utils.DFLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CommonDownloader implements IDownloader {
    /**
     * Created lazily by getExecutor, which only download() calls, under the object lock.
     */
    private ThreadPoolExecutor mExecutor;
    private Listener mListener;
    /**
     * Non-null while a task is queued or running; while it is set, download() ignores new calls
     * until onTaskComplete clears it.
     */
    private Future<Void> mTaskFuture;
    /**
     * Set by cancel() so the task's catch block reports onPause instead of onError; reset by each
     * download() that submits a task.
     */
    private boolean mCancel;

    /**
     * Synchronized on the same monitor as download() and cancel(), so clearing the future cannot
     * interleave with their checks of it.
     */
    private synchronized void onTaskComplete() {
        mTaskFuture = null;
    }

    private ThreadPoolExecutor getExecutor() {
        if (mExecutor == null) {
            //单线程执行下载任务
            mExecutor = new ThreadPoolExecutor(1, 1, 60000L,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            Thread t = new Thread(r);
                            t.setName("downloadWorker");
                            DFLog.e("CommonDownloader", "create downloadWorker thread, name = %s", t.getName());
                            return t;
                        }
                    });
            mExecutor.allowCoreThreadTimeOut(true); //设置初始化线程也超时回收
        }
        return mExecutor;
    }

    @Override
    public synchronized void cancel() {
        // With no pending task there is nothing to interrupt, and the cancel flag is left
        // unchanged.
        if (mTaskFuture == null) {
            return;
        }
        mCancel = true;
        // cancel(true) interrupts the worker; the read loop checks the interrupt flag after each
        // chunk and throws, which the catch block turns into onPause. It returns false if the task
        // has already finished.
        boolean remove = mTaskFuture.cancel(true);
        DFLog.d("CommonDownloader", "取消任务 remove = %s", remove);
    }

    @Override
    public void download(String url, File target) {
        synchronized (this){
            // A call made while a task is pending is dropped: its url and target are neither
            // queued nor reported.
            if (mTaskFuture == null) {
                mTaskFuture = getExecutor().submit(new DownloadTask(url, target));
                if (mListener != null) {
                    // onStart runs on the caller's thread after submission, so the worker may
                    // already be running; every other callback runs on the worker.
                    mListener.onStart();
                }
                // Clears any earlier cancel so it does not turn this task's errors into onPause.
                mCancel = false;
            }
        }
    }

    public void setListener(Listener listener){
        mListener = listener;
    }

    private class DownloadTask implements Callable<Void> {

        private String mUrl;

        private File original;
        private File bak; //进行断点续传的文件

        private HttpURLConnection urlConn;
        /**
         * Total size of the resource, or -1 when the server gives none or reports "*".
         */
        private long contentLength;

        public DownloadTask(String url, @NonNull File target) {
            this.original = target;
            this.mUrl = url;
        }

        @Override
        public Void call() {
            FileOutputStream fos = null;
            try {
                // Must run before the Range header is built from bak.length(); a backup that does
                // not exist has length 0, so the request asks for "bytes=0-".
                createBakFile();
                URL url = new URL(mUrl);
                urlConn = (HttpURLConnection) url.openConnection();
                //断点续传
                urlConn.setRequestProperty("RANGE", "bytes=" + bak.length() + "-");
                setDefaultProperties();
                urlConn.connect();
                int respCode = urlConn.getResponseCode();
                // Any status outside 2xx becomes an HttpException and is handled by the catch
                // block below.
                if (respCode < 200 || respCode >= 300) {
                    urlConn.disconnect();
                    throw new HttpException(respCode, urlConn.getResponseMessage());
                }
                //指定文件的开始、结束和总长
                String contentRange = urlConn.getHeaderField("Content-Range");
                // Content-Range looks like "bytes 100-999/1000". The part after the last '/' is
                // the total, here 1000. A 200 with the whole body has none: its length is the total.
                String total = contentRange == null ? null : contentRange.substring(contentRange.lastIndexOf("/") + 1);
                contentLength = total == null ? urlConn.getContentLength() : "*".equals(total) ? -1 : Long.parseLong(total);
                // If the target already has the full length, no body is read and the existing file
                // is reported as complete; the backup file is left as it is.
                if (checkIsDownAll()) {
                    urlConn.disconnect();
                    urlConn = null;
                    //已经完全下载了
                    if (mListener != null){
                        mListener.onComplete(original);
                    }
                    // Returning here skips the trailing onTaskComplete, so it has to be called
                    // before the return.
                    onTaskComplete();
                    return null;
                }
                //检查是否支持断点下载
                String acceptRanges = urlConn.getHeaderField("Accept-Ranges");
                // If the server answered with a partial range, append to the partial backup. Otherwise the
                // response is the whole body, so the backup is discarded and rewritten.
                if (respCode == HttpURLConnection.HTTP_PARTIAL) {
                    //追加模式
                    fos = new FileOutputStream(bak, true);
                } else {
                    bak.delete();
                    //重新下载
                    fos = new FileOutputStream(bak, false);
                }
                // Progress starts from the bytes already on disk: after an append open this is the
                // resumed offset, and after a fresh open it is 0.
                long cur = bak.length();
                //分块读取内容并写入本地文件
                InputStream in = urlConn.getInputStream();
                byte[] buf = new byte[8192];
                int bytesRead;
                long time = System.currentTimeMillis();
                while ((bytesRead = in.read(buf)) != -1) {
                    fos.write(buf, 0, bytesRead);
                    cur += bytesRead;
                    // cancel() interrupts this thread, which a blocking read does not notice.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException("canceled");
                    }
                    //间隔50ms回调一次进度
                    if (System.currentTimeMillis() - time > 50) {
                        if (mListener != null){
                            mListener.onProgress(cur, contentLength);
                        }
                        time = System.currentTimeMillis();
                    }
                }
                // A final report after the loop, so the listener sees the last count even when the
                // last chunk arrived within 50 ms of the previous report.
                if (mListener != null) {
                    mListener.onProgress(cur, contentLength);
                }
                urlConn.disconnect();
                // The stream is closed before the backup is renamed onto the target.
                fos.close();
                urlConn = null;
                //下载完成
                renameAndNotifyCompleted();
            } catch (IOException | HttpException e) {
                e.printStackTrace();
                if (mListener != null) {
                    // Any IOException after cancel(), including the one thrown from the read loop,
                    // counts as a pause; the partial backup is kept, so the next download resumes
                    // from its length.
                    if (mCancel){
                        mListener.onPause();
                    } else {
                        mListener.onError(e);
                    }
                }
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
                if (urlConn != null) {
                    urlConn.disconnect();
                    urlConn = null;
                }
            }
            // Reached on both the success and the error paths, so download() can accept a new task
            // afterwards.
            onTaskComplete();
            return null;
        }

        /**
         * Called after the Range header is set and before connect(), because request properties
         * cannot be changed once the connection is open.
         */
        private void setDefaultProperties() throws ProtocolException {
            urlConn.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
            urlConn.setRequestMethod("GET");
            urlConn.setConnectTimeout(10 * 1000);
        }

        /**
         * Uses Accept-Ranges: without a "bytes" value it deletes the backup and returns an
         * overwrite stream. Otherwise it reconnects with a Range starting at the backup's length
         * and returns an append stream, throwing for a status outside 2xx.
         */
        private FileOutputStream supportBreakpointDownload(URL url) throws IOException {
            //检查是否支持断点下载
            String acceptRanges = urlConn.getHeaderField("Accept-Ranges");
            if (TextUtils.isEmpty(acceptRanges) || !acceptRanges.startsWith("bytes")) {
                bak.delete();
                //重新下载
                return new FileOutputStream(bak, false);
            }
            //追加模式
            long cur = bak.length(); //本地的下载量
            urlConn.disconnect();
            urlConn = (HttpURLConnection) url.openConnection();
            //继续下载
            urlConn.setRequestProperty("RANGE", "bytes=" + cur + "-");
            setDefaultProperties();
            urlConn.connect();
            int respCode = urlConn.getResponseCode();
            if (respCode < 200 || respCode >= 300) {
                throw new HttpException(respCode, urlConn.getResponseMessage());
            }
            return new FileOutputStream(bak, true);
        }

        /**
         * Requires a positive length, so an unknown total (-1) or an empty one never counts as
         * already downloaded.
         */
        private boolean checkIsDownAll() {
            return original.length() == contentLength && contentLength > 0;
        }

        private void renameAndNotifyCompleted() {
            // Deletes the old target first, then moves the finished backup onto its path.
            original.delete();
            bak.renameTo(original);
            if (mListener != null) {
                mListener.onComplete(original);
            }
        }

        private void createBakFile() {
            // For example, a target /data/app.apk gives the backup /data/app.apk_bak.
            bak = new File(String.format("%s_bak", original.getAbsolutePath()));
        }
    }
}
