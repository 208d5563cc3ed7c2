/*
 * Drives LoginActivity against the shared Backend. The page shows a QR code, and ticking the
 * agreement and moving the clock lets the poll run; the tests check sign-in, a refused code,
 * network and reply errors, and the agreement links. Before each test the app is started and
 * goLoginOutActivity is called while signed out, and the intent it starts is built into the page
 * under test. waitFor runs the main looper without moving its clock, while clock moves the clock
 * on so that delayed polls and dialog timeouts fall due.
 */
package cn.mellator.user;

import static cn.mellator.user.AccountTestSupport.clock;
import static cn.mellator.user.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellator.user.view.AgreementActivity;
import cn.mellator.user.view.LoginActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quamedex.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginActivityTest {

    private Application app;
    private LoginActivity activity;

    @Before
    public void openLoginPage() throws Exception {
        app = AccountTestSupport.startApp();
        // While signed out this starts LoginActivity rather than LogoutActivity, which the
        // assertion below checks.
        AccountManager.get().goLoginOutActivity();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        activity = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
    }

    /** The text of the QR code shown, once it shows. */
    private String shownQrCode() throws Exception {
        ImageView qr = activity.findViewById(R.id.account_login_qr_code);
        // The image stays hidden until the code arrives, so its drawable is read only once the
        // image is visible.
        waitFor("the QR code", () -> qr.getVisibility() == View.VISIBLE);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // One int per pixel, row by row, which is the layout RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Decodes the picture back into text with ZXing, so the test checks what a scanner would
        // actually read.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    private void tickAgreement() {
        // Clicks the agreement checkbox as a user would; every flow test does this before moving
        // the clock.
        activity.findViewById(R.id.account_agreement_check).performClick();
    }

    @Test
    public void scanningSignsInShowsSuccessAndCachesTokenAndUser() throws Exception {
        // The decoded text is the scan address with the login code as its query value.
        assertTrue(shownQrCode().startsWith("http://account.vendor.example/account/scan?code="));

        tickAgreement();
        // Moving the clock three seconds brings the next poll due.
        clock(3);
        waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.account_login_success),
                ((TextView) dialog.findViewById(R.id.account_success_title)).getText().toString());
        // The cached user may arrive after the dialog, so it gets its own wait.
        waitFor("the user", () -> AccountManager.get().getCacheUser() != null);

        assertTrue(AccountManager.get().isLogin());
        assertEquals("车主小王", AccountManager.get().getCacheUser().getUserName());
        assertEquals("http://account.vendor.example/account/pic/avatar.png", AccountManager.get().getCacheUser().getUserFacePath());
        // Four more seconds outlast the dialog, after which it is gone and the page is finishing.
        clock(4);
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCodeTheServerRefusesGetsANewQrCode() throws Exception {
        String first = shownQrCode();
        // Restarting the shared Backend means the code on screen was issued by the earlier one, so
        // the poll is refused and the page must fetch a new code.
        Backend.stopShared();
        Backend.shared();

        tickAgreement();
        clock(3);
        // shownQrCode can throw while the image is being replaced, so a decode failure counts as
        // not yet changed.
        waitFor("a new QR code", () -> {
            try {
                return !first.equals(shownQrCode());
            } catch (Exception e) {
                return false;
            }
        });
        assertFalse(AccountManager.get().isLogin());
    }

    @Test
    public void aPollWithoutNetworkShowsTheErrorRow() throws Exception {
        shownQrCode();
        // With the network down and the Backend stopped, the poll cannot get an answer, and the
        // page must show its net error row.
        AccountTestSupport.network(false);
        Backend.stopShared();

        tickAgreement();
        clock(3);
        View row = activity.findViewById(R.id.account_refresh_qr_code_ll);
        waitFor("the error row", () -> row.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.account_net_error),
                ((TextView) activity.findViewById(R.id.account_load_qr_core_error)).getText().toString());
    }

    @Test
    public void aQrCodeReplyThatIsNotJsonShowsTheErrorRow() throws Exception {
        shownQrCode();
        // Sends a plain-text reply that is not JSON from the QR code endpoint; the route is set
        // after the first page got its code.
        Backend.shared().route("/account/car/getQrcode", call -> "Service busy, try again later");
        try {
            // A second page is opened so its QR code request meets the changed route.
            AccountManager.get().goLoginOutActivity();
            LoginActivity page = Robolectric.buildActivity(LoginActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            View row = page.findViewById(R.id.account_refresh_qr_code_ll);
            waitFor("the error row", () -> row.getVisibility() == View.VISIBLE);
            // The progress bar must be hidden once the error row shows.
            assertEquals(View.GONE, page.findViewById(R.id.pb).getVisibility());
            assertEquals(page.getString(R.string.account_net_error),
                    ((TextView) page.findViewById(R.id.account_load_qr_core_error)).getText().toString());
        } finally {
            // Restarting the Backend in finally removes the changed route so that later tests get
            // the normal replies.
            Backend.stopShared();
            Backend.shared();
        }
    }

    @Test
    public void theAgreementLinksOpenTheirPages() throws Exception {
        TextView agree = activity.findViewById(R.id.account_agreement_agree);
        Spanned text = (Spanned) agree.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two clickable spans, starting at different places in the text.
        assertEquals(2, spans.length);
        assertNotEquals(text.getSpanStart(spans[0]), text.getSpanStart(spans[1]));
        String[] pages = {"http://h5.web.vendor.example/h5/protocol/user_usePrivacy.html",
                "http://h5.web.vendor.example/h5/protocol/useragreement.html"};
        int[] titles = {R.string.account_agreement_privacy, R.string.account_agreement_service};
        for (int i = 0; i < 2; i++) {
            // Orders the spans by where they start, so i=0 is the earlier span (privacy) and i=1
            // the later one (service), whatever order getSpans returns them in.
            ClickableSpan span = text.getSpanStart(spans[0]) < text.getSpanStart(spans[1]) ? spans[i] : spans[1 - i];
            span.onClick(agree);
            // Each click starts AgreementActivity, and the intent is built into a page to check
            // the loaded URL and the title.
            Intent started = shadowOf(activity).getNextStartedActivity();
            AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class, started).setup().get();
            assertEquals(pages[i], shadowOf((WebView) page.findViewById(R.id.agreement_web_view)).getLastLoadedUrl());
            assertEquals(activity.getString(titles[i]), ((TextView) page.findViewById(R.id.agreement_title)).getText().toString());
        }
    }
}
