/*
 * Shows one group's flow packages as clickable cards and records which one the user chose.
 * onCreateViewHolder attaches a click handler to each card. On click it stores the item and this
 * adapter's packageClassName in file-level variables. If the network is available, it opens a
 * loading dialog and starts the purchase through the presenter. Otherwise it hands off to the
 * fragment's continuePay. Those file-level variables are shared by every instance, and the
 * companion functions let other code close the dialog and read the latest selection.
 */
package com.quamedex.dofuncarhelp.view.adapter

import android.annotation.SuppressLint
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.quamedex.dofuncarhelp.app.QuamedexApplication
import com.quamedex.dofuncarhelp.bean.FlowRechargePackagesBean
import com.quamedex.dofuncarhelp.main.controller.ConfigCenter
import com.quamedex.dofuncarhelp.presenter.NewFlowRechargePresenterImpl
import com.quamedex.bases.utils.DFLog
import com.quamedex.dofuncarhelp.utils.HttpUtils
import com.quamedex.upgrade.ui.LoadingView
import com.quamedex.dofuncarhelp.view.NewPersonalFlowListFragment

/**
 * These file-level variables are shared by every FlowPackegeAdapter instance, so a click in any
 * nested grid overwrites the dialog and selection held here; only the companion functions read
 * them from outside.
 */
private var mLoadingView: LoadingView? = null
private var selectPackageBean: FlowRechargePackagesBean = FlowRechargePackagesBean()
private var packageName: String = ""

class FlowPackegeAdapter : RecyclerView.Adapter<FlowPackegeAdapter.ViewHolder> {
    private val TAG = "FlowPackegeAdapter"
    /**
     * 套餐总流量列表
     */
    val list: List<FlowRechargePackagesBean>
    /**
     * 流量中心presenter
     */
    var flowRechargePresenter: NewFlowRechargePresenterImpl

    /**
     * 当前是在哪个Fragment上使用
     */
    val newPersonalFlowListFragment: NewPersonalFlowListFragment
    /**
     * Group name supplied by the caller; it is copied into the shared packageName whenever an item
     * in this adapter is clicked.
     */
    val packageClassName: String
    /**
     * 显示进度条
     */
    private fun showLoadingView() {
        // Any dialog left from an earlier click is closed and dropped first, so the shared
        // mLoadingView refers only to the newest one.
        dismissLoadingView()
        mLoadingView = LoadingView.create(newPersonalFlowListFragment.activity).setLabel(QuamedexApplication.getAppContext().getString(com.quamedex.dofuncarhelp.main.R.string.upgrade_loading)).setCancellable(true).setAnimationSpeed(2).setDimAmount(0.5f)
        mLoadingView?.show()
    }
    /**
     *
     * 流量套餐适配器
     *
     * @param packageClassName              包名
     * @param list                          套餐集合
     * @param flowRechargePresenter         流量套餐Presenter
     * @param newPersonalFlowListFragment   当前所在的Fragment
     */
    constructor(packageClassName: String, list: List<FlowRechargePackagesBean>, flowRechargePresenter: NewFlowRechargePresenterImpl, newPersonalFlowListFragment: NewPersonalFlowListFragment) {
        this.packageClassName = packageClassName
        this.list = list
        this.flowRechargePresenter = flowRechargePresenter
        this.newPersonalFlowListFragment = newPersonalFlowListFragment
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(com.quamedex.dofuncarhelp.main.R.layout.new_flow_info_recharge_item, parent, false)
        val viewHolder = ViewHolder(view)
        viewHolder.itemView.setOnClickListener(View.OnClickListener {
            // The selection is stored before either branch runs, so code reading
            // selectPackageBeanCallBack or selectPackagenameCallBack during goFlowBuy or
            // continuePay sees this item. adapterPosition is read at click time, so it matches the
            // row the holder currently shows.
            packageName = packageClassName
            selectPackageBean = list[viewHolder.adapterPosition]

            if (HttpUtils.isAvailable(QuamedexApplication.getAppContext())) {
                showLoadingView()
                DFLog.e(TAG,"------flowPackageAdapte-----")
                // When a current SIM is known, its ICCID is passed to the presenter before the
                // purchase starts; with none, changeIccid is skipped and goFlowBuy still runs.
                val currentSimInfo = ConfigCenter.getInstance().currentSimInfo
                if (currentSimInfo != null) {
                    val iccId = currentSimInfo.iccId
                    flowRechargePresenter.changeIccid(iccId)
                }

                flowRechargePresenter.goFlowBuy()// 购买流量
            } else {
                // Without a network, no loading dialog is shown and the presenter is not called;
                // control goes to the fragment's continuePay instead.
                newPersonalFlowListFragment.continuePay()// 去往支付
            }
        })
        return viewHolder
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: FlowPackegeAdapter.ViewHolder, position: Int) {
        // Prices are wrapped in currency marks, e.g. salesMoney 30 yields "￥30元"; this string
        // concatenation is why SetTextI18n is suppressed.
        holder.tvCurrentPrice?.text = "￥" + list[position].salesMoney + "元"
        holder.tvFlowIntroduction?.text = list[position].packageName
        holder.tvOldPrice?.text = "￥" + list[position].originalPrice + "元"
        holder.tvOldPrice?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG// 中划线

        // 设置角标
        when (list[position].recommendStatus) {
            "1" -> {
                holder.imvHotRank?.setImageResource(com.quamedex.dofuncarhelp.main.R.mipmap.img_flow_hot_flag)
                holder.imvHotRank?.visibility = View.VISIBLE
            }
            "2" -> {
                holder.imvHotRank?.setImageResource(com.quamedex.dofuncarhelp.main.R.mipmap.img_flow_recommand_flag)
                holder.imvHotRank?.visibility = View.VISIBLE
            }
            "3" -> {
                holder.imvHotRank?.setImageResource(com.quamedex.dofuncarhelp.main.R.mipmap.img_flow_honor_flag)
                holder.imvHotRank?.visibility = View.VISIBLE
            }
            else -> holder.imvHotRank?.visibility = View.GONE
        }
    }

    /**
     * Views are looked up once per holder and cast to nullable types, so a layout lacking one of
     * these IDs leaves that field null and onBindViewHolder skips it through safe calls.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvCurrentPrice: TextView?
        val tvOldPrice: TextView?
        val tvFlowIntroduction: TextView?
        val imvHotRank: ImageView?

        init {
            tvCurrentPrice = itemView.findViewById(com.quamedex.dofuncarhelp.main.R.id.tv_current_price) as TextView?
            tvOldPrice = itemView.findViewById(com.quamedex.dofuncarhelp.main.R.id.tv_old_price) as TextView?
            tvFlowIntroduction = itemView.findViewById(com.quamedex.dofuncarhelp.main.R.id.tv_flow_introduction) as TextView?
            imvHotRank = itemView.findViewById(com.quamedex.dofuncarhelp.main.R.id.imv_flow_recommend_flag) as ImageView?
        }
    }

    companion object {


        /**
         * 取消进度条加载
         */
        fun dismissLoadingView() {
            if (mLoadingView != null) {
                mLoadingView?.dismiss()
                mLoadingView = null
            }
        }

        /**
         * Returns the bean from the most recent click in any instance, or the default-constructed
         * bean if nothing has been clicked yet.
         */
        fun selectPackageBeanCallBack(): FlowRechargePackagesBean {
            return selectPackageBean
        }

        /**
         * Returns the group name stored on the most recent click, or its initial value before any
         * click.
         */
        fun selectPackagenameCallBack(): String {
            return packageName
        }
    }

}
