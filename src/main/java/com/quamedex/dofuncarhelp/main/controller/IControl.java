/*
 * Declares card and vehicle queries, each taking the callback that receives its outcome, along
 * with the callback types. CardCallback separates an error, a found card with its state, and the
 * no-card case. The four query methods use only three of the callback types.
 */
package com.quamedex.dofuncarhelp.main.controller;

import com.quamedex.dofuncarhelp.bean.CardFlowBean;
import com.quamedex.dofuncarhelp.bean.CardStateBean;
import com.quamedex.dofuncarhelp.bean.NewCardFreeFlowBean;

import java.util.List;

public interface IControl {

    void getBrandConfig();

    void queryActivateCode(ActivateCodeCallback callback, String carName);

    void queryCardBelong(String cardStatus, boolean isRefresh, CardCallback cardCallback);

    void queryCardRemainFlow(CardFlowCallback callback, String simId);

    interface BrandIdCallback {

        void onError(Exception e);

        void onBrandId(String brandId);
    }

    interface CardCallback{

        void onError(String code, String message);

        void onQuameDexCard(CardStateBean result);

        void onNoQuameDexCard();
    }

    interface CardFlowCallback{

        /**
         * Parameter order is message then code, the reverse of CardCallback.onError.
         */
        void onError(String message, String code);

        void onGetCardFlowData(CardFlowBean result);
    }

    interface RealNameCallback{

        void onRealName(boolean isRealName);

    }

    interface ActivateCodeCallback{

        void onError();

        void onSuccess(String code);
    }

    interface CardFreeFlowCallback{

        void start();

        void onFail();

        void noFreeFlow();

        void hasFreeFlow(NewCardFreeFlowBean result);
    }

    interface CardFreeFlowCallbackNoLogin{

        void onError();

        void onSuccess(List<NewCardFreeFlowBean> cardFreeFlowBeanList);
    }

}
