/*
 * Progress of the start-server lookup; CyveRelStartServer sets RequestTimeout and RequestSuccess.
 */
package com.cyverel.sdk.define;

public enum StartServerStatus
{
	UNSend, // 未发送
	Sending, // 上一次的发送请求中
	RequestTimeout,
	RequestSuccess;
}
