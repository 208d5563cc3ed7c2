/*
 * Shows a list of navigation records read from a JSON-lines cache file and lets the user select
 * and delete them. onStart first prunes records by comparing each record's wmmSharetime with the
 * last record's, then reloads the list. Reloads also come from the today_tv button and from two
 * broadcast actions. Each reload builds a fresh list on whatever thread calls queryData and posts
 * it as UP_LIST to the handler, which swaps it into the adapter's list and resets the selection
 * map. That map of position to checked state is shared with CloudNewsAdapter and drives both
 * select-all and the delete window.
 */
package com.quamedex.dofuncarhelp.newChat;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamedex.dofuncarhelp.bean.NavigationBean;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.utils.FileStorageManager;
import com.quamedex.dofuncarhelp.utils.FileUtils;
import com.quamedex.dofuncarhelp.utils.LogUtils;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;
import com.quamedex.dofuncarhelp.view.adapter.CloudNewsAdapter;
import com.quamedex.dofuncarhelp.view.window.CloudNewsBombWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudNewsFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = CloudNewsFragment.class.getSimpleName();
    /**
     * Resolved once when the class loads; DOutTimeData builds the same path with a literal "/"
     * separator, which matches File.separator on Android.
     */
    public static final String CLOUD_NEWS_FILE_PATH = FileUtils.getDiskCacheDir() + File.separator + "NavigationData.json";
    private View view;
    private ListView mListView;
    private CloudNewsAdapter mCloudNewsAdapter;
    private TextView all_sreach_tv, cancel_tv, management_tv;
    private ImageView delete_more_img, all_sreach_img;
    /**
     * The adapter gets this same instance in initView, and the handler refills it in place rather
     * than replacing it.
     */
    private List<NavigationBean> list = new ArrayList<>();
    private static final int UP_LIST = 0;
    private static final int UPDAT_DATA = 2;
    /**
     * True in normal mode, where tapping an item opens the single-item window; false in selection
     * mode, where taps toggle the item's check.
     */
    private boolean DELETE_MORE = true;
    /**
     * True while not every item is checked; it decides whether the select-all controls check or
     * uncheck everything.
     */
    private boolean NO_ALL_SREACH = true;
    private boolean DELETE_YES_NO = false;
    /**
     * Position to checked flag, shared with the adapter. After each UP_LIST it holds a false entry
     * for every index from 0 to list.size() - 1, or nothing for an empty list. The click handlers
     * read it with map.get and unbox the result, so they rely on that entry existing.
     */
    private TreeMap<Integer, Boolean> map = new TreeMap<>();
    private CloudNewsBombWindow mCloudNewsBombWindow;
    private NavigationBean bean = new NavigationBean();
    private String currentTime = "";
    private String priorTime = "";
    /**
     * Bound to the looper of the thread that constructs the fragment; reloads run from worker
     * threads come back through it.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UP_LIST:
                    // The list the adapter shows changes only here, on this thread.
                    list.clear();
                    list.addAll((List<NavigationBean>) msg.obj);
                    map.clear();
                    all_sreach_img.setImageResource(R.mipmap.no_sreach_ming);
                    NO_ALL_SREACH = true;
                    // Runs after list is refilled, so it writes a false entry for each new index
                    // and clears the checks left from the old list.
                    allDelete(false);
                    mCloudNewsAdapter.setData(list);
                    break;
                case UPDAT_DATA:
                    LogUtils.e(TAG, "----更新数据");
                    // Here queryData runs on the handler's thread and posts UP_LIST back to this
                    // same handler.
                    queryData();
                    break;
            }
        }
    };
    private TextView today_tv;
    //***********************************监听添加和删除状态*********************************//
    private String ACTION = "UP_DATA_LIST_ACTION";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.cloud_news_fragment, null, false);
        initView();
        mCloudNewsBombWindow = CloudNewsBombWindow.getInstance(getActivity());
        // The registration lasts from view creation until onDestroy, so broadcasts can trigger
        // reloads even while the fragment is stopped.
        listReceiver();
        return view;
    }


    @Override
    public void onStart() {
        LogUtils.e(TAG, "---onStart---");
        // Prunes first, so records removed by DOutTimeData never reach the list; both calls read
        // the file synchronously on the calling thread.
        DOutTimeData();
        queryData();
        super.onStart();
    }

    @Override
    public void onResume() {
        LogUtils.e(TAG, "---onResume---");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        unregiestListReceiver();
        super.onDestroy();
    }

    private void initView() {
        delete_more_img = (ImageView) view.findViewById(R.id.delete_more_img);
        all_sreach_tv = (TextView) view.findViewById(R.id.all_sreach_tv);
        cancel_tv = (TextView) view.findViewById(R.id.cancel_tv);
        management_tv = (TextView) view.findViewById(R.id.management_tv);
        all_sreach_img = (ImageView) view.findViewById(R.id.all_sreach_img);
        today_tv = (TextView) view.findViewById(R.id.today_tv);
        today_tv.setOnClickListener(this);
        delete_more_img.setOnClickListener(this);
        all_sreach_tv.setOnClickListener(this);
        cancel_tv.setOnClickListener(this);
        management_tv.setOnClickListener(this);
        all_sreach_img.setOnClickListener(this);
        delete_more_img.setImageResource(R.mipmap.more_img);
        mListView = (ListView) view.findViewById(R.id.news_recyclerView);

        mCloudNewsAdapter = new CloudNewsAdapter(getActivity(), list);
        mListView.setAdapter(mCloudNewsAdapter);

        //*****************点击事件**********************//
        mCloudNewsAdapter.setMap(map);
        mCloudNewsAdapter.setClickLitener(new CloudNewsAdapter.CloudClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                if (DELETE_MORE) {
                    if (mCloudNewsBombWindow != null) {
                        mCloudNewsBombWindow.closeBombBox();
                        mCloudNewsBombWindow.openBombBox(bean, position);
                    }
                } else {
                    // Flips this position's check, then recomputes select-all. For example, with 3
                    // items checked as {0:true, 1:true, 2:false}, tapping 2 makes all of them
                    // true, so the image switches to sreach_img and NO_ALL_SREACH becomes false.
                    if (map.get(position)) {
                        map.put(position, false);
                    } else {
                        map.put(position, true);
                    }
                    if (isAllSreach()) {
                        all_sreach_img.setImageResource(R.mipmap.sreach_img);
                        NO_ALL_SREACH = false;
                    } else {
                        all_sreach_img.setImageResource(R.mipmap.no_sreach_ming);
                        NO_ALL_SREACH = true;
                    }
                    mCloudNewsAdapter.setMap(map);
                }
            }
        });

        mCloudNewsAdapter.setDeleteImgClikLitener(new CloudNewsAdapter.DeleteImgCliLitener() {
            @Override
            public void onItemClick(View view, int position) {
                LogUtils.e("CloudNewsFragment", "---DeleteImg---" + position);
                // Same toggle as a selection-mode item tap, but reached from the row's delete
                // image whatever DELETE_MORE is.
                if (map.get(position)) {
                    map.put(position, false);
                } else {
                    map.put(position, true);
                }
                if (isAllSreach()) {
                    all_sreach_img.setImageResource(R.mipmap.sreach_img);
                    NO_ALL_SREACH = false;
                } else {
                    all_sreach_img.setImageResource(R.mipmap.no_sreach_ming);
                    NO_ALL_SREACH = true;
                }
                mCloudNewsAdapter.setMap(map);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The text and the image toggle select-all the same way: check every index when not
            // all are checked, otherwise uncheck all.
            case R.id.all_sreach_tv:
                if (NO_ALL_SREACH) {
                    all_sreach_img.setImageResource(R.mipmap.sreach_img);
                    NO_ALL_SREACH = false;
                    allDelete(true);
                } else {
                    all_sreach_img.setImageResource(R.mipmap.no_sreach_ming);
                    NO_ALL_SREACH = true;
                    allDelete(false);
                }
                break;
            case R.id.all_sreach_img:
                if (NO_ALL_SREACH) {
                    all_sreach_img.setImageResource(R.mipmap.sreach_img);
                    NO_ALL_SREACH = false;
                    allDelete(true);
                } else {
                    all_sreach_img.setImageResource(R.mipmap.no_sreach_ming);
                    NO_ALL_SREACH = true;
                    allDelete(false);
                }
                break;

            // Leaves selection mode: it restores the normal header controls, tells the adapter to
            // stop showing selection, and unchecks everything.
            case R.id.cancel_tv:
                delete_more_img.setImageResource(R.mipmap.more_img);
                DELETE_MORE = true;
                all_sreach_img.setImageResource(R.mipmap.no_sreach_ming);
                NO_ALL_SREACH = true;
                cancel_tv.setVisibility(View.GONE);
                all_sreach_tv.setVisibility(View.GONE);
                all_sreach_img.setVisibility(View.GONE);
                management_tv.setVisibility(View.VISIBLE);
                mCloudNewsAdapter.DELETE_YES_NO = false;
                allDelete(false);
                break;

            // The first tap enters selection mode; a tap while already in selection mode opens the
            // delete window with the current check map. With an empty list nothing happens.
            case R.id.delete_more_img:
                if (list.size() > 0) {
                    if (DELETE_MORE) {
                        delete_more_img.setImageResource(R.mipmap.delete_tag_img);
                        DELETE_MORE = false;
                        cancel_tv.setVisibility(View.VISIBLE);
                        all_sreach_tv.setVisibility(View.VISIBLE);
                        all_sreach_img.setVisibility(View.VISIBLE);
                        management_tv.setVisibility(View.GONE);
                    } else {
                        if (mCloudNewsBombWindow != null) {
                            mCloudNewsBombWindow.closeBombBox();
                        }
                        if (mCloudNewsBombWindow != null) {
                            mCloudNewsBombWindow.openBoxDelete(map);
                        }
                    }

                    // Set in both branches so the adapter redraws its rows in selection style.
                    mCloudNewsAdapter.DELETE_YES_NO = true;
                    mCloudNewsAdapter.notifyDataSetChanged();
                }
                break;
            // Enters selection mode like the first tap on delete_more_img, without the delete
            // step.
            case R.id.management_tv:
                if (list.size() > 0) {
                    delete_more_img.setImageResource(R.mipmap.delete_tag_img);
                    DELETE_MORE = false;
                    cancel_tv.setVisibility(View.VISIBLE);
                    all_sreach_tv.setVisibility(View.VISIBLE);
                    all_sreach_img.setVisibility(View.VISIBLE);
                    management_tv.setVisibility(View.GONE);
                    mCloudNewsAdapter.DELETE_YES_NO = true;
                    mCloudNewsAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.today_tv:
                // Reloads off the main thread; the result still reaches the list through the
                // handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        queryData();
                    }
                }).start();
                break;
        }
    }

    /**
     * 查询历史猫耳数据
     */
    private void queryData() {
        LogUtils.e("queryData", "----queryData----");
        // Builds a fresh list so that the shared list is only changed by the handler.
        List<NavigationBean> list1 = new ArrayList<>();
        List<JSONObject> mListTemp = FileStorageManager.getInstance().queryData(CLOUD_NEWS_FILE_PATH);
        // A null or empty result from the storage manager leads to an empty list being posted,
        // which clears the display.
        if (mListTemp != null && mListTemp.size() != 0) {
            for (int i = 0; i < mListTemp.size(); i++) {
                NavigationBean cloudNewsBean = new NavigationBean();
                // A record missing any of these nine keys makes getString throw JSONException and
                // is skipped; the other records still load.
                try {
                    cloudNewsBean.setAddress(mListTemp.get(i).getString("wmmLocation"));
                    cloudNewsBean.setImeiId(mListTemp.get(i).getString("wmmImeiid"));
                    cloudNewsBean.setOemId(mListTemp.get(i).getString("wmmOemid"));
                    cloudNewsBean.setLatCode(mListTemp.get(i).getString("wmmLatcode"));
                    cloudNewsBean.setLngCode(mListTemp.get(i).getString("wmmLngcode"));
                    cloudNewsBean.setTime_hour(mListTemp.get(i).getString("wmmSharetime"));
                    cloudNewsBean.setType(mListTemp.get(i).getString("wmmBusiness"));
                    cloudNewsBean.setOpenId(mListTemp.get(i).getString("wmmUserid"));
                    cloudNewsBean.setMessageId(mListTemp.get(i).getString("wmmId"));
                    list1.add(cloudNewsBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (list1.size() > 0) {
            // Reverses file order so the last record in the file shows first; for example, records
            // A, B, C on disk display as C, B, A.
            Collections.reverse(list1);
        }
        Message message = new Message();
        message.what = UP_LIST;
        message.obj = list1;
        // Handed to the handler rather than applied here because some callers run on worker
        // threads.
        handle.sendMessage(message);
    }

    /**
     * Sets every index from 0 to list.size() - 1 to lw; keys at or beyond the current size are
     * left as they were. Because it reads list, it must run after list is refilled.
     */
    private void allDelete(boolean lw) {
        if (lw) {
            if (list.size() > 0) {
                for (int j = 0; j < list.size(); j++) {
                    map.put(j, true);
                    mCloudNewsAdapter.setMap(map);
                }
            }
        } else {
            if (list.size() > 0) {
                for (int j = 0; j < list.size(); j++) {
                    map.put(j, false);
                    mCloudNewsAdapter.setMap(map);
                }
            }
        }

    }

    /**
     * 判断并删除过期的数据
     */
    private void DOutTimeData() {
        List<JSONObject> lists = FileStorageManager.getInstance().queryData(CLOUD_NEWS_FILE_PATH);
        if (lists != null && lists.size() > 0) {
            //获取最后一条数据的时间来与之前的消息做比较，来进行系统自动清除消息
            try {
                // The last record's share time is the reference. If it can't be read, currentTime
                // keeps its previous value, which starts out empty.
                currentTime = lists.get(lists.size() - 1).getString("wmmSharetime");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Iterates the snapshot read above while deletes go to the file by wmmId, so the
            // snapshot's indexes don't shift. The last record is compared against itself as well.
            for (int i = 0; i < lists.size(); i++) {
                try {
                    priorTime = lists.get(i).getString("wmmSharetime");
                    LogUtils.e(TAG, "--currentTime--=" + currentTime + "--priorTime--=" + priorTime);
                    // ToolsUtil.stampToDate decides from the two times whether this record goes; a
                    // true result deletes it by its wmmId.
                    boolean mBoolean = ToolsUtil.stampToDate(currentTime, priorTime);
                    if (mBoolean) {
                        FileStorageManager.getInstance().delete(FileUtils.getDiskCacheDir() + "/NavigationData.json", lists.get(i).getString("wmmId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /***
     * ---------------------监听---------------------------
     ***/
    private void listReceiver() {
        // ACTION triggers a background reload; "cloud.updata" goes through the handler as
        // UPDAT_DATA.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION);
        filter.addAction("cloud.updata");
        getActivity().registerReceiver(receiver, filter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION.equals(action)) {
                LogUtils.e(TAG, "---onReceive----");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        queryData();
                    }
                }).start();
            } else if (action.equals("cloud.updata")) {
                if (handle != null) {
                    handle.sendEmptyMessage(UPDAT_DATA);
                }
            }

        }
    };

    private void unregiestListReceiver() {
        // Pairs with listReceiver, and it needs getActivity() to still return the activity.
        getActivity().unregisterReceiver(receiver);
    }
    /***
     * ---------------------监听---------------------------
     ***/


    private Boolean isAllSreach() {

        // Returns false at the first unchecked index; for example, {0:true, 1:false, 2:true} stops
        // at index 1. It returns true when the list is empty.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (map.get(i)) {

                } else {
                    return false;
                }
            }
        }
        return true;
    }

}
