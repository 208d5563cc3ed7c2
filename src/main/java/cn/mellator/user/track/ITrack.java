package cn.mellator.user.track;

public abstract class ITrack implements Runnable {

    /**
     * 用户到达登录界面
     * @param loginWay 默认的登录方式
     */
    public abstract void onLoginPage(int loginWay);

    /**
     * 用户结束登录界面
     */
    public abstract void onLoginPageFinish();

    /**
     * 用户登录成功
     * @param loginWay 实际的登录方式
     */
    public abstract void onLoginSuccess(int loginWay);

}
