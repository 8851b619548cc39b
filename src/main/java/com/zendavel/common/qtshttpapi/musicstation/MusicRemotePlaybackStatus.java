/*
 * Holds a remote playback state through getters and setters, with no logic. Text fields default to
 * "", while the int and boolean fields start at Java's defaults of 0 and false.
 */
package com.zendavel.common.qtshttpapi.musicstation;

public class MusicRemotePlaybackStatus {
	private String action = "";
	/**
	 * volume, the three times and repeatMode are ints, unlike the string fields of
	 * DmcPlayerStatus. An unset value therefore reads as 0 and cannot be told apart from a real 0.
	 */
	private int volume;
	private String sourcePath = "";
	private String filePath = "";
	/**
	 * playing and soundEnabled start false, so a new object reports not playing and sound disabled
	 * until they are set.
	 */
	private boolean playing;
	private int lastPlayedTime;
	private boolean soundEnabled;
	private String nextMusic = "";
	private int repeatMode;
	private int lastPausedTime;
	private int totalTime;
	private String errorCode = "";
	public boolean isPlaying() {
		return playing;
	}
	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public int getVolume() {
		return volume;
	}
	public void setVolume(int volume) {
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
	public int getLastPlayedTime() {
		return lastPlayedTime;
	}
	public void setLastPlayedTime(int lastPlayedTime) {
		this.lastPlayedTime = lastPlayedTime;
	}
	public boolean isSoundEnabled() {
		return soundEnabled;
	}
	
	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}
	public String getNextMusic() {
		return nextMusic;
	}
	public void setNextMusic(String nextMusic) {
		this.nextMusic = nextMusic;
	}
	public int getRepeatMode() {
		return repeatMode;
	}
	public void setRepeatMode(int repeatMode) {
		this.repeatMode = repeatMode;
	}
	public int getLastPausedTime() {
		return lastPausedTime;
	}
	public void setLastPausedTime(int lastPausedTime) {
		this.lastPausedTime = lastPausedTime;
	}
	public int getTotalTime() {
		return totalTime;
	}
	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	
}
