/*
 * Builds the body of a dialog that shows a prompt containing the iccid passed in and a QR code.
 * getContentView inflates the layout into this FrameLayout, fills in the prompt, draws the QR code
 * and hooks up three buttons. onClick closes the dialog through the handle saved there, so
 * getContentView must run before any click.
 */
package com.quamedex.dofuncarhelp.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellator.user.view.BaseDialog;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;

/**
 * description: 实名制
 */
public class RealNameVerifyView extends FrameLayout implements BaseDialog.Controller, View.OnClickListener {
    private String mIccid;
    private DialogInterface mDialog;
    
    /**
     * Text encoded into the QR image; getContentView passes it to ToolsUtil.getQRCode with 120 as
     * the second argument.
     */
    private static final String QR_CODE = "http://iotapp.iot.189.cn:9090/uapp/html5app/d_app.html";
    
    public RealNameVerifyView(Context context, String iccid) {
        super(context);
        mIccid = iccid;
    }
    
    @Override
    public View getContentView(Context context, DialogInterface dialog) {
        mDialog = dialog;
        // attachToRoot is true, so the layout's children are added to this FrameLayout and the
        // returned group is this view itself, which is why getContentView returns this.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_real_name, this, true);
        viewGroup.findViewById(R.id.next_time_verify_tv).setOnClickListener(this);
        viewGroup.findViewById(R.id.ignore_tv).setOnClickListener(this);
        viewGroup.findViewById(R.id.real_name_close_iv).setOnClickListener(this);
        String iccid = context.getString(R.string.please_input_iccid);
        TextView inputIccidTv = (TextView) viewGroup.findViewById(R.id.input_that_iccid_tv);
        // The string resource is a format template whose placeholder is replaced with the iccid
        // given to the constructor.
        iccid = String.format(iccid, mIccid);
        inputIccidTv.setText(iccid);
        ImageView rcodeIv = viewGroup.findViewById(R.id.real_name_qrcode_iv);

        Bitmap bitmap = ToolsUtil.getQRCode(QR_CODE, 120);
        // getQRCode may return null, and the ImageView then keeps whatever image the layout gives
        // it.
        if (bitmap != null) {
            rcodeIv.setImageBitmap(bitmap);
        }

        return this;
    }

    @Override
    public void onShow(DialogInterface dialog) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onClick(View v) {
        // Every listed button only dismisses the dialog; clicks from any other id do nothing.
        switch (v.getId()) {
            case R.id.ignore_tv:
                mDialog.dismiss();
                break;
            case R.id.next_time_verify_tv:
            case R.id.real_name_close_iv:
                mDialog.dismiss();
                break;
        }
    }
}
