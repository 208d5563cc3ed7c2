/*
 * Paints the layout's background as a GradientDrawable filled with the base colour and rounded by
 * the corner radius; each setter stores its value and rebuilds the drawable, so the two can be set
 * in either order.
 */
package com.quamedex.upgrade.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LoadingView's panel: a rounded rectangle of the base colour behind its content.
 */
public class BackgroundLayout extends LinearLayout {
    private int mBaseColor;
    private float mCornerRadius;

    public BackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBaseColor(int color) {
        mBaseColor = color;
        updateBackground();
    }

    /**
     * The radius is in dp.
     */
    public void setCornerRadius(float radius) {
        // Converts dp to pixels with the display density, e.g. 8 dp at density 2 gives a 16 px
        // radius.
        mCornerRadius = radius * getResources().getDisplayMetrics().density;
        updateBackground();
    }

    /**
     * A new drawable is built from both stored values each time, so a later setter keeps the
     * earlier one's effect.
     */
    private void updateBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(mBaseColor);
        drawable.setCornerRadius(mCornerRadius);
        setBackground(drawable);
    }
}
