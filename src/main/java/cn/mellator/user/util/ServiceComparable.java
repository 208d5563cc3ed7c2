/*
 * Orders ResolveInfo service entries by a version string in each owning app's manifest meta-data,
 * highest version first, for use in sorting. compare looks up both packages through the
 * PackageManager of the held Context and hands the numeric comparison to compareVersions. Equal
 * versions fall back to reverse package-name order. Missing meta-data, an empty version or any
 * exception make the pair compare as equal.
 */
package cn.mellator.user.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.quamedex.bases.utils.DFLog;

import java.util.Comparator;

public class ServiceComparable implements Comparator<ResolveInfo> {

    private  Context mContext;

    public ServiceComparable(Context context){
        mContext = context;
    }

    @Override
    public int compare(ResolveInfo o1,ResolveInfo o2) {
        try {
            PackageManager pm = mContext.getPackageManager();
            String currentPkgName = o1.serviceInfo.applicationInfo.packageName;
            String comparePkgName = o2.serviceInfo.applicationInfo.packageName;

            ApplicationInfo curApplicationInfo = pm.getApplicationInfo(currentPkgName, PackageManager.GET_META_DATA);
            ApplicationInfo compareApplicationInfo = pm.getApplicationInfo(comparePkgName, PackageManager.GET_META_DATA);
            if(curApplicationInfo.metaData ==null || compareApplicationInfo.metaData==null){
                return 0;
            }
            String sdkVersion;
            String anotherSdkVersion;
            sdkVersion = curApplicationInfo.metaData.getString("cn.mellator.account.android.version");
            anotherSdkVersion = compareApplicationInfo.metaData.getString("cn.mellator.account.android.version");
            if(TextUtils.isEmpty(sdkVersion) || TextUtils.isEmpty(anotherSdkVersion)){
                return 0;
            }
            // Versions are compared part by part, so "1.10" is higher than "1.9".
            String first = sdkVersion.replaceAll("\\.","");
            // The dot-stripped copies feed only the debug log; ordering uses the original strings.
            String second = anotherSdkVersion.replaceAll("\\.","");
            DFLog.d("ServiceComparable","sdkVersion %s-%s anotherSdkVersion %s-%s",curApplicationInfo,first,compareApplicationInfo,second);
            int versionOrder = compareVersions(sdkVersion, anotherSdkVersion);
            // Equal versions order by package name descending, e.g. "b.pkg" sorts before "a.pkg".
            if(versionOrder == 0){
                return comparePkgName.compareTo(currentPkgName);
            }else if (versionOrder < 0) {
                return 1;
            }
            return -1;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Missing trailing parts count as 0, so "1" equals "1.0". A non-numeric part throws
     * NumberFormatException, which compare catches and turns into 0.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? Integer.parseInt(pa[i]) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }
}
