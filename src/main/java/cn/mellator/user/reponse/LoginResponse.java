/*
 * Package-private callback contract with three outcomes to report: a token from login, an error
 * message from the server, or fetched user details.
 */
package cn.mellator.user.reponse;

import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;

interface LoginResponse {
    void onLogin(Token token);
    
    void onServerError(String errMsg);
    
    void onGetUserInfo(UserBean userBeen);
}
