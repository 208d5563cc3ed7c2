/*
 * Holds the account service endpoint URLs as static strings built from one base address.
 */
package cn.mellator.user.util;

public class Api {

    /**
     * Each URL stays null until init runs.
     */
    public static String CHECK_AUTH_URL;
    public static String LOGIN_QRCORE_URL;
    public static String REFRESH_TOKEN_URL;
    public static String POLL_LOGIN_STATE_URL;
    public static String QUERY_USER_INFO_URL;
    public static String LOGIN_OUT_URL;
    public static String MARKETING_CONTENT_URL;
    public static String ACCOUNT_STATISTICS_URL;

    /**
     * APP服务器地址
     */
    public static void init(String baseurl) {
        // Most endpoints end in a question mark so query parameters can be appended directly. The
        // statistics URL has none and is used with a POST body.
        CHECK_AUTH_URL = baseurl + "/account/car/checkAuth?";
        LOGIN_QRCORE_URL = baseurl + "/account/car/getQrcode";
        REFRESH_TOKEN_URL = baseurl + "/account/car/refreshtoken?";
        POLL_LOGIN_STATE_URL = baseurl + "/account/car/loginPolling?";
        QUERY_USER_INFO_URL = baseurl + "/account/user/queryUserInfo?";
        LOGIN_OUT_URL = baseurl + "/account/car/loginOut?";
        MARKETING_CONTENT_URL = baseurl + "/account/car/adInfo?";
        ACCOUNT_STATISTICS_URL = baseurl + "/accountStatistics/accountUserStatistics";
    }
}
