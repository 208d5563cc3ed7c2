/*
 * Shows a dialog body for choosing between two cards through JtcardSDKInterface, with a telecom
 * icon, a unicom icon, a real-name button and a close button. The hosting BaseDialog calls
 * getContentView, which inflates the layout into this FrameLayout, wires every click to onClick
 * and marks the current card from the SDK's availability and the operator string. onClick calls
 * switchCard(1) or switchCard(2), swaps the icon images and reports to SwitchCardCallback. The
 * DialogInterface saved in getContentView is what the buttons dismiss, so getContentView must run
 * before any click.
 */
package com.quamedex.dofuncarhelp.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.mellator.user.view.BaseDialog;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.bases.utils.DFLog;
import com.jtcardSdk.JtcardSDKInterface;

public class SwitchCardView extends FrameLayout implements BaseDialog.Controller,View.OnClickListener {
    private static final String TAG = "SwitchCardView";
    /**
     * onDismiss fires whenever the dialog closes, including after the real-name or close button;
     * the two select methods fire only after switchCard returned without throwing.
     */
    interface SwitchCardCallback{
        void onDismiss();
        void onClickRealName();
        void onSelectTelecom();
        void onSelectUnicom();
    }
    private SwitchCardCallback mSwitchCardCallback;
    private JtcardSDKInterface mJtcardSDKInterface;
    private DialogInterface mDialog;
    private ImageView telecomIv,unicomTv;
    private String mOperator;    //双网卡运营商

    /**
     * Only stores its arguments; nothing is inflated until getContentView. With a null SDK the
     * icons keep the layout's images and taps on them do nothing.
     */
    public SwitchCardView(Context context,SwitchCardCallback callback,JtcardSDKInterface jtcardSDKInterface,String operator) {
        super(context);
        this.mSwitchCardCallback = callback;
        this.mJtcardSDKInterface = jtcardSDKInterface;
        this.mOperator = operator;
    }

    @Override
    public View getContentView(Context context, DialogInterface dialog) {
        // Kept so the real-name and close buttons can close the dialog that hosts this view.
        mDialog = dialog;
        // With attachToRoot true the children are added to this FrameLayout and inflate returns
        // this same view, which is why the method returns this.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.
                dialog_switch_card_signal,this,true);
        telecomIv = viewGroup.findViewById(R.id.china_telecom_iv);
        unicomTv = viewGroup.findViewById(R.id.china_unicom_iv);
        telecomIv.setOnClickListener(this);
        unicomTv.setOnClickListener(this);
        viewGroup.findViewById(R.id.go_real_name).setOnClickListener(this);
        viewGroup.findViewById(R.id.switch_card_close_iv).setOnClickListener(this);
        if (mJtcardSDKInterface != null) {
            try {
                boolean isAvailSwitchCard = mJtcardSDKInterface.isAvailSwitchCard();
                DFLog.d(TAG, "切卡有效性 %s", isAvailSwitchCard);
                // When switching is unavailable, unicom is shown selected and the telecom icon is
                // disabled, so it no longer receives clicks, whatever the operator value.
                if (!isAvailSwitchCard) {
                    telecomIv.setEnabled(false);
                    telecomIv.setImageResource(R.mipmap.telecom_unable);
                    unicomTv.setImageResource(R.mipmap.unicom_selected);
                } else {
                    // Operator "3" marks telecom and "2" marks unicom; any other value, null
                    // included, leaves the layout's default images.
                    if ("3".equals(mOperator)) {
                        selectTelecom();
                    } else if ("2".equals(mOperator)) {
                        selectUnicom();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * Both selection helpers change images only and never call the SDK.
     */
    private void selectUnicom() {
        telecomIv.setImageResource(R.mipmap.telecom_unselected);
        unicomTv.setImageResource(R.mipmap.unicom_selected);
    }

    private void selectTelecom() {
        telecomIv.setImageResource(R.mipmap.telecom_selected);
        unicomTv.setImageResource(R.mipmap.unicom_unselected);
    }

    @Override
    public void onShow(DialogInterface dialog) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mSwitchCardCallback != null) {
            mSwitchCardCallback.onDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            // The dialog is dismissed first, so the real-name callback runs after onDismiss has
            // been triggered.
            case R.id.go_real_name:
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                mSwitchCardCallback.onClickRealName();
                break;
            case R.id.switch_card_close_iv:
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                break;
            // Card 1 goes with the telecom icon and card 2 with unicom. If switchCard throws, the
            // icon update and the callback are skipped.
            case R.id.china_telecom_iv:
                try {
                    if (mJtcardSDKInterface != null) {
                        DFLog.d(TAG, "双网卡切换卡1");
                        mJtcardSDKInterface.switchCard(1);
                        selectTelecom();
                        mSwitchCardCallback.onSelectTelecom();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.china_unicom_iv:
                try {
                    if (mJtcardSDKInterface != null) {
                        DFLog.d(TAG, "双网卡切换卡2");
                        mJtcardSDKInterface.switchCard(2);
                        selectUnicom();
                        mSwitchCardCallback.onSelectUnicom();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


}
