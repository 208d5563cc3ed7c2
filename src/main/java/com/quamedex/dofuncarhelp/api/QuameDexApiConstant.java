package com.quamedex.dofuncarhelp.api;

/**
 * The servers' addresses. The real hosts are not known: these are placeholder hosts; a run sends
 * them to the backend stand-in (stubs/backend) through the JVM's proxy setting. Callers append to
 * some of them, so the ones that end in '?', '&' or '/' keep that ending.
 */
public class QuameDexApiConstant {

    public static class ConstantApi {

        private static final String HOST = "http://api.carhelp.example/";
        private static final String H5_HOST = "http://h5.carhelp.example/";

        /** 设备绑定的用户信息 */
        public static final String BIND_GET_USER_INFO_URL = HOST + "device/bind/user";
        /** 扫码绑定设备（二维码内容），后接 deviceId=…&iccid=…&isWifi=… */
        public static final String SCAN_BIND_DEVICE_URL = HOST + "device/bind/scan?";
        /** 轮询绑定状态，后接 deviceId */
        public static final String LOOP_BIND_STATUS_URL = HOST + "device/bind/status/";
        /** 轮询认证状态，后接 deviceId */
        public static final String LOOP_AUTH_STATUS_URL = HOST + "device/auth/status/";
        /** 激活二维码 */
        public static final String GET_ACTIVATE_CODE_URL = HOST + "device/activate/code";

        /** 是否为本平台的卡 */
        public static final String JUDGEMENT_QUAMEDEX_CARD_URL = HOST + "card/belong";
        /** 卡的剩余流量 */
        public static final String GET_QUAMEDEX_REMAIN_FLOW_URL = HOST + "card/flow";
        /** 实名状态，后接 ?operator=…&iccid=… */
        public static final String CHECK_REAL_NAME = HOST + "card/realname";
        /** SIM 卡变更上报 */
        public static final String SIMCARD_CHANEGE_REPORT = HOST + "card/change/report";
        /** 流量套餐（旧接口） */
        public static final String GET_QUAMEDEX_PACKAGE = HOST + "card/package/list";
        /** 流量套餐，后接 ?iccid=…&source=car */
        public static final String NWE_GET_QUAMEDEX_PACKAGE = HOST + "card/package/v2/list";
        /** 新卡免费流量，后接 ?iccid=…&cid=… */
        public static final String FREE_FLOW_DRAW = HOST + "card/freeflow/draw";
        /** 新卡免费流量（未登录），后接 ?cardList=… */
        public static final String FREE_FLOW_DRAW_NO_LOGIN = HOST + "card/freeflow/draw/nologin";

        /** 支付二维码 */
        public static final String GET_PAY_QR_CODE_URL = HOST + "pay/qrcode";
        /** 支付结果，后接订单号 */
        public static final String GET_PAY_STATUS_CALL_BACK_URL = HOST + "pay/status/";

        /** 云控：模块权限 */
        public static final String CLOUD_PERMISSION_CONTROL_URL_NEW = HOST + "cloud/permission";
        /** 云控：流量卡配置 */
        public static final String GET_FLOW_AB_URL = HOST + "cloud/flow/config";

        /** 微信分享目的地的回执 */
        public static final String MEET_MESSGAE_URL = HOST + "wechat/meet/message";
        /** 微信分享目的地的推送，后接 imeiId=…&oemId=…&provinceName=… */
        public static final String SOCKETIO_URL = "http://push.carhelp.example/?";

        /** 版本更新，后接 <应用>_<型号>/<版本>/<地区>/<oemid>.json */
        public static final String VERSION_UPDATE_URL = "http://update.carhelp.example:80/terminal/software/version/";

        /** 品牌图片，后接 b<品牌id>.jpg */
        public static final String LARGE_IMGURL = "http://img.carhelp.example/brand/";

        /** H5 流量充值，后接 iccid=… */
        public static final String GET_H5_FLOW_RECHARGE = H5_HOST + "flow/recharge?";
        /** 修改个人信息（二维码内容） */
        public static final String USER_INFO_CHANGE_QRCODE = H5_HOST + "user/info";
        /** 用户许可协议 */
        public static final String USER_LICENSE_URL = H5_HOST + "protocol/license.html";
        /** 隐私声明 */
        public static final String USER_PRIVACY_URL = H5_HOST + "protocol/privacy.html";

        /** 车险：网页与线下码，后接 <partner>/<deviceId> */
        public static final String KKB_CAR_INSURANCE_WEBVIEW_URL = "http://insurance.carhelp.example/web/";
        public static final String KKB_CAR_INSURANCE_OFFLINE_CODE_URL = "http://insurance.carhelp.example/offline/";
    }
}
