/*
 * Carries one SIM card's slot index, ICC ID, subscription ID, carrier name and two flags, and
 * implements Serializable so instances can go through Java serialization.
 */
package com.quamedex.dofuncarhelp.bean;

import java.io.Serializable;

public class SimInfo implements Serializable {
    /**
     * Int and boolean fields default to 0 and false until set, so slot 0 or subscription 0 cannot
     * be told apart from a value that was never set.
     */
    private int mSimSlotIndex;
    private String mIccId;
    private int mSubscriptionId;
    private boolean isUse;
    private String carrierName;//运营商
    private boolean isMultiCard;

    public int getSimSlotIndex() {
        return mSimSlotIndex;
    }

    public void setSimSlotIndex(int mSimSlotIndex) {
        this.mSimSlotIndex = mSimSlotIndex;
    }

    public String getIccId() {
        return mIccId;
    }

    public void setIccId(String mIccId) {
        this.mIccId = mIccId;
    }

    public int getSubscriptionId() {
        return mSubscriptionId;
    }

    public void setSubscriptionId(int mSubscriptionId) {
        this.mSubscriptionId = mSubscriptionId;
    }

    public boolean isUse() {
        return isUse;
    }

    public void setUse(boolean use) {
        isUse = use;
    }

    public boolean isMultiCard() {
        return isMultiCard;
    }

    public void setMultiCard(boolean multiCard) {
        isMultiCard = multiCard;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    @Override
    public String toString() {
        // isMultiCard is printed wrapped in quotes like a string, so a true flag appears as
        // isMultiCard='true', while isUse appears unquoted as isUse=true.
        return "SimInfo{" +
                "mSimSlotIndex=" + mSimSlotIndex +
                ", mIccId='" + mIccId + '\'' +
                ", mSubscriptionId=" + mSubscriptionId +
                ", isUse=" + isUse +
                ", carrierName='" + carrierName + '\'' +
                ", isMultiCard='" + isMultiCard + '\'' +
                '}';
    }
}
