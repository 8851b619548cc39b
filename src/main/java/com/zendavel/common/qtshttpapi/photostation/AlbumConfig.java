/*
 * Mutable holder of eight album string settings, each with a preset default ("default" type, "0"
 * for the flag-like fields, and an empty config and name) and a getter/setter pair. Setters do no
 * validation, so any string, including null, is stored as given.
 */
package com.zendavel.common.qtshttpapi.photostation;

public class AlbumConfig {
	/**
	 * This field name starts with a capital letter, unlike the others. That is why setAlbumType
	 * can assign it without this., since its parameter name differs only in case.
	 */
	String AlbumType = "default";
	String h = "0";
	String shared = "0";
	String opened = "0";
	String config = "";
	String expire = "0";
	String albumName = "";
	String qtsWall = "0";
	public String getAlbumType() {
		return AlbumType;
	}
	public void setAlbumType(String albumType) {
		AlbumType = albumType;
	}
	public String getShared() {
		return shared;
	}
	public void setShared(String shared) {
		this.shared = shared;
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
	public String getExpire() {
		return expire;
	}
	public void setExpire(String expire) {
		this.expire = expire;
	}
	public String getAlbumName() {
		return albumName;
	}
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	public String getH() {
		return h;
	}
	public void setH(String h) {
		this.h = h;
	}
	public String getQtsWall() {
		return qtsWall;
	}
	public void setQtsWall(String qtsWall) {
		this.qtsWall = qtsWall;
	}
	
}
