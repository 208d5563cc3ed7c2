/*
 * Wraps a private Dialog subclass that shows a spinner or a custom progress view inside a rounded,
 * optionally dimmed box. The builder setters only store values in fields. ProgressDialog reads
 * those fields in onCreate and initViews, which Android runs when the dialog is first shown, so
 * settings must be made before the first show(). A view that implements Determinate receives the
 * maximum and progress updates, and one that implements Indeterminate receives the animation
 * speed. After dismiss() the inner dialog is dropped and show() does nothing.
 */
package com.quamedex.upgrade.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quamedex.dofuncarhelp.main.R;

@SuppressWarnings("deprecation")
public class LoadingView {
    private ProgressDialog mProgressDialog;
    private boolean mCancellable;
    private float mDimAmount;
    private int mWindowColor;
    private float mCornerRadius;
    private String mLabel;
    private String mDetailsLabel;
    private int mAnimateSpeed;
    private int mMaxProgress;
    private boolean mIsAutoDismiss;
    private Context mContext;

    public LoadingView(Context context) {
        this.mContext = context;
        // A SpinView is the default content; setCustomView can replace it.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setView(new SpinView(context));
        // Defaults: no dimming, a translucent black box, speed 1, corner radius 10 and
        // auto-dismiss on. mMaxProgress stays 0 until set.
        mDimAmount = 0F;
        mWindowColor = Color.parseColor("#b1000000");
        mAnimateSpeed = 1;
        mCornerRadius = 10F;
        mIsAutoDismiss = true;
    }

    public static LoadingView create(Context context) {
        return new LoadingView(context);
    }

    public LoadingView setDimAmount(float dimAmount) {
        // Values outside 0 to 1 are ignored and the previous amount is kept; for example 1.5
        // leaves it at 0.
        if (dimAmount >= 0 && dimAmount <= 1) {
            mDimAmount = dimAmount;
        }
        return this;
    }

    public LoadingView setWindowColor(int color) {
        mWindowColor = color;
        return this;
    }

    public LoadingView setCornerRadius(float radius) {
        mCornerRadius = radius;
        return this;
    }

    public LoadingView setAnimationSpeed(int speed) {
        mAnimateSpeed = speed;
        return this;
    }

    public LoadingView setLabel(String label) {
        mLabel = label;
        return this;
    }

    public LoadingView setDetailsLabel(String detailsLabel) {
        mDetailsLabel = detailsLabel;
        return this;
    }

    public LoadingView setMaxProgress(int max) {
        mMaxProgress = max;
        return this;
    }

    /**
     * Forwards to the inner dialog. With auto-dismiss on and the maximum left at 0, any progress
     * of 0 or more closes the dialog.
     */
    public void setProgress(int progress) {
        if (mProgressDialog != null) {
            mProgressDialog.setProgress(progress);
        }
    }

    public LoadingView setCustomView(View view) {
        if (view == null) {
            throw new RuntimeException("Custom view must not be null!");
        }
        // The view is checked for Determinate and Indeterminate when it is stored, which decides
        // which settings it receives later.
        mProgressDialog.setView(view);
        return this;
    }

    public LoadingView setCancellable(boolean cancellable) {
        mCancellable = cancellable;
        return this;
    }

    public LoadingView setAutoDismiss(boolean autoDismiss) {
        this.mIsAutoDismiss = autoDismiss;
        return this;
    }

    public LoadingView show() {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        return this;
    }

    public void dismiss() {
        // Only a showing dialog is released. Calling this before show() keeps the instance usable.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            mContext = null;
        }
    }

    private class ProgressDialog extends Dialog {

        private Determinate mDeterminateView;
        private Indeterminate mIndeterminateView;
        private View mView;

        public ProgressDialog(Context context) {
            super(context);
            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Dialog dialog1 = (Dialog) dialog;
                    if (dialog1.getWindow() != null) {
                        dialog1.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }
            });
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature must come before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.upgrade_progress_loading);
            Window window = getWindow();
            // The window background is transparent so that only BackgroundLayout draws the
            // coloured, rounded box.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dim amount only has an effect together with FLAG_DIM_BEHIND; the default 0
            // leaves the screen behind undimmed.
            lp.dimAmount = mDimAmount;
            window.setAttributes(lp);
            // Without an Activity the dialog has no window token, so it is made a system alert
            // window.
            if (!(LoadingView.this.mContext instanceof Activity)) {
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            setCanceledOnTouchOutside(false);
            setCancelable(mCancellable);
            initViews();
        }

        private void initViews() {
            BackgroundLayout backgroundLayout = (BackgroundLayout) findViewById(R.id.background);
            backgroundLayout.setBaseColor(mWindowColor);
            backgroundLayout.setCornerRadius(mCornerRadius);

            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.container);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The spinner or custom view goes into the container at its own wrap-content size.
            frameLayout.addView(mView, params);

            if (mDeterminateView != null) {
                mDeterminateView.setMax(mMaxProgress);
            }

            if (mIndeterminateView != null) {
                mIndeterminateView.setAnimationSpeed(mAnimateSpeed);
            }

            // The label and details views are made visible only when text was set.
            if (mLabel != null) {
                TextView label = (TextView) findViewById(R.id.label);
                label.setText(mLabel);
                label.setVisibility(View.VISIBLE);
            }

            if (mDetailsLabel != null) {
                TextView details = (TextView) findViewById(R.id.details_label);
                details.setText(mDetailsLabel);
                details.setVisibility(View.VISIBLE);
            }
        }

        public void setProgress(int progress) {
            if (mDeterminateView != null) {
                mDeterminateView.setProgress(progress);
                // This calls the Dialog's own dismiss, not LoadingView.dismiss(), so the outer
                // mProgressDialog field is not cleared here.
                if (mIsAutoDismiss && progress >= mMaxProgress) {
                    dismiss();
                }
            }
        }

        public void setView(View view) {
            if (view != null) {
                if (view instanceof Determinate) {
                    mDeterminateView = (Determinate) view;
                }

                if (view instanceof Indeterminate) {
                    mIndeterminateView = (Indeterminate) view;
                }
                mView = view;
            }
        }
    }

    /**
     * Implemented by content views that show measurable progress; they receive setMax and each
     * setProgress call.
     */
    public interface Determinate {
        void setProgress(int progress);

        void setMax(int max);
    }

    public interface Indeterminate {
        /**
         * The scale is the value passed to setAnimationSpeed, which is 1 by default.
         */
        void setAnimationSpeed(float scale);
    }
}
