package cn.mellator.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import cn.mellator.user.account.AccountService;

import com.quamedex.dofuncarhelp.app.QuamedexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountSdkStartTest {

    private final int[] told = new int[2];

    private void listen() {
        QuamedexApplication.setSdkInit(new QuamedexApplication.SdkInit() {
            @Override
            public void sdkIsInit() {
                told[0]++;
            }

            @Override
            public void sdkFailInit() {
                told[1]++;
            }
        });
    }

    @Test
    public void creatingTheAppBindsItsOwnAccountServiceAndTellsTheSdkIsReady() throws Exception {
        AccountTestSupport.newProcess();
        listen();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(0, QuamedexApplication.getSdkInit());

        AccountTestSupport.waitFor("the bind", () -> QuamedexApplication.getSdkInit() != 0);

        assertEquals(1, QuamedexApplication.getSdkInit());
        assertEquals(1, told[0]);
        assertEquals(new ComponentName(app, AccountService.class), shadowOf(app).getNextStartedService().getComponent());
    }

    @Test
    public void withoutAnAccountServiceTheSdkFails() throws Exception {
        AccountTestSupport.newProcess();
        listen();
        Application app = RuntimeEnvironment.getApplication();
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, AccountService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, QuamedexApplication.getSdkInit());
        assertEquals(1, told[1]);
    }
}
