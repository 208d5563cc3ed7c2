/*
 * Turns the spinner picture about its own centre in an endless, even-speed animation that starts
 * when the view is attached to a window and is cleared on detach; setAnimationSpeed changes how
 * long one turn takes.
 */
package com.quamedex.upgrade.ui;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.quamedex.dofuncarhelp.main.R;

/**
 * LoadingView's default content: the spinner picture turning while it is shown.
 */
public class SpinView extends ImageView implements LoadingView.Indeterminate {
    /**
     * The pivot sits at half the width and half the height, so the picture turns in place.
     */
    private final RotateAnimation mRotate = new RotateAnimation(0, 360,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    public SpinView(Context context) {
        super(context);
        setImageResource(R.drawable.upgrade_progress_spinner);
        mRotate.setDuration(1000);
        mRotate.setRepeatCount(Animation.INFINITE);
        mRotate.setInterpolator(new LinearInterpolator());
    }

    /**
     * A scale of 2 turns twice as fast as 1 (one turn a second).
     */
    @Override
    public void setAnimationSpeed(float scale) {
        // The duration is 1000 ms divided by the scale, e.g. 0.5 gives 2000 ms a turn; the cast to
        // long drops any fraction of a millisecond.
        mRotate.setDuration((long) (1000 / scale));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation(mRotate);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animation is cleared before the view leaves the window, and started again on the
        // next attach.
        clearAnimation();
        super.onDetachedFromWindow();
    }
}
