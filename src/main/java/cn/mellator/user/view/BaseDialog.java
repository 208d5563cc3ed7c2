/*
 * Hosts a Controller's view in a title-less dialog with a transparent window background. The
 * Controller builds its view once in the constructor and then hears every show and dismiss through
 * the dialog's listeners.
 */
package cn.mellator.user.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * Dialog whose content comes from a Controller: getContentView before showing, then onShow and
 * onDismiss as the dialog is shown and dismissed.
 */
public class BaseDialog extends Dialog {

    public interface Controller {
        View getContentView(Context context, DialogInterface dialog);

        void onShow(DialogInterface dialog);

        void onDismiss(DialogInterface dialog);
    }

    public BaseDialog(Context context, final Controller controller) {
        super(context);
        // Window features must be requested before content is set, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(controller.getContentView(context, this));
        // Clears the default dialog background so only the controller's view is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                controller.onShow(dialog);
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                controller.onDismiss(dialog);
            }
        });
    }
}
