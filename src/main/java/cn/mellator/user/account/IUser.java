/*
 * Package-private contract for storing, reading and clearing the current token and user.
 */
package cn.mellator.user.account;

import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;

interface IUser {

    Token getTokenBean();

    UserBean getUser();

    void saveTokenBean(Token tokenBean);

    void saveUser(UserBean userBean);

    void clear();

    void checkTokenValid();
}
