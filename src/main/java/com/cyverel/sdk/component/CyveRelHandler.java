/*
 * A Handler on the main looper that turns a few shared message types into UI actions, so any
 * thread may send it messages. Pages subclass it and call super.handleMessage first; unknown types
 * fall through without effect.
 */
package com.cyverel.sdk.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.MessageType;

/**
 * SDK公用的Handler，处理各页面共有的消息，页面在handleMessage中先调用super再处理自己的消息
 */
public class CyveRelHandler extends Handler {
	protected Context context;

	public CyveRelHandler(Context context) {
		// 网络线程中也会创建，统一绑定主线程
		super(Looper.getMainLooper());
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 弹出提示框
		case MessageType.ALERT:
			// msg.obj must hold the alert text as a String.
			MultiplexingComponent.getInstance().alert(context, (String) msg.obj);
			break;
		// 保存登录数据
		case MessageType.SAVEUSERLOGINDATA:
			AuthLogicController.getInstance().saveLoginInfo();
			break;
		// 关闭等待框
		case MessageType.DISMISS_WAITINGDIALOG:
			MultiplexingComponent.getInstance().dismissWaitingDialog();
			break;
		// 自动登录失败，提示原因（arg1为0时带提示语）
		case MessageType.ALERT_TO_LOGIN:
			// Any other arg1 value ends the message with no action.
			if (msg.arg1 == 0) {
				MultiplexingComponent.getInstance().alert(context, (String) msg.obj);
			}
			break;
		default:
			break;
		}
	}
}
