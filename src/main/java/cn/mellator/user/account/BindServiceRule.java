/*
 * Finds services that answer the account service action and returns explicit intents for them,
 * ordered for binding. The filter keeps only services whose application carries meta-data. From
 * those, it prefers packages whose signing SHA-1 is in a fixed list. If none match, it falls back
 * to package-name prefixes, and if that also finds none, it keeps the whole meta-data set. The
 * result is sorted by ServiceComparable, and getTargetServiceIntent picks one entry by index.
 */
package cn.mellator.user.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import cn.mellator.user.util.ServiceComparable;
import cn.mellator.user.util.Util;

import com.quamedex.bases.utils.DFLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class BindServiceRule implements IRule {
    private static final String TAG = "ServiceRule";
    /**
     * Colon-separated hex fingerprints, matched by exact string equality through contains, so
     * Util.getSha1ByPackageName must produce the same format and letter case.
     */
    private static final List<String> whiteSha1PackageName = Arrays.asList(
            "F1:A5:4A:3F:02:4A:8D:1B:74:D1:FF:1F:74:D3:BE:66:ED:79:31:2E",
            "40:9D:30:5D:6B:B9:D9:10:8C:48:17:9E:5E:05:64:1C:A2:9B:9C:D0",
            "17:6F:F1:C5:6C:7E:E5:D2:E8:7D:D0:9A:24:CF:FD:FE:0A:D3:54:0C",
            "CE:B2:42:88:A1:73:64:C5:33:A3:CB:79:08:24:6D:6B:9C:AD:7A:D0",
            "23:4E:BC:5B:D4:E8:F9:02:7E:3A:D9:0F:AB:84:02:57:B2:61:7B:EA",
            "8C:74:41:31:AA:2B:35:0F:8B:27:C8:29:6D:BE:F5:EE:86:07:11:D6",
            "79:09:E7:A0:33:F0:6A:D0:E1:FF:CA:53:11:90:31:7A:D0:47:FA:6C");

    @Override
    public List<Intent> getAllServiceIntent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("cn.mellator.account.service");
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(intent, 0);
        //只保留带 meta-data 的服务，优先取签名在白名单中的，否则按包名前缀匹配

        List<ResolveInfo> list = new ArrayList<>();
        for (ResolveInfo resolve : resolveInfoList) {
            String packageName = resolve.serviceInfo.packageName;
            DFLog.d(TAG, "packageName %s", packageName);
            try {
                // Without GET_META_DATA, metaData is always null. Note that the check is on the
                // application's meta-data, not on the service's.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (null != applicationInfo.metaData) {
                    list.add(resolve);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        List<ResolveInfo> signList = new ArrayList<>();
        for (ResolveInfo resolve : list) {
            final ServiceInfo packageInfo = resolve.serviceInfo;
            String targetPackageName = packageInfo.packageName;
            String packageSha1 = Util.getSha1ByPackageName(context, targetPackageName);
            if (whiteSha1PackageName.contains(packageSha1)) {
                DFLog.d(TAG,"sha1 white %s -- %s",packageInfo.packageName,packageSha1);
                signList.add(resolve);
            }
        }
        // Prefix matching runs only when no signature matched.
        if (signList.size() == 0) {
            //匹配公版
            for (ResolveInfo resolve : list) {
                if (resolve.serviceInfo.packageName.startsWith("cn.mellator")
                        ||resolve.serviceInfo.packageName.startsWith("com.quamedex")
                        ||resolve.serviceInfo.packageName.startsWith("com.tw")) {
                    signList.add(resolve);
                }
            }
        }
        // Example: with A signed by a listed key and B named cn.mellator.x, only A remains; with B
        // and an unlisted C, only B; with C alone, C is kept.
        if (signList.size() > 0) {
            list = signList;
            DFLog.d(TAG,"存在白名单");
        }
        if (list.size() > 0) {
            if (DFLog.DEBUG) {
                for (ResolveInfo resolveInfo : list) {
                    DFLog.d(TAG, "符合条件包名 %s", resolveInfo.serviceInfo.packageName);
                }
            }
            // The list is sorted in place; its first entry becomes the default target.
            Collections.sort(list, new ServiceComparable(context));
            List<Intent> intentList = new ArrayList<>(list.size());
            for (ResolveInfo resolveInfo : list) {
                ComponentName component = new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
                // Setting the component makes the intent explicit, so it addresses exactly this
                // service.
                Intent implicitIntent = new Intent("cn.mellator.account.service").setComponent(component);
                intentList.add(implicitIntent);
            }
            return intentList;
        }
        // Returns null rather than an empty list when nothing qualifies, so callers must check for
        // null.
        return null;
    }

    @Override
    public Intent getTargetServiceIntent(Context context) {
        return getTargetServiceIntent(context, 0);
    }

    @Override
    public Intent getTargetServiceIntent(Context context, int index) {
        // Each call rebuilds the whole list, querying the package manager again.
        List<Intent> allServiceIntent = getAllServiceIntent(context);
        DFLog.d(TAG,"target service index %s",index);
        // No services, or an index at or past the end, gives null.
        if (null != allServiceIntent && allServiceIntent.size() > index) {
            return allServiceIntent.get(index);
        }
        return null;
    }
}
