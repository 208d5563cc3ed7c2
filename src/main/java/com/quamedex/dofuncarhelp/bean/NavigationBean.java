/*
 * Plain holder for one navigation or location-sharing record: an int id, coordinate text, separate
 * month and hour strings, an address, device and message identifiers and a delete flag. It is
 * neither Serializable nor Parcelable, and its getters and setters only store and return values,
 * with no parsing of coordinates or times.
 */
package com.quamedex.dofuncarhelp.bean;

public class NavigationBean {
    /**
     * A primitive, so an id that was never set reads as 0, not null.
     */
    private int id;
    private String coordinate;
    private String time_month;
    private String time_hour;
    private String type;
    private String address;
    private String imeiId;
    private String latCode;
    private String lngCode;
    private String oemId;
    private String shareTime;
    private String messageId;
    private String reportedStatus;
    private String openId;
    /**
     * The accessors are named isDelete and setDelete, so bean introspection sees a property called
     * delete, while mapping by field name uses isDelete.
     */
    private boolean isDelete;

    public String getAddress() {
        return address;
    }

    public String getCoordinate() {
        return coordinate;
    }

    /**
     * Returns Integer by autoboxing the int field, so the result is never null even though the
     * type allows it; comparing two results with == compares boxes, which matches equal values
     * reliably only within the Integer cache range of -128 to 127.
     */
    public Integer getId() {
        return id;
    }

    public String getImeiId() {
        return imeiId;
    }

    public String getLatCode() {
        return latCode;
    }

    public String getLngCode() {
        return lngCode;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getOemId() {
        return oemId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getReportedStatus() {
        return reportedStatus;
    }

    public String getShareTime() {
        return shareTime;
    }

    public String getTime_hour() {
        return time_hour;
    }

    public String getTime_month() {
        return time_month;
    }

    public String getType() {
        return type;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImeiId(String imeiId) {
        this.imeiId = imeiId;
    }

    public void setLatCode(String latCode) {
        this.latCode = latCode;
    }

    public void setLngCode(String lngCode) {
        this.lngCode = lngCode;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setOemId(String oemId) {
        this.oemId = oemId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setReportedStatus(String reportedStatus) {
        this.reportedStatus = reportedStatus;
    }

    public void setShareTime(String shareTime) {
        this.shareTime = shareTime;
    }

    public void setTime_hour(String time_hour) {
        this.time_hour = time_hour;
    }

    public void setTime_month(String time_month) {
        this.time_month = time_month;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Joins the fields into a bracketed list; a null String prints as the word null.
     */
    @Override
    public String toString() {
        return "NavigationBean [address=" + address + ", time_month=" + time_month + ", time_hour=" + time_hour + ", id="
                + id + ", type=" + type + ", imeiId=" + imeiId + ", latCode=" + latCode + ", lngCode=" + lngCode
                + ", coordinate=" + coordinate + ", oemId=" + oemId + ", shareTime=" + shareTime + "]";
    }
}
