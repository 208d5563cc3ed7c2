/*
 * A Toast that uses the upgrade_view_tips layout and is centred vertically. makeText inflates the
 * layout and puts the text into its tips_msg view. setText then rewrites that same view, so it
 * only works on toasts built by makeText.
 */
package com.quamedex.upgrade.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quamedex.dofuncarhelp.main.R;

@SuppressLint("InflateParams")
public class TipsToast extends Toast {

    public TipsToast(Context context) {
        super(context);
    }

    public static TipsToast makeText(Context context, CharSequence text, int duration) {
        TipsToast result = new TipsToast(context);
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.upgrade_view_tips, null);

        TextView tv = (TextView) v.findViewById(R.id.tips_msg);
        tv.setText(text);

        result.setView(v);
        result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        result.setDuration(duration);

        return result;
    }

    public static TipsToast makeText(Context context, int resId, int duration) {
        // Resolves the resource to text and delegates to the CharSequence overload.
        return makeText(context, context.getResources().getText(resId), duration);
    }

    @Override
    public void setText(CharSequence s) {
        // A TipsToast made with the plain constructor has no view, and this throws instead of
        // failing silently.
        if (getView() == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        TextView tv = (TextView) getView().findViewById(R.id.tips_msg);
        if (tv == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        tv.setText(s);
    }
}
