/*
 * Holds the row views CloudNewsAdapter looks up once per inflated row and keeps in the row's tag,
 * so rebinding skips findViewById.
 */
package com.quamedex.dofuncarhelp.view.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CloudNewsHolder {

    public TextView type_tv;
    public TextView address_tv;
    public TextView month_tv;
    public TextView hour_tv;
    public LinearLayout layout;
    public ViewGroup content;

    public ImageView sreach_img;
}
