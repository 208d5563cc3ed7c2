/*
 * Holds a package row's child views, found once per inflated row and stored as its tag, so either
 * adapter can rebind recycled rows.
 */
package com.quamedex.dofuncarhelp.view.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class FlowViewHolder {
    TextView spareTextI;
    TextView spareTextH;
    RelativeLayout itemMainBg;
    RelativeLayout itemLayout;
    TextView currentPrice;
    ImageView recommendFlag;
    TextView oldPrice;
    TextView spareTextJ;
    TextView introduction;
    TextView flowValue;
}
