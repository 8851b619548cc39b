/*
 * Hashes bytes with the platform MD5 digest and writes each byte as two lower-case hex digits,
 * giving a 32-character string.
 */
package com.zendavel.common.qtshttpapi.util;

import java.security.MessageDigest;

public class MD5 {
	/** Lower-case hex MD5 digest of data. */
	public static String getMD5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
