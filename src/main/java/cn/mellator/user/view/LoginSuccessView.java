/*
 * Dialog content that shows a title and a seconds countdown, then dismisses its dialog when the
 * count reaches zero or the close button is tapped. BaseDialog calls getContentView to inflate it
 * and hand over the DialogInterface, onShow to start a main-looper Handler ticking once per
 * second, and onDismiss to drop pending ticks. Callers subclass it and override onDismiss, calling
 * super, to act once the dialog closes.
 */
package cn.mellator.user.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quamedex.bases.utils.DFLog;
import com.quamedex.user.R;

public class LoginSuccessView extends FrameLayout implements BaseDialog.Controller {
    private static final String TAG = "LoginSuccessView";
    private static final int COUNT_DOWN_CLOSE = 100;
    /**
     * Seconds remaining: ticks take it 3→2→1→0, so the dialog is dismissed about three seconds
     * after onShow.
     */
    private int time = 3;
    private TextView mCountDownTv;
    private String mTitle;
    private DialogInterface mDialogInterface;

    public LoginSuccessView(Context context, String title) {
        super(context);
        mTitle = title;
    }

    @Override
    public View getContentView(Context context, DialogInterface dialog) {
        // Stored for both the close button and the countdown, which dismiss through it.
        this.mDialogInterface = dialog;
        // attachToRoot true inflates into this FrameLayout, which is why this view, not the
        // inflated child, is returned.
        View view = LayoutInflater.from(context).inflate(R.layout.account_dialog_login_status, this, true);
        mCountDownTv = (TextView) view.findViewById(R.id.account_success_countdown);
        TextView mTitleTv = (TextView) view.findViewById(R.id.account_success_title);
        view.findViewById(R.id.account_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogInterface.dismiss();
            }
        });
        mTitleTv.setText(mTitle);
        mCountDownTv.setText("（" + time + "）");
        return this;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Schedules only the first tick; each tick schedules the next until time reaches zero.
        mHandler.sendEmptyMessageDelayed(COUNT_DOWN_CLOSE, 1000);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DFLog.d(TAG, "onDismiss");
        if (mHandler != null) {
            // Removing every pending message and dropping the handler stops further ticks,
            // whichever way the dialog was dismissed.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == COUNT_DOWN_CLOSE) {
                time--;
                mCountDownTv.setText("（" + time + "）");
                if (time <= 0) {
                    mDialogInterface.dismiss();
                    return;
                }
                sendEmptyMessageDelayed(COUNT_DOWN_CLOSE, 1000);
            }
        }
    };
}
