/*
 * Collects the string codes used to recognise an invalid token, a missing or expired membership,
 * the post-logout callback and an expired login QR code.
 */
package cn.mellator.user.util;

public class NetCode {
    //token失效
    public static final String TOKEN_INVALID = "CD001005";

    //非会员,或者过期
    public static final String NOT_AUTH = "CD007015";

    //退出登录后回调
    public static final String LOGIN_OUT = "CD004028";

    //二维码失效
    public static final String LOGIN_QRCODE_INVALID = "CD008034";

}
