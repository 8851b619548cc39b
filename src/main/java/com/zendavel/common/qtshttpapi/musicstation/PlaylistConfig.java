/*
 * Holds a playlist's settings as strings with fixed defaults: type "default", editBy "1", and "0"
 * for share, opened, expire and qtswall. config and playlistName start empty. The getters and
 * setters do no checking.
 */
package com.zendavel.common.qtshttpapi.musicstation;

public class PlaylistConfig {
	/**
	 * The fields are package-visible, so code in this package can read or change them without
	 * going through the accessors.
	 */
	String playListType = "default";
	String share = "0";
	String opened = "0";
	String config = "";
	String editBy = "1";
	String expire = "0";
	String playlistName = "";
	String qtswall = "0";

	public String getPlayListType() {
		return playListType;
	}

	public void setPlayListType(String playListType) {
		this.playListType = playListType;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public String getOpened() {
		return opened;
	}

	public void setOpened(String opened) {
		this.opened = opened;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}

	public String getEditBy() {
		return editBy;
	}

	public void setEditBy(String editBy) {
		this.editBy = editBy;
	}
	
	public String getExpire() {
		return expire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public String getPlaylistName() {
		return playlistName;
	}

	public void setPlaylistName(String playlistName) {
		this.playlistName = playlistName;
	}

	public String getQtswall() {
		return qtswall;
	}

	public void setQtswall(String qtswall) {
		this.qtswall = qtswall;
	}
	
}
