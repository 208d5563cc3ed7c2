/*
 * Declares the three remote-config requests that CloudConfigImpl implements.
 */
package com.quamedex.dofuncarhelp.main.controller;

public interface IConfig {

    void getAuthConfig();

    void getFlowConfig();

    void getSimTipConfig();

}
