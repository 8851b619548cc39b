/*
 * Turns a list of Server objects into rows for an Android list view, using one of three display
 * modes fixed at construction. Callers pass the list in through resetServerList, and getCount and
 * getItem read that same list. getView inflates a row or reuses one, then hands it to
 * fillConvertView, which writes the server's name, host, user name and model icon into it. The
 * mode decides whether the user name is hidden and whether an edit button is shown and wired to
 * the listener given to the constructor. Optional focus and background resource ids apply to every
 * row filled after they are set.
 */
package com.lanmetro.base.wrapper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetro.base.wrapper.R;
import com.zendavel.common.qtshttpapi.util.QNAPCommonResource;
import com.zendavel.common.qtshttpapi.loginmanager.Server;

import java.util.ArrayList;

public class QBW_ServerListAdapter extends BaseAdapter
{
	/**
	 * MODE_COUNT is not a display mode; it is the exclusive upper bound the constructor checks
	 * modes against.
	 */
	public static final int MODE_NORMAL    = 0;
	public static final int MODE_EDIT      = 1;
	public static final int MODE_AUTO_SCAN = 2;
	public static final int MODE_COUNT     = 3;

	private int         mMode              = MODE_NORMAL;
	private ArrayList<Server> mServerList        = null;
	private View.OnClickListener  mEditServerListener   = null;
	private LayoutInflater        mInflater             = null;
	/**
	 * -1 means unset, and fillConvertView applies these only when they are above -1. The setters
	 * ignore -1 or lower, so once set these values cannot be cleared.
	 */
	private int         mNextFocusRightId  = -1;
	private int         mBackgroundColorId = -1;

	public QBW_ServerListAdapter( Context context, int mode )
	{
		super();

		// An out-of-range mode falls back to MODE_NORMAL, so 3 and -1 both become 0.
		if( mode < MODE_NORMAL || mode >= MODE_COUNT )
		{
			mode = MODE_NORMAL;
		}

		mMode = mode;

		mInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	public QBW_ServerListAdapter( Context context, int mode, View.OnClickListener editServerlistener )
	{
		this( context, mode );

		mEditServerListener = editServerlistener;
	}

	public void setNextFocusRightId( int nextFocusRightId )
	{
		if( nextFocusRightId > -1 )
		{
			mNextFocusRightId = nextFocusRightId;
		}
	}

	public void setBackgroundColorId( int backgroundColorId )
	{
		if( backgroundColorId > -1 )
		{
			mBackgroundColorId = backgroundColorId;
		}
	}

	public void resetServerList( ArrayList<Server> serverList, boolean updateNow )
	{
		// The caller's list object itself is kept, so later changes to it show up in getCount and
		// getItem. With updateNow false, the view refreshes only when notifyDataSetChanged is
		// called elsewhere.
		mServerList = serverList;

		if( updateNow )
		{
			notifyDataSetChanged();
		}
	}

	public int getCount()
	{
		return null == mServerList?0:mServerList.size();
	}

	public Object getItem(int position)
	{
		// An out-of-range position gives null instead of throwing; with 5 servers, position 5
		// returns null.
		return position >= 0 && position < getCount()?mServerList.get( position ):null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = null;
		Server server = (Server)getItem( position );
		// When there is no server at this position, null is returned and no row is inflated.
		if( null == server )
		{
			return v;
		}

		if( null == convertView )
		{
			// Inflated with attachToRoot false because the list view attaches the row itself.
			convertView = mInflater.inflate( R.layout.qbu_list_item_server, parent, false );
		}

		if( fillConvertView( convertView, server ) )
		{
			v = convertView;
		}

		return v;
	}

	private boolean fillConvertView( View convertView, Server server )
	{
		boolean result = false;

		if( null != convertView && null != server )
		{
			result = true;
			TextView tv = null;

			// set server name
			tv = (TextView) convertView.findViewById( R.id.IDTV_SERVER_NAME );
			if( null != tv )
			{
				tv.setText( server.getName() );
			}

			tv = (TextView)convertView.findViewById( R.id.IDTV_HOST_IP );
			if( null != tv )
			{
				tv.setText( server.getHost() );
			}

			tv = (TextView)convertView.findViewById( R.id.IDTV_USER_NAME );
			if( null != tv )
			{
				tv.setText( server.getUsername() );
				// Visibility is set in both directions, so a reused row never keeps a state left
				// by an earlier fill.
				tv.setVisibility( MODE_AUTO_SCAN == mMode ? View.GONE : View.VISIBLE );
			}

			View v = convertView.findViewById( R.id.IDRELATIVELAYOUT_EDIT_CONTAINER );
			if( null != v )
			{
				v.setVisibility( MODE_EDIT == mMode ? View.VISIBLE : View.GONE );
			}

			if( MODE_EDIT == mMode )
			{
				v = convertView.findViewById( R.id.IDIV_EDIT_SERVER );
				if( null != v )
				{
					v.setOnClickListener( mEditServerListener );
					// The server is stored as the edit button's tag, so the one shared listener
					// can read back which row's server was tapped.
					v.setTag( server );
				}
			}

			// Set model type icon for server.
			ImageView iv = (ImageView)convertView.findViewById( R.id.IDIV_SERVER_ICON );
			if( null != iv )
			{
				// If the model name maps to the unknown-device image, the display model name is
				// tried next. Its result is used even if it is also the unknown image.
				int imageResId = QNAPCommonResource.getImageIdFromModelName( server.getModelName() );
				if( R.drawable.ic_nas_unknown == imageResId )
				{
					imageResId = QNAPCommonResource.getImageIdFromModelName( server.getDisplayModelName() );
				}

				iv.setImageResource( imageResId );
			}

			if( mNextFocusRightId > -1 )
			{
				convertView.findViewById( R.id.IDLL_SERVER_ITEM ).setNextFocusRightId( mNextFocusRightId );
			}

			if( mBackgroundColorId > -1 )
			{
				LinearLayout llServerItem = (LinearLayout)convertView.findViewById( R.id.IDLL_SERVER_ITEM );
				if( null != llServerItem )
				{
					llServerItem.setBackgroundResource( mBackgroundColorId );
				}
			}
		}

		return result;
	}

}
