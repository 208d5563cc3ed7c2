/*
 * Binds a list of FlowRechargePackagesBean items to rows showing sale price, struck-through
 * original price, an optional description, the package name and a badge picked by recommend
 * status. getView inflates flow_info_recharge_item only for a new row, keeps its child views in a
 * FlowViewHolder stored as the view's tag, and rebinds recycled rows through that holder. A
 * MyOnclickListener set with setOnClickListener receives the tapped position, and it receives
 * isFinish(true) whenever the last position is bound. updateData swaps in a new list and calls
 * notifyDataSetChanged so the widget asks for its rows again.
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
import com.quamedex.dofuncarhelp.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class FlowPackageInfoAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor and updateData store the caller's list reference itself, so later changes to
     * that list show on the next redraw; a null list counts as zero rows.
     */
    private List<FlowRechargePackagesBean> flowList = new ArrayList<>();
    private MyOnclickListener onClickListener;
    private String TAG = "FlowPackageInfoAdapter";

    public FlowPackageInfoAdapter(List<FlowRechargePackagesBean> flowList, Context context) {
        this.context = context;
        this.flowList = flowList;

    }




    @Override
    public int getCount() {
        if (flowList != null) {
            return flowList.size();
        }
        return 0;


    }

    @Override
    public Object getItem(int i) {
        return flowList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not follow an item when updateData reorders
        // the list.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        final FlowViewHolder holder;
        if (convertView == null) {
            holder = new FlowViewHolder();
            // Inflating with a null parent drops the layout parameters of the XML root, and the
            // hosting widget supplies its own.
            convertView = LayoutInflater.from(context).inflate(R.layout.flow_info_recharge_item, null);
            holder.itemMainBg = convertView.findViewById(R.id.relayout_item_main_bg);
            holder.itemLayout = convertView.findViewById(R.id.relayout_item);
            holder.currentPrice = convertView.findViewById(R.id.tv_current_price);
            holder.flowValue = convertView.findViewById(R.id.tv_flow_value);
            holder.oldPrice = convertView.findViewById(R.id.tv_old_price);
            holder.introduction = convertView.findViewById(R.id.tv_flow_introduction);
            holder.recommendFlag = convertView.findViewById(R.id.imv_flow_recommend_flag);

            convertView.setTag(holder);
        } else {
            holder = (FlowViewHolder) convertView.getTag();
        }
        // Set on every call, so a recycled row reports the position it shows now.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener != null){
                    onClickListener.onClick(position);
                }
            }
        });


        holder.currentPrice.setText("￥" + flowList.get(position).getSalesMoney() + "元");
        // The total arrives as a string; anything that is not a plain integer makes parseInt throw
        // NumberFormatException, and this row is not returned.
        int totalData = Integer.parseInt(flowList.get(position).getTotalData());

        if (!TextUtil.isEmptyOrNull(flowList.get(position).getPackageDesc())) {
            // A blank or null description clears the text so a recycled row does not keep the
            // previous item's description.
            holder.flowValue.setText("(" + flowList.get(position).getPackageDesc() + ")");
        } else {
            holder.flowValue.setText("");
        }
        /**
         * SCREEN_WIDTH_HEIGHT true 竖屏
         */
        if (totalData >= 999999) {
            // Totals of 999999 or more always get the gold background; smaller totals use the shu
            // background when MainActivity.SCREEN_WIDTH_HEIGHT is true and the normal one
            // otherwise.
            holder.itemMainBg.setBackgroundResource(R.drawable.flow_item_gold_bg);
        } else {
            if (MainActivity.SCREEN_WIDTH_HEIGHT) {
                holder.itemMainBg.setBackgroundResource(R.drawable.flow_item_normal_bg_shu);

            } else {
                holder.itemMainBg.setBackgroundResource(R.drawable.flow_item_normal_bg);

            }

        }

        holder.oldPrice.setText("￥" + flowList.get(position).getOriginalPrice() + "元");
        // setFlags replaces every paint flag with strike-through alone, so any other flag already
        // on this paint is cleared.
        holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.introduction.setText(flowList.get(position).getPackageName());
        // Status "1", "2" and "3" choose the hot, recommend and honor badges; any other value
        // hides the badge, which also clears a badge left on a recycled row.
        if (flowList.get(position).getRecommendStatus().equals("1")) {
            holder.recommendFlag.setImageResource(R.mipmap.img_flow_hot_flag);
            holder.recommendFlag.setVisibility(View.VISIBLE);
        } else if (flowList.get(position).getRecommendStatus().equals("2")) {
            holder.recommendFlag.setImageResource(R.mipmap.img_flow_recommand_flag);
            holder.recommendFlag.setVisibility(View.VISIBLE);

        } else if (flowList.get(position).getRecommendStatus().equals("3")) {
            holder.recommendFlag.setImageResource(R.mipmap.img_flow_honor_flag);
            holder.recommendFlag.setVisibility(View.VISIBLE);


        } else {
            holder.recommendFlag.setVisibility(View.GONE);
        }
        // This runs on every bind of the last position, including scrolling back to it and each
        // redraw after notifyDataSetChanged, so the listener can get isFinish(true) many times.
        if (position == flowList.size() - 1) {
            if (onClickListener != null) {
                onClickListener.isFinish(true);
            }

        }


        return convertView;

    }

    public interface MyOnclickListener {
        public void onClick(int position);
        public void isFinish(boolean isFinish);

    }

    public void setOnClickListener(MyOnclickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Stores the list by reference and makes the widget rebind its visible rows.
     */
    public void updateData(List<FlowRechargePackagesBean> response) {
        this.flowList = response;
        notifyDataSetChanged();
    }


}
