package cn.mellator.user.aresponse;

import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;

/**
 * Callback that receives the login token, the server's user info, or an error message.
 */
public interface LoginResponse {

    /**
     * 此次登录成功返回Token
     * @param token 到期时间+上一次token时间+token
     */
    void onLogin(Token token);

    /**
     * 返回服务器用户信息
     * @param userBean
     */
    void onGetUserInfo(UserBean userBean);

    /**
     * 出错信息
     * @param errMsg
     */
    void onServerError(String errMsg);

}
