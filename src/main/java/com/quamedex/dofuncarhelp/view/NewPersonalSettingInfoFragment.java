package com.quamedex.dofuncarhelp.view;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.contract.NewFlowRechargeContract;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.utils.HttpUtils;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;
import com.quamedex.dofuncarhelp.utils.UpgradeUtil;
import com.quamedex.dofuncarhelp.view.window.UsePermitProtectActivity;

/**
 * The settings slot, opened from the user's head picture: this app's version, the update check the
 * app starts with (here asked for by the user), and the licence and privacy pages that
 * AppSettingsActivity opens. The back control hands back to the fragment registered through
 * CallBack.
 */
public class NewPersonalSettingInfoFragment extends Fragment implements View.OnClickListener {

    private static NewFlowRechargeContract.FlowContentFragment contentFragment;

    public static void CallBack(NewFlowRechargeContract.FlowContentFragment flowContentFragment) {
        contentFragment = flowContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_personal_setting_info, container, false);
        ((TextView) view.findViewById(R.id.version_name_tv))
                .setText(getString(R.string.version) + " " + ToolsUtil.getVerName(getActivity()));
        view.findViewById(R.id.back_tv).setOnClickListener(this);
        view.findViewById(R.id.version_update_tv).setOnClickListener(this);
        view.findViewById(R.id.setting_user_agreement_tv).setOnClickListener(this);
        view.findViewById(R.id.setting_privcy_statement_tv).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                if (contentFragment != null) {
                    contentFragment.ReturnFlwoFragmnet();
                }
                break;
            case R.id.version_update_tv:
                UpgradeUtil.start(true);
                break;
            case R.id.setting_user_agreement_tv:
                openPage(1);
                break;
            case R.id.setting_privcy_statement_tv:
                openPage(2);
                break;
        }
    }

    /**
     * ContentType 1 is the licence agreement, 2 the privacy page; both need the network.
     */
    private void openPage(int contentType) {
        if (HttpUtils.isAvailable(QuamedexApplication.getAppContext())) {
            Intent intent = new Intent(getActivity(), UsePermitProtectActivity.class);
            intent.putExtra("ContentType", contentType);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.network_close, Toast.LENGTH_SHORT).show();
        }
    }
}
