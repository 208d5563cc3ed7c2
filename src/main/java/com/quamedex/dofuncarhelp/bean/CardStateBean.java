/*
 * Holds one card's state record as plain String and boolean fields, filled and read through
 * getters and setters and printed by toString; nothing here validates or converts a value.
 * Flag-like entries such as isAuthFinish or isBindFinish are Strings, so callers compare or parse
 * them themselves, and minute and day counts also arrive as text. Only one field carries a Gson
 * annotation, so under Gson's default naming policy every other field is matched to a JSON key
 * spelled like the field. A field whose key is absent stays null, or false for the two booleans.
 */
package com.quamedex.dofuncarhelp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No constructor is declared, so the implicit no-argument one leaves every String null and both
 * booleans false until a setter or a deserializer assigns them.
 */
public class CardStateBean implements Serializable {

    private String isAuthFinish;

    private String activateWindowOverTimeMinute;

    private String isBindFinish;

    private String autoActivateRemindDay;

    private String isCustomized;

    private String cardType;

    private String operator;

    private String customizedPackName;

    private String isActivateFinish;

    /**
     * Read from the JSON key "actualiccid", not "iccid", so a payload that carries only an "iccid"
     * key leaves this field null; Gson also writes the field back out under "actualiccid".
     */
    @SerializedName("actualiccid")
    private String iccid;

    /**
     * Unannotated, so it is bound to the literal key "actualsupplier" and kept apart from supplier
     * below; the class never reconciles the two values.
     */
    private String actualsupplier;

    private String supplier;

    private String activateStatusFrequencyMinute;

    private String mainActivateRemindDay;

    /**
     * Gson binds the key "isDefaultDataCard" to this field, while the accessor pair drops the
     * prefix (isDefaultDataCard(), setDefaultDataCard), so bean introspection sees a property
     * named defaultDataCard.
     */
    private boolean isDefaultDataCard;

    /**
     * A primitive, so a missing key reads as false rather than null, and callers cannot tell an
     * absent value from an explicit false.
     */
    private boolean rechargeBingCheck;

    public String getActivateStatusFrequencyMinute() {
        return activateStatusFrequencyMinute;
    }

    public String getActivateWindowOverTimeMinute() {
        return activateWindowOverTimeMinute;
    }

    public String getActualsupplier() {
        return actualsupplier;
    }

    public String getAutoActivateRemindDay() {
        return autoActivateRemindDay;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCustomizedPackName() {
        return customizedPackName;
    }

    public String getIccid() {
        return iccid;
    }

    public String getIsActivateFinish() {
        return isActivateFinish;
    }

    public String getIsAuthFinish() {
        return isAuthFinish;
    }

    public String getIsBindFinish() {
        return isBindFinish;
    }

    public String getIsCustomized() {
        return isCustomized;
    }

    public String getMainActivateRemindDay() {
        return mainActivateRemindDay;
    }

    public String getOperator() {
        return operator;
    }

    public String getSupplier() {
        return supplier;
    }

    public boolean isDefaultDataCard() {
        return isDefaultDataCard;
    }

    public boolean isRechargeBingCheck() {
        return rechargeBingCheck;
    }

    public void setActivateStatusFrequencyMinute(String activateStatusFrequencyMinute) {
        this.activateStatusFrequencyMinute = activateStatusFrequencyMinute;
    }

    public void setActivateWindowOverTimeMinute(String activateWindowOverTimeMinute) {
        this.activateWindowOverTimeMinute = activateWindowOverTimeMinute;
    }

    public void setActualsupplier(String actualsupplier) {
        this.actualsupplier = actualsupplier;
    }

    public void setAutoActivateRemindDay(String autoActivateRemindDay) {
        this.autoActivateRemindDay = autoActivateRemindDay;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCustomizedPackName(String customizedPackName) {
        this.customizedPackName = customizedPackName;
    }

    public void setDefaultDataCard(boolean defaultDataCard) {
        isDefaultDataCard = defaultDataCard;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public void setIsActivateFinish(String isActivateFinish) {
        this.isActivateFinish = isActivateFinish;
    }

    public void setIsAuthFinish(String isAuthFinish) {
        this.isAuthFinish = isAuthFinish;
    }

    public void setIsBindFinish(String isBindFinish) {
        this.isBindFinish = isBindFinish;
    }

    public void setIsCustomized(String isCustomized) {
        this.isCustomized = isCustomized;
    }

    public void setMainActivateRemindDay(String mainActivateRemindDay) {
        this.mainActivateRemindDay = mainActivateRemindDay;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setRechargeBingCheck(boolean rechargeBingCheck) {
        this.rechargeBingCheck = rechargeBingCheck;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    /**
     * Builds a one-line dump for logs, wrapping each String field in single quotes, so a null
     * field shows as 'null' and an empty one as ''.
     */
    @Override
    public String toString() {
        return "CardStateBean{" +
                "isAuthFinish='" + isAuthFinish + '\'' +
                ", activateWindowOverTimeMinute='" + activateWindowOverTimeMinute + '\'' +
                ", isBindFinish='" + isBindFinish + '\'' +
                ", autoActivateRemindDay='" + autoActivateRemindDay + '\'' +
                ", isCustomized='" + isCustomized + '\'' +
                ", cardType='" + cardType + '\'' +
                ", operator='" + operator + '\'' +
                ", customizedPackName='" + customizedPackName + '\'' +
                ", isActivateFinish='" + isActivateFinish + '\'' +
                ", iccid='" + iccid + '\'' +
                ", actualsupplier='" + actualsupplier + '\'' +
                ", supplier='" + supplier + '\'' +
                ", activateStatusFrequencyMinute='" + activateStatusFrequencyMinute + '\'' +
                ", mainActivateRemindDay='" + mainActivateRemindDay + '\'' +
                ", isDefaultDataCard=" + isDefaultDataCard +
                '}';
    }
}
