/*
 * Static conversion hook from the response-package LoginResponse to this package's LoginResponse
 * callback.
 */
package cn.mellator.user.aresponse;

/**
 * 转换回调结果
 */
public class ResponseConverter {

    public static void convert(cn.mellator.user.response.LoginResponse response,
                               LoginResponse loginResponse) {
    }
}
