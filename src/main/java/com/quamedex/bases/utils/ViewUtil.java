package com.quamedex.bases.utils;

import android.view.View;

public class ViewUtil {

    public static void goneViews(View... views) {
        // A null or empty array is ignored, but a null element inside it throws.
        if (views == null || views.length == 0) return;
        for (View v : views) {
            v.setVisibility(View.GONE);
        }
    }

    public static void hideViews(View... views) {
        if (views == null || views.length == 0) return;
        for (View v : views) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    public static void showViews(View... views) {
        if (views == null || views.length == 0) return;
        for (View v : views) {
            v.setVisibility(View.VISIBLE);
        }
    }
}
