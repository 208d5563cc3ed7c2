/*
 * Lists package groups, one row each, with a title, an HTML explanation and a nested grid of that
 * group's packages. Binding a row builds a new grid layout manager, with two or three columns
 * depending on screen height. It also builds a FlowPackegeAdapter for the row, passing the group
 * title, the presenter and the fragment down to it. All purchase handling happens in the nested
 * adapter.
 */
package com.quamedex.dofuncarhelp.view.adapter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.quamedex.dofuncarhelp.app.QuamedexApplication
import com.quamedex.dofuncarhelp.bean.FlowBuyPackgeBean
import com.quamedex.dofuncarhelp.presenter.NewFlowRechargePresenterImpl
import com.quamedex.dofuncarhelp.view.NewPersonalFlowListFragment

/**
 * 流量信息列表适配器
 */
class NewFlowBuyPackageAdapter : RecyclerView.Adapter<NewFlowBuyPackageAdapter.ViewHolder> {
    /**
     * Each element is one package group, supplying the title, the explanation markup and the
     * package list for its nested grid.
     */
    var list: List<FlowBuyPackgeBean>
    var flowRechargePresenter: NewFlowRechargePresenterImpl

    /**
     * 当前是在哪个Fragment上使用
     */
    val newPersonalFlowListFragment: NewPersonalFlowListFragment

    /**
     * 分辨率
     */
    val dm: DisplayMetrics

    /**
     * 流量信息列表适配器
     *
     * @param list                        数据
     * @param flowRechargePresenter       流量中心Presenter层
     * @param newPersonalFlowListFragment 当前Fragment
     * @param dm                          根据分辨率展示套餐数量
     */
    constructor(list: List<FlowBuyPackgeBean>, flowRechargePresenter: NewFlowRechargePresenterImpl, newPersonalFlowListFragment: NewPersonalFlowListFragment, dm: DisplayMetrics) {
        this.list = list
        this.flowRechargePresenter = flowRechargePresenter
        this.newPersonalFlowListFragment = newPersonalFlowListFragment
        this.dm = dm
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(com.quamedex.dofuncarhelp.main.R.layout.personal_flow_buy_item, parent, false)
        return ViewHolder(view)
    }



    override fun getItemCount(): Int {

        return list.size

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textTitle.text = list[position].title
        // 主要  设置成富文本
        holder.textExplain.text = list[position].explain
        // The explanation is parsed as HTML, so markup in it renders as styled text.
        holder.textExplain.text = Html.fromHtml(list[position].explain)
        val num: Int
        val mheightPixels = dm.heightPixels
        // Heights from 864 to 1024 pixels inclusive give a two-column grid and any other height
        // gives three; e.g. 900 gives 2 and 1920 gives 3.
        if (864 <= mheightPixels && 1024 >= mheightPixels && 768 <= mheightPixels && 1024 >= mheightPixels) {
            num = 2
        } else {
            num = 3
        }
        val mRecyclerView = holder.mRecyclerView
        // A new layout manager and child adapter are created on every bind, so a recycled row
        // always shows the grid for its current group. Auto-measure lets the nested grid size
        // itself to its content.
        val manager = GridLayoutManager(QuamedexApplication.getAppContext(), num)
        manager.isAutoMeasureEnabled = true
        mRecyclerView.setLayoutManager(manager)
        // The group title becomes the child adapter's packageClassName, which is stored as the
        // selected package name when one of its items is clicked.
        holder.mRecyclerView.adapter = FlowPackegeAdapter(list[position].title, list[position].flowRechargePackagesBeanList, flowRechargePresenter, newPersonalFlowListFragment)
    }

    inner class ViewHolder : RecyclerView.ViewHolder {
        val mRecyclerView: RecyclerView
        val textTitle: TextView
        val textExplain: TextView

        constructor(view: View) : super(view) {
            // These casts are non-null, so the item layout must contain all three IDs or creating
            // the holder throws.
            mRecyclerView = view.findViewById(com.quamedex.dofuncarhelp.main.R.id.recyclerView_flow_package) as RecyclerView
            textTitle = view.findViewById(com.quamedex.dofuncarhelp.main.R.id.tv_flow_package_title) as TextView
            textExplain = view.findViewById(com.quamedex.dofuncarhelp.main.R.id.mian_package_context) as TextView
        }
    }
}
