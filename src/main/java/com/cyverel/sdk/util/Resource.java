/*
 * Finds a resource id by reading a named static field of a resource class through reflection.
 */
package com.cyverel.sdk.util;

import android.content.Context;

import java.lang.reflect.Field;

public class Resource {
	/**
	 * 根据变量名获取R.java中定义的资源Id
	 */
	public static int getResId(String variableName, Context context, Class<?> c) {
		try {
			Field idField = c.getDeclaredField(variableName);
			return idField.getInt(idField);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing field, yields -1.
			return -1;
		}
	}
}
