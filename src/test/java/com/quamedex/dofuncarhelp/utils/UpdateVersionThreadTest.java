package com.quamedex.dofuncarhelp.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.quamedex.dofuncarhelp.CoreTestSupport;
import cn.mellator.user.AccountTestSupport;
import com.quamedex.dofuncarhelp.main.VehicleLocationManager;

import org.joor.Reflect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Locale;

import stubs.backend.Backend;
import stubs.backend.ServiceRoutes;

@RunWith(RobolectricTestRunner.class)
public class UpdateVersionThreadTest {

    /** The older update check: model, version, the province of the car's fix and OEM in the query. */
    @Test
    public void theCheckAsksWithTheCarsProvinceAndDropsAStaleDownload() throws Exception {
        Backend.shared();
        AccountTestSupport.network(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.06);
        fix.setLongitude(118.79);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Reflect.onClass(VehicleLocationManager.class).set("INSTANCE", null);
        Address address = new Address(Locale.ENGLISH);
        address.setAdminArea("Jiangsu");
        Geocoder geocoder = Reflect.on(VehicleLocationManager.getInstance()).get("mGeocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        File apk = new File(app.getExternalCacheDir(), "dofuncarhelp/download/dofuncarhelp.apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("not a package".getBytes("UTF-8"));
        }

        new UpdateVersionThread(app).start();
        CoreTestSupport.await(() -> !apk.exists());

        assertEquals("/terminal/software/version/dofuncarhelp_robolectric/1/Jiangsu/-1.json",
                ServiceRoutes.VERSION_QUERIES.get(ServiceRoutes.VERSION_QUERIES.size() - 1));
    }
}
