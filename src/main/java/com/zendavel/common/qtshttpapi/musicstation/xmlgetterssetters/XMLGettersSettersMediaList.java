/*
 * Collects one page of a media listing into column lists, one ArrayList per field, so that index i
 * of every list describes the i-th data record. Page-level tags (status, TotalCounts, CurrPage,
 * PageSize) overwrite single strings, and each record field tag appends its text to its own
 * column. When a data element closes, the record counter rises and fillEmptyString pads every
 * column that record left short with an empty string, so all columns stay the same length. Once
 * parsing is done, callers read the columns through the getters and use getDataCount as the row
 * count.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.parser.BaseSaxXMLParser;

import java.util.ArrayList;

public class XMLGettersSettersMediaList  implements BaseSaxXMLParser {
	/**
	 * Page-level values; a later tag with the same name overwrites the earlier value.
	 */
	private String status;
	private String totalCounts;
	private String currentPage;
	private String pageSize;
	/**
	 * Each column holds one entry per closed data element once padding has run, and entry i
	 * belongs to record i.
	 */
	private ArrayList<String> fileName;
	private ArrayList<String> fileType;
	private ArrayList<String> extension;
	private ArrayList<String> linkID;
	private ArrayList<String> songID;
	private ArrayList<String> imagePath;
	private ArrayList<String> audioPlayTime;
	private ArrayList<String> title;
	private ArrayList<String> artist;
	private ArrayList<String> album;
	private ArrayList<String> trackNumber;
	private ArrayList<String> genre;
	private ArrayList<String> year;
	private ArrayList<String> favorite;
	private ArrayList<String> path;
	private ArrayList<String> url;
	private ArrayList<String> publicValue;
	private ArrayList<String> albumArtist;
	private ArrayList<String> useCount;
	private ArrayList<String> filePath;
	private ArrayList<String> formatID;
	private ArrayList<String> mediaType;
	private ArrayList<String> iOrderNr;
	private ArrayList<String> did;
	private ArrayList<String> rating;
	private ArrayList<String> disc;
	private ArrayList<String> order;
	/**
	 * Number of data elements closed so far, which is also the length that fillEmptyString brings
	 * every column up to.
	 */
	private int dataCount;
	
	/**
	 * Starting with empty strings and empty lists means a response with no records or no page tags
	 * still gives empty values instead of null fields.
	 */
	public XMLGettersSettersMediaList(){
		status="";
		totalCounts="";
		currentPage="";
		pageSize="";
		fileName=new ArrayList<String>();
		fileType=new ArrayList<String>();
		extension=new ArrayList<String>();
		linkID=new ArrayList<String>();
		songID=new ArrayList<String>();
		imagePath=new ArrayList<String>();
		audioPlayTime=new ArrayList<String>();
		title=new ArrayList<String>();
		artist=new ArrayList<String>();
		album=new ArrayList<String>();
		trackNumber=new ArrayList<String>();
		genre=new ArrayList<String>();
		year=new ArrayList<String>();
		favorite=new ArrayList<String>();
		path=new ArrayList<String>();
		url=new ArrayList<String>();
		publicValue=new ArrayList<String>();
		albumArtist=new ArrayList<String>();
		useCount=new ArrayList<String>();
		filePath=new ArrayList<String>();
		formatID=new ArrayList<String>();
		mediaType=new ArrayList<String>();
		iOrderNr=new ArrayList<String>();
		did=new ArrayList<String>();
		rating=new ArrayList<String>();
		disc=new ArrayList<String>();
		order=new ArrayList<String>();
		dataCount=0;
	}
	
	/**
	 * Does nothing, because every value is taken when its element ends, in parserEndElement.
	 */
	@Override
	public void parserStartElement(String uri, String localName,String qName, String elementValue) {
	}
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * Returns the internal list itself, not a copy, so a caller that changes it changes this
	 * object's column; the same holds for every list getter here.
	 */
	public ArrayList<String> getFileName() {
		return fileName;
	}
	/**
	 * Appends rather than replaces, as every list setter here does; if a field closes twice in one
	 * record, its column gets two entries and later records in that column move one index on.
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
	public ArrayList<String> getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year.add(year);
	}
	public ArrayList<String> getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title.add(title);
	}
	public ArrayList<String> getArtist() {
		return artist;
	}
	public void setArtist(String artist) {
		this.artist.add(artist);
	}
	public ArrayList<String> getExtension() {
		return extension;
	}
	public void setExtension(String extension) {
		this.extension.add(extension);
	}
	public ArrayList<String> getLinkID() {
		return linkID;
	}
	public void setLinkID(String linkID) {
		this.linkID.add(linkID);
	}
	public ArrayList<String> getSongID() {
		return songID;
	}
	public void setSongID(String songID) {
		this.songID.add(songID);
	}
	public ArrayList<String> getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath.add(imagePath);
	}
	public ArrayList<String> getAudioPlayTime() {
		return audioPlayTime;
	}
	public void setAudioPlayTime(String audioPlayTime) {
		this.audioPlayTime.add(audioPlayTime) ;
	}
	public ArrayList<String> getAlbum() {
		return album;
	}
	public void setAlbum(String album) {
		this.album.add(album);
	}
	public ArrayList<String> getTrackNumber() {
		return trackNumber;
	}
	public void setTrackNumber(String trackNumber) {
		this.trackNumber.add(trackNumber);
	}
	public ArrayList<String> getGenre() {
		return genre;
	}
	public void setGenre(String genre) {
		this.genre.add(genre);
	}
	public ArrayList<String> getFavorite() {
		return favorite;
	}
	public void setFavorite(String favorite) {
		this.favorite.add(favorite);
	}
	public ArrayList<String> getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path.add(path);
	}
	public ArrayList<String> getURL() {
		return url;
	}
	public void setURL(String url) {
		this.url.add(url);
	}
	public ArrayList<String> getPublicValue() {
		return publicValue;
	}
	public void setPublicValue(String publicValue) {
		this.publicValue.add(publicValue);
	}
	public ArrayList<String> getAlbumArtist() {
		return albumArtist;
	}
	public void setAlbumArtist(String albumArtist) {
		this.albumArtist.add(albumArtist);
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
	 * Counts closed data elements, not entries in a column; it matches every column's size only
	 * while each field closes at most once per record and only inside records.
	 */
	public int getDataCount() {
		return dataCount;
	}
	public void increaseDataCount() {
		this.dataCount++;
	}
	/**
	 * Clears only the counter, and the column lists keep their entries, so later padding compares
	 * against a count lower than the lists already are.
	 */
	public void ResetDataCount(){
		dataCount=0;
	}
	public ArrayList<String> getUseCount() {
		return useCount;
	}
	/**
	 * Appends to the useCount column like the other list setters, even though the parameter has a
	 * different name.
	 */
	public void setUseCount(String userCount) {
		this.useCount.add(userCount);
	}
	public ArrayList<String> getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath.add(filePath);
	}
	public ArrayList<String> getFormatId() {
		return formatID;
	}
	public void setFormatID(String formatID) {
		this.formatID.add(formatID);
	}
	public ArrayList<String> getMediaType() {
		return mediaType;
	}
	public void setMediaType(String mediaType) {
		this.mediaType.add(mediaType);
	}
	public ArrayList<String> getIOrderNr() {
		return iOrderNr;
	}
	public void setIOrderNr(String iOrderNr) {
		this.iOrderNr.add(iOrderNr);
	}
	public ArrayList<String> getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did.add(did);
	}
	public ArrayList<String> getRating() {
		return rating;
	}
	public void setRating(String rating) {
		this.rating.add(rating);
	}
	public ArrayList<String> getDisc() {
		return disc;
	}
	public void setDisc(String disc) {
		this.disc.add(disc);
	}
	public ArrayList<String> getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order.add(order);
	}
	
	/**
	 * Dispatches on the closing tag's local name, compared without regard to case, and the first
	 * matching branch wins; unknown tags are ignored. Names are matched whole, so Path and
	 * FilePath go to separate columns.
	 */
	@Override
	public void parserEndElement(String uri, String localName, String qName,String elementValue) {
		if (localName.equalsIgnoreCase("status")) {
			setStatus(elementValue);
		} else if (localName.equalsIgnoreCase("TotalCounts")) {
			setTotalCounts(elementValue);
		} else if (localName.equalsIgnoreCase("CurrPage")) {
			setCurrentPage(elementValue);
		} else if (localName.equalsIgnoreCase("PageSize")) {
			setPageSize(elementValue);
		} else if (localName.equalsIgnoreCase("data")) {
			// The count has to rise before padding, because fillEmptyString pads up to it.
			// Example: record 1 has Title and Artist, record 2 has only Title; after record 2's
			// Title, title has 2 entries and artist has 1, then the count becomes 2 and artist
			// gets "" at index 1.
			increaseDataCount();
			fillEmptyString();
		} else if (localName.equalsIgnoreCase("Title")) {
			setTitle(elementValue);
		} else if (localName.equalsIgnoreCase("Artist")) {
			setArtist(elementValue);
		} else if (localName.equalsIgnoreCase("FileName")) {
			setFileName(elementValue);
		} else if (localName.equalsIgnoreCase("FileType")) {
			setFileType(elementValue);
		} else if (localName.equalsIgnoreCase("Extension")) {
			setExtension(elementValue);
		} else if (localName.equalsIgnoreCase("audio_playtime")) {
			setAudioPlayTime(elementValue);
		} else if (localName.equalsIgnoreCase("favorite")) {
			setFavorite(elementValue);
		} else if (localName.equalsIgnoreCase("Genre")) {
			setGenre(elementValue);
		} else if (localName.equalsIgnoreCase("ImagePath")) {
			setImagePath(elementValue);
		} else if (localName.equalsIgnoreCase("LinkID")) {
			setLinkID(elementValue);
		} else if (localName.equalsIgnoreCase("Path")) {
			setPath(elementValue);
		} else if (localName.equalsIgnoreCase("SongID")) {
			setSongID(elementValue);
		} else if (localName.equalsIgnoreCase("Tracknumber")) {
			setTrackNumber(elementValue);
		} else if (localName.equalsIgnoreCase("Year")) {
			setYear(elementValue);
		} else if (localName.equalsIgnoreCase("url")) {
			setURL(elementValue);
		} else if (localName.equalsIgnoreCase("Public")) {
			setPublicValue(elementValue);
		} else if (localName.equalsIgnoreCase("Albumartist")) {
			setAlbumArtist(elementValue);
		} else if (localName.equalsIgnoreCase("UseCount")) {
			setUseCount(elementValue);
		} else if (localName.equalsIgnoreCase("FilePath")) {
			setFilePath(elementValue);
		} else if (localName.equalsIgnoreCase("Formatid")) {
			setFormatID(elementValue);
		} else if (localName.equalsIgnoreCase("MediaType")) {
			setMediaType(elementValue);
		} else if (localName.equalsIgnoreCase("iOrderNr")) {
			setIOrderNr(elementValue);
		} else if (localName.equalsIgnoreCase("did")) {
			setDid(elementValue);
		} else if (localName.equalsIgnoreCase("Rating")) {
			setRating(elementValue);
		} else if (localName.equalsIgnoreCase("Disc")) {
			setDisc(elementValue);
		} else if (localName.equalsIgnoreCase("Order")) {
			setOrder(elementValue);
		}
	}
	/**
	 * Adds at most one empty string per column and leaves columns already at the count untouched.
	 * One is enough because this runs at every data close, so no column can fall more than one
	 * entry behind.
	 */
	private void fillEmptyString(){
		// Reads the counter once so that every column is checked against the same target.
		int count=dataCount;
		if(getTitle().size()<count){
			setTitle("");
		}
		if(getArtist().size()<count){
			setArtist("");
		}
		if(getFileName().size()<count){
			setFileName("");
		}
		if(getFileType().size()<count){
			setFileType("");
		}
		if(getExtension().size()<count){
			setExtension("");
		}
		if(getAudioPlayTime().size()<count){
			setAudioPlayTime("");
		}
		if(getFavorite().size()<count){
			setFavorite("");
		}
		if(getGenre().size()<count){
			setGenre("");
		}
		if(getImagePath().size()<count){
			setImagePath("");
		}
		if(getLinkID().size()<count){
			setLinkID("");
		}
		if(getPath().size()<count){
			setPath("");
		}
		if(getSongID().size()<count){
			setSongID("");
		}
		if(getTrackNumber().size()<count){
			setTrackNumber("");
		}
		if(getYear().size()<count){
			setYear("");
		}
		if(getURL().size()<count){
			setURL("");
		}
		if(getPublicValue().size()<count){
			setPublicValue("");
		}
		if(getAlbumArtist().size()<count){
			setAlbumArtist("");
		}
		if(getUseCount().size()<count){
			setUseCount("");
		}
		if(getFilePath().size()<count){
			setFilePath("");
		}
		if(getFormatId().size()<count){
			setFormatID("");
		}
		if(getMediaType().size()<count){
			setMediaType("");
		}
		if(getIOrderNr().size()<count){
			setIOrderNr("");
		}
		if(getDid().size()<count){
			setDid("");
		}
		if(getRating().size()<count){
			setRating("");
		}
		if(getDisc().size()<count){
			setDisc("");
		}
		// Order is the last column padded; any column added to the class needs its own check here,
		// or it falls out of step with the others.
		if(getOrder().size()<count){
			setOrder("");
		}
	}
}
