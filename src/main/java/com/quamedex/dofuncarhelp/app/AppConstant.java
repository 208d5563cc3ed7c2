package com.quamedex.dofuncarhelp.app;

public class AppConstant {

    /**
     * Row types of the recommended package grid (FlowRechargePackagesBean.setType): 0 is a package
     * row, imgType a picture row.
     */
    public static class RecommendFlowPackageType {
        public static final int imgType = 1;
    }
}
