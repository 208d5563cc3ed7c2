/*
 * One Gson-filled package record. Every field has a getter, but only cardTypeChinaUnicom has a
 * setter, so it is the one value that can change after parsing.
 */
package com.quamedex.dofuncarhelp.bean;

import java.io.Serializable;

/**
 * One package bought for a card (an entry of CardFlowBean's resultList): status "1" in force,
 * "0" not yet, else expired.
 */
public class FlowBuyPackageBean implements Serializable {

    private String name;
    /**
     * A string: compare it with "1" and "0" as text. A null status falls into the expired case.
     */
    private String status;
    private String type;
    private String time;
    private String day;
    /**
     * false when the answer leaves the field out.
     */
    private boolean unlimited;
    private String cardTypeChinaUnicom;

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getDay() {
        return day;
    }

    public boolean isUnlimited() {
        return unlimited;
    }

    public String getCardTypeChinaUnicom() {
        return cardTypeChinaUnicom;
    }

    public void setCardTypeChinaUnicom(String cardTypeChinaUnicom) {
        this.cardTypeChinaUnicom = cardTypeChinaUnicom;
    }
}
