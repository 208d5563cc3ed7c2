/*
 * Plain fields filled by Gson through their names, with getters only. Renaming a field makes Gson
 * skip the matching key in the answer. No serialVersionUID is declared, so Java serialization
 * derives one from the class's shape, and changing the fields can stop earlier serialized copies
 * from loading.
 */
package com.quamedex.dofuncarhelp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A card's data use, as the server's flow answer gives it in "data" (read by Gson) and as
 * ConfigCenter keeps it in ACache.
 */
public class CardFlowBean implements Serializable {

    private String configVersion;
    private String cardSuffix;
    private ResultMapBean resultMap;
    /**
     * The packages bought for the card; null when the answer has no resultList, since Gson leaves
     * missing fields at their defaults.
     */
    private List<FlowBuyPackageBean> resultList;

    public String getConfigVersion() {
        return configVersion;
    }

    public String getCardSuffix() {
        return cardSuffix;
    }

    public ResultMapBean getResultMap() {
        return resultMap;
    }

    public List<FlowBuyPackageBean> getResultList() {
        return resultList;
    }

    /**
     * The totals of the current period; flows in MB.
     */
    public static class ResultMapBean implements Serializable {

        private int overFlow;
        private String unlimitflow;
        /**
         * Flows arrive as strings, so any arithmetic or comparison needs parsing first; for
         * example "1024" and "512" compared as text put "1024" first.
         */
        private String useFlow;
        private String allFlow;
        private String supplier;
        private String time;
        private float useFlowPercent;
        private String cardStatus;
        private String operator;

        /**
         * Zero when the answer lacks overFlow, because a missing primitive field keeps its
         * default.
         */
        public int getOverFlow() {
            return overFlow;
        }

        public String getUnlimitflow() {
            return unlimitflow;
        }

        public String getUseFlow() {
            return useFlow;
        }

        public String getAllFlow() {
            return allFlow;
        }

        public String getSupplier() {
            return supplier;
        }

        public String getTime() {
            return time;
        }

        public float getUseFlowPercent() {
            return useFlowPercent;
        }

        public String getCardStatus() {
            return cardStatus;
        }

        public String getOperator() {
            return operator;
        }
    }
}
