/*
 * Checks FileStorageManager's JSON record file in the disk cache. insert appends objects under a
 * bare file name, and queryData reads them back by full path in insertion order. isExists and
 * delete find a record by the wmmId value given, keeping the others in order. After deleteAll,
 * queryData returns null rather than an empty list.
 */
package com.quamedex.dofuncarhelp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileStorageManagerTest {

    @Test
    public void storesQueriesAndDeletesSharedDestinations() throws Exception {
        FileStorageManager store = FileStorageManager.getInstance();
        // insert takes a bare file name while the queries take the full path under
        // getDiskCacheDir; both must name the same file.
        String path = new File(FileUtils.getDiskCacheDir(), "NavigationData.json").getPath();
        store.insert("NavigationData.json", new JSONObject().put("wmmId", "m1").put("wmmAddress", "深圳北站"), true);
        store.insert("NavigationData.json", new JSONObject().put("wmmId", "m2").put("wmmAddress", "宝安机场"), true);
        store.insert("NavigationData.json", new JSONObject().put("wmmId", "m3").put("wmmAddress", "世界之窗"), true);

        List<JSONObject> all = store.queryData(path);
        assertEquals(3, all.size());
        assertEquals("宝安机场", all.get(1).getString("wmmAddress"));
        assertTrue(store.isExists(path, "m2"));

        store.delete(path, "m2");
        List<JSONObject> left = store.queryData(path);
        assertEquals(2, left.size());
        assertEquals("m1", left.get(0).getString("wmmId"));
        assertEquals("m3", left.get(1).getString("wmmId"));
        assertFalse(store.isExists(path, "m2"));

        store.deleteAll(path);
        assertNull(store.queryData(path));
    }
}
