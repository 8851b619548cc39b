/*
 * Fetches photo-station listings from a server and turns the XML replies into result objects,
 * which it hands to a ResultEventObjectListener. Both methods follow the same path: build a
 * list.php query from the session's host, port and session id, run it with
 * HelperFunction.Command_Execution, then SAX-parse the body. The handler collects one list per
 * field, and those lists are zipped by index into item objects. Cancellation through the optional
 * CommandResultController is checked before and after the request. A cancelled call returns
 * without calling the listener, and every other outcome ends in one executeFinished call with a
 * numeric code.
 */
package com.zendavel.common.qtshttpapi.photostation;

import android.content.Context;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.util.ResultEventObjectListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ResultController {
	
	/**
	 * Passed as-is to HelperFunction.Command_Execution by both methods; it is the only state the
	 * two methods share.
	 */
	private Context context;

	
	//  Get Data  //
	
	public void getAlbumPhotoListXML(Session ss,
									 ResultEventObjectListener listener, 
									 String albumid, 
									 String searchAction, 
									 String licenseType,
									 CommandResultController cancelCtr) 
	{
		// A cancelled controller ends the call with no listener callback, here and at the two
		// checks around the request, so a caller that cancels must not wait for executeFinished. A
		// null cancelCtr is never treated as cancelled.
		if (cancelCtr != null && cancelCtr.isCancelled()) {
			return;
		}
		try {			
			// The flag and the timeout are passed to Command_Execution; the URL below starts at
			// "://" and carries no scheme of its own.
			boolean ISSSL = false;
			int timeout = 30000;
			
			if(ss.getSSL().equals("https://"))
			{
				timeout = 60000;
				ISSSL = true;
			}
			// Only what this method is given goes in the query: no page or sort, which the server
			// then chooses; searchAction follows "gphone" as in getAlbumPhotoVideoListXML.
			String destUrl = String.format("://%s:%s/photo/api/list.php?t=albumPhotos&a=%s&c=99&sid=%s&from=gphone%s&h=%s", 
					ss.getServerHost(), ss.getPortInt(), albumid, ss.getSid(), searchAction, licenseType);
			
			if (cancelCtr != null && cancelCtr.isCancelled()) {
				return;
			}
			// result[0] is used as the response body; a null array is reported as 8 further down.
			String[] result = HelperFunction.Command_Execution(destUrl, ISSSL, context, timeout, cancelCtr);
			if (cancelCtr != null && cancelCtr.isCancelled()) {
				return;
			}
			if(result != null)
			{
				// With a controller present, the body is parsed only when its error code is 81;
				// any other code is reported as 8. A null controller skips this check.
				if(cancelCtr == null || cancelCtr.getErrorCode() == 81)
				{
					// A body without the "QDocRoot" marker is not parsed and is reported as 7.
					if(result[0] != null && result[0].contains("QDocRoot"))
					{						
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[0].getBytes());
						
						XMLGetListData resultData = new XMLGetListData();	
						
						try 
						{
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();
							XMLReader xr = sp.getXMLReader();
							
							// A missing reader is reported as 6 before any parsing starts.
							if(xr == null)
							{
								listener.executeFinished(6, null);
								return;
							}
							
							// the response comes from the server, so external entities are not resolved
							xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
							xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							
							XMLHandlerListV2 xmlHandler = new XMLHandlerListV2();
							xr.setContentHandler(xmlHandler);
							
							InputSource is = new InputSource();
							is.setByteStream(result_stream);
							// The parse runs to the end of the stream before returning, so the
							// handler's data is complete once getXMLData is called below.
							xr.parse(is);
							
							XMLGettersSettersListV2 data = xmlHandler.getXMLData();	
																			
							// Any status other than "0" is reported as 9, and no partial data
							// reaches the listener.
							if(!data.getStatus().equals("0")) {
								listener.executeFinished(9, null);
								return;
							}
							
							int count = data.getItemCount();
							
							// Each total is the first entry of its list, read by Integer.valueOf;
							// for example, a folder-count list of ["3"] gives 3. An empty list or
							// a non-numeric value throws, and the outer catch reports that as 8.
							resultData.setFolderCount(Integer.valueOf(data.getFolderCount().get(0)));
							resultData.setPhotoCount(Integer.valueOf(data.getPhotoCount().get(0)));
							resultData.setVideoCount(Integer.valueOf(data.getVideoCount().get(0)));
							
							if(count > 0)
							{
								for(int i = 0; i < count; i++) {
									if (cancelCtr != null && cancelCtr.isCancelled()) {
										
									}
									
									// These defaults stay when the reply has no values for a
									// field: empty text for most fields and "0" for the five
									// resolution values.
									String ID = "";
									String FileName = "";
									String PictureTitle = "";
									String FileSize = "";
									String Width = "";
									String Height = "";
									String YearMonth = "";
									String YearMonthDay = "";
									String Duration = "";
									String DateTime = "";
									String DateCreated = "";
									String DateModified = "";
									String AddToDbTime = "";
									String ColorLevel = "";
									String Orientation = "";
									String ProtectionStatus = "";
									String Longitude = "";
									String Latitude = "";
									String Maker = "";
									String Model = "";
									String FocalLength = "";
									String Prefix = "";
									String MediaType = "";
									String Uid = "";
									String ImportYearMonthDay = "";
									String Mime = "";
									String Keywords = "";
									String colorLevel = "";
									String Comment = "";
									String Rating = "";
									String V1080P = "0";
									String V720P = "0";
									String V480P = "0";
									String V360P = "0";
									String V240P = "0";
									
									
									// Each field arrives as its own list, indexed by item
									// position. A list is read only when it is non-empty, so a
									// field missing from the whole reply keeps its default for
									// every item; for example, no duration values leaves Duration
									// as "" throughout.
									if(data.getId().size() > 0) ID = data.getId().get(i);
									if(data.getFileName().size() > 0) FileName = data.getFileName().get(i);
									if(data.getPictureTitle().size() > 0) PictureTitle = data.getPictureTitle().get(i);
									if(data.getFileSize().size() > 0) FileSize = data.getFileSize().get(i);
									if(data.getWidth().size() > 0) Width = data.getWidth().get(i);
									if(data.getHeight().size() > 0) Height = data.getHeight().get(i);
									if(data.getYearMonth().size() > 0) YearMonth = data.getYearMonth().get(i);
									if(data.getYearMonthDay().size() > 0) YearMonthDay = data.getYearMonthDay().get(i);
									if(data.getDuration().size() > 0) Duration = data.getDuration().get(i);
									if(data.getDateTime().size() > 0) DateTime = data.getDateTime().get(i);
									if(data.getDateCreated().size() > 0) DateCreated = data.getDateCreated().get(i);
									if(data.getDateModified().size() > 0) DateModified = data.getDateModified().get(i);
									if(data.getAddToDbTime().size() > 0) AddToDbTime = data.getAddToDbTime().get(i);
									if(data.getColorLevel().size() > 0) ColorLevel = data.getColorLevel().get(i);
									if(data.getOrientation().size() > 0) Orientation = data.getOrientation().get(i);
									if(data.getProtectionStatus().size() > 0) ProtectionStatus = data.getProtectionStatus().get(i);
									if(data.getLongitude().size() > 0) Longitude = data.getLongitude().get(i);
									if(data.getLatitude().size() > 0) Latitude = data.getLatitude().get(i);
									if(data.getMaker().size() > 0) Maker = data.getMaker().get(i);
									if(data.getModel().size() > 0) Model = data.getModel().get(i);
									if(data.getFocalLength().size() > 0) FocalLength = data.getFocalLength().get(i);
									if(data.getPrefix().size() > 0) Prefix = data.getPrefix().get(i);
									if(data.getMediaType().size() > 0) MediaType = data.getMediaType().get(i);
									if(data.getUid().size() > 0) Uid = data.getUid().get(i);
									if(data.getImportYearMonthDay().size() > 0) ImportYearMonthDay = data.getImportYearMonthDay().get(i);
									if(data.getMime().size() > 0) Mime = data.getMime().get(i);
									if(data.getKeywords().size() > 0) Keywords = data.getKeywords().get(i);
									if(data.getColorLevel().size() > 0) colorLevel = data.getColorLevel().get(i);
									if(data.getComment().size() > 0) Comment = data.getComment().get(i);
									if(data.getRating().size() > 0) Rating = data.getRating().get(i);
									if(data.getV1080P().size() > 0) V1080P = data.getV1080P().get(i);
									if(data.getV720P().size() > 0) V720P = data.getV720P().get(i);
									if(data.getV480P().size() > 0) V480P = data.getV480P().get(i);
									if(data.getV360P().size() > 0) V360P = data.getV360P().get(i);
									if(data.getV240P().size() > 0) V240P = data.getV240P().get(i);
									
									XMLFileItem itemData = new XMLFileItem();
									itemData.setId(ID);
									itemData.setFileName(FileName);
									itemData.setPictureTitle(PictureTitle);
									itemData.setFileSize(FileSize);
									itemData.setWidth(Width);
									itemData.setHeight(Height);
									itemData.setYearMonth(YearMonth);
									itemData.setYearMonthDay(YearMonthDay);
									itemData.setDuration(Duration);
									itemData.setDateTime(DateTime);
									itemData.setDateCreated(DateCreated);
									itemData.setDateModified(DateModified);
									itemData.setAddToDbTime(AddToDbTime);
									itemData.setColorLevel(ColorLevel);
									itemData.setOrientation(Orientation);
									itemData.setProtectionStatus(ProtectionStatus);
									itemData.setLongitude(Longitude);
									itemData.setLatitude(Latitude);
									itemData.setMaker(Maker);
									itemData.setModel(Model);
									itemData.setFocalLength(FocalLength);
									itemData.setPrefix(Prefix);
									itemData.setMediaType(MediaType);
									itemData.setUid(Uid);
									itemData.setImportYearMonthDay(ImportYearMonthDay);
									itemData.setMime(Mime);
									itemData.setKeywords(Keywords);
									itemData.setColorLevel(colorLevel);
									itemData.setComment(Comment);
									itemData.setRating(Rating);
									// hasVideoResolution converts each resolution string into the
									// value the item stores; when the reply had no such values, it
									// receives "0".
									itemData.setV1080P(hasVideoResolution(V1080P));
									itemData.setV720P(hasVideoResolution(V720P));
									itemData.setV480P(hasVideoResolution(V480P));
									itemData.setV360P(hasVideoResolution(V360P));
									itemData.setV240P(hasVideoResolution(V240P));
									// For folders the title overrides the file name set a few
									// lines above; for example, MediaType "folder" with
									// PictureTitle "Trips" stores "Trips" as the file name.
									if(MediaType.equals("folder"))
										itemData.setFileName(PictureTitle);
									// Items are added in the order the server listed them.
									resultData.setList(itemData);
								}
							}
						}
						catch (ParserConfigurationException e)
						{
							e.printStackTrace();
							listener.executeFinished(8, null);
							return;
						}
						catch (SAXException e)
						{
							e.printStackTrace();
							listener.executeFinished(8, null);
							return;
						}
						catch (IOException e)
						{
							e.printStackTrace();
							listener.executeFinished(8, null);
							return;
						}
						
						// A parse exception is reported as 8, so result 1 is reached only after
						// a completed parse.
						listener.executeFinished(1, resultData);
					}
					else
					{
						listener.executeFinished(7, null);
					}		
				}
				else
				{
					listener.executeFinished(8, null);
				}		
			}
			else
			{
				listener.executeFinished(8, null);
			}
		}
		catch(Exception ex) {
			// Any exception not handled by the parse catches, including one from Command_Execution
			// or from reading the totals, is logged through DebugLog and reported as 8.
			DebugLog.log(ex);
			listener.executeFinished(8, null);
		}
	}
	
	
	public void searchAlbumListXML(Session ss,
								   ResultEventObjectListener listener, 
								   String albumType, 
								   String SortItem, 
								   String sortOrder, 
								   int    currentPage, 
								   String keyword, 
								   boolean isSmartAlbum, 
								   String licenseType,
								   CommandResultController cancelCtr){
		
		// Same cancellation rule as the photo list: a cancelled controller means the method
		// returns with no callback.
		if (cancelCtr != null && cancelCtr.isCancelled()) {
			return;
		}
		
		try {			
			
			// The keyword is URL-encoded as UTF-8 before it goes into the mt parameter; for
			// example, "my trip" becomes "my+trip". It then passes through replaceBlank.
			keyword = URLEncoder.encode(keyword, "UTF-8");
			keyword = replaceBlank(keyword);
			String destUrl;
			boolean ISSSL = false;
			int timeout = 30000;
			
			if(ss.getSSL().equals("https://"))
			{
				timeout = 60000;
				ISSSL = true;
			}
			
			// The two queries differ only in the t value. Sort field, sort direction, page number
			// (formatted with %d) and the fixed page size c=99 go into both.
			if(isSmartAlbum){
				destUrl = String.format("://%s:%s/photo/api/list.php?t=smartAlbums&sid=%s&s=%s&sd=%s&p=%d&c=99&mt=%s&from=gphone&h=%s", 
						ss.getServerHost(), ss.getPortInt(), ss.getSid(), SortItem, sortOrder, currentPage, keyword, licenseType);
			}
			else{
				destUrl = String.format("://%s:%s/photo/api/list.php?t=albums&sid=%s&s=%s&sd=%s&p=%d&c=99&mt=%s&from=gphone&h=%s", 
						ss.getServerHost(), ss.getPortInt(), ss.getSid(), SortItem, sortOrder, currentPage, keyword, licenseType);
			}
			
			if (cancelCtr != null && cancelCtr.isCancelled()) {
				return;
			}
			
			// A null result is reported as 8; otherwise result[0] is taken as the body.
			String[] result = HelperFunction.Command_Execution(destUrl, ISSSL, context, timeout, cancelCtr);
			
			if (cancelCtr != null && cancelCtr.isCancelled()) {
				return;
			}
			
			if(result == null) {
				listener.executeFinished(8, null);
			}
			else {
				// With a controller present, parsing continues only when its error code is 81; any
				// other code is reported as 8.
				if (cancelCtr == null || cancelCtr.getErrorCode() == 81) {
					// Unlike the photo list, there is no "QDocRoot" check here, so any non-null
					// body is parsed; a null body is reported as 7.
					if (result[0] != null) {
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[0].getBytes());
						XMLGetAlbumData resultData = new XMLGetAlbumData();
						
						try {
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();
							XMLReader xr = sp.getXMLReader();
							
							// A missing reader is reported as 6, matching the photo list.
							if(xr == null){
								listener.executeFinished(6, null);
								return;
							}
							
							// the response comes from the server, so external entities are not resolved
							xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
							xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							
							XMLHandlerAlbum xmlHandler = new XMLHandlerAlbum();
							xr.setContentHandler(xmlHandler);
							
							InputSource is = new InputSource();
							is.setByteStream(result_stream);
							
							xr.parse(is);
							
							XMLGettersSettersAlbum data = xmlHandler.getXMLData();
							
							// A status other than "0" is reported as 9 without returning any
							// albums.
							if (!data.getStatus().equals("0")) {					
								listener.executeFinished(9, null);
								return;
							}
							
							// The handler's data count gives the number of items to read from the
							// parallel lists.
							int count = data.getDataCount();
							if (count > 0) {
								for (int i = 0; i < count; i++) {	
									if (cancelCtr != null && cancelCtr.isCancelled()) {
										
									}
									String AlbumId = "";
									String AlbumTitle = "";
									String DateCreated = "";
									String DateModified = "";
									String AlbumType = "";
									String AlbumCover = "";
									String Config = "";
									String InvalidFlag = "";
									String ProtectionStatus = "";
									String Owner = "";
									String Expiration = "";
									String PhotoCount = "";
									String VideoCount = "";										
									String CoverType = "";
									
									// As in the photo list, each field list is indexed by item
									// position and is read only when non-empty; a field absent
									// from the reply keeps "" for every album.
									if(data.getiPhotoAlbumId().size() > 0) AlbumId = data.getiPhotoAlbumId().get(i);
									if(data.getcAlbumTitle().size() > 0) AlbumTitle = data.getcAlbumTitle().get(i);
									if(data.getDateCreated().size() > 0) DateCreated = data.getDateCreated().get(i);
									if(data.getDateModified().size() > 0) DateModified = data.getDateModified().get(i);
									if(data.getAlbumType().size() > 0) AlbumType = data.getAlbumType().get(i);
									if(data.getiAlbumCover().size() > 0) AlbumCover = data.getiAlbumCover().get(i);
									if(data.getConfig().size() > 0) Config = data.getConfig().get(i);
									if(data.getInvalidFlag().size() > 0) InvalidFlag = data.getInvalidFlag().get(i);
									if(data.getProtectionStatus().size() > 0) ProtectionStatus = data.getProtectionStatus().get(i);
									if(data.getOwner().size() > 0) Owner = data.getOwner().get(i);
									if(data.getExpiration().size() > 0) Expiration = data.getExpiration().get(i);
									if(data.getPhotoCount().size() > 0) PhotoCount = data.getPhotoCount().get(i);
									if(data.getVideoCount().size() > 0) VideoCount = data.getVideoCount().get(i);
									if(data.getCoverType().size() > 0) CoverType = data.getCoverType().get(i);	
								
									XMLAlbumItem itemData = new XMLAlbumItem();
									itemData.setiPhotoAlbumId(AlbumId);
									itemData.setcAlbumTitle(AlbumTitle);
									itemData.setDateCreated(DateCreated);
									itemData.setDateModified(DateModified);
									itemData.setAlbumType(AlbumType);
									itemData.setiAlbumCover(AlbumCover);
									itemData.setConfig(Config);
									itemData.setInvalidFlag(InvalidFlag);
									itemData.setProtectionStatus(ProtectionStatus);
									itemData.setOwner(Owner);
									itemData.setExpiration(Expiration);
									itemData.setPhotoCount(PhotoCount);
									itemData.setVideoCount(VideoCount);
									itemData.setCoverType(CoverType);
									
									// Ordinary listings keep only items typed "album" or "palbum",
									// so the result can hold fewer than count items; for example,
									// three items typed album, palbum and some other type give
									// two. Smart-album listings keep every item.
									if(!isSmartAlbum)
									{
										if(itemData.getAlbumType().equals("album") || 
										   itemData.getAlbumType().equals("palbum"))
										{
										   resultData.setAlbumList(itemData);
										}
									}
									else
									{
										resultData.setAlbumList(itemData);	
									}
								}	
							}
						}
						catch (ParserConfigurationException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
							return;
						}
						catch (SAXException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
							return;
						}
						catch (IOException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
							return;
						}
						// A parse exception is reported as 8, so result 1 is reached only after
						// a completed parse.
						listener.executeFinished(1, resultData);
					}
					else
					{
						listener.executeFinished(7, null);
					}
				}
				else {
					listener.executeFinished(8, null);
				}
			}			
		}
		catch(Exception ex) {
			// Exceptions outside the parse catches, such as those from encoding the keyword or
			// from Command_Execution, are logged and reported as 8.
			DebugLog.log(ex);
			listener.executeFinished(8, null);
		}
	}
}
