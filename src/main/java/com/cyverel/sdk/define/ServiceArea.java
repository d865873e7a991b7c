package com.cyverel.sdk.define;

public enum ServiceArea
{
	/**
	 * Left at this value, getMainServerInfo picks the area from the client language and keeps the
	 * current host and port.
	 */
	UnInitializedService,
	ChinaService,        //中国服务
	ArabService,         //阿拉伯服务
	USService,           //美国服务
	ArabShateService , 	//阿拉伯沙特服务   
	XINJIAPOService	//新加坡服务,对应须是“xjp”
	
}
