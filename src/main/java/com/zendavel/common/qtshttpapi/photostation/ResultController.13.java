/*
 * Fetches one page of a photo-station listing over HTTP, parses the XML reply with SAX and hands
 * the result to a listener as a numeric status plus data. The request URL is built from the
 * session and the sort and filter arguments, then sent through HelperFunction.Command_Execution.
 * The reply must pass an error-code check and contain a QDocRoot marker before it is parsed.
 * Parsed values are copied index by index into XMLFileItem objects gathered in one XMLGetListData.
 * If a cancellation is seen at a checkpoint, the method returns without calling the listener.
 */
package com.zendavel.common.qtshttpapi.photostation;

import android.content.Context;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.util.ResultEventObjectListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ResultController {
    /**
     * Passed to Command_Execution with each request; nothing in this class assigns it.
     */
    private Context context;
	/**
	 * Runs synchronously on the caller's thread. cmdResult may be null, in which case no
	 * cancellation is checked and the error-code test is skipped. Status codes sent: 1 with data
	 * on success, 6 when no XML reader is available, 7 when the reply lacks QDocRoot, 9 when the
	 * reply's status is not "0", and 8 for every other failure.
	 */
	public void getAllPhotoListXML(Session session, ResultEventObjectListener eventObjectListener, String sort_item, String sort_order, String search_action, String hideImage, int page, CommandResultController cmdResult)
	{
		String dest_url;
		String cmdStrings[] = null;
		int resultStatus = 0;
		boolean self_signed = false;
		// Timeouts are in milliseconds: 30000 by default, raised to 60000 when the session uses
		// https.
		final int connection_timeout = 1000*30;
		final int read_timeout = 1000*60;
		int timeout = connection_timeout;
		// A cancelled command returns here and at two later checkpoints without notifying the
		// listener.
		if(cmdResult!=null&&cmdResult.isCancelled()){
			return;
		}
		try {

			if(session.getSSL().equals("https://")){
				self_signed = true;
				timeout = read_timeout;
			}
			
			// For example, host "nas", port 8080, page 2, sid "abc", sort "name", order "asc",
			// empty search_action and hideImage "0" give
			// "://nas:8080/photo/api/list.php?t=photos&p=2&sid=abc&s=name&sd=asc&c=99&from=gphone&h=0".
			// search_action is inserted directly before "&h=", so it must carry its own leading
			// "&".
			dest_url = String.format(		//XML String Format
						 "://%s:%s/photo/api/list.php?"+
					     "t=photos&p=%d&sid=%s&"+
					     "s=%s&sd=%s&c=99&from=gphone"+
					     "%s&h=%s",
					     session.getServerHost(),
					     session.getPortInt(),
					     page,
					     session.getSid(),
					     sort_item,sort_order,search_action,hideImage);
			
			if(cmdResult!=null&&cmdResult.isCancelled()){
				return;
			}
			cmdStrings = HelperFunction.Command_Execution(dest_url, self_signed, context,timeout,cmdResult);
			if(cmdResult!=null&&cmdResult.isCancelled()){
				return;
			}
			if(cmdStrings!=null){
				// The reply is parsed only when there is no cmdResult or its error code is exactly
				// 81; any other code reports 8.
				if(cmdResult==null||cmdResult.getErrorCode()==81){
					if(cmdStrings[0]!=null&&cmdStrings[0].contains("QDocRoot"))
					{
						// getBytes uses the platform default charset to turn the reply back into
						// bytes for the parser.
						ByteArrayInputStream result_stream =  new ByteArrayInputStream(cmdStrings[0].getBytes());
						XMLGetListData resultData = new XMLGetListData();
						XMLReader xmlR;
						try {
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();
							xmlR = sp.getXMLReader();
							if(xmlR==null)
							{
								eventObjectListener.executeFinished(6, null);
								return;
							}
							// Resolve external entities to nothing
							xmlR.setEntityResolver(new EntityResolver() {
								public InputSource resolveEntity(String publicId, String systemId) {
									return new InputSource(new StringReader(""));
								}
							});
							XMLHandlerListV2 xmlhl = new XMLHandlerListV2();
							xmlR.setContentHandler(xmlhl);

							InputSource inputSource = new InputSource();
							inputSource.setByteStream(result_stream);
							xmlR.parse(inputSource);

							// The parsed data is read through a class-level call on
							// XMLHandlerListV2 rather than from the xmlhl instance.
							XMLGettersSettersListV2 gsClass = XMLHandlerListV2.getXMLData();
							if(!gsClass.getStatus().equals("0"))
							{
								eventObjectListener.executeFinished(9, null);
								return;
							}
							// The folder, photo and video totals come from the first element of
							// each list, so an empty list throws and the outer catch reports 8.
							int item_count = gsClass.getItemCount();
							resultData.setFolderCount(Integer.valueOf(gsClass.getFolderCount().get(0).toString()));
							resultData.setPhotoCount(Integer.valueOf(gsClass.getPhotoCount().get(0).toString()));
							resultData.setVideoCount(Integer.valueOf(gsClass.getVideoCount().get(0).toString()));
							if(item_count > 0)
							{
								for(int i=0;i<item_count;i++)
								{
									if(cmdResult!=null&&cmdResult.isCancelled()){
									}
									String id,fileName,picture_title,file_size,width,height,year_month,year_month_date, duration,
									date_time,date_created,date_changed,add_time, color_level,
									orientation,protectionStatus,longitude,latitude,maker,model,
									focal_length,prefix,media_type,uid,import_day,
									mime,keywords,color,comment,rating,v1080p,v720p,v480p,v360p,v240p;
									
									// Each field takes element i when its list is non-empty, and
									// otherwise a default: "" here, "0" for the video resolutions.
									// The lists are indexed as if parallel to item_count. A list
									// that is non-empty but shorter than item_count makes get(i)
									// throw, and the outer catch turns that into 8.
									id = (gsClass.getId().size() > 0)?(String)gsClass.getId().get(i):"";
									fileName = (gsClass.getFileName().size() > 0)?(String)gsClass.getFileName().get(i):"";
									picture_title = (gsClass.getPictureTitle().size() > 0)?(String)gsClass.getPictureTitle().get(i):"";
									file_size = (gsClass.getFileSize().size() > 0)?(String)gsClass.getFileSize().get(i):"";
									width = (gsClass.getWidth().size() > 0)?(String)gsClass.getWidth().get(i):"";
									height = (gsClass.getHeight().size() > 0)?(String)gsClass.getHeight().get(i):"";
									year_month = (gsClass.getYearMonth().size() > 0)?(String)gsClass.getYearMonth().get(i):"";
									year_month_date = (gsClass.getYearMonthDay().size() > 0)?(String)gsClass.getYearMonthDay().get(i):"";
									duration = (gsClass.getDuration().size() > 0)?(String)gsClass.getDuration().get(i):"";
									date_time = (gsClass.getDateTime().size() > 0)?(String)gsClass.getDateTime().get(i):"";
									date_created = (gsClass.getDateCreated().size() > 0)?(String)gsClass.getDateCreated().get(i):"";
									date_changed = (gsClass.getDateModified().size() > 0)?(String)gsClass.getDateModified().get(i):"";
									add_time = (gsClass.getAddToDbTime().size() > 0)?(String)gsClass.getAddToDbTime().get(i):"";
									color_level = (gsClass.getColorLevel().size() > 0)?(String)gsClass.getColorLevel().get(i):"";
									orientation = (gsClass.getOrientation().size() > 0)?(String)gsClass.getOrientation().get(i):"";
									protectionStatus = (gsClass.getProtectionStatus().size() > 0)?(String)gsClass.getProtectionStatus().get(i):"";
									longitude = (gsClass.getLongitude().size() > 0)?(String)gsClass.getLongitude().get(i):"";
									latitude = (gsClass.getLatitude().size() > 0)?(String)gsClass.getLatitude().get(i):"";
									maker = (gsClass.getMaker().size() > 0)?(String)gsClass.getMaker().get(i):"";
									model = (gsClass.getModel().size() > 0)?(String)gsClass.getModel().get(i):"";
									focal_length = (gsClass.getFocalLength().size() > 0)?(String)gsClass.getFocalLength().get(i):"";
									prefix = (gsClass.getPrefix().size() > 0)?(String)gsClass.getPrefix().get(i):"";
									media_type = (gsClass.getMediaType().size() > 0)?(String)gsClass.getMediaType().get(i):"";
									uid = (gsClass.getUid().size() > 0)?(String)gsClass.getUid().get(i):"";
									import_day = (gsClass.getImportYearMonthDay().size() > 0)?(String)gsClass.getImportYearMonthDay().get(i):"";
									mime = (gsClass.getMime().size() > 0)?(String)gsClass.getMime().get(i):"";
									keywords = (gsClass.getKeywords().size() > 0)?(String)gsClass.getKeywords().get(i):"";
									color = (gsClass.getColorLevel().size() > 0)?(String)gsClass.getColorLevel().get(i):"";
									comment = (gsClass.getComment().size() > 0)?(String)gsClass.getComment().get(i):"";
									rating = (gsClass.getRating().size() > 0)?(String)gsClass.getRating().get(i):"";
									// A missing resolution list defaults to "0" before it goes
									// through hasVideoResolution.
									v1080p = (gsClass.getV1080P().size() > 0)?(String)gsClass.getV1080P().get(i):"0";
									v720p = (gsClass.getV720P().size() > 0)?(String)gsClass.getV720P().get(i):"0";
									v480p = (gsClass.getV480P().size() > 0)?(String)gsClass.getV480P().get(i):"0";
									v360p = (gsClass.getV360P().size() > 0)?(String)gsClass.getV360P().get(i):"0";
									v240p = (gsClass.getV240P().size() > 0)?(String)gsClass.getV240P().get(i):"0";
									
									XMLFileItem itemData = new XMLFileItem();
									itemData.setId(id);
									itemData.setFileName(fileName);
									itemData.setPictureTitle(picture_title);
									itemData.setFileSize(file_size);
									itemData.setWidth(width);
									itemData.setHeight(height);
									itemData.setYearMonth(year_month);
									itemData.setYearMonthDay(year_month_date);
									itemData.setDuration(duration);
									itemData.setDateTime(date_time);
									itemData.setDateCreated(date_created);
									itemData.setDateModified(date_changed);
									itemData.setAddToDbTime(add_time);
									itemData.setColorLevel(color_level);
									itemData.setOrientation(orientation);
									itemData.setProtectionStatus(protectionStatus);
									itemData.setLongitude(longitude);
									itemData.setLatitude(latitude);
									itemData.setMaker(maker);
									itemData.setModel(model);
									itemData.setFocalLength(focal_length);
									itemData.setPrefix(prefix);
									itemData.setMediaType(media_type);
									itemData.setUid(uid);
									itemData.setImportYearMonthDay(import_day);
									itemData.setMime(mime);
									itemData.setKeywords(keywords);
									itemData.setColorLevel(color);
									itemData.setComment(comment);
									itemData.setRating(rating);
									itemData.setV1080P(hasVideoResolution(v1080p));
									itemData.setV720P(hasVideoResolution(v720p));
									itemData.setV480P(hasVideoResolution(v480p));
									itemData.setV360P(hasVideoResolution(v360p));
									itemData.setV240P(hasVideoResolution(v240p));
									
									// Folder entries show their title as the file name, replacing
									// the fileName set above.
									if(media_type.equals("folder")){
										itemData.setFileName(picture_title);
									}
									// Items are handed to resultData one at a time, in the order
									// the reply listed them.
									resultData.setList(itemData);
								}
							}

						} catch (ParserConfigurationException e) {
							// Parser setup, SAX and stream failures all return 8 at once, before
							// success is reported.
							e.printStackTrace();
							eventObjectListener.executeFinished(8, null);
							return;
						} catch (SAXException e) {
							e.printStackTrace();
							eventObjectListener.executeFinished(8, null);
							return;
						} catch (IOException e) {
							e.printStackTrace();
							eventObjectListener.executeFinished(8, null);
							return;
						}

						resultStatus = 1;//succeed
						// Reached only after the whole reply has been parsed.
						eventObjectListener.executeFinished(resultStatus, resultData);
					}									
					else
					{
						eventObjectListener.executeFinished(7, null);
					}
				}else{
					//unexpected error
					eventObjectListener.executeFinished(8, null);
				}
			}
			else
			{
				eventObjectListener.executeFinished(8, null);
			}
		} catch (Exception e) {
			DebugLog.log(e);
			eventObjectListener.executeFinished(8, null);
		} 
	}

}
