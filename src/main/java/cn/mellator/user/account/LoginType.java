/*
 * Annotation for the int login-type values sent as the QR request's type.
 */
package cn.mellator.user.account;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface LoginType {
    int WE_CHAT_LOGIN = 0;
    int DO_FUN_APP_LOGIN = 1;
}
