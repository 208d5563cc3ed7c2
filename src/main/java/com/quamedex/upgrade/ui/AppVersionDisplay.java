package com.quamedex.upgrade.ui;

import android.content.Context;

import com.quamedex.upgrade.bean.VUpdateBean;

/**
 * Shows the answer of a version check: the newer version, or that none is needed (null bean).
 */
public interface AppVersionDisplay {
    void attchContext(Context context);

    void showVersionInfo(Context context, VUpdateBean bean);

    void dismiss();

    void onDestory();
}
