package com.zendavel.common.qtshttpapi.util;

import android.content.Context;
import android.os.Build;

public class CommandHelper {
	/** User-Agent of the app's requests: "package/version (Android release; model)", "" without a context. */
	public static String getAPPUserAgentName(Context context) {
		if (context == null) return "";
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// unknown version: the name goes without it
		}
		// Without a version the slash stays, e.g. "pkg/ (Android 9; model)".
		return context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}
}
