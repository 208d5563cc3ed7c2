/*
 * List adapter for purchased data packages. The supplier check runs once, in the constructor, so a
 * later supplier change shows only in a new adapter. getView reuses rows through the tag holder
 * and binds the package name, a status or validity label, and a time line. updateList swaps in a
 * new list and refreshes.
 */
package com.quamedex.dofuncarhelp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamedex.dofuncarhelp.bean.FlowBuyPackageBean;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.main.controller.CardControlCenter;
import com.quamedex.dofuncarhelp.utils.TextUtil;

import java.util.List;

/**
 * 流量套餐适配器
 *
 */
public class FlowBuyPackageAdapter extends BaseAdapter {

    private String TAG = FlowOverlayAdapter.class.getSimpleName();
    private List<FlowBuyPackageBean> flowList;
    private Context context;
    private boolean isLiuxinUnicon;

    public FlowBuyPackageAdapter(List<FlowBuyPackageBean> flowList, Context context) {
        this.context = context;
        this.flowList = flowList;
        // Cached here, so getView does not ask CardControlCenter for the supplier on every row.
        this.isLiuxinUnicon = isCardTypeLiuxinUnicon();
    }

    /**
     * 是否是联通流信卡
     */
    private boolean isCardTypeLiuxinUnicon() {
        return "02".equals(CardControlCenter.getCardSupplier());
    }

    @Override
    public int getCount() {
        if (flowList != null) {
            return flowList.size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        return flowList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rootview = null;
        FlowViewHolder holder = null;
        if (view == null) {
            holder = new FlowViewHolder();
            // Only a new row is inflated and looked up; a reused row takes its holder from the
            // tag.
            rootview = LayoutInflater.from(context).inflate(R.layout.flow_bug_package_item, null);
            holder.spareTextH = (TextView)rootview.findViewById(R.id.flow_time_tv);
            holder.spareTextI = (TextView)rootview.findViewById(R.id.package_name_tv);//套餐名
            holder.spareTextJ = (TextView)rootview.findViewById(R.id.time_label_tv);//有效时间
            rootview.setTag(holder);
        }else {
            holder = (FlowViewHolder) view.getTag();
            rootview = view;
        }

        FlowBuyPackageBean bean = flowList.get(i);
        holder.spareTextI.setText(bean.getName());
        // Status "1" with type "2" shows 30 days when the unicom flag string is "true", else two
        // months if the name contains "1G" and the supplier check passed, else the current month.
        // For example status "1", type "2", flag "false", name "1G pack" and supplier "02" give
        // the two-month text.
        if(bean.getStatus().equals("1")){//生效
            if(bean.getType().equals("2")){
                holder.spareTextJ.setVisibility(View.VISIBLE);
                if(bean.getCardTypeChinaUnicom().equals("true")){
                    holder.spareTextJ.setText("30天有效");
                } else{
                    if(bean.getName().indexOf("1G")!=-1 && isLiuxinUnicon){
                        holder.spareTextJ.setText("2个月有效");
                    } else{
                        holder.spareTextJ.setText("当月有效");
                    }
                }
            } else{
                // INVISIBLE rather than GONE, so the row keeps the label's space.
                holder.spareTextJ.setVisibility(View.INVISIBLE);
                if(bean.getType().equals("999999")){

                } else if(bean.getType().equals("9999999")){

                }
            }
        } else if(bean.getStatus().equals("0")){//未生效
            holder.spareTextJ.setVisibility(View.VISIBLE);
            holder.spareTextJ.setText("未生效");
        } else{//已经过期
            holder.spareTextJ.setVisibility(View.VISIBLE);
            holder.spareTextJ.setText("已过期");
        }

        // A null or empty time shows a message that the package starts after the current one ends.
        if(TextUtil.isEmptyOrNull(bean.getTime())){
            holder.spareTextH.setText("等待当前套餐结束后生效");
        } else{
            holder.spareTextH.setText(bean.getTime());
        }

        return rootview;
    }

    /**
     * 更新列表
     */
    public void updateList(List<FlowBuyPackageBean> flowList) {
        // Takes the list reference as given; null makes getCount return 0.
        this.flowList = flowList;
        notifyDataSetChanged();
    }


}
