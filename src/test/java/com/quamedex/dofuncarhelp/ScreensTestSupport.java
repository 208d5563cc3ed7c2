package com.quamedex.dofuncarhelp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** What the tests of the screens and windows share. */
public final class ScreensTestSupport {

    private ScreensTestSupport() {
    }

    /** The overlay window added last to the application's window manager, or null when none is. */
    public static View shownWindow() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    /**
     * The window that an answer of the network opens. Volley's ImageLoader hands its pictures on 100 ms
     * late, so the main looper's clock runs on while waiting.
     */
    public static View awaitWindow() throws InterruptedException {
        CoreTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shownWindow() != null;
        });
        return shownWindow();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
