package cn.mellator.user;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import cn.mellator.user.account.LoginClient;
import cn.mellator.user.account.ServiceInitBroadcast;
import cn.mellator.user.account.UserMgr;
import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.response.LoginQrCodeResponse;
import cn.mellator.user.response.LoginResponse;

import com.quamedex.dofuncarhelp.CoreTestSupport;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.backend.Backend;

/**
 * The host's part for the account tests (classes with @LazyApplication(ON)): a fresh process for the
 * account singletons, the app created as the host does, the network, and waiting for answers.
 */
public final class AccountTestSupport {

    private AccountTestSupport() {
    }

    /** Creates the app with the stand-in up and the network on, and waits for the SDK to be bound. */
    public static Application startApp() throws Exception {
        newProcess();
        Backend.shared();
        Application app = RuntimeEnvironment.getApplication();
        network(true);
        waitFor("the account SDK", () -> QuamedexApplication.getSdkInit() == 1);
        return app;
    }

    /**
     * The account SDK's singletons as a new process has them, and no HTTP client whose answers to an
     * earlier test would still arrive.
     */
    public static void newProcess() throws Exception {
        CoreTestSupport.newHttpClient();
        for (Class<?> c : new Class<?>[]{AccountManager.class, UserMgr.class, ServiceInitBroadcast.class}) {
            Field f = c.getDeclaredField("INSTANCE");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    public static void network(boolean up) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        if (up) {
            shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
    }

    /** Runs the main looper (without moving its clock) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Moves the main looper's clock on, and runs what that brings due. */
    public static void clock(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through the SDK's QR code and poll, as LoginActivity does; returns the token. */
    public static Token signIn() throws Exception {
        LoginClient client = AccountManager.get().getLoginClient();
        Token[] token = {null};
        String[] code = {null};
        LoginResponse poll = new LoginResponse.Stub() {
            @Override
            public void onLogin(Token t) {
                token[0] = t;
            }

            @Override
            public void onGetUserInfo(UserBean userBean) {
            }

            @Override
            public void onServerError(String errMsg) {
            }
        };
        client.getLoginQrCode(0, new LoginQrCodeResponse.Stub() {
            @Override
            public void onGetQrCode(String qrCode, String loginCode, int expiresIn) {
                code[0] = loginCode;
                client.getScanLoginResponse(loginCode, poll);
            }

            @Override
            public void onError(String code) {
                fail("no QR code: " + code);
            }
        });
        waitFor("the QR code", () -> code[0] != null);
        clock(3);
        waitFor("the token", () -> token[0] != null);
        client.cancelGetScanLoginResponse();
        assertTrue(AccountManager.get().isLogin());
        return token[0];
    }
}
