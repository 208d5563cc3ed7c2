/*
 * Checks how creating the application reports the account SDK's start through QuamedexApplication.
 * getSdkInit reads 0 before the outcome, 1 once the app's own AccountService is bound, and 2 when
 * no account service can be bound. Each test resets the account singletons with newProcess and
 * registers a listener that counts sdkIsInit and sdkFailInit calls. Only then does it fetch the
 * application, which with lazy loading is the call that creates it.
 */
package cn.mellator.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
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

    /**
     * told[0] counts sdkIsInit calls and told[1] counts sdkFailInit calls.
     */
    private final int[] told = new int[2];

    /**
     * Registered before the application is fetched, so the counts catch the result of the bind
     * that creating the app starts.
     */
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
        // Still 0 right after creation, because the outcome arrives only later, while the looper
        // runs.
        assertEquals(0, QuamedexApplication.getSdkInit());

        AccountTestSupport.waitFor("the bind", () -> QuamedexApplication.getSdkInit() != 0);

        assertEquals(1, QuamedexApplication.getSdkInit());
        assertEquals(1, told[0]);
        shadowOf(app).getNextStartedService(); // the application's background service, started first
        // The second started service must be the app's own AccountService.
        assertEquals(new ComponentName(app, AccountService.class), shadowOf(app).getNextStartedService().getComponent());
    }

    @Test
    public void withoutAnAccountServiceTheSdkFails() throws Exception {
        AccountTestSupport.newProcess();
        listen();
        Application app = RuntimeEnvironment.getApplication();
        // The component is disabled before the looper runs, which leaves no account service to
        // bind, so the SDK reports 2 with one failure callback.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, AccountService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

        // Runs the queued main-thread work, including the bind attempt.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, QuamedexApplication.getSdkInit());
        assertEquals(1, told[1]);
    }

    @Test
    public void accountServicesThatCannotBeBoundFailTheSdk() throws Exception {
        AccountTestSupport.newProcess();
        listen();
        Application app = RuntimeEnvironment.getApplication();
        // a second app offering the account service; neither service can be bound
        PackageInfo other = new PackageInfo();
        other.packageName = "com.quamedex.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.metaData = new Bundle();
        shadowOf(app.getPackageManager()).installPackage(other);
        ComponentName service = new ComponentName(other.packageName, other.packageName + ".AccountService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        // The intent filter with this action lets the other app's service be found as an account
        // service.
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("cn.mellator.account.service"));
        // Both the other app's service and the app's own are marked unbindable, so every candidate
        // fails and the SDK reports 2 through a single sdkFailInit call.
        shadowOf(app).declareComponentUnbindable(service);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AccountService.class));

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, QuamedexApplication.getSdkInit());
        assertEquals(1, told[1]);
    }
}
