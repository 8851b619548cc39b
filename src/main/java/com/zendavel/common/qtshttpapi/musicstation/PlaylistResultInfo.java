package com.zendavel.common.qtshttpapi.musicstation;

/** Reply of a playlist creation: its status and the new playlist's ID. */
public class PlaylistResultInfo {
	/**
	 * Fields start as "" so a reply without a tag gives "" rather than null.
	 */
	private String status = "";
	private String playlistID = "";

	public void setStatus(String status) { this.status = status; }
	public String getPlaylistID() { return playlistID; }
	public void setPlaylistID(String playlistID) { this.playlistID = playlistID; }
}
