/*
 * Locates account service intents, either as an ordered list or as one entry picked by index.
 */
package cn.mellator.user.account;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public interface IRule {
    List<Intent> getAllServiceIntent(Context context);

    Intent getTargetServiceIntent(Context context);

    /**
     * 获取目标服务
     *
     * @param index   取得目标下标
     */
    Intent getTargetServiceIntent(Context context, int index);

}
