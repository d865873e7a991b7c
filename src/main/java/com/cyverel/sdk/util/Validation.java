/*
 * Static checks on sign-up input: usernames by pattern with the guest prefix reserved, passwords
 * by length only and email addresses by pattern. Each method throws on a null argument.
 */
package com.cyverel.sdk.util;

import com.cyverel.sdk.define.WholeDefine;

import java.util.regex.Pattern;

/**
 * 用户输入的校验
 */
public class Validation {
	// 用户名：4-20位字母、数字或下划线
	private static final Pattern USERNAME_PATTERN = Pattern.compile("^[A-Za-z0-9_]{4,20}$");
	private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	private static final int PASSWORD_MIN_LENGTH = 6;
	private static final int PASSWORD_MAX_LENGTH = 20;

	/**
	 * 是否游客账号
	 */
	public static boolean isGuest(String username) {
		return username.startsWith(WholeDefine.PRE_GUEST_NAME);
	}

	/**
	 * 用户名是否合法，游客前缀的名字留给游客账号
	 */
	public static boolean isUsernameValid(String username) {
		// A name that fits the pattern but starts with the guest prefix is still rejected.
		return USERNAME_PATTERN.matcher(username).matches() && !isGuest(username);
	}

	/**
	 * 密码长度是否合法
	 */
	public static boolean isPasswordValid(String password) {
		// Counts chars with inclusive bounds: lengths 6 and 20 pass, 5 and 21 fail.
		return password.length() >= PASSWORD_MIN_LENGTH && password.length() <= PASSWORD_MAX_LENGTH;
	}

	/**
	 * 邮箱格式是否合法
	 */
	public static boolean isEmail(String email) {
		return EMAIL_PATTERN.matcher(email).matches();
	}
}
