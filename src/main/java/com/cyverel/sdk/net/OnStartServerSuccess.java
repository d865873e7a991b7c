/*
 * Package-private callback with one no-argument method that signals that server startup succeeded.
 */
package com.cyverel.sdk.net;

/**
 * 开启服务成功回调
 * 
 */
interface OnStartServerSuccess {

	public void onStartServerSuccess();
}
