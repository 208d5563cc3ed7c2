/*
 * Keeps SIM-card and configuration state in one process-wide singleton. Each kind of data has a
 * field in memory and an ACache entry under its own key. Put methods write the cache and update
 * the field, and clear methods null the field and remove the entry. Most get methods try the field
 * first and then the cache, and flow and remind config also fall back to JSON bundled in assets.
 * CloudConfigImpl feeds server replies in through putRemindConfig and putFlowConfigData.
 */
package com.quamedex.dofuncarhelp.main.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.CarErrorConfigBean;
import com.quamedex.dofuncarhelp.bean.CardFlowBean;
import com.quamedex.dofuncarhelp.bean.CardStateBean;
import com.quamedex.dofuncarhelp.bean.FlowConfigBean;
import com.quamedex.dofuncarhelp.bean.RemindConfigBean;
import com.quamedex.dofuncarhelp.bean.SimInfo;
import com.quamedex.dofuncarhelp.main.SimCardReadManager;
import com.quamedex.dofuncarhelp.utils.ACache;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.FileUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigCenter {

    private static final String TAG = "ConfigCenter";

    private static ConfigCenter INSTANCE;

    /**
     * 默认流量卡配置（assets）
     */
    public static final String card_flow_path = "configs/card_flow_config.json";
    /**
     * 默认云控配置（assets）
     */
    public static final String cloud_control_path = "configs/cloud_center_config.json";

    private static final String CARD_FLOW = "CardFlow";
    private static final String CARD_CARD_ERROR_CONFIG = "CardErrorConfig";
    private static final String CARD_STATE = "CardState";
    private static final String CURRENT_SELECT_SIM_CARD = "CurrentSelectSimCard";
    private static final String CARD_FLOW_CONFIG = "CardFlowConfig";
    private static final String REMIND_CONFIG = "RemindConfig";
    private static final String CURRENT_SELECT_CARD_ID = "CurrentSelectCardId";


    private Context mContext;
    private String cardId;
    private CardFlowBean mCardFlowBean;
    private CardStateBean mCardStateBean;
    private SimCardReadManager mSimCardReadManager;
    private ACache mACache;
    private FlowConfigBean mFlowConfigBean;
    private SimInfo mSimInfo;
    private List<RemindConfigBean> remindList;
    private CloudConfigImpl mCloudConfigImpl;
    private Gson gson;

    private ConfigCenter() {
        mContext = QuamedexApplication.getAppContext();
        mSimCardReadManager = SimCardReadManager.newInstance();
        mACache = ACache.get(mContext);
        gson = new Gson();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; it lives for the whole
     * process and holds the application context.
     */
    public static synchronized ConfigCenter getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ConfigCenter();
        }
        return INSTANCE;
    }


    /**
     * Returns null when analysisAssets yields no object, so getFlowConfigData can still return
     * null after all three sources are tried.
     */
    private FlowConfigBean initDefaultFlowConfigData() {
        FlowConfigBean flowConfigBean = null;
        JSONObject jsonObject = FileUtils.analysisAssets(card_flow_path);
        if (jsonObject != null) {
            flowConfigBean = gson.fromJson(jsonObject.toString(), FlowConfigBean.class);
        }
        return flowConfigBean;
    }

    /**
     * Always returns a list, which is empty when the asset or its resultList is absent; each array
     * entry becomes one RemindConfigBean through Gson.
     */
    private List<RemindConfigBean> initDefaultRemindConfig() {
        JSONObject remind = FileUtils.analysisAssets(cloud_control_path);
        List<RemindConfigBean> mList = new ArrayList<>();
        if (remind != null) {
            JSONArray resultList = remind.optJSONArray("resultList");
            if (resultList != null) {
                for (int i = 0; i < resultList.length(); i++) {
                    JSONObject jsonObject = resultList.optJSONObject(i);
                    mList.add(gson.fromJson(jsonObject.toString(), RemindConfigBean.class));
                }
            }
        }
        return mList;
    }

    /**
     * 清除卡流量配置
     */
    public boolean clearCardFlowConfig() {
        mFlowConfigBean = null;
        return mACache.remove(CARD_FLOW_CONFIG);
    }

    /**
     * 清除卡流量信息
     */
    public boolean clearCardFlowInfo() {
        mCardFlowBean = null;
        return mACache.remove(CARD_FLOW);
    }

    /**
     * 清除卡状态信息
     */
    public boolean clearCardState() {
        mCardStateBean = null;
        return mACache.remove(CARD_STATE);
    }

    /**
     * 获取卡流量信息
     */
    public CardFlowBean getCardFlowData() {
        if (mCardFlowBean != null) {
            return mCardFlowBean;
        } else {
            // Unlike the field, the value read from the cache is not kept, so each call reads it
            // again until putCardFlowData runs. A failing read or cast gives null instead of an
            // exception.
            try {
                return (CardFlowBean) mACache.getAsObject(CARD_FLOW);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * 车机异常配置: the one cached under CARD_CARD_ERROR_CONFIG, or null while none is.
     */
    public CarErrorConfigBean getCarErrorConfigData() {
        return (CarErrorConfigBean) mACache.getAsObject(CARD_CARD_ERROR_CONFIG);
    }

    /**
     * 获取卡状态信息
     */
    public CardStateBean getCardState() {
        if (mCardStateBean != null) {
            return mCardStateBean;
        } else {
            // This cache read is not wrapped, so a failing cast reaches the caller; the value read
            // is not kept in the field.
            return (CardStateBean) mACache.getAsObject(CARD_STATE);
        }
    }

    /**
     * Reuses the saved SIM only while an inserted card has the same ICCID. Otherwise, including
     * when no cards are reported, it falls back to getStandbySimCard, which is kept in the field
     * but not in the cache. Example: saved ICCID A and inserted cards B and C give no match, so
     * the standby card is returned. Once the field is set, later calls return it without checking
     * again.
     */
    public SimInfo getCurrentSimInfo() {
        if (mSimInfo != null) {
            return mSimInfo;
        }
        //判断本地缓存是否可用
        mSimInfo = (SimInfo) mACache.getAsObject(CURRENT_SELECT_SIM_CARD);
        if (mSimInfo != null) {
            List<SimInfo> allSimCard = mSimCardReadManager.getAllSimCard();
            if (allSimCard != null && allSimCard.size() > 0) {
                boolean isInsertThisSimCard = false;
                for (SimInfo mInfo : allSimCard) {
                    if (TextUtils.equals(mInfo.getIccId(), mSimInfo.getIccId())) {
                        isInsertThisSimCard = true;
                        break;
                    }
                }
                if (isInsertThisSimCard) {
                    return mSimInfo;
                }

            }
        }
        mSimInfo = mSimCardReadManager.getStandbySimCard();
        return mSimInfo;
    }

    /**
     * Whichever source answers first (memory, cache or asset) is kept in the field. Later cache or
     * asset changes stay hidden until clearCardFlowConfig or putFlowConfigData runs.
     */
    public FlowConfigBean getFlowConfigData() {
        if (mFlowConfigBean == null) {
            mFlowConfigBean = (FlowConfigBean) mACache.getAsObject(CARD_FLOW_CONFIG);
            if (mFlowConfigBean == null) {
                mFlowConfigBean = initDefaultFlowConfigData();
            }
        }
        return mFlowConfigBean;
    }

    public List<RemindConfigBean> getRemindConfig() {
        // An empty list counts as none, so the cache and then the assets are tried again. An empty
        // assets result is kept, so each call reloads, and the method never returns null.
        if (remindList == null || remindList.size() == 0) {
            JSONArray resultList = mACache.getAsJSONArray(REMIND_CONFIG);
            if (resultList != null) {
                remindList = new ArrayList<>();
                for (int i = 0; i < resultList.length(); i++) {
                    JSONObject jsonObject = resultList.optJSONObject(i);
                    remindList.add(gson.fromJson(jsonObject.toString(), RemindConfigBean.class));
                }
            }
            if (remindList == null || remindList.size() == 0) {
                remindList = initDefaultRemindConfig();
            }
        }
        return remindList;
    }

    /**
     * Searches the resolved list in order and returns the first bean whose perCode matches, or
     * null. perCode must not be null, because equals is called on it.
     */
    public RemindConfigBean getSpecificRemindConfig(String perCode) {
        Log.e(TAG, "getSpecificRemindConfig--1: " + perCode);
        List<RemindConfigBean> remindList = getRemindConfig();
        for (RemindConfigBean bean : remindList) {
            Log.e(TAG, "getSpecificRemindConfig--2: " + bean.getPerCode());
            if (perCode.equals(bean.getPerCode())) {
                return bean;
            }
        }
        return null;
    }

    public CloudConfigImpl obtainCloudConfig() {
        // Returns the held instance if one is set, otherwise a new CloudConfigImpl, whose
        // constructor reads the display metrics.
        return mCloudConfigImpl == null ? new CloudConfigImpl() : mCloudConfigImpl;
    }

    /**
     * 存储卡流量数据
     */
    public void putCardFlowData(CardFlowBean cardFlowBean) {
        mCardFlowBean = cardFlowBean;
        mACache.put(CARD_FLOW, cardFlowBean);
    }

    /**
     * 存储卡状态数据
     */
    public void putCardState(CardStateBean bean) {
        mCardStateBean = bean;
        mACache.put(CARD_STATE, bean);
    }

    public void putFlowConfigData(JSONObject flowConfig) {
        // Gson fills FlowConfigBean and skips keys it has no field for. The bean is cached as an
        // object, so the next getFlowConfigData returns it directly.
        mFlowConfigBean = gson.fromJson(flowConfig.toString(), FlowConfigBean.class);
        mACache.put(CARD_FLOW_CONFIG, mFlowConfigBean);
    }

    /**
     * The cache is written and the list in memory dropped, so the next read takes the new entries.
     */
    public void putRemindConfig(JSONArray resultList) {
        mACache.put(REMIND_CONFIG, resultList);
        remindList = null;
    }

    /**
     * 设置当前选择的 SIM 卡
     */
    public void setCurrentSimInfo(SimInfo simInfo) {
        // simInfo must not be null, because its toString is called for the log before it is
        // stored.
        DFLog.d(TAG, "设置的卡号 %s", new Object[]{simInfo.toString()});
        this.mSimInfo = simInfo;
        mACache.put(CURRENT_SELECT_SIM_CARD, simInfo);
    }


}
