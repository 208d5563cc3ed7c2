/*
 * Feeds the personal-details view with the user's personal info, taken either from what
 * UserManager already holds or from its asynchronous user-data fetch. Both paths end in
 * view.showSuccess, and only the fetch can end in view.showError.
 */
package com.quamedex.dofuncarhelp.presenter;

import android.content.Context;

import com.quamedex.dofuncarhelp.bean.PersonalInfoBean;
import com.quamedex.dofuncarhelp.contract.PersonalDetailsContract;
import com.quamedex.dofuncarhelp.main.IUserManager;
import com.quamedex.dofuncarhelp.main.UserManager;
import com.quamedex.bases.utils.DFLog;

/**
 * discription 认证人个人信息详情页
 */

public class PersonalDetailsPresenter implements PersonalDetailsContract.Presenter {

    private final static String TAG = "PersonalDetailsPresenter";
    private Context context;
    private PersonalDetailsContract.View view;

    public PersonalDetailsPresenter(Context context, PersonalDetailsContract.View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void loadLocalPersonalInfo() {
        // Reads the stored info from the UserManager singleton twice: once to log its
        // examined-info part, and once to pass it to the view.
        DFLog.d("本地存储的个人数据 " + UserManager.getInstance().getPersonalInfo().getExaminedInfoBean().toString());
        view.showSuccess(UserManager.getInstance().getPersonalInfo());
    }

    @Override
    public void loadPersonalInfo() {
        // The view is updated from inside the callback, so it must still be usable when the fetch
        // finishes; the no-bind case leaves the view untouched.
        UserManager.getInstance().getUserData(new IUserManager.UserDataCallback() {
            @Override
            public void onSuccess(PersonalInfoBean data) {
                view.showSuccess(data);
            }

            @Override
            public void onFailure() {
                view.showError();
            }

            @Override
            public void onNoBind() {

            }
        });
    }
}
