/*
 * Holds the vehicle's location for the app. A lazily created singleton reads the last known fix at
 * construction, preferring the GPS provider over the network one, and keeps the coordinates as
 * strings, with "-1" meaning no fix. getProvince reverse-geocodes those coordinates and delivers a
 * province name on the main thread. getLocationBean serves a LocationBean that is loaded on demand
 * from ACache.
 */
package com.quamedex.dofuncarhelp.main;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.LocationBean;
import com.quamedex.dofuncarhelp.utils.ACache;
import com.quamedex.bases.utils.DFLog;

import java.util.List;

/**
 * Desc   : 获取 车辆位置信息
 */
public class VehicleLocationManager {
    private static final String TAG = VehicleLocationManager.class.getSimpleName();
    private static VehicleLocationManager INSTANCE;
    /**
     * The ACache key under which a LocationBean is looked up.
     */
    private static final String LOC_CACHE = "LOCATION_CACHE";
    private LocationManager lm;
    /**
     * The province getProvince reports when there is no fix, no address, or a geocoder error.
     */
    private String defaultLoc = "广东";
    private LocationBean locationBean;
    /**
     * Bound to the main looper, so LocationCallback always runs on the UI thread whatever thread
     * called getProvince.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Geocoder mGeocoder = new Geocoder(QuamedexApplication.getAppContext());

    /**
     * "-1" marks that no fix was read. getProvince checks only the latitude for this value.
     */
    String mLatitude = "-1";
    String mLongitude = "-1";

    private VehicleLocationManager() {

        // A missing location permission or provider makes getLastKnownLocation throw or return
        // null; either way the catch or the null check leaves both coordinates at "-1".
        lm = (LocationManager) QuamedexApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        String provider = judgeProvider(lm);
        DFLog.d(TAG, "provider -- %s", provider);
        if (provider != null) {
            try {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    mLatitude = String.valueOf(location.getLatitude());
                    mLongitude = String.valueOf(location.getLongitude());
                }
                DFLog.d(TAG, "mLatitude %s mLongitude %s", mLatitude, mLongitude);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Double-checked locking: the null test outside the lock avoids synchronising once the
     * instance exists, and the second test stops two threads from each building one.
     */
    public static VehicleLocationManager getInstance() {
        if (INSTANCE == null) {
            synchronized (VehicleLocationManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VehicleLocationManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Memoises a found bean in the field. A null from ACache is not remembered, so the cache is
     * read again on the next call.
     */
    private LocationBean getLocCache() {
        if (locationBean == null) {
            locationBean = (LocationBean) ACache.get(QuamedexApplication.getAppContext()).getAsObject(LOC_CACHE);
        }
        return locationBean;
    }


    /**
     * getAllProviders lists providers whether or not they are enabled, so GPS is chosen when it
     * exists, even if switched off, and null comes back only when neither provider is known.
     */
    private String judgeProvider(LocationManager locationManager) {
        List<String> prodiverlist = locationManager.getAllProviders();
        if (prodiverlist.contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        } else if (prodiverlist.contains(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        } else {
            return null;
        }
    }

    /**
     * Returns null while getLocCache finds no cached value.
     */
    public LocationBean getLocationBean() {
        return getLocCache();
    }

    public String getmLatitude() {
        return mLatitude;
    }

    public String getmLongitude() {
        return mLongitude;
    }

    /**
     * Hands the province of the last known fix to the callback on the main thread: the geocoder's
     * administrative area, or the default province without a fix or an answer.
     */
    public void getProvince(final LocationCallback callback) {
        // The geocoder lookup runs synchronously on the caller's thread; only the callback is
        // posted. With mLatitude "-1" the lookup is skipped and the callback receives defaultLoc.
        String province = defaultLoc;
        if (!"-1".equals(mLatitude)) {
            try {
                List<Address> addresses = mGeocoder.getFromLocation(Double.parseDouble(mLatitude),
                        Double.parseDouble(mLongitude), 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAdminArea() != null) {
                    province = addresses.get(0).getAdminArea();
                }
            } catch (Exception e) {
                DFLog.e(TAG, "getProvince %s", e);
            }
        }
        // A final copy is needed because the anonymous Runnable can only capture effectively final
        // locals.
        final String result = province;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.getCurrentProvince(result);
            }
        });
    }

    public interface LocationCallback {
        void getCurrentProvince(String message);
    }
}
