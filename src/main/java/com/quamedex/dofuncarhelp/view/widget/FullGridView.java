/*
 * A GridView that always measures itself tall enough for every row. onMeasure replaces the height
 * spec with AT_MOST and Integer.MAX_VALUE >> 2, the largest size that fits a MeasureSpec's 30-bit
 * size field. As a result, the grid reports its full content height and does not scroll on its
 * own.
 */
package com.quamedex.dofuncarhelp.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 自定义GridView,完全展示子项内容
 */
public class FullGridView extends GridView {

    public FullGridView(Context context) {
        super(context);
    }

    public FullGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FullGridView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        int msHeight = Integer.MAX_VALUE >> 2;
        int expandSpec = MeasureSpec.makeMeasureSpec(msHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec);
    }
}
