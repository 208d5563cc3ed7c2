/*
 * List adapter for navigation records. getView reuses rows through CloudNewsHolder, fills in the
 * address, a formatted time and a label chosen from the record's type string. While DELETE_YES_NO
 * is true it also shows a marker whose image comes from mMap by position. Row taps and marker taps
 * go to two optional listeners, each given the row position. setData and setMap replace state and
 * refresh; DELETE_YES_NO is a plain field, so callers must refresh the adapter themselves after
 * changing it.
 */
package com.quamedex.dofuncarhelp.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamedex.dofuncarhelp.bean.NavigationBean;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CloudNewsAdapter extends BaseAdapter {


	private List<NavigationBean> list = new ArrayList<>();
	private Context mContext;
	private DeleteImgCliLitener deleteImgCliLitener;

	/**
	 * Public delete-mode switch; while true, mMap needs an entry for every position that gets
	 * bound.
	 */
	public boolean DELETE_YES_NO = false;
	private  CloudClickLitener itemClickLitener;
	/**
	 * Row position to marked state: true shows sreach_img, false shows no_sreach_ming.
	 */
	private Map<Integer,Boolean> mMap = new TreeMap<>();
	private String s_type = "";


	public CloudNewsAdapter(Context c, List<NavigationBean> list){
		this.mContext = c;
		this.list = list;
	}


	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	/**
	 * Overwritten on each getView call with the holder of the row being bound; the click listeners
	 * capture position, not this field.
	 */
	CloudNewsHolder currentHolder = null;

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are inflated and looked up only for a new row and cached in its tag; a reused row
		// takes its holder back from the tag.
		if(convertView==null){
			currentHolder = new CloudNewsHolder();
			convertView  =  LayoutInflater.from(mContext).inflate(R.layout.cloud_news_recylerview,parent,false);
			currentHolder.type_tv = (TextView) convertView.findViewById(R.id.remind_tv);
			currentHolder.sreach_img = (ImageView) convertView.findViewById(R.id.is_sreach_img);
			currentHolder.address_tv = (TextView) convertView.findViewById(R.id.address_tv);
			currentHolder.month_tv = (TextView) convertView.findViewById(R.id.moth_tv);
			currentHolder.hour_tv = (TextView) convertView.findViewById(R.id.hour_tv);
			currentHolder.layout = (LinearLayout) convertView.findViewById(R.id.rv_layout);
			convertView.setTag(currentHolder);
		}else{
			currentHolder = (CloudNewsHolder) convertView.getTag();
		}

		NavigationBean nb = list.get(position);
		if(nb!=null){
			currentHolder.address_tv.setText(nb.getAddress());
			currentHolder.hour_tv.setText(ToolsUtil.formatDate(nb.getTime_hour(),"MM月dd日     HH:mm"));
			currentHolder.type_tv.setText(nb.getType());

			// Overrides the raw type set above: "mp_wechat_meet" and "mp_appoint_avigraph" get
			// their own labels, and any other value, null or empty included, gets the generic
			// navigation label.
			s_type = nb.getType();
			if(!TextUtils.isEmpty(s_type) && s_type.equals("mp_wechat_meet")){
				currentHolder.type_tv.setText("微信接人");
			}else if(!TextUtils.isEmpty(s_type) && s_type.equals("mp_appoint_avigraph")){

				currentHolder.type_tv.setText("预约导航");
			}else{
				currentHolder.type_tv.setText("导航");
			}

			// Outside delete mode the marker is GONE, so it takes no space in the row.
			if(DELETE_YES_NO){
				currentHolder.sreach_img.setVisibility(View.VISIBLE);
				if(mMap.get(position)){
					currentHolder.sreach_img.setImageResource(R.mipmap.sreach_img);
				}else{
					currentHolder.sreach_img.setImageResource(R.mipmap.no_sreach_ming);
				}
			}else {
				currentHolder.sreach_img.setVisibility(View.GONE);
			}
		}

			// Listeners are attached again on every bind, so a reused row reports the position it
			// shows now rather than the one it was inflated for.
			if(itemClickLitener!=null) {

				currentHolder.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						itemClickLitener.onItemClick(v,position);
					}
				});
			}

			if(deleteImgCliLitener!=null){
				currentHolder.sreach_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteImgCliLitener.onItemClick(v,position);
					}
				});
			}







		return convertView;
	}



	public void setClickLitener(CloudClickLitener itemClickLitener){
		this.itemClickLitener = itemClickLitener;
	}


	public interface CloudClickLitener {
		void onItemClick(View view, int position);
	}

	public void setDeleteImgClikLitener(DeleteImgCliLitener itemClickLitener){
		this.deleteImgCliLitener = itemClickLitener;
	}
	public interface DeleteImgCliLitener{
		void onItemClick(View view, int position);
	}

	/**
	 * Takes the caller's list reference without copying it; getCount treats null as empty.
	 */
	public void setData(List<NavigationBean> list){
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Keys are row positions, so the map has to be rebuilt whenever the list order or length
	 * changes.
	 */
	public void setMap(TreeMap<Integer,Boolean> map) {
		this.mMap = map;
		notifyDataSetChanged();
	}

}
