/*
 * Collects one page of a playlist listing into column lists, one ArrayList per playlist field, so
 * that index i of every list describes the i-th data record. All values are taken from end-element
 * callbacks: page-level tags overwrite single strings, and each field tag appends to its column.
 * When a data element closes, the record count rises and fillEmptyString pads any column that
 * record left short with an empty string, so every column stays as long as the count.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.parser.BaseSaxXMLParser;

import java.util.ArrayList;

public class XMLGettersSettersMediaList_Playlist  implements BaseSaxXMLParser {
	private String status;
	private String totalCounts;
	private String currentPage;
	private String pageSize;
	private ArrayList<String> fileName;
	private ArrayList<String> fileType;
	private ArrayList<String> title;
	private ArrayList<String> linkID;
	private ArrayList<String> imagePath;
	private ArrayList<String> expiration;
	private ArrayList<String> isExpired;
	private ArrayList<String> owner;
	private ArrayList<String> shared;
	private ArrayList<String> publicValue;
	private ArrayList<String> editbyo;
	private ArrayList<String> plType;
	private ArrayList<String> dateCreated;
	/**
	 * Number of closed data elements, and the length fillEmptyString brings every column up to.
	 */
	private int dataCount;
	
	/**
	 * Empty strings and lists up front mean a response with no records still gives empty values
	 * instead of null fields.
	 */
	public XMLGettersSettersMediaList_Playlist(){
		status="";
		totalCounts="";
		currentPage="";
		pageSize="";
		fileName=new ArrayList<String>();
		fileType=new ArrayList<String>();
		title=new ArrayList<String>();
		linkID=new ArrayList<String>();
		imagePath=new ArrayList<String>();
		expiration=new ArrayList<String>();
		isExpired=new ArrayList<String>();
		owner=new ArrayList<String>();
		shared=new ArrayList<String>();
		publicValue=new ArrayList<String>();
		editbyo=new ArrayList<String>();
		plType=new ArrayList<String>();
		dateCreated=new ArrayList<String>();
		dataCount=0;
	}

	/**
	 * Does nothing, because all values are read in parserEndElement.
	 */
	@Override
	public void parserStartElement(String uri, String localName,
			String qName, String elementValue) {
	}

	/**
	 * Matches the closing tag's local name without regard to case, the first match wins, and tags
	 * not listed are ignored; the pl_type tag feeds the plType column.
	 */
	@Override
	public void parserEndElement(String uri, String localName, String qName,
			String elementValue) {
		if (localName.equalsIgnoreCase("status")) {
			setStatus(elementValue);
		} else if (localName.equalsIgnoreCase("TotalCounts")) {
			setTotalCounts(elementValue);
		} else if (localName.equalsIgnoreCase("CurrPage")) {
			setCurrentPage(elementValue);
		} else if (localName.equalsIgnoreCase("PageSize")) {
			setPageSize(elementValue);
		} else if (localName.equalsIgnoreCase("data")) {
			// The count must rise before padding, because fillEmptyString pads up to it. Example:
			// if the first two records are complete and the third has only Title and owner,
			// closing it sets the count to 3, leaving those two columns at 3 and giving every
			// other column a "" at index 2.
			increaseDataCount();
			fillEmptyString();
		} else if (localName.equalsIgnoreCase("FileName")) {
			setFileName(elementValue);
		} else if (localName.equalsIgnoreCase("FileType")) {
			setFileType(elementValue);
		} else if (localName.equalsIgnoreCase("Title")) {
			setTitle(elementValue);
		} else if (localName.equalsIgnoreCase("LinkID")) {
			setLinkID(elementValue);
		} else if (localName.equalsIgnoreCase("ImagePath")) {
			setImagePath(elementValue);
		} else if (localName.equalsIgnoreCase("expiration")) {
			setExpiration(elementValue);
		} else if (localName.equalsIgnoreCase("isExpired")) {
			setIsExpired(elementValue);
		} else if (localName.equalsIgnoreCase("owner")) {
			setOwner(elementValue);
		} else if (localName.equalsIgnoreCase("shared")) {
			setShared(elementValue);
		} else if (localName.equalsIgnoreCase("Public")) {
			setPublicValue(elementValue);
		} else if (localName.equalsIgnoreCase("editbyo")) {
			setEditbyo(elementValue);
		} else if (localName.equalsIgnoreCase("pl_type")) {
			setPlType(elementValue);
		} else if (localName.equalsIgnoreCase("DateCreated")) {
			setDateCreated(elementValue);
		}
	}

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTotalCounts() {
		return totalCounts;
	}
	public void setTotalCounts(String totalCounts) {
		this.totalCounts = totalCounts;
	}
	public String getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}
	public String getPageSize() {
		return pageSize;
	}
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
	/**
	 * Returns the internal list itself, not a copy; the same holds for every list getter here.
	 */
	public ArrayList<String> getFileName() {
		return fileName;
	}
	/**
	 * Appends rather than replaces; a second FileName in one record adds a second entry and moves
	 * later records' file names one index on.
	 */
	public void setFileName(String fileName) {
		this.fileName.add(fileName);
	}
	public ArrayList<String> getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType.add(fileType);
	}
	public ArrayList<String> getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title.add(title);
	}
	public ArrayList<String> getLinkID() {
		return linkID;
	}
	public void setLinkID(String linkID) {
		this.linkID.add(linkID);
	}
	public ArrayList<String> getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath.add(imagePath);
	}
	public ArrayList<String> getExpiration() {
		return expiration;
	}
	public void setExpiration(String expiration) {
		this.expiration.add(expiration);
	}
	public ArrayList<String> getIsExpired() {
		return isExpired;
	}
	public void setIsExpired(String isExpired) {
		this.isExpired.add(isExpired);
	}
	public ArrayList<String> getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner.add(owner);
	}
	public ArrayList<String> getShared() {
		return shared;
	}
	public void setShared(String shared) {
		this.shared.add(shared);
	}
	public ArrayList<String> getPublicValue() {
		return publicValue;
	}
	public void setPublicValue(String publicValue) {
		this.publicValue.add(publicValue);
	}
	public ArrayList<String> getEditbyo() {
		return editbyo;
	}
	public void setEditbyo(String editbyo) {
		this.editbyo.add(editbyo);
	}
	public ArrayList<String> getPlType() {
		return plType;
	}
	public void setPlType(String plType) {
		this.plType.add(plType);
	}
	public ArrayList<String> getDateCreated() {
		return dateCreated;
	}
	public void setDateCreated(String dateCreated) {
		this.dateCreated.add(dateCreated);
	}
	/**
	 * Equals each column's size only while every field closes at most once per record and only
	 * inside records.
	 */
	public int getDataCount() {
		return dataCount;
	}
	
	public void increaseDataCount() {
		this.dataCount++;
	}
	/**
	 * Resets only the counter, and the columns keep their entries.
	 */
	public void ResetDataCount(){
		dataCount=0;
	}
	
	/**
	 * Each call adds at most one "" per column. That is enough because it runs at every data
	 * close, so no column can lag by more than one entry.
	 */
	private void fillEmptyString(){
		int count=dataCount;
		if(getFileName().size()<count){
			setFileName("");
		}
		if(getFileType().size()<count){
			setFileType("");
		}
		if(getTitle().size()<count){
			setTitle("");
		}
		if(getLinkID().size()<count){
			setLinkID("");
		}
		if(getImagePath().size()<count){
			setImagePath("");
		}
		if(getExpiration().size()<count){
			setExpiration("");
		}
		if(getIsExpired().size()<count){
			setIsExpired("");
		}
		if(getOwner().size()<count){
			setOwner("");
		}
		if(getShared().size()<count){
			setShared("");
		}
		if(getPublicValue().size()<count){
			setPublicValue("");
		}
		if(getEditbyo().size()<count){
			setEditbyo("");
		}
		if(getPlType().size()<count){
			setPlType("");
		}
		// DateCreated is the last column checked; any column added to the class needs its own
		// check here to stay in step with the others.
		if(getDateCreated().size()<count){
			setDateCreated("");
		}
	}
}
