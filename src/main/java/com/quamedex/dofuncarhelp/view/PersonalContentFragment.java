/*
 * Shows the user's name, car model, plate and head picture, which PersonalDetailsPresenter fills
 * through the PersonalDetailsContract.View callbacks. onCreateView finds the views and wires back
 * and refresh, then creates the presenter and asks it for a load. The refresh button asks the
 * presenter again. The head picture arrives separately through HttpManager's image loader.
 */
package com.quamedex.dofuncarhelp.view;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.PersonalInfoBean;
import com.quamedex.dofuncarhelp.contract.NewFlowRechargeContract;
import com.quamedex.dofuncarhelp.contract.PersonalDetailsContract;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.net.HttpManager;
import com.quamedex.dofuncarhelp.presenter.PersonalDetailsPresenter;
import com.quamedex.dofuncarhelp.utils.TextUtil;

/**
 * The personal center's content slot: the user's details as PersonalDetailsActivity shows them,
 * loaded through the same PersonalDetailsPresenter (the stored profile first, the server's on
 * refresh). The back control hands back to the fragment registered through CallBack.
 */
public class PersonalContentFragment extends Fragment implements PersonalDetailsContract.View {

    /**
     * Static, so one registered receiver serves every instance; it stays null until CallBack is
     * called, and back does nothing until then.
     */
    private static NewFlowRechargeContract.FlowContentFragment contentFragment;

    private PersonalDetailsPresenter presenter;
    private ImageView iconImg;
    private TextView nameTv, vehicleType, vehiclePlate;

    public static void CallBack(NewFlowRechargeContract.FlowContentFragment flowContentFragment) {
        contentFragment = flowContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_content, container, false);
        iconImg = (ImageView) view.findViewById(R.id.imageView_user_icon);
        nameTv = (TextView) view.findViewById(R.id.details_name);
        vehicleType = (TextView) view.findViewById(R.id.vehicle_type);
        vehiclePlate = (TextView) view.findViewById(R.id.vehicle_plate);
        view.findViewById(R.id.back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentFragment != null) {
                    contentFragment.ReturnFlwoFragmnet();
                }
            }
        });
        view.findViewById(R.id.personal_info_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // presenter is set below in onCreateView, before the view is returned and can be
                // clicked.
                presenter.loadPersonalInfo();
            }
        });
        // Created once the views are found, so any answer from loading has views to fill.
        presenter = new PersonalDetailsPresenter(getActivity(), this);
        presenter.loadLocalPersonalInfo();
        return view;
    }

    /**
     * No loading indicator is shown here.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void showError() {
        // Uses the application context, so the toast doesn't depend on the fragment still being
        // attached.
        Toast.makeText(QuamedexApplication.getAppContext(), R.string.network_close, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSuccess(PersonalInfoBean info) {
        // Drops an answer that arrives while the fragment has no view.
        if (getView() == null) {
            return;
        }
        nameTv.setText(info.getUserName());
        // The model line changes only when both brand and model are real text; "null" or blank in
        // either keeps what the view shows, e.g. brand "X" with model "null" leaves it as it was.
        if (!TextUtil.isEmptyOrNull(info.getBrandname()) && !TextUtil.isEmptyOrNull(info.getModelname())) {
            vehicleType.setText(info.getBrandname() + " " + info.getModelname());
        }
        // The plate is set as given, even when empty.
        vehiclePlate.setText(info.getLicenceno());
        // The picture is fetched only when there is an avatar url. Volley's onResponse can run at
        // once with no bitmap and again once it loads, so a null bitmap is skipped.
        if (!TextUtil.isEmptyOrNull(info.getAvatar())) {
            HttpManager.getInstance().getImageLoader().get(info.getAvatar(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    if (bitmap != null) {
                        iconImg.setImageBitmap(bitmap);
                    }
                }

                // A failed picture load leaves the current icon in place.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }
}
