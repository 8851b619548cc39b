/*
 * Pairs a position number with a CheckBox reference in public fields.
 */
package com.zendavel.common.util;

import android.widget.CheckBox;

public class UtilViewHolder {
	public int position;
	public CheckBox cBox;
}
