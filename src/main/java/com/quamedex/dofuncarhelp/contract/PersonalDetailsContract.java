/*
 * Pairs a view that has loading, error and success states, where success delivers a
 * PersonalInfoBean, with a presenter that offers two separate load methods.
 */
package com.quamedex.dofuncarhelp.contract;

import com.quamedex.dofuncarhelp.bean.PersonalInfoBean;

public interface PersonalDetailsContract {

    interface View{
        void showLoading();
        void showError();
        void showSuccess(PersonalInfoBean personalInfoBean);
    }

    interface Presenter{
        void loadLocalPersonalInfo();
        void loadPersonalInfo();
    }

}
