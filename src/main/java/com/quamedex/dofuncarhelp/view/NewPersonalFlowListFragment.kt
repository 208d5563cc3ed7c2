/*
 * Shows the full list of flow packages for the current SIM card, read from a cached JSON string
 * stored per ICCID. onCreateView builds the presenter, fills the shared list from the cache and
 * registers an app-wide receiver. onActivityCreated then wires the RecyclerView adapter to that
 * same list instance. Each "quamedex.card.flow.package.list" broadcast reloads the cache into the
 * list and refreshes the adapter. continuePay hands the selected package to
 * FlowRechargePayActivity, which later calls activateCallBack to update the presenter's ICCID and
 * request a bind code.
 */
package com.quamedex.dofuncarhelp.view

import android.app.Fragment
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.quamedex.dofuncarhelp.app.QuamedexApplication
import com.quamedex.dofuncarhelp.bean.CardFlowBean
import com.quamedex.dofuncarhelp.bean.CardStateBean
import com.quamedex.dofuncarhelp.bean.FlowBuyPackgeBean
import com.quamedex.dofuncarhelp.bean.FlowBuyPackgeListBean
import com.quamedex.dofuncarhelp.bean.FlowRechargePackagesBean
import com.quamedex.dofuncarhelp.bean.NewCardFreeFlowBean
import com.quamedex.dofuncarhelp.bean.PersonalInfoBean
import com.quamedex.dofuncarhelp.bean.SimInfo
import com.quamedex.dofuncarhelp.contract.NewFlowRechargeContract
import com.quamedex.dofuncarhelp.main.MainActivity
import com.quamedex.dofuncarhelp.main.R
import com.quamedex.dofuncarhelp.main.SimCardReadManager
import com.quamedex.dofuncarhelp.main.controller.ConfigCenter
import com.quamedex.dofuncarhelp.presenter.NewFlowRechargePresenterImpl
import com.quamedex.bases.utils.DFLog
import com.quamedex.dofuncarhelp.utils.FileUtils
import com.quamedex.dofuncarhelp.utils.LogUtils
import com.quamedex.dofuncarhelp.view.adapter.FlowPackegeAdapter
import com.quamedex.dofuncarhelp.view.adapter.NewFlowBuyPackageAdapter
import com.quamedex.dofuncarhelp.view.widget.ActivateCallBack
import com.quamedex.dofuncarhelp.view.window.FlowRechargePayActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.fragment_new_personal_flow_list.*

private const val TAG = "this is NewPersonalCenterFragment"

/**
 * Held at file level and set through fragmentCallBack, so every instance shares one target; the
 * back button forwards to it and does nothing while it is null.
 */
var flowListFragment: NewFlowRechargeContract.FlowListFragment? = null

/**
 * 全部流量包列表Fragment
 * quamedex.card.flow.package.list
 */
class NewPersonalFlowListFragment : Fragment(), View.OnClickListener, ActivateCallBack,
    NewFlowRechargeContract.FlowRechargeView {
    private val TAG: String = "NewPersonalFlowListFragment"
    /**
     * Filled from MainActivity.url in continuePay and passed to the pay screen under the key
     * nullUrl.
     */
    var nullUrl: String = ""
    var isAuthFinish = false
    var isBindFinish = false
    /**
     * Backing list handed to the adapter by reference; getCaCheData clears and refills it in place
     * so the adapter sees the changes.
     */
    var list = ArrayList<FlowBuyPackgeBean>()
    var newFlowBuyPackageAdapter: NewFlowBuyPackageAdapter? = null
    private var flowRechargePresenter: NewFlowRechargePresenterImpl? = null
    private lateinit var currentSimInfo: SimInfo
    private lateinit var mActivity: MainActivity
    private val fileUtils: FileUtils = FileUtils()
    private var selectPackageBean: FlowRechargePackagesBean = FlowRechargePackagesBean()

    private var cardReceiver: CardReceiver? = null

    /**
     * Loads the cached package list for the current SIM into list. With no current SIM it returns
     * at once, leaving list unchanged and the adapter not notified.
     */
    private fun getCaCheData() {
        currentSimInfo = ConfigCenter.getInstance().currentSimInfo ?: return
        if (currentSimInfo != null) {
            // For slot 0 the SIM from ConfigCenter is swapped for the first card
            // SimCardReadManager reports, if it reports any.
            if (currentSimInfo.simSlotIndex == 0) {
                if (SimCardReadManager.newInstance().allSimCard != null && SimCardReadManager.newInstance().allSimCard.size > 0) {
                    currentSimInfo = SimCardReadManager.newInstance().allSimCard[0]
                }
            }
        }
        // The cache is keyed by ICCID, so each card keeps its own list.
        val cache: String = fileUtils.getFlowListIccid(currentSimInfo.iccId)
        if (!TextUtils.isEmpty(cache)) {
            val gson = Gson()
            val token = object : TypeToken<FlowBuyPackgeListBean>() {

            }.type
            // A literal "null" string is also treated as no data, since Gson would yield no bean
            // for it.
            if (!(cache == null || cache == "null" || cache == "")) {
                val bean: FlowBuyPackgeListBean = gson.fromJson(cache, FlowBuyPackgeListBean::class.java)
                list.clear()
                // Copies every entry not equal to the first one, so the first entry and any
                // duplicates of it are left out; for example [A, B, A, C] becomes [B, C].
                bean.list.forEach {
                    if (it != bean.list[0])
                        list.add(it)
                }
            }
        }
        // On the first call from onCreateView the adapter is not built yet, so this does nothing;
        // the adapter picks up the filled list when it is created.
        newFlowBuyPackageAdapter?.notifyDataSetChanged()
    }


    companion object {
        /**
         * Stores the callback in the file-level flowListFragment; until this is called the back
         * button has no effect.
         */
        fun fragmentCallBack(flowList: NewFlowRechargeContract.FlowListFragment) {
            flowListFragment = flowList
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_new_personal_flow_list, container, false)
        val simInfo: SimInfo? = ConfigCenter.getInstance().currentSimInfo
        // The presenter needs an ICCID up front; "0" is passed when ConfigCenter has no current
        // SIM.
        flowRechargePresenter = NewFlowRechargePresenterImpl(
            activity,
            this,
            if (simInfo == null) "0" else simInfo.iccId
        )
        getCaCheData()
        //注册广播
        registerBrocastReceiver()
        return v
    }

    private fun registerBrocastReceiver() {
        // Guards against registering a second receiver if the view is created again.
        if (cardReceiver != null) return
        cardReceiver = CardReceiver()
        cardReceiver.let {
            val filter = IntentFilter()
            filter.addAction("quamedex.card.flow.package.list")
            // Registered on the application context, so it outlives the view and is unregistered
            // in onDestroy.
            QuamedexApplication.getAppContext().registerReceiver(cardReceiver, filter)
        }

    }

    inner class CardReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == "quamedex.card.flow.package.list") {
                LogUtils.e(TAG, "-------CardReceiver 收到列表的广播------")
                // Reloads from the cache instead of reading data from the intent, so the sender
                // must write the file before broadcasting.
                getCaCheData()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (cardReceiver != null) {
            QuamedexApplication.getAppContext().unregisterReceiver(cardReceiver)
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Synthetic view references need the created view, which is why listeners are set here and
        // not in onCreateView.
        back_tv.setOnClickListener {
            flowListFragment?.RetuenFlwoFragment()
        }
        // An empty listener makes the background clickable, so taps on it stop here instead of
        // passing to views behind.
        relativeLayout_backGround.setOnClickListener {
        }
        val layoutManager = LinearLayoutManager(activity)
        flow_buy_recyclerView.setLayoutManager(layoutManager)
        val dm = resources.displayMetrics
        // Left null if the presenter is null, in which case the RecyclerView gets no adapter.
        newFlowBuyPackageAdapter = flowRechargePresenter?.let {
            NewFlowBuyPackageAdapter(
                list,
                it, this, dm
            )
        }
        flow_buy_recyclerView.adapter = newFlowBuyPackageAdapter
    }

    override fun continuePay() {
        // The selection is read from FlowPackegeAdapter's static state, so it reflects whatever
        // that adapter last stored.
        selectPackageBean = FlowPackegeAdapter.selectPackageBeanCallBack()
        val name = FlowPackegeAdapter.selectPackagenameCallBack()
        LogUtils.e(TAG, "---继续支付" + selectPackageBean.toString())
        val intent = Intent(activity, FlowRechargePayActivity::class.java)
        val bundle = Bundle()
        mActivity = activity as MainActivity
        nullUrl = mActivity.url
        bundle.putParcelable("bean", selectPackageBean)
        bundle.putString("name", name)
        bundle.putString("nullUrl", nullUrl)
        intent.putExtra("payBean", bundle)
        startActivity(intent)
        // The pay screen later calls activateCallBack on this fragment through this registration.
        FlowRechargePayActivity.setActtvateCallBack(this)
    }

    override fun activateCallBack() {
        // Updates the presenter's ICCID first so the bind code request targets the current card.
        val simInfo = ConfigCenter.getInstance().currentSimInfo
        if (simInfo != null) {
            flowRechargePresenter?.changeIccid(simInfo.iccId)
        }
        flowRechargePresenter?.requestBindCode()
    }

    /**
     * This and the following view callbacks are empty, so those presenter events have no effect on
     * this screen.
     */
    override fun onClick(v: View?) {
    }

    override fun freeFlowNoLogin() {
    }

    override fun deviceNoBind() {
    }

    override fun handlerRealNameAuthentication(bean: NewCardFreeFlowBean?) {
    }

    override fun getRechargePackageFailure() {
    }

    override fun updateFlowPromotionsPackageList(flowPromotionsBeanList: MutableList<FlowRechargePackagesBean>?) {
        DFLog.d(TAG, "updateFlowPromotionsPackageList")
    }

    override fun updateFlowPackageList(flowPackageBeanList: MutableList<FlowRechargePackagesBean>?) {
    }


    override fun getCardInfoFailure() {
    }

    override fun handlerCardData(bean: CardStateBean?) {
    }

    override fun updateFlowInfo(cardFlowBean: CardFlowBean?) {
    }

    override fun getCardFlowFailure() {
    }

    override fun getUsedFlowError() {
    }

    override fun getBindQrCodeFailure() {
    }

    override fun handlerIsRealName() {
    }

    override fun handlerUserData(bean: PersonalInfoBean?) {
    }

    override fun showBindQrCode(url: String?) {
    }

    override fun noInterNetRealName() {
    }

    override fun noQuameDexCard() {
    }


    override fun showLoadWindow() {
    }

    override fun dismissLoadWindow() {
        // The loading view is owned by FlowPackegeAdapter, so dismissal is forwarded there, while
        // showLoadWindow does nothing here.
        FlowPackegeAdapter.dismissLoadingView()
    }

    override fun handlerEmptyMessage(i: Int) {
        // Only code 3 shows the request-failed toast; every other code is ignored.
        if (i == 3) {
            Toast.makeText(
                QuamedexApplication.getAppContext(), resources.getString(R.string.tv_request_failed),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun showToast(stringID: String?) {
    }

}
