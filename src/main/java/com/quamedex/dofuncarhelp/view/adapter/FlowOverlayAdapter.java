/*
 * Adapter for data packages offered for purchase. getView reuses rows through FlowViewHolder and
 * binds the sale price, the struck-through original price, the description, a size or name label,
 * a background and a recommendation badge. Row taps and a notice that the last position was bound
 * both go to one MyOnclickListener. updateData swaps the list by reference and refreshes.
 */
package com.quamedex.dofuncarhelp.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamedex.dofuncarhelp.bean.FlowRechargePackagesBean;
import com.quamedex.dofuncarhelp.main.MainActivity;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.main.controller.CardControlCenter;
import com.quamedex.dofuncarhelp.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class FlowOverlayAdapter extends BaseAdapter {

    private String TAG = FlowOverlayAdapter.class.getSimpleName();
    private List<FlowRechargePackagesBean> flowList = new ArrayList<>();
    private Context context;

    /**
     * One listener receives both row taps and the last-row notice; while null, both are dropped.
     */
    private MyOnclickListener onClickListener;

    public interface MyOnclickListener {
        void onClick(int position);
        /**
         * Receives true each time the last position is bound.
         */
        void isFinish(boolean isFinish);
    }

    public void setOnClickListener(MyOnclickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public FlowOverlayAdapter(List<FlowRechargePackagesBean> flowList, Context context) {
        this.context = context;
        this.flowList = flowList;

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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View rootview = null;
        FlowViewHolder holder = null;
        if (view == null) {
            holder = new FlowViewHolder();
            rootview = LayoutInflater.from(context).inflate(R.layout.flow_info_recharge_item, null);
            holder.itemLayout = (RelativeLayout) rootview.findViewById(R.id.relayout_item);
            holder.currentPrice = (TextView) rootview.findViewById(R.id.tv_current_price);
            holder.itemMainBg = (RelativeLayout) rootview.findViewById(R.id.relayout_item_main_bg);
            holder.flowValue = (TextView) rootview.findViewById(R.id.tv_flow_value);
            holder.oldPrice = (TextView) rootview.findViewById(R.id.tv_old_price);
            holder.introduction = (TextView) rootview.findViewById(R.id.tv_flow_introduction);
            holder.recommendFlag = (ImageView) rootview.findViewById(R.id.imv_flow_recommend_flag);

            rootview.setTag(holder);
        } else {
            holder = (FlowViewHolder) view.getTag();
            rootview = view;
        }
        // Set on every call, so a recycled row reports the position it shows now.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.onClick(position);
                }
            }
        });
        // Sale price wrapped in a yuan sign and the 元 suffix, shown exactly as the bean's string.
        holder.currentPrice.setText("￥" + flowList.get(position).getSalesMoney() + "元");
        // getTotalData must be a decimal integer string, or parseInt throws out of getView. The
        // "M" and /1024 "G" labels below read it as megabytes.
        int totalData = Integer.parseInt(flowList.get(position).getTotalData());
        // Values of 999999 or more take the branch with the tv_flow_no_limited text and the gold
        // background; that background does not depend on screen shape.
        if (totalData >= 999999) {
            holder.introduction.setText(context.getResources().getString(R.string.tv_flow_no_limited));
            holder.itemMainBg.setBackgroundResource(R.drawable.flow_item_gold_bg);
        } else {
            //加载不同背景
            if("05".equals(CardControlCenter.getCardSupplier())){
                holder.introduction.setText(flowList.get(position).getPackageName());//套餐名
            } else{
                // Integer division drops the fraction: 2048 gives "2G", 1536 gives "1G", and 512
                // gives 0, so the raw "512M" is shown.
                int data = totalData/1024;//G流量
                if(data >0){
                    holder.introduction.setText(data + "G");//流量
                }else{
                    holder.introduction.setText(flowList.get(position).getTotalData() + "M");//流量
                }
            }
            // MainActivity.SCREEN_WIDTH_HEIGHT picks the _shu variant of the normal background.
            if(MainActivity.SCREEN_WIDTH_HEIGHT){
                holder.itemMainBg.setBackgroundResource(R.drawable.flow_item_normal_bg_shu);
            }else{
                holder.itemMainBg.setBackgroundResource(R.drawable.flow_item_normal_bg);
            }
        }
        holder.oldPrice.setText("￥" + (flowList.get(position).getOriginalPrice()) + "元");
        // Applied on every bind, so reused rows also get the strike-through.
        holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 给原价加删除线
        // Cleared when empty, so a reused row does not keep an older description.
        if(!TextUtil.isEmptyOrNull(flowList.get(position).getPackageDesc())){
            holder.flowValue.setText("("+flowList.get(position).getPackageDesc() + ")");
        } else{
            holder.flowValue.setText("");
        }

        // Recommend status "1", "2" and "3" each pick their own badge image; any other value hides
        // the badge.
        if (flowList.get(position).getRecommendStatus().equals("1")) {
            holder.recommendFlag.setImageResource(R.mipmap.img_flow_hot_flag);
            holder.recommendFlag.setVisibility(View.VISIBLE);
        } else if (flowList.get(position).getRecommendStatus().equals("2")) {//推荐
            holder.recommendFlag.setImageResource(R.mipmap.img_flow_recommand_flag);
            holder.recommendFlag.setVisibility(View.VISIBLE);
        } else if (flowList.get(position).getRecommendStatus().equals("3")) {
            holder.recommendFlag.setImageResource(R.mipmap.img_flow_honor_flag);
            holder.recommendFlag.setVisibility(View.VISIBLE);
        } else {
            holder.recommendFlag.setVisibility(View.GONE);
        }

        /**
         * 判断是否全部创建成功
         */
        if(position==flowList.size()-1){
            if(onClickListener!=null){
                onClickListener.isFinish(true);
            }

        }

        return rootview;
    }

    /**
     * 更新列表
     */
    public void updateData(List<FlowRechargePackagesBean> flowList) {
        // Replaces the reference without copying it; a null list makes getCount return 0.
        this.flowList = flowList;
        notifyDataSetChanged();
    }

}
