/*
 * Reads SIM and subscription details and toggles mobile data by calling SubscriptionManager and
 * TelephonyManager methods through reflection. querySimInfo lists active subscriptions as SimInfo
 * objects and asks getDefaultDataSubId, for each entry, to flag the default data card.
 * getDefaultDataSubId and setDataEnabled both rely on subIdForSlot to turn a slot index into a
 * subscription ID. Every public method catches and prints its exceptions, reporting failure
 * through -1, null or no result at all.
 */
package cn.mellator.user.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.mellator.user.bean.SimInfo;

import com.quamedex.bases.utils.DFLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取Sim卡信息工具类
 */
public class SimCardUtil {
    private static final String TAG = "SimCardUtil";


    /**
     *  数据连接使用的sim卡
     * @param context
     * @return 默认数据卡id
     */
    public static Integer getDefaultDataSubId(Context context){
        // -1 is the result whenever none of the lookups below succeeds.
        Integer _id=-1;
        try {

            Class<?> aClass  = Class.forName("android.telephony.SubscriptionManager");
            // Three method names are tried in turn. Only NoSuchMethodException moves on to the
            // next name; any other failure in a step is printed and ends the search with the
            // current value.
            try {
                Method from = aClass.getDeclaredMethod("from", Context.class);
                from.setAccessible(true);
                Object subscriptionManager = from.invoke(null, context);
                // getMethod looks up public methods, inherited ones included, and throws
                // NoSuchMethodException when the name is absent, which is what sends control to
                // the next fallback.
                Method getDefaultDataSubId = subscriptionManager.getClass().getMethod("getDefaultDataSubId");
                if(getDefaultDataSubId != null) {
                    // The Object result is cast to int and autoboxed into _id.
                    _id =  (int)getDefaultDataSubId.invoke(subscriptionManager);

                }
            } catch (NoSuchMethodException e) {
                try {
                    Class<?> aClass2  = Class.forName("android.telephony.SubscriptionManager");
                    Method from2 = aClass2.getDeclaredMethod("from", Context.class);
                    from2.setAccessible(true);
                    Object subscriptionManager = from2.invoke(null, context);
                    Method getDefaultDataSubId = subscriptionManager.getClass().getMethod("getDefaultDataSubscriptionId");
                    if(getDefaultDataSubId != null) {
                        //获取默认卡 id值
                        _id =  (int)getDefaultDataSubId.invoke(subscriptionManager);

                    }
                } catch (NoSuchMethodException e2) {
                    try {
                        Class<?> aClass3  = Class.forName("android.telephony.SubscriptionManager");
                        Method from3 = aClass3.getDeclaredMethod("from", Context.class);
                        from3.setAccessible(true);
                        Object subscriptionManager = from3.invoke(null, context);
                        Method getDefaultDataSubId = subscriptionManager.getClass().getMethod("getDefaultDataPhoneId");
                        if(getDefaultDataSubId != null) {
                            //获取默认卡 id值
                            _id =  subIdForSlot(context, (int)getDefaultDataSubId.invoke(subscriptionManager));
                            DFLog.d(TAG, _id+"");
                        }
                    } catch (NoSuchMethodException ex) {

                        e.printStackTrace();
                    } catch (IllegalAccessException e1) {

                        e.printStackTrace();
                    } catch (InvocationTargetException e1) {

                        e.printStackTrace();
                    } catch (Exception e1) {

                        e.printStackTrace();
                    }


                } catch (IllegalAccessException e2) {

                    e.printStackTrace();
                } catch (InvocationTargetException e2) {

                    e.printStackTrace();
                } catch (Exception e2) {
                    e.printStackTrace();
                }


            } catch (IllegalAccessException e) {

                e.printStackTrace();
            } catch (InvocationTargetException e) {

                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return _id;
    }

    /**
     * 查询SIM卡信息
     *
     * @param ctx
     */
    public static List<SimInfo> querySimInfo(Context ctx) {
        // Stays null below API 22, when the active list is null, or when an exception occurs
        // before the list is created. An exception inside the loop returns the entries added so
        // far.
        List<SimInfo> simInfoList = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                Class<?> aClass = Class.forName("android.telephony.SubscriptionManager");
                Method from = aClass.getDeclaredMethod("from", Context.class);
                from.setAccessible(true);

                Object subscriptionManager = from.invoke(null, ctx);
                // getDeclaredMethod finds only methods declared by the class itself, here
                // SubscriptionManager.
                Method getActiveSubscriptionInfoList = aClass.getDeclaredMethod("getActiveSubscriptionInfoList");
                getActiveSubscriptionInfoList.setAccessible(true);
                List<?> mSubscriptionInfoList = (List<?>) getActiveSubscriptionInfoList.invoke(subscriptionManager);
                DFLog.d(TAG,"mSubscriptionInfoList size %s",mSubscriptionInfoList);
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if (null != mSubscriptionInfoList) {
                    simInfoList = new ArrayList<>();
                    for (int i = 0; i < mSubscriptionInfoList.size(); i++) {
                        Object o = mSubscriptionInfoList.get(i);
                        // Each accessor is looked up on the element's runtime class with
                        // getDeclaredMethod, so it must be declared by that exact class.
                        Method getSimSlotIndex = o.getClass().getDeclaredMethod("getSimSlotIndex");
                        getSimSlotIndex.setAccessible(true);
                        final int seltSlotIndex = (int) getSimSlotIndex.invoke(o);

                        Method getIccId = o.getClass().getDeclaredMethod("getIccId");
                        getIccId.setAccessible(true);
                        final String iccId = (String) getIccId.invoke(o);

                        Method getSubscriptionId = o.getClass().getDeclaredMethod("getSubscriptionId");
                        getSubscriptionId.setAccessible(true);
                        final int subscriptionId = (int) getSubscriptionId.invoke(o);
                        // The default data subscription is resolved again for each entry; if that
                        // lookup fails, its -1 is what subscriptionId is compared against.
                        Integer defaultDataSubId = getDefaultDataSubId(ctx);
                        boolean isDefault = subscriptionId == defaultDataSubId;

                        boolean isOpen = false;
                        // From API 26 the SIM state is read per slot index; older builds ask
                        // isSimStandby for the same slot.
                        if(Build.VERSION.SDK_INT>=26) {
                            Method getSimState = TelephonyManager.class.getMethod("getSimState", int.class);
                            getSimState.setAccessible(true);
                            // 5 == SIM_STATE_READY
                            isOpen =((int) getSimState.invoke(tm, seltSlotIndex)==5);
                        }
                        else {
                            Method isSimStandby = TelephonyManager.class.getMethod("isSimStandby", int.class);
                            isSimStandby.setAccessible(true);
                            isOpen = (boolean) isSimStandby.invoke(tm, seltSlotIndex);
                        }
                        // The constructor takes the ICCID, slot index and default flag; the open
                        // state and subscription ID are set afterwards.
                        SimInfo info = new SimInfo(iccId,seltSlotIndex,isDefault);
                        info.setOpen(isOpen);
                        info.setSubscriptionId(subscriptionId);

                        simInfoList.add(info);
                    }
                }
                DFLog.d(TAG, "querySimInfo: %s",simInfoList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return simInfoList;
    }

    /**
     * 根据卡槽设置 数据网络
     * @param enabled
     * @param context
     * @param slotId
     */
    public static void setDataEnabled(boolean enabled,Context context,int slotId) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The first int argument is the subscription ID of the card in slotId. All failures are
            // swallowed with no result reported.
            Method get = tm.getClass().getDeclaredMethod("setDataEnabled", int.class,boolean.class);
            if (null != get) {
                // The slot index is converted to a subscription ID first; if that conversion
                // throws, the data setting is never invoked.
                get.invoke(tm,subIdForSlot(context, slotId),enabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reflection failures propagate to the caller. A slot with no active subscription gives a null
     * info object, so the last call throws and the caller's catch block handles it.
     */
    private static int subIdForSlot(Context context, int slotIndex) throws Exception {
        Class<?> aClass = Class.forName("android.telephony.SubscriptionManager");
        Method from = aClass.getDeclaredMethod("from", Context.class);
        from.setAccessible(true);
        Object subscriptionManager = from.invoke(null, context);
        Object info = aClass.getMethod("getActiveSubscriptionInfoForSimSlotIndex", int.class).invoke(subscriptionManager, slotIndex);
        return (int) info.getClass().getMethod("getSubscriptionId").invoke(info);
    }

}
