/*
 * A dialog body for BaseDialog. The constructor only keeps the image's id; getContentView inflates
 * the layout into this view, shows the image and makes the close button dismiss the dialog it is
 * given.
 */
package com.quamedex.dofuncarhelp.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.mellator.user.view.BaseDialog;
import com.quamedex.dofuncarhelp.main.R;

/**
 * The feedback dialog of the settings screen: the picture to scan for feedback (given by its
 * drawable id) and a close button.
 */
public class FeedbackView extends FrameLayout implements BaseDialog.Controller {
    private final int mImageRes;

    public FeedbackView(Context context, int imageRes) {
        super(context);
        mImageRes = imageRes;
    }

    /**
     * The dialog passed in is the one the close button dismisses, and this view itself is returned
     * as the dialog's content.
     */
    @Override
    public View getContentView(Context context, final DialogInterface dialog) {
        LayoutInflater.from(context).inflate(R.layout.dialog_feedback, this, true);
        ((ImageView) findViewById(R.id.feedback_img)).setImageResource(mImageRes);
        findViewById(R.id.feedback_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * No work is done on show or dismiss; both are empty to meet the Controller interface.
     */
    @Override
    public void onShow(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
