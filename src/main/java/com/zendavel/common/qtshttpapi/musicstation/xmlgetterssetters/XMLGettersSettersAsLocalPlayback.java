/*
 * Collects local playback state from parsed XML into twelve string fields, all starting as "".
 * parserEndElement compares the element's local name, ignoring case, against a fixed set of names
 * and copies the element text into the matching field. parserStartElement does nothing, so only
 * element ends supply data. Volume and time values stay as text and are not converted.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.parser.BaseSaxXMLParser;

public class XMLGettersSettersAsLocalPlayback implements BaseSaxXMLParser {

    private String status = "";
    private String action = "";
    private String volume = "";
    private String sourcePath = "";
    private String filePath = "";
    private String lastPlayedTime = "";
    private String checkSoundEnable = "";
    private String nextMusic = "";
    private String repeatMode = "";
    private String pauseTime = "";
    private String totalTime = "";
    private String errorCode = "";

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getLastPlayedTime() {
		return lastPlayedTime;
	}

	public void setLastPlayedTime(String lastPlayedTime) {
		this.lastPlayedTime = lastPlayedTime;
	}

	public String getCheckSoundEnable() {
		return checkSoundEnable;
	}

	public void setCheckSoundEnable(String checkSoundEnable) {
		this.checkSoundEnable = checkSoundEnable;
	}

	public String getNextMusic() {
		return nextMusic;
	}

	public void setNextMusic(String nextMusic) {
		this.nextMusic = nextMusic;
	}

	public String getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(String repeatMode) {
		this.repeatMode = repeatMode;
	}

	public String getPauseTime() {
		return pauseTime;
	}

	public void setPauseTime(String pauseTime) {
		this.pauseTime = pauseTime;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}
	
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * The if/else chain stops at the first matching name. Names not in the chain change nothing. A
	 * repeated element overwrites the earlier value: two volume elements with 30 and then 50 leave
	 * volume as "50".
	 */
	@Override
	public void parserEndElement(String uri, String localName, String qName,
			String elementValue) {
		// localName must not be null, because equalsIgnoreCase is called on it directly and a null
		// name throws NullPointerException. elementValue is stored as given, including null.
		if (localName.equalsIgnoreCase("status")) {
			setStatus(elementValue);
		}
		else if (localName.equalsIgnoreCase("action")) {
			setAction(elementValue);
		}
		else if (localName.equalsIgnoreCase("volume")) {
			setVolume(elementValue);
		}
		else if (localName.equalsIgnoreCase("sourcepath")) {
			setSourcePath(elementValue);
		}
		else if (localName.equalsIgnoreCase("filepath")) {
			setFilePath(elementValue);
		}
		else if (localName.equalsIgnoreCase("lastplayedtime")) {
			setLastPlayedTime(elementValue);
		}
		else if (localName.equalsIgnoreCase("checksoundenable")) {
			setCheckSoundEnable(elementValue);
		}
		else if (localName.equalsIgnoreCase("nextmusic")) {
			setNextMusic(elementValue);
		}
		else if (localName.equalsIgnoreCase("repeatmode")) {
			setRepeatMode(elementValue);
		}
		else if (localName.equalsIgnoreCase("pausetime")) {
			setPauseTime(elementValue);
		}
		else if (localName.equalsIgnoreCase("totaltime")) {
			setTotalTime(elementValue);
		}
		else if (localName.equalsIgnoreCase("errorcode")) {
			setErrorCode(elementValue);
		}
	}

	/**
	 * Start tags supply nothing this class keeps, so this method is empty.
	 */
	@Override
	public void parserStartElement(String uri, String localName, String qName,
			String elementValue) {
		
	}

}
