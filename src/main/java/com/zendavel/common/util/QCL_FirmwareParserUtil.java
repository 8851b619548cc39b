package com.zendavel.common.util;

import com.zendavel.common.debug.DebugLog;

public class QCL_FirmwareParserUtil {

	public static boolean validNASFWversion(String minFW, String nasFW){
		boolean isFromLogin = false;
		try {
			String validNAS = extractNumericNASFirmwareVersion(minFW);
			String nasVersion = extractNumericNASFirmwareVersion(nasFW);
			if (!validNAS.equals("") && !nasVersion.equals("")) {
				String tVnas = validNAS.replace(".", "0");
				String tVnasFw = nasVersion.replace(".", "0");
				int vnas = Integer.valueOf(tVnas).intValue();
				int vnasFw = Integer.valueOf(tVnasFw).intValue();
				if (vnasFw >= vnas) {
					isFromLogin = true;
				}
			}
		}catch(Exception e){
			DebugLog.log(e);
		}
		return isFromLogin;

	}
	private static String extractNumericNASFirmwareVersion(String strFw){
		String result = "";
		String[] versionCodes = strFw.split("\\.");
		int i = 0;
		try {
			for(i=0; i<3; i++){
				if(i<versionCodes.length && versionCodes[i]!=null){
					// an empty part is validated as "0" but appended as it is
					String versionCode = versionCodes[i];
					if(versionCode.equals("")){versionCode="0";}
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
	public static int validAPPversion(String minAppVersion, String curApp){
		int compareAppVersion = -2;
		try {
			String validAppVersion = extractNumericToThreeVersion(minAppVersion);
			String appVersion = extractNumericToThreeVersion(curApp);
			if (!validAppVersion.equals("") && !appVersion.equals("")) {
				String tVnas = validAppVersion.replace(".", "0");
				String tVnasFw = appVersion.replace(".", "0");
				int vnas = Integer.valueOf(tVnas).intValue();
				int vnasFw = Integer.valueOf(tVnasFw).intValue();
				if (vnasFw < vnas) {
					compareAppVersion = -1;
				}else if(vnasFw > vnas){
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
	public static int compareAPPversion(String complareVersion, String appVersion){
		int compareAppVersion = -2;
		try {
			String validAppVersion = extractNumericToThreeVersion(complareVersion);
			String curAppVersion = extractNumericToThreeVersion(appVersion);
			DebugLog.log("extracted Check APP version: "+validAppVersion);
			DebugLog.log("extracted current APP version: "+curAppVersion);
			if (!validAppVersion.equals("") && !curAppVersion.equals("")) {
				String tValidAppVersion = validAppVersion.replace(".", "0");
				String tCurAppVersion = curAppVersion.replace(".", "0");
				int complareVersionInt = Integer.valueOf(tValidAppVersion).intValue();
				int curAppVersionInt = Integer.valueOf(tCurAppVersion).intValue();
				if (curAppVersionInt < complareVersionInt) {
					compareAppVersion = -1;
				}else if(curAppVersionInt > complareVersionInt){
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
						result+="0";
					}
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}
		}
		return result;
	}
	public static int compareNASFWversion(String complareFW, String nasFW){
		int compareNas = -2;
		try {
			String validNAS = extractNumericNASFirmwareVersion(complareFW);
			String nasVersion = extractNumericNASFirmwareVersion(nasFW);
			DebugLog.log("extracted Check FW: "+validNAS);
			DebugLog.log("extracted Nas FW: "+nasVersion);
			if (!validNAS.equals("") && !nasVersion.equals("")) {
				String tVnas = validNAS.replace(".", "0");
				String tVnasFw = nasVersion.replace(".", "0");
				int vnas = Integer.valueOf(tVnas).intValue();
				int vnasFw = Integer.valueOf(tVnasFw).intValue();
				if (vnasFw < vnas) {
					compareNas = -1;
				}else if(vnasFw > vnas){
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
