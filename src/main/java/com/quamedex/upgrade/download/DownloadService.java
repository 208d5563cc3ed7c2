/*
 * Downloads one update package per queued intent on IntentService's worker thread, resuming from a
 * byte offset saved as JSON in a cache file. onHandleIntent reads the url and versionName extras
 * and loads the saved offset. It asks getFileLength for the total size through a separate GET,
 * then requests the remaining bytes with a Range header and writes them at the matching position
 * of a file. Progress, completion and failure go out as broadcasts, and App.mDownLoadStatus is 1
 * while bytes are being written. On an exception, saveProgress records the bytes reached so a
 * later intent for the same url can resume.
 */
package com.quamedex.upgrade.download;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quamedex.upgrade.utils.App;
import com.quamedex.upgrade.utils.FileUtils;
import com.quamedex.upgrade.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends IntentService {

  public static final String TAG = DownloadService.class.getSimpleName();

  private String mPath;

  public DownloadService() {
    super("download");
    // The resume record lives here; it is deleted when a download completes or when a different
    // url is requested.
    mPath = FileUtils.getDiskCacheDir() + "/threadmanager/thread.json";
  }

  @Override protected void onHandleIntent(Intent intent) {
    String url = intent.getStringExtra("url");
    String versionName = intent.getStringExtra("versionName");

    LocalBroadcastManager instance = LocalBroadcastManager.getInstance();

    InputStream is = null;
    RandomAccessFile itemp = null;
    HttpURLConnection urlConnection = null;
    int start = 0;
    int finished = 0;
    int len;
    if (App.DEBUG) {
      Log.e(TAG, "onHandleIntent: url ：" + url);
    }
    String cacheData = FileUtils.readFileByPath(mPath);
    try {
      // An empty or missing record leaves finished at 0, so the download starts from the first
      // byte.
      if (!TextUtils.isEmpty(cacheData)) {
        JSONObject object = new JSONObject(cacheData);
        String downloadUrl = object.getString("downloadUrl");
        // Resumes only for the same url; for example, a saved finished of 300000 makes start
        // 300000 and the request ask for bytes from 300000 on.
        if (downloadUrl.equals(url)) {
          finished = object.getInt("finished");
        } else {
          FileUtils.deleteFile(mPath);
        }
      }
      URL url1 = new URL(url);
      urlConnection = (HttpURLConnection) url1.openConnection();
      urlConnection.setReadTimeout(10000);
      urlConnection.setConnectTimeout(10000);
      urlConnection.setRequestMethod("GET");
      start = finished;
      // end is the Content-Length of a 200 response. It is 0 when the request fails or returns
      // another code, and -1 when the length is unknown; either way the check below throws into
      // the catch, which broadcasts an error.
      final int end = getFileLength(url, start, versionName);
      if (end <= 0) {
        throw new IOException("File length unavailable: " + end);
      }
      // A saved offset past the current file length means the record is stale, so the download
      // restarts from zero.
      if (start > end) {
        if (App.DEBUG) {
          Log.e(TAG, "开始长度超过结束长度---" + 0);
        }
        start = 0;
        finished = 0;
      }
      if (App.DEBUG) {
        Log.e(TAG, "开始-" + start + "---结束--" + end);
      }
      // Must be set before getResponseCode, because that call sends the request.
      urlConnection.setRequestProperty("Range", "bytes=" + start + "-" + end);
      int responseCode = urlConnection.getResponseCode();
      // Only 206 Partial Content is accepted; any other code, including a plain 200, takes the
      // error branch without saving progress.
      if (responseCode == 206) {
        File file = Utils.getDownLoadFile(versionName, true);
        itemp = new RandomAccessFile(file, "rwd");
        // Pre-sizes the file to the full length, and seek places resumed bytes right after those
        // already on disk. Mode "rwd" writes content to storage synchronously.
        itemp.setLength(end);
        itemp.seek(start);
        is = urlConnection.getInputStream();
        byte[] bs = new byte[1024];
        int fileLength = end;
        int lastProgress = 0;
        while ((len = is.read(bs)) != -1) {
          itemp.write(bs, 0, len);
          finished = finished + len;
          // Counts the resume offset too, e.g. finished 512000 of fileLength 1024000 gives 50.
          int progress = (int) (finished * 100.0f / fileLength);
          // Broadcasts only when the whole percentage changes, so there are at most about a
          // hundred progress intents per download.
          if (progress != lastProgress) {
            Intent updateProgressIntent = new Intent("upgrade.intent.action.UPDATE_PROGRESS");
            updateProgressIntent.putExtra("progress", progress);
            instance.sendBroadcast(updateProgressIntent);
            Log.e(TAG, "onHandleIntent: downloadTotal = " + finished + " fileLength = " + fileLength);
            lastProgress = progress;
          }
          App.mDownLoadStatus = 1;
        }
        //下载完成，则删除缓存文件
        FileUtils.deleteFile(mPath);
        try {
          if (is != null) {
            is.close();
          }
          itemp.close();
          if (urlConnection != null) {
            urlConnection.disconnect();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        App.mDownLoadStatus = 0;
        File file1 = Utils.getDownLoadFile(versionName, true);
        // The file obtained with flag true is renamed to the one for flag false only after its
        // streams are closed.
        file1.renameTo(Utils.getDownLoadFile(versionName, false));
        Intent intent1 = new Intent("upgrade.intent.action.DOWNLOAD_FINSH");
        intent1.putExtra("versionName", versionName);
        instance.sendBroadcast(intent1);
        if (App.DEBUG) {
          Log.e(TAG, "onHandleIntent:  下载完成");
        }
      } else {
        Intent intent1 = new Intent("upgrade.intent.action.DOWNLOAD_ERROR");
        instance.sendBroadcast(intent1);
        if (App.DEBUG) {
          Log.e(TAG, "onHandleIntent: 连接失败 " + responseCode);
        }
      }
    } catch (Exception e) {
      // finished holds the resume offset plus every byte written before the failure.
      saveProgress(url, finished);
      e.printStackTrace();
      Intent intent1 = new Intent("upgrade.intent.action.DOWNLOAD_ERROR");
      instance.sendBroadcast(intent1);
      if (App.DEBUG) {
        Log.e(TAG, "onHandleIntent: IOException ");
      }
    } finally {
      try {
        if (is != null) {
          is.close();
        }
        if (itemp != null) {
          itemp.close();
        }
        if (urlConnection != null) {
          urlConnection.disconnect();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Runs on every exit path, so the status never stays at 1 after this method returns.
      App.mDownLoadStatus = 0;
    }
  }

  /**
   * Reads only the response headers of a full GET to learn the total size; failures are logged and
   * give 0.
   */
  private int getFileLength(String url, int start, String versionName) {
    HttpURLConnection httpURLConnection = null;
    URL url1;
    int fileLength = 0;
    try {
      url1 = new URL(url);
      httpURLConnection = (HttpURLConnection) url1.openConnection();
      httpURLConnection.setConnectTimeout(10000);
      httpURLConnection.setRequestMethod("GET");
      httpURLConnection.setReadTimeout(5000);
      int responseCode = httpURLConnection.getResponseCode();
      if (responseCode == 200) {
        fileLength = httpURLConnection.getContentLength();
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (httpURLConnection != null) {
        httpURLConnection.disconnect();
      }
    }
    return fileLength;
  }

  private void saveProgress(String url, int finished) {
    if (App.DEBUG) {
      Log.e(TAG, "total : " + finished);
    }
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("downloadUrl", url);
      jsonObject.put("finished", finished);
      // Passing false overwrites the previous record rather than appending to it.
      FileUtils.writeDataToFile(mPath, jsonObject.toString(), false);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
