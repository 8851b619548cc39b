package com.zendavel.mobile.login.common;

public interface HTTPRequestConfig {
    String PS_FW4_BASE = "://%s:%s/video/api/";
    String PS_COMMAND_FW4_GET_SMALL_THUMBNAIL_VIDEO = PS_FW4_BASE + "thumb.php?s=2&m=display&t=video&f=%s&sid=%s&from=gphone";
    String PS_COMMAND_FW4_GET_LARGE_THUMBNAIL_VIDEO = PS_FW4_BASE + "thumb.php?s=1&m=display&t=video&f=%s&sid=%s&from=gphone";
    String PS_COMMAND_FW4_VERIFY_SID = PS_FW4_BASE + "list.php?sid=%s&t=albums&s=name&sd=ASC";
    String PS_COMMAND_FW4_UPLOAD_FILE = PS_FW4_BASE + "upload.php?sid=%s&h=%s";
    String PS_COMMAND_FW4_UPLOAD_FILE_TO_FOLDER = PS_FW4_BASE + "upload.php?d=%s&sid=%s&from=gphone";
    String PS_COMMAND_FW4_UPLOAD_FILE_TO_COLLECTION = PS_FW4_BASE + "upload.php?album=%s&sid=%s&from=gphone";
    String PS_COMMAND_FW4_PLAY_VIDEO_BY_REALTIME_TRANSCODE = PS_FW4_BASE + "video.php?a=display&f=%s&s=%s&sid=%s&rt=1&from=gphone";
    String PS_COMMAND_FW4_DOWNLOAD_FILE = PS_FW4_BASE + "video.php?a=download&sid=%s&f=%s&from=gphone&h=0";
    String PS_COMMAND_GET_SUBTITLE = PS_FW4_BASE + "video.php?a=caption&mode=dl&vt=srt&sid=%s&ss=%s&f=%s&from=gphone&e=UTF-8";
    String PS_COMMAND_SHARE_VIDEO_LINK = "://%s:%s/video/play.php?a=%s";
    String PS_COMMAND_FW4_GET_VIDEO_FILE_BY_RESOLUTION = PS_FW4_BASE + "video.php?a=display&f=%s&vt=%s&sid=%s&from=gphone";
    /**
     * Unlike the others, this template has no host part, and its fourth placeholder is %d, so it
     * needs an integer there.
     */
    String PS_COMMAND_IMAGE_LOADER_VIDEO_FILEID = "%sv&f=%s&s=%s&t=%d&n=%s&mt=%s";

    String COMMAND_GET_DOMAIN_IP_LIST_FW4 = "://%s:%s/cgi-bin/filemanager/utilRequest.cgi?func=get_domain_ip_list&sid=%s";
    String COMMAND_GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS = "://%s:%s/video/api/mediatool_api.php?act=get_ip_list&sid=%s&from=gphone";
}
