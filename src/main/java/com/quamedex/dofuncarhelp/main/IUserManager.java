package com.quamedex.dofuncarhelp.main;

import com.quamedex.dofuncarhelp.bean.PersonalInfoBean;

/**
 * The user this device is bound to.
 */
public interface IUserManager {

    /**
     * Asks the server for the bound user's profile.
     */
    void getUserData(UserDataCallback callback);

    interface UserDataCallback {
        void onSuccess(PersonalInfoBean bean);

        void onFailure();

        void onNoBind();
    }
}
