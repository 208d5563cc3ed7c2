package com.quamedex.upgrade.utils;

/**
 * Implementations keep the remind state; after closeRemind, whetherToRemind is expected to return
 * false.
 */
public interface IRemindPolicy {
    /**
     * 设置是否需要提示更新
     * @return 是否需要提示这次更新
     */
    boolean whetherToRemind();

    /**
     * 不再提示更新
     */
    void closeRemind();
}
