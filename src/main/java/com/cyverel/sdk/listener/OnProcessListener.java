package com.cyverel.sdk.listener;

/**
 * 回调服务
 * 
 */
public abstract class OnProcessListener {
    /**
     * Every callback here has an empty body. A subclass overrides only the events it needs, and
     * the rest do nothing.
     */
    public void onComplete(int cyveRelFlag) {

    }

    /**
     * 完成登录
     * 
     * @param code
     */
    public void finishLoginProcess(int code) {
    }

    /**
     * 完成游客绑定
     */
    public void finishGuestBind() {

    }

    /**
     * 关闭页面
     */
    public void CloseViewCallBack() {

    }

    /**
     * 完成退出
     * 
     * @param code
     *            退出状态
     */
    public void finishLogoutProcess(int code) {

    }

    /**
     * 完成切换登录之后的用户名称显示
     * 
     * @param newUserName
     */
    public void finishChangeUserName(String newUserName) {

    }
}
