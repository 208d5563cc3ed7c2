package com.quamedex.dofuncarhelp;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quamedex.dofuncarhelp.bean.SimInfo;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.dofuncarhelp.main.SimCardReadManager;
import com.quamedex.dofuncarhelp.utils.TestHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug screen (opened from the settings screen's long press in debug builds): the ICCID typed in
 * becomes the test SIM card of TestHelper, which SimCardReadManager then reports instead of the
 * device's cards; an empty ICCID goes back to the device's cards.
 */
public class testIccidActivity extends Activity {
    private EditText etIccid;
    private TextView tvCurrent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_iccid);
        etIccid = (EditText) findViewById(R.id.et_test_iccid);
        tvCurrent = (TextView) findViewById(R.id.tv_test_current_iccid);
        findViewById(R.id.btn_test_iccid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String iccid = etIccid.getText().toString().trim();
                if (TextUtils.isEmpty(iccid)) {
                    TestHelper.sSimInfos = null;
                    TestHelper.sDefaultCard = null;
                } else {
                    SimInfo simInfo = new SimInfo();
                    simInfo.setIccId(iccid);
                    simInfo.setUse(true);
                    List<SimInfo> simInfos = new ArrayList<>();
                    simInfos.add(simInfo);
                    TestHelper.sSimInfos = simInfos;
                    TestHelper.sDefaultCard = iccid;
                }
                showCurrent();
            }
        });
        showCurrent();
    }

    private void showCurrent() {
        tvCurrent.setText(SimCardReadManager.newInstance().getStandbyIccid());
    }
}
