/*
 * Computes the SHA-256 digest of a text as lower-case hex, and no exception ever reaches the
 * caller.
 */
package com.zendavel.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class HashUtil {
	/** Lower-case hex SHA-256 of the UTF-8 bytes of text. */
	public static String computeSha256HexString(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			// The 32 digest bytes give 64 hex digits, and a negative byte such as -1 prints as ff.
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
