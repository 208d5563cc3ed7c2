/*
 * Plain data holder for the upgrade entry in a check reply, filled by chained setters that each
 * return this. Every field is stored as given except forcedUpgrade, which is parsed from text.
 */
package com.quamedex.bases.upgrade.impl.universal;

public class Bean {

    private String path;
    private String name;
    private String packageName;
    private String versionName;
    /**
     * Kept as the raw "flag" text; callers turn it into a number with CoverterUtil.parseInt when
     * comparing versions.
     */
    private String versionCode;
    private String title;
    private String describe;
    private String key;
    private String appId;
    private boolean forcedUpgrade;

    public Bean setPath(String path) {
        this.path = path;
        return this;
    }

    public Bean setDescribe(String describe) {
        this.describe = describe;
        return this;
    }

    public Bean setKey(String key) {
        this.key = key;
        return this;
    }

    public Bean setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public Bean setName(String name) {
        this.name = name;
        return this;
    }

    public Bean setVersionCode(String versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public Bean setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public Bean setTitle(String title) {
        this.title = title;
        return this;
    }

    public Bean setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public Bean setForcedUpgrade(String forcedUpgrade) {
        // Only "true", in any letter case, gives true; "1", "yes", an empty string or null all
        // give false.
        this.forcedUpgrade = Boolean.parseBoolean(forcedUpgrade);
        return this;
    }

    public String getDescribe() {
        return describe;
    }

    public String getKey() {
        return key;
    }

    public String getAppId() {
        return appId;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getTitle() {
        return title;
    }

    public boolean isForcedUpgrade() {
        return forcedUpgrade;
    }
}
