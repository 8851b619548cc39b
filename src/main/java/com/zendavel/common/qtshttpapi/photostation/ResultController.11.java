/*
 * Builds a /photo/api/list.php query for one page of timeline media, sends it with the session's
 * settings and turns the XML reply into an XMLGetListData for the listener.
 * searchTimelineItemListXML picks the query template from serverType, albumId and condition, then
 * appends combinedParam. It runs HelperFunction.Command_Execution with an SSL flag and timeout
 * derived from the session, and parses the first reply string with a SAX reader and
 * XMLHandlerListV2. Results and failures go to listener.executeFinished as numeric codes. When the
 * cancel controller reports cancellation, the method returns without calling the listener.
 */
package com.zendavel.common.qtshttpapi.photostation;

import android.content.Context;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.errorhandling.ErrorCode;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.util.ResultEventObjectListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ResultController {
	/**
	 * Passed as the context argument to HelperFunction.Command_Execution on each request; the
	 * method does not read it otherwise.
	 */
	private Context context;

	/**
	 * pageCount fills p= and licenseType fills h=. target supplies host, port, sid, the SSL prefix
	 * and the firmware version. A null target, condition, albumId or combinedParam throws inside
	 * the try, and the outer catch reports 8.
	 */
	public void searchTimelineItemListXML(Session target,
			ResultEventObjectListener listener, int pageCount, int serverType,
			String combinedParam, String albumId, String condition,
			String licenseType, CommandResultController cancelStatusController) {
		int list_v2_time_out = 30000;
		boolean list_v2_is_ssl = false;

		// Cancellation is checked here, again before the request and again after it. Whenever the
		// controller reports cancelled, the method falls through to its end without calling the
		// listener. A null controller never counts as cancelled.
		if(cancelStatusController==null ||(cancelStatusController!=null && cancelStatusController.isCancelled()!=true))
		{
			try {
				// web service function URLs
				String get_photo_list_url = "";

				if (target.getSSL().equals("https://")) {
					list_v2_time_out = 60000;
					list_v2_is_ssl = true;
				}

				// The d= filter value is condition encoded as UTF-8 form data and then passed
				// through replaceBlank. Every template chosen for an empty condition leaves out
				// d=, so this value is only used when condition has text.
				String url_month = "";
				if (!condition.isEmpty())
					url_month = ResultController.replaceBlank(URLEncoder
							.encode(condition, "UTF-8"));

				// serverType 1 queries videos or albumVideos, 0 queries photos, albumPhotos or
				// allMedia, and any other value queries allMedia. Each template starts at "://",
				// so no scheme is part of this string; the SSL choice travels separately as
				// list_v2_is_ssl. Example: serverType 0, empty albumId and condition, host "host",
				// port 8080, page 2, sid S and licenseType L give
				// "://host:8080/photo/api/list.php?t=photos&p=2&sid=S&s=timeline&sd=DESC&c=99&from=gphone&h=L".
				if (serverType == 1) {
					if (albumId.isEmpty())
					// not album
					{
						if (condition.isEmpty()) {
							get_photo_list_url = String
									.format("://%s:%s/photo/api/list.php?t=videos&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s",
											target.getServerHost(),
											target.getPortInt(), pageCount,
											target.getSid(), licenseType);
						} else if (albumId.equals("-2")) {
							get_photo_list_url = String
									.format("://%s:%s/photo/api/list.php?t=albumVideos&a=-2&p=%d&sid=%s&s=dbtime&sd=DESC&c=99&from=gphone&h=%s%s",
											target.getServerHost(),
											target.getPortInt(), pageCount,
											target.getSid(), licenseType, "");
						} else if (albumId.equals("-3")) {
							get_photo_list_url = String
									.format("://%s:%s/photo/api/list.php?t=albumVideos&a=-3&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s%s",
											target.getServerHost(),
											target.getPortInt(), pageCount,
											target.getSid(), licenseType, "");
						} else {
							get_photo_list_url = String
									.format("://%s:%s/photo/api/list.php?t=videos&p=%d&sid=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s",
											target.getServerHost(),
											target.getPortInt(), pageCount,
											target.getSid(), url_month, licenseType);
						}
					}
					else {
						// With an album id and serverType 1, the album goes into a= and the query
						// uses albumVideos sorted by timeline, adding d= only when a condition is
						// given.
						if (condition.isEmpty()) {
							get_photo_list_url = String
									.format("://%s:%s/photo/api/list.php?t=albumVideos&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s",
											target.getServerHost(),
											target.getPortInt(), pageCount,
											target.getSid(), albumId,
											licenseType);
						} else {
							get_photo_list_url = String
									.format("://%s:%s/photo/api/list.php?t=albumVideos&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s",
											target.getServerHost(),
											target.getPortInt(), pageCount,
											target.getSid(), albumId, url_month, licenseType);
						}
					}
				} else if(serverType == 0) {
					if (albumId.isEmpty()) {
						if (condition.isEmpty()) {
							get_photo_list_url = String
								.format("://%s:%s/photo/api/list.php?t=photos&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s",
									target.getServerHost(),
									target.getPortInt(), pageCount,
									target.getSid(), licenseType);
						} else {
							get_photo_list_url = String
									.format("://%s:%s/photo/api/list.php?t=photos&p=%d&sid=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s",
											target.getServerHost(),
											target.getPortInt(), pageCount,
											target.getSid(), url_month, licenseType);
						}

					}else
					// album
					{
						// The ids "-2" and "-3" get fixed a= values and ignore condition. "-2"
						// sorts by dbtime, while "-3" and the other album branches sort by
						// timeline. The trailing %s is filled with an empty string, so the URL
						// ends at the licenseType value.
						if (albumId.equals("-2")) {
							get_photo_list_url = String
									.format("://%s:%s/photo/api/list.php?t=albumPhotos&a=-2&p=%d&sid=%s&s=dbtime&sd=DESC&c=99&from=gphone&h=%s%s",
											target.getServerHost(),
											target.getPortInt(), pageCount,
											target.getSid(), licenseType, "");
						} else if (albumId.equals("-3")) {
							get_photo_list_url = String
									.format("://%s:%s/photo/api/list.php?t=albumPhotos&a=-3&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s%s",
											target.getServerHost(),
											target.getPortInt(), pageCount,
											target.getSid(), licenseType, "");
						} else {
							// For other album ids, the query type depends on
							// ErrorCode.validNASFWversion called with "4.1.0" and the session's
							// firmware version. A true result uses albumPhotos and false uses
							// allMedia; both set a= to albumId.
							if (ErrorCode.validNASFWversion("4.1.0", target.getFirmwareVersion())) {

								if (condition.isEmpty()) {
									get_photo_list_url = String
											.format("://%s:%s/photo/api/list.php?t=albumPhotos&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s",
													target.getServerHost(),
													target.getPortInt(), pageCount,
													target.getSid(), albumId, licenseType);
								} else {
									get_photo_list_url = String
											.format("://%s:%s/photo/api/list.php?t=albumPhotos&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s",
													target.getServerHost(),
													target.getPortInt(), pageCount,
													target.getSid(), albumId, url_month, licenseType);
								}
							}else {
								if (condition.isEmpty()) {
									get_photo_list_url = String
											.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s",
													target.getServerHost(),
													target.getPortInt(), pageCount,
													target.getSid(), albumId, licenseType);
								} else {
									get_photo_list_url = String
											.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s",
													target.getServerHost(),
													target.getPortInt(), pageCount,
													target.getSid(), albumId, url_month, licenseType);
								}
							}
						}
					}
				} else {
					// A serverType other than 0 or 1 always lists allMedia. It follows the same
					// album and condition rules as the photo branch but skips the firmware check.
					if (albumId.isEmpty()) {
						if (condition.isEmpty()) {
							get_photo_list_url = String
									.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s",
											target.getServerHost(),
											target.getPortInt(), pageCount,
											target.getSid(), licenseType);
						} else {
							get_photo_list_url = String
									.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s",
											target.getServerHost(),
											target.getPortInt(), pageCount,
											target.getSid(), url_month, licenseType);
						}
					} else {
						if (albumId.equals("-2")) {
							get_photo_list_url = String
									.format("://%s:%s/photo/api/list.php?t=allMedia&a=-2&p=%d&sid=%s&s=dbtime&sd=DESC&c=99&from=gphone&h=%s%s",
											target.getServerHost(),
											target.getPortInt(), pageCount,
											target.getSid(), licenseType, "");
						} else if (albumId.equals("-3")) {
							get_photo_list_url = String
									.format("://%s:%s/photo/api/list.php?t=allMedia&a=-3&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s%s",
											target.getServerHost(),
											target.getPortInt(), pageCount,
											target.getSid(), licenseType, "");
						} else {
							if (condition.isEmpty()) {
								get_photo_list_url = String
										.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s",
												target.getServerHost(),
												target.getPortInt(), pageCount,
												target.getSid(), albumId, licenseType);
							} else {
								get_photo_list_url = String
										.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s",
												target.getServerHost(),
												target.getPortInt(), pageCount,
												target.getSid(), albumId, url_month, licenseType);
							}
						}
					}


				}

				// combinedParam is appended verbatim after the h= value, with no separator or
				// encoding added here, so the caller's string must carry its own "&" and escaping.
				if (!combinedParam.isEmpty()) {
					get_photo_list_url = get_photo_list_url + combinedParam;
				}
				if(cancelStatusController==null ||(cancelStatusController!=null && cancelStatusController.isCancelled()!=true))
				{
					// The response is an array whose first element holds the reply text; only that
					// element is read below.
					String[] httpResponse = HelperFunction.Command_Execution(get_photo_list_url, list_v2_is_ssl, context, list_v2_time_out, cancelStatusController);
					if(cancelStatusController==null ||(cancelStatusController!=null && cancelStatusController.isCancelled()!=true))
					{

						// A null reply reports 8. A reply accepted by the controller check is then
						// tested for the root marker before any parsing.
						if (httpResponse != null) {
							// The guards above allow a null controller, whose non-null reply is
							// parsed; otherwise only error code 81 lets the reply be parsed.
							if(cancelStatusController == null || cancelStatusController.getErrorCode() == 81) {

								// The "QDocRoot" substring test is the only check before parsing.
								// A null first element is treated the same as a reply without the
								// marker and reports 7.
								if (httpResponse[0] != null && httpResponse[0].contains("QDocRoot")) {
									// getBytes() encodes with the platform default charset, and
									// the parser then reads those bytes as its byte stream.
									ByteArrayInputStream httpResponse_stream = new ByteArrayInputStream(
											httpResponse[0].getBytes());
									XMLGetListData list_result = new XMLGetListData();

									try {
										SAXParserFactory spf = SAXParserFactory.newInstance();
										SAXParser sp = spf.newSAXParser();

										XMLReader xr = sp.getXMLReader();
										if (xr == null)
										{
											// Without a reader, the method reports 6 and returns
											// before any parsing.
											listener.executeFinished(6, null);
											return;
										}
										// external entities in the reply are never fetched
										xr.setEntityResolver(new EntityResolver() {
											@Override
											public InputSource resolveEntity(String publicId, String systemId) {
												return new InputSource(new StringReader(""));
											}
										});
										XMLHandlerListV2 myXMLHandler = new XMLHandlerListV2();
										xr.setContentHandler(myXMLHandler);
										InputSource inStream = new InputSource();
										inStream.setByteStream(httpResponse_stream);
										xr.parse(inStream);

										// After parse, results are read through the static
										// XMLHandlerListV2.getXMLData() and not from the
										// myXMLHandler instance set above.
										XMLGettersSettersListV2 parsedDatas = XMLHandlerListV2
												.getXMLData();
										// Any status other than the string "0" reports 9 and drops
										// all items. A null status throws, and the outer catch
										// reports 8.
										if (!parsedDatas.getStatus().equals("0"))
										{
											listener.executeFinished(9, null);
											return;
										}

										int arraySize = parsedDatas.getItemCount();
										// The three counts come from index 0 of their lists. An
										// empty list or a non-numeric value throws an exception
										// the parser catches do not cover, so the outer catch
										// reports 8.
										list_result.setFolderCount(Integer.valueOf(parsedDatas.getFolderCount().get(0)));
										list_result.setPhotoCount(Integer.valueOf(parsedDatas.getPhotoCount().get(0)));
										list_result.setVideoCount(Integer.valueOf(parsedDatas.getVideoCount().get(0)));
										// Each field list is read at index i only when it is
										// non-empty, so a reply that omits a tag leaves that field
										// as "". A non-empty list shorter than getItemCount()
										// throws at its first missing index, and the whole call
										// reports 8 with no partial list.
										if (arraySize > 0) {
											for (int i = 0; i < arraySize; i++) {
												if(cancelStatusController!=null && cancelStatusController.isCancelled())
												{
												}
												String tmp_id = "";
												String tmp_file_name = "";
												String tmp_file_picture_title = "";
												String tmp_file_size = "";
												String tmp_width = "";
												String tmp_height = "";
												String tmp_ym = "";
												String tmp_ymd = "";
												String tmp_duration = "";
												String tmp_datetime = "";
												String tmp_date_create = "";
												String tmp_date_modify = "";
												String tmp_add_to_db_time = "";
												String tmp_color_level = "";
												String tmp_orientation = "";
												String tmp_protection_status = "";
												String tmp_longitude = "";
												String tmp_latitude = "";
												String tmp_maker = "";
												String tmp_model = "";
												String tmp_focal_length = "";
												String tmp_prefix = "";
												String tmp_type = "";
												String tmp_uid = "";
												String tmp_imy = "";
												String tmp_mime = "";
												String tmp_keywords = "";
												String tmp_color_level_string = "";
												String tmp_comment = "";
												String tmp_rating = "";
												// Unlike the other fields, the five resolution
												// values default to "0" when their lists are empty.
												// hasVideoResolution then converts them into the
												// item's values.
												String tmp_v1080p = "", tmp_v720p="", tmp_v480p="", tmp_v360p="", tmp_v240p="";

												if (parsedDatas.getId().size() > 0)
													tmp_id = parsedDatas.getId().get(i);
												if (parsedDatas.getFileName().size() > 0)
													tmp_file_name = parsedDatas.getFileName()
															.get(i);
												if (parsedDatas.getPictureTitle().size() > 0)
													tmp_file_picture_title = parsedDatas
															.getPictureTitle().get(i);
												if (parsedDatas.getFileSize().size() > 0)
													tmp_file_size = parsedDatas.getFileSize().get(i);
												if (parsedDatas.getWidth().size() > 0)
													tmp_width = parsedDatas.getWidth().get(i);
												if (parsedDatas.getHeight().size() > 0)
													tmp_height = parsedDatas.getHeight().get(i);
												if (parsedDatas.getYearMonth().size() > 0)
													tmp_ym = parsedDatas.getYearMonth().get(i);
												if (parsedDatas.getYearMonthDay().size() > 0)
													tmp_ymd = parsedDatas.getYearMonthDay().get(i);
												if (parsedDatas.getDuration().size() > 0)
													tmp_duration = parsedDatas.getDuration().get(i);
												if (parsedDatas.getDateTime().size() > 0)
													tmp_datetime = parsedDatas.getDateTime().get(i);
												if (parsedDatas.getDateCreated().size() > 0)
													tmp_date_create = parsedDatas.getDateCreated()
															.get(i);
												if (parsedDatas.getDateModified().size() > 0)
													tmp_date_modify = parsedDatas.getDateModified()
															.get(i);
												if (parsedDatas.getAddToDbTime().size() > 0)
													tmp_add_to_db_time = parsedDatas.getAddToDbTime()
															.get(i);
												if (parsedDatas.getColorLevel().size() > 0)
													tmp_color_level = parsedDatas.getColorLevel()
															.get(i);
												if (parsedDatas.getOrientation().size() > 0)
													tmp_orientation = parsedDatas.getOrientation()
															.get(i);
												if (parsedDatas.getProtectionStatus().size() > 0)
													tmp_protection_status = parsedDatas
															.getProtectionStatus()
															.get(i);
												if (parsedDatas.getLongitude().size() > 0)
													tmp_longitude = parsedDatas.getLongitude().get(i);
												if (parsedDatas.getLatitude().size() > 0)
													tmp_latitude = parsedDatas.getLatitude().get(i);
												if (parsedDatas.getMaker().size() > 0)
													tmp_maker = parsedDatas.getMaker().get(i);
												if (parsedDatas.getModel().size() > 0)
													tmp_model = parsedDatas.getModel().get(i);
												if (parsedDatas.getFocalLength().size() > 0)
													tmp_focal_length = parsedDatas.getFocalLength()
															.get(i);
												if (parsedDatas.getPrefix().size() > 0)
													tmp_prefix = parsedDatas.getPrefix().get(i);
												if (parsedDatas.getMediaType().size() > 0)
													tmp_type = parsedDatas.getMediaType().get(i);
												if (parsedDatas.getUid().size() > 0)
													tmp_uid = parsedDatas.getUid().get(i);
												if (parsedDatas.getImportYearMonthDay().size() > 0)
													tmp_imy = parsedDatas.getImportYearMonthDay().get(
															i);
												if (parsedDatas.getMime().size() > 0)
													tmp_mime = parsedDatas.getMime().get(i);
												if (parsedDatas.getKeywords().size() > 0)
													tmp_keywords = parsedDatas.getKeywords().get(i);
												if (parsedDatas.getColorLevel().size() > 0)
													tmp_color_level_string = parsedDatas.getColorLevel()
															.get(i);
												if (parsedDatas.getComment().size() > 0)
													tmp_comment = parsedDatas.getComment().get(i);
												if (parsedDatas.getRating().size() > 0)
													tmp_rating = parsedDatas.getRating().get(i);
												if (parsedDatas.getV1080P().size() > 0)
													tmp_v1080p = parsedDatas.getV1080P().get(i);
												else
													tmp_v1080p = "0";
												if (parsedDatas.getV720P().size() > 0)
													tmp_v720p = parsedDatas.getV720P().get(i);
												else
													tmp_v720p = "0";
												if (parsedDatas.getV480P().size() > 0)
													tmp_v480p = parsedDatas.getV480P().get(i);
												else
													tmp_v480p = "0";
												if (parsedDatas.getV360P().size() > 0)
													tmp_v360p = parsedDatas.getV360P().get(i);
												else
													tmp_v360p = "0";
												if (parsedDatas.getV240P().size() > 0)
													tmp_v240p = parsedDatas.getV240P().get(i);
												else
													tmp_v240p = "0";

												XMLFileItem item = new XMLFileItem();
												item.setId(tmp_id);
												item.setFileName(tmp_file_name);
												item.setPictureTitle(tmp_file_picture_title);
												item.setFileSize(tmp_file_size);
												item.setWidth(tmp_width);
												item.setHeight(tmp_height);
												item.setYearMonth(tmp_ym);
												item.setYearMonthDay(tmp_ymd);
												item.setDuration(tmp_duration);
												item.setDateTime(tmp_datetime);
												item.setDateCreated(tmp_date_create);
												item.setDateModified(tmp_date_modify);
												item.setAddToDbTime(tmp_add_to_db_time);
												item.setColorLevel(tmp_color_level);
												item.setOrientation(tmp_orientation);
												item.setProtectionStatus(tmp_protection_status);
												item.setLongitude(tmp_longitude);
												item.setLatitude(tmp_latitude);
												item.setMaker(tmp_maker);
												item.setModel(tmp_model);
												item.setFocalLength(tmp_focal_length);
												item.setPrefix(tmp_prefix);
												item.setMediaType(tmp_type);
												item.setUid(tmp_uid);
												item.setImportYearMonthDay(tmp_imy);
												item.setMime(tmp_mime);
												item.setKeywords(tmp_keywords);
												item.setColorLevel(tmp_color_level_string);
												item.setComment(tmp_comment);
												item.setRating(tmp_rating);

												item.setV1080P(hasVideoResolution(tmp_v1080p));
												item.setV720P(hasVideoResolution(tmp_v720p));
												item.setV480P(hasVideoResolution(tmp_v480p));
												item.setV360P(hasVideoResolution(tmp_v360p));
												item.setV240P(hasVideoResolution(tmp_v240p));

												// This overrides the name set above. For an item
												// whose type is exactly "folder", the picture title
												// becomes the file name, so a folder titled "Trip"
												// with file name "" is listed as "Trip".
												if(tmp_type.equals("folder"))
													item.setFileName(tmp_file_picture_title);
												else
													item.setFileName(tmp_file_name);

												// Items are passed to setList in reply order, one
												// for each index from 0 to arraySize - 1.
												list_result.setList(item);
											}
										}


									} catch (ParserConfigurationException e) {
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
									// Parse failures caught here are printed and reported as 8,
									// so only a completed parse reaches here with 1.
									listener.executeFinished(1, list_result);
								}
								else
									listener.executeFinished(7, null);
							}
							else
								listener.executeFinished(8, null);

						} else
							listener.executeFinished(8, null);
					}
				}
			} catch (Exception e) {
				// Anything thrown outside the three parser catches is logged through DebugLog and
				// reported as 8. This covers URL encoding, the request, count conversion and item
				// reading.
				DebugLog.log(e);
				listener.executeFinished(8, null);
			}
		}

	}
}
