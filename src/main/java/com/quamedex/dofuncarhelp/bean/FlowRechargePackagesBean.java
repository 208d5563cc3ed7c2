/*
 * Describes one rechargeable flow package that can arrive in two JSON shapes and passes between
 * Android components as a Parcelable. Most fields accept either a plain key or a "wrp"-prefixed
 * alternate key, so one class reads both payload styles. Parceling covers eleven String fields in
 * a fixed order shared by writeToParcel and the protected Parcel constructor, and CREATOR, also
 * returned by getCREATOR, rebuilds instances from that stream.
 */
package com.quamedex.dofuncarhelp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FlowRechargePackagesBean implements Parcelable {

    /**
     * An unannotated int, matched to the JSON key "type" and left at 0 when that key is missing.
     */
    private int type;

    public static final Creator<FlowRechargePackagesBean> CREATOR = new Creator<FlowRechargePackagesBean>() {
        @Override
        public FlowRechargePackagesBean createFromParcel(Parcel source) {
            return new FlowRechargePackagesBean(source);
        }

        @Override
        public FlowRechargePackagesBean[] newArray(int size) {
            return new FlowRechargePackagesBean[size];
        }
    };

    /**
     * Returns the same static CREATOR instance, as an accessor beside the public field.
     */
    public static Creator<FlowRechargePackagesBean> getCREATOR() {
        return CREATOR;
    }

    /**
     * The other constructor takes a Parcel, so this one is the no-argument path for Gson and for
     * beans built by hand.
     */
    public FlowRechargePackagesBean() {

    }

    /**
     * When reading, Gson accepts either "packageCode" or "wrpPackageid", and if both appear in one
     * object the one read last wins; when writing, only the value name is emitted, so a round trip
     * turns wrp-style input into plain keys.
     */
    @SerializedName(value = "packageCode", alternate = "wrpPackageid")
    private String packageCode;
    @SerializedName(value = "packageCycle", alternate = "wrpPackagecycle")
    private String packageCycle;
    @SerializedName(value = "packageName", alternate = "wrpPackagename")
    private String packageName;
    /**
     * Unlike its neighbours, totalData, packageType and mainPackageType have no alternate, so only
     * a key spelled exactly like the field fills them.
     */
    private String totalData;
    @SerializedName(value = "salesMoney", alternate = "wrpSalesmoney")
    private String salesMoney;//售价
    @SerializedName(value = "originalPrice", alternate = "wrpOriginalprice")
    private String originalPrice;//原价
    @SerializedName(value = "packageImg", alternate = "wrpPackageimg")
    private String packageImg;
    private String packageType;
    @SerializedName(value = "recommendStatus", alternate = "wrpRecommendstt")
    private String recommendStatus;
    @SerializedName(value = "packageDesc", alternate = "wrpPackagedesc")
    private String packageDesc;

    private String mainPackageType;

    /**
     * An unannotated int that stays 0 unless a "tipPicSrc" key or setTipPicSrc supplies a value.
     */
    private int tipPicSrc;

    public String getMainPackageType() {
        return mainPackageType;
    }

    public void setMainPackageType(String mainPackageType) {
        this.mainPackageType = mainPackageType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getPackageCode() {
        return packageCode;
    }

    public void setPackageCode(String packageCode) {
        this.packageCode = packageCode;
    }

    public String getPackageCycle() {
        return packageCycle;
    }

    public void setPackageCycle(String packageCycle) {
        this.packageCycle = packageCycle;
    }

    public String getPackageDesc() {
        return packageDesc;
    }

    public void setPackageDesc(String packageDesc) {
        this.packageDesc = packageDesc;
    }

    public String getPackageImg() {
        return packageImg;
    }

    public void setPackageImg(String packageImg) {
        this.packageImg = packageImg;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageType() {
        return packageType;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public String getRecommendStatus() {
        return recommendStatus;
    }

    public void setRecommendStatus(String recommendStatus) {
        this.recommendStatus = recommendStatus;
    }

    public String getSalesMoney() {
        return salesMoney;
    }

    public void setSalesMoney(String salesMoney) {
        this.salesMoney = salesMoney;
    }

    public String getTotalData() {
        return totalData;
    }

    public void setTotalData(String totalData) {
        this.totalData = totalData;
    }

    public int getTipPicSrc() {
        return tipPicSrc;
    }

    public void setTipPicSrc(int tipPicSrc) {
        this.tipPicSrc = tipPicSrc;
    }

    @Override
    public String toString() {
        return "FlowRechargePackagesBean{" +
                ", packageCode='" + packageCode + '\'' +
                ", packageCycle='" + packageCycle + '\'' +
                ", packageName='" + packageName + '\'' +
                ", totalData='" + totalData + '\'' +
                ", salesMoney='" + salesMoney + '\'' +
                ", originalPrice='" + originalPrice + '\'' +
                ", packageImg='" + packageImg + '\'' +
                ", packageType='" + packageType + '\'' +
                ", recommendStatus='" + recommendStatus + '\'' +
                ", packageDesc='" + packageDesc + '\'' +
                ", mainPackageType='" + mainPackageType + '\'' +
                ", tipPicSrc=" + tipPicSrc +
                ", type=" + type +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the eleven Strings in declaration order, from packageCode to mainPackageType, and the
     * constructor below must read them back in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageCode);
        dest.writeString(this.packageCycle);
        dest.writeString(this.packageName);
        dest.writeString(this.totalData);
        dest.writeString(this.salesMoney);
        dest.writeString(this.originalPrice);
        dest.writeString(this.packageImg);
        dest.writeString(this.packageType);
        dest.writeString(this.recommendStatus);
        dest.writeString(this.packageDesc);
        dest.writeString(this.mainPackageType);
    }

    /**
     * Mirrors writeToParcel read for read; because every entry is a String, reordering either side
     * shifts each following value into the wrong field without raising any error.
     */
    protected FlowRechargePackagesBean(Parcel in) {
        this.packageCode = in.readString();
        this.packageCycle = in.readString();
        this.packageName = in.readString();
        this.totalData = in.readString();
        this.salesMoney = in.readString();
        this.originalPrice = in.readString();
        this.packageImg = in.readString();
        this.packageType = in.readString();
        this.recommendStatus = in.readString();
        this.packageDesc = in.readString();
        this.mainPackageType = in.readString();
    }
}
