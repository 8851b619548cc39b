/*
 * Chooses and identifies IMediaPlayer implementations and reports whether a file extension is
 * playable by each one. getMediaPlayer builds the platform-backed player for type 1 or any unknown
 * type, and the core-player adapter for type 2; getPlayerType maps an instance back to its
 * constant, with NONE for anything else. checkSupportFormat matches the extension
 * case-insensitively against the list for that player type, and adds platform-version checks for
 * some formats.
 */
package com.zendavel.common.player;

import android.content.Context;

import com.zendavel.common.util.HelperUtil;

public class QMediaPlayerFactory
{
    public static int MEDIAPLAYER_TYPE_NONE = 0;	
    public static int MEDIAPLAYER_TYPE_ANDROID = 1;
    public static int MEDIAPLAYER_TYPE_OPLAYER = 2;
    
    /**
     * Extensions are listed without a leading dot; aac, flac and mkv also need a minimum platform
     * version for this player.
     */
    private static final String[] ANDROID_MEDIAPLAYER_SUPPORT_FORMAT = {"mp3","mp4", "m4a", "aac", "3gp", "flac", "xmf", "mxmf", "rtttl", "rtx", "imy", "ogg", "mkv", "wav", "ota", "mid"};
    
    private static final String[] OPLAYER_SUPPORT_FORMAT = {"aac", "flac", "au", "aiff", "aif", "ogg", "m4a", "ape"};
    
	public static IMediaPlayer getMediaPlayer(Context context, int type)
	{
		// Unknown types fall back to the platform-backed player, so this never returns null.
		if(type == MEDIAPLAYER_TYPE_ANDROID)
			return new AndroidMediaPlayerImpl();
		else if(type == MEDIAPLAYER_TYPE_OPLAYER)
			return new OplayerMediaPlayerImpl(context);
		else
			return new AndroidMediaPlayerImpl();
	}
	
	public static int getPlayerType(IMediaPlayer player)
	{
		int type = QMediaPlayerFactory.MEDIAPLAYER_TYPE_NONE;
		if(player instanceof AndroidMediaPlayerImpl)
		{
			type = MEDIAPLAYER_TYPE_ANDROID;
		}
		else if(player instanceof OplayerMediaPlayerImpl)
		{
			type = MEDIAPLAYER_TYPE_OPLAYER;
		}
				
		return type;
	}
	
	/**
	 * A null extension matches no entry, and an unknown playerType checks no list; both give
	 * false.
	 */
	public static boolean checkSupportFormat(int playerType, String extension)
	{
		boolean supportFormat = false;
		if(playerType == MEDIAPLAYER_TYPE_ANDROID)
		{
			for(int i=0;i<ANDROID_MEDIAPLAYER_SUPPORT_FORMAT.length;i++)
			{
				// E.g. "FLAC" matches "flac" but is rejected before Honeycomb MR1; the loop stops
				// at the first match either way.
				if(ANDROID_MEDIAPLAYER_SUPPORT_FORMAT[i].equalsIgnoreCase(extension))
				{
					boolean buildVersionSupport = false;
					if(extension.equalsIgnoreCase("aac") || extension.equalsIgnoreCase("flac"))
					{
						if(HelperUtil.isHoneycombMR1OrLater())
						{
							buildVersionSupport = true;
						}
					}
                    else if(extension.equalsIgnoreCase("mkv"))
                    {
                        if(HelperUtil.isICSOrLater())
                        {
                            buildVersionSupport = true;
                        }
                    }
					else 
					{
						buildVersionSupport = true;
					}

					if(buildVersionSupport)
					{
						supportFormat = true;
					}
						
					break;
				}	
			}
		}
		else if(playerType == MEDIAPLAYER_TYPE_OPLAYER)
		{
			for(int i=0;i<OPLAYER_SUPPORT_FORMAT.length;i++)
			{
				if(OPLAYER_SUPPORT_FORMAT[i].equalsIgnoreCase(extension))
				{
					// No version limits apply to this list, so any match counts as supported.
					boolean buildVersionSupport = true;
					
					if(buildVersionSupport)
					{
						supportFormat = true;
					}
					
					break;
				}	
			}			
		}

		return supportFormat;
	}
}
