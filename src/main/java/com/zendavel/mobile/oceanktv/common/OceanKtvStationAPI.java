/*
 * Gives the app's screens blocking calls against a NAS music service through the shared
 * ResultController. It covers library and search lists, playlist and favourite editing, remote and
 * renderer playback control, cover and file download, and the login that builds a session. Most
 * public calls follow one shape: reset mRet, check connectivity (optionally posting a no-network
 * toast through mHandler), acquire a session for the static mServer from the SessionManager
 * singleton, send the request with mCommandResultController, append the "GetFileList" rows to the
 * caller's list, then log the elapsed time and return 0 or a negative code. Context, server,
 * handler, session, login info and remote mode are static, so all instances share them and the
 * latest constructor, reset or login wins. login walks the AuthInfo address list, opening a tunnel
 * for cloud-link entries, choosing a port, authenticating, retrying on another port and checking
 * the NAS MAC before saving the connection details on the Server.
 */
package com.zendavel.mobile.oceanktv.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.zendavel.common.boxremotesercer.BoxServerHelper;
import com.zendavel.common.connectivity.TutkTunnelWrapper;
import com.zendavel.common.connectivity.VlinkController;
import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.util.QCL_FirmwareParserUtil;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.AuthInfo;
import com.zendavel.common.qtshttpapi.loginmanager.AuthenticationAPI;
import com.zendavel.common.qtshttpapi.loginmanager.CloudLinkInfoManager;
import com.zendavel.common.qtshttpapi.loginmanager.DomainIPList;
import com.zendavel.common.qtshttpapi.loginmanager.IPInfoItem;
import com.zendavel.common.qtshttpapi.loginmanager.LoginStatusListener;
import com.zendavel.common.qtshttpapi.loginmanager.NASControlInfo;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.ServerController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.loginmanager.SessionManager;
import com.zendavel.common.qtshttpapi.loginmanager.VlinkHelper;
import com.zendavel.common.qtshttpapi.loginmanager.VlinkInfoConfiguration;
import com.zendavel.common.qtshttpapi.musicstation.AuthLoginResultInfo;
import com.zendavel.common.qtshttpapi.musicstation.DmcPlayerStatus;
import com.zendavel.common.qtshttpapi.musicstation.DmcPlayersList;
import com.zendavel.common.qtshttpapi.musicstation.MusicRemotePlaybackStatus;
import com.zendavel.common.qtshttpapi.musicstation.PlaylistConfig;
import com.zendavel.common.qtshttpapi.musicstation.PlaylistResultInfo;
import com.zendavel.common.qtshttpapi.musicstation.QTSHttpMusicAPIResult;
import com.zendavel.common.qtshttpapi.musicstation.RenderDeviceInfo;
import com.zendavel.common.qtshttpapi.musicstation.ResultController;
import com.zendavel.common.qtshttpapi.musicstation.StationServiceInfo;
import com.zendavel.common.qtshttpapi.musicstation.SystemAuthLoginResultInfo;
import com.zendavel.common.qtshttpapi.musicstation.SystemInfoReq;
import com.zendavel.common.qtshttpapi.util.NetworkCheck;
import com.zendavel.common.qtshttpapi.util.PercentageListener;
import com.zendavel.common.util.HelperUtil;
import com.zendavel.mobile.oceanktv.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class OceanKtvStationAPI implements AuthenticationAPI {
	/**
	 * Shared by all instances: each constructor overwrites it and reset() clears it, so network
	 * checks, toasts and Vlink lookups use whichever context was set last.
	 */
	private static Context mContext = null;
	/**
	 * Server that every routine request acquires its session for; only the two-argument
	 * constructor sets it and reset() nulls it, so a one-argument instance reuses the server an
	 * earlier instance set.
	 */
	private static Server mServer = null;
	/**
	 * While false, rows whose FileType is "radio" are dropped by getRandomPlayistSongs and, when
	 * asked, by getSpecificPlaylist; setMusicRemoteMode is the only writer.
	 */
	private static boolean mIsMusicRemoteMode = false;
	/**
	 * Latest authentication reply, written by login on each reply that carries data and by
	 * updateAuthLoginResultInfo; canMusicRemote, canPublicPlaylistManager, getAppVersion and
	 * checkAppVersion read it.
	 */
	private static AuthLoginResultInfo mAuthLoginResultInfo = null;
	/**
	 * Login method codes; login assigns only METHOD_HOST, METHOD_TUTK_TUNNEL or
	 * METHOD_TUTK_TUNNEL_RETRY to the session, and an address item whose connect type equals
	 * METHOD_TUTK_TUNNEL is treated as a tunnel retry.
	 */
	public final static int METHOD_NONE = -1;
	public final static int METHOD_HOST = 0;
	public final static int METHOD_LOCAL = 1;
	public final static int METHOD_MYCLOUDNAS = 2;
	public final static int METHOD_DDNS = 3;
	public final static int METHOD_EXTERNAL = 4;
	public final static int METHOD_TUTK_TUNNEL = 5;
	public final static int METHOD_TUTK_TUNNEL_RETRY = 6;

	public static final String SEARCH_ALL = "all";
	public static final String SEARCH_NAME = "name";
	public static final String SEARCH_ARTIST = "artist";
	public static final String SEARCH_ALBUM = "album";

	/**
	 * Loopback address that login substitutes for "cloudlink" entries; the tunnel maps the NAS
	 * port to server.getMappedLocalPort() on it, and login picks longer timeouts and skips the
	 * port retry when the address equals it.
	 */
	public static final String TUTK_TUNNEL_HOST = "127.0.0.1";
	/**
	 * Lower-case marker looked for in the server host, then its mycloudnas name; the first name
	 * that contains it becomes the Vlink host name in login, the port helpers and
	 * updateServerInternalExternalPortInfo.
	 */
	public static final String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";

	/**
	 * Type selectors for the list calls: 1 to 4 pick random lists, 1 to 6 pick the paged library
	 * lists, 1, 2, 3 and 5 pick detail lists, and 8 to 10 pick user, public or combined playlists.
	 * Any value a call does not handle only logs an error, and the call then returns -1.
	 */
	public static final int LIST_MODE_NONE = 0;
	public static final int LIST_MODE_ARTIST = 1;
	public static final int LIST_MODE_ALBUM = 2;
	public static final int LIST_MODE_GENRE = 3;
	public static final int LIST_MODE_SONG = 4;
	public static final int LIST_MODE_FOLDER = 5;
	public static final int LIST_MODE_RECENT_NEW = 6;
	public static final int LIST_MODE_MY_FAVORITE = 7;
	public static final int LIST_MODE_PLAYLIST_USER = 8;
	public static final int LIST_MODE_PLAYLIST_PUBLIC = 9;
	public static final int LIST_MODE_PLAYLIST_COMBINE = 10;

	private final static String SSLOFF_WEB_NUMBER = "80";
	private final static String SSLON_WEB_NUMBER = "8081";

	private final static String SSLOFF_NUMBER = "8080";
	private final static String SSLON_NUMBER = "443";
	/**
	 * The process-wide ResultController, initialised by both constructors; every call that uses it
	 * returns -9, or sets error 82, when it is null.
	 */
	private ResultController mController = null;

	/**
	 * Created on the first constructor call and bound to the looper of the thread that called it.
	 * It posts the no-network toast, and pending posts are removed once the network is back.
	 */
	private static Handler mHandler = null;
	/**
	 * Session saved by a successful login; getImagePathUri also writes it.
	 */
	private static Session mSession = null;
	/**
	 * Result of the latest call on this instance: 0 for success and -1 as the default failure,
	 * with -5, -6, -9 and -15 returned in the cases each method checks.
	 */
	private int mRet = 0;
	/**
	 * Row total from the last paged or detail query; getMusicListTotalSize and
	 * getSpecificListTotalSize both return this one field, so they report whichever call ran last.
	 */
	private int mTotalSize = 0;
	/**
	 * Set per type by getSpecificList: true for artist and album detail lists, which are then
	 * sorted by track number, and false for genre and folder.
	 */
	private boolean mSortByTrack = false;
	/**
	 * Service id that isLoginErrorCase matches, ignoring case, in the system info service list to
	 * read the installed and enabled flags.
	 */
	private static final String MUSIC_STATION_ID = "musicStation";

	/**
	 * Error and cancel context passed with every routine request. login, the enable calls and the
	 * port helpers use the controller their caller passes.
	 */
	private CommandResultController mCommandResultController = new CommandResultController();
	/**
	 * Kept apart from mCommandResultController so cancelGetFileFromServer cancels only the
	 * transfer; getFileFromServer replaces it with a fresh one on each call.
	 */
	private CommandResultController mGetFileResultController = new CommandResultController();

	private NetworkStatusListener mNetworkStatusListener = new NetworkStatusListener();
	private Thread mNetworkStatusThread = null;

	/**
	 * Shows the no-network toast with the shared mContext on the handler's thread;
	 * checkNetworkAvailable removes pending posts of it once the network is available again.
	 */
	final Runnable mUpdateNetworkResults = new Runnable() {
		public void run() {
			Toast.makeText(mContext, R.string.no_network, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Each call interrupts the previous posting thread, if there is one, then starts a new thread
	 * that posts mUpdateNetworkResults to mHandler. The resID and duration arguments do not change
	 * the toast, which always shows R.string.no_network with Toast.LENGTH_LONG.
	 */
	class NetworkStatusListener implements StatusListener {
		@Override
		public void sendInformation(final int resID, int duration) {
			if (mNetworkStatusThread != null) {
				mNetworkStatusThread.interrupt();
			}
			mNetworkStatusThread = new Thread() {
				public void run() {
					if (mHandler != null) {
						mHandler.post(mUpdateNetworkResults);
					}
				}
			};
			mNetworkStatusThread.start();
		}
	}

	/**
	 * Sets the shared context and initialises the ResultController singleton with it. mServer
	 * keeps whatever an earlier instance set, so requests made by this instance go to that server.
	 */
	public OceanKtvStationAPI(Context context) {
		mContext = context;
		mController = ResultController.getInstance();
		mController.init(mContext);
		// Creating a Handler throws when the calling thread has no Looper; the exception is only
		// logged and mHandler stays null, so no toast can be shown until a constructor runs on a
		// looper thread.
		try {
			if (mHandler == null) {
				mHandler = new Handler();
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
	}

	/**
	 * Like the one-argument constructor, but it also replaces the shared mServer, which switches
	 * every existing instance's requests to this server.
	 */
	public OceanKtvStationAPI(Context context, Server server) {
		DebugLog.log("context: " + context + " server: " + server);
		mContext = context;
		mServer = server;
		mController = ResultController.getInstance();
		mController.init(context);
		try {
		    if (mHandler == null) {
		    	mHandler = new Handler();
		    }
		} catch (Exception e) {
	        DebugLog.log(e);
		}
	}

	/**
	 * Clears the shared context and server for all instances; calls made afterwards pass these
	 * nulls on to the network check and the session lookup.
	 */
	public void reset() {
		DebugLog.log("reset()");
		mContext = null;
		mServer = null;
	}

	/**
	 * Fills the caller's DomainIPList from the controller's hostname and external-IP query. Unlike
	 * the other calls it does no network check and returns 0 even when nothing comes back, so -9
	 * (no controller) is its only failure code.
	 */
	public int getDomainIPList(DomainIPList listDomainIP) {
		mRet = 0;
		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = mController.getHostnameAndExternalIpAddress(session, mCommandResultController);

			if (result != null && result.getResultData() != null)
				listDomainIP.setDomainIPList((DomainIPList) result.getResultData());
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("getDomainIPList() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	private void fillInfoToList(HashMap<String, Object> item) {
		return;
	}

	/**
	 * Appends count random artists, albums, genres or songs, as chosen by type, to list. It checks
	 * the network with showToast false, so an offline device gets -1 without a toast. It returns 0
	 * as soon as result data arrives, even with zero rows, and -9 without a controller.
	 */
	public int getRandomList(ArrayList<HashMap<String, Object>> list, int type, int count) {
		mRet = -1;

		if (!checkNetworkAvailable(false)) {
			return mRet;
		}
		long starttime = System.currentTimeMillis();

		if (mController != null) {
			// Every request targets the server in the static mServer, whichever instance makes it,
			// and reports errors through the shared mCommandResultController.
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = null;

			switch (type) {
				case LIST_MODE_ARTIST:
					result = mController.getRandomArtists(session, mCommandResultController, count);
					break;
				case LIST_MODE_ALBUM:
					result = mController.getRandomAlbums(session, mCommandResultController, count);
					break;
				case LIST_MODE_GENRE:
					result = mController.getRandomGenre(session, mCommandResultController, count);
					break;
				case LIST_MODE_SONG:
					result = mController.getRandomSongList(session, mCommandResultController, count);
					break;
				default:
					DebugLog.logE("Get random list" + "invalid type mode");
					break;
			}

			// Replies arrive as a map whose "GetFileList" entry is an array of row maps; rows are
			// appended after whatever the caller's list already holds, never replacing it.
			if (result != null && result.getResultData() != null) {
				HashMap<String, Object> hashMap = (HashMap<String, Object>) result.getResultData();
				HashMap<String, Object>[] files = (HashMap<String, Object>[]) hashMap.get("GetFileList");

				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						fillInfoToList(files[i]);
						list.add(files[i]);
					}
				}
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("getRandomList() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Same as the three-argument form, but it shows the no-network toast and passes a request
	 * timeout: any negative timeout becomes 120000 ms, while 0 or a positive value is passed as
	 * given.
	 */
	public int getRandomList(ArrayList<HashMap<String, Object>> list, int type, int count, int timeout) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			return mRet;
		}
		long starttime = System.currentTimeMillis();

		if (timeout < 0)
			timeout = 120000;

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = null;

			switch (type) {
			case LIST_MODE_ARTIST:
				result = mController.getRandomArtists(session, mCommandResultController, count, timeout);
				break;
			case LIST_MODE_ALBUM:
				result = mController.getRandomAlbums(session, mCommandResultController, count, timeout);
				break;
			case LIST_MODE_GENRE:
				result = mController.getRandomGenre(session, mCommandResultController, count, timeout);
				break;
			case LIST_MODE_SONG:
				result = mController.getRandomSongList(session, mCommandResultController, count, timeout);
				break;
			default:
				DebugLog.logE("Get random list" + "invalid type mode");
				break;
			}

			if (result != null && result.getResultData() != null) {
				HashMap<String, Object> hashMap = (HashMap<String, Object>) result.getResultData();
				HashMap<String, Object>[] files = (HashMap<String, Object>[]) hashMap.get("GetFileList");

				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						fillInfoToList(files[i]);
						list.add(files[i]);
					}
				}
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("getRandomList() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Appends songs that match keyword, forwarding type to the controller's search unchanged;
	 * returns -1 when offline or when no data comes back, and 0 otherwise.
	 */
	public int getSearchSongList(ArrayList<HashMap<String, Object>> list, String keyword, String type) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			return mRet;
		}
		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = mController.getSearchSongList(session, mCommandResultController, keyword, type);

			if (result != null && result.getResultData() != null) {
				HashMap<String, Object> hashMap = (HashMap<String, Object>) result.getResultData();
				HashMap<String, Object>[] files = (HashMap<String, Object>[]) hashMap.get("GetFileList");


				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						fillInfoToList(files[i]);
						list.add(files[i]);
					}
				}
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("getSearchSongList() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Returns the total left by whichever ran last of getMusicList, getSpecificList,
	 * getSpecificPlaylist and getMyFavorite, because all four write mTotalSize.
	 */
	public int getMusicListTotalSize() {
		return mTotalSize;
	}

	/**
	 * Loads one page of count rows starting at startIndex for the library list chosen by type.
	 * Offline it returns -5 rather than -1. mTotalSize is reset to 0 first, so a failed call never
	 * reports the previous total.
	 */
	public int getMusicList(ArrayList<HashMap<String, Object>> list, int type, int count, int startIndex) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			mRet = -5;
			return mRet;
		}
		long starttime = System.currentTimeMillis();
		mTotalSize = 0;

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = null;

			switch (type) {
				case LIST_MODE_ARTIST:
					result = mController.getArtistList(session, mCommandResultController, count, startIndex);
					break;
				case LIST_MODE_ALBUM:
					result = mController.getAlbumList(session, mCommandResultController, count, startIndex);
					break;
				case LIST_MODE_GENRE:
					result = mController.getGenreList(session, mCommandResultController, count, startIndex);
					break;
				case LIST_MODE_SONG:
					result = mController.getSongList(session, mCommandResultController, count, startIndex);
					break;
				case LIST_MODE_FOLDER:
					result = mController.getFolderList(session, mCommandResultController, count, startIndex);
					break;
				case LIST_MODE_RECENT_NEW:
					result = mController.getRecentNewList(session, mCommandResultController, count, startIndex);
					break;
				default:
					DebugLog.logE("Get music list" + "invalid type mode");
					break;
			}

			if (result != null && result.getResultData() != null) {
				HashMap<String, Object>[] files = (HashMap<String, Object>[]) ((HashMap<String, Object>) result.getResultData()).get("GetFileList");

				if (files != null) {
					// The full total comes in the first row's TotalCounts string. For example, a
					// 50-row page from a library of 1234 songs leaves mTotalSize at 1234 while
					// list grows by 50; a missing or empty value leaves it at 0.
					if (files.length > 0 &&
							files[0].get("TotalCounts") != null &&
							!files[0].get("TotalCounts").equals("")) {

						mTotalSize = Integer.parseInt((String) files[0].get("TotalCounts"));
					}

					for (int i = 0; i < files.length; i++) {
						fillInfoToList(files[i]);
						list.add(files[i]);
					}
				}
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("getMusicList() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	public int getSpecificListTotalSize() {
		return mTotalSize;
	}

	/**
	 * Loads the songs under one artist, album, genre or folder identified by linkId, paged by
	 * count and startIndex. Offline it returns -5, and mTotalSize is reset to 0 before the
	 * request.
	 */
	public int getSpecificList(ArrayList<HashMap<String, Object>> list, String linkId, int type, int count, int startIndex) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			mRet = -5;
			return mRet;
		}
		long starttime = System.currentTimeMillis();
		mTotalSize = 0;

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = null;

			// Artist and album detail lists are marked for track-number sorting, while genre and
			// folder lists keep the server's order. An unknown type sends no request, so the flag
			// left from an earlier call is never used.
			switch (type) {
				case LIST_MODE_ARTIST:
					mSortByTrack = true;
					result = mController.getArtistDetailInfoList(session, mCommandResultController, linkId, count, startIndex);
					break;
				case LIST_MODE_ALBUM:
					mSortByTrack = true;
					result = mController.getAlbumDetailInfoList(session, mCommandResultController, linkId, count, startIndex);
					break;
				case LIST_MODE_GENRE:
					mSortByTrack = false;
					result = mController.getGenreDetailInfoList(session, mCommandResultController, linkId, count, startIndex);
					break;
				case LIST_MODE_FOLDER:
					mSortByTrack = false;
					result = mController.getFolderDetailInfoList(session, mCommandResultController, linkId, count, startIndex);
					break;
				default:
					DebugLog.logE("Get specific list" + "invalid type mode");
					break;
			}

			if (result != null && result.getResultData() != null) {
				HashMap<String, Object>[] files = (HashMap<String, Object>[]) ((HashMap<String, Object>) result.getResultData()).get("GetFileList");

				if (files != null) {
					if (files.length > 0 &&
							files[0].get("TotalCounts") != null &&
							!files[0].get("TotalCounts").equals("")) {

						mTotalSize = Integer.parseInt((String) files[0].get("TotalCounts"));
					}

					for (int i = 0; i < files.length; i++) {
						fillInfoToList(files[i]);
						list.add(files[i]);
					}

					// The sort covers the caller's whole list, including rows it held before this
					// call, ordered by CommonResource.TrackNumberComparator.
					if (mSortByTrack) {
						Collections.sort(list, new CommonResource.TrackNumberComparator());
					}
				}
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("getPlaylist() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Appends the rows of the server's now-playing queue; returns -1 when offline or when no data
	 * arrives.
	 */
	public int getNowPlayingList(ArrayList<HashMap<String, Object>> list) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			return mRet;
		}

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = mController.getNowPlayingList(session, mCommandResultController);

			if (result != null && result.getResultData() != null) {
				HashMap<String, Object>[] files = (HashMap<String, Object>[]) ((HashMap<String, Object>) result.getResultData()).get("GetFileList");

				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						fillInfoToList(files[i]);
						list.add(files[i]);
					}
				}
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("getNowPlayingList() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Appends the songs of a random playlist from the server, filtering radio entries by remote
	 * mode as below.
	 */
	public int getRandomPlayistSongs(ArrayList<HashMap<String, Object>> list) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			return mRet;
		}

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = mController.getRandomPlayListSongs(session, mCommandResultController);

			if (result != null && result.getResultData() != null) {
				HashMap<String, Object>[] files = (HashMap<String, Object>[]) ((HashMap<String, Object>) result.getResultData()).get("GetFileList");

				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						fillInfoToList(files[i]);
						String fileType = (String) files[i].get("FileType");
						// Radio entries are kept only in music remote mode; a row without a
						// FileType value is always kept.
						if (fileType != null && fileType.equals("radio") && !mIsMusicRemoteMode) {
							/* Skip radio stations when not in music remote mode */
						} else {
							list.add(files[i]);
						}
					}
				}
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("getRandomPlaylistSongs() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Lists the playlists themselves for type 8, 9 or 10. The controller takes startIndex before
	 * count here, the reverse of the detail calls, and mTotalSize is left untouched.
	 */
	public int getPlaylist(ArrayList<HashMap<String, Object>> list, int type, int count, int startIndex) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			mRet = -5;
			return mRet;
		}
		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = null;

			switch (type) {
				case LIST_MODE_PLAYLIST_USER:
					result = mController.getUserPlaylist(session, mCommandResultController, startIndex, count);
					break;
				case LIST_MODE_PLAYLIST_PUBLIC:
					result = mController.getPublicPlaylist(session, mCommandResultController, startIndex, count);
					break;
				case LIST_MODE_PLAYLIST_COMBINE:
					result = mController.getPlaylist(session, mCommandResultController, startIndex, count);
					break;
				default:
					DebugLog.logE("Get play list" + "invalid type mode");
					break;
			}

			if (result != null && result.getResultData() != null) {
				HashMap<String, Object>[] files = (HashMap<String, Object>[]) ((HashMap<String, Object>) result.getResultData()).get("GetFileList");

				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						fillInfoToList(files[i]);
						list.add(files[i]);
					}
				}
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("getPlaylist() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Loads the entries of one playlist, chosen by linkId and type. With filterRadioStation true
	 * and remote mode off, radio rows are skipped; with filterRadioStation false every row is
	 * kept.
	 */
	public int getSpecificPlaylist(ArrayList<HashMap<String, Object>> list, String linkId, int type, int count, int startIndex, boolean filterRadioStation) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			mRet = -5;
			return mRet;
		}
		long starttime = System.currentTimeMillis();
		mTotalSize = 0;

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = null;

			switch (type) {
				case LIST_MODE_PLAYLIST_USER:
					result = mController.getUserPlaylistDetail(session, mCommandResultController, linkId, count, startIndex);
					break;
				case LIST_MODE_PLAYLIST_PUBLIC:
					result = mController.getPublicPlaylistDetail(session, mCommandResultController, linkId, count, startIndex);
					break;
				case LIST_MODE_PLAYLIST_COMBINE:
					result = mController.getPlaylistDetail(session, mCommandResultController, linkId, count, startIndex);
					break;
				default:
					DebugLog.logE("Get specific play list" + "invalid type mode");
					break;
			}

			if (result != null && result.getResultData() != null) {
				HashMap<String, Object>[] files = (HashMap<String, Object>[]) ((HashMap<String, Object>) result.getResultData()).get("GetFileList");
				if (files != null) {

					for (int i = 0; i < files.length; i++) {
						fillInfoToList(files[i]);
						String fileType = (String) files[i].get("FileType");
						if (filterRadioStation && fileType != null && fileType.equals("radio") && !mIsMusicRemoteMode) {
							/* skip radio stations when not in music remote mode */
						} else {
							list.add(files[i]);
						}
					}
					// mTotalSize becomes the size of the caller's whole list after appending, not
					// a server total: a list that already holds 10 rows and receives 5 more gives
					// 15.
					mTotalSize = list.size();
				}
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("getSpecificPlaylist() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Appends the user's favourites and sets mTotalSize to the list size after appending.
	 * mTotalSize is not reset first, so a failed call keeps the earlier value.
	 */
	public int getMyFavorite(ArrayList<HashMap<String, Object>> list) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			mRet = -5;
			return mRet;
		}
		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = mController.getMyFavorite(session, mCommandResultController);

			if (result != null && result.getResultData() != null) {
				HashMap<String, Object>[] files = (HashMap<String, Object>[]) ((HashMap<String, Object>) result.getResultData()).get("GetFileList");
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						fillInfoToList(files[i]);
						list.add(files[i]);
					}
					mTotalSize = list.size();
				}
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("getMyFavorite() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Fetches a cover bitmap through the controller, which is given cacheName. There is no network
	 * check and no result code: it returns null without a controller, and OutOfMemoryError or
	 * other exceptions from the controller reach the caller.
	 */
	public Bitmap getAudioCover(String imagePath, boolean largeImage, String cacheName) throws OutOfMemoryError, Exception {
		Bitmap bitmap = null;
		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			bitmap = mController.getAudioCover(session, mCommandResultController, imagePath, largeImage, cacheName);
		}

		long endtime = System.currentTimeMillis();
		DebugLog.log("getAudioCover() time: " + (endtime - starttime) + "ms");
		return bitmap;
	}

	/**
	 * Returns an empty string when there is no controller or when mSession holds no session at the
	 * time of the check.
	 */
	public String getImagePathUri(String imagePath, boolean largeImage) {
		String imageUri = "";
		long starttime = System.currentTimeMillis();
		final Object threadLock = new Object();

		if (mController != null) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					mSession = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
					synchronized (threadLock) {
						threadLock.notifyAll();
					}
				}
			});
			thread.start();

			if (mSession != null) {
				imageUri = mController.getImagePathUri(mSession, mCommandResultController, imagePath, largeImage);
			}
		}

		long endtime = System.currentTimeMillis();
		DebugLog.log("getImagePathUri() time: " + (endtime - starttime) + "ms");
		return imageUri;
	}

	/**
	 * Adds the numeric link ids to a user or public playlist named tempPlaylistName; combined mode
	 * is not handled and returns -1. A null or empty id list sends a null array.
	 */
	public int addPlaylist(String tempPlaylistName, ArrayList<String> listLinkId, int mode) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			return mRet;
		}
		long starttime = System.currentTimeMillis();
		boolean result = false;

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			int[] iLinkList = null;

			if (listLinkId != null && listLinkId.size() > 0) {
				iLinkList = new int[listLinkId.size()];
			}

			if (iLinkList != null) {
				for (int i = 0; i < listLinkId.size(); i++) {
					try {
						// The first id that is not an integer ends the call with -6 before any
						// request; e.g. "12", "x7" returns -6 with nothing sent.
						iLinkList[i] = Integer.parseInt(listLinkId.get(i));
					} catch (Exception e) {
						DebugLog.log(e);
						return -6;
					}
				}
			}

			switch (mode) {
				case LIST_MODE_PLAYLIST_USER:
					result = mController.addToUserPlaylist(session, mCommandResultController, tempPlaylistName, iLinkList);
					break;
				case LIST_MODE_PLAYLIST_PUBLIC:
					result = mController.addToPublicPlaylist(session, mCommandResultController, tempPlaylistName, iLinkList);
					break;
				default:
					DebugLog.logE("Add play list" + "invalid type mode");
					break;
			}

			if (result) {
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("addPlaylist() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Adds file rows to a playlist: user and public modes pass both the name and playlistID, while
	 * combined mode passes only playlistID. A failed call returns -15 when the controller's error
	 * code is 100 and -1 for any other code.
	 */
	public int addPlaylist(String tempPlaylistName, int mode, String playlistID, ArrayList<HashMap<String, Object>> listHashMapFile) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			return mRet;
		}

		long starttime = System.currentTimeMillis();
		boolean result = false;

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);

			switch (mode) {
				case LIST_MODE_PLAYLIST_USER:
					result = mController.addToUserPlaylist(session, mCommandResultController, tempPlaylistName, playlistID, listHashMapFile);
					break;
				case LIST_MODE_PLAYLIST_PUBLIC:
					result = mController.addToPublicPlaylist(session, mCommandResultController, tempPlaylistName, playlistID, listHashMapFile);
					break;
				case LIST_MODE_PLAYLIST_COMBINE:
					PlaylistConfig playlistConfig = new PlaylistConfig();
					playlistConfig.setPlaylistName(tempPlaylistName);
					result = mController.addToPlaylist(session, mCommandResultController, playlistID, listHashMapFile);
					break;
				default:
					DebugLog.logE("Add play list" + "invalid type mode");
					break;
			}

			if (result) {
				mRet = 0;
			} else {
				int errCode = mCommandResultController.getErrorCode();
				if (errCode == 100) {
					mRet = -15;
				}
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("addPlaylist() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Creates a playlist from playlistConfig and fills it. User and public modes pass the name
	 * with an empty id. Combined mode first calls newPlaylist, reads the new id from its
	 * PlaylistResultInfo, then adds the rows in a second request.
	 */
	public int addNewPlaylist(int mode, ArrayList<HashMap<String, Object>> listHashMapFile, PlaylistConfig playlistConfig) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			return mRet;
		}

		long starttime = System.currentTimeMillis();
		boolean result = false;

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);

			switch (mode) {
				case LIST_MODE_PLAYLIST_USER:
					result = mController.addToUserPlaylist(session, mCommandResultController, playlistConfig.getPlaylistName(), "", listHashMapFile);
					break;
				case LIST_MODE_PLAYLIST_PUBLIC:
					result = mController.addToPublicPlaylist(session, mCommandResultController, playlistConfig.getPlaylistName(), "", listHashMapFile);
					break;
				case LIST_MODE_PLAYLIST_COMBINE:
					QTSHttpMusicAPIResult playlistResult = mController.newPlaylist(session, mCommandResultController, playlistConfig, listHashMapFile);
					// When newPlaylist returns null, no add is attempted and the call returns -1.
					if (playlistResult != null) {
						String playlistID = ((PlaylistResultInfo) playlistResult.getResultData()).getPlaylistID();
						result = mController.addToPlaylist(session, mCommandResultController, playlistID, listHashMapFile);
					}
					break;
				default:
					DebugLog.logE("Add play list" + "invalid type mode");
					break;
			}

			if (result) {
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("addPlaylist() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Deletes a playlist by id: user and public modes use their own removal calls, combined mode
	 * uses deletePlaylist, and any other mode returns -1.
	 */
	public int removePlaylist(String playlistID, int mode) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			return mRet;
		}

		long starttime = System.currentTimeMillis();
		boolean result = false;

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);

			switch (mode) {
				case LIST_MODE_PLAYLIST_USER:
					result = mController.removeUserPlaylist(session, mCommandResultController, playlistID);
					break;
				case LIST_MODE_PLAYLIST_PUBLIC:
					result = mController.removePublicPlaylist(session, mCommandResultController, playlistID);
					break;
				case LIST_MODE_PLAYLIST_COMBINE:
					result = mController.deletePlaylist(session, mCommandResultController, playlistID);
					break;
				default:
					DebugLog.logE("remove play list" + "invalid type mode");
					break;
			}

			if (result) {
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("removePlaylist() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Removes songs from a playlist, with the file link ids given as one string that is forwarded
	 * unchanged.
	 */
	public int removePlaylistSongs(String playlistID, String strListFileLinkID) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			return mRet;
		}

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			boolean result = mController.removePlaylistSongs(session, mCommandResultController, playlistID, strListFileLinkID);

			if (result) {
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("removePlaylistSongs() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Removes the given song rows from a playlist. A null id or list returns -6, but only after
	 * the network check, so an offline call still returns -1.
	 */
	public int removePlaylistSongs(String playlistLinkID, ArrayList<HashMap<String, Object>> listHashMapFile) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			return mRet;
		}

		if (playlistLinkID == null || listHashMapFile == null) {
			return -6;
		}

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			boolean result = mController.removePlaylistSongs(session, mCommandResultController, playlistLinkID, listHashMapFile);

			if (result) {
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("removePlaylistSongs() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Only combined mode saves playlistConfig to playlistID; user and public modes log an error
	 * and return -1.
	 */
	public int savePlaylist(int mode, String playlistID, PlaylistConfig playlistConfig) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			return mRet;
		}

		long starttime = System.currentTimeMillis();
		boolean result = false;

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);

			switch (mode) {
				case LIST_MODE_PLAYLIST_COMBINE:
					result = mController.savePlaylist(session, mCommandResultController, playlistID, playlistConfig);
					break;
				default:
					DebugLog.logE("save playlist" + "invalid type mode");
					break;
			}

			if (result) {
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("savePlaylist() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Adds the link ids to favourites. A null or empty list returns -6, and so does any entry that
	 * fails to parse, before the request is sent. A null entry is skipped and stays 0 in the
	 * array.
	 */
	public int addMyFavorite(ArrayList<String> listLinkId) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			return mRet;
		}

		if (listLinkId == null || listLinkId.size() == 0) {
			return -6;
		}

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			int[] iLinkList = new int[listLinkId.size()];

			for (int i = 0; i < listLinkId.size(); i++) {
				try {
					if (listLinkId.get(i) != null)
						iLinkList[i] = Integer.parseInt(listLinkId.get(i));
				} catch (Exception e) {
					DebugLog.log(e);
					return -6;
				}
			}

			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			boolean result = mController.addMyFavorite(session, mCommandResultController, iLinkList);

			if (result) {
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("addMyFavorite() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Removes the link ids from favourites, with the same -6 rules as addMyFavorite and null
	 * entries sent as 0.
	 */
	public int removeMyFavorite(ArrayList<String> listLinkId) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			return mRet;
		}

		if (listLinkId == null || listLinkId.size() == 0) {
			return -6;
		}

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			int[] iLinkList = new int[listLinkId.size()];

			for (int i = 0; i < listLinkId.size(); i++) {
				try {
					if (listLinkId.get(i) != null)
						iLinkList[i] = Integer.parseInt(listLinkId.get(i));
				} catch (Exception e) {
					DebugLog.log(e);
					return -6;
				}
			}

			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			boolean result = mController.removeMyFavorite(session, mCommandResultController, iLinkList);

			if (result) {
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("removeMyFavorite() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Downloads fileLinkID into oFilePath, reporting progress to listener; a controller result
	 * above 0 counts as success and anything else returns -1.
	 */
	public int getFileFromServer(File oFilePath, String extension, String fileLinkID, PercentageListener listener) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			return mRet;
		}

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			// A fresh controller for each download means cancelGetFileFromServer cancels only the
			// most recent transfer.
			mGetFileResultController = new CommandResultController();
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mGetFileResultController);
			int ret = mController.getFileFromServer(session, mGetFileResultController, oFilePath, extension, fileLinkID, listener);

			if (ret > 0) {
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("getFileFromServer() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Cancels through the download controller only, so routine requests that use
	 * mCommandResultController are not affected.
	 */
	public void cancelGetFileFromServer() {
		if (mGetFileResultController != null) {
			mGetFileResultController.cancel();
		}
	}

	/**
	 * Starts from the server's own port. When the host or mycloudnas name holds the cloud marker,
	 * it asks Vlink for the external service port that matches the SSL flag. A controller already
	 * cached on errorHandlingContext is reused. Otherwise a new one is fetched in three steps
	 * (vlink info, device id, service ports), each needing the one before, and it is cached only
	 * when it yields a positive port. A null server gives -1.
	 */
	private int getExternalPort(Server server, CommandResultController errorHandlingContext) {
		String vlinkHostName = "";
		int externalPort = -1;

		if (server != null) {
			// server.getPort() must parse as an integer, because the result is the fallback
			// whenever no Vlink port is found.
			externalPort = Integer.parseInt(server.getPort());

			if (server.getHost().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE))
				vlinkHostName = server.getHost();
			else if (server.getMycloudnas().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE))
				vlinkHostName = server.getMycloudnas();

			if (vlinkHostName != null && vlinkHostName.length() > 0) {
				VlinkController vlinkController = errorHandlingContext.getVlinkController();

				if (vlinkController == null) {
					vlinkController = new VlinkController(mContext);
					if (vlinkController != null) {
						vlinkController.fetchVlinkInfo(vlinkHostName);
						if (!vlinkController.getVlinkId().isEmpty()) {
							vlinkController.fetchDeviceId(vlinkHostName);
							if (vlinkController.getDeviceId().length() > 0) {
								vlinkController.fetchServicePorts(vlinkController.getDeviceId());
								if (server.getSSL().equals("1")) {
									if (vlinkController.getHttpsExternalServicePort() > 0) {
										externalPort = vlinkController.getHttpsExternalServicePort();
										errorHandlingContext.setVlinkController(vlinkController);
									}
								} else {
									if (vlinkController.getHttpExternalServicePort() > 0) {
										externalPort = vlinkController.getHttpExternalServicePort();
										errorHandlingContext.setVlinkController(vlinkController);
									}
								}
							}
						}
					}
				} else {
					// With a cached controller, a port of 0 keeps the server's own port; e.g. SSL
					// "1", port "8080" and a cached external HTTPS port of 0 returns 8080.
					if (server.getSSL().equals("1")) {
						if (vlinkController.getHttpsExternalServicePort() > 0) {
							externalPort = vlinkController.getHttpsExternalServicePort();
						}
					} else {
						if (vlinkController.getHttpExternalServicePort() > 0) {
							externalPort = vlinkController.getHttpExternalServicePort();
						}
					}
				}
			}
		}

		return externalPort;
	}

	/**
	 * Same lookup as getExternalPort, but for the internal HTTP or HTTPS service port. For
	 * example, SSL "1", port "8080" and a fetched internal HTTPS port of 443 gives 443; without a
	 * cloud name the result stays 8080.
	 */
	private int getInternalPort(Server server, CommandResultController errorHandlingContext) {
		String vlinkHostName = "";
		int internalPort = -1;

		if (server != null) {
			internalPort = Integer.parseInt(server.getPort());

			if (server.getHost().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE))
				vlinkHostName = server.getHost();
			else if (server.getMycloudnas().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE))
				vlinkHostName = server.getMycloudnas();

			if (vlinkHostName != null && vlinkHostName.length() > 0) {
				VlinkController vlinkController = errorHandlingContext.getVlinkController();

				if (vlinkController == null) {
					vlinkController = new VlinkController(mContext);
					if (vlinkController != null) {
						vlinkController.fetchVlinkInfo(vlinkHostName);
						if (!vlinkController.getVlinkId().isEmpty()) {
							vlinkController.fetchDeviceId(vlinkHostName);
							if (vlinkController.getDeviceId().length() > 0) {
								vlinkController.fetchServicePorts(vlinkController.getDeviceId());
								if (server.getSSL().equals("1")) {
									if (vlinkController.getHttpsInternalServicePort() > 0) {
										internalPort = vlinkController.getHttpsInternalServicePort();
										errorHandlingContext.setVlinkController(vlinkController);
									}
								} else {
									if (vlinkController.getHttpInternalServicePort() > 0) {
										internalPort = vlinkController.getHttpInternalServicePort();
										errorHandlingContext.setVlinkController(vlinkController);
									}
								}
							}
						}
					}
				} else {
					if (server.getSSL().equals("1")) {
						if (vlinkController.getHttpsInternalServicePort() > 0) {
							internalPort = vlinkController.getHttpsInternalServicePort();
						}
					} else {
						if (vlinkController.getHttpInternalServicePort() > 0) {
							internalPort = vlinkController.getHttpInternalServicePort();
						}
					}
				}
			}
		}

		return internalPort;
	}

	/**
	 * Opens a tunnel through TutkTunnelWrapper to the NAS's internal port and returns the local
	 * port it maps to, or -1. Only a VlinkController already cached on errorHandlingContext is
	 * used, and nothing is fetched here. On success the vlink id and mapped port are stored on
	 * server and error 0 is set; on failure error 2 is set unless a cancelled controller already
	 * holds an error.
	 */
	private int getTUTKMappedLocalPort(Server server, CommandResultController errorHandlingContext) {
		String vlinkHostName = "";
		int mappedLocalPort = -1;
		boolean isTunnelCreated = false;

		if (server != null) {
			int internalPort = Integer.parseInt(server.getPort());

			if (server.getHost().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE))
				vlinkHostName = server.getHost();
			else if (server.getMycloudnas().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE))
				vlinkHostName = server.getMycloudnas();

			DebugLog.log("getTUTKMappedLocalPort: vlinkHostName: " + vlinkHostName);

			if (vlinkHostName != null && vlinkHostName.length() > 0) {
				VlinkController vlinkController = errorHandlingContext.getVlinkController();

				if (vlinkController != null) {
					if (vlinkController.getVlinkId().length() > 0) {
						if (server.getSSL().equals("1")) {
							if (vlinkController.getHttpsInternalServicePort() > 0) {
								internalPort = vlinkController.getHttpsInternalServicePort();
							}
						} else {
							if (vlinkController.getHttpInternalServicePort() > 0) {
								internalPort = vlinkController.getHttpInternalServicePort();
							}
						}
						// The wrapper singleton is acquired and released around each use, and the
						// internal port chosen above is the tunnel's target.
						mappedLocalPort = TutkTunnelWrapper.acquireSingletonObject().add(vlinkController.getVlinkId(), internalPort);
						DebugLog.log("mappedLocalPort: " + mappedLocalPort);
						TutkTunnelWrapper.releaseSingletonObject();

						if (mappedLocalPort > 0) {
							server.setVlinkId(vlinkController.getVlinkId());
							server.setMappedLocalPort(mappedLocalPort);
							isTunnelCreated = true;
						}
					}

					if (!isTunnelCreated) {
						if (errorHandlingContext != null) {
							// A controller that is not cancelled always gets error 2; a cancelled
							// one keeps an error it already has and gets 2 only if its code is
							// still 0 or below.
							if (!errorHandlingContext.isCancelled() || errorHandlingContext.getErrorCode() <= 0) {
								errorHandlingContext.setErrorCode(2);
							}
						}
					} else {
						if (errorHandlingContext != null)
							errorHandlingContext.setErrorCode(0);
					}
				} else {
					if (errorHandlingContext != null) {
						if (errorHandlingContext.getErrorCode() <= 0)
							errorHandlingContext.setErrorCode(2);
					}
				}
			} else {
				if (errorHandlingContext != null) {
					if (errorHandlingContext.getErrorCode() <= 0)
						errorHandlingContext.setErrorCode(2);
				}
			}
		}

		return mappedLocalPort;
	}

	/**
	 * True only after a login reply whose LocalPlayback flag is "1"; false before any login.
	 */
	public boolean canMusicRemote() {
		return (mAuthLoginResultInfo != null && mAuthLoginResultInfo.getLocalPlayback().equals("1"));
	}

	/**
	 * Asks the controller to enable the music service at the given host and port. No session is
	 * acquired, and errors go to the caller's controller.
	 */
	public int musicStationEnable(String tmpHostName, String tmpPort, Server server, CommandResultController controller) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			return mRet;
		}

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			boolean result = mController.musicStationEnable(tmpHostName, tmpPort, server, controller);

			if (result) {
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("musicStationEnable() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Asks the controller to enable the web server at the given host and port, with errors
	 * reported through the caller's controller.
	 */
	public int webServerEnable(String hostName, String port, Server server, CommandResultController commandResultController) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			return mRet;
		}

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			boolean result = mController.webServerEnable(hostName, port, server, commandResultController);

			if (result) {
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("musicStationEnable() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Copies the server's remote playback state into status, parsing string fields and using
	 * defaults for empty ones: not playing, volume 50, last played and paused time 0, sound
	 * enabled, repeat mode 1, total time 0. The network check shows no toast, so the call can be
	 * polled quietly. It returns 0 whenever a result object arrives, even with no data map.
	 */
	public int getMusicRemotePlaybackStatus(MusicRemotePlaybackStatus status) {
		mRet = -1;

		if (!checkNetworkAvailable(false)) {
			return mRet;
		}

		if (status == null)
			return -6;

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = mController.getMusicRemotePlaybackStatus(session, mCommandResultController);

			if (result != null) {
				HashMap<String, String> info = (HashMap<String, String>) result.getResultData();

				if (info != null) {
					String playback = info.get("status");
					String action = info.get("action");
					String volume = info.get("volume");
					String sourcePath = info.get("sourcepath");
					String filePath = info.get("filepath");
					String lastPlayedTime = info.get("lastplayedtime");
					String soundEnabled = info.get("checksoundenable");
					String nextMusic = info.get("nextmusic");
					String repeatMode = info.get("repeatmode");
					String pausedTime = info.get("pausetime");
					String totalTime = info.get("totaltime");
					String errorcode = info.get("errorcode");

					// Each listed key must be present, since every value is dereferenced; an empty
					// string means unset. E.g. status "1" with volume "" gives playing true and
					// volume 50, and status "0" gives playing false.
					if (playback.equals(""))
						status.setPlaying(false);
					else
						status.setPlaying((Integer.parseInt(playback) == 1) ? true : false);

					status.setAction(action);

					if (volume.equals(""))
						status.setVolume(50);
					else
						status.setVolume(Integer.parseInt(volume));

					status.setSourcePath(sourcePath);
					status.setFilePath(filePath);

					if (lastPlayedTime.equals(""))
						status.setLastPlayedTime(0);
					else
						status.setLastPlayedTime(Integer.parseInt(lastPlayedTime));

					if (soundEnabled.equals(""))
						status.setSoundEnabled(true);
					else
						status.setSoundEnabled((Integer.parseInt(soundEnabled) == 1) ? true : false);

					status.setNextMusic(nextMusic);

					if (repeatMode.equals(""))
						status.setRepeatMode(1);
					else
						status.setRepeatMode(Integer.parseInt(repeatMode));

					if (pausedTime.equals(""))
						status.setLastPausedTime(0);
					else
						status.setLastPausedTime(Integer.parseInt(pausedTime));

					if (totalTime.equals(""))
						status.setTotalTime(0);
					else
						status.setTotalTime(Integer.parseInt(totalTime));

					status.setErrorCode(errorcode);
				}

				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("getMusicRemotePlaybackStatus() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Appends the rows of the remote playback list; a null list returns -6 after the network
	 * check.
	 */
	public int getMusicRemotePlaylist(ArrayList<HashMap<String, Object>> list) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			return mRet;
		}

		if (list == null)
			return -6;

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = mController.getMusicRemotePlaybackList(session, mCommandResultController);

			if (result != null && result.getResultData() != null) {
				HashMap<String, Object>[] files = (HashMap<String, Object>[]) ((HashMap<String, Object>) result.getResultData()).get("GetFileList");
				if (files != null) {
				 for (int i = 0; i < files.length; i++) {
						fillInfoToList(files[i]);
						list.add(files[i]);
					}
				}
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("getMusicRemotePlaylist() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Sends list as the remote playback list; a null list returns -6, and success depends only on
	 * the controller's boolean.
	 */
	public int setMusicRemotePlaylist(ArrayList<HashMap<String, Object>> list) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			return mRet;
		}

		if (list == null)
			return -6;

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			boolean result = mController.setMusicRemotePlaybackList(session, mCommandResultController, list);

			if (result) {
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("setMusicRemotePlaylist() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Call API to start playback in Music Remote mode.
	 */
	public int musicRemotePlay(MusicRemotePlaybackStatus status) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			return mRet;
		}

		if (status == null)
			return -6;

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = mController.musicRemotePlay(session, mCommandResultController, status);

			if (result != null && result.getResultData() != null) {
				HashMap<String, String> info = (HashMap<String, String>) result.getResultData();
				if (info != null) {
					// Success needs the reply map's status to be "1"; any other value, or no data,
					// leaves -1. musicRemoteStop, setMusicRemoteRepeatMode and
					// setMusicRemoteVolume use the same check.
					String ret = info.get("status");
					if (ret.equals("1"))
						mRet = 0;
				}
			}
		} else {
			mRet = -9;
		}
		long endtime = System.currentTimeMillis();

		DebugLog.log("musicRemotePlay() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Call API to stop playback in Music Remote mode.
	 */
	public int musicRemoteStop() {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			return mRet;
		}

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = mController.musicRemoteStop(session, mCommandResultController);

			if (result != null && result.getResultData() != null) {
				HashMap<String, String> info = (HashMap<String, String>) result.getResultData();
				if (info != null) {
					String ret = info.get("status");
					if (ret.equals("1"))
						mRet = 0;
				}
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("musicRemoteStop() time: " + (endtime - starttime) + "ms, Result: " + mRet);
		return mRet;
	}

	/**
	 * Sets the remote repeat mode, forwarding mode as given with no range check, unlike
	 * dmcRepeatMode.
	 */
	public int setMusicRemoteRepeatMode(int mode) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			return mRet;
		}

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = mController.setMusicRemoteRepeatMode(session, mCommandResultController, mode);

			if (result != null && result.getResultData() != null) {
				HashMap<String, String> info = (HashMap<String, String>) result.getResultData();
				if (info != null) {
					String ret = info.get("status");
					if (ret.equals("1"))
						mRet = 0;
				}
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("setMusicRemoteRepeatMode() time: " + (endtime - starttime) + "ms, Result: " + mRet);
		return mRet;
	}

	/**
	 * Sets the remote volume, forwarding volume as given, unlike dmcVolume, which clamps to 0 to
	 * 100.
	 */
	public int setMusicRemoteVolume(int volume) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			return mRet;
		}

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = mController.setMusicRemoteVolume(session, mCommandResultController, volume);

			if (result != null && result.getResultData() != null) {
				HashMap<String, String> info = (HashMap<String, String>) result.getResultData();
				if (info != null) {
					String ret = info.get("status");
					if (ret.equals("1"))
						mRet = 0;
				}
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("setMusicRemoteVolume() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * True only after a login reply whose PlaylistManager flag is "1".
	 */
	public boolean canPublicPlaylistManager() {
		return (mAuthLoginResultInfo != null && mAuthLoginResultInfo.getPlaylistManager().equals("1"));
	}

	/**
	 * Changes the radio filtering of the playlist calls for every instance, since the flag is
	 * static.
	 */
	public void setMusicRemoteMode(boolean enable) {
		mIsMusicRemoteMode = enable;
	}

	/**
	 * Builds a direct stream URL from the session's host, port and sid and the row's LinkID and
	 * Extension; a session is acquired even when file is null, which returns "".
	 */
	public String getPlayURL(HashMap<String, Object> file) {
		String url = "";
		Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);

		if (file != null) {
			String link_id = (String) file.get("LinkID");
			String extension = (String) file.get("Extension");
			boolean sslauth = false;
			if (session.getSSL().equals("https://")) {
				sslauth = true;
			} else {
				sslauth = false;
			}

			url = String.format(((sslauth) ? "https" : "http") + "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone", session.getServerHost(), session.getPortInt(), session.getSid(), link_id, extension);
		}
		return url;
	}

	/**
	 * Returns false when NetworkCheck reports no network, posting the toast only if showToast is
	 * true. When online, it removes any pending toast post so a warning queued earlier is not
	 * shown.
	 */
	private boolean checkNetworkAvailable(boolean showToast) {
		boolean networkAvailable = true;

		if (!NetworkCheck.networkIsAvailable(mContext)) {
			if (showToast)
				mNetworkStatusListener.sendInformation(R.string.no_network, 1);
			networkAvailable = false;
		} else {
			if (mHandler != null && mUpdateNetworkResults != null)
				mHandler.removeCallbacks(mUpdateNetworkResults);
		}
		return networkAvailable;
	}

	/**
	 * Tries each IPInfoItem of authInfo in order until one authenticates and passes the MAC check,
	 * then returns that session. On failure it returns an empty session, or the partly built one,
	 * and leaves the reason as the error code on commandResultController. Success also records the
	 * winning address, type and port on the Server and saves the session in mSession. Cancellation
	 * is checked between network steps and returns the current session at once.
	 */
	public Session login(AuthInfo authInfo, CommandResultController commandResultController) {
		Session session = new Session();
		String vlinkHostName = "";
		VlinkController vlinkController = authInfo.getVlinkController();
		Server server = authInfo.getServer();
		LoginStatusListener statusListener = authInfo.getLoginStatusListener();
		HashMap<String, String> alreadyTryPortList = new HashMap<String, String>();

		try {
			// A host or mycloudnas name containing the cloud marker turns on Vlink handling: the
			// given controller is refetched unless all four of its service ports are positive, and
			// each positive port is copied onto the Server.
			if (server.getHost().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)) {
				vlinkHostName = server.getHost();
			} else if (server.getMycloudnas().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)) {
				vlinkHostName = server.getMycloudnas();
			}

			if (vlinkHostName != null && vlinkHostName.length() > 0) {
				if (vlinkController == null || vlinkController.getHttpInternalServicePort() <=0 ||
						vlinkController.getHttpsInternalServicePort()<=0 ||
						vlinkController.getHttpExternalServicePort()<=0 ||
						vlinkController.getHttpsExternalServicePort()<=0) {
					vlinkController = CloudLinkInfoManager.getInstance().getVlinkInfo(
						new VlinkInfoConfiguration.Builder().setServer(server)
								.setLoginStatusListener(statusListener)
								.setContext(mContext)
								.build(), commandResultController);
					authInfo.setVlinkController(vlinkController);
				}

				if (vlinkController.getHttpsInternalServicePort() > 0) {
					server.setInternalHttpsPort(vlinkController.getHttpsInternalServicePort());
				}

				if (vlinkController.getHttpInternalServicePort() > 0) {
					server.setInternalHttpPort(vlinkController.getHttpInternalServicePort());
				}

				if (vlinkController.getHttpsExternalServicePort() > 0) {
					server.setExternalHttpsPort(vlinkController.getHttpsExternalServicePort());
				}

				if (vlinkController.getHttpExternalServicePort() > 0) {
					server.setExternalHttpPort(vlinkController.getHttpExternalServicePort());
				}
			}

			// The controller, which may be null, is stored on the result controller so later port
			// lookups for this login can reuse it.
			if(commandResultController != null) commandResultController.setVlinkController(vlinkController);

			// An empty stored firmware version marks a first login, which skips the pre-login MAC
			// probe and makes a rejected login report error 3.
			boolean bIsFirstLogin = false;
			String currFW = server.getFWversion();

			if (currFW.equals(""))
				bIsFirstLogin = true;

			server.getPort();
			String deviceIP;

			for (IPInfoItem connectItem: authInfo.getIPInfoList())
			{
				// Tried ports are tracked per address entry, so the retry below avoids only the
				// ports already used for this entry.
				alreadyTryPortList.clear();
				/* check command is cancelled */
				if (commandResultController != null && commandResultController.isCancelled()) return session;

				String connectAddr = connectItem.getAddress().toLowerCase();
				int connectMode = connectItem.getConnectIPType();
				int loginMethod = METHOD_HOST;

				/* skip an address already tried, unless the item allows another try or is a tunnel retry */
				if (!connectItem.getOneTry() && server.IsAlreadyTry(connectAddr) && connectMode != METHOD_TUTK_TUNNEL)
				{
					continue;
				}
				/* check command is cancelled */
				if (commandResultController != null && commandResultController.isCancelled()) return session;

				// The listener is told which entry is being tried: "cloudlinkretry" is shown as
				// "cloudlink", and with debug logging on both show the port-mapping message.
				if (statusListener != null) {
					String msg = connectAddr;

					if (msg.equals("cloudlinkretry"))
						msg = "cloudlink";

					if (DebugLog.getEnable() && (connectAddr.equals("cloudlink") || connectAddr.equals("cloudlinkretry"))) {
						msg = "127.0.0.1 : prepare port mapping";
					}

					statusListener.notifyConnectionTypeChange(msg);
				}

				// Cloud-link entries connect to the loopback tunnel. An item typed
				// METHOD_TUTK_TUNNEL becomes the retry (120 s timeout below), and any other item
				// becomes the first tunnel attempt (60 s).
				if (connectAddr.equals("cloudlink") || connectAddr.equals("cloudlinkretry")) {
					connectAddr = TUTK_TUNNEL_HOST;
					if (connectMode == METHOD_TUTK_TUNNEL)
						loginMethod = METHOD_TUTK_TUNNEL_RETRY;
					else
						loginMethod = METHOD_TUTK_TUNNEL;

					if (vlinkHostName.length() > 0) {
						DebugLog.log("vlinkHostName: " + vlinkHostName);
						boolean isTunnelCreated = false;
						String userOrServerPort = "";

						// The tunnel targets the internal port reported by Vlink, unless auto port
						// is off and the user gave a positive internal port. Without a controller,
						// userOrServerPort stays "", and the vlink-id check below then skips
						// parsing it.
						if (vlinkController != null)
							userOrServerPort = VlinkHelper.getVlinkPortInfo(
									new VlinkInfoConfiguration.Builder().setServer(server)
											.setVlinkController(vlinkController)
											.setLoginStatusListener(statusListener)
											.setIsInternal(true)
											.setContext(mContext)
											.build(), commandResultController);

						// A tunnel already known for the server's stored vlink id is reconnected
						// before a new mapping is added.
						if (server.getVlinkId().length() > 0) {
							TutkTunnelWrapper.acquireSingletonObject().reconnect(server.getVlinkId());
							TutkTunnelWrapper.releaseSingletonObject();
						}

						if (vlinkController != null && vlinkController.getVlinkId().length() > 0) {
							int internalPort = Integer.parseInt(userOrServerPort);
							if (!server.isUseAutoPort() && Integer.parseInt(server.getUserInputInternalPort()) > 0)
								internalPort = Integer.parseInt(server.getUserInputInternalPort());

							DebugLog.log("internalPort: " + internalPort);
							int mappedLocalPort = TutkTunnelWrapper.acquireSingletonObject().add(vlinkController.getVlinkId(), internalPort);

							DebugLog.log("mappedLocalPort: " + mappedLocalPort);
							TutkTunnelWrapper.releaseSingletonObject();

							if (mappedLocalPort > 0) {
								server.setVlinkId(vlinkController.getVlinkId());
								server.setMappedLocalPort(mappedLocalPort);
								isTunnelCreated = true;
							}
						}

						// A failed tunnel records error 2, kept as is if a cancelled controller
						// already has an error, and the entry still authenticates with the mapped
						// port the Server holds.
						if (!isTunnelCreated) {
							if (commandResultController != null) {
								if (!commandResultController.isCancelled() || commandResultController.getErrorCode() <= 0)
									commandResultController.setErrorCode(2);
							}
						}
					} else {
						if (commandResultController != null) {
							if (commandResultController.getErrorCode() <= 0)
								commandResultController.setErrorCode(2);
						}
					}
				}

				// Tunnel methods use the mapped local port. With auto port off and a user-port
				// item, the user's internal (port type 1) or external port is used. Otherwise the
				// server port is overridden by the Vlink or stored service port for that side and
				// SSL flag. Any choice below 1 falls back to server.getPort().
				String tempPort = null;
				if (loginMethod == METHOD_TUTK_TUNNEL || loginMethod == METHOD_TUTK_TUNNEL_RETRY) {
					tempPort = Integer.toString(server.getMappedLocalPort());
				} else {
					if (server.isUseAutoPort() == false && connectItem.isUseUserInputPort()) {
						if (connectItem.getPorttype() == 1) {
							tempPort = server.getUserInputInternalPort();
						} else {
							tempPort = server.getUserInputExternalPort();
						}

						int useInputPort = Integer.valueOf(tempPort);
						if (useInputPort < 1) {
							tempPort = server.getPort();
						}
					} else if (connectItem.getPorttype() == 1) {
						// Internal side: Vlink's port wins, then the stored one; e.g. SSL "1",
						// Vlink internal HTTPS 0 and stored internal HTTPS 443 give "443".
						tempPort = server.getPort();
						if (server.getSSL().equals("1")) {
							if (vlinkController != null && vlinkController.getHttpsInternalServicePort() > 0)
								tempPort = Integer.toString(vlinkController.getHttpsInternalServicePort());
							else if (server.getInternalHttpsPort() > 0)
								tempPort = Integer.toString(server.getInternalHttpsPort());
						} else {
							if (vlinkController != null && vlinkController.getHttpInternalServicePort() > 0)
								tempPort = Integer.toString(vlinkController.getHttpInternalServicePort());
							else if (server.getInternalHttpPort() > 0)
								tempPort = Integer.toString(server.getInternalHttpPort());
						}

						int useInputPort = Integer.valueOf(tempPort);
						if (useInputPort < 1) {
							tempPort = server.getPort();
						}
					} else {
						tempPort = server.getPort();
						// VlinkPort starts as "0" and is never empty, so tempPort always takes it;
						// a "0" then fails the below-1 test and reverts to server.getPort().
						String VlinkPort = "0";
						if (server.getSSL().equals("1")) {
							if (vlinkController != null && vlinkController.getHttpsExternalServicePort() > 0)
								VlinkPort = Integer.toString(vlinkController.getHttpsExternalServicePort());
							else if (server.getExternalHttpsPort() > 0)
								VlinkPort = Integer.toString(server.getExternalHttpsPort());
						} else {
							if (vlinkController != null && vlinkController.getHttpExternalServicePort() > 0)
								VlinkPort = Integer.toString(vlinkController.getHttpExternalServicePort());
							else if (server.getExternalHttpPort() > 0)
								VlinkPort = Integer.toString(server.getExternalHttpPort());
						}

						if (VlinkPort != null && VlinkPort.length() > 0)
							tempPort = VlinkPort;

						int useInputPort = Integer.valueOf(tempPort);
						if (useInputPort < 1) {
							tempPort = server.getPort();
						}
					}
				}
				/* check command is cancelled */
				if (commandResultController != null && commandResultController.isCancelled()
						) return session;

				if (statusListener != null && DebugLog.getEnable()) {
					statusListener.notifyConnectionTypeChange(connectAddr + ":" + tempPort);
				}

				// bCheckMac0 becomes false only when a pre-login MAC read matches the stored MAC.
				// It decides whether a rejected login reports 2 or 3, whether the port retry runs,
				// and whether the MAC is read again after login.
				boolean bCheckMac0 = true, bSameNasConfirmSuccess = false;
				String strNewMAC0 = "", oldMAC0 = server.getMAC0();
				// The pre-login probe needs an earlier login, stored firmware accepted by
				// validNASFWversion against "4.0.0", and isQGenie false; with no stored MAC
				// nothing is probed. A different MAC means another device answers here, so the
				// entry is skipped. An empty answer leaves the check for after login.
				if (bIsFirstLogin == false && QCL_FirmwareParserUtil.validNASFWversion("4.0.0", currFW) && server.isQGenie() == false) {
					if (oldMAC0.equals("") == true) {
						bCheckMac0 = true;
					} else {
						DebugLog.log("calling getMAC0BeforeLogin()");
						strNewMAC0 = getMAC0BeforeLogin(server, connectAddr, loginMethod, tempPort, commandResultController);
						if (strNewMAC0.equals("") == false) {
							if (oldMAC0.equalsIgnoreCase(strNewMAC0) == false) {
								// another NAS answered on this address, try the next entry
								if (commandResultController.getBreakFlag()) // login cancel
									return session;
								continue;
							} else {
								bCheckMac0 = false;
								bSameNasConfirmSuccess = true;
							}
						}
					}
				}

				DebugLog.log(" strNewMAC0 = " + strNewMAC0 + " ,oldMAC0 = " + oldMAC0);
				/* check command is cancelled */
				if (commandResultController != null && commandResultController.isCancelled()
						) return session;

				DebugLog.log("==== setRequest start ==");
				QTSHttpMusicAPIResult result = null;
				String status = "0";
				// Authentication timeout: 30 s normally, 60 s for a first tunnel attempt and 120 s
				// for a tunnel retry.
				int commandTimeout = 30000;
				if (connectAddr.equals(TUTK_TUNNEL_HOST) && loginMethod == METHOD_TUTK_TUNNEL) {
					commandTimeout = 60000;
				} else {
					if (connectAddr.equals(TUTK_TUNNEL_HOST) && loginMethod == METHOD_TUTK_TUNNEL_RETRY) {
						commandTimeout = 120000;
					}
				}

				// An empty address is never contacted; result stays null and the entry ends as a
				// connection failure.
				if (connectAddr.equals("") == false) {
					result = mController.Authentication(connectAddr, tempPort, server, commandTimeout, commandResultController);
					Log.d("Authentication", "\nAuthentication : " +
							"\nconnectAddr : " + connectAddr + "\nport : " + tempPort + "\nserver : " + server.getName() + "\ncommandTimeout : " +
							String.valueOf(commandTimeout) + "\ncommandResultController : " + commandResultController);

					// The address is marked as tried before the result is checked, so a later pass
					// skips it unless the item allows another try or has the tunnel connect type.
					server.AddAlreadyTryAddress(connectItem.getAddress());
					alreadyTryPortList.put(tempPort, tempPort);

					// A reply sets status "1" and an interim error 81, and the real outcome is
					// read from the reply's own status further down. No reply with error 91 ends
					// the login at once, saving the address and port for the caller.
					if (result != null) {
						mAuthLoginResultInfo = (AuthLoginResultInfo) result.getResultData();
						status = "1";
						commandResultController.setErrorCode(81);
					} else {
						if (commandResultController.getErrorCode() == 91) {
							commandResultController.setLastConnectionIP(connectAddr);
							commandResultController.setLastConnectionPort(tempPort);
							return session;
						}
					}
				}
				// The first attempt failed: retry with a refreshed cloud link port or the other user input port
				if(connectAddr.equals("127.0.0.1") == false && (result == null || (bCheckMac0 == true && Integer.parseInt(status) == 0))){
					// Because status is "1" whenever a reply exists, this retry runs exactly when
					// a non-loopback address gave no reply.
					String newTempPort = "-1";
					boolean checkNewPort = false;
					// With auto port, Vlink info is refetched with the extra true argument. The
					// port for this item's side is retried once, with a 60 s timeout, when it
					// differs from the one just used, and the server record is then saved through
					// ServerController.
					if(server.isUseAutoPort()){
						if(vlinkHostName != null && vlinkHostName.length() > 0){
							vlinkController = CloudLinkInfoManager.getInstance().getVlinkInfo(
									new VlinkInfoConfiguration.Builder().setServer(server)
											.setLoginStatusListener(statusListener)
											.setContext(mContext)
											.build(), commandResultController, true);

							if(vlinkController!=null){
								boolean isInternal = false;
								if(connectItem.getPorttype() == 1) isInternal = true;
								if((isInternal == true && vlinkController.getHttpInternalServicePort() > 0) ||
								   (isInternal == false && vlinkController.getHttpExternalServicePort() > 0)) {
									newTempPort = VlinkHelper.getVlinkPortInfo(
											new VlinkInfoConfiguration.Builder().setServer(server)
													.setVlinkController(vlinkController)
													.setLoginStatusListener(statusListener)
													.setIsInternal(isInternal)
													.setContext(mContext)
													.build(), commandResultController);

									if (newTempPort.equals(tempPort) == false) {
										checkNewPort = true;
										DebugLog.log("Get new port :port-> " + tempPort + " ,tempPort-> " + newTempPort);
									}
								}

								if (checkNewPort == true && connectAddr.equals("") == false) {
									/* check command is cancelled */
									if (commandResultController != null && commandResultController.isCancelled()
											) return session;

									if (statusListener != null && DebugLog.getEnable()) {
										statusListener.notifyConnectionTypeChange(connectAddr + ":" + newTempPort);
									}

									DebugLog.log("Get new port and retry ");
									result = mController.Authentication(connectAddr, newTempPort, server, 60000,commandResultController);
									alreadyTryPortList.put(newTempPort, newTempPort);
									if (result != null && result.getResultData() != null) {
										mAuthLoginResultInfo = (AuthLoginResultInfo) result.getResultData();
										if (Integer.parseInt(mAuthLoginResultInfo.getStatus()) == 1) {
											// tempPort moves to the new port only when the retried
											// reply's status is 1, so the session and Server
											// record the port that worked.
											tempPort = newTempPort;
										}
									}
									ServerController tempServerController = new ServerController(authInfo.getContext());
									tempServerController.updateServer(server.getID(), server);
								}
							}

						}
					}else if(connectItem.isUseUserInputPort()){
						// With user ports in input-port mode 0 or 1, the other side's user port is
						// tried once: an internal item (type 1) retries the user external port and
						// any other item the user internal port, unless that port was already
						// tried for this entry.
						if(server.getHostUseInputPortMode() == 0 || server.getHostUseInputPortMode() == 1){
							String priorityPortConnect = server.getUserInputExternalPort();
							if(connectItem.getPorttype() == 1)
								priorityPortConnect = server.getUserInputExternalPort();
							else
								priorityPortConnect = server.getUserInputInternalPort();
							if(alreadyTryPortList.get(priorityPortConnect) == null){
								/* check command is cancelled */
								if (commandResultController != null){
									if(commandResultController.isCancelled()) return session;
									if(statusListener != null && DebugLog.getEnable()) statusListener.notifyConnectionTypeChange(connectAddr + ":" + priorityPortConnect);
								}

								if(connectAddr.equals("") == false) {
									result = mController.Authentication(connectAddr, priorityPortConnect, server, commandTimeout, commandResultController);
									alreadyTryPortList.put(priorityPortConnect, priorityPortConnect);
									if(result != null && result.getResultData() != null){
										mAuthLoginResultInfo = (AuthLoginResultInfo)result.getResultData();
										if(Integer.parseInt(mAuthLoginResultInfo.getStatus()) == 1) tempPort = priorityPortConnect;
									}
								}
							}
						}
					}
				}
				DebugLog.log("==== setRequest end ==");

				// A reply with status 0 is a rejected login. Status 2 passes this test, but after
				// the session is built it becomes error 22.
				if (result != null && result.getResultData() != null) {
					mAuthLoginResultInfo = (AuthLoginResultInfo) result.getResultData();
					status = mAuthLoginResultInfo.getStatus();
					if (Integer.parseInt(status) != 0) {
						DebugLog.log("====Login success  Integer.parseInt(status)==");
						boolean isAdmin = (mAuthLoginResultInfo.getIsAdmin().equals("1")) ? true : false;
						String firmwareVersion = mAuthLoginResultInfo.getBuiltinFirmwareVersion();
						String sid = mAuthLoginResultInfo.getSid();
						String serverUserID = mAuthLoginResultInfo.getUserId();
						String nasAppVersion = mAuthLoginResultInfo.getAppVersion();
						server.setPairID(mAuthLoginResultInfo.getPairID());

						String deviceModelName = "";
						String modelName = "";
						String internalModelName = "";
						String displayModelName = "";
						String strSystemPort = "";
						String strSystemSSLPort = "";
						String strWebPort = "";
						String strWebSSLPort = "";

						server.setUsername(mAuthLoginResultInfo.getUsername());

						// System auth info supplies model names and system and web ports, plus the
						// admin flag when the login reply left it empty; a null reply leaves them
						// all as empty strings.
						result = mController.getSystemAuthInfo(connectAddr, tempPort, server, commandResultController);

						if (result != null) {
							SystemAuthLoginResultInfo systemAuthLoginResultInfo = (SystemAuthLoginResultInfo) result.getResultData();
							if (mAuthLoginResultInfo.getIsAdmin().equals("")) {
								isAdmin = (systemAuthLoginResultInfo.getIsAdmin().equals("1")) ? true : false;
							}
							deviceModelName = systemAuthLoginResultInfo.getDeviceModelName();
							modelName = systemAuthLoginResultInfo.getModelName();
							internalModelName = systemAuthLoginResultInfo.getInternalModelName();
							displayModelName = systemAuthLoginResultInfo.getDisplayModelName();
							strSystemPort = systemAuthLoginResultInfo.getSystemPort();
							strSystemSSLPort = systemAuthLoginResultInfo.getSystemSSLPort();
							strWebPort = systemAuthLoginResultInfo.getWebPort();
							strWebSSLPort = systemAuthLoginResultInfo.getWebSSLPort();
						}

						// The device's own address is stored on the session: getIPAddress(true)
						// first, then getIPAddress(false) when the first is empty.
						deviceIP = NetworkCheck.getIPAddress(true);
						if (deviceIP.equals("")) {
							deviceIP = NetworkCheck.getIPAddress(false);
						}

						session = new Session(server.getName(), connectAddr, server.getUsername(), server.getPassword(), isAdmin, sid, tempPort, server.getSSL(),
								firmwareVersion, deviceIP);
						int nType = NetworkCheck.getConnectiveType();
						session.setConnectiveType(nType);

						// A device model starting with "tgb" sets setIsToGoBox and isQGenie; admin
						// is then granted to any non-guest user, whatever the reply's admin flag.
						if (deviceModelName != null && deviceModelName.toLowerCase().startsWith("tgb")) {
							session.setIsToGoBox(true);
							server.setIsQGenie(true);

							if (!server.isGuestLogin() && !server.getUsername().toLowerCase().equals("guest")) {
								session.setAdmin(true);
							} else {
								session.setAdmin(false);
							}
						} else {
							session.setIsToGoBox(false);
							server.setIsQGenie(false);
						}

						session.setVerifiedPeriod(SystemClock.uptimeMillis());
						session.setLoginMethod(loginMethod);
						// The session's vlink id comes from the controller when there is one, else
						// from the id stored on the Server by an earlier tunnel.
						if (vlinkController != null)
							session.setVlinkId(vlinkController.getVlinkId());
						else
							session.setVlinkId(server.getVlinkId());
						session.setServerUserID(serverUserID);
						session.setNASAppVersion(mAuthLoginResultInfo.getAppVersion());
						session.setExtraInfo("AuthLoginResultInfo", mAuthLoginResultInfo);

						// reject NAS firmware below the minimum version
						if (!QCL_FirmwareParserUtil.validNASFWversion("3.8.1", firmwareVersion)) {
							// Firmware that validNASFWversion rejects against "3.8.1" is logged
							// out with error 11. An app version that validAPPversion scores above
							// zero against "6.0" is logged out with 25. Status 2 ends with 22 and
							// no logout. Each path returns the built session, so callers must read
							// the error code, not just test the session.
							mController.logout(session, commandResultController);
							if (commandResultController != null)
								commandResultController.setErrorCode(11);
							DebugLog.log("====Login fail LOGIN_QDJ_FW_LIMIT===");
							return session;
						} else if (QCL_FirmwareParserUtil.validAPPversion("6.0", nasAppVersion) > 0) {
							mController.logout(session, commandResultController);
							if (commandResultController != null)
								commandResultController.setErrorCode(25);
							DebugLog.log("====Login fail LOGIN_QMUSIC_APPVERSION_MAX_LIMIT===");
							return session;
						} else if (Integer.parseInt(status) == 2) {
							if (commandResultController != null)
								commandResultController.setErrorCode(22);
							DebugLog.log("====Login fail LOGIN_MUSIC_STATION_NO_PERMISSION===");
							return session;
						}

						// After login, admins read MAC0 directly, and non-admins on accepted
						// firmware use the pre-login probe (skipped for a to-go box). A first MAC
						// is stored, a different MAC fails the check, and an empty answer passes.
						boolean bCheckMAC0Success = true;
						String strMAC0 = "";

						if (bCheckMac0 == true && isAdmin == true)
						{
							// A null result leaves strMAC0 empty, which is treated as no answer.
							QTSHttpMusicAPIResult mac0Result = mController.getNASMac0Info
									(connectAddr, tempPort, server, commandResultController);
							if (mac0Result != null)
								strMAC0 = (String) mac0Result.getResultData();

							if (strMAC0 != null && strMAC0.equals("") == false) {
								if (server.getMAC0().equals("")) {
									server.setMAC0(strMAC0);
								} else {
									if (strMAC0.equalsIgnoreCase(server.getMAC0()) == false) {
										bCheckMAC0Success = false;
									} else {
										bSameNasConfirmSuccess = true;
									}
								}
							}
						} else if (bCheckMac0 == true && isAdmin == false &&
									QCL_FirmwareParserUtil.validNASFWversion("4.0.0", server.getFWversion())) {
							if (session.isToGoBox() == false)
								strMAC0 = getMAC0BeforeLogin(server, connectAddr, loginMethod, tempPort, commandResultController);
							if (strMAC0.equals("") == false) {
								if (server.getMAC0().equals("")) {
									server.setMAC0(strMAC0);
								} else {
									if (strMAC0.equalsIgnoreCase(server.getMAC0()) == false) {
										bCheckMAC0Success = false;
									} else {
										bSameNasConfirmSuccess = true;
									}
								}
							}
						}

						// On success the address, connect type and port that worked become the
						// server's last connection, the tried and connect lists are cleared, and
						// the firmware and model details are saved.
						if (bCheckMAC0Success == true) {

							DebugLog.log("====Login success  (bCheckMAC0Success == true)==");
							server.setLastConnectAddr(connectAddr);
							server.setLastConnectType(connectItem.getConnectIPType());
							server.setLastConnectPort(tempPort);
							server.CleanAlreadyConnectList();
							server.CleanConnectList();
							server.setFWversoin(firmwareVersion);
							server.setModelName(modelName);
							server.setInternalModelName(internalModelName);
							server.setDisplayModelName(displayModelName);

							if( displayModelName.startsWith(BoxServerHelper.TAS_DEVICE)){
								server.setTVRemoteServer(true);
							}

							// A loopback connection is a tunnel to a known vlink id, so it counts
							// as the same NAS without a MAC match.
							if (connectAddr.equals("127.0.0.1")) {
								bSameNasConfirmSuccess = true;
							}
							server.setSameNasConfirmSuccess(bSameNasConfirmSuccess);

							// init Vlink info port
							if ((server.getInternalHttpPort() <= 0 || server.getInternalHttpsPort() <= 0)
									&& vlinkController != null) {
								// Both ports of a side are taken from the Vlink controller when
								// either one is not positive.
								server.setInternalHttpPort(vlinkController.getHttpInternalServicePort());
								server.setInternalHttpsPort(vlinkController.getHttpsInternalServicePort());
							}

							if ((server.getExternalHttpPort() <= 0 || server.getExternalHttpsPort() <= 0)
									&& vlinkController != null) {
								server.setExternalHttpPort(vlinkController.getHttpExternalServicePort());
								server.setExternalHttpsPort(vlinkController.getHttpsExternalServicePort());
							}

							// The port that authenticated becomes the server's main port for later
							// sessions.
							server.setPort(tempPort);

							// System port: the known internal HTTP port first, then a positive
							// port from system auth info. Otherwise the request is marked failed
							// and, when compareNASFWversion("4.0.0", firmware) is not negative on
							// a non-SSL login, the login port becomes the web port. The SSL block
							// below mirrors this.
							if (server.getInternalHttpPort() > 0) {
								server.setSystemPort(Integer.toString(server.getInternalHttpPort()));
							} else if (!strSystemPort.equals("") && (Integer.parseInt(strSystemPort) > 0)) {
								server.setSystemPort(strSystemPort);
							} else {
								if ((HelperUtil.compareNASFWversion("4.0.0", firmwareVersion) >= 0)
										&& server.getSSL().equals("0")) {
									server.setWebPort(tempPort);
								}

								server.setSystemCmdProcessFailed(true);
							}

							if (server.getInternalHttpsPort() > 0) {
								server.setSystemSSLPort(Integer.toString(server.getInternalHttpsPort()));
							} else if (!strSystemSSLPort.equals("") && (Integer.parseInt(strSystemSSLPort) > 0)) {
								server.setSystemSSLPort(strSystemSSLPort);
							} else {
								if ((HelperUtil.compareNASFWversion("4.0.0", firmwareVersion) >= 0)
										&& server.getSSL().equals("1")) {
									server.setWebSSLPort(tempPort);
								}

								server.setSystemCmdProcessFailed(true);
							}

							// Web ports are updated only for non-loopback addresses. A positive
							// port from system auth info wins; otherwise, when compareNASFWversion
							// is negative, the login port is used for the matching SSL setting.
							if (connectAddr.equals("127.0.0.1") == false) {
								if (!strWebPort.equals("") && (Integer.parseInt(strWebPort) > 0)) {
									server.setWebPort(strWebPort);
								} else {
									if ((HelperUtil.compareNASFWversion("4.0.0", firmwareVersion) < 0)
											&& server.getSSL().equals("0")) {
										server.setWebPort(tempPort);
									}
								}

								if (!strWebSSLPort.equals("") && (Integer.parseInt(strWebSSLPort) > 0)) {
									server.setWebSSLPort(strWebSSLPort);
								} else {
									if ((HelperUtil.compareNASFWversion("4.0.0", firmwareVersion) < 0)
											&& server.getSSL().equals("1")) {
										server.setWebSSLPort(tempPort);
									}
								}
							}

							session.setServer(server);
							/* check command is cancelled */
							if (commandResultController != null && commandResultController.isCancelled()
									) return session;

							// Error 0 marks success, and mSession keeps this session for
							// getImagePathUri.
							commandResultController.setErrorCode(0);
							DebugLog.log("====Login SUCCESS===");
							mSession = session;
							return session;
						} else {
							// A MAC mismatch logs out and sets error 12; the loop goes on to the
							// next entry only when auto-try is on and the controller reports no
							// new IP.
							mController.logout(session, commandResultController);
							commandResultController.setErrorCode(12);
							DebugLog.log("====Login fail:MAC0 error===");

							if (authInfo.isAutoTryNextMethod() == false ||
									commandResultController.getNewIP().equals("") == false) {
								return session;
							}

							/* check command is cancelled */
							if (commandResultController != null && commandResultController.isCancelled()
									) return session;
							continue;
						}
					} else {
						if (commandResultController != null) {
							// isLoginErrorCase first maps service problems (firmware limit,
							// service missing or disabled, web service off) to their own codes and
							// ends the login. Otherwise a first login or a confirmed MAC means
							// wrong credentials (3), and an unconfirmed MAC means a connection
							// failure (2).
							if (isLoginErrorCase(session, connectAddr, tempPort, server, result, commandResultController)) {
								return session;
							}
							if (bIsFirstLogin) {
								commandResultController.setErrorCode(3);
								DebugLog.log("====Login fail WRONG_USERNAME_OR_PASSWORD===");

								// On a first login, an address containing the cloud marker moves
								// on to the next entry; any other address reaches the end-of-entry
								// check, where error 3 stops the loop.
								if (connectAddr.contains("myqnapcloud")) {
									/* check if command is cancelled */
                            if (commandResultController != null && commandResultController.isCancelled()
                                    ) return session;
									else continue;
								}
							} else {
								if (bCheckMac0 == false) {
									commandResultController.setErrorCode(3);
									DebugLog.log("====Login fail WRONG_USERNAME_OR_PASSWORD===");
								} else {
									commandResultController.setErrorCode(2);
									DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
									/* check command is cancelled */
									if (commandResultController != null && commandResultController.isCancelled()
									) return session;
									// A connection failure moves on only when auto-try is on;
									// otherwise the end-of-entry check returns.
									if (authInfo.isAutoTryNextMethod()) continue;
								}
							}
						}
					}
				} else {
					// No reply at all is a connection failure (2); the next entry is tried only
					// when auto-try is on.
					commandResultController.setErrorCode(2);
					DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
					/* check command is cancelled */
					if (commandResultController != null && commandResultController.isCancelled()
					) return session;
				}

				// After each entry the loop stops when auto-try is off or credentials were
				// rejected (3); otherwise it tries the next address.
				if (authInfo.isAutoTryNextMethod() == false || commandResultController.getErrorCode() == 3) {
					return session;
				}
			}
		} catch (Exception e) {
			// Any exception, such as a port string that does not parse, ends the login with error
			// 2 unless the command was cancelled, and the listener is told.
			DebugLog.log(e);

			if (commandResultController != null && !commandResultController.isCancelled()) {
				commandResultController.setErrorCode(2);
			}

			if (statusListener != null)
				statusListener.sendInformation("Login progress encounter unknow exception");
		}
		return session;
	}

	/**
	 * Logs the session out through the controller; without a controller it returns false and sets
	 * error 82.
	 */
	public boolean logout(Session session, CommandResultController commandResultController) {
		boolean ret = false;
		long starttime = System.currentTimeMillis();

		if (mController != null) {
			ret = mController.logout(session, commandResultController);
		} else {
			if (commandResultController != null)
				commandResultController.setErrorCode(82);
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("logout() time: " + (endtime - starttime) + "ms " + ",result: " + ret);
		return ret;
	}

	/**
	 * Checks the session's sid through the controller; without a controller it returns false and
	 * sets error 82.
	 */
	public boolean verify(Session session, CommandResultController commandResultController) {
		boolean ret = false;
		long starttime = System.currentTimeMillis();

		if (mController != null) {
			ret = mController.verifySIDValid(session, commandResultController);
		} else {
			if (commandResultController != null)
				commandResultController.setErrorCode(82);
		}

		long endtime = System.currentTimeMillis();
		DebugLog.log("verify() time: " + (endtime - starttime) + "ms " + ",result: " + ret);
		return ret;
	}

	public boolean validateStationStatus(Session session, CommandResultController commandResultController) {
		return true;
	}

	/**
	 * object must be a NASControlInfo, or the cast throws ClassCastException. The server's Vlink
	 * ports are refreshed before the music service is enabled at the address and port in the info.
	 */
	public boolean enableStation(Object object, CommandResultController ctx) {
		boolean ret = false;
		DebugLog.log("enableStation()");
		long starttime = System.currentTimeMillis();

		if (mController != null) {
			NASControlInfo info = (NASControlInfo) object;
			String host = info.getConnectionIp();
			String port = info.getConnectionPort();
			Server objServer = info.getServer();

			updateServerInternalExternalPortInfo(objServer, ctx);
			ret = mController.musicStationEnable(host, port, objServer, ctx);
		} else {
			DebugLog.log("enableStation() failed PRECONDITION_INVALID");
			if (ctx != null)
				ctx.setErrorCode(82);
		}

		long endtime = System.currentTimeMillis();
		DebugLog.log("musicStationEnable() time: " + (endtime - starttime) + "ms " + ",result: " + ret);
		return ret;
	}

	public int getQsyncSid(Session session, CommandResultController ctx) {
		return 0;
	}

	/**
	 * Same flow as enableStation, but it enables the web server.
	 */
	public boolean enableWebServer(Object object, CommandResultController ctx) {
		boolean ret = false;
		DebugLog.log("enableWebService()");
		long start = System.currentTimeMillis();

		if (mController != null) {
			NASControlInfo info = (NASControlInfo) object;
			String host = info.getConnectionIp();
			String port = info.getConnectionPort();
			Server server = info.getServer();

			updateServerInternalExternalPortInfo(server, ctx);
			ret = mController.webServerEnable(host, port, server, ctx);
		} else {
			DebugLog.log("enableWebService() failed PRECONDITION_INVALID");
			if (ctx != null)
				ctx.setErrorCode(82);
		}

		long end = System.currentTimeMillis();
		DebugLog.log("enableWebService() time: " + (end - start) + "ms " + ",result: " + ret);
		return ret;
	}

	/**
	 * NAS app version from the last login reply, or "" before any login.
	 */
	public String getAppVersion() {
		return mAuthLoginResultInfo != null ? mAuthLoginResultInfo.getAppVersion() : "";
	}

	/**
	 * Returns -2 when there is no login info or no version; otherwise the result of
	 * HelperUtil.compareAPPversion for criteriaVersion against the NAS version.
	 */
	public int checkAppVersion(String criteriaVersion) {
		int result = -2;

		if (mAuthLoginResultInfo != null) {
			String nasVersion = mAuthLoginResultInfo.getAppVersion();
			if (nasVersion != null && !nasVersion.equals("")) {
				result = HelperUtil.compareAPPversion(criteriaVersion, nasVersion);
			}
		}

		return result;
	}

	/**
	 * Replaces the shared login info that the capability checks read, for every instance.
	 */
	public void updateAuthLoginResultInfo(AuthLoginResultInfo authLoginResultInfo) {
		mAuthLoginResultInfo = authLoginResultInfo;
	}

	/**
	 * Adds renderers only when the reported count matches the list. E.g. a count of "3" with 2
	 * devices logs the mismatch and returns -1 without adding any. Offline it returns -5 with no
	 * toast.
	 */
	public int getDmcRenderList(ArrayList<RenderDeviceInfo> list) {
		mRet = -1;

		if (!checkNetworkAvailable(false)) {
			mRet = -5;
			return mRet;
		}

		if (list == null)
			return -6;

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = mController.getDmcRenderList(session, mCommandResultController);

			if (result != null) {
				String renderCount = result.getRenderDeviceCount();

				if (renderCount.equals("") || Integer.parseInt(renderCount) != result.getRenderDeviceList().size()) {
					DebugLog.log("getDmcRenderList() device count: " + result.getRenderDeviceCount() + " != render device list: " + result.getRenderDeviceList().size());
				} else {
					list.addAll(result.getRenderDeviceList());
					mRet = 0;
				}
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("getDmcRenderList() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Sends list as the playback list of renderID; an empty or null id or a null list returns -6
	 * after the network check.
	 */
	public int setDmcPlaylist(String renderID, ArrayList<HashMap<String, Object>> list) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			mRet = -5;
			return mRet;
		}

		if (renderID == null || renderID.equals("") || list == null)
			return -6;

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			boolean result = mController.setDmcPlaybackList(session, mCommandResultController, list, renderID);

			if (result) {
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("setDmcPlaylist() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * A type equal to "DLNA", in any case, reads the DLNA list; any other value reads the Airplay
	 * list. type must not be null.
	 */
	public int getDmcPlaylist(String renderID, String type, ArrayList<HashMap<String, Object>> list) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			mRet = -5;
			return mRet;
		}

		if (renderID == null || renderID.equals("") || list == null)
			return -6;

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = null;

			if (type.equalsIgnoreCase("DLNA"))
				result = mController.getDlnaPlaybackList(session, mCommandResultController, renderID);
			else
				result = mController.getAirplayPlaybackList(session, mCommandResultController, renderID);

			if (result != null && result.getResultData() != null) {
				HashMap<String, Object>[] files = (HashMap<String, Object>[]) ((HashMap<String, Object>) result.getResultData()).get("GetFileList");
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						fillInfoToList(files[i]);
						list.add(files[i]);
					}
				}
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("getDlnaPlaylist() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Appends the DLNA playback rows of renderID; returns 0 once data arrives, even with no rows.
	 */
	public int getDlnaPlaylist(String renderID, ArrayList<HashMap<String, Object>> list) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			mRet = -5;
			return mRet;
		}

		if (renderID == null || renderID.equals("") || list == null)
			return -6;

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = mController.getDlnaPlaybackList(session, mCommandResultController, renderID);

			if (result != null && result.getResultData() != null) {
				HashMap<String, Object>[] files = (HashMap<String, Object>[]) ((HashMap<String, Object>) result.getResultData()).get("GetFileList");
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						fillInfoToList(files[i]);
						list.add(files[i]);
					}
				}
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("getDlnaPlaylist() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Appends the Airplay playback rows of renderID, under the same rules as getDlnaPlaylist.
	 */
	public int getAirplayPlaylist(String renderID, ArrayList<HashMap<String, Object>> list) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			mRet = -5;
			return mRet;
		}

		if (renderID == null || renderID.equals("") || list == null)
			return -6;

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = mController.getAirplayPlaybackList(session, mCommandResultController, renderID);

			if (result != null && result.getResultData() != null) {
				HashMap<String, Object>[] files = (HashMap<String, Object>[]) ((HashMap<String, Object>) result.getResultData()).get("GetFileList");
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						fillInfoToList(files[i]);
						list.add(files[i]);
					}
				}
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("getAirplayPlaylist() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Copies the player status only when its app type is MusicStation, ignoring case; otherwise
	 * status is left untouched but the call still returns 0 when a reply arrives.
	 */
	public int getDmcPlaybackStatus(String renderID, DmcPlayerStatus status) {
		mRet = -1;

		if (!checkNetworkAvailable(false)) {
			mRet = -5;
			return mRet;
		}

		if (renderID == null || renderID.equals("") || status == null)
			return -6;

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = mController.getDmcPlayerStatus(session, mCommandResultController, renderID);

			if (result != null) {
				if (result.getDmcPlayerStatus() != null && result.getDmcPlayerStatus().getAppType().equalsIgnoreCase("MusicStation"))
					status.setDmcPlayerStatus(result.getDmcPlayerStatus());

				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("getDmcPlaybackStatus() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Starts renderID playing linkID. A repeat value outside 1 to 3 becomes 1, and a time of 0 or
	 * below becomes 0.
	 */
	public int dmcPlay(String renderID, String linkID, int repeat, int time, int volume) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			mRet = -5;
			return mRet;
		}

		if (renderID == null || renderID.equals("") || linkID == null || linkID.equals(""))
			return -6;

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			int currRepeat = 1;
			if (repeat > 0 && repeat <= 3)
				currRepeat = repeat;

			int currTime = 0;
			if (time > 0)
				currTime = time;

			int currVolume = 50;
			if (currVolume > 0 && currVolume <= 100)
				currVolume = volume;

			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);

			if (mController.setDmcPlay(session, mCommandResultController, renderID, linkID, currRepeat, currTime, currVolume))
				mRet = 0;
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("dmcPlay() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Stops playback on renderID; an empty or null id returns -6.
	 */
	public int dmcStop(String renderID) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			mRet = -5;
			return mRet;
		}

		if (renderID == null || renderID.equals(""))
			return -6;

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			boolean result = mController.setDmcStop(session, mCommandResultController, renderID);

			if (result) {
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("dmcStop() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Pauses renderID; an empty or null id returns -6.
	 */
	public int dmcPause(String renderID) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			mRet = -5;
			return mRet;
		}

		if (renderID == null || renderID.equals(""))
			return -6;

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			boolean result = mController.setDmcPause(session, mCommandResultController, renderID);

			if (result) {
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("dmcPause() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Skips renderID to the next track; an empty or null id returns -6.
	 */
	public int dmcNext(String renderID) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			mRet = -5;
			return mRet;
		}

		if (renderID == null || renderID.equals(""))
			return -6;

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			boolean result = mController.setDmcNext(session, mCommandResultController, renderID);

			if (result) {
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("dmcNext() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Moves renderID to the previous track; an empty or null id returns -6.
	 */
	public int dmcPrevious(String renderID) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			mRet = -5;
			return mRet;
		}

		if (renderID == null || renderID.equals(""))
			return -6;

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			boolean result = mController.setDmcPrevious(session, mCommandResultController, renderID);

			if (result) {
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("dmcPrevious() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Seeks renderID to time, with any negative time sent as 0.
	 */
	public int dmcSeek(String renderID, int time) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			mRet = -5;
			return mRet;
		}

		if (renderID == null || renderID.equals(""))
			return -6;

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			int currTime = 0;
			if (time > 0)
				currTime = time;

			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			boolean result = mController.setDmcSeek(session, mCommandResultController, renderID, currTime);

			if (result) {
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("dmcSeek() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Jumps renderID to a track number; values below 1 are sent as 1.
	 */
	public int dmcJump(String renderID, int trackNumber) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			mRet = -5;
			return mRet;
		}

		if (renderID == null || renderID.equals(""))
			return -6;

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			int currTrackNum = 1;
			if (trackNumber > 0)
				currTrackNum = trackNumber;

			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			boolean result = mController.setDmcJump(session, mCommandResultController, renderID, currTrackNum);

			if (result) {
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("dmcJump() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Sets the renderer repeat mode; a mode of 0 or below becomes 1, with no upper bound.
	 */
	public int dmcRepeatMode(String renderID, int repeatMode) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			mRet = -5;
			return mRet;
		}

		if (renderID == null || renderID.equals(""))
			return -6;

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			int mode = 1;
			if (repeatMode > 0)
				mode = repeatMode;

			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			boolean result = mController.setDmcRepeatMode(session, mCommandResultController, renderID, mode);

			if (result) {
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("dmcRepeatMode() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Clamps volume to 0 to 100 before sending: -5 becomes 0 and 130 becomes 100.
	 */
	public int dmcVolume(String renderID, int volume) {
		mRet = -1;

		if (!checkNetworkAvailable(true)) {
			mRet = -5;
			return mRet;
		}

		if (renderID == null || renderID.equals(""))
			return -6;

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			int currVolume = volume;
			if (volume < 0)
				currVolume = 0;
			if (volume > 100)
				currVolume = 100;

			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			boolean result = mController.setDmcVolume(session, mCommandResultController, renderID, currVolume);

			if (result) {
				mRet = 0;
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("dmcVolume() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Adds players only when the reported count matches the list size; a mismatch or an empty
	 * count logs and returns -1.
	 */
	public int getDmcPlayersList(ArrayList<DmcPlayersList> list) {
		mRet = -1;

		if (!checkNetworkAvailable(false)) {
			mRet = -5;
			return mRet;
		}

		if (list == null)
			return -6;

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			Session session = SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
			QTSHttpMusicAPIResult result = mController.getDmcPlayersList(session, mCommandResultController);

			if (result != null) {
				String count = result.getDmcPlayerCount();
				if (count.equals("") || Integer.parseInt(count) != result.getDmcPlayersList().size()) {
					DebugLog.log("getDmcPlayersList() player count: " + result.getDmcPlayerCount() + " != players list count: " + result.getDmcPlayersList().size());
				} else {
					list.addAll(result.getDmcPlayersList());
					mRet = 0;
				}
			}
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("getDmcPlayersList() time: " + (endtime - starttime) + "ms " + ",result: " + mRet);
		return mRet;
	}

	/**
	 * Reads the NAS MAC before login through the controller's Qsync prepare call, using the
	 * username and SSL flag from server. It returns "" when offline or without a controller, and
	 * overwrites mRet.
	 */
	public String getMAC0BeforeLogin(Server server, String hostName, int connectType, String port, CommandResultController commandResultController) {
		String mac0 = "";
		mRet = -1;

		if (!checkNetworkAvailable(false)) {
			mRet = -5;
			return mac0;
		}

		long starttime = System.currentTimeMillis();

		if (mController != null) {
			mac0 = mController.getMac0FromQsyncPrepare(hostName, port, server.getUsername(), server.getSSL().equals("1"), mCommandResultController);
			mRet = 0;
		} else {
			mRet = -9;
		}

		long endtime = System.currentTimeMillis();

		DebugLog.log("getMAC0BeforeLogin() time: " + (endtime - starttime) + "ms " + ",result: " + mRet + " ,mac0: " + mac0);
		return mac0;
	}

	/**
	 * Explains a rejected login by querying system info with a throwaway controller, so that
	 * query's own errors do not overwrite the login's. Firmware rejected against "3.8.1" gives 11;
	 * a music service that is not installed gives 37, and one that is disabled gives 38, which
	 * becomes 20 or 21 depending on admin status. It returns true for these and for web-service
	 * problems, recording the address and port.
	 */
	private boolean isLoginErrorCase(Session session, String hostName, String port, Server server, QTSHttpMusicAPIResult result,
			CommandResultController commandResultController) {
		boolean isErrorCase = false;

		CommandResultController tempCommandResultController = new CommandResultController();
		SystemInfoReq systemInfoReq = mController.getSystemInfo(hostName, port, server, tempCommandResultController);

		if (systemInfoReq != null) {
			String firmwareVersion = systemInfoReq.getFirmwareVersion();

			if (!QCL_FirmwareParserUtil.validNASFWversion("3.8.1", firmwareVersion)) {
				if (commandResultController != null) {
					commandResultController.setErrorCode(11);
				}
			} else if (systemInfoReq.getServiceList().size() > 0) {
				for (StationServiceInfo serviceInfo : systemInfoReq.getServiceList()) {
					if (serviceInfo.getId().equalsIgnoreCase(MUSIC_STATION_ID)) {
						boolean installed = (serviceInfo.getInstalled().equals("1")) ? true : false;
						boolean enabled = (serviceInfo.getEnabled().equals("1")) ? true : false;

						if (!installed) {
							if (commandResultController != null) {
								commandResultController.setErrorCode(37);
							}
						} else if (!enabled) {
							if (commandResultController != null) {
								commandResultController.setErrorCode(38);
							}
						}
						break;
					}
				}
			}
		}

		if (commandResultController != null) {
			if (commandResultController.getErrorCode() == 11) {
				DebugLog.log("====Login Failed NAS FW limited===");
				isErrorCase = true;
			} else if (commandResultController.getErrorCode() == 37) {
				DebugLog.log("====Login Failed Station not install===");
				isErrorCase = true;
			} else if (commandResultController.getErrorCode() == 38) {
				if (mController.isSystemAdmin(hostName, port, server, commandResultController)) {
					commandResultController.setErrorCode(20);
				} else {
					commandResultController.setErrorCode(21);
				}
				DebugLog.log("====Login Failed Station not enable===");
				isErrorCase = true;
			} else if (commandResultController.getErrorCode() == 91){
				if (((String) result.getResultData()).contains("The service is not enabled.") ||
						((String) result.getResultData()).contains("Music Station is currently offline.")) {
					if (mController.isSystemAdmin(hostName, port, server, commandResultController)) {
						commandResultController.setErrorCode(20);
					} else {
						commandResultController.setErrorCode(21);
					}
					DebugLog.log("====Login Failed Station not enable===");
					isErrorCase = true;
				}
			} else if ((commandResultController.getErrorCode() == 97 &&
					commandResultController.getNetworkStatusCode() == 404) ||
					(server.getSSL().equals("1") &&
							commandResultController.getErrorCode() == 88)) {
				// Error 97 with network status 404, or error 88 on SSL, leads to a web-service
				// check; when the service is off, admins get 23 and others 24.
				if (!mController.isWebServiceEnable(hostName, port, server, commandResultController)) {
					if (mController.isSystemAdmin(hostName, port, server, commandResultController)) {
						commandResultController.setErrorCode(23);
					} else {
						commandResultController.setErrorCode(24);
					}
					DebugLog.log("====Login Failed Web service not enable===");
					isErrorCase = true;
				}
			}

			if (isErrorCase) {
				commandResultController.setLastConnectionIP(hostName);
				commandResultController.setLastConnectionPort(port);
			}
		}

		return isErrorCase;
	}

	/**
	 * For cloud-named servers missing any of the four service ports, fetches Vlink info and copies
	 * each positive port. A known port is replaced only by a positive value, and a server with all
	 * four ports set is left alone.
	 */
	private void updateServerInternalExternalPortInfo(Server server, CommandResultController commandResultController) {
		if (server != null) {
			String strVlinkHostName = "";
			if (server.getHost().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)) {
				strVlinkHostName = server.getHost();
			} else if (server.getMycloudnas().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)) {
				strVlinkHostName = server.getMycloudnas();
			}

			if ((strVlinkHostName != null && strVlinkHostName.equals("") == false)) {
				if (server.getInternalHttpPort() <= 0 || server.getInternalHttpsPort() <= 0 || server.getExternalHttpPort() <= 0
						|| server.getExternalHttpsPort() <= 0) {
					VlinkController vlinkController = CloudLinkInfoManager.getInstance().getVlinkInfo(
							new VlinkInfoConfiguration.Builder().setServer(server).setContext(mContext).build(),
							commandResultController);

					if (vlinkController.getHttpsInternalServicePort() > 0) {
						server.setInternalHttpsPort(vlinkController.getHttpsInternalServicePort());
					}

					if (vlinkController.getHttpInternalServicePort() > 0) {
						server.setInternalHttpPort(vlinkController.getHttpInternalServicePort());
					}

					if (vlinkController.getHttpsExternalServicePort() > 0) {
						server.setExternalHttpsPort(vlinkController.getHttpsExternalServicePort());
					}

					if (vlinkController.getHttpExternalServicePort() > 0) {
						server.setExternalHttpPort(vlinkController.getHttpExternalServicePort());
					}
				}
			}
		}
	}

	/**
	 * Callback for posting a message resource; NetworkStatusListener implements it to show the
	 * no-network toast.
	 */
	public interface StatusListener {
		void sendInformation(int resID, int duration);
	}
}
