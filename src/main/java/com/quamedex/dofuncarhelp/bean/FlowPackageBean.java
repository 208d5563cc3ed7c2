/*
 * Carries one flow package offer, made of prices, a flow amount, introduction text and a hot-rank
 * integer, and moves it between Android components as a Parcelable. writeToParcel and the
 * protected Parcel constructor must handle the five fields in the same order, and CREATOR is the
 * entry point Android uses to rebuild single instances and arrays.
 */
package com.quamedex.dofuncarhelp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FlowPackageBean implements Parcelable {

    public FlowPackageBean() {
    }

    /**
     * Prices and the flow amount stay Strings, so any arithmetic or formatting happens in the
     * caller.
     */
    private String currentPrice;
    private String flowValue;
    private String oldPrice;
    private String flowIntroduction;
    private int hotRank;


    public String getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public String getFlowIntroduction() {
        return flowIntroduction;
    }

    public void setFlowIntroduction(String flowIntroduction) {
        this.flowIntroduction = flowIntroduction;
    }

    public String getFlowValue() {
        return flowValue;
    }

    public void setFlowValue(String flowValue) {
        this.flowValue = flowValue;
    }

    public int getHotRank() {
        return hotRank;
    }

    public void setHotRank(int hotRank) {
        this.hotRank = hotRank;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    @Override
    public String toString() {
        return "FlowPackageBean{" +
                "currentPrice='" + currentPrice + '\'' +
                ", flowValue='" + flowValue + '\'' +
                ", oldPrice='" + oldPrice + '\'' +
                ", flowIntroduction='" + flowIntroduction + '\'' +
                ", hotRank=" + hotRank +
                '}';
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes four Strings and then one int; writeString accepts null, so a null price survives the
     * round trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.currentPrice);
        dest.writeString(this.flowValue);
        dest.writeString(this.oldPrice);
        dest.writeString(this.flowIntroduction);
        dest.writeInt(this.hotRank);
    }

    /**
     * Reads back in exactly the write order; a new field must go in at the same position in both
     * methods, or every later value shifts into the wrong field.
     */
    protected FlowPackageBean(Parcel in) {
        this.currentPrice = in.readString();
        this.flowValue = in.readString();
        this.oldPrice = in.readString();
        this.flowIntroduction = in.readString();
        this.hotRank = in.readInt();
    }

    public static final Creator<FlowPackageBean> CREATOR = new Creator<FlowPackageBean>() {
        @Override
        public FlowPackageBean createFromParcel(Parcel source) {
            return new FlowPackageBean(source);
        }

        @Override
        public FlowPackageBean[] newArray(int size) {
            return new FlowPackageBean[size];
        }
    };
}
