/*
 * SimpleAdapter that binds map data into rows, then switches each row between an icon mode and a
 * text mode. A row whose position falls inside the icon list shows its icon and a caption, and
 * hides both descriptors. Any other row hides the icon area and shows the descriptors. Every row
 * gets the same click listener and a holder tag with its position.
 */
package com.zendavel.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zendavel.common.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QBU_CustomizedSimpleAdapter extends SimpleAdapter
{
	/**
	 * One listener shared by every row; the listener reads the row's tag to tell which row was
	 * clicked.
	 */
	private View.OnClickListener selectConnectOnItemClick = null;
	/**
	 * -1 means no text style; only a positive resource id is applied.
	 */
	private int				textResID 		= -1;
	private Context			context			= null;
	/**
	 * Icon resource ids indexed by row position; an empty list puts every row in text mode.
	 */
	private ArrayList<Integer>		arrayItemIconList = new ArrayList<Integer>();
	
	public QBU_CustomizedSimpleAdapter(Context context, List<? extends Map<String, ?>> data, List<Integer> iconIds, int resource,
			String[] from, int[] to)
	{
		super(context, data, resource, from, to);
		this.context = context;
		arrayItemIconList.clear();
		if(iconIds != null && iconIds.size() > 0)
			arrayItemIconList.addAll(iconIds);
	}
	
	public QBU_CustomizedSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to)
	{
		super(context, data, resource, from, to);
		this.context = context;
		arrayItemIconList.clear();
	}
	
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// The superclass maps each "from" key to its "to" view, so the descriptor texts are filled
		// before the mode is chosen.
		View returnView = super.getView(position, convertView, parent);
		if(returnView != null)
		{
			returnView.setOnClickListener(selectConnectOnItemClick);
			// A new holder is set on each call, so the tag always carries the current position
			// even on recycled rows.
			QBU_UtilViewHolder holder = new QBU_UtilViewHolder();
			holder.position = position;
			returnView.setTag(holder);
			TextView textView_MasterDescriptor = ((TextView)returnView.findViewById(R.id.textView_MasterDescriptor));
			TextView textView_SlaveDescriptor = ((TextView)returnView.findViewById(R.id.textView_SlaveDescriptor));
			ImageView imageView_Icon = ((ImageView)returnView.findViewById(R.id.imageview_Icon));
			TextView textView_IconDescriptor = ((TextView)returnView.findViewById(R.id.textView_IconDescriptor));
			LinearLayout linearLayout_Icon = (LinearLayout)returnView.findViewById(R.id.linearlayout_Icon);
			if(textResID > 0)
			{
				if(textView_MasterDescriptor != null)
					textView_MasterDescriptor.setTextAppearance(context, textResID);
				if(textView_SlaveDescriptor != null)
					textView_SlaveDescriptor.setTextAppearance(context, textResID);
			}
			// With 3 icons, positions 0 to 2 use icon mode and position 3 onward uses text mode.
			if(arrayItemIconList != null && position < arrayItemIconList.size())
			{
				if(linearLayout_Icon != null)	
					linearLayout_Icon.setVisibility(View.VISIBLE);
				if(imageView_Icon != null)
					imageView_Icon.setBackgroundResource(arrayItemIconList.get(position));
				if(textView_IconDescriptor != null)
					textView_IconDescriptor.setText(textView_MasterDescriptor.getText());
				if(textView_SlaveDescriptor != null)
					textView_SlaveDescriptor.setVisibility(View.GONE);
				if(textView_MasterDescriptor != null)
					textView_MasterDescriptor.setVisibility(View.GONE);
			}
			else
			{
				// Visibility is set in both branches because a recycled row may still carry the
				// other mode's state.
				if(linearLayout_Icon != null)	
					linearLayout_Icon.setVisibility(View.GONE);
				if(textView_MasterDescriptor != null)
					textView_MasterDescriptor.setVisibility(View.VISIBLE);
				// The secondary line is shown only when its bound text is non-empty.
				if(textView_SlaveDescriptor != null)
					if(!textView_SlaveDescriptor.getText().equals("")){
						textView_SlaveDescriptor.setVisibility(View.VISIBLE);
					}
					else{
					    textView_SlaveDescriptor.setVisibility(View.GONE);
					}
			}
		}
		return returnView;
	}
	
	public void setClickListener(View.OnClickListener clickListener)
	{
		// Only rows built after this call receive the listener, so set it before the list is
		// shown.
		selectConnectOnItemClick = clickListener;
	}
	
	public void setTextAppearance(int resid)
	{
		// Like the listener, this affects only rows built afterwards.
		textResID = resid;
	}
}
