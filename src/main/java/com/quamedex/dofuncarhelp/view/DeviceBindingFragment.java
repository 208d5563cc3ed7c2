package com.quamedex.dofuncarhelp.view;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;

/**
 * The device binding tab: the QR code that binds this device and its current card, as the binding
 * windows show theirs. It is drawn again each time the tab comes back, since the card may have
 * changed.
 */
public class DeviceBindingFragment extends Fragment {

    private ImageView imvBindingCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_binding, container, false);
        imvBindingCode = (ImageView) view.findViewById(R.id.imv_binding_code);
        showBindingCode();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showBindingCode();
        }
    }

    private void showBindingCode() {
        Bitmap qrCode = ToolsUtil.getQRCode(ToolsUtil.bindingQRCode(), 240);
        if (qrCode != null) {
            imvBindingCode.setImageBitmap(qrCode);
        }
    }
}
