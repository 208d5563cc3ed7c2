/*
 * Interface with two no-argument callbacks, activateCallBack and continuePay, for implementers.
 */
package com.quamedex.dofuncarhelp.view.widget;

public interface ActivateCallBack {
    void activateCallBack();

    void continuePay();
}
