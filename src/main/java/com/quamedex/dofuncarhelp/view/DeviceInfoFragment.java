/*
 * A fragment that shows device facts: platform model, device id, ICCID, card state, free external
 * storage, RAM usage and a live CPU rate. A Timer samples the CPU rate every two seconds on its
 * own thread and posts to a main-looper Handler that updates the text. The last positive rate is
 * saved to preferences in onDestroy and shown as the starting value the next time the view is
 * created.
 */
package com.quamedex.dofuncarhelp.view;

import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.main.SimCardReadManager;
import com.quamedex.dofuncarhelp.main.controller.ConfigCenter;
import com.quamedex.bases.utils.DFLog;
import com.quamedex.dofuncarhelp.utils.DeviceInfoUtil;
import com.quamedex.dofuncarhelp.utils.FileUtils;
import com.quamedex.dofuncarhelp.utils.LogUtils;
import com.quamedex.dofuncarhelp.utils.PreferencesUtils;
import com.quamedex.dofuncarhelp.utils.ToolsUtil;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceInfoFragment extends Fragment {
    private static final String TAG = "DeviceInfoFragment";
    private View view;
    private TextView platformInfoTextView;
    private TextView deviceNumTextView;
    private TextView residueSpaceTextView;
    private TextView cpuTextView;
    private TextView imeiTextView;
    private TextView iccidTextView;
    private TextView memoryTextView;
    private FileUtils fileutils = new FileUtils();
    private Timer cputimer;
    private String cpuRate;
    private static final int UPDATE_UI = 0;
    private static final int UPDATE_VERSION = 1;
    private static final int UPDATE_CPU = 100;
    private TextView version_tv;
    private TextView tvQuamedexCard;
    private int cpuRate_value;

    private String province;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.device_info_fragment, null, false);
        initView();
        loadData();
        return view;
    }

    private void initView() {
        platformInfoTextView = (TextView)view.findViewById(R.id.platform_info_tv);
        deviceNumTextView = view.findViewById(R.id.device_num_textview);
        iccidTextView = view.findViewById(R.id.iccid_textview);
        tvQuamedexCard = view.findViewById(R.id.tv_quamedex_card);
        memoryTextView = view.findViewById(R.id.memory_textview);
        residueSpaceTextView = view.findViewById(R.id.residue_space_textview);
        cpuTextView = view.findViewById(R.id.cpu_textview);
        version_tv = view.findViewById(R.id.version_tv);
        version_tv.setVisibility(View.GONE);
        // Gives an int from 20 to 39. It is only shown when no rate was saved before, and only
        // until the first timer tick replaces it.
        int defRate = (int)(20 + (Math.random() * 20));
        cpuTextView.setText(PreferencesUtils.getInt(getActivity(), "cupRate", defRate) + "%");
    }

    @Override
    public void onResume() {
        super.onResume();
        String iccid = SimCardReadManager.newInstance().getStandbyIccid();
        // An ICCID of "0" is shown as none. The text is refreshed on every resume, so a SIM change
        // appears when the fragment comes back.
        iccidTextView.setText("0".endsWith(iccid) ? "ICCID：无" : "ICCID：" + iccid);
        if (null != ConfigCenter.getInstance().getCardState()) {
            tvQuamedexCard.setText(getActivity().getResources().getString(R.string.quamedex_card));
        } else {
            tvQuamedexCard.setText("");
        }
    }

    private void loadData() {
        deviceNumTextView.setText("设备号：" + ToolsUtil.getDeviceId());
        // A device id of "0" is the marker for no id and replaces the text set just above.
        if (ToolsUtil.getDeviceId().equals("0")) {
            deviceNumTextView.setText("设备号：无");
        }
        long residueSpace = ToolsUtil.getAvailableExternalMemorySize();
        long totalSpace = ToolsUtil.getTotalExternalMemorySize();
        // Used percent is (total - free) / total * 100. For example, total 8000 and free 2000 give
        // "75.0".
        String memoryPercent = (new DecimalFormat("0.0")).format(((double)totalSpace - (double)residueSpace)/(double)totalSpace*(double)100);
        LogUtils.e(TAG, "已用内存 " + memoryPercent + "总空间 " + totalSpace);
        // Multiplying by 0.0009766 divides by about 1024. For example, 2048 becomes "2.0", one
        // binary unit up, to match the GB label.
        String residueSpaceStr = (new DecimalFormat("0.0")).format((double)residueSpace*0.0009766);
        residueSpaceTextView.setText(residueSpaceStr + "GB");
        DFLog.d(TAG, "已用内存百分比 %s %", memoryPercent);
        getPlatformInfo();
        getRunMemoryPercent();
        getCPUdata();
    }

    private void getPlatformInfo() {
        String deviceModel = ToolsUtil.getModel();
        if (!TextUtils.isEmpty(deviceModel)) {
            // This model string is shown as TS8. Any other non-empty model is shown as it is.
            if (deviceModel.equals("SP9832A")){
                platformInfoTextView.setText(getActivity().getResources().getString(R.string.platform_info) + "TS8");
            }else {
                platformInfoTextView.setText(getActivity().getResources().getString(R.string.platform_info) + deviceModel);
            }
        } else {
            platformInfoTextView.setText(getActivity().getResources().getString(R.string.platform_info) + getActivity().getResources().getString(R.string.device_num_no));
        }
    }

    private void getCPUdata() {
        // The timer is reused if it already exists, but each call adds another repeating task to
        // it.
        if (null == cputimer) {
            cputimer = new Timer();
        }
        TimerTask cpuTask = new TimerTask() {
            @Override
            public void run () {
                if (null == mHandler) {
                    return;
                }
                // Runs on the timer thread. cpuRate and cpuRate_value are written here and read on
                // the main thread by the handler and by onDestroy.
                cpuRate_value = ToolsUtil.getProcessCpuRate();
                cpuRate = cpuRate_value + "%";
                mHandler.sendEmptyMessage(UPDATE_UI);
            }
        };
        // The first sample comes after 10 ms, and later samples every 2000 ms.
        cputimer.schedule(cpuTask, 10, 1000 * 2);
    }
    /**
     * Bound to the main looper so that the TextView is only touched on the UI thread. The
     * UPDATE_UI check runs after the default dispatch.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == UPDATE_UI) {
                cpuTextView.setText(cpuRate);
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    private void getRunMemoryPercent() {
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        DFLog.d(TAG, "totalMem %ld   availMem %ld", mi.totalMem, mi.availMem);
        // Despite its name, availMem holds used memory. For example, totalMem 4 GB and availMem 1
        // GB give 3/4, shown as 75% after the int cast truncates.
        double availMem = mi.totalMem-mi.availMem;
        DecimalFormat df=new DecimalFormat("0.00");
        // When used memory is zero, the text is left at its layout default.
        if (availMem != 0) {
            memoryTextView.setText((int) ((availMem / (double) mi.totalMem) * 100) + "%");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a positive rate is saved, under the same "cupRate" key that initView reads.
        if (cpuRate_value > 0) {
            PreferencesUtils.putInt(getActivity(), "cupRate", cpuRate_value);
        }
        if (null != cputimer) {
            // Cancelling stops further ticks, and nulling the field lets a later getCPUdata create
            // a new timer.
            cputimer.cancel();
            cputimer = null;
        }
    }
}
