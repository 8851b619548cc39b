/*
 * Fetches photo-station listings from a server and turns the XML replies into item objects handed
 * to a listener. Both public methods follow the same path: build a request path from the Session,
 * run it through HelperFunction.Command_Execution with a timeout that doubles for https, parse a
 * reply containing QDocRoot with a SAX handler, then copy the handler's parallel per-field lists
 * into one item object per index. Outcomes are reported through listener.executeFinished with a
 * numeric code, 1 together with the collected data and every other code with null, while
 * cancellation returns without any callback. When a CommandResultController is given, it is polled
 * between steps, and its error code must be 81 for a reply to be used.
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
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Holds no state apart from context, so each call builds its own parser, handler and result object
 * and nothing carries over between requests.
 */
public class ResultController {
	/**
	 * Passed unchanged to every HelperFunction.Command_Execution call made by both methods.
	 */
	private Context context;

	// get album list
	public void getAlbumListXML(Session session, ResultEventObjectListener listener, String lp, boolean isSmartAlbum, CommandResultController commandResultController) {
		// Requests the album list, or the smart-album list when isSmartAlbum is true, and reports
		// an XMLGetAlbumData to listener. lp is appended as the h query value. A null
		// commandResultController disables both the cancellation checks and the error-code gate.
		String api_url = "";
		// Default timeout of 30000, replaced by 60000 for https sessions before the request is
		// made.
		int TIME_OUT = 30 * 1000;
		boolean isHttps = false;

		// Check that the task has not been canceled
		if ((commandResultController != null) && commandResultController.isCancelled()){
			return;
		}

		// Start call command
		try{
			// check ssl
			if ((session.getSSL()).equals("https://")){
				TIME_OUT = 60 * 1000;
				isHttps = true;
			}
			
			//set command
			if(!isSmartAlbum){
				api_url = String.format("://%s:%s/photo/api/list.php?t=allAlbums&sid=%s&p=1&c=10000&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), session.getSid(),lp);
			}else{
				api_url = String.format("://%s:%s/photo/api/list.php?t=smartAlbums&sid=%s&p=1&c=10000&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), session.getSid(),lp);
			}
			
			// Check that the task has not been canceled
			if ((commandResultController != null) && commandResultController.isCancelled()){
				return;
			}
			
			// Start connect server
			String[] result = HelperFunction.Command_Execution(api_url, isHttps, context, TIME_OUT, commandResultController);
			
			// Check that the task has not been canceled 
			if ((commandResultController != null) && commandResultController.isCancelled()){
				return;
			}
			
			// Check the return value
			if (result != null){
				// Without a controller the reply is accepted as it is; with one, any error code
				// other than 81 is reported as 8 even when text came back. Only result[0] is read
				// from the returned array.
				if (commandResultController == null || commandResultController.getErrorCode() == 81){
					// Replies without the QDocRoot marker, or with a null first element, are not
					// parsed and are reported as 7.
					if(result[0] != null && result[0].contains("QDocRoot")){
                        // getBytes uses the platform default charset to turn the reply text back
                        // into bytes for the parser's byte stream.
                        ByteArrayInputStream result_stream = new ByteArrayInputStream(result[0].getBytes());
                        // Collects the accepted albums and is handed to the listener only after
                        // the whole loop finishes.
                        XMLGetAlbumData resultData = new XMLGetAlbumData();

                        // Analysis XML
                        try {
                        	// Get Parser from XMLReader
                            XMLReader xmlR = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                            
                            // Check that XMLReader is not null
                            if (xmlR == null) {
                            	// A missing reader is reported as 6, separately from parse
                            	// failures.
                            	listener.executeFinished(6, null);
                            	return;
                            }
                            
                            // Config XMLReader
                            XMLHandlerAlbum XMLHandlerObject = new XMLHandlerAlbum();
                            // The handler fills its data object while parse runs, and getXMLData
                            // is read only after parse returns.
                            xmlR.setContentHandler(XMLHandlerObject);

                            // Set XML to be processed
                            InputSource inputSource = new InputSource();
                            inputSource.setByteStream(result_stream);

                            // Start processing
                            xmlR.parse(inputSource);
                            
                            // Get data from XMLHandlerObject
                            XMLGettersSettersAlbum data = XMLHandlerObject.getXMLData();
                            // For album replies a status of "0" means success; any other status is
                            // reported as 9 and nothing is returned. A null status throws and is
                            // reported as 8 by the outer catch.
                            if (data.getStatus().equals("0")){
                            	// count comes from the handler and drives the index i used against
                            	// every per-field list below, so the lists are treated as
                            	// parallel: entry i of each list belongs to album i.
                            	int count = data.getDataCount();
                            	// With count 0 no items are added, and the listener still receives
                            	// code 1 with an empty result.
                            	if (count > 0){
                            		for (int i = 0; i < count; i++){
                                		// cancellation does not stop the loop here
                                		if((commandResultController != null) && commandResultController.isCancelled()){
                                		}
                                        //set each album data
                                		String id = "", title = "", path = "", url ="", protect = "", time = "",
                                				albumConfig = "", invalid = "", protectionStatus = "", owner = "", 
                                				expiration = "" , image_count = "", video_count = "", coverType = "";

                                		
                                		// Each field stays "" when its list is empty, so a reply
                                		// that omits a field entirely still yields items. A
                                		// non-empty list shorter than count makes get(i) throw,
                                		// which the outer catch reports as 8.
                                		if (data.getiPhotoAlbumId().size() > 0){
                    						id = data.getiPhotoAlbumId().get(i);
                    					}
                                		
                    					if (data.getcAlbumTitle().size() > 0){
                    						title = data.getcAlbumTitle().get(i);
                    					}
                                		
                                		if (data.getDateCreated().size() > 0){
                    						time = data.getDateCreated().get(i);
                    					}
                                		
                                		if (data.getDateModified().size() > 0){
                    						// path carries the modified date, protect the album
                    						// type and url the cover, matching the setters below
                    						// rather than their names.
                    						path = data.getDateModified().get(i);
                    					}
                    					
                                		if (data.getAlbumType().size() > 0){
                    						protect = data.getAlbumType().get(i);
                    					}
                                		
                    					if (data.getiAlbumCover().size() > 0){
                    						url = data.getiAlbumCover().get(i);
                    					}
                                		
                    					if (data.getConfig().size() > 0){
                    						albumConfig = data.getConfig().get(i);
                    					}
                                		

                    					if (data.getInvalidFlag().size() > 0){
                    						invalid = data.getInvalidFlag().get(i);
                    					}
                                		

                    					if (data.getProtectionStatus().size() > 0){
                    						protectionStatus = data.getProtectionStatus().get(i);
                    					}
                                		
                    					if (data.getOwner().size() > 0){
                    						owner = data.getOwner().get(i);
                    					}
                                		
                    					if (data.getExpiration().size() > 0){
                    						expiration = data.getExpiration().get(i);
                    					}
                                		
                    					if (data.getPhotoCount().size() > 0){
                    						image_count = data.getPhotoCount().get(i);
                    					}
                                		
                    					if (data.getVideoCount().size() > 0){
                    						video_count = data.getVideoCount().get(i);
                    					}
                    					
                    					if (data.getCoverType().size() > 0){
                    						coverType = data.getCoverType().get(i);
                    					}                                		
                    					
                                    	// A fresh item for each index, filled from the local
                                    	// copies gathered above.
                                    	XMLAlbumItem itemData = new XMLAlbumItem();
                                        itemData.setiPhotoAlbumId(id);
                                        itemData.setcAlbumTitle(title);
                                        itemData.setDateCreated(time);
                                        itemData.setDateModified(path);
                                        itemData.setAlbumType(protect);
                                        itemData.setiAlbumCover(url);
                                        itemData.setConfig(albumConfig);
                                        itemData.setInvalidFlag(invalid);
                                        itemData.setProtectionStatus(protectionStatus);
                                        itemData.setOwner(owner);
                                        itemData.setExpiration(expiration);
                                        itemData.setPhotoCount(image_count);
                                        itemData.setVideoCount(video_count);
                                        itemData.setCoverType(coverType);
                                        
                                        // Smart albums are kept without filtering.
                                        if(isSmartAlbum)
                                        {
                                        	resultData.setAlbumList(itemData);
                                        }
                                        else
                                        {
                                        	// Regular listings keep only items whose album type is
                                        	// exactly "album" or "palbum". For example, an item
                                        	// typed "smart", or left "" because the type list was
                                        	// empty, is dropped.
                                        	if(itemData.getAlbumType().equals("album") || itemData.getAlbumType().equals("palbum"))
                                        	{	
                                        		resultData.setAlbumList(itemData);
                                        	}
                                        }
                                	}// end loop
                            	}
                            }else{
                            	// A non-success status returns here and skips the code-1 callback
                            	// below.
                            	listener.executeFinished(9, null);
                            	return;
                            }
                        } catch (ParserConfigurationException e) {
                            // Parser setup, malformed XML and stream errors all map to 8, the same
                            // code used for network or controller failures, so the listener cannot
                            // tell them apart by code.
                            e.printStackTrace();
                            listener.executeFinished(8, null);
                            return;
                        } catch (SAXException e) {
                            e.printStackTrace();
                            listener.executeFinished(8, null);
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            listener.executeFinished(8, null);
                            return;
                        }

                        // Return the result
                        listener.executeFinished(1, resultData);
					}else{
						// The reply was present but had no QDocRoot marker.
						listener.executeFinished(7, null);
					}
				}else{
					// The controller reported an error code other than 81.
					listener.executeFinished(8, null);
				}
			}else{
				// Command_Execution returned null.
				listener.executeFinished(8, null);
			}
		}catch (Exception e) {
			// Any other runtime failure, including a NullPointerException or
			// IndexOutOfBoundsException during field copying, is logged and reported as 8.
			DebugLog.log(e);
			listener.executeFinished(8, null);
		}
	}
	
	// get file list
	public void getFileListXML_FW3(Session session, ResultEventObjectListener listener, String SortItem, String sortOrder, String folderName, CommandResultController commandResultController) {
		// Requests the contents of folderName sorted by SortItem and sortOrder, and reports an
		// XMLGetListData with counts and file items to listener. Cancellation, the controller gate
		// and the callback codes follow the album method, except that success here is status "1".
		String api_url = "";
		int TIME_OUT = 30 * 1000;
		boolean isHttps = false;
		// Check that the task has not been canceled
		if ((commandResultController != null) && commandResultController.isCancelled()){
			return;
		}

		// Start call command
		try{
			// The folder name is URL-encoded as UTF-8 so it can sit in the query string, e.g. "My
			// Photos" becomes "My+Photos", and is then passed through replaceBlank. SortItem and
			// sortOrder are inserted without encoding.
			String encodeFolderName = URLEncoder.encode(folderName, "UTF-8");
			encodeFolderName = replaceBlank(encodeFolderName);
			
			// check ssl
			if ((session.getSSL()).equals("https://")){
				// The same doubling as in the album request: 30000 becomes 60000 for https.
				TIME_OUT = 60 * 1000;
				isHttps = true;
			}
			
			//set command
	    	api_url = String.format("://%s:%s/photostation/api/get_list_api.php?type=iv&sort_item=%s&sort_type=%s&sid=%s&foldername=%s&from=gphone", session.getServerHost(), session.getPortInt(), SortItem, sortOrder, session.getSid(), encodeFolderName);

			
			// Check that the task has not been canceled
			if ((commandResultController != null) && commandResultController.isCancelled()){
				return;
			}
			
			// Start connect server
			String[] result = HelperFunction.Command_Execution(api_url, isHttps, context, TIME_OUT, commandResultController);
			
			// Check that the task has not been canceled 
			if ((commandResultController != null) && commandResultController.isCancelled()){
				return;
			}
			
			// Check the return value
			if (result != null){
				// The same gate as for albums: either no controller, or error code 81.
				if (commandResultController == null || commandResultController.getErrorCode() == 81){
					// If result[0] is null, contains throws and the outer catch reports 8.
					if(result[0].contains("QDocRoot")){
                        ByteArrayInputStream result_stream = new ByteArrayInputStream(result[0].getBytes());
                        // Holds the folder, photo and video totals plus the file items for the
                        // listener.
                        XMLGetListData resultData = new XMLGetListData();

                        // Analysis XML
                        try {
                        	// Get Parser from XMLReader
                            XMLReader xmlR = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                            
                            // Check that XMLReader is not null
                            if (xmlR == null) {
                            	listener.executeFinished(6, null);
                            	return;
                            }
                            
                            // Config XMLReader
                            XMLHandlerList XMLHandlerObject = new XMLHandlerList();
                            // XMLHandlerList plays the same role as the album handler and produces
                            // an XMLGettersSettersList.
                            xmlR.setContentHandler(XMLHandlerObject);

                            // Set XML to be processed
                            InputSource inputSource = new InputSource();
                            inputSource.setByteStream(result_stream);

                            // Start processing
                            xmlR.parse(inputSource);
                            
                            // Get data from XMLHandlerObject
                            XMLGettersSettersList data = XMLHandlerObject.getXMLData();
                            // For list replies success is status "1", unlike the album reply's
                            // "0"; anything else is reported as 9.
                            if (data.getStatus().equals("1")){
                            	int count = data.getDataCount();
                                // The totals are taken from the reply as strings and converted
                                // with Integer.valueOf before any item is built. A missing or
                                // non-numeric total throws, which the inner catches do not handle,
                                // so the outer catch reports 8 and no items are returned.
                                resultData.setFolderCount(Integer.valueOf(data.getFolderCount()));
                                resultData.setPhotoCount(Integer.valueOf(data.getPhotoCount()));
                                resultData.setVideoCount(Integer.valueOf(data.getVideoCount()));
                            	
                            	// count drives the index for all per-field lists; with 0 the
                            	// listener still gets code 1 with the totals and an empty item
                            	// list.
                            	if (count > 0){
                            		for (int i = 0; i < count; i++){
                                		// cancellation does not stop the loop here
                                		if((commandResultController != null) && commandResultController.isCancelled()){
                                		}
                                        //set each file data
	                        			String name = "", id = "", url = "", extention = "", path = "", width = "", height = "", 
	                        					date = "", isCover = "", photodate = "", description = "", imagerealpath = "", 
	                        					formatFlag = "", pictureTitle = "", latitude = "", longitude = "", mtime = "", fileSize = "", 
	                        					th_mtime = "", mediaType = "" ;
	                        			
	                        			//set name 
						                if(data.getName().size() > 0){
						                	// Fields follow the album pattern: "" when the list is
						                	// empty, entry i otherwise. A non-empty list shorter
						                	// than count throws and ends in the outer catch with
						                	// 8.
						                	name = data.getName().get(i);
						                }
						                else
							                name = "";
						                
						                //set extension
						                if(data.getExtention().size() > 0){
						                	extention = data.getExtention().get(i);
						                }
						                
						                //set path url
						                if(data.getImage().size() > 0){
						                	url = data.getImage().get(i);
						                }
						                else
						                	url = "";
						                
						                //set path
						                if(data.getPath().size() > 0){
						                	path = data.getPath().get(i);
						                }
						                
						                //set id
						                if(data.getFid().size() > 0){
						                	id = data.getFid().get(i);
						                }
						                else
						                	id = "";
						                
						                //set height
						                if(data.getHeight().size() > 0){
						                	height = data.getHeight().get(i);
						                }
						                else
						                	height = "";
						                
						                //set width
						                if(data.getWidth().size() > 0){
						                	width = data.getWidth().get(i);
						                }
						                else
						                	width = "";
						                
						                //set title
						                if(data.getTitle().size() > 0){
						                	pictureTitle = data.getTitle().get(i);
						                }
						                else
						                	pictureTitle = "";
						                
						                //set Description
						                if(data.getDescription().size() > 0){
						                	description = data.getDescription().get(i);
						                }
						                
						                //set IsCover
						                if(data.getIsCover().size() > 0){
						                	isCover = data.getIsCover().get(i);
						                }
						                
						                //set photodate
						                if(data.getPhotodate().size() > 0){
						                	photodate = data.getPhotodate().get(i);
						                }
						                
						                //set Imagerealpath
						                if(data.getImagerealpath().size() > 0){
						                	imagerealpath = data.getImagerealpath().get(i);
						                }
						                
						                //set thumb
						                if(data.getThumb().size() > 0){
						                	formatFlag = data.getThumb().get(i);
						                }
						                
						                //set time
						                if(data.getTime().size() > 0){
						                	// date from the time list becomes the item's created
						                	// date, and th_mtime becomes its modified date, as the
						                	// setters below show.
						                	date = data.getTime().get(i);
						                }
						                else
						                	date = "";
						                
						                if(data.getMtime().size() > 0){
						                	mtime = data.getMtime().get(i);
						                }
						                
						                //set size
						                if(data.getSize().size() > 0){
						                	fileSize = data.getSize().get(i);
						                }
						                else
						                	fileSize = "";
						                
						                //set th_mtime
						                if(data.getTh_mtime().size() > 0){
						                	th_mtime = data.getTh_mtime().get(i);
						                }
						                else
						                	th_mtime = "";
						                //set type
						                if(data.getType().size() > 0){
						                	mediaType = data.getType().get(i);
						                }
						                else
						                	mediaType = "";
						                
	                        			XMLFileItem itemData = new XMLFileItem();
	                                    itemData.setId(id);
	                                    itemData.setFolderImage(url);
	                                    itemData.setFileName(name);
	                                    itemData.setPictureTitle(pictureTitle);
	                                    itemData.setLatitude(latitude);
	                                    itemData.setLongitude(longitude);
	                                    itemData.setFileSize(fileSize);
	                                    itemData.setWidth(width);
	                                    itemData.setHeight(height);
	                                    itemData.setDateCreated(date);
	                                    itemData.setDateModified(th_mtime);
	                                    // Server type names are normalised before storing: "image"
	                                    // becomes "photo" and "Folder" becomes "folder", while any
	                                    // other value, e.g. "video", passes through unchanged. The
	                                    // comparisons are case-sensitive, so "Image" is not
	                                    // mapped.
	                                    if(mediaType.equals("image"))
	                                    	mediaType = "photo";
	                                    if(mediaType.equals("Folder"))
	                                    	mediaType = "folder";
	                                    itemData.setMediaType(mediaType);
	                                    // The file id is stored as both id and uid.
	                                    itemData.setUid(id);
	                                    
	                                    // Entries without an id are left out, including every
	                                    // entry when the fid list is empty, so the item list can
	                                    // be shorter than count.
	                                    if(!itemData.getId().isEmpty())
	                                    {
	                                    	resultData.setList(itemData);
	                                    }
                                	}// end loop
                            	}
                            }else{
                            	// A status other than "1" ends here with 9.
                            	listener.executeFinished(9, null);
                            	return;
                            }
                        } catch (ParserConfigurationException e) {
                            // Parse-stage failures map to 8, the same as in album parsing.
                            e.printStackTrace();
                            listener.executeFinished(8, null);
                            return;
                        } catch (SAXException e) {
                            e.printStackTrace();
                            listener.executeFinished(8, null);
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            listener.executeFinished(8, null);
                            return;
                        }

                        // Return the result
                        listener.executeFinished(1, resultData);
					}else{
						// The reply had no QDocRoot marker.
						listener.executeFinished(7, null);
					}
				}else{
					listener.executeFinished(8, null);
				}
			}else{
				listener.executeFinished(8, null);
			}
		}catch (Exception e) {
			// Covers encoding, number conversion and field-copy failures as well as network ones;
			// all are logged and reported as 8.
			DebugLog.log(e);
			listener.executeFinished(8, null);
		}
	}
	
}
