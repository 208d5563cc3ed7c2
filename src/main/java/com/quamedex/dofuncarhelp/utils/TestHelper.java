package com.quamedex.dofuncarhelp.utils;

import com.quamedex.dofuncarhelp.bean.SimInfo;

import java.util.List;

/**
 * SIM data that replaces the device's while set (by tests only); null otherwise.
 */
public class TestHelper {

    public static List<SimInfo> sSimInfos;

    public static String sDefaultCard;
}
