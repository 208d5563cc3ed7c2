/*
 * Draws a 310-degree arc track that starts at 115 degrees, a progress arc over the same track in a
 * color the caller picks, and a centered label. The label shows the score, or the text when the
 * score is -1. Callers set maxCount first, then currentCount (clamped to maxCount), color, score
 * and text. The plain setters only store values, so refresh() must follow them, while
 * setCurrentCountWithAnimation redraws on every frame. onMeasure fixes the size and onSizeChanged
 * builds the arc bounds from it, so drawing needs a completed layout.
 */
package com.quamedex.dofuncarhelp.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.quamedex.dofuncarhelp.main.R;

/**
 * 圆弧效果
 */
public class ProgressView extends View {
    /**
     * 圆弧宽高
     */
    private int mWidth, mHeight;
    /**
     * Arc bounds inset 5 pixels from each edge of the measured size; set in onSizeChanged and null
     * before the first layout.
     */
    private RectF mRectBlackBg;

    /**
     * 当前进度
     */
    private float currentCount;


    /**
     * 最大进度（比如我要显示70%，如果maxCount为100，那么currentCount就为70；如果maxCount为200那么currentCount为140）
     */
    private float maxCount;

    /**
     * 渲染图像
     */
    private LinearGradient mShader;

    /**
     * 画圆弧的画笔
     */
    private Paint mPaint;
    private Paint mProgressPaint;

    /**
     * 第一种分值显示
     */
    private String text;

    /**
     * 画字体的画笔
     */
    private Paint mTextPaint;
    /**
     * Progress arc color; it stays 0, which is fully transparent, until setColor is called.
     */
    private int color;
    private static final String[] ALARM_LEVEL = {"安全", "低危", "中危", "高危"};

    /**
     * 画分段进度条的颜色(比如这样格式的{"#30E83A","#75D43F","#DCD51F","#DC9022","#E0394B"})
     */
    private int[] SECTION_COLORS = {Color.parseColor("#E0394B"), Color.parseColor("#942131"), Color.parseColor("#942131")};

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private int dipToPx(int dip) {
        // Rounds half away from zero: at density 2.0, 15 dp gives 30 + 0.5 = 30.5, truncated to 30
        // pixels.
        return (int) (dip * getContext().getResources().getDisplayMetrics().density + (dip >= 0 ? 0.5F : -0.5F));
    }

    private void init(Context context) {
        initPaint();
    }

    /**
     * The track paint and the progress paint share the w_6 stroke width and round caps so the two
     * arcs line up; the track color itself is set in onDraw.
     */
    private void initPaint() {

        //圆弧画笔
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(getResources().getDimension(R.dimen.w_6));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);// 设置线冒样式： 圆形
        mPaint.setColor(Color.TRANSPARENT);


        //字体画笔
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStrokeWidth(2f);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.w_40));
        mTextPaint.setColor(Color.WHITE);

        //进度画笔
        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStrokeWidth(getResources().getDimension(R.dimen.w_6));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);// 设置线冒样式： 圆形


    }


    public float getCurrentCount() {
        return currentCount;
    }

    public float getMaxCount() {
        return maxCount;
    }

    public int getScore() {
        return score;
    }

    /**
     * 分数
     */
    private int score = -1;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private boolean mAnima = true;


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // The track color is set on every draw, so the transparent color from initPaint never
        // shows.
        mPaint.setColor(Color.parseColor("#1C1C1C"));
        // Angles run clockwise from three o'clock: 115 plus 310 ends at 65 degrees, leaving a
        // 50-degree gap centered on the bottom.
        canvas.drawArc(mRectBlackBg, 115, 310, false, mPaint);

        // Both branches share mTextPaint, so each one sets its own text size: smaller text with
        // the h_24 offset when the score is -1, larger digits with the h_32 offset otherwise.
        if (score == -1) {

            mTextPaint.setTextSize(getResources().getDimension(R.dimen.w_24));
            canvas.drawText("" + text, mWidth / 2, mHeight / 2 + getResources().getDimension(R.dimen.h_24), mTextPaint);


        } else {
            mTextPaint.setTextSize(getResources().getDimension(R.dimen.w_40));
            canvas.drawText("" + score, mWidth / 2, mHeight / 2 + getResources().getDimension(R.dimen.h_32), mTextPaint);


        }

        // Fraction of the track to fill; for example, maxCount 100 and currentCount 70 give 0.7,
        // drawn as 0.7 × 310 = 217 degrees from the same 115-degree start.
        float sweepAngle = currentCount / maxCount;

        // Zero progress uses a transparent paint so nothing shows; a negative fraction keeps
        // whatever color the paint had from the previous draw.
        if (sweepAngle == 0) {
            mProgressPaint.setColor(Color.TRANSPARENT);
        } else if (sweepAngle > 0) {
            mProgressPaint.setColor(color);
        }
        canvas.drawArc(mRectBlackBg, 115, sweepAngle * 310, false, mProgressPaint);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Width takes the offered size under EXACTLY or AT_MOST and is 0 under UNSPECIFIED. Height
        // is 15 dp under AT_MOST or UNSPECIFIED and the given size only under EXACTLY, so a
        // wrap_content height yields a 15 dp view.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //控件宽度
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            mWidth = widthSize;
        } else {
            mWidth = 0;
        }
        //控件高度
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            mHeight = this.dipToPx(15);
        } else {
            mHeight = heightSize;
        }
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bounds come from mWidth and mHeight set in onMeasure rather than from w and h; a 200
        // by 100 size gives bounds from 5,5 to 195,95, so the arc is elliptical whenever the view
        // is not square.
        mRectBlackBg = new RectF(5, 5, mWidth - 5, mHeight - 5);

    }


    public void refresh() {
        // Apart from animation frames, the setters never redraw by themselves, so call this after
        // changing values.
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * 当前数量比如我要显示70%，如果maxCount为100，那么currentCount就为70；如果maxCount为200那么currentCount为140）
     *
     * @param currentCount
     */
    public void setCurrentCount(float currentCount) {
        // Clamps to maxCount, so setMaxCount must come first; while maxCount is still 0, any
        // positive value is stored as 0.
        this.currentCount = currentCount > maxCount ? maxCount : currentCount;
    }

    /**
     * Values of 0 or below are stored at once with no animation. Otherwise the value animates from
     * 0 to the target over 500 ms. Each frame stores the value and invalidates the view.
     */
    public void setCurrentCountWithAnimation(float currentCount) {

        if (currentCount <= 0) {
            setCurrentCount(currentCount);
            return;
        }


        // A running animation is cancelled first so that two animators never write currentCount at
        // the same time.
        if (mValueAnimator != null && mValueAnimator.isRunning()) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }
        final float min = 0;
        final float max = currentCount;
        // The animation always starts from 0 rather than the current value, so each call replays
        // the fill from empty.
        mValueAnimator = ValueAnimator.ofFloat(min, max)

                                      .setDuration(500);
        mValueAnimator.setInterpolator(new DecelerateInterpolator(0.5f));
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatorValue = (float) animation.getAnimatedValue();
                setCurrentCount(animatorValue);
                invalidate();
            }
        });
        mValueAnimator.start();
    }

    private ValueAnimator mValueAnimator;

    private ValueAnimator mAnimator;

    public void setMaxCount(float maxCount) {
        // Stored without touching currentCount, so lowering the maximum afterwards can leave the
        // fraction above 1 and the progress sweep beyond 310 degrees.
        this.maxCount = maxCount;
    }


    public void setSECTION_COLORS(int[] colors) {
        this.SECTION_COLORS = colors;
    }

    public void setScore(int score) {
        // The value -1 makes onDraw show the text instead of a number.
        this.score = score;
    }

    public void setText(String text) {
        this.text = text;
    }
}
