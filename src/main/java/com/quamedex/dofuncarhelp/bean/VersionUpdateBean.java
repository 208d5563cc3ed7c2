/*
 * Filled through setters. Only versionCode and addressLink can be read back, so the other fields
 * are stored here without any getter.
 */
package com.quamedex.dofuncarhelp.bean;

/**
 * A newer version of the app, as the update server describes it.
 */
public class VersionUpdateBean {

    private String appName;
    private String versionTitle;
    private String versionContent;
    private String versionSize;
    /**
     * Kept as text, so comparing it with another version code as a string misorders them: "10"
     * sorts before "9". A numeric comparison needs parsing first.
     */
    private String versionCode;
    private String versionName;
    private String addressLink;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setVersionTitle(String versionTitle) {
        this.versionTitle = versionTitle;
    }

    public void setVersionContent(String versionContent) {
        this.versionContent = versionContent;
    }

    public void setVersionSize(String versionSize) {
        this.versionSize = versionSize;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * null until setAddressLink has run.
     */
    public String getAddressLink() {
        return addressLink;
    }

    public void setAddressLink(String addressLink) {
        this.addressLink = addressLink;
    }
}
