/*
 * Holds a user's profile and vehicle record as plain string fields, with a nested ExaminedInfoBean
 * that carries six int counters. The counters form remaining/total pairs for the driver licence,
 * the driving licence and the insurance. Both classes only store and return values through getters
 * and setters, with no parsing, validation or date arithmetic. The outer bean keeps a reference to
 * at most one nested instance, which stays null until setExaminedInfoBean is called.
 */
package com.quamedex.dofuncarhelp.bean;

/**
 * <p>名称：是个人信息bean</p>
 */

public class PersonalInfoBean {

    /**
     * The date fields are kept as raw strings exactly as they were set, so any format check,
     * parsing or comparison of dates has to happen in the caller.
     */
    private String carenddate;
    private String insurancestartdate;
    private String drivinglicenseenddate;
    private String drivingcertificatedate;
    private String drivinglicensestartdate;
    private String insuranceenddate;
    private String carstartdate;
    /**
     * Null until set, because no default instance is created, so callers reading its counters must
     * check for null first.
     */
    private ExaminedInfoBean examinedInfoBean;
    private String modelname;
    /**
     * Stored as whatever string is given; nothing in this class loads, checks or converts it.
     */
    private String avatar;
    private String licenceno;
    private String userName;
    private String brandname;
    private String brandid;
    /**
     * Kept as a String rather than a number or enum, so any status check on it is a text
     * comparison done by the caller.
     */
    private String returnStatus;

    /**
     * Leaves every field null, including the nested bean, so a newly built instance reports
     * nothing until its setters run.
     */
    public PersonalInfoBean() {

    }

    public String getCarenddate() {
        return carenddate;
    }

    public void setCarenddate(String carenddate) {
        this.carenddate = carenddate;
    }

    public String getInsurancestartdate() {
        return insurancestartdate;
    }

    public void setInsurancestartdate(String insurancestartdate) {
        this.insurancestartdate = insurancestartdate;
    }

    public String getDrivinglicenseenddate() {
        return drivinglicenseenddate;
    }

    public void setDrivinglicenseenddate(String drivinglicenseenddate) {
        this.drivinglicenseenddate = drivinglicenseenddate;
    }

    public String getDrivingcertificatedate() {
        return drivingcertificatedate;
    }

    public void setDrivingcertificatedate(String drivingcertificatedate) {
        this.drivingcertificatedate = drivingcertificatedate;
    }

    public String getDrivinglicensestartdate() {
        return drivinglicensestartdate;
    }

    public void setDrivinglicensestartdate(String drivinglicensestartdate) {
        this.drivinglicensestartdate = drivinglicensestartdate;
    }

    public String getInsuranceenddate() {
        return insuranceenddate;
    }

    public void setInsuranceenddate(String insuranceenddate) {
        this.insuranceenddate = insuranceenddate;
    }

    public String getCarstartdate() {
        return carstartdate;
    }

    public void setCarstartdate(String carstartdate) {
        this.carstartdate = carstartdate;
    }

    public ExaminedInfoBean getExaminedInfoBean() {
        return examinedInfoBean;
    }

    public void setExaminedInfoBean(ExaminedInfoBean examinedInfoBean) {
        this.examinedInfoBean = examinedInfoBean;
    }

    public String getModelname() {
        return modelname;
    }

    public void setModelname(String modelname) {
        this.modelname = modelname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLicenceno() {
        return licenceno;
    }

    public void setLicenceno(String licenceno) {
        this.licenceno = licenceno;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getBrandname() {
        return brandname;
    }

    public void setBrandname(String brandname) {
        this.brandname = brandname;
    }

    public String getBrandid() {
        return brandid;
    }

    public void setBrandid(String brandid) {
        this.brandid = brandid;
    }

    public String getReturnStatus() {
        return returnStatus;
    }

    public void setReturnStatus(String returnStatus) {
        this.returnStatus = returnStatus;
    }

    /**
     * Lists every string field but leaves out examinedInfoBean, so the nested counters only show
     * up through their own toString.
     */
    @Override
    public String toString() {
        // Unset fields print as the text null inside quotes, so a new instance starts with
        // carenddate='null' and the same for every other field.
        return "PersonalInfoBean{" +
                "carenddate='" + carenddate + '\'' +
                ", insurancestartdate='" + insurancestartdate + '\'' +
                ", drivinglicenseenddate='" + drivinglicenseenddate + '\'' +
                ", drivingcertificatedate='" + drivingcertificatedate + '\'' +
                ", drivinglicensestartdate='" + drivinglicensestartdate + '\'' +
                ", insuranceenddate='" + insuranceenddate + '\'' +
                ", carstartdate='" + carstartdate + '\'' +
                ", modelname='" + modelname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", licenceno='" + licenceno + '\'' +
                ", userName='" + userName + '\'' +
                ", brandname='" + brandname + '\'' +
                ", brandid='" + brandid + '\'' +
                ", returnStatus='" + returnStatus + '\'' +
                '}';
    }

    /**
     * Being a static nested class, it can be created and filled on its own, without an outer
     * PersonalInfoBean instance.
     */
    public static class ExaminedInfoBean {
        /**
         * driverLicenseRemainTime : 0
         * driverLicenseTotalTime : 0
         */

        private int driverLicenseRemainTime;
        /**
         * Int fields default to 0 when never set, so an unset counter cannot be told apart from a
         * real zero.
         */
        private int drivingLicenseRemainTime;
        private int insuranceRemainTime;
        private int driverLicenseTotalTime;
        private int drivingLicenseTotalTime;
        private int insuranceTotalTime;

        /**
         * Values pass through unchanged; nothing here checks that a remaining value stays within
         * its total or stays non-negative.
         */
        public int getDriverLicenseRemainTime() {
            return driverLicenseRemainTime;
        }

        public void setDriverLicenseRemainTime(int driverLicenseRemainTime) {
            this.driverLicenseRemainTime = driverLicenseRemainTime;
        }

        public int getDriverLicenseTotalTime() {
            return driverLicenseTotalTime;
        }

        public void setDriverLicenseTotalTime(int driverLicenseTotalTime) {
            this.driverLicenseTotalTime = driverLicenseTotalTime;
        }

        public int getDrivingLicenseRemainTime() {
            return drivingLicenseRemainTime;
        }

        public void setDrivingLicenseRemainTime(int drivingLicenseRemainTime) {
            this.drivingLicenseRemainTime = drivingLicenseRemainTime;
        }

        public int getInsuranceRemainTime() {
            return insuranceRemainTime;
        }

        public void setInsuranceRemainTime(int insuranceRemainTime) {
            this.insuranceRemainTime = insuranceRemainTime;
        }

        public int getDrivingLicenseTotalTime() {
            return drivingLicenseTotalTime;
        }

        public void setDrivingLicenseTotalTime(int drivingLicenseTotalTime) {
            this.drivingLicenseTotalTime = drivingLicenseTotalTime;
        }

        public int getInsuranceTotalTime() {
            return insuranceTotalTime;
        }

        public void setInsuranceTotalTime(int insuranceTotalTime) {
            this.insuranceTotalTime = insuranceTotalTime;
        }

        @Override
        public String toString() {
            // Prints the three remaining counters first and then the three totals, in field order
            // rather than paired by subject. A fresh instance shows driverLicenseRemainTime=0 and
            // 0 for each of the other five.
            return "ExaminedInfoBean{" +
                    "driverLicenseRemainTime=" + driverLicenseRemainTime +
                    ", drivingLicenseRemainTime=" + drivingLicenseRemainTime +
                    ", insuranceRemainTime=" + insuranceRemainTime +
                    ", driverLicenseTotalTime=" + driverLicenseTotalTime +
                    ", drivingLicenseTotalTime=" + drivingLicenseTotalTime +
                    ", insuranceTotalTime=" + insuranceTotalTime +
                    '}';
        }
    }
}
