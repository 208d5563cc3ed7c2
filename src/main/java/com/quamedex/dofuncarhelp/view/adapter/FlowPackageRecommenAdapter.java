/*
 * Shows at most two or three FlowRechargePackagesBean items as two kinds of row chosen by each
 * bean's getType(). Type 0 is a package card built from the shared flow_info_recharge_item layout
 * and FlowViewHolder. Type 1 is a full-width ImageView of fixed height that shows the bean's tip
 * picture. updateData trims the incoming list according to display width, then stores it and calls
 * notifyDataSetChanged. Until updateData has been called the list is null and getCount reports
 * zero rows. Taps reach the MyOnclickListener either as the bean itself or as its picture resource
 * id.
 */
package com.quamedex.dofuncarhelp.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.bean.FlowRechargePackagesBean;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.main.controller.CardControlCenter;
import com.quamedex.bases.utils.DFLog;

import java.util.List;

public class FlowPackageRecommenAdapter extends BaseAdapter {
    private Context context;
    private List<FlowRechargePackagesBean> flowList;
    private MyOnclickListener onClickListener;

    @Override
    public int getViewTypeCount() {
        // getItemViewType must return 0 or 1 to stay within this count, and getView builds views
        // only for those two types.
        return 2;
    }

    /**
     * 是否为中国联通卡
     */
    private boolean isChinaUnicom;

    @Override
    public int getItemViewType(int position) {
        // The type is read straight from the bean, so the list data decides which row layout each
        // position uses.
        return flowList.get(position).getType();
    }

    public interface MyOnclickListener {
        public void onClick(FlowRechargePackagesBean flowRechargePackagesBean);

        public void isFinish(boolean isFinish);

        public void onClickImage(int info);

    }

    public FlowPackageRecommenAdapter(Context context) {
        this.context = context;
        isChinaUnicom = isCardTypeChinaUnicom();
    }

    /**
     * Returns true only when the display width is exactly 768 pixels; the height is read only for
     * the log line. updateData uses the result to choose a limit of two rows instead of three.
     */
    private boolean getScreenHeight() {
        DisplayMetrics dm = QuamedexApplication.getAppContext()
                                            .getResources().getDisplayMetrics();
        int LayoutScreenWidth = dm.widthPixels;
        int LayoutScreenHeight = dm.heightPixels;
        DFLog.d(TAG, "LayoutScreenWidth %s LayoutScreenHeight %s", LayoutScreenWidth, LayoutScreenHeight);
        return LayoutScreenWidth == 768;

    }

    private boolean isCardTypeChinaUnicom() {
        // Putting the constant first makes a null supplier give false instead of throwing.
        if ("03".equals(CardControlCenter.getCardSupplier())) {
            return true;
        } else {
            return false;
        }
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
        return i;
    }

    private String TAG = "FlowPackageInfoAdapter";

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The bean is captured as final, so each click listener reports the item that was bound
        // when the listener was set.
        final FlowRechargePackagesBean item = flowList.get(position);
        DFLog.d(TAG, "getView %s", item.toString());
        int type = getItemViewType(position);
        if (type == 0) {
            FlowViewHolder holder;
            if (convertView == null) {
                // Inflating against the parent with attachToRoot false keeps the XML root's layout
                // parameters without adding the row to the parent.
                convertView = LayoutInflater.from(context).inflate(R.layout.flow_info_recharge_item, parent,false);
                holder = new FlowViewHolder();
                // No flowValue view is looked up here, because these cards never show a
                // description line.
                holder.itemMainBg = convertView.findViewById(R.id.relayout_item_main_bg);
                holder.itemLayout = convertView.findViewById(R.id.relayout_item);
                holder.currentPrice = convertView.findViewById(R.id.tv_current_price);
                holder.oldPrice = convertView.findViewById(R.id.tv_old_price);
                holder.introduction = convertView.findViewById(R.id.tv_flow_introduction);
                holder.recommendFlag = convertView.findViewById(R.id.imv_flow_recommend_flag);
                convertView.setTag(holder);
            } else {
                holder = (FlowViewHolder) convertView.getTag();
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DFLog.d(TAG, "onClick %s %s", position, item.toString());
                    DFLog.d(TAG, "数据 %s", flowList);
                    if (onClickListener != null) {
                        onClickListener.onClick(item);
                    }
                }
            });
            try {
                // Card text, badge and the last-row callback are set only when getTipPicSrc() is
                // 0; for any other value the row's views stay as they are.
                if (item.getTipPicSrc() == 0) {
                    holder.currentPrice.setText("￥" + item.getSalesMoney() + "元");
                    holder.introduction.setText(item.getPackageName());
                    holder.oldPrice.setText("￥" + item.getOriginalPrice() + "元");
                    holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.introduction.setText(item.getPackageName());
                    // Status "1", "2" and "3" select the hot, recommend and honor badges, and any
                    // other value hides the badge.
                    if (item.getRecommendStatus()
                           .equals("1")) {
                        holder.recommendFlag.setImageResource(R.mipmap.img_flow_hot_flag);
                        holder.recommendFlag.setVisibility(View.VISIBLE);
                    } else if (item.getRecommendStatus().equals("2")) {
                        holder.recommendFlag.setImageResource(R.mipmap.img_flow_recommand_flag);
                        holder.recommendFlag.setVisibility(View.VISIBLE);

                    } else if (item.getRecommendStatus().equals("3")) {
                        holder.recommendFlag.setImageResource(R.mipmap.img_flow_honor_flag);
                        holder.recommendFlag.setVisibility(View.VISIBLE);
                    } else {
                        holder.recommendFlag.setVisibility(View.GONE);
                    }
                    // Fires on each bind of the last position, but only when that last item is a
                    // type 0 bean whose picture id is 0.
                    if (position == (flowList.size() - 1) && onClickListener != null) {
                        onClickListener.isFinish(true);
                    }


                }

            } catch (Exception e) {
                // Any exception during binding, such as a null recommend status reaching equals,
                // is printed, and the row is returned partly filled.
                e.printStackTrace();
            }
        } else if (type == 1) {
            ImgViewHolder holder;
            if (convertView == null) {
                holder = new ImgViewHolder();
                // Picture rows are built in code rather than inflated: full width, a height taken
                // from flow_package_height, and the ImageView itself as the row view.
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) context.getResources()
                                     .getDimension(R.dimen.flow_package_height)));
                holder.image = imageView;
                convertView = imageView;
                convertView.setTag(holder);
            } else {
                holder = (ImgViewHolder) convertView.getTag();
            }
            // Only a positive resource id is applied; zero or a negative value leaves the
            // background a recycled row already had.
            if (item.getTipPicSrc() > 0) {
                holder.image.setBackgroundResource(item.getTipPicSrc());
            }
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        // The listener receives the picture's resource id, not the bean or its
                        // position.
                        onClickListener.onClickImage(item.getTipPicSrc());
                    }
                }
            });
        }


        return convertView;

    }

    private class ImgViewHolder {
        ImageView image;

    }

    public void setOnClickListener(MyOnclickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Keeps the first two items when getScreenHeight() is true and the first three otherwise; for
     * example, five items on a 768-pixel-wide display become two. subList returns a view backed by
     * the caller's list, so that list must not change size afterwards, or later reads throw
     * ConcurrentModificationException. A null response throws NullPointerException.
     */
    public void updateData(List<FlowRechargePackagesBean> response) {
        if (getScreenHeight()) {
            if (response.size() > 2) {
                response = response.subList(0, 2);
            }
        } else {
            if (response.size() > 3) {
                response = response.subList(0, 3);
            }
        }
        this.flowList = response;
        notifyDataSetChanged();
    }


}
