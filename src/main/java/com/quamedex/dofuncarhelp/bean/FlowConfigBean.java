/*
 * Models a remote configuration payload: flow-package description texts, low-flow and no-flow
 * reminder switches, conditions and ranges, card image and frequency settings, and two lists of
 * per-interval reminder entries. Gson fills the outer object and builds each list element as a
 * nested bean holding an interval, a message and a daily frequency. No value is parsed or checked
 * here; each getter returns what was deserialized or last set, or null when the key was absent.
 * Two further nested types each wrap a single String and stand on their own.
 */
package com.quamedex.dofuncarhelp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Remote configuration read by Gson. Each dotted name is one flat JSON key, not a nested path:
 * Gson matches "config.quamedex.carhelp.below.remind.switch" as a single literal key. The payload
 * must therefore be a flat object with those exact names. Switches, conditions and ranges stay
 * Strings, and whoever reads them parses them.
 */
public class FlowConfigBean implements Serializable {

    /**
     * The description fields in this group are free text; the LX and SZ variants are two
     * separately keyed copies of the package-effective description, and nothing here picks between
     * them.
     */
    @SerializedName("config.quamedex.carhelp.flow.unlimited.package.description")
    private String flowUnlimitedDes;
    @SerializedName("config.quamedex.carhelp.lx.flow.package.effective.description")
    private String flowEffectiveDesLX;
    @SerializedName("config.quamedex.carhelp.flow.music.package.description")
    private String musicPkgDes;
    @SerializedName("config.quamedex.carhelp.flow.main.package.description")
    private String mainPkgDes;
    @SerializedName("config.quamedex.carhelp.flow.overlay.package.description")
    private String overlayPkgDes;
    @SerializedName("config.quamedex.carhelp.flow.video.package.description")
    private String videoPkgDes;
    /**
     * The low-flow reminder condition, switch and range all stay Strings, so a change in their
     * server-side format changes nothing in this class but reaches whatever code parses them.
     */
    @SerializedName("config.quamedex.carhelp.below.remind.condition")
    private String belowRemindCondition;
    @SerializedName("config.quamedex.carhelp.flow.package.description")
    private String flowPkgDes;
    @SerializedName("config.quamedex.carhelp.below.remind.switch")
    private String belowRemindSwitch;
    /**
     * The explicit value= form behaves like the bare annotation on the neighbouring fields; with
     * no alternate given, only this exact key fills the field.
     */
    @SerializedName(value = "config.quamedex.carhelp.sz.flow.package.effective.description")
    private String flowEffectiveDesSZ;
    @SerializedName("config.quamedex.carhelp.noflow.remind.switch")
    private String noflowRemindSwitch;
    @SerializedName("config.quamedex.carhelp.below.remind.range")
    private String belowRemindRange;

    /**
     * Pairs with noflowRemindSwitch; like the low-flow values, it is stored untouched as text.
     */
    @SerializedName("config.quamedex.carhelp.noflow.remind.condition")
    private String noflowRemindCondition;

    /**
     * These four carry no annotation, so unlike the rest they are read from short keys equal to
     * the field names, such as "cardsSwitch", rather than from dotted names; both key styles must
     * sit side by side in the same flat object.
     */
    private String cardsSpecialEnjoyImg;
    private String cardsAbnormalImg;
    private String cardsFrequencyDay;
    private String cardsSwitch;

    /**
     * Gson builds each element as a NoflowRemindConfBean from a JSON array under this key; a
     * missing key leaves the list null rather than empty, so callers iterating it must check for
     * null first.
     */
    @SerializedName("config.quamedex.carhelp.noflow.remind.frequency.conf")
    private List<NoflowRemindConfBean> noflowRemindConf;
    /**
     * Same shape as noflowRemindConf but typed with BelowRemindConfBean; both element classes have
     * identical fields, so an array written for one deserializes into the other unchanged.
     */
    @SerializedName("config.quamedex.carhelp.below.remind.frequency.conf")
    private List<BelowRemindConfBean> belowRemindConf;

    public String getFlowUnlimitedDes() {
        return flowUnlimitedDes;
    }

    public void setFlowUnlimitedDes(String flowUnlimitedDes) {
        this.flowUnlimitedDes = flowUnlimitedDes;
    }

    public String getFlowEffectiveDesLX() {
        return flowEffectiveDesLX;
    }

    public void setFlowEffectiveDesLX(String flowEffectiveDesLX) {
        this.flowEffectiveDesLX = flowEffectiveDesLX;
    }

    public String getMusicPkgDes() {
        return musicPkgDes;
    }

    public void setMusicPkgDes(String musicPkgDes) {
        this.musicPkgDes = musicPkgDes;
    }

    public String getMainPkgDes() {
        return mainPkgDes;
    }

    public void setMainPkgDes(String mainPkgDes) {
        this.mainPkgDes = mainPkgDes;
    }

    public String getOverlayPkgDes() {
        return overlayPkgDes;
    }

    public void setOverlayPkgDes(String overlayPkgDes) {
        this.overlayPkgDes = overlayPkgDes;
    }

    public String getVideoPkgDes() {
        return videoPkgDes;
    }

    public void setVideoPkgDes(String videoPkgDes) {
        this.videoPkgDes = videoPkgDes;
    }

    public String getBelowRemindCondition() {
        return belowRemindCondition;
    }

    public void setBelowRemindCondition(String belowRemindCondition) {
        this.belowRemindCondition = belowRemindCondition;
    }

    public String getFlowPkgDes() {
        return flowPkgDes;
    }

    public void setFlowPkgDes(String flowPkgDes) {
        this.flowPkgDes = flowPkgDes;
    }

    public String getBelowRemindSwitch() {
        return belowRemindSwitch;
    }

    public String getFlowEffectiveDesSZ() {
        return flowEffectiveDesSZ;
    }

    public void setBelowRemindSwitch(String belowRemindSwitch) {
        this.belowRemindSwitch = belowRemindSwitch;
    }

    public void setFlowEffectiveDesSZ(String flowEffectiveDesSZ) {
        this.flowEffectiveDesSZ = flowEffectiveDesSZ;
    }

    public String getNoflowRemindSwitch() {
        return noflowRemindSwitch;
    }

    public void setNoflowRemindSwitch(String noflowRemindSwitch) {
        this.noflowRemindSwitch = noflowRemindSwitch;
    }

    public String getBelowRemindRange() {
        return belowRemindRange;
    }

    public void setBelowRemindRange(String belowRemindRange) {
        this.belowRemindRange = belowRemindRange;
    }

    public String getNoflowRemindCondition() {
        return noflowRemindCondition;
    }

    public void setNoflowRemindCondition(String noflowRemindCondition) {
        this.noflowRemindCondition = noflowRemindCondition;
    }

    public String getCardsSpecialEnjoyImg() {
        return cardsSpecialEnjoyImg;
    }

    public void setCardsSpecialEnjoyImg(String cardsSpecialEnjoyImg) {
        this.cardsSpecialEnjoyImg = cardsSpecialEnjoyImg;
    }

    public String getCardsAbnormalImg() {
        return cardsAbnormalImg;
    }

    public void setCardsAbnormalImg(String cardsAbnormalImg) {
        this.cardsAbnormalImg = cardsAbnormalImg;
    }

    public String getCardsFrequencyDay() {
        return cardsFrequencyDay;
    }

    public void setCardsFrequencyDay(String cardsFrequencyDay) {
        this.cardsFrequencyDay = cardsFrequencyDay;
    }

    public String getCardsSwitch() {
        return cardsSwitch;
    }

    public void setCardsSwitch(String cardsSwitch) {
        this.cardsSwitch = cardsSwitch;
    }

    public List<NoflowRemindConfBean> getNoflowRemindConf() {
        return noflowRemindConf;
    }

    public void setNoflowRemindConf(List<NoflowRemindConfBean> noflowRemindConf) {
        this.noflowRemindConf = noflowRemindConf;
    }

    public List<BelowRemindConfBean> getBelowRemindConf() {
        return belowRemindConf;
    }

    public void setBelowRemindConf(List<BelowRemindConfBean> belowRemindConf) {
        this.belowRemindConf = belowRemindConf;
    }

    /**
     * The lists are appended through their own toString, and the nested beans declare none, so
     * each element prints in Object's class-name-and-hash form rather than showing its fields.
     */
    @Override
    public String toString() {
        return "FlowConfigBean{" +
                "flowUnlimitedDes='" + flowUnlimitedDes + '\'' +
                ", flowEffectiveDesLX='" + flowEffectiveDesLX + '\'' +
                ", musicPkgDes='" + musicPkgDes + '\'' +
                ", mainPkgDes='" + mainPkgDes + '\'' +
                ", overlayPkgDes='" + overlayPkgDes + '\'' +
                ", videoPkgDes='" + videoPkgDes + '\'' +
                ", belowRemindCondition='" + belowRemindCondition + '\'' +
                ", flowPkgDes='" + flowPkgDes + '\'' +
                ", belowRemindSwitch='" + belowRemindSwitch + '\'' +
                ", flowEffectiveDesSZ='" + flowEffectiveDesSZ + '\'' +
                ", noflowRemindSwitch='" + noflowRemindSwitch + '\'' +
                ", belowRemindRange='" + belowRemindRange + '\'' +
                ", noflowRemindCondition='" + noflowRemindCondition + '\'' +
                ", cardsSpecialEnjoyImg='" + cardsSpecialEnjoyImg + '\'' +
                ", cardsAbnormalImg='" + cardsAbnormalImg + '\'' +
                ", cardsFrequencyDay='" + cardsFrequencyDay + '\'' +
                ", cardsSwitch='" + cardsSwitch + '\'' +
                ", noflowRemindConf=" + noflowRemindConf +
                ", belowRemindConf=" + belowRemindConf +
                '}';
    }

    /**
     * One no-flow reminder rule, with intervalDay, reminderContent and dayFrequency kept as raw
     * Strings, so any day counting or frequency comparison happens where the list is consumed;
     * being static, Gson can create it without an enclosing FlowConfigBean.
     */
    public static class NoflowRemindConfBean implements Serializable {

        private String intervalDay;
        private String reminderContent;
        private String dayFrequency;

        public String getIntervalDay() {
            return intervalDay;
        }

        public void setIntervalDay(String intervalDay) {
            this.intervalDay = intervalDay;
        }

        public String getReminderContent() {
            return reminderContent;
        }

        public void setReminderContent(String reminderContent) {
            this.reminderContent = reminderContent;
        }

        public String getDayFrequency() {
            return dayFrequency;
        }

        public void setDayFrequency(String dayFrequency) {
            this.dayFrequency = dayFrequency;
        }
    }

    /**
     * Low-flow counterpart of NoflowRemindConfBean with the same three String fields; as a
     * separate type, it keeps the two lists distinct in method signatures even though they
     * deserialize identically.
     */
    public static class BelowRemindConfBean implements Serializable {

        private String intervalDay;
        private String reminderContent;
        private String dayFrequency;

        public String getIntervalDay() {
            return intervalDay;
        }

        public void setIntervalDay(String intervalDay) {
            this.intervalDay = intervalDay;
        }

        public String getReminderContent() {
            return reminderContent;
        }

        public void setReminderContent(String reminderContent) {
            this.reminderContent = reminderContent;
        }

        public String getDayFrequency() {
            return dayFrequency;
        }

        public void setDayFrequency(String dayFrequency) {
            this.dayFrequency = dayFrequency;
        }
    }

    /**
     * Standalone holder for one oemId String, matched to the key "oemId"; being static, it needs
     * no enclosing FlowConfigBean, and no FlowConfigBean field has this type.
     */
    public static class CarErrorBrandConfigBean implements Serializable {
        private String oemId;

        public String getOemId() {
            return oemId;
        }

        public void setOemId(String oemId) {
            this.oemId = oemId;
        }
    }

    /**
     * The same single-field pattern, for a supplier String matched to the key "supplier".
     */
    public static class CarErrorSupplierConfigBean implements Serializable {
        private String supplier;

        public String getSupplier() {
            return supplier;
        }

        public void setSupplier(String supplier) {
            this.supplier = supplier;
        }
    }
}
