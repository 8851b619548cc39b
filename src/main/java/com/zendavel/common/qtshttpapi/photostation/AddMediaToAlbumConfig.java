/*
 * Mutable holder of two XMLFileItem lists, one for photos and one for videos, plus three string
 * settings with preset defaults. Getters return the stored list objects themselves, so callers can
 * add items to them directly, and setters replace the references as given.
 */
package com.zendavel.common.qtshttpapi.photostation;

import java.util.ArrayList;

public class AddMediaToAlbumConfig {
	
	private ArrayList<XMLFileItem> photoList;
	private ArrayList<XMLFileItem> videoList;
	
	/**
	 * These defaults stay in effect until a setter replaces them. The fields are package-private,
	 * so classes in this package can also read them without the getters.
	 */
	String albumType = "default";
	String h = "0";
	String albumId = "0";

	/**
	 * Both lists start empty, so the getters never return null unless a setter has stored null.
	 */
	public AddMediaToAlbumConfig(){
		photoList = new ArrayList<XMLFileItem>();
		videoList = new ArrayList<XMLFileItem>();
	}

	public ArrayList<XMLFileItem> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(ArrayList<XMLFileItem> photoList) {
		this.photoList = photoList;
	}

	public ArrayList<XMLFileItem> getVideoList() {
		return videoList;
	}

	public void setVideoList(ArrayList<XMLFileItem> videoList) {
		this.videoList = videoList;
	}

	public String getAlbumType() {
		return albumType;
	}

	public void setAlbumType(String albumType) {
		this.albumType = albumType;
	}

	public String getH() {
		return h;
	}

	public void setH(String h) {
		this.h = h;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}
}
