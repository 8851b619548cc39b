/*
 * Row tag holding the adapter position and an optional checkbox.
 */
package com.zendavel.common.adapter;

import android.widget.CheckBox;

public class QBU_UtilViewHolder
{
	public int position;
	public CheckBox cBox;
}
