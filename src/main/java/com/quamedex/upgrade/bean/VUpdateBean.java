/*
 * Holds one software update record as ten string fields and lets Android pass it between
 * components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR hands that constructor to the Parcelable machinery, so
 * the two field lists must always be edited together.
 */
package com.quamedex.upgrade.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VUpdateBean implements Parcelable {

    private String englishName;
    private String softTitle;
    private String softName;
    private String softSize;
    private String addressLink;
    private String softCode;
    private String version;
    private String content;
    private String softCompileTime;
    /**
     * Kept as a raw string; nothing in this class parses it into a flag.
     */
    private String forcedUpgrade;


    public VUpdateBean() {
    }

    /**
     * Reads strings positionally: if a field is added to or moved in only one of this method and
     * writeToParcel, every later field gets the wrong value.
     */
    protected VUpdateBean(Parcel in) {
        englishName = in.readString();
        softTitle = in.readString();
        softName = in.readString();
        softSize = in.readString();
        addressLink = in.readString();
        softCode = in.readString();
        version = in.readString();
        content = in.readString();
        softCompileTime = in.readString();
        forcedUpgrade = in.readString();
    }

    public String getForcedUpgrade() {
        return forcedUpgrade;
    }

    public void setForcedUpgrade(String forcedUpgrade) {
        this.forcedUpgrade = forcedUpgrade;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getSoftTitle() {
        return softTitle;
    }

    public void setSoftTitle(String softTitle) {
        this.softTitle = softTitle;
    }

    public String getSoftName() {
        return softName;
    }

    public void setSoftName(String softName) {
        this.softName = softName;
    }

    public String getSoftSize() {
        return softSize;
    }

    public void setSoftSize(String softSize) {
        this.softSize = softSize;
    }

    public String getAddressLink() {
        return addressLink;
    }

    public void setAddressLink(String addressLink) {
        this.addressLink = addressLink;
    }

    public String getSoftCode() {
        return softCode;
    }

    public void setSoftCode(String softCode) {
        this.softCode = softCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSoftCompileTime() {
        return softCompileTime;
    }

    public void setSoftCompileTime(String softCompileTime) {
        this.softCompileTime = softCompileTime;
    }

    @Override
    public String toString() {
        return "VUpdateBean{" +
                "englishName='" + englishName + '\'' +
                ", softTitle='" + softTitle + '\'' +
                ", softName='" + softName + '\'' +
                ", softSize='" + softSize + '\'' +
                ", addressLink='" + addressLink + '\'' +
                ", softCode='" + softCode + '\'' +
                ", version='" + version + '\'' +
                ", content='" + content + '\'' +
                ", softCompileTime='" + softCompileTime + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero because only strings are written and no file descriptors are flattened into the
        // parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null and readString returns it as null, so unset fields
        // round-trip unchanged.
        dest.writeString(englishName);
        dest.writeString(softTitle);
        dest.writeString(softName);
        dest.writeString(softSize);
        dest.writeString(addressLink);
        dest.writeString(softCode);
        dest.writeString(version);
        dest.writeString(content);
        dest.writeString(softCompileTime);
        dest.writeString(forcedUpgrade);
    }

    /**
     * Android finds this creator by the static field name CREATOR when unparcelling, so the name
     * cannot change.
     */
    public static final Creator<VUpdateBean> CREATOR = new Creator<VUpdateBean>() {
        @Override
        public VUpdateBean createFromParcel(Parcel in) {
            return new VUpdateBean(in);
        }

        @Override
        public VUpdateBean[] newArray(int size) {
            // Gives an array of null slots that the Parcel code fills when reading a typed array.
            return new VUpdateBean[size];
        }
    };
}
