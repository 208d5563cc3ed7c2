/*
 * Shows a three-page swipeable guide inside a ViewFlipper, with a row of three dot views below it
 * that marks which page is current. onCreate picks the window mode from the display size, sets the
 * layout and then calls initView. initView fills the flipper, wires a GestureDetector to its
 * touches and builds the dots. Horizontal flings move the flipper and keep mNum in step with the
 * displayed child, so the previous dot can be switched off. The four animation factories supply
 * the slide pair for each direction.
 */
package com.quamedex.dofuncarhelp.view.window;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.utils.LogUtils;

public class AuthGuideActivity extends Activity {
    private static final String TAG = "AuthGuideActivity";

    private LinearLayout mLinearLayout;
    /**
     * Index of the page whose dot is currently enabled; it must match the flipper's displayed
     * child, because the next fling disables the dot at this index.
     */
    private int mNum = 0;
    private GestureDetector detector;
    private ViewFlipper vf;

    private void initView() {
        LayoutInflater inflater = getLayoutInflater();
        View firstView = inflater.inflate(R.layout.view_step_one, null);
        View secondView = inflater.inflate(R.layout.view_step_two, null);
        View thirdView = inflater.inflate(R.layout.view_step_three, null);
        vf = (ViewFlipper) findViewById(R.id.in_view_flipper);
        vf.addView(firstView);
        vf.addView(secondView);
        vf.addView(thirdView);
        // The listener reads the detector field only when a touch arrives, so it can be attached
        // before the detector is created below.
        vf.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });

        detector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown claims the gesture, so the detector keeps getting the
                // move and up events it needs to report a fling; returning false would stop later
                // events reaching it.
                vf.stopFlipping();
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A leftward fling must travel more than 100 px and move faster than 150 px/s
                // horizontally; e.g. a drag from x=400 to x=250 (150 px) at 600 px/s goes to the
                // next page.
                if ((e1.getX() - e2.getX()) > 100 && Math.abs(velocityX) > 150) {
                    // 当手势从右到左
                    vf.setInAnimation(getSlideInFromRightAnimation());
                    vf.setOutAnimation(getSlideOutToLeftAnimation());
                    vf.showNext();
                    mLinearLayout.getChildAt(mNum).setEnabled(false);
                    // getDisplayedChild is read after showNext, so it gives the new index,
                    // including the wrap from the third page (2) back to the first (0).
                    mLinearLayout.getChildAt(vf.getDisplayedChild()).setEnabled(true);
                    mNum = vf.getDisplayedChild();
                } else if ((e2.getX() - e1.getX()) > 100 && Math.abs(velocityX) > 150) {
                    // 当手势从左到右
                    vf.setInAnimation(getSlideInFromLeftAnimation());
                    vf.setOutAnimation(getSlideOutToRightAnimation());
                    // showPrevious also wraps, so a rightward fling on the first page lands on the
                    // third.
                    vf.showPrevious();
                    mLinearLayout.getChildAt(mNum).setEnabled(false);
                    mLinearLayout.getChildAt(vf.getDisplayedChild()).setEnabled(true);
                    mNum = vf.getDisplayedChild();
                }
                // Every fling is consumed, even a short or slow one that changes nothing.
                return true;
            }
        });

        mLinearLayout = (LinearLayout) findViewById(R.id.main_linear);
        // Creates one dot per page added above; LayoutParams(20, 6) are in pixels, giving each dot
        // a 20 by 6 px box with 5 px on either side. All dots start disabled, then index 0 is
        // enabled to match the first page the flipper shows.
        for (int i = 0; i < 3; i++) {
            View view = new View(this);
            view.setBackgroundResource(R.drawable.drawable_dot_state);
            view.setEnabled(false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 6);
            params.leftMargin = 5;
            params.rightMargin = 5;
            mLinearLayout.addView(view, params);
        }
        mLinearLayout.getChildAt(0).setEnabled(true);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Each factory builds a fresh 200 ms horizontal TranslateAnimation measured in parent widths
     * with an accelerating curve. This one moves the view from -1.0, one full width off the left
     * edge, to 0.
     */
    protected Animation getSlideInFromLeftAnimation() {
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
        inFromRight.setDuration(200);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    /**
     * Enters from one parent width to the right (1.0 to 0); paired with getSlideOutToLeftAnimation
     * for a next-page fling.
     */
    protected Animation getSlideInFromRightAnimation() {
        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
        inFromLeft.setDuration(200);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    /**
     * Moves the outgoing view from 0 to -1.0, off the left edge, while the next page slides in.
     */
    protected Animation getSlideOutToLeftAnimation() {
        Animation outToRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
        outToRight.setDuration(200);
        outToRight.setInterpolator(new AccelerateInterpolator());
        return outToRight;
    }

    /**
     * Moves the outgoing view from 0 to 1.0, off the right edge; paired with the slide-in from the
     * left for a previous-page fling.
     */
    protected Animation getSlideOutToRightAnimation() {
        Animation outToLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
        outToLeft.setDuration(200);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LogUtils.e(TAG, "------dm.heightPixels=-" + dm.heightPixels);
        LogUtils.e(TAG, "------dm.widthPixels=-" + dm.widthPixels);
        // Only a display exactly 864 px high and 768 px wide keeps the default window; every other
        // size gets FLAG_FULLSCREEN.
        if (dm.heightPixels == 864 && dm.widthPixels == 768) {
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_auth_guide);
        // initView must come after setContentView, since it looks up the flipper, the dot row and
        // the back button by id.
        initView();
    }
}
