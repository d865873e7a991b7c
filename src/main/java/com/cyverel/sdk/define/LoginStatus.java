/*
 * Login states, from not logged in to logged in as a user or guest.
 */
package com.cyverel.sdk.define;

public enum LoginStatus
{
	UNLogin, LoginRequest, LoginChecking, Logined, GuestLogined,
}
