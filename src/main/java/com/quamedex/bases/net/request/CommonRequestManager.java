/*
 * Runs HTTP requests described by Request objects over HttpURLConnection, either asynchronously on
 * a pool of three worker threads or synchronously on a caller that is not the main thread.
 * request() submits a RequestCallable and records the Request with its Future in mRequests;
 * finish() removes that entry when the call ends, and cancel(filter) marks matching requests
 * canceled and interrupts them. realRequest configures the connection from the RequestOption,
 * reads a 200 body through a pooled buffer, parses it, and delivers success or failure on the main
 * thread or on the worker. A 401 goes to the Authenticator, and the replacement request it returns
 * is submitted as a new request.
 */
package com.quamedex.bases.net.request;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.quamedex.bases.net.impl.Authenticator;
import com.quamedex.bases.net.impl.Header;
import com.quamedex.bases.net.impl.NetworkResponse;
import com.quamedex.bases.net.utils.ByteArrayPool;
import com.quamedex.bases.net.utils.PoolingByteArrayOutputStream;
import com.quamedex.bases.utils.DFLog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CommonRequestManager implements IRequestManager, ThreadFactory {

    /**
     * Numbers the worker threads, so the first one is named NetworkRequestThread_1.
     */
    private AtomicInteger mCounter = new AtomicInteger();

    private ThreadPoolExecutor mExecutor;
    /**
     * Shared by every worker for reading response bodies.
     */
    private final ByteArrayPool mPool = new ByteArrayPool(4096);
    private Authenticator mAuthenticator;
    /**
     * Pending asynchronous requests with their futures; every access is synchronized on the set
     * itself.
     */
    private final Set<RequestTask> mRequests = new HashSet<>();
    /**
     * Posts callbacks for requests that ask to be answered on the main thread.
     */
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    private static class RequestTask{
        private Request mRequest;
        private Future<Void> mFuture;

        public RequestTask(Request request, Future<Void> future) {
            mRequest = request;
            mFuture = future;
        }

        /**
         * The request is marked first, so callbacks that check isCanceled drop their result, and
         * then the worker is interrupted.
         */
        public void cancel() {
            mRequest.markCanceled();
            mFuture.cancel(true);
        }
    }

    @Override
    public void onConfig(RequestOption requestOption) {

    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r);
        thread.setName("NetworkRequestThread_" + mCounter.incrementAndGet());
        DFLog.e("create network thread, name = %s", thread.getName());
        return thread;
    }

    /**
     * Created lazily with three core threads that are reclaimed after 60 s idle; the queue is
     * unbounded, so extra requests wait rather than being rejected.
     */
    private ExecutorService getExecutor(){
        if (mExecutor == null){
            mExecutor = new ThreadPoolExecutor(3, 3, 60000L,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), this);
            mExecutor.allowCoreThreadTimeOut(true); //设置初始化线程也超时回收
        }
        return mExecutor;
    }

    @Override
    public final void request(Request request) {
        if (request == null) {
            throw new IllegalArgumentException("request is not be null.");
        }
        request.setRequestManager(this);
        // Submitting and adding under the same lock means a task that finishes at once still waits
        // in finish() until its entry has been added.
        synchronized (mRequests){
            Future<Void> future = getExecutor().submit(new RequestCallable(request));
            mRequests.add(new RequestTask(request, future));
        }
    }

    /**
     * 同步请求
     * @param request 需要在子线程
     * @return 响应结果
     */
    public NetworkResponse requestSync(Request request){
        if (request == null) {
            throw new IllegalArgumentException("request is not be null.");
        }

        // Calls from the main thread are rejected with IllegalArgumentException.
        if (Looper.myLooper() == Looper.getMainLooper()){
            throw new IllegalArgumentException("must be in thread");
        }

        // The request's callbacks are still invoked; the returned response is null unless the
        // status was 200.
        return realRequest(request);
    }

    private class RequestCallable implements Callable<Void> {
        private Request mRequest;

        public RequestCallable(Request mRequest) {
            this.mRequest = mRequest;
        }

        @Override
        public Void call() {
            Request request = mRequest;
            realRequest(request);
            // The entry is removed even after a failure; a replacement request from a 401 has its
            // own entry.
            finish(request);
            return null;
        }
    }

    private void finish(Request target){
        synchronized (mRequests){
            Iterator<RequestTask> iterator = mRequests.iterator();
            while (iterator.hasNext()){
                // Requests are matched by identity, not by equals.
                if (iterator.next().mRequest == target){
                    iterator.remove();
                }
            }
        }
    }

    private NetworkResponse realRequest(Request request) {
        long requestStart = SystemClock.elapsedRealtime();
        DFLog.e("request url = %s", request.url());
        InputStream in = null;
        NetworkResponse response = null;
        HttpURLConnection http = null;
        try {
            http = (HttpURLConnection) new URL(request.url()).openConnection();
            // Copies the global follow-redirects setting onto this connection.
            http.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());

            RequestOption requestOption = request.requestOption();

            http.setConnectTimeout(requestOption.connectTimeOut());
            http.setReadTimeout(requestOption.readTimeout());
            http.setUseCaches(false);
            http.setDoInput(true);

            // Headers are added rather than set, so two values under one name are both sent.
            for (Map.Entry<String, String> entry : requestOption.requestHeaders().entrySet()) {
                http.addRequestProperty(entry.getKey(), entry.getValue());
            }

            // Must run before getResponseCode, which opens the connection; for POST the body is
            // written at this point.
            setRequestMethod(http, request);

            int statusCode = http.getResponseCode();

            // Only 200 counts as success; any other status, including other 2xx codes, reaches
            // failCallback.
            if (statusCode == 200) {
                in = http.getInputStream();
                byte[] bytes = inputStreamToBytes(in, http.getContentLength());
                response = new NetworkResponse(statusCode, bytes, false, SystemClock.elapsedRealtime() - requestStart,
                        toHeaders(http.getHeaderFields()));
                successCallback(request, response);
            } else if (statusCode == 401){
                if (mAuthenticator != null){
                    Request newRequest = mAuthenticator.authenticate(request);
                    if (newRequest != null){
                        // The replacement always goes through the asynchronous path, even from
                        // requestSync; the original request gets no callback, and this call
                        // returns null.
                        request(newRequest);
                    } else {
                        failCallback(request, new IOException("connect fail : responseCode = " + statusCode));
                    }
                } else {
                    failCallback(request, new IOException("connect fail : responseCode = " + statusCode));
                }
            } else {
                failCallback(request, new IOException("connect fail : responseCode = " + statusCode));
            }
        } catch (Exception e) {
            // This also catches exceptions from the parser in successCallback, so a parse failure
            // reaches onError.
            failCallback(request, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (http != null) {
                http.disconnect();
            }
        }
        return response;
    }

    private void successCallback(Request request, NetworkResponse response) {
        // Parsing always runs on the worker thread; only the delivery of the result is posted.
        final Object result = request.parser().parse(request, response.data, response.headers, request.clazz());
        if (request.isCallbackOnMainThread()) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Cancellation is checked when the callback runs, so a cancel that arrives
                    // after parsing still suppresses onSuccess.
                    if (!request.isCanceled() && request.callback() != null) {
                        request.callback().onSuccess(result);
                    } else {
                        DFLog.d("ignore success request successCallback %s", request);
                    }
                }
            });
        } else {
            if (!request.isCanceled() && request.callback() != null) {
                try {
                    request.callback().onSuccess(result);
                } catch (RuntimeException e) {
                    DFLog.e("success callback threw for %s, msg = %s", request, e.getMessage());
                }
            } else {
                DFLog.e("ignore success request successCallback %s", request);
            }
        }
    }

    /**
     * For example, {null: ["HTTP/1.1 200 OK"], "Set-Cookie": ["a", "b"]} gives two Header entries,
     * both named Set-Cookie.
     */
    static List<Header> toHeaders(Map<String, List<String>> responseHeaders) {
        List<Header> headers = new ArrayList<>(responseHeaders.size());
        for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
            // 跳过状态行（key为null）
            if (entry.getKey() != null) {
                for (String value : entry.getValue()) {
                    headers.add(new Header(entry.getKey(), value));
                }
            }
        }
        return headers;
    }

    private void failCallback(final Request request, final Exception e) {
        if (request.isCallbackOnMainThread()) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!request.isCanceled() && request.callback() != null) {
                        request.callback().onError(e);
                    } else {
                        DFLog.e("ignore failed request failCallback %s, Exception msg = %s", request, e.getMessage());
                    }
                }
            });
        } else {
            //非主线程需要判断是否需要取消
            if ((!request.isCanceled()) && request.callback() != null) {
                request.callback().onError(e);
            } else {
                DFLog.e("ignore failed request failCallback %s, Exception msg = %s", request, e.getMessage());
            }
        }
    }

    private void setRequestMethod(HttpURLConnection http, Request request) throws IOException {
        http.setRequestMethod(request.requestMethod());
        // A body is written only for POST; any other method sends no body, even when the request
        // has one.
        if ("POST".equals(request.requestMethod())) {
            addBodyIfExists(http, request);
        }
    }

    private void addBodyIfExists(HttpURLConnection connection, Request request) throws IOException {
        byte[] bodyContent = request.body();
        if (bodyContent != null) {
            connection.setRequestMethod("POST");
            // setDoOutput must be set before getOutputStream is called.
            connection.setDoOutput(true);
            connection.addRequestProperty("Content-Type", request.bodyContentType());
            connection.addRequestProperty("Content-Length",
                    String.valueOf(bodyContent.length));
            // Opening the output stream connects, so every header has to be added before this
            // line.
            final DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(bodyContent);
            out.close();
        }
    }

    /**
     * Reads the contents of InputStream into a byte[].
     */
    private byte[] inputStreamToBytes(InputStream in, int contentLength) throws IOException {
        PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(mPool, contentLength);
        byte[] buffer = null;
        try {
            if (in == null) {
                return null;
            }
            // The buffer is borrowed from the pool and returned in the finally block, also when a
            // read fails.
            buffer = mPool.getBuf(1024);
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                DFLog.d("Error occurred when closing InputStream");
            }
            mPool.returnBuf(buffer);
            bytes.close();
        }
    }

    @Override
    public void cancel(Request.Filter filter){
        synchronized (mRequests){
            Iterator<RequestTask> iterator = mRequests.iterator();
            while (iterator.hasNext()){
                RequestTask task = iterator.next();
                // Matching tasks are canceled and removed at once; their later finish() call then
                // finds nothing to remove.
                if (filter.apply(task.mRequest)){
                    task.cancel();
                    iterator.remove();
                    DFLog.d("cancel request. %s", task.mRequest);
                }
            }
        }
    }

    /**
     * Read by the worker threads each time they receive a 401.
     */
    public void setAuthenticator(Authenticator authenticator){
        mAuthenticator = authenticator;
    }
}
