/*
 * Mutable holder for one SIM card's ICC ID, slot index, default-data flag, card type, open flag
 * and subscription ID. The constructor sets only the first three, so card type, open state and
 * subscription ID keep their defaults (null, false, 0) until their setters run. transformJson
 * exports only the ICC ID, slot and default-data flag as a JSON object.
 */
package cn.mellator.user.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class SimInfo {

    private               String iccId;
    private               int    simSlotIndex;
    private               boolean  isSimDefaultData;
    private               String cardType;
    private               boolean  isOpen           = false;
    private               int    subscriptionId;

    public SimInfo(String iccId, int simSlotIndex, boolean isSimDefaultData) {
        this.iccId = iccId;
        this.simSlotIndex = simSlotIndex;
        this.isSimDefaultData = isSimDefaultData;
    }

    public String getCardType() {
        return cardType;
    }

    public String getIccId() {
        return iccId;
    }

    public int getSimSlotIndex() {
        return simSlotIndex;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public boolean isSimDefaultData() {
        return isSimDefaultData;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setIccId(String iccId) {
        this.iccId = iccId;
    }

    public void setOpen(boolean open) {
        this.isOpen = open;
    }

    public void setSimDefaultData(boolean simDefaultData) {
        this.isSimDefaultData = simDefaultData;
    }

    public void setSimSlotIndex(int simSlotIndex) {
        this.simSlotIndex = simSlotIndex;
    }

    public void setSubscriptionId(int subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    @Override
    public String toString() {
        // Every value is wrapped in quotes, numbers and booleans included, e.g. simSlotIndex='1'.
        return "SimInfo{" +
                "iccId='" + iccId + '\'' +
                ", simSlotIndex='" + simSlotIndex + '\'' +
                ", isSimDefaultData='" + isSimDefaultData + '\'' +
                ", cardType='" + cardType + '\'' +
                ", isOpen='" + isOpen + '\'' +
                ", subscriptionId='" + subscriptionId + '\'' +
                '}';
    }

    public JSONObject transformJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("iccid", iccId);
            jsonObject.put("cardSlot", simSlotIndex);
            // The flag is encoded inverted: the default data SIM gives use 0 and any other SIM
            // gives 1, so a non-default card in slot 1 yields cardSlot 1, use 1.
            jsonObject.put("use", isSimDefaultData ? 0 : 1);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when JSONObject.put throws, so callers get null instead of a partly filled
        // object.
        return null;
    }
}
