/*
 * Issues HTTP GET requests to CGI endpoints on the server a Session points at, and turns the JSON
 * or XML replies into lists of FileItem, CloudDriveItem and DiskInfo objects. Every request goes
 * through getRequest, which picks HTTPS or HTTP from session.getSSL() and turns any failure into
 * an empty string, so callers find a failed call when parsing that empty text throws or yields
 * nothing. The share-root listings first ask getExternalStorageDeviceList for attached disks, fall
 * back to getExternalStorageDeviceListSMB when it returns null, and use the result to give
 * matching external folders the USB icon type. The three get_tree listings retry once with a fresh
 * session from SessionManager; otherwise they report the failure to a Handler and return null. All
 * methods are static and none of them reads or writes the mutable static fields.
 */
package com.zendavel.mobile.oceanktv.networking;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.FileController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.loginmanager.SessionManager;
import com.zendavel.common.structobject.FileItem;
import com.zendavel.mobile.oceanktv.common.CloudDriveItem;
import com.zendavel.mobile.oceanktv.common.CommonResource;
import com.zendavel.mobile.oceanktv.models.DiskInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ListController {
    public static boolean isloading = false;
    private static int progressTemp = 0;
    /**
     * Values of a reply's "status" field; getFolderSize accepts a size only when the status equals
     * ResponseStatusSuccess, and addFolder returns 0, the failure value, when it has no usable
     * reply.
     */
    public final static int ResponseStatusFailure = 0;
    public final static int ResponseStatusSuccess = 1;
    /**
     * Scheme prefix that getRequest compares against session.getSSL(); only this exact text
     * selects the HTTPS branch, and any other value, including a differently cased one, goes over
     * plain HTTP.
     */
    private static final String SSLON = "https://";
    private static final int SEARCH_CONNECT_TIMEOUT = 120 * 1000;
    private static final int SEARCH_READ_TIMEOUT = 120 * 1000;

    /**
     * XML tag names read from the disk replies. A storage_v2 value of "1" makes
     * getExternalStorageDeviceList return null. The Disk_* tags hold per-disk fields, and in the
     * SMB reply each Disk_Vol element wraps the sub-tags of one disk.
     */
    public final static String GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_NAS_TYPE           = "storage_v2";
    public final static String GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_NUM           = "Disk_Num";
    public final static String GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_VOL           = "Disk_Vol";
    public final static String GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_LIST           = "Disk_List";
    public final static String GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_NAME           = "Disk_Name";
    public final static String GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_SELECTED       = "Disk_Selected";
    public final static String GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_MANUFACTURE    = "Disk_Manufacture";
    public final static String GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_MODEL          = "Disk_Model";
    public final static String GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_SIZE_INFO     = "Disk_Size_Info";
    public final static String GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_SHARE_FOLDER  = "Share_Folder";
    public final static String GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_VOL_LABEL     = "Vol_Label";

    public final static String REMOVE_EXTERNAL_STORAGE_DISK_DEVICE_RETURNKEY_AUTHPASSED                = "authPassed";
    public final static String REMOVE_EXTERNAL_STORAGE_DISK_DEVICE_RETURNKEY_STORAGE_V2               = "storage_v2";

    /**
     * Requests the remote_folder get_share list for the session's user and maps each entry of
     * "datas" to a FileItem of REMOTE_FOLDER_TYPE, taking its name from "display" and its fifth
     * constructor argument from "uri". A null session, a status other than "1", a count of 0, or
     * an exception before the loop all return an empty list. An exception part way through the
     * loop returns the items added so far, unsorted. getWritableVolumeList builds on this result.
     */
    public static ArrayList<FileItem> getVolumeList(Session session, Context ct) {
        ArrayList<FileItem> fileItemList = new ArrayList<FileItem>();
        if (session == null)
            return fileItemList;

        try {
            // The owner parameter carries the session's user name as it is, without URL encoding,
            // unlike the folder names in getFolderList.
            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=remote_folder&subfunc=get_share&sid=" + session.getSid() + "&owner=" + session.getUsername();
            DebugLog.log("getVolumeList destUrl: " + hideSid(destUrl));

            String response = getRequest(destUrl, session);
            DebugLog.log("getVolumeList response: " + response);

            // getRequest returns "" when the network call fails, so that case surfaces here as a
            // JSONException from parsing empty text and ends in the catch block with an empty
            // list.
            JSONObject root = new JSONObject(response);
            String status = root.getString("status");
            if(!status.equals("1"))
                return fileItemList;

            // "datas" is read as text and parsed again as an array before the count check, so a
            // malformed "datas" throws even when count is 0.
            JSONArray array = new JSONArray(root.getString("datas").toString());
            // count arrives as text; a value that is not a number throws NumberFormatException,
            // which the catch block turns into an empty result.
            if(Integer.valueOf(root.getString("count"))==0)
                return fileItemList;

            // Defaults for keys an entry lacks: empty strings, zeros, and 1 for q_nas.
            String remoteOwnerName = "",remoteUuid = "", remoteProtocol = "", remoteAccount = "",
                 remoteEmail = "", remoteDisplay = "",remoteLastUmount = "",
                 remoteUri = "", remoteFolder = "", remoteUser = "",
                 remoteCodepage = "",remoteCreationTime = "";
            int remoteOwnerUid = 0, remoteSecured = 0, remoteQnas = 1,
                remoteType = 0, remoteAnonymous = 0, remoteThumbnail = 0, remoteConnectStatus = 0;

            for (int i = 0; i < array.length(); i++) {
                // Every field is reset at the top of each pass so that a key missing from one
                // entry takes the default and not the previous entry's value.
                remoteOwnerName = "";
                remoteUuid = "";
                remoteProtocol = "";
                remoteAccount = "";
                remoteEmail = "";
                remoteDisplay = "";
                remoteCreationTime = "";
                remoteLastUmount = "";
                remoteUri = "";
                remoteFolder = "";
                remoteUser = "";
                remoteCodepage = "";
                remoteOwnerUid = 0;
                remoteSecured = 0;
                remoteQnas = 1;
                remoteType = 0;
                remoteAnonymous = 0;
                remoteThumbnail = 0;
                remoteConnectStatus = 0;
                JSONObject obj = array.getJSONObject(i);
                if(obj.has("owner_name")){
                    remoteOwnerName = obj.getString("owner_name");
                }
                if(obj.has("uuid")){
                    remoteUuid = obj.getString("uuid");
                }
                if(obj.has("protocol")){
                    remoteProtocol = obj.getString("protocol");
                }
                if(obj.has("account")){
                    remoteAccount = obj.getString("account");
                }
                if(obj.has("email")){
                    remoteEmail = obj.getString("email");
                }
                if(obj.has("display")){
                    remoteDisplay = obj.getString("display");
                }
                if(obj.has("creation_time")){
                    remoteCreationTime = obj.getString("creation_time");
                }
                if(obj.has("last_umount")){
                    remoteLastUmount = obj.getString("last_umount");
                }
                if(obj.has("uri")){
                    remoteUri = obj.getString("uri");
                }
                if(obj.has("folder")){
                    remoteFolder = obj.getString("folder");
                }
                if(obj.has("user")){
                    remoteUser = obj.getString("user");
                }
                if(obj.has("codepage")){
                    remoteCodepage = obj.getString("codepage");
                }
                if(obj.has("owner_uid")){
                    // A numeric key whose value cannot be read as an int throws here and aborts
                    // the whole loop through the outer catch, keeping only entries already added.
                    remoteOwnerUid = obj.getInt("owner_uid");
                }
                if(obj.has("secured")){
                    remoteSecured = obj.getInt("secured");
                }
                if(obj.has("q_nas")){
                    remoteQnas = obj.getInt("q_nas");
                }
                if(obj.has("type")){
                    remoteType = obj.getInt("type");
                }
                if(obj.has("anonymous")){
                    remoteAnonymous = obj.getInt("anonymous");
                }
                if(obj.has("thumbnail")){
                    remoteThumbnail = obj.getInt("thumbnail");
                }
                if(obj.has("connect_status")){
                    remoteConnectStatus = obj.getInt("connect_status");
                }

                // Every remote folder gets the same remote-cloud icon tag; the ordering below uses
                // the protocol and leaves this tag unchanged.
                String iconClsTagString = CommonResource.ICON_TYPE_REMOTE_CLOUD;
                // Only the name, the uri slot, hasSubFolder=true and the type come from this
                // constructor; the other slots are empty strings and the remote fields are filled
                // by the setters that follow.
                FileItem item = new FileItem(remoteDisplay, "", "", "", remoteUri, "", true, CommonResource.REMOTE_FOLDER_TYPE, "", "", "", "");
                item.setRemoteOwnerName(remoteOwnerName);
                item.setRemoteUuid(remoteUuid);
                item.setRemoteProtocol(remoteProtocol);
                item.setRemoteAccount(remoteAccount);
                item.setRemoteEmail(remoteEmail);
                item.setRemoteDisplay(remoteDisplay);
                item.setRemoteCreationTime(remoteCreationTime);
                item.setRemoteLastUmount(remoteLastUmount);
                item.setRemoteUri(remoteUri);
                item.setRemoteFolder(remoteFolder);
                item.setRemoteUser(remoteUser);
                item.setRemoteCodepage(remoteCodepage);
                item.setRemoteOwnerUid(remoteOwnerUid);
                item.setRemoteSecured(remoteSecured);
                item.setRemoteQnas(remoteQnas);
                item.setRemoteType(remoteType);
                item.setRemoteAnonymous(remoteAnonymous);
                item.setRemoteThumbnail(remoteThumbnail);
                item.setRemoteConnectStatus(remoteConnectStatus);
                item.setIconType(iconClsTagString);
                fileItemList.add(item);
            }
            if (fileItemList != null && fileItemList.size() > 0) {
                DebugLog.log("Get volume list number : " + fileItemList.size());

                // Items with a default cloud icon come first, the rest after them
                ArrayList<FileItem> fileItemListTmp = new ArrayList<FileItem>();
                // Two passes keep the server's order within each group; for entries A, B, C where
                // only A and C have a default-icon protocol, the result is A, C, B.
                for (int i = 0; i < fileItemList.size(); i++) {
                    if(CommonResource.isRemoteCloudDefaultIcon(fileItemList.get(i).getRemoteProtocol())){
                        fileItemListTmp.add(fileItemList.get(i));
                    }
                }
                for (int i = 0; i < fileItemList.size(); i++) {
                    if(!CommonResource.isRemoteCloudDefaultIcon(fileItemList.get(i).getRemoteProtocol())){
                        fileItemListTmp.add(fileItemList.get(i));
                    }
                }
                fileItemList = fileItemListTmp;
            } else {
                DebugLog.log("Get volume list number fail !!");
            }

        } catch (Exception e) {
            DebugLog.log(e);
        }

        return fileItemList;
    }

    /**
     * Narrows getVolumeList to entries whose connect_status is non-zero; an entry without that key
     * was given 0 there and is therefore dropped. A null session gives an empty list.
     */
    public static ArrayList<FileItem> getWritableVolumeList(Session session, Context ct) {
        ArrayList<FileItem> fileItemList = getVolumeList(session, ct);
        try {
            // Walking from the end means remove(i) shifts only elements already checked; statuses
            // [0, 1, 0] remove index 2, then index 0, and leave the single status-1 item.
            for (int i = fileItemList.size() - 1; i >= 0; i--) {
                if (fileItemList.get(i).getRemoteConnectStatus() == 0) {
                    fileItemList.remove(i);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return fileItemList;
    }

    /**
     * Fetches the cloud_drive_list catalogue and copies each entry's protocol, name, three icon
     * values and auth_url into a CloudDriveItem, with "" for absent keys. Unlike getVolumeList it
     * checks no status field; only count decides whether "datas" is parsed. A null session or any
     * exception returns whatever was added before it, which is usually nothing.
     */
    public static ArrayList<CloudDriveItem> getRemoteVolumeIconList(Session session, Context ct) {
        ArrayList<CloudDriveItem> deviceItemList = new ArrayList<CloudDriveItem>();
        if (session != null) {
            try {
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=remote_folder&subfunc=cloud_drive_list&sid=" + session.getSid();
                DebugLog.log("getRemoteVolumeIconList destUrl: " + hideSid(destUrl));
                String response = getRequest(destUrl, session);
                DebugLog.log("getRemoteVolumeIconList response: " + response);

                JSONObject root = new JSONObject(response);
                // count is checked before "datas" is parsed, so a reply with count "0" returns
                // without touching "datas"; an empty reply fails the JSONObject parse and ends in
                // the catch.
                if(Integer.valueOf(root.getString("count"))==0)
                    return deviceItemList;

                JSONArray array = new JSONArray(root.getString("datas").toString());
                String protocol = "", name = "", icon = "", icon_16 = "", icon_50 = "", auth_url = "";

                for (int i = 0; i < array.length(); i++) {
                    // Reset for each entry so that absent keys read as "" and not as the previous
                    // entry's values.
                    protocol = "";
                    name = "";
                    icon = "";
                    icon_16 = "";
                    icon_50 = "";
                    auth_url = "";

                    JSONObject obj = array.getJSONObject(i);
                    if(obj.has("protocol")){
                        protocol = obj.getString("protocol");
                    }
                    if(obj.has("name")){
                        name = obj.getString("name");
                    }
                    if(obj.has("icon")){
                        icon = obj.getString("icon");
                    }
                    if(obj.has("icon_16")){
                        icon_16 = obj.getString("icon_16");
                    }
                    if(obj.has("icon_50")){
                        icon_50 = obj.getString("icon_50");
                    }
                    if(obj.has("auth_url")){
                        auth_url = obj.getString("auth_url");
                    }

                    CloudDriveItem deviceItem = new CloudDriveItem();
                    deviceItem.setProtocol(protocol);
                    deviceItem.setName(name);
                    deviceItem.setIcon(icon);
                    deviceItem.setIcon_16(icon_16);
                    deviceItem.setIcon_50(icon_50);
                    deviceItem.setAuth_url(auth_url);
                    deviceItemList.add(deviceItem);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return deviceItemList;
    }

    /**
     * Lists the top-level shares (node=share_root) as folder FileItems. A null return means
     * failure after the retry or after error reporting. An empty list means the reply parsed but
     * held no folder or external entries. Each kept item's path is a get_tree URL for its id, so
     * requesting that path lists the share's children. A null session throws while the URL is
     * built and lands in the catch, where it returns null.
     */
    public static ArrayList<FileItem> getShareRootFolderList(Session session, Context ct, Handler errorHandler, boolean doRetry) {
        String response = "";
        ArrayList<FileItem> fileItemList = new ArrayList<FileItem>();
        try {
            // This request always uses the main sid, while the child paths built below prefer the
            // Qsync sid when the session has one.
            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_tree&sid=" + session.getSid() + "&is_iso=0&node=share_root";
            DebugLog.log("destUrl: " + hideSid(destUrl));

            response = getRequest(destUrl, session);
            // The raw reply goes to FileController.write under the server and the key "root"
            // before it is parsed, so write receives the text even when the JSONArray parse below
            // then throws.
            FileController.write(session.getServer(), "root", response, ct);
            DebugLog.log("response: " + response);

            String fileName = "";
            String extention = "";
            String image = "";
            String path = "";
            String time = "";
            String type = "";
            String originalPath = "";
            String album = "";
            String artist = "";
            String title = "";
            String trackNumber = "";
            String iconClsTagString = "";
            String realpath = "";
            ArrayList<DiskInfo> diskInfo = new ArrayList<DiskInfo>();
            boolean hasSubFolder;
            // Disk information is fetched before the folder loop so each external entry can be
            // matched against it. getExternalStorageDeviceList returns null only when the server
            // reports storage_v2 as "1", and then the SMB listing is asked instead. These calls
            // issue extra requests every time this method runs.
            diskInfo = getExternalStorageDeviceList(session);
            if (diskInfo == null)
            {
                diskInfo = getExternalStorageDeviceListSMB(session);
            }
            // The share_root reply is a bare JSON array, not an object with status and datas as in
            // the remote_folder calls.
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);

                // text and iconCls are required for every entry, and id for every folder entry; a
                // missing one throws JSONException and sends the whole call to the catch block.
                fileName = obj.getString("text");
                if(obj.has("realpath")){
                    realpath = obj.getString("realpath");
                }
                iconClsTagString = obj.getString("iconCls");
                // Only iconCls values "folder" and "external" produce items; entries of any other
                // type are skipped.
                if(iconClsTagString.equals("folder") || iconClsTagString.equals("external")){
                    hasSubFolder = true;
                }else{
                    hasSubFolder = false;
                }

                if (hasSubFolder) {
                    String name = fileName;
                    extention = "";
                    image = "";
                    originalPath = obj.getString("id");
                    // For id /Public the path ends with &node=/Public; the id is inserted without
                    // URL encoding, and the sid is getQsyncSid() when it is non-empty and getSid()
                    // otherwise.
                    path = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_tree&sid=" + (session.getQsyncSid().isEmpty() ? session.getSid() : session.getQsyncSid()) + "&is_iso=0&node=" + originalPath;
                    time = "";
                    type = "Folder";

                    FileItem item = new FileItem(name, extention, image, path, originalPath, time, hasSubFolder, type, album, artist, title, trackNumber);
                    // An external share gets the USB icon type only when isExternalUSBDisk matches
                    // its name in diskInfo; other external shares keep the plain external tag.
                    if (CommonResource.ICON_TYPE_EXTERNAL.equals(iconClsTagString) && CommonResource.isExternalUSBDisk(diskInfo, name)) {
                        iconClsTagString = CommonResource.ICON_TYPE_EXTERNAL_USB;
                    }
                    item.setIconType(iconClsTagString);
                    item.setRealPath(realpath);
                    fileItemList.add(item);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            // With doRetry, a new session is acquired for the same server and the method calls
            // itself once with doRetry false. That allows at most two attempts, and only the
            // second one reports to errorHandler. The message's obj wraps the caught exception;
            // what and arg are left unset.
            if (doRetry) {
                if (session == null)
                    return null;

                // The CommandResultController passed here is not inspected afterwards; only the
                // returned session and its sid decide whether the retry goes ahead.
                Session session1 = SessionManager.getSingletonObject().acquireSession(session.getServer(), new CommandResultController());
                // A null session or an empty sid ends the call with null and sends nothing to
                // errorHandler.
                if (session1 == null || session1.getSid().length() <= 0)
                    return null;

                return ListController.getShareRootFolderList(session1, ct, errorHandler, false);
            } else {
                if (errorHandler != null) {
                    Message msg = Message.obtain();
                    msg.obj = new Exception(e);
                    errorHandler.sendMessage(msg);
                }
            }
            return null;
        }
        return fileItemList;
    }

    /**
     * Reads the attached external disks from the external_get_all XML reply of disk_manage.cgi.
     * Disk_Num gives the count, and for each index i the fields are read from inside the i-th
     * Disk_Vol element. The method never returns null: a null session, an empty reply, a missing
     * or non-positive Disk_Num, or any exception yields the disks collected so far.
     */
    public static ArrayList<DiskInfo> getExternalStorageDeviceListSMB(Session session)
    {
        ArrayList<DiskInfo> diskAllList = new ArrayList<>();
        if (session != null)
        {
            try
            {
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/disk/disk_manage.cgi?&func=external_get_all&todo=refresh&sid=" + session.getSid();
                String response = getRequest(destUrl, session);
                // getRequest yields "" when the request fails, so this returns an empty list
                // rather than handing empty text to the XML parser.
                if (response == null || response.isEmpty())
                {
                    return diskAllList;
                }
                ByteArrayInputStream result_stream = new ByteArrayInputStream(response.getBytes());
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder db;
                db = docFactory.newDocumentBuilder();
                Document doc = db.parse(result_stream);

                if (null == doc)
                {
                    return diskAllList;
                }

                String external_device_num = xmlParser(doc, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_NUM);
                if (null == external_device_num || 0 == external_device_num.length())
                {
                    return diskAllList;
                }

                // A Disk_Num of "0" or below returns the empty list; text that is not a number
                // throws NumberFormatException into the catch.
                if (Integer.parseInt(external_device_num) < 1)
                {
                    return diskAllList;
                }
                int totalItemCount = Integer.parseInt(external_device_num);
                for (int i = 0; i < totalItemCount; i++)
                {
                    DiskInfo diskItem = new DiskInfo();
                    // When Disk_Num is larger than the number of Disk_Vol elements, xmlParser
                    // falls back to the first one; with Disk_Num "2" and a single Disk_Vol, both
                    // DiskInfo objects carry the same fields.
                    String diskList = xmlParser(doc, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_VOL, i, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_LIST);
                    diskItem.setDiskList(diskList);

                    String diskSelected = xmlParser(doc, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_VOL, i, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_SELECTED);
                    diskItem.setDiskSelected(diskSelected);

                    String diskManufacture = xmlParser(doc, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_VOL, i, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_MANUFACTURE);
                    diskItem.setDiskManufacture(diskManufacture);

                    String diskModel = xmlParser(doc, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_VOL, i, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_MODEL);
                    diskItem.setDiskModel(diskModel);

                    String diskSizeInfo = xmlParser(doc, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_VOL, i, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_SIZE_INFO);
                    diskItem.setDiskSizeInfo(diskSizeInfo);

                    String volLabel = xmlParser(doc, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_VOL, i, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_VOL_LABEL);
                    diskItem.setVolLabel(volLabel);

                    // Vol_Label and Share_Folder are read only in this SMB listing; the devRequest
                    // path leaves them unset.
                    String shareFolder = xmlParser(doc, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_VOL, i, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_SHARE_FOLDER);
                    diskItem.setShareFolder(shareFolder);
                    diskAllList.add(diskItem);
                }
            } catch (Exception e)
            {
                DebugLog.log(e);
            }
        }
        return diskAllList;
    }

    /**
     * Reads disk information from the usb_disk page of devRequest.cgi for disk_no=1. If the
     * reply's storage_v2 tag is "1", it returns null, which the share-root listings take as the
     * signal to call getExternalStorageDeviceListSMB. Otherwise Disk_Num decides the shape:
     * exactly one disk is read from this same reply, while any other count triggers one more
     * request per disk through getExternalStorageDevice. Exceptions are logged and the list
     * collected so far is returned, so only the storage_v2 case produces null.
     */
    public static ArrayList<DiskInfo> getExternalStorageDeviceList(Session session) {
        ArrayList<DiskInfo> diskAllList = new ArrayList<>();
        if (session != null) {
            try {
                String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/devices/devRequest.cgi?todo=refresh&subfunc=usb_disk&disk_page=USB&sid=" + session.getSid() + "&disk_no=1";
                String response = getRequest(destUrl, session);
                // An empty reply skips parsing and returns the empty list, not null, so the
                // callers do not switch to the SMB listing in that case.
                if (response != null && !response.isEmpty()) {
                    ByteArrayInputStream result_stream = new ByteArrayInputStream(response.getBytes());
                    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db;
                    db = docFactory.newDocumentBuilder();
                    Document doc = db.parse(result_stream);

                    if (null == doc) {
                        return diskAllList;
                    }

                    String storage_v2 = xmlParser(doc, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_NAS_TYPE);
                    if (null != storage_v2 && !storage_v2.isEmpty() && storage_v2.equals("1")) {
                        // null tells the caller to query the devices through the SMB list instead
                        diskAllList = null;
                    } else {
                        String external_device_num = xmlParser(doc, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_NUM);
                        if (null == external_device_num || 0 == external_device_num.length()) {
                            return diskAllList;
                        }

                        // Disk_Num "3" requests disk_no 1, 2 and 3, which makes four requests in
                        // all with disk_no=1 fetched twice; Disk_Num "0" skips the loop and
                        // returns an empty list.
                        int totalItemCount = Integer.parseInt(external_device_num);
                        if (totalItemCount == 1) {
                            DiskInfo diskItem = new DiskInfo();
                            String diskList = xmlParser(doc, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_LIST);
                            diskItem.setDiskList(diskList);

                            String diskSelected = xmlParser(doc, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_SELECTED);
                            diskItem.setDiskSelected(diskSelected);

                            String diskManufacture = xmlParser(doc, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_MANUFACTURE);
                            diskItem.setDiskManufacture(diskManufacture);

                            String diskModel = xmlParser(doc, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_MODEL);
                            diskItem.setDiskModel(diskModel);

                            String diskSizeInfo = xmlParser(doc, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_SIZE_INFO);
                            diskItem.setDiskSizeInfo(diskSizeInfo);
                            diskAllList.add(diskItem);
                        } else {
                            for (int i = 0; i < totalItemCount; i++) {
                                // disk_no in the request starts at 1, hence i + 1. A null result,
                                // which comes only from a null session, is replaced by an empty
                                // DiskInfo so the list keeps one entry per counted disk.
                                DiskInfo diskItem = getExternalStorageDevice(session, i + 1);
                                if (diskItem == null)
                                    diskItem = new DiskInfo();
                                // The name comes from the i-th Disk_List tag of this first reply
                                // and overwrites whatever the per-disk reply set; past the last
                                // tag, xmlParser falls back to the first one.
                                String disk_name = xmlParser(doc, ListController.GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_LIST, i);
                                diskItem.setDiskList(disk_name);
                                diskAllList.add(diskItem);
                            }
                        }
                    }
                }
            } catch (ParserConfigurationException e) {
                DebugLog.log(e);
            } catch (SAXException e) {
                DebugLog.log(e);
            } catch (IOException e) {
                DebugLog.log(e);
            } catch (NullPointerException e) {
                DebugLog.log(e);
            } catch (NumberFormatException e) {
                DebugLog.log(e);
            } catch (DOMException e) {
                DebugLog.log(e);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return diskAllList;
    }

    /**
     * Fetches one disk's fields from devRequest.cgi for the given disk_no, which starts at 1. It
     * copies Disk_List, Disk_Selected, Disk_Manufacture, Disk_Model and Disk_Size_Info from the
     * first matching tags, and a missing tag sets that field to "". It returns null only for a
     * null session; an empty reply or a parse failure returns a DiskInfo with none or only some of
     * these fields set.
     */
    public static DiskInfo getExternalStorageDevice(Session session, int device_index) throws DOMException
    {
        DiskInfo diskItem = new DiskInfo();
        if (session == null)
        {
            return null;
        }

        try
        {
            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/devices/devRequest.cgi?todo=refresh&subfunc=usb_disk&disk_page=USB&" + "sid=" + session.getSid() + "&" + "disk_no=" + device_index;
            String response = getRequest(destUrl, session);
            if (response == null || response.isEmpty())
            {
                return diskItem;
            }
            ByteArrayInputStream result_stream = new ByteArrayInputStream(response.getBytes());
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder         db;
            db = docFactory.newDocumentBuilder();
            Document doc = db.parse(result_stream);
            if (null == doc)
            {
                return diskItem;
            }
            String diskList = xmlParser(doc, GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_LIST);
            diskItem.setDiskList(diskList);

            String diskSelected = xmlParser(doc, GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_SELECTED);
            diskItem.setDiskSelected(diskSelected);

            String diskManufacture      = xmlParser(doc, GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_MANUFACTURE);
            diskItem.setDiskManufacture(diskManufacture);

            String diskModel = xmlParser(doc, GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_MODEL);
            diskItem.setDiskModel(diskModel);

            String diskSizeInfo = xmlParser(doc, GET_DEVICE_LIST_OF_EXTERNAL_STORAGE_DEVICE_RETURNKEY_DISK_SIZE_INFO);
            diskItem.setDiskSizeInfo(diskSizeInfo);
        }
        catch (ParserConfigurationException e)
        {
            DebugLog.log(e);
        }
        catch (SAXException e)
        {
            DebugLog.log(e);
        }
        catch (IOException e)
        {
            DebugLog.log(e);
        }
        catch (Exception e)
        {
            DebugLog.log(e);
        }
        return diskItem;
    }

    /**
     * Same listing as getShareRootFolderList, but keeps only folder or external entries whose cls
     * value equals "w" ignoring case; cls "W" is kept and "r" is dropped. It reads cls for every
     * entry, so an entry without cls fails the whole call. Retry and error reporting follow the
     * same pattern, with null meaning failure.
     */
    public static ArrayList<FileItem> getWritableShareRootFolderList(Session session, Context ct, Handler errorHandler, boolean doRetry) {
        String response = "";
        ArrayList<FileItem> fileItemList = new ArrayList<FileItem>();
        boolean hasSubFolder;
        try {
            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_tree&sid=" + session.getSid() + "&is_iso=0&node=share_root";
            DebugLog.log("destUrl: " + hideSid(destUrl));

            response = getRequest(destUrl, session);
            FileController.write(session.getServer(), "root", response, ct);
            DebugLog.log("response: " + response);

            String fileName = "";
            String permission = "";
            String extention = "";
            String image = "";
            String path = "";
            String time = "";
            String type = "";
            String originalPath = "";
            String album = "";
            String artist = "";
            String title = "";
            String trackNumber = "";
            String iconClsTagString ="";
            String realpath = "";

            ArrayList<DiskInfo> diskInfo = new ArrayList<DiskInfo>();
            // Same disk lookup as in getShareRootFolderList: null from the devRequest listing
            // means storage_v2 is "1" and the SMB listing is asked instead.
            diskInfo = getExternalStorageDeviceList(session);
            if (diskInfo == null)
            {
                diskInfo = getExternalStorageDeviceListSMB(session);
            }

            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                fileName = obj.getString("text");
                permission = obj.getString("cls");
                iconClsTagString = obj.getString("iconCls");
                if (iconClsTagString.equals(CommonResource.ICON_TYPE_FOLDER) || iconClsTagString.equals(CommonResource.ICON_TYPE_EXTERNAL))
                {
                    hasSubFolder = true;
                }
                else
                {
                    hasSubFolder = false;
                }

                if (hasSubFolder) {
                    String name = fileName;
                    extention = "";
                    image = "";
                    originalPath = obj.getString("id");
                    // realpath is read only for entries that pass the folder test.
                    if(obj.has("realpath")){
                        realpath = obj.getString("realpath");
                    }
                    path = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_tree&sid=" + (session.getQsyncSid().isEmpty() ? session.getSid() : session.getQsyncSid()) + "&is_iso=0&node=" + originalPath;
                    time = "";
                    type = "Folder";

                    // Folders that fail the "w" test are dropped after their path is built, so
                    // they cost nothing but the string work.
                    if (permission.equalsIgnoreCase("w"))
                    {
                        FileItem item = new FileItem(name, extention, image, path, originalPath, time, hasSubFolder, type, album, artist, title, trackNumber);
                        if(CommonResource.ICON_TYPE_EXTERNAL.equals(iconClsTagString) && CommonResource.isExternalUSBDisk(diskInfo, name)){
                            iconClsTagString=CommonResource.ICON_TYPE_EXTERNAL_USB;
                        }
                        item.setIconType(iconClsTagString);
                        item.setRealPath(realpath);
                        fileItemList.add(item);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            if (doRetry) {
                if (session == null)
                    return null;
                Session session1 = SessionManager.getSingletonObject().acquireSession(session.getServer(), new CommandResultController());
                // An empty sid on the new session is treated like a null session: the call returns
                // null without notifying errorHandler.
                if (session1 == null || session1.getSid().equals(""))
                    return null;
                return ListController.getWritableShareRootFolderList(session1, ct, errorHandler, false);
            } else {
                if (errorHandler != null) {
                    Message msg = Message.obtain();
                    msg.obj = new Exception(e);
                    errorHandler.sendMessage(msg);
                }
            }
            return null;
        }
        return fileItemList;
    }

    /**
     * Lists the subfolders of one folder through get_tree with node set to the encoded folder
     * name. It skips names beginning with "." and, on a TO-GO box, the special Qsync folders. The
     * raw reply goes to FileController.write, keyed by the encoded name. On failure it retries
     * once with a new session like the share-root listings. Without a retry, the errorHandler
     * message also carries the raw reply in its data Bundle under "response", which is "" when the
     * request itself failed.
     */
    public static ArrayList<FileItem> getFolderList(Session session, String folderName, Context ct, Handler errorHandler, boolean doRetry) {
        String response = "";
        ArrayList<FileItem> fileItemList = new ArrayList<FileItem>();
        try {
            // Held at 0, so the request asks for hidden_file=0 and the else branch of the loop
            // below also drops dot-names on the client side.
            int showHiddenItems = 0;

            // Folder "/Public/My Music" encodes to %2FPublic%2FMy+Music, and replaceBlank turns
            // that into %2FPublic%2FMy%20Music.
            String encodedFolderName = URLEncoder.encode(folderName, "UTF-8");
            encodedFolderName = replaceBlank(encodedFolderName);
            // Unlike the share-root request, this one prefers the Qsync sid whenever the session
            // has one.
            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_tree&sid=" + (session.getQsyncSid().isEmpty() ? session.getSid() : session.getQsyncSid()) + "&is_iso=0&node=" + encodedFolderName;
            if (showHiddenItems == 1) {
                destUrl += "&hidden_file=1";
            } else {
                destUrl += "&hidden_file=0";
            }

            DebugLog.log("destUrl: " + hideSid(destUrl));

            response = getRequest(destUrl, session);
            FileController.write(session.getServer(), encodedFolderName, response, ct);
            DebugLog.log("response: " + response);

            String fileName = "";
            String extention = "";
            String image = "";
            String path = "";
            String time = "";
            String type = "";
            String originalPath = "";
            String album = "";
            String artist = "";
            String title = "";
            String trackNumber = "";
            String iconClsTagString ="";
            String realpath = "";

            // A bare JSON array as in the share-root reply; an empty reply from a failed request
            // throws here and takes the retry path.
            JSONArray array = new JSONArray(response);
            boolean hasSubFolder;
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);

                fileName = obj.getString("text");
                iconClsTagString = obj.getString("iconCls");
                if(iconClsTagString.equals("folder") || iconClsTagString.equals("external")){
                    hasSubFolder = true;
                }else{
                    hasSubFolder = false;
                }

                DebugLog.log("hasSubFolder: " + hasSubFolder);
                DebugLog.log("showHiddenItems: " + showHiddenItems);

                if(obj.has("realpath")){
                    realpath = obj.getString("realpath");
                }

                if (showHiddenItems == 1) {
                    if (hasSubFolder) {
                        String name = fileName;
                        extention = "";
                        image = "";
                        originalPath = obj.getString("id");

                        // An item is dropped only when all three hold: a TO-GO box, an id starting
                        // with /Qsync, and a name matched by isQGenieInQsyncSpecifyFolder. On a
                        // TO-GO box "/Qsync/Photos" is dropped and "/Qsync/Work" is kept; on other
                        // boxes everything passes.
                        if(!session.isToGoBox() || !originalPath.startsWith("/Qsync") || !isQGenieInQsyncSpecifyFolder(name)){
                            path = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_tree&sid=" + (session.getQsyncSid().isEmpty() ? session.getSid() : session.getQsyncSid()) + "&is_iso=0&node=" + originalPath;
                            time = "";
                            type = "Folder";

                            FileItem item = new FileItem(name, extention, image, path, originalPath, time, hasSubFolder, type, album, artist, title, trackNumber);
                            item.setIconType(iconClsTagString);
                            item.setRealPath(realpath);
                            fileItemList.add(item);

                            DebugLog.log("Added folder name: " + name);
                            DebugLog.log("path: " + hideSid(path));
                        }
                    }
                } else {
                    // Dot-names are removed here before the Qsync check. Because
                    // isQGenieInQsyncSpecifyFolder also matches dot-names, the check below only
                    // affects its five named folders in this branch.
                    if (hasSubFolder && !fileName.startsWith(".")) {
                        String name = fileName;
                        extention = "";
                        image = "";
                        originalPath = obj.getString("id");

                        // On a TO-GO box, the special folders under /Qsync are skipped
                        if(!session.isToGoBox() || !originalPath.startsWith("/Qsync") || !isQGenieInQsyncSpecifyFolder(name)){
                            path = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_tree&sid=" + (session.getQsyncSid().isEmpty() ? session.getSid() : session.getQsyncSid()) + "&is_iso=0&node=" + originalPath;
                            time = "";
                            type = "Folder";

                            FileItem item = new FileItem(name, extention, image, path, originalPath, time, hasSubFolder, type, album, artist, title, trackNumber);
                            item.setIconType(iconClsTagString);
                            item.setRealPath(realpath);
                            fileItemList.add(item);

                            DebugLog.log("Added folder name: " + name);
                            DebugLog.log("path: " + hideSid(path));
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
            if (doRetry) {
                if (session == null)
                    return null;
                Session session1 = SessionManager.getSingletonObject().acquireSession(session.getServer(), new CommandResultController());
                if (session1 == null || session1.getSid().equals(""))
                    return null;
                // The retry passes the original, unencoded folderName, so it is encoded again in
                // the nested call.
                return ListController.getFolderList(session1, folderName, ct, errorHandler, false);
            } else {
                if (errorHandler != null) {
                    Message msg = Message.obtain();
                    if (msg != null) {
                        // The raw reply travels in the data Bundle so the handler can see what the
                        // server sent alongside the wrapped exception.
                        Bundle bundle = new Bundle();
                        bundle.putString("response", response);

                        msg.obj = new Exception(e);
                        msg.setData(bundle);

                        errorHandler.sendMessage(msg);
                    }
                }
            }
            return null;
        }
        return fileItemList;
    }

    /**
     * True for any name starting with "." and for documents, music, others, photos and videos
     * compared in lower case; "Photos" and ".hidden" match, "Photo" does not. toLowerCase() uses
     * the default locale.
     */
    private static boolean isQGenieInQsyncSpecifyFolder(String folderName){
        boolean isSpecifyFolder = false;
        if(folderName.startsWith(".")){
            isSpecifyFolder = true;
        }else{
            if(folderName.toLowerCase().equals("documents") || folderName.toLowerCase().equals("music") ||
                    folderName.toLowerCase().equals("others") || folderName.toLowerCase().equals("photos")||
                    folderName.toLowerCase().equals("videos")){
                isSpecifyFolder = true;
            }
        }
        return isSpecifyFolder;
    }

    /**
     * Asks get_file_size for the total size of name under path and returns the server's "size"
     * value as text. It returns "" when the reply is empty, the status is not
     * ResponseStatusSuccess, or the raw text lacks the substring "size". Exceptions are sent to
     * errorHandler with the raw reply in the Bundle, and "" is returned.
     */
    public static String getFolderSize(Session session, String path, String name, Handler errorHandler) {
        String response = "";
        try {
            String encodedPath = URLEncoder.encode(path, "UTF-8");
            encodedPath = replaceBlank(encodedPath);
            String encodedName = URLEncoder.encode(name, "UTF-8");
            encodedName = replaceBlank(encodedName);
            // Name and path are both URL-encoded, with "+" replaced by %20, so spaces reach the
            // server as %20; this request always uses the main sid.
            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_file_size&sid=" + session.getSid() + "&" + "name=" + encodedName + "&" + "path=" + encodedPath + "&" + "total=1";
            response = getRequest(destUrl, session);
            DebugLog.log("destUrl: " + hideSid(destUrl));
            DebugLog.log("response: " + response);

            if (response == null || response.length() <= 0)
                return "";

            JSONObject root = new JSONObject(response);
            int status = root.getInt("status");
            // The "size" test looks at the raw reply text, not at the JSON keys; if the key itself
            // is absent, getString throws and the exception goes through the catch block.
            if (status == ResponseStatusSuccess && response.contains("size"))
                return root.getString("size");

            return "";
        } catch (Exception e) {
            DebugLog.log(e);
            if (errorHandler != null) {
                Message msg = Message.obtain();
                if (msg != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    msg.obj = new Exception(e);
                    msg.setData(bundle);
                    errorHandler.sendMessage(msg);
                }
            }
        }

        return "";
    }

    /**
     * Creates the folder name under path through createdir and returns the server's status
     * integer, or 0 for an empty reply or any exception; exceptions are also sent to errorHandler
     * with the raw reply. A path starting with /home/.Qsync switches to the Qsync sid, so
     * /home/.Qsync/Docs uses getQsyncSid() and /Public uses getSid().
     */
    public static int addFolder(Session session, String path, String name, Handler errorHandler) {
        String response = "";
        try {
            String encodedPath = URLEncoder.encode(path, "UTF-8");
            encodedPath = replaceBlank(encodedPath);
            String encodedName = URLEncoder.encode(name, "UTF-8");
            encodedName = replaceBlank(encodedName);
            String sid = session.getSid();
            if(path.startsWith("/home/.Qsync")){
                sid = session.getQsyncSid();
            }
            String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=createdir&sid=" + sid + "&" + "dest_folder=" + encodedName + "&" + "dest_path=" + encodedPath;
            response = getRequest(destUrl, session);
            DebugLog.log("path: " + path);
            DebugLog.log("encodedPath: " + encodedPath);
            DebugLog.log("name: " + name);
            DebugLog.log("encodedName: " + encodedName);
            DebugLog.log("destUrl: " + hideSid(destUrl));
            DebugLog.log("response: " + response);
            // 0 equals ResponseStatusFailure, so callers see an empty reply the same way as a
            // failure the server reported.
            if (response == null || response.length() <= 0)
                return 0;

            // A reply without an integer "status" throws here, is reported to errorHandler, and
            // gives 0.
            JSONObject root = new JSONObject(response);
            return root.getInt("status");
        } catch (Exception e) {
            DebugLog.log(e);
            if (errorHandler != null) {
                Message msg = Message.obtain();
                if (msg != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    msg.obj = new Exception(e);
                    msg.setData(bundle);
                    errorHandler.sendMessage(msg);
                }
            }
        }

        return 0;
    }

    /**
     * Returns the first child's value of the index-th element named key, falling back to the first
     * such element when index is past the end; with two Disk_List tags, index 5 reads the first. A
     * missing tag or an element with no children gives "".
     */
    private static String xmlParser(Document doc, String key, int index)
            throws DOMException {
        NodeList nList;
        Node node = null;
        nList = doc.getElementsByTagName(key);
        try {
            if (nList != null) {
                if (index < nList.getLength())
                {
                    node = nList.item(index);
                }
                else
                {
                    node = nList.item(0);
                }
            }

            if (node != null) {
                return node.getFirstChild() != null ? node.getFirstChild().getNodeValue() : "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the first element named key anywhere in the document, so when a reply holds several
     * matching tags only the first counts; a missing tag or an empty element gives "".
     */
    public static String xmlParser(Document doc, String key) throws DOMException {
        NodeList nList;
        Node node = null;
        nList = doc.getElementsByTagName(key);
        try {
            if (nList != null) {
                node = nList.item(0);
            }

            if (node != null) {
                return node.getFirstChild() != null ? node.getFirstChild().getNodeValue() : "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Two-level lookup: takes the index-th element named keyRoot, falling back to the first when
     * index is too large, then the first keySub element inside it, and returns that element's
     * first-child value. A null or empty keySub, an element without children, or a missing level
     * at either step gives "".
     */
    private static String xmlParser(Document doc, String keyRoot, int index, String keySub) throws DOMException
    {
        NodeList nList;
        nList = doc.getElementsByTagName(keyRoot);
        try
        {
            Element rootElement     = null;
            if (nList != null)
            {
                if (index < nList.getLength())
                {
                    rootElement = (Element)nList.item(index);
                }
                else
                {
                    rootElement = (Element)nList.item(0);
                }
            }

            if (rootElement != null)
            {
                if (rootElement.hasChildNodes() && null != keySub && !keySub.equals(""))
                {
                    NodeList subNodeList = rootElement.getElementsByTagName(keySub);
                    if (subNodeList != null)
                    {
                        Node node = subNodeList.item(0);
                        if (null != node && node.getFirstChild() != null)
                        {
                            return node.getFirstChild().getNodeValue();
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return "";
    }
    /**
     * Default overload: the value 30 becomes a 30000 ms connect timeout and a 60000 ms read
     * timeout in the method below.
     */
    public static String getRequest(String url, Session session) {
        return getRequest(url,session,30) ;
    }

    /**
     * Performs a GET and returns the body with every line followed by "\n", so a body "a\r\nb"
     * comes back as "a\nb\n". connectTimeOut is in seconds and the read timeout is twice it.
     * Exceptions are logged: one raised before reading starts, including an HTTP error status that
     * makes getInputStream throw, gives "", and one raised while reading returns the lines read so
     * far.
     */
    public static String getRequest(String url, Session session, int connectTimeOut) {
        StringBuilder stringBuilder = null;
        try {
            BufferedReader reader;
            // HTTPS is chosen from the session's scheme prefix, not from the URL text; the callers
            // in this class build every URL starting with getSSL(), so both agree.
            if (session.getSSL().equals(SSLON)) {
                HttpsURLConnection sslconnection = (HttpsURLConnection) new URL(url).openConnection();
                sslconnection.setUseCaches(false);
                sslconnection.setDoOutput(false);
                sslconnection.setDoInput(true);
                sslconnection.setRequestMethod("GET");
                sslconnection.setConnectTimeout(connectTimeOut * 1000);
                sslconnection.setReadTimeout(connectTimeOut*2*1000);
                sslconnection.connect();
                reader = new BufferedReader(new InputStreamReader(sslconnection.getInputStream()));
            } else {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setUseCaches(false);
                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(connectTimeOut * 1000);
                connection.setReadTimeout(connectTimeOut*2*1000);
                connection.connect();
                // The response code is logged only on the plain HTTP branch.
                DebugLog.log("Connection_response_code" + connection.getResponseCode());
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            }

            // The builder is created only after the stream opens, so a connection failure leaves
            // it null and the method returns "".
            stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append((line + "\n"));
            }

            reader.close();
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return stringBuilder != null ? stringBuilder.toString() : "";
    }

    /**
     * Same as the three-argument form, except that both timeouts are passed through unchanged in
     * milliseconds; 5000 and 10000 mean 5 s and 10 s.
     */
    public static String getRequest(String url, Session session, int connectTimeOut, int readTimeOut) {
        StringBuilder stringBuilder = null;
        try {
            BufferedReader reader;
            if (session.getSSL().equals(SSLON)) {
                HttpsURLConnection sslconnection = (HttpsURLConnection) new URL(url).openConnection();
                sslconnection.setUseCaches(false);
                sslconnection.setDoOutput(false);
                sslconnection.setDoInput(true);
                sslconnection.setRequestMethod("GET");
                sslconnection.setConnectTimeout(connectTimeOut);
                sslconnection.setReadTimeout(readTimeOut);
                sslconnection.connect();
                reader = new BufferedReader(new InputStreamReader(sslconnection.getInputStream()));
            } else {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setUseCaches(false);
                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(connectTimeOut);
                connection.setReadTimeout(readTimeOut);
                connection.connect();
                DebugLog.log("Connection_response_code" + connection.getResponseCode());
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            }

            stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append((line + "\n"));
            }

            reader.close();
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return stringBuilder != null ? stringBuilder.toString() : "";
    }

    /**
     * URLEncoder writes a space as "+", and this turns every "+" into %20. A literal "+" in the
     * original text was already encoded as %2B, so on URLEncoder output only spaces are affected.
     * Null input throws NullPointerException.
     */
    public static String replaceBlank(String str) {
        if (str.contains("+"))
            str = str.replace("+", "%20");

        return str;
    }

    // Masks the session id in a request URL before it is logged
    private static String hideSid(String url) {
        // "...&sid=XYZ&is_iso=0" becomes "...&sid=***&is_iso=0"; every sid= occurrence is masked
        // up to the next "&" or the end of the text.
        return url == null ? null : url.replaceAll("sid=[^&]*", "sid=***");
    }

    /**
     * Lower-cases the extension, checks the audio, video, photo and document maps in that order,
     * and returns the category of the first map that has the key, or "" when none does; a key
     * present in two maps resolves to the earlier one. A null type throws NullPointerException.
     */
    public static String filterType(String type) {
        String lowerCase = type.toLowerCase();
        if (CommonResource.AUDIO_TYPE_LIST.get(lowerCase) != null)
            return "audio";
        if (CommonResource.VIDEO_TYPE_LIST.get(lowerCase) != null)
            return "video";
        if (CommonResource.PHOTO_TYPE_LIST.get(lowerCase) != null)
            return "image";
        if (CommonResource.DOCUMENT_TYPE_LIST.get(lowerCase) != null)
            return "document";
        return "";
    }
}
