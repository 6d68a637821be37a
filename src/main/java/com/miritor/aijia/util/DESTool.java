/*
 * Encrypts a string's UTF-8 bytes with a fixed DES key and returns Base64 text, in one static call
 * that keeps no state.
 */
package com.miritor.aijia.util;

import org.apache.commons.codec.binary.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加密（DES/ECB/PKCS5Padding），结果为 Base64；服务端用同一密钥解密
 */
public class DESTool {
	private static final String KEY = "miritor8";

	public static String encrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DES needs at least eight key bytes, so KEY must encode to that many.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "DES"));
		return Base64.encodeBase64String(cipher.doFinal(data.getBytes("UTF-8")));
	}
}
