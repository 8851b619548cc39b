/*
 * Compares dotted version strings numerically, first normalising each side to at most three parts.
 * The two NAS methods go through extractNumericNASFirmwareVersion, and the two APP methods go
 * through extractNumericToThreeVersion. Each then calls compareVersionParts, which reads parts as
 * integers and treats missing or empty parts as 0. Any exception, including a null argument or an
 * out-of-range number, is logged and leaves the default result: false, or -2 for the int methods.
 * An empty normalised string also leaves that default.
 */
package com.zendavel.common.util;

import com.zendavel.common.debug.DebugLog;

public class QCL_FirmwareParserUtil {

	/**
	 * True when nasFW is at least minFW, e.g. min "4.0.0" and NAS "4.1.2" gives true. A null
	 * argument throws inside the extraction and yields false.
	 */
	public static boolean validNASFWversion(String minFW, String nasFW){
		boolean isFromLogin = false;
		try {
			String validNAS = extractNumericNASFirmwareVersion(minFW);
			String nasVersion = extractNumericNASFirmwareVersion(nasFW);
			if (!validNAS.equals("") && !nasVersion.equals("")) {
				if (compareVersionParts(nasVersion, validNAS) >= 0) {
					isFromLogin = true;
				}
			}
		}catch(Exception e){
			DebugLog.log(e);
		}
		return isFromLogin;

	}
	/**
	 * Numeric rather than textual order, so "4.10" vs "4.9" returns 1. A shorter string is padded
	 * with zeros, so "4.1" equals "4.1.0".
	 */
	private static int compareVersionParts(String v1, String v2){
		String[] p1 = v1.split("\\.");
		String[] p2 = v2.split("\\.");
		for(int i=0; i<Math.max(p1.length, p2.length); i++){
			int n1 = (i<p1.length && !p1[i].equals("")) ? Integer.valueOf(p1[i]).intValue() : 0;
			int n2 = (i<p2.length && !p2[i].equals("")) ? Integer.valueOf(p2[i]).intValue() : 0;
			if(n1 != n2){
				return n1 < n2 ? -1 : 1;
			}
		}
		return 0;
	}
	private static String extractNumericNASFirmwareVersion(String strFw){
		String result = "";
		// The split sits outside the try, so a null argument throws to the caller.
		String[] versionCodes = strFw.split("\\.");
		int i = 0;
		try {
			for(i=0; i<3; i++){
				if(i<versionCodes.length && versionCodes[i]!=null){
					// an empty part is validated as "0" but appended as it is
					String versionCode = versionCodes[i];
					if(versionCode.equals("")){versionCode="0";}
					// A negative part is skipped without its dot. A non-numeric part, as in
					// "4.x.0", throws and returns the partial "4.", which then compares equal to
					// "4.0.0".
					if(Integer.valueOf(versionCode).intValue()>-1){
						result+=versionCodes[i];
						if(i<2)result+=".";
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return result;
	}
	/**
	 * Returns -1, 0 or 1 for curApp below, equal to or above minAppVersion; -2 when either side is
	 * empty after extraction or parsing fails.
	 */
	public static int validAPPversion(String minAppVersion, String curApp){
		int compareAppVersion = -2;
		try {
			String validAppVersion = extractNumericToThreeVersion(minAppVersion);
			String appVersion = extractNumericToThreeVersion(curApp);
			if (!validAppVersion.equals("") && !appVersion.equals("")) {
				int cmp = compareVersionParts(appVersion, validAppVersion);
				if (cmp < 0) {
					compareAppVersion = -1;
				}else if(cmp > 0){
					compareAppVersion = 1;
				}else{
					compareAppVersion = 0;
				}
			}
		}catch(Exception e){
			DebugLog.log(e);
		}
		return compareAppVersion;
	}
	/**
	 * Same result rules as validAPPversion, plus logging of both extracted strings.
	 */
	public static int compareAPPversion(String complareVersion, String appVersion){
		int compareAppVersion = -2;
		try {
			String validAppVersion = extractNumericToThreeVersion(complareVersion);
			String curAppVersion = extractNumericToThreeVersion(appVersion);
			DebugLog.log("extracted Check APP version: "+validAppVersion);
			DebugLog.log("extracted current APP version: "+curAppVersion);
			if (!validAppVersion.equals("") && !curAppVersion.equals("")) {
				int cmp = compareVersionParts(curAppVersion, validAppVersion);
				if (cmp < 0) {
					compareAppVersion = -1;
				}else if(cmp > 0){
					compareAppVersion = 1;
				}else{
					compareAppVersion = 0;
				}
			}
		}catch(Exception e){
			DebugLog.log(e);
		}
		return compareAppVersion;
	}
	private static String extractNumericToThreeVersion(String strFw){
		String result = "";
		// Null or empty input yields "" directly, which callers turn into -2.
		if(strFw!=null&& !strFw.equals("")){
			String[] versionCodes = strFw.split("\\.");
			int i = 0;
			try {
				for(i=0; i<3; i++){
					if(i<versionCodes.length){
						if(Integer.valueOf(versionCodes[i]).intValue()>-1){
							result+=versionCodes[i];
							if(i<2)result+=".";
						}
					}else{
						// The padding adds no dot, so "6.0" becomes "6.0.0" but "6" becomes
						// "6.00". That still compares as 6 then 0, since "00" parses as 0.
						result+="0";
					}
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}
		}
		return result;
	}
	/**
	 * Same -2, -1, 0, 1 scheme as validAPPversion, but with the NAS extraction, so only the first
	 * three parts of each string count.
	 */
	public static int compareNASFWversion(String complareFW, String nasFW){
		int compareNas = -2;
		try {
			String validNAS = extractNumericNASFirmwareVersion(complareFW);
			String nasVersion = extractNumericNASFirmwareVersion(nasFW);
			DebugLog.log("extracted Check FW: "+validNAS);
			DebugLog.log("extracted Nas FW: "+nasVersion);
			if (!validNAS.equals("") && !nasVersion.equals("")) {
				int cmp = compareVersionParts(nasVersion, validNAS);
				if (cmp < 0) {
					compareNas = -1;
				}else if(cmp > 0){
					compareNas = 1;
				}else{
					compareNas = 0;
				}
			}
		}catch(Exception e){
			DebugLog.log(e);
		}
		return compareNas;
	}
}
