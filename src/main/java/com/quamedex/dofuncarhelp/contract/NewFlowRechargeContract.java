/*
 * Groups the interfaces for the flow recharge screen's model, presenter, view and two fragments.
 * Every presenter method returns void except geturl, and FlowRechargeView declares matching result
 * and failure callbacks, such as updateFlowInfo and getCardFlowFailure.
 */
package com.quamedex.dofuncarhelp.contract;

import com.quamedex.dofuncarhelp.bean.CardFlowBean;
import com.quamedex.dofuncarhelp.bean.CardStateBean;
import com.quamedex.dofuncarhelp.bean.FlowRechargePackagesBean;
import com.quamedex.dofuncarhelp.bean.NewCardFreeFlowBean;
import com.quamedex.dofuncarhelp.bean.PersonalInfoBean;

import java.util.List;
import java.util.Map;

public class NewFlowRechargeContract {

    /**
     * Declares no methods, so an implementing class takes on no obligations from it.
     */
    public interface FlowRechargeModel {

    }

    public interface FlowListFragment {
        /**
         * 返回键
         */
        void RetuenFlwoFragment();
    }

    public interface FlowContentFragment {
        /**
         * 返回键
         */
        void ReturnFlwoFragmnet();
    }

    public interface FlowRechargePresenter {
        void refreshData();

        void showNoAuthenticationWindow();

        String geturl();

        void changeIccid(String iccId);

        void viewDestroy();

        void goFlowBuy();

        void requestBindCode();

        void getFlowUseStatus();

        void requestFreeFlowNoLogin(String iccId);

        /**
         * Takes the previous and the current card data as two string-to-string maps; this
         * interface does not fix which keys they contain.
         */
        void reportSimCardChange(Map<String, String> oldCardMap, Map<String, String> newCardMap);

        void getFlowPackageList();

        void getNewFlowPackageList();

        //请求能否领流量包
        void requestJudgmentICCID();

        //请求实名认证或则领取流量包
        void requestFreeFlowOrRealName();

        //请求用户信息
        void requestUserInfo();

    }


    public interface FlowRechargeView {
        void freeFlowNoLogin();

        void noInterNetRealName();

        void getUsedFlowError();

        void handlerIsRealName();

        void noQuameDexCard();

        /**
         * Receives a bare int whose meaning the interface does not define, so each implementation
         * decides how every value is handled.
         */
        void handlerEmptyMessage(int message);

        void getBindQrCodeFailure();

        void deviceNoBind();

        void dismissLoadWindow();

        void continuePay();

        void showLoadWindow();

        void showToast(String text);

        /**
         * Receives the whole PersonalInfoBean, whose examinedInfoBean can still be null if it was
         * never set.
         */
        void handlerUserData(PersonalInfoBean userData);

        void updateFlowInfo(CardFlowBean flowInfo);

        void getCardInfoFailure();

        void getCardFlowFailure();

        void getRechargePackageFailure();

        void handlerRealNameAuthentication(NewCardFreeFlowBean cardFreeFlowBean);

        void updateFlowPackageList(List<FlowRechargePackagesBean> flowList);

        void updateFlowPromotionsPackageList(List<FlowRechargePackagesBean> flowList);

        void handlerCardData(CardStateBean body);

        void showBindQrCode(String url);
    }

}
