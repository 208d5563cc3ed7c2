/*
 * setup captures the Application's density values once. match rewrites a context's DisplayMetrics
 * so the design size in dp fills the screen width or height, and cancelMatch writes the captured
 * values back.
 */
package cn.mellator.user.util;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕适配：按设计尺寸（宽或高，单位dp）改写页面的density，cancelMatch还原为应用的原始值
 */
public class ScreenAdapter {

    public static final int MATCH_BASE_WIDTH = 0;
    public static final int MATCH_BASE_HEIGHT = 1;

    private static float sAppDensity;
    private static float sAppScaledDensity;
    private static int sAppDensityDpi;

    /**
     * 记录应用的原始density
     */
    public static void setup(Application application) {
        // Zero means nothing recorded yet; later calls keep the first values even if match has
        // changed the metrics since.
        if (sAppDensity == 0) {
            DisplayMetrics metrics = application.getResources().getDisplayMetrics();
            sAppDensity = metrics.density;
            sAppScaledDensity = metrics.scaledDensity;
            sAppDensityDpi = metrics.densityDpi;
        }
    }

    /**
     * @param designSize 设计图的宽或高（dp）
     * @param matchBase  MATCH_BASE_WIDTH 或 MATCH_BASE_HEIGHT
     */
    public static void match(Context context, float designSize, int matchBase) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Keeps the user's font scale: scaledDensity 3.3 over density 3.0 gives 1.1, which is
        // reapplied below; a zero density falls back to 1.
        float fontScale = metrics.density == 0 ? 1 : metrics.scaledDensity / metrics.density;
        // Example: 1080 px wide with designSize 360 gives density 3.0 and densityDpi 480; any
        // matchBase other than MATCH_BASE_HEIGHT uses the width.
        float density = (matchBase == MATCH_BASE_HEIGHT ? metrics.heightPixels : metrics.widthPixels) / designSize;
        metrics.density = density;
        metrics.scaledDensity = density * fontScale;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }

    public static void cancelMatch(Context context) {
        // Does nothing until setup has run.
        if (sAppDensity != 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            metrics.density = sAppDensity;
            metrics.scaledDensity = sAppScaledDensity;
            metrics.densityDpi = sAppDensityDpi;
        }
    }
}
