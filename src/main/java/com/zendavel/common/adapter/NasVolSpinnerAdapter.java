/*
 * Spinner adapter that shows a list of NAS volumes, one row per volume, with its name and free
 * size. The adapter holds the caller's list directly, so rows follow any changes the caller makes
 * to it once the spinner is refreshed.
 */
package com.zendavel.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendavel.common.R;
import com.zendavel.mobile.oceanktv.utils.installcheck.NASVolume;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class NasVolSpinnerAdapter extends BaseAdapter {

	private ArrayList<NASVolume> mVolumeRow = null;
	private Context mContext = null;
	
	public NasVolSpinnerAdapter(Context context, ArrayList<NASVolume> volumeRows) {
		mVolumeRow = volumeRows;
		mContext = context;
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, so the spinner shows zero rows.
		return (mVolumeRow != null? mVolumeRow.size():0);
	}

	@Override
	public Object getItem(int position) {
		return mVolumeRow.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are stable only while the list order stays the
		// same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only a new row is inflated, with no parent attached.
		if (null == convertView) {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			convertView = layoutInflater.inflate(R.layout.nas_volume_spinner_item_row, null);
		}
		TextView volNameTextView = (TextView) convertView.findViewById(R.id.volumeTextView);
		// The ternary binds before the concatenation, so an empty name shows just "Default" with
		// no size, while name "Vol1" and free size "12" show "Vol1 12" followed by the gb_txt
		// string.
		volNameTextView.setText(TextUtils.isEmpty(mVolumeRow.get(position).getVolume_name())?"Default":mVolumeRow.get(position).getVolume_name() + " " + mVolumeRow.get(position).getFree_size()+mContext.getString(R.string.gb_txt));
		return convertView;
	}
	
	private String getVolSizeInGB(String freesize_bytes)
	{
		String volSize;
		DecimalFormat df = new DecimalFormat ("0.00");
		double volSize_d = Double.valueOf(freesize_bytes) / (1024 * 1024 * 1024);
		if(volSize_d < 1)
		{
			volSize_d *= 1024;
			volSize = df.format(volSize_d) +mContext.getString(R.string.mb_txt);
		}
		else
		{
			volSize = df.format(volSize_d) +mContext.getString(R.string.gb_txt);
		}
		volSize = mContext.getString(R.string.free_txt)+volSize + ")";		
		
		return volSize;
	}

}
