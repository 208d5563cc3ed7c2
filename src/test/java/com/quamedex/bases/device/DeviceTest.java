package com.quamedex.bases.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.quamedex.bases.utils.App;
import com.quamedex.bases.utils.FileEnvKt;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private static final String SP_KEY = "variety-forever-dataunique-id";

    @Test
    public void uniqueIdStaysTheSameThroughMemorySharedPreferencesAndTheStealthFile() {
        Application app = App.INSTANCE.getContext();
        SharedPreferences sp = app.getSharedPreferences("bases_sp", Context.MODE_PRIVATE);
        File idFile = new File(FileEnvKt.stealthBasePath(), "unique-id");

        // Without storage permission the id is given but, being unverified, not stored.
        String id = Device.INSTANCE.getUniqueId();
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertFalse(sp.contains(SP_KEY));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Device.INSTANCE.clearCurrentUniqueIdInMemory();
        assertEquals(id, Device.INSTANCE.getUniqueId());
        assertEquals(id, sp.getString(SP_KEY, null));
        assertTrue(idFile.exists());

        Device.INSTANCE.clearCurrentUniqueIdInMemory();
        assertEquals(id, Device.INSTANCE.getUniqueId());

        // A new install: the preferences are gone, the file under the stealth folder gives it back.
        sp.edit().clear().commit();
        Device.INSTANCE.clearCurrentUniqueIdInMemory();
        assertEquals(id, Device.INSTANCE.getUniqueId());
        assertEquals(id, sp.getString(SP_KEY, null));

        // The file is gone: the preferences give it back and write the file again.
        assertTrue(idFile.delete());
        Device.INSTANCE.clearCurrentUniqueIdInMemory();
        assertEquals(id, Device.INSTANCE.getUniqueId());
        assertTrue(idFile.exists());
    }
}
