package com.quamedex.dofuncarhelp.app;

import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuamedexApplicationTest {
    @Test
    public void appContextIsTheManifestsApplication() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, QuamedexApplication.getAppContext());
    }
}
