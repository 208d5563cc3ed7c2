/*
 * A background thread that checks whether a newer build of this app is available and installs a
 * matching APK that has already been downloaded. run checks the network, then asks
 * VehicleLocationManager for the province and sends a GET request whose URL is built from the
 * model, the installed version code, that province and the OEM id. If the JSON reply parses into a
 * VersionUpdateBean, its version code is compared with the installed one. A higher code leads to a
 * check of the cached APK in the download folder, and a cached file of exactly that version is
 * handed to ApkController.
 */
package com.quamedex.dofuncarhelp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.quamedex.dofuncarhelp.api.QuameDexApiConstant;
import com.quamedex.dofuncarhelp.bean.VersionUpdateBean;
import com.quamedex.dofuncarhelp.main.VehicleLocationManager;
import com.quamedex.upgrade.utils.App;
import com.quamedex.upgrade.utils.HttpCallbackListener;
import com.quamedex.upgrade.utils.HttpRequestUtil;
import com.quamedex.upgrade.utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateVersionThread extends Thread {
    private static final String TAG = UpdateVersionThread.class.getSimpleName();
    private Context mContext;
    /**
     * Together with downloadDir and format, this fixes the single cached APK location: <cache
     * root>/dofuncarhelp/download/dofuncarhelp.apk.
     */
    private static final String APK_NAME = "dofuncarhelp";
    private String downloadDir = "/dofuncarhelp/download/";
    private String format = ".apk";
    /**
     * Both branches go on to install, so the install attempt does not depend on whether the
     * reported request succeeded.
     */
    private HttpUtils.Callback callBack = new HttpUtils.Callback() {
        @Override
        public void onResponse(String response) {
            installApp();
        }

        @Override
        public void onFailure(String error) {
            installApp();
        }
    };

    public UpdateVersionThread(Context context) {
        mContext = context;
    }

    public void run() {
        super.run();
        // Without a network there is nothing to query, so the thread ends without side effects.
        if (!HttpUtils.isAvailable(mContext)) {
            return;
        }
        requestVersionUpdate();


    }

    private void requestVersionUpdate() {
        LogUtils.e(TAG, "--requestVersionUpdate");
        // The province lookup is asynchronous. The version request is only sent from inside this
        // callback, because the province string is part of the request URL.
        VehicleLocationManager.getInstance().getProvince(new VehicleLocationManager.LocationCallback() {
            @Override
            public void getCurrentProvince(String loc) {
                LogUtils.e(TAG, "----定位点--loc:" + loc);
                    String url = QuameDexApiConstant.ConstantApi.VERSION_UPDATE_URL;
                    String url2 = getUrl(url, APK_NAME, loc);
                    LogUtils.e(TAG, url2);
                    HttpRequestUtil.sendGetHttpRequest(getUrl(url, APK_NAME, loc), new HttpCallbackListener() {
                        @Override
                        public void onFinish(String response) {
                            LogUtils.e(TAG, response);
                            // Parsing and the version decision run inside this HTTP callback. A
                            // null bean, meaning a bad reply, is handled in handleVersionInfo.
                            VersionUpdateBean bean = parseVersionResponse(response);
                            handleVersionInfo(bean);
                        }

                        @Override
                        public void onError(Exception e) {
                            // A failed request is only logged, and no retry is scheduled.
                            LogUtils.e(TAG, "请求失败：");
                        }
                    });
            }
        });
    }


    /**
     * Builds base + name + "_" + model + "/" + versionCode + "/" + loc + "/" + oemid + ".json".
     * For example, model SP9832A, version 12, loc Hunan and OEM id A1 give
     * <base>dofuncarhelp_SP9832A/12/Hunan/A1.json. loc is appended as is, without URL encoding.
     */
    private String getUrl(String startUrl, String apkName, String loc) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(startUrl)
                .append(apkName)
                .append("_")
                .append(ToolsUtil.getModel())
                .append("/")
                .append(Utils.getVerCode(mContext))
                .append("/")
                .append(loc)
                .append("/")
                .append(Utils.getOemid())
                .append(".json");
        if (App.DEBUG) Log.e(TAG, "请求URL : " + sBuilder.toString());
        return sBuilder.toString();
    }

    /**
     * Returns a bean only when code is "CD000001" and all seven body fields are present. A missing
     * key makes getString throw JSONException, which is caught, so the method returns null.
     * softCode becomes the bean's version code and version becomes its version name.
     */
    public static VersionUpdateBean parseVersionResponse(String response) {
        VersionUpdateBean versionUpdateBean = null;
        try {
            JSONObject fileData = new JSONObject(response);
            String code = fileData.getString("code");
            if (!TextUtils.isEmpty(code) && code.equals("CD000001")) {
                JSONObject fileBody = fileData.getJSONObject("body");
                String softTitle = fileBody.getString("softTitle");
                String softName = fileBody.getString("softName");
                String softSize = fileBody.getString("softSize");
                String addressLink = fileBody.getString("addressLink");
                String softCode = fileBody.getString("softCode");
                String version = fileBody.getString("version");
                String content = fileBody.getString("content");
                versionUpdateBean = new VersionUpdateBean();
                versionUpdateBean.setAppName(softName);
                versionUpdateBean.setVersionTitle(softTitle);
                versionUpdateBean.setVersionContent(content);
                versionUpdateBean.setVersionSize(softSize);
                versionUpdateBean.setVersionCode(softCode);
                versionUpdateBean.setVersionName(version);
                versionUpdateBean.setAddressLink(addressLink);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return versionUpdateBean;
    }

    protected void handleVersionInfo(VersionUpdateBean bean) {
        try {
            if (bean != null) {
                int currentVerCode = ToolsUtil.getVerCode(mContext.getApplicationContext());
                String versionCode =  bean.getVersionCode();
                LogUtils.e(TAG, "当前版本:" + currentVerCode + "服务器版本:" + versionCode);
                // softCode must be an integer string. For example, a server "15" against an
                // installed 14 counts as newer. A non-numeric value throws NumberFormatException,
                // which is caught below and only printed.
                if (!TextUtils.isEmpty(versionCode) && Integer.parseInt(versionCode) > currentVerCode) {//有新版本
                    LogUtils.e(TAG, "为旧版本");
                    if (checkLocalVersion(versionCode)) {
                        LogUtils.e(TAG, "存在已经下载的apk");
                        installApp();
                    } else {
                        if (!TextUtils.isEmpty(bean.getAddressLink())) {
                            LogUtils.e(TAG, "开始下载");
                        }
                    }
                } else {
                    LogUtils.e(TAG, "当前程序为最新版本");
                }
            }else {
                LogUtils.e(TAG, "解析为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the cached file exists, parses as an APK, has this app's package name
     * and has exactly the server version code. For example, with server 15 and a cached APK of 14,
     * the file is deleted and false is returned.
     */
    private boolean checkLocalVersion(String serverVersionCode) {
        if (TextUtils.isEmpty(serverVersionCode)) {
            return false;
        }
        File dir = makeRootDirectory(downloadDir);
        String path = dir.getPath() + "/" + APK_NAME + format;
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            LogUtils.e(TAG, "存在");
            PackageManager pm = mContext.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                String packageName = info.packageName;
                String apkversionName = info.versionName;
                int apkVersionCode = info.versionCode;
                LogUtils.e(TAG, "packageName=" + packageName + "  apkVersionName=" + apkversionName);
                // parseVersionResponse already parsed serverVersionCode in handleVersionInfo
                // before this call, so this parse cannot fail on that path.
                if (packageName.equals(mContext.getPackageName()) && (Integer.parseInt(serverVersionCode) == apkVersionCode)) {
                    LogUtils.e(TAG, "本地有服务器版本");
                    return true;
                } else {
                    LogUtils.e(TAG, "本地有版本，但是是旧版本！");
                    file.delete();
                    return false;
                }
            } else {
                // An APK that cannot be parsed is deleted so that it is not considered again.
                file.delete();
                return false;
            }
        } else {
            LogUtils.e(TAG, "不存在");
            return false;
        }

    }

    /**
     * Rebuilds the same path that checkLocalVersion uses and only calls ApkController when the
     * file is there. Otherwise it only logs.
     */
    protected void installApp() {
        LogUtils.e(TAG, "----installApp---");
        File dir = makeRootDirectory(downloadDir);
        String path = dir.getPath() + "/" + APK_NAME + format;
        File file = new File(path);
        if (file.exists()) {
            LogUtils.e(TAG, "----文件存在---");
            ApkController.clientInstall(mContext, path);
        }else {
            LogUtils.e(TAG, "----文件不存在---");
        }
    }

    //创建文件夹
    private File makeRootDirectory(String filePath) {
        File file = null;
        try {
            // filePath is appended directly to the cache root, so it has to start with a slash, as
            // downloadDir does.
            file = new File(getDiskCacheDir() + filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Every path lookup calls this method again, so the APK location follows the storage state at
     * the time of each call.
     */
    private String getDiskCacheDir() {
        String cachePath;
        // 如果外部存储已挂载或者外部存储不可被移除
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            //返回外部存储路径
            cachePath = mContext.getExternalCacheDir().getPath();
        } else {
            // 获取内部存储路径
            cachePath = mContext.getFilesDir().getPath();
        }
        return cachePath;
    }
}
