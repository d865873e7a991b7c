package com.android.util;

/**
 * Base64 for the billing keys and signatures: decode reads standard Base64 (line breaks allowed),
 * encode writes it on one line.
 */
public class Base64 {

	public static byte[] decode(String source) {
		return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
	}

	public static String encode(byte[] source) {
		// NO_WRAP keeps the output on one line, with no trailing newline.
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
