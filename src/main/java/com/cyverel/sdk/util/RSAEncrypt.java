/*
 * Encrypts a string with a fixed RSA public key using PKCS#1 padding and returns the ciphertext as
 * lowercase hex through MD5Encrypt.toHex. The key is parsed once, in the constructor of the lazily
 * created single instance.
 */
package com.cyverel.sdk.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用账号服务器的RSA公钥加密，密文以十六进制字符串表示
 */
public class RSAEncrypt {

	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC70xeSB9Nmjof8vLHZVb0sxy8iWfDjkUcb4r3qYh5Ekx8p2r78bhr123yW7dar5ND1jBX7II310gJP89xCykep0VuziQvGUUG468oth9exIAhAtx6uE8Ikx3CapmEGgMWhR22uvTRsAoWxLU5Uh+4xeaxeCJDFUFnLHMNUn7pVowIDAQAB";

	private static RSAEncrypt instance = null;

	private PublicKey publicKey;

	private RSAEncrypt() {
		try {
			publicKey = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static RSAEncrypt getInstance() {
		if (instance == null) {
			instance = new RSAEncrypt();
		}
		return instance;
	}

	public String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// Input longer than one padded block allows makes doFinal throw, which also gives an
			// empty string.
			byte[] out = cipher.doFinal(text.getBytes("UTF-8"));
			return MD5Encrypt.toHex(out);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
