/*
 * Builds a list of MediaInfo objects from a media listing, one object per data element, using both
 * start and end callbacks. A data start tag creates a fresh MediaInfo, each field tag's start
 * writes into that current object, and the data end tag appends it to mediaList. Page-level tags
 * (status, TotalCounts, CurrPage, PageSize) are kept as single strings that a later tag
 * overwrites.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.qtshttpapi.musicstation.MediaInfo;

import java.util.ArrayList;

public class XMLGettersSettersMediaListMediaInfo  implements BaseSaxXMLParser {
	private String status;
	private String totalCounts;
	private String currentPage;
	private String pageSize;
	private ArrayList<MediaInfo> mediaList;
	/**
	 * The record being filled. It is null until the first data start, so a field tag seen before
	 * any data element makes its setter call throw NullPointerException.
	 */
	private MediaInfo mediaInfo; 
	
	public XMLGettersSettersMediaListMediaInfo(){
		status="";
		totalCounts="";
		currentPage="";
		pageSize="";
		mediaList=new ArrayList<MediaInfo>();
		mediaInfo=null;
	}
	/**
	 * Reads values when an element starts, using whatever elementValue the caller passes at that
	 * point; tags not listed here are ignored.
	 */
	@Override
	public void parserStartElement(String uri, String localName,
			String qName, String elementValue) {
		if (localName.equalsIgnoreCase("status")) {
			this.status = elementValue;
		} else if (localName.equalsIgnoreCase("TotalCounts")) {
			this.totalCounts = elementValue;
		} else if (localName.equalsIgnoreCase("CurrPage")) {
			this.currentPage = elementValue;
		} else if (localName.equalsIgnoreCase("PageSize")) {
			this.pageSize = elementValue;
		} else if (localName.equalsIgnoreCase("data")) {
			// Creating a new object for each record keeps the list entries distinct, and any field
			// a record lacks stays unset on its object.
			mediaInfo=new MediaInfo();
		} else if (localName.equalsIgnoreCase("Title")) {
			mediaInfo.setTitle(elementValue);
		} else if (localName.equalsIgnoreCase("Artist")) {
			mediaInfo.setArtist(elementValue);
		} else if (localName.equalsIgnoreCase("FileName")) {
			mediaInfo.setFileName(elementValue);
		} else if (localName.equalsIgnoreCase("FileType")) {
			mediaInfo.setFileType(elementValue);
		} else if (localName.equalsIgnoreCase("Extension")) {
			mediaInfo.setExtension(elementValue);
		} else if (localName.equalsIgnoreCase("audio_playtime")) {
			mediaInfo.setAudioPlayTime(elementValue);
		} else if (localName.equalsIgnoreCase("favorite")) {
			mediaInfo.setFavorite(elementValue);
		} else if (localName.equalsIgnoreCase("Genre")) {
			mediaInfo.setGenre(elementValue);
		} else if (localName.equalsIgnoreCase("ImagePath")) {
			mediaInfo.setImagePath(elementValue);
		} else if (localName.equalsIgnoreCase("LinkID")) {
			mediaInfo.setLinkID(elementValue);
		} else if (localName.equalsIgnoreCase("SongID")) {
			mediaInfo.setSongID(elementValue);
		} else if (localName.equalsIgnoreCase("Tracknumber")) {
			mediaInfo.setTrackNumber(elementValue);
		} else if (localName.equalsIgnoreCase("Year")) {
			mediaInfo.setYear(elementValue);
		} else if (localName.equalsIgnoreCase("Albumartist")) {
			mediaInfo.setAlbumArtist(elementValue);
		} else if (localName.equalsIgnoreCase("UseCount")) {
			mediaInfo.setUseCount(elementValue);
		} else if (localName.equalsIgnoreCase("FilePath")) {
			mediaInfo.setFilePath(elementValue);
		} else if (localName.equalsIgnoreCase("Formatid")) {
			mediaInfo.setFormatId(elementValue);
		} else if (localName.equalsIgnoreCase("MediaType")) {
			mediaInfo.setMediaType(elementValue);
		} else if (localName.equalsIgnoreCase("iOrderNr")) {
			mediaInfo.setiOrderNr(elementValue);
		} else if (localName.equalsIgnoreCase("did")) {
			mediaInfo.setDid(elementValue);
		} else if (localName.equalsIgnoreCase("Rating")) {
			mediaInfo.setRating(elementValue);
		} else if (localName.equalsIgnoreCase("Disc")) {
			mediaInfo.setDisc(elementValue);
		}
	}

	@Override
	public void parserEndElement(String uri, String localName,
			String qName, String elementValue) {
		// Adds the object created by the matching start, so a data end with no start of its own
		// would add null or add the previous record again.
		if (localName.equalsIgnoreCase("data")) {
			mediaList.add(mediaInfo);
		}
	}
	public String getStatus() {
		return status;
	}
	
	public String getTotalCounts() {
		return totalCounts;
	}

	public String getCurrentPage() {
		return currentPage;
	}

	public String getPageSize() {
		return pageSize;
	}
	/**
	 * Returns the internal list itself, not a copy.
	 */
	public ArrayList<MediaInfo> getMediaList(){
		return this.mediaList;
	}
}
