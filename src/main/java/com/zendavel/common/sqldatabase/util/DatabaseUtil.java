/*
 * Turns a password into Base64 text and back when securityVersion is 1; any other version, or a
 * null or empty password, returns the input unchanged.
 */
package com.zendavel.common.sqldatabase.util;

import org.apache.commons.codec.binary.Base64;

public class DatabaseUtil {
	
	public static String passwordEncode(String password, int securityVersion){
		String encodePassword = password;
		if(password != null && !password.equals("")){
			if(securityVersion == 1){
				Base64 base64 = new Base64();
				// Both getBytes and new String here use the platform default charset.
				encodePassword = new String(base64.encode(password.getBytes()));
			}
		}
		
		return encodePassword;
	}
	
	public static String passwordDecode(String password, int securityVersion){
		String decodePassword = password;
		if(password != null && !password.equals("")){
			if(securityVersion == 1){
				Base64 base64 = new Base64();
				decodePassword = new String(base64.decode(password.getBytes()));
			}
		}
		
		return decodePassword;
	}

}
