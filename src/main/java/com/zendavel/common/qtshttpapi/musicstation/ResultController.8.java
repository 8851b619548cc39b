package com.zendavel.common.qtshttpapi.musicstation;
import android.os.SystemClock;
import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.parser.DocXMLParser;
import com.zendavel.common.parser.SaxXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAsLocalPlayback;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAsLogin;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAuthLogin;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.binary.Base64;

/**
 * @brief The controller of MusicStation result
 *
 */
public class ResultController {
	/**
	 * The timeout of MusicStation command
	 */
	private int timeout = -1;

	/**
	 * The flag indicate user can manager publish playlist. The user maybe
	 * administrator, administrator group or others...
	 */
	private boolean canPublicPlaylistManager = false;
	private ConcurrentHashMap<String, ResultControllerInfo> serverUidToResultControllerInfoMap = new ConcurrentHashMap<String, ResultControllerInfo>();

	private String getSystemAuthSID(String conAddr, String conPort, Server server, CommandResultController commandResultController) {
		String sid = null;
		try {
			ResultControllerInfo info;
			synchronized (serverUidToResultControllerInfoMap) {
				info = serverUidToResultControllerInfoMap.get(server.getID());

				if (info == null) {
					DebugLog.log("info is null");
					info = new ResultControllerInfo();
					info.setServer(server);
					serverUidToResultControllerInfoMap.put(server.getID(), info);
				}
			}
			Server orgServer = info.getServer();
			// go through sys auth re-verify process if needed
			// 1: server not same with previous logged in server
			boolean isSameServer = orgServer.equals(server);
			// 2: no SID stored yet
			boolean isSIDEmpty = info.getSystemSID().equals("");
			// 3: SID logged in, but did not verify long time (10 minutes)
			boolean isSystemAuthLoginRequiredBecauseOfExpired = false;

			if (info.getVerfiedPeriod() < 0) {
				isSystemAuthLoginRequiredBecauseOfExpired = true;
			} else {
				int verifyPeriodInSeconds = (int) ((SystemClock.uptimeMillis() - info.getVerfiedPeriod()) / 1000f);
				if (verifyPeriodInSeconds > 600) {
					isSystemAuthLoginRequiredBecauseOfExpired = true;
				}
			}
			// we need to redo check logged in if one matched above 3 conditions

			if (isSameServer == false || isSIDEmpty == true || isSystemAuthLoginRequiredBecauseOfExpired == true) {

				// Convert password string into Base64
				Base64 base64 = new Base64();
				String base64Pwd = "";
				// Encode "password" to UTF-8
				try {
					base64Pwd = new String(base64.encode((server.getPassword()).getBytes("UTF-8")));
				} catch (UnsupportedEncodingException e) {
					DebugLog.log(e);
				}

				HashMap<String, Integer> candidateInfoMap = getPortCandidate(conAddr, conPort, server);
				for (Map.Entry<String, Integer> entry : candidateInfoMap.entrySet()) {
					int nCandPort = entry.getValue();

					String msg = String.format("://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s&service=1", conAddr, nCandPort, server.getUsername(), base64Pwd);

					// keep the password out of the log
					DebugLog.log("Command msg -> " + msg.replace("pwd=" + base64Pwd, "pwd=***"));

					boolean is_ssl = server.getSSL().equals("1") ? true : false;

					String[] results = Command_Execution(msg, timeout, commandResultController, is_ssl);
					if (results != null) {

						DebugLog.log("result[0]: " + results[0]);

						if (commandResultController.getErrorCode() == 81 && results[0].contains("QDocRoot") != false) {

							BaseSaxXMLParser basehandler = new XMLGettersSettersAuthLogin();
							SaxXMLParser goodsHandler = new SaxXMLParser(results[0].getBytes(), basehandler);
							XMLGettersSettersAuthLogin gsp = (XMLGettersSettersAuthLogin) goodsHandler.getParseData();

							sid = gsp.getAuthSid();

							if (info != null) {

								info.setSystemSID(sid);

							}

							info.setVerfiedPeriod(SystemClock.uptimeMillis());

							return sid;
						}

					}

				}

			} else {
				// Already logged in and verified recently, reuse the stored SID
				if (commandResultController != null) {
					commandResultController.setErrorCode(81);
				}
				return info.getSystemSID();
			}
		} catch (Exception e) {
			DebugLog.log(e);
			if (commandResultController != null) {
				commandResultController.setErrorCode(88);
			}
		}
		DebugLog.log("getSystemAuthSID: " + sid);
		return sid;
	}

	private QTSHttpMusicAPIResult getAsLocalPlaybackInfo(String url, Session session, CommandResultController commandResultController, int timeout) {
		QTSHttpMusicAPIResult qtsHttpResult = null;

		if ((session == null) || (url == null)) { // Check valid data
			if (commandResultController != null)
				commandResultController.setErrorCode(90); // Invalid input data
			return qtsHttpResult;
		}

		String msg = url;
		try {
			boolean is_ssl = false;

			DebugLog.log("Command msg -> " + msg);

			if (session.getSSL().equals("https://"))
				is_ssl = true;

			String[] results = Command_Execution(msg, timeout, commandResultController, is_ssl);
			if (results != null) {

				DebugLog.log("result[0]: " + results[0]);

				if (commandResultController.getErrorCode() == 81) {
					qtsHttpResult = new QTSHttpMusicAPIResult();

					HashMap<String, Object> hash = new HashMap<String, Object>();
					if (results[0].contains("QDocRoot") != false) {

						// Sax parser
						BaseSaxXMLParser handler = new XMLGettersSettersAsLocalPlayback();
						SaxXMLParser gsp = new SaxXMLParser(results[0].getBytes(), handler);
						XMLGettersSettersAsLocalPlayback ap = (XMLGettersSettersAsLocalPlayback) gsp.getParseData();

						String status = ap.getStatus();
						String action = ap.getAction();
						String volume = ap.getVolume();
						String sourcepath = ap.getSourcePath();
						String filepath = ap.getFilePath();

						// Empty times are reported as "0"
						String lastplayedtime = "0";
						if (!ap.getLastPlayedTime().equals("")) {
							lastplayedtime = ap.getLastPlayedTime();
						}
						String checksoundenable = ap.getCheckSoundEnable();
						String nextmusic = ap.getNextMusic();
						String repeatmode = ap.getRepeatMode();

						String pausetime = "0";
						if (!ap.getPauseTime().equals("")) {
							pausetime = ap.getPauseTime();
						}
						String totaltime = "0";
						if (!ap.getTotalTime().equals("")) {
							totaltime = ap.getTotalTime();
						}
						String errorcode = ap.getErrorCode();

						hash.put("status", status);
						hash.put("action", action);
						hash.put("volume", volume);
						hash.put("sourcepath", sourcepath);
						hash.put("filepath", filepath);
						hash.put("lastplayedtime", lastplayedtime);
						hash.put("checksoundenable", checksoundenable);
						hash.put("nextmusic", nextmusic);
						hash.put("repeatmode", repeatmode);
						hash.put("pausetime", pausetime);
						hash.put("totaltime", totaltime);
						hash.put("errorcode", errorcode);
						qtsHttpResult.setResultData(hash);

					} else {
						qtsHttpResult.setResultData(results[0]);
						if (commandResultController != null)
							commandResultController.setErrorCode(91); // Unknown response data
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
			if (commandResultController != null)
				commandResultController.setErrorCode(88);
		}

		return qtsHttpResult;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Get the remote play status of Music Station
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult getMusicRemotePlaybackStatus(Session session, CommandResultController commandResultController) {
		return getMusicRemotePlaybackStatus(session, commandResultController, timeout);
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Get the remote play status of Music Station
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @param timeout
	 *            The connection timeout
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult getMusicRemotePlaybackStatus(Session session, CommandResultController commandResultController, int timeout) {

		String url = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=checkplaystatus&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
		return getAsLocalPlaybackInfo(url, session, commandResultController, timeout);
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Play the music file(s) read from the playback status object which
	 * retrieved when call
	 * {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 * or
	 * {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @param playbackStatus
	 *            The <code>MusicRemotePlaybackStatus</code> object which
	 *            retrieved when call
	 *            {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *            or
	 *            {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult musicRemotePlay(Session session, CommandResultController commandResultController, MusicRemotePlaybackStatus playbackStatus) {
		return musicRemotePlay(session, commandResultController, playbackStatus, timeout);
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Play the music file(s) read from the playback status object which
	 * retrieved when call
	 * {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 * or
	 * {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @param playbackStatus
	 *            The <code>MusicRemotePlaybackStatus</code> object which
	 *            retrieved when call
	 *            {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *            or
	 *            {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 * @param timeout
	 *            The connection timeout
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult musicRemotePlay(Session session, CommandResultController commandResultController, MusicRemotePlaybackStatus playbackStatus, int timeout) {
		QTSHttpMusicAPIResult qtsHttpResult = null;

		if (playbackStatus == null) { // Check valid data
			if (commandResultController != null)
				commandResultController.setErrorCode(90); // Invalid input data
		} else {
			String lstPlayTime = String.valueOf(playbackStatus.getLastPlayedTime());
			String srcPath = playbackStatus.getSourcePath();
			String volume = String.valueOf(playbackStatus.getVolume());
			String repeat = String.valueOf(playbackStatus.getRepeatMode());

			String url = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=play&p=&sid=%s&t=%s&v=%s&f=%s&ss=0&usr_id=%s&repeat=%s", session.getServerHost(), session.getPortInt(), session.getSid(), lstPlayTime, volume,
					srcPath, session.getServerUserID(), repeat);
			qtsHttpResult = getAsLocalPlaybackInfo(url, session, commandResultController, timeout);
		}

		return qtsHttpResult;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Play the music file(s) read from the playback status object which
	 * retrieved when call
	 * {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 * or
	 * {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @param playbackStatus
	 *            The playback status which retrieved when call
	 *            {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *            or
	 *            {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult musicRemotePlay(Session session, CommandResultController commandResultController, HashMap<String, Object> playbackStatus) {
		return musicRemotePlay(session, commandResultController, playbackStatus, timeout);
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Play the music file(s) read from the playback status object which
	 * retrieved when call
	 * {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 * or
	 * {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @param playbackStatus
	 *            The playback status which retrieved when call
	 *            {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *            or
	 *            {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 * @param timeout
	 *            The connection timeout
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult musicRemotePlay(Session session, CommandResultController commandResultController, HashMap<String, Object> playbackStatus, int timeout) {
		QTSHttpMusicAPIResult qtsHttpResult = null;

		if (playbackStatus == null) { // Check valid data
			if (commandResultController != null)
				commandResultController.setErrorCode(90); // Invalid input data
		} else {
			String lstPlayTime = (String) playbackStatus.get("lastplayedtime");
			String srcPath = (String) playbackStatus.get("sourcepath");
			String volume = (String) playbackStatus.get("volume");
			String repeat = (String) playbackStatus.get("repeatmode");
			String url = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=play&p=&sid=%s&t=%s&v=%s&f=%s&ss=0&usr_id=%s&repeat=%s", session.getServerHost(), session.getPortInt(), session.getSid(), lstPlayTime, volume,
					srcPath, session.getServerUserID(), repeat);
			qtsHttpResult = getAsLocalPlaybackInfo(url, session, commandResultController, timeout);
		}

		return qtsHttpResult;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Stop Music Station playback
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult musicRemoteStop(Session session, CommandResultController commandResultController) {
		return musicRemoteStop(session, commandResultController, timeout);
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Stop Music Station playback
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @param timeout
	 *            The connection timeout
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult musicRemoteStop(Session session, CommandResultController commandResultController, int timeout) {
		QTSHttpMusicAPIResult qtsHttpResult = null;

		String url = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=stop&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());

		qtsHttpResult = getAsLocalPlaybackInfo(url, session, commandResultController, timeout);

		return qtsHttpResult;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Set the volume of Music Station
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @param volume
	 *            The volume value of Music Station
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult setMusicRemoteVolume(Session session, CommandResultController commandResultController, int volume) {
		return setMusicRemoteVolume(session, commandResultController, volume, timeout);
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Set the volume of Music Station
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @param volume
	 *            The volume value of Music Station
	 * @param timeout
	 *            The connection timeout
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult setMusicRemoteVolume(Session session, CommandResultController commandResultController, int volume, int timeout) {
		QTSHttpMusicAPIResult qtsHttpResult = null;

		String url = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=setvolume&sid=%s&v=%s", session.getServerHost(), session.getPortInt(), session.getSid(), String.valueOf(volume));
		qtsHttpResult = getAsLocalPlaybackInfo(url, session, commandResultController, timeout);

		return qtsHttpResult;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Set the repeat mode of Music Station
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @param repeatMode
	 *            The repeat mode of Music Station
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult setMusicRemoteRepeatMode(Session session, CommandResultController commandResultController, int repeatMode) {
		return setMusicRemoteRepeatMode(session, commandResultController, repeatMode, timeout);
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Set the repeat mode of Music Station
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @param repeatMode
	 *            The repeat mode of Music Station
	 * @param timeout
	 *            The connection timeout
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult setMusicRemoteRepeatMode(Session session, CommandResultController commandResultController, int repeatMode, int timeout) {
		QTSHttpMusicAPIResult qtsHttpResult = null;

		String url = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=setrepeatmode&sid=%s&repeat=%s", session.getServerHost(), session.getPortInt(), session.getSid(), repeatMode);
		qtsHttpResult = getAsLocalPlaybackInfo(url, session, commandResultController, timeout);

		return qtsHttpResult;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Check if can manager the public playlist file(s) or not
	 *
	 * @return {@code true} Can manager the public playlist file(s)
	 *         {@code false} Can not manager the public playlist file(s)
	 */
	public boolean canPublicPlaylistManager() {
		return canPublicPlaylistManager;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Get the MAC address (mac0) of QNAP NAS.
	 *
	 * @param conAddr
	 *            The address of QNAP NAS
	 * @param conPort
	 *            The port of QNAP NAS
	 * @param server
	 *            A <code>Server</code> object which is the current session
	 *            server
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @return {@link QTSHttpMusicAPIResult}
	 */
	public QTSHttpMusicAPIResult getNASMac0Info(String conAddr, String conPort, Server server, CommandResultController commandResultController) {
		QTSHttpMusicAPIResult qtsHttpResult = new QTSHttpMusicAPIResult();

		if ((server == null) || (conAddr == null) || (conPort == null)) { // Check valid data
			if (commandResultController != null)
				commandResultController.setErrorCode(90); // Invalid input data
			return qtsHttpResult;
		}

		try {
			// Get System Authentication Information first
			QTSHttpMusicAPIResult sysAuthResult = getSystemAuthLoginInfo(conAddr, conPort, server, commandResultController);

			// Get the MAC0 information if get System Authentication
			// information success
			if (commandResultController.getErrorCode() == 81) {
				String sid = ((SystemAuthLoginResultInfo) sysAuthResult.getResultData()).getAuthSid();
				if (sid != null && !sid.equals("")) {
					String msg;
					HashMap<String, Integer> candidateInfoMap = getPortCandidate(conAddr, conPort, server);
					for (Map.Entry<String, Integer> entry : candidateInfoMap.entrySet()) {
						int nCandPort = entry.getValue();
						msg = String.format("://%s:%d/cgi-bin/sys/sysRequest.cgi?subfunc=net_setting&count=%s&sid=%s", conAddr, nCandPort, getMathRandom(), sid);

						DebugLog.log("Command msg -> " + msg);

						boolean is_ssl = server.getSSL().equals("1") ? true : false;

						String[] results = Command_Execution(msg, timeout, commandResultController, is_ssl);
						if (results != null) {

							DebugLog.log("result[0]: " + results[0]);

							if (commandResultController.getErrorCode() == 81) {
								// Get data
								if (results[0].contains("QDocRoot") != false) {
									String macAddress = "";
									DocXMLParser parse = new DocXMLParser(results[0].getBytes());
									macAddress = parse.parser("macAddress");
									qtsHttpResult.setResultData(macAddress);
								} else {
									qtsHttpResult.setResultData("");
									if (commandResultController != null)
										commandResultController.setErrorCode(91); // Unknown response data
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
			if (commandResultController != null)
				commandResultController.setErrorCode(88);
		}
		return qtsHttpResult;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Get the System Authentication log in info of QNAP NAS which contains
	 * DEVICE NAME / NAME / MODEL / VENDOR / VERSION / PLATFORM and so on.
	 *
	 * @param conAddr
	 *            The address of QNAP NAS
	 * @param conPort
	 *            The port of QNAP NAS
	 * @param server
	 *            A <code>Server</code> object which is the current session
	 *            server
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @return {@link QTSHttpMusicAPIResult}, or {@code null} on failure
	 */
	public QTSHttpMusicAPIResult getSystemAuthInfo(String conAddr, String conPort, Server server, CommandResultController commandResultController) {
		QTSHttpMusicAPIResult qtsHttpResult = null;

		if ((server == null) || (conAddr == null) || (conPort == null)) { // Check valid data
			if (commandResultController != null)
				commandResultController.setErrorCode(90); // Invalid input data
			return qtsHttpResult;
		}

		try {
			// Get System Authentication Information first
			QTSHttpMusicAPIResult sysAuthResult = getSystemAuthLoginInfo(conAddr, conPort, server, commandResultController);
			if (commandResultController.getErrorCode() == 81) {
				qtsHttpResult = sysAuthResult;
			}
		} catch (Exception e) {
			DebugLog.log(e);
			if (commandResultController != null)
				commandResultController.setErrorCode(88);
		}
		return qtsHttpResult;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Log out from QNAP NAS
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @return {@code true} Log out successfully {@code false} Failed to log out
	 * @see {@link #getSystemAuthInfo(String, String, Server, CommandResultController)}
	 */
	public boolean logout(Session session, CommandResultController commandResultController) {
		boolean logout = false;
		if (session == null) {
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
			return logout;
		}
		try {
			String url = String.format("://%s:%d/musicstation/api/as_login_api.php?act=logout", session.getServerHost(), session.getPortInt());
			DebugLog.log("Command msg -> " + url);

			boolean is_ssl = session.getSSL().equals("https://") ? true : false;

			String[] results = Command_Execution(url, timeout, commandResultController, is_ssl);
			if (results != null) {
				DebugLog.log("result[0]: " + results[0]);
				if (commandResultController.getErrorCode() == 81) {
					// Get data
					if (results[0].contains("QDocRoot") != false) {
						BaseSaxXMLParser handler = new XMLGettersSettersAsLogin();
						SaxXMLParser gsp = new SaxXMLParser(results[0].getBytes(), handler);
						XMLGettersSettersAsLogin logoutInfo = (XMLGettersSettersAsLogin) gsp.getParseData();
						if (logoutInfo.getStatus().equals("1"))
							logout = true;
					} else {
						if (commandResultController != null)
							commandResultController.setErrorCode(91); // Unknown response data
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
			if (commandResultController != null)
				commandResultController.setErrorCode(88);
		}
		return logout;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Check the current SID paired with QNAP NAS is valid or not. It will
	 * return {@code true} if got valid feedback data from QNAP NAS, otherwise
	 * {@code false}.
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @return {@code true} The SID is still valid {@code false} The SID is
	 *         invalid
	 * @see {@link #getSystemAuthInfo(String, String, Server, CommandResultController)}
	 * @see {@link #logout(Session, CommandResultController)}
	 */
	public boolean verifySIDValid(Session session, CommandResultController commandResultController) {
		boolean valid = false;

		if (session == null) {
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
			return valid;
		}

		try {
			String msg = String.format("://%s:%d/musicstation/api/as_localplayback.php?act=checkstatus&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());

			DebugLog.log("Command msg -> " + msg);

			boolean is_ssl = session.getSSL().equals("https://") ? true : false;

			String[] results = Command_Execution(msg, timeout, commandResultController, is_ssl);
			if (results != null) {

				DebugLog.log("result[0]: " + results[0]);

				if (commandResultController.getErrorCode() == 81) {
					// Get data
					if (results[0].contains("QDocRoot") != false) {
						BaseSaxXMLParser handler = new XMLGettersSettersAsLocalPlayback();
						SaxXMLParser gsp = new SaxXMLParser(results[0].getBytes(), handler);
						XMLGettersSettersAsLocalPlayback info = (XMLGettersSettersAsLocalPlayback) gsp.getParseData();

						if (!info.getErrorCode().equalsIgnoreCase("NOTLOGIN"))
							valid = true;
					} else {
						if (commandResultController != null)
							commandResultController.setErrorCode(91); // Unknown response data
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
			if (commandResultController != null)
				commandResultController.setErrorCode(88);
		}
		return valid;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Update the server information: Port / System Port / System SSL Port /
	 * Web Port / Web SSL Port / FW version
	 *
	 * @param server
	 *            A <code>Server</code> object which is the current MusicStation
	 *            logged in server
	 * @param conAddr
	 *            The connection address
	 * @param conPort
	 *            The connection port
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @return {@code true} The input data is valid {@code false} The input data
	 *         is invalid
	 * @see {@link #getSystemAuthInfo(String, String, Server, CommandResultController)}
	 */
	public boolean updateServerInfo(Server server, String conAddr, String conPort, CommandResultController commandResultController) {
		boolean update = false;

		if ((server == null) || (conAddr == null) || (conPort == null)) { // Check valid data
			if (commandResultController != null)
				commandResultController.setErrorCode(90); // Invalid input data
			return update;
		}

		// Get System Authentication Information
		QTSHttpMusicAPIResult qtsHttpResult = getSystemAuthLoginInfo(conAddr, conPort, server, commandResultController);
		if (commandResultController.getErrorCode() == 81) {

			// Get FW version
			String version = ((SystemAuthLoginResultInfo) qtsHttpResult.getResultData()).getVersion();

			// Get system port
			String systemPort = ((SystemAuthLoginResultInfo) qtsHttpResult.getResultData()).getSystemPort();

			// Get system ssl port
			String systemSSLPort = ((SystemAuthLoginResultInfo) qtsHttpResult.getResultData()).getSystemSSLPort();

			// Get web port
			String webPort = ((SystemAuthLoginResultInfo) qtsHttpResult.getResultData()).getWebPort();

			// Get web ssl port
			String webSSLPort = ((SystemAuthLoginResultInfo) qtsHttpResult.getResultData()).getWebSSLPort();

			// Update FW version
			if ((version != null) && (!version.equals("")))
				server.setFWversoin(version);

			// Update system port
			if ((systemPort != null) && (!systemPort.equals("")))
				server.setSystemPort(systemPort);

			// Update system ssl port
			if ((systemSSLPort != null) && (!systemSSLPort.equals("")))
				server.setSystemSSLPort(systemSSLPort);

			// Update web port
			if ((webPort != null) && (!webPort.equals("")))
				server.setWebPort(webPort);

			// Update web ssl port
			if ((webSSLPort != null) && (!webSSLPort.equals("")))
				server.setWebSSLPort(webSSLPort);

			// Update server port
			if (version != null) {
				if (version.compareToIgnoreCase("4.0.0") >= 0) {
					if (server.isSSL()) {
						if ((systemSSLPort != null) && (!systemSSLPort.equals("")))
							server.setPort(systemSSLPort);
					} else {
						if ((systemPort != null) && (!systemPort.equals("")))
							server.setPort(systemPort);
					}
				} else {
					if (server.isSSL()) {
						if ((webSSLPort != null) && (!webSSLPort.equals("")))
							server.setPort(webSSLPort);
					} else {
						if ((webPort != null) && (!webPort.equals("")))
							server.setPort(webPort);
					}
				}
			}
		}

		update = true;
		return update;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Get the list of DMC software renders that linked in DMC software
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController, int)}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int ,int)}
	 */
	public QTSHttpMusicAPIResult getDmcRenderList(Session session, CommandResultController commandResultController) {
		return getDmcRenderList(session, commandResultController, timeout);
	}

}
