/*
 * Checks UserManager's profile fetch before and after the device is bound, and that the stored
 * binding reads back. setUp restarts the app state and gives each test a Backend with no bound
 * device. Binding happens by opening the binding QR code's URL, as the phone would. userData turns
 * the callback API into a blocking call returning the profile, "noBind" or "failure".
 */
package com.quamedex.dofuncarhelp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.quamedex.dofuncarhelp.CoreTestSupport;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.PersonalInfoBean;
import com.quamedex.dofuncarhelp.utils.FileUtils;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.YearMonth;
import java.util.Locale;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.restart();
        Backend.stopShared(); // a stand-in that has bound no device yet
        Backend.shared();
    }

    /** The outcome of one getUserData: the profile, "noBind" or "failure". */
    public static Object userData() throws InterruptedException {
        // The one-element array lets the anonymous callback hand out a value. await blocks until
        // any of the three callbacks has written it.
        final Object[] outcome = new Object[1];
        UserManager.getInstance().getUserData(new IUserManager.UserDataCallback() {
            @Override
            public void onSuccess(PersonalInfoBean bean) {
                outcome[0] = bean;
            }

            @Override
            public void onFailure() {
                outcome[0] = "failure";
            }

            @Override
            public void onNoBind() {
                outcome[0] = "noBind";
            }
        });
        CoreTestSupport.await(() -> outcome[0] != null);
        return outcome[0];
    }

    /**
     * Counts months from the current month to the given one. If now is month m of year y, the
     * result is (year − y)·12 + month − m: one year and two months ahead gives 14, and a month
     * already past gives a negative number.
     */
    private static int monthsTo(int year, int month) {
        YearMonth now = YearMonth.now();
        return year * 12 + month - (now.getYear() * 12 + now.getMonthValue());
    }

    @Test
    public void theBindingQrCodeBindsThisDeviceToThePhonesUser() throws Exception {
        // A nickName is stored first, yet while the device is unbound getUserName must still be
        // null and the insurance total -1.
        PreferencesUtils.putString(QuamedexApplication.getAppContext(), "nickName", "上一位用户");

        assertEquals("noBind", userData());
        assertNull(UserManager.getUserName());
        assertEquals(-1, UserManager.getInsuranceTotalTime());

        // the phone's part: it opens the URL of the binding QR code
        HttpURLConnection phone = (HttpURLConnection) new URL(ToolsUtil.bindingQRCode()).openConnection();
        assertEquals(200, phone.getResponseCode());

        PersonalInfoBean user = (PersonalInfoBean) userData();
        assertEquals("张伟", user.getUserName());
        assertEquals("张伟", UserManager.getUserName());
        assertEquals("粤B12345", UserManager.getLicenceNo());
        assertEquals("朗逸 1.5L", UserManager.getModelName());
        assertEquals(120, UserManager.getDrivingLicenseTotalTime());
        // Remaining times count months from the current month, so they are expected as monthsTo
        // values rather than fixed numbers. Totals are fixed: 120 for both licences, 12 for
        // insurance.
        assertEquals(monthsTo(2028, 3), UserManager.getDrivingLicenseRemainTime());
        assertEquals(120, UserManager.getDriverLicenseTotalTime());
        assertEquals(monthsTo(2026, 5), UserManager.getDrivierLicenseRemainTime());
        assertEquals(12, UserManager.getInsuranceTotalTime());
        assertEquals(monthsTo(2026, 1), UserManager.getInsuranceRemainTime());
        // The isBind file under SDCardRoot/activateData holds Base64 text that decodes to "true".
        byte[] isBind = Files.readAllBytes(new File(FileUtils.SDCardRoot, "activateData/isBind").toPath());
        assertEquals("true", new String(Base64.decode(isBind, Base64.DEFAULT), "UTF-8"));
    }

    @Test
    public void theStoredBindingReadsBackInACommaDecimalLocale() throws Exception {
        HttpURLConnection phone = (HttpURLConnection) new URL(ToolsUtil.bindingQRCode()).openConnection();
        assertEquals(200, phone.getResponseCode());
        assertEquals("张伟", ((PersonalInfoBean) userData()).getUserName());

        // The German locale writes decimals with a comma. It is set only around getBindStatus and
        // restored in finally, so other tests keep the default locale.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertTrue(new FileUtils().getBindStatus());
        } finally {
            Locale.setDefault(before);
        }
    }
}
