/*
 * Hides the soft keyboard that belongs to a given window token.
 */
package com.zendavel.common.util;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

/** UI helpers; the version comparisons are QCL_FirmwareParserUtil's. */
public class HelperUtil extends QCL_FirmwareParserUtil {
	public static void hideSoftInput(Context context, IBinder windowToken) {
		// getSystemService can return null, so the call below is guarded and then does nothing.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.hideSoftInputFromWindow(windowToken, 0);
	}
}
