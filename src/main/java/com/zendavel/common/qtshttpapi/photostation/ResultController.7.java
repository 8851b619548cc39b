/*
 * Sends HTTP requests to a server API through HelperFunction.Command_Execution and parses each XML
 * reply with a SAX reader. Parsed values are read back through class-level getXMLData() calls on
 * the handler classes, not from the handler instance given to the reader. getTrashListXML reports
 * through a ResultEventObjectListener with an integer status and an XMLGetListData payload, while
 * the login, admin and firmware queries return one string. Each request checks the optional
 * CommandResultController for cancellation before it sends and again after the reply arrives.
 */
package com.zendavel.common.qtshttpapi.photostation;

import android.content.Context;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.util.ResultEventObjectListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.codec.binary.Base64;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Keeps no per-request state; every method builds its own URL, parser and result, and the only
 * field is the Context shared by all requests.
 */
public class ResultController {
	
    /**
     * Passed as the Context argument to every Command_Execution call in this class.
     */
    private Context context = null;
	
	/**
	 * Status codes passed to the listener: 1 with the filled list on success, 6 when no XMLReader
	 * is available, 7 when the controller reports an error code other than 81, 8 when the command
	 * returns null or parsing throws, and 9 when the reply status is not "0". After a cancellation
	 * the method returns without calling the listener, so callers that cancel must not wait for a
	 * callback.
	 */
	public void getTrashListXML(Session ss, ResultEventObjectListener listener, String sort, String order, String searchAction, String licenseType, int mPullPosition, CommandResultController commandResultController)
    {       
		// The default 30000 ms timeout is doubled to 60000 only for https sessions.
		int timeOut = 30000;
		boolean ssl = false;
		String destURL = null;
    	if(commandResultController != null && commandResultController.isCancelled())
		{
			return;
		}
    	// Session.getSSL() is compared here to a scheme string, while the Server-based methods
    	// below compare getSSL() to the flag "1".
    	if(ss.getSSL().equals("https://"))
    	{
    		timeOut = 60000;
    		ssl = true;
    	}
    	// searchAction is placed directly after from=gphone with no separator, so a non-empty
    	// value must carry its own leading '&'. With searchAction "" and licenseType "x", the
    	// query ends in "&from=gphone&h=x". mPullPosition fills the p parameter, and c is fixed at
    	// 99.
    	destURL = String.format("://%s:%s/photo/api/list.php?t=trash&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone%s&h=%s",
    			ss.getServerHost(), ss.getPortInt(), mPullPosition, ss.getSid(), sort, order, searchAction, licenseType);
    	DebugLog.log("getVideoListXML destUrl:" + destURL);
    	// A null array means the command failed; otherwise the XML body is read from result[0].
    	String[] result=HelperFunction.Command_Execution(destURL, ssl, context , timeOut ,commandResultController);
		// A cancellation during the request ends the method silently, with no listener call.
		if(commandResultController != null && commandResultController.isCancelled())
		{
			return;
		}
		
		if(result != null){
			// Parsing goes ahead when there is no controller, or when its error code is exactly
			// 81; any other code ends in status 7.
			if(commandResultController == null || commandResultController.getErrorCode() == 81){
     	   // getBytes() uses the platform default charset; the SAX parser then reads the encoding
     	   // from the bytes themselves.
     	   ByteArrayInputStream result_stream=  new ByteArrayInputStream(result[0].getBytes()); 
     	   XMLGetListData xmlGetListData = new XMLGetListData();
     	   SAXParserFactory saxPF = SAXParserFactory.newInstance();
     	   SAXParser saxP;
     	   try {
     		
			saxP = saxPF.newSAXParser();
     	    	  		XMLReader xmlR = saxP.getXMLReader();
     	    	  		// A missing reader is reported as status 6 instead of being treated as a
     	    	  		// parse failure.
     	    	  		if(xmlR == null){
     	    	  			listener.executeFinished(6, null);
     	    				return;
     	    	  		}
     	    	  		
     	    	  		// The parsed data is fetched afterwards through
     	    	  		// XMLHandlerListV2.getXMLData() on the class, not from this handler
     	    	  		// instance.
     	    	  		xmlR.setContentHandler(new XMLHandlerListV2());

     	    	  		
     	    	  		InputSource inputSource = new InputSource();
     	    	   		inputSource.setByteStream(result_stream); 
     	    	   	xmlR.parse(inputSource);
     	    	   	XMLGettersSettersListV2 group= XMLHandlerListV2.getXMLData();
     	    	  
     	    	   		
     	    			// Only the status "0" counts as success; any other value reports 9 and
     	    			// skips building the list.
     	    			if(!group.getStatus().equals("0"))
     	    			{
     	    				listener.executeFinished(9, null);
     	    				return;
     	    			}
     	    			// The item count decides how many entries are read from each per-field
     	    			// list below.
     	    			int videoCount = group.getItemCount();
     	    			XMLFileItem itemData = null;
     	    			// Each total is the first element of its list, parsed as an integer. An
     	    			// empty list or non-numeric text throws an unchecked exception, which none
     	    			// of the catch blocks below handle, so it reaches the caller.
     	    			xmlGetListData.setFolderCount(Integer.valueOf(group.getFolderCount().get(0)));
     	    			xmlGetListData.setPhotoCount(Integer.valueOf(group.getPhotoCount().get(0)));
     	    			xmlGetListData.setVideoCount(Integer.valueOf(group.getVideoCount().get(0)));
     	    			//Start handle data
     	    			if(videoCount > 0)
     	    			{
     	    				// Builds one XMLFileItem for each index, reading the i-th entry of
     	    				// every field list.
     	    				for(int i=0;i<videoCount;i++)
     	    				{
     	    					if(commandResultController != null && commandResultController.isCancelled())
     	    					{
     	    						
     	    					}
     	    					// Every field follows the same rule: it keeps its default when the
     	    					// server sent no entries for that field, and otherwise takes entry
     	    					// i. For example, with 3 items and an empty id list, all three ids
     	    					// are "". A list that is non-empty but shorter than the item count
     	    					// throws IndexOutOfBoundsException.
     	    					String id = "";
    							if(group.getId().size()>0)
    	    	   				{
    	    	   					id = group.getId().get(i);
    	    	   				}
    							
    							String fileName = "";
    							if(group.getFileName().size()>0)
    	    	   				{
    	    	   					fileName = group.getFileName().get(i);
    	    	   				}
    							
    							String pictureTitle = "";
    							if(group.getPictureTitle().size()>0)
    	    	   				{
    	    	   					pictureTitle = group.getPictureTitle().get(i);
    	    	   				}
    							
    							String fileSize = "";
    							if(group.getFileSize().size()>0)
    	    	   				{
    	    	   					fileSize = group.getFileSize().get(i);
    	    	   				}
    							
    							String width = "";
    							if(group.getWidth().size()>0)
    	    	   				{
    	    	   					width = group.getWidth().get(i);
    	    	   				}
    							
    							String height = "";
    							if(group.getHeight().size()>0)
    	    	   				{
    	    	   					height = group.getHeight().get(i);
    	    	   				}
    							
    							String yearMonth = "";
    							if(group.getYearMonth().size()>0)
    	    	   				{
    	    	   					yearMonth = group.getYearMonth().get(i);
    	    	   				}
    							
    							String yearMonthDay =  "";
    							if(group.getYearMonthDay().size()>0)
    	    	   				{
    	    	   					yearMonthDay = group.getYearMonthDay().get(i);
    	    	   				}
    							
    							String duration = "";
    							if(group.getDuration().size()>0)
    	    	   				{
    	    	   					duration = group.getDuration().get(i);
    	    	   				}
    							
    							String dateTime = "";
    							if(group.getDateTime().size()>0)
    	    	   				{
    	    	   					dateTime = group.getDateTime().get(i);
    	    	   				}
    							
    							String dateCreated = "";
    							if(group.getDateCreated().size()>0)
    	    	   				{
    	    	   					dateCreated = group.getDateCreated().get(i);
    	    	   				}
    							
    							String dateModified = "";
    							if(group.getDateModified().size()>0)
    	    	   				{
    	    	   					dateModified = group.getDateModified().get(i);
    	    	   				}
    							
    							String addToDbTime = "";
    							if(group.getAddToDbTime().size()>0)
    	    	   				{
    	    	   					addToDbTime = group.getAddToDbTime().get(i);
    	    	   				}
    							
    							String colorLevel ="";
    							if(group.getColorLevel().size()>0)
    	    	   				{
    	    	   					colorLevel = group.getColorLevel().get(i);
    	    	   				}
    							
    							String orientation = "";
    							if(group.getOrientation().size()>0)
    	    	   				{
    	    	   					orientation = group.getOrientation().get(i);
    	    	   				}
    							
    							String protectionStatus = "";
    							if(group.getProtectionStatus().size()>0)
    	    	   				{
    	    	   					protectionStatus = group.getProtectionStatus().get(i);
    	    	   				}
    							
    							String longitude = "";
    							if(group.getLongitude().size()>0)
    	    	   				{
    	    	   					longitude = group.getLongitude().get(i);
    	    	   				}
    							
    							String latitude = "";
    							if(group.getLatitude().size()>0)
    	    	   				{
    	    	   					latitude = group.getLatitude().get(i);
    	    	   				}
    							
    							String maker = "";
    							if(group.getMaker().size()>0)
    	    	   				{
    	    	   					maker = group.getMaker().get(i);
    	    	   				}
    							
    							String model = "";
    							if(group.getModel().size()>0)
    	    	   				{
    	    	   					model = group.getModel().get(i);
    	    	   				}
    							

    							String focalLength = "";
    							if(group.getFocalLength().size()>0)
    	    	   				{
    	    	   					focalLength = group.getFocalLength().get(i);
    	    	   				}
    							String prefix  ="";
    							if(group.getPrefix().size()>0)
    	    	   				{
    	    	   					prefix = group.getPrefix().get(i);
    	    	   				}
    							
    							String mediaType = "";
    							if(group.getMediaType().size()>0)
    	    	   				{
    	    	   					mediaType = group.getMediaType().get(i);
    	    	   				}
    							
    							String uid = "";
    							if(group.getUid().size()>0)
    	    	   				{
    	    	   					uid = group.getUid().get(i);
    	    	   				}
    							
    							String importYearMonthDay = "";
    							if(group.getImportYearMonthDay().size()>0)
    	    	   				{
    								importYearMonthDay = group.getImportYearMonthDay().get(i);
    	    	   				}
    							
    							String mime = "";
    							if(group.getMime().size()>0)
    	    	   				{
    	    	   					mime = group.getMime().get(i);
    	    	   				}
    							
    							String keywords = "";
    							if(group.getKeywords().size()>0)
    	    	   				{
    	    	   					keywords = group.getKeywords().get(i);
    	    	   				}
    							
    							String colorLEVEL = "";
    							if(group.getColorLevel().size()>0)
    	    	   				{
    	    							colorLEVEL = group.getColorLevel().get(i);
    	    	   				}
								
    							String comment = "";
								if(group.getComment().size()>0)
								{
									comment = group.getComment().get(i);		
								}

								String rating = "";
    							if(group.getRating().size()>0)
    	    	   				{
    							    rating = group.getRating().get(i);
    	    	   				}
    							// The resolution fields default to "0" rather than "" when the
    							// server omits them, before hasVideoResolution converts each one
    							// for its setter.
    							String v1080P = "0";
    							if(group.getV1080P().size()>0)
    	    	   				{
    	    	   					v1080P = group.getV1080P().get(i);
    	    	   				}
    							String v720P = "0";
    							if(group.getV720P().size()>0)
    	    	   				{
    	    	   					v720P = group.getV720P().get(i);
    	    	   				}
    							String v480P = "0";
    							if(group.getV480P().size()>0)
    	    	   				{
    	    	   					v480P = group.getV480P().get(i);
    	    	   				}
    							String v360P = "0";
    							if(group.getV360P().size()>0)
    	    	   				{
    	    	   					v360P = group.getV360P().get(i);
    	    	   				}
    							String v240P = "0";
    							if(group.getV240P().size()>0)
    	    	   				{
    	    	   					v240P = group.getV240P().get(i);
    	    	   				}   							
    							// A new item is created on each pass, so entries added to the list
    							// never share state.
    							itemData = new XMLFileItem();
    							itemData.setId(id);
    							itemData.setFileName(fileName);
    							itemData.setPictureTitle(pictureTitle);
    							itemData.setFileSize(fileSize);
    							itemData.setWidth(width);
    							itemData.setHeight(height);
    							itemData.setYearMonth(yearMonth);
    							itemData.setYearMonthDay(yearMonthDay);
    							itemData.setDuration(duration);
    							itemData.setDateTime(dateTime);
    							itemData.setDateCreated(dateCreated);
    							itemData.setDateModified(dateModified);
    							itemData.setAddToDbTime(addToDbTime);
    							itemData.setColorLevel(colorLevel);
    							itemData.setOrientation(orientation);
    							itemData.setProtectionStatus(protectionStatus);
    							itemData.setLongitude(longitude);
    							itemData.setLatitude(latitude);
    							itemData.setMaker(maker);
    							itemData.setModel(model);
    							itemData.setFocalLength(focalLength);
    							itemData.setPrefix(prefix);
    							itemData.setMediaType(mediaType);
    							itemData.setUid(uid);
    							itemData.setImportYearMonthDay(importYearMonthDay);
    							itemData.setMime(mime);
    							itemData.setKeywords(keywords);
    							itemData.setColorLevel(colorLEVEL);
    							itemData.setComment(comment);
    							itemData.setRating(rating);
    							itemData.setV1080P(hasVideoResolution(v1080P));
    							itemData.setV720P(hasVideoResolution(v720P));
    							itemData.setV480P(hasVideoResolution(v480P));
    							itemData.setV360P(hasVideoResolution(v360P));
    							itemData.setV240P(hasVideoResolution(v240P));
    							// Folders take their pictureTitle as the file name. This has to
    							// come after the setFileName(fileName) call above so that it
    							// overrides it.
    							if(mediaType.equals("folder"))
    							{
    								itemData.setFileName(pictureTitle);
    							}
    							
    	    					//add to list
    							xmlGetListData.setList(itemData);
     	    				}
     	    			}
							
			  	}catch (ParserConfigurationException e) {
					// Parser setup, SAX and I/O failures all report status 8, the same code as a
					// failed command, so the listener cannot tell them apart.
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
     		
			    // Reached after a successful parse, whether or not any items were found; with zero
			    // items the list holds only the three totals.
			    listener.executeFinished(1, xmlGetListData);	
			}else{
				// The controller reported an error code other than 81, so the reply is not parsed.
				listener.executeFinished(7, null);	
			}
		}else
			//tell caller command execution failed
			listener.executeFinished(8, null);	
		
       }
	
/**
 * Returns the first auth value from the reply, or "0" when the reply has none. It returns "1" on
 * cancellation, on a null result or body, when no reader is available, when the handler yields no
 * data, and on any exception, so a server answer of "1" looks the same as a failure.
 */
public String getFW3Auth(Server ss, String URL, String port, CommandResultController commandResultController)
    {
    	if(commandResultController != null && commandResultController.isCancelled())
		{
			return "1";
		}        	
        try
        {    
        	Base64 base64 = new Base64();
        	String key = new String(base64.encode(ss.getPassword().getBytes("UTF-8")));
        	String destUrl = null;

        	int timeOut = 30000;
        	boolean ssl = false;
        	// SSL is used only when a host is given and the server's SSL flag is exactly "1"; the
        	// timeout stays at 30000 ms either way.
        	if(URL.equals("")==false && ss.getSSL().equals("1"))
        		ssl =true;
        	// The request carries only from=gphone, with no credentials in the URL.
        	destUrl = String.format("://%s:%s/photostation/api/auth_api.php?&from=gphone", URL, port);
        	
			// The Context field and the optional controller are passed straight through to the
			// command helper.
			String[] result=HelperFunction.Command_Execution(destUrl, ssl, context , timeOut ,commandResultController);
			if(commandResultController != null && commandResultController.isCancelled())
			{
				return "1";
			}
			if(result == null)
			{
				return "1";
			}
	       	// A null body falls through to the final return of "1".
	       	if(result[0] != null)
	       	{
	      		
	      	   ByteArrayInputStream result_stream=  new ByteArrayInputStream(result[0].getBytes());  
	        		   		
	   	 	   SAXParserFactory saxPF = SAXParserFactory.newInstance();
	   	 	   SAXParser saxP= saxPF.newSAXParser();
	   	 	   XMLReader xmlR= saxP.getXMLReader();		   	 	             
	   	 	   if(xmlR != null)
	   	 	   {
	   	 		   
				   	 	   
	   	 		   // XMLHandlerAuthLogin is the parser for this reply; its data is read back
	   	 		   // through the class-level getXMLData().
	   	 		   xmlR.setContentHandler(new XMLHandlerAuthLogin());
	   	 		   InputSource inputSource = new InputSource();
	   	 		   inputSource.setByteStream(result_stream);    
	   	 		   xmlR.parse(inputSource);	
	   	 		   XMLGettersSettersAuthLogin group= XMLHandlerAuthLogin.getXMLData();
	   	 		   
	   	 		   // When the handler yields no data, control falls through to the final return of
	   	 		   // "1".
	   	 		   if(group != null){

						if(group.getAuth().size()>0)
						{
							return group.getAuth().get(0);
						}
						else
						{
							return "0";
						}
	   	 		   }
	  
	   	 	   }
				
	       	}	
			   
        	
        }
        catch(Exception e)
        {
        	// Every exception, including UnsupportedEncodingException from getBytes("UTF-8"), is
        	// printed and ends in "1".
        	e.printStackTrace();
        }
        
        return "1";
    }

	/**
	 * Follows the same flow and return rules as getFW3Auth, but logs in at authLogin.cgi with the
	 * username and encoded password and returns the first isAdmin value. It returns "0" when that
	 * list is empty and "1" on every failure path.
	 */
	public String isAdminUser(Server ss, String URL, String port, CommandResultController commandResultController)
	{
		if(commandResultController != null && commandResultController.isCancelled())
		{
			return "1";
		}        	
		try
		{    
			Base64 base64 = new Base64();
			// The password is UTF-8 encoded and then Base64 encoded; for example "ab" becomes
			// "YWI=". The result goes into the pwd parameter without URL encoding, so '+', '/' and
			// '=' appear as they are, and the username is likewise inserted raw.
			String key = new String(base64.encode(ss.getPassword().getBytes("UTF-8")));
			String destUrl = null;
			
			int timeOut = 30000;
			boolean ssl = false;
			if(URL.equals("")==false && ss.getSSL().equals("1"))
				ssl =true;
			// Host and port come from the arguments, not from the Server object.
			destUrl = String.format("://%s:%s/cgi-bin/authLogin.cgi?user=%s&pwd=%s&from=gphone", URL, port, ss.getUsername(), key);
			
			String[] result=HelperFunction.Command_Execution(destUrl, ssl, context , timeOut ,commandResultController);
			if(commandResultController != null && commandResultController.isCancelled())
			{
				return "1";
			}
			if(result == null)
			{
				return "1";
			}
		   	// A null body skips parsing and returns "1".
		   	if(result[0] != null)
		   	{
		  		
		  	   ByteArrayInputStream result_stream=  new ByteArrayInputStream(result[0].getBytes());  
		    		   		
				 SAXParserFactory saxPF = SAXParserFactory.newInstance();
				 SAXParser saxP= saxPF.newSAXParser();
				 XMLReader xmlR= saxP.getXMLReader();		   	 	             
				 if(xmlR != null)
				 {
						   
					 
					 xmlR.setContentHandler(new XMLHandlerAuthLogin());
					 InputSource inputSource = new InputSource();
					 inputSource.setByteStream(result_stream);    
					 xmlR.parse(inputSource);	
					 XMLGettersSettersAuthLogin group= XMLHandlerAuthLogin.getXMLData();
					 
					 if(group != null){
	
						 // The first isAdmin entry is returned as the server sent it; an empty
						 // list gives "0".
						 if(group.getIsAdmin().size()>0)
						 {
							 return group.getIsAdmin().get(0);
						 }
						 else
						 {
							 return "0";
						 }
					 }
				  
				 }
					
		   	}	
			   
			
		}
		catch(Exception e)
		{
			// Any failure is printed and ends in "1".
			e.printStackTrace();
		}
		
		return "1";
	}
	
/**
 * Asks authLogin.cgi for the firmware version without credentials. It returns the first fwVersion
 * entry, or "" on cancellation, a null result or body, an empty list, a missing reader, no parsed
 * data, or any exception. The SSL flag comes from the isSSL string here, not from a Server.
 */
public String getFWVersion(String URL, String port, String isSSL, CommandResultController commandResultController)
    {
        try
        {    
        	String destUrl = null;

        	int timeOut = 30000;
        	boolean ssl = false;
        	// This cancellation check sits inside the try block, unlike in the login methods, but
        	// it returns the same empty string as every other failure.
        	if(commandResultController != null && commandResultController.isCancelled())
    		{
    			return "";
    		}        	
        	// SSL needs a non-empty host and the exact flag "1"; any other value, including
        	// "true", means plain requests.
        	if(URL.equals("")==false && isSSL.equals("1"))
        		ssl =true;
        	destUrl = String.format("://%s:%s/cgi-bin/authLogin.cgi?&from=gphone", URL, port);
        	
			String[] result=HelperFunction.Command_Execution(destUrl, ssl, context , timeOut ,commandResultController);
			if(commandResultController != null && commandResultController.isCancelled())
			{
				return "";
			}
			if(result == null)
			{
				return "";
			}
	       	if(result[0] != null)
	       	{
	      		
	      	   ByteArrayInputStream result_stream=  new ByteArrayInputStream(result[0].getBytes());  
	        		   		
	   	 	   SAXParserFactory saxPF = SAXParserFactory.newInstance();
	   	 	   SAXParser saxP= saxPF.newSAXParser();
	   	 	   XMLReader xmlR= saxP.getXMLReader();		   	 	             
	   	 	   if(xmlR != null)
	   	 	   {
	   	 		   
	   	 		   xmlR.setContentHandler(new XMLHandlerAuthLogin());
	   	 		   
	   	 		   
	   	 		   InputSource inputSource = new InputSource();
	   	 		   inputSource.setByteStream(result_stream);    
	   	 		   xmlR.parse(inputSource);	
	   	 		   XMLGettersSettersAuthLogin group= XMLHandlerAuthLogin.getXMLData();
	   	 		   
	   	 		   if(group != null){

						// An empty fwVersion list returns "", the same value as a failed request.
						if(group.getFwVersion().size()>0)
						{
							return group.getFwVersion().get(0);
						}
						else
						{
							return "";
						}
	   	 		   }
	  
	   	 	   }
				
	       	}	
			   
        	
        }
        catch(Exception e)
        {
        	// Exceptions are printed and turned into "" so that callers always get a non-null
        	// string.
        	e.printStackTrace();
        }
        
        return "";
    }

/**
 * Behaves the same as the overload above, except that the SSL flag comes from the Server object's
 * getSSL(), which must equal "1" for SSL to be used.
 */
public String getFWVersion(Server ss, String URL, String port, CommandResultController commandResultController)
	{
		try
		{    
			String destUrl = null;

			int timeOut = 30000;
			boolean ssl = false;
			if(commandResultController != null && commandResultController.isCancelled())
			{
				return "";
			}        	
			// A non-empty host is still needed before the server's SSL flag is honoured.
			if(URL.equals("")==false && ss.getSSL().equals("1"))
				ssl =true;
			destUrl = String.format("://%s:%s/cgi-bin/authLogin.cgi?&from=gphone", URL, port);
			
			String[] result=HelperFunction.Command_Execution(destUrl, ssl, context , timeOut ,commandResultController);
			if(commandResultController != null && commandResultController.isCancelled())
			{
				return "";
			}
			if(result == null)
			{
				return "";
			}
		   	if(result[0] != null)
		   	{
		  		
		  	   ByteArrayInputStream result_stream=  new ByteArrayInputStream(result[0].getBytes());  
		    		   		
				 SAXParserFactory saxPF = SAXParserFactory.newInstance();
				 SAXParser saxP= saxPF.newSAXParser();
				 XMLReader xmlR= saxP.getXMLReader();							 	             
				 if(xmlR != null)
				 {
						   
					 xmlR.setContentHandler(new XMLHandlerAuthLogin());
					 

					 InputSource inputSource = new InputSource();
					 inputSource.setByteStream(result_stream);    
					 xmlR.parse(inputSource);	
					 XMLGettersSettersAuthLogin group= XMLHandlerAuthLogin.getXMLData();
					 
					 if(group != null){
	
						 // Only the first version entry is used; an empty list gives "".
						 if(group.getFwVersion().size()>0)
						 {
							 return group.getFwVersion().get(0);
						 }
						 else
						 {
							 return "";
						 }
					 }
				  
				 }
					
		   	}	
			
		}
		catch(Exception e)
		{
			// Any failure, including parse errors, ends in the empty string returned below.
			e.printStackTrace();
		}
	
		return "";
	}
}
