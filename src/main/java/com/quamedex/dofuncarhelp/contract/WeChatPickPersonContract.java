/*
 * Pairs a view that shows a navigation window for a NavigationBean and an index with a presenter
 * exposing markMeetMessage, bindService and destroy.
 */
package com.quamedex.dofuncarhelp.contract;

import com.quamedex.dofuncarhelp.bean.NavigationBean;

public interface WeChatPickPersonContract {
    interface View{
        void showNaviWindow(NavigationBean bean, int index);
    }
    interface Presenter{
        void markMeetMessage(String cardNumber, NavigationBean destinationBean);
        void bindService();
        void destroy();
    }
}
