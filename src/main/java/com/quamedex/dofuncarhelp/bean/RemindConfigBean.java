package com.quamedex.dofuncarhelp.bean;

/**
 * One entry of the cloud control's permission list: a code and its value.
 */
public class RemindConfigBean {

    private String perCode;
    private String perValue;

    public String getPerCode() {
        return perCode;
    }

    public String getPerValue() {
        return perValue;
    }
}
