package com.quamedex.bases.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtil {

    /**
     * 判断是否有可用的网络连接
     *
     * @param context 上下文
     * @return 是否有可用的网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // From API 29 the active network must have both INTERNET and VALIDATED, meaning
            // connectivity has actually been checked. Earlier versions accept any network in the
            // CONNECTED state.
            if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.Q){
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
                if(nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)&&nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)){
                    return true;
                }else{
                    return false;
                }
            }else{
                NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
                if (netInfo != null) {
                    for (int i = 0; i < netInfo.length; i++) {
                        if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
