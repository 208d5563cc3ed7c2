/*
 * Image view that drops to 30% opacity while pressed and returns to full opacity when released.
 */
package cn.mellator.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PressImageView extends ImageView {

    /**
     * Alpha used while pressed; 1 is restored otherwise.
     */
    private float PRESS_ALPHA = 0.3f;

    public PressImageView(Context context) {
        super(context);
    }

    public PressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every drawable-state change, so press and release switch between 0.3 and 1 and
        // replace any alpha set elsewhere.
        setAlpha(isPressed() ? PRESS_ALPHA : 1f);
    }
}
