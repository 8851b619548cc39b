/*
 * Replaces every "+" with "%20"; a null argument throws NullPointerException.
 */
package com.zendavel.common.util;

public class StringHelper {
	public static String replaceBlank(String nasInfo){
	 	return nasInfo.contains("+")?nasInfo.replace("+","%20"):nasInfo;
	}
}
