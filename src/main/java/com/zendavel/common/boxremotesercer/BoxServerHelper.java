/*
 * Detects whether the app runs on a TAS box by checking the model prefix and brand once, caching
 * the result in static fields. On such a box it rewrites server-side /share paths into local mount
 * paths. Those mount roots come from Android system properties, which are read through reflection,
 * cached on first use, and stored without a trailing slash. The two public path converters rewrite
 * only when isTASDevice() is true and the Server reports isTVRemoteByAuto(); otherwise they return
 * the input unchanged. It also decodes base-62 media IDs using a character-to-index map built in a
 * static block.
 */
package com.zendavel.common.boxremotesercer;

import android.os.Build;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.qtshttpapi.loginmanager.Server;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.HashMap;

public class BoxServerHelper {
    public static final String TAS_MDEIAPLAYER_PACKAGE_NAME = "com.android.gallery3d";
    public static final String TAS_MDEIAPLAYER_PACKAGE_ACTIVITY = "com.android.gallery3d.app.MovieActivity";
    public static int BOX_SERVER_TYPE_NAS = 0;
    public static int BOX_SERVER_TYPE_TAS = 1;
    /**
     * Starts as NAS and is switched to TAS only by initTASInfo(); nothing shown switches it back.
     */
    public static int boxServerType = BOX_SERVER_TYPE_NAS;

    public static int TAS_THUMBNAIL_SIZE_800 = 0;
    public static int TAS_THUMBNAIL_SIZE_400 = 1;
    public static int TAS_THUMBNAIL_SIZE_100 = 2;

    public static String TAS_SYSTEMKEY_PORT = "rtk.tas.web.http.port";
    public static String TAS_SYSTEMKEY_USERNAME = "rtk.tas.api.username";
    public static String TAS_SYSTEMKEY_PASSWORD = "rtk.tas.api.password";
    public static String TAS_SYSTEMKEY_CIPHER = "rtk.tas.api.cipher";
    public static String TAS_SYSTEMKEY_MODELNAME = "rtk.tas.api.modelname";
    public static String TAS_SYSTEMKEY_PRODUCT_MODELNAME = "ro.product.model";
    public static String TAS_SYSTEMKEY_QTSFOLDER = "persist.android.qtsfolder";
    public static String TAS_SYSTEMKEY_ANDROIDFOLDER = "persist.android.androidfolder";

    private static String TAS_LOCAL_PATH = "/storage/QTS/";
    private static String TAS_ANDROID_LOCAL_PATH = "/mnt/sdcard/";
    private static String TAS_QSYNC_LOCAL_PATH = "/homes/%s/.Qsync";
    private static String TAS_DEFAULT_PRE_LOCAL_PATH = "/share/CACHEDEV1_DATA";
    public static String TAS_SHARE_PATH = "/share";
    public static String QTS_HOST = "localhost";
    public static String QTS_HOSTIP = "127.0.0.1";

    public static String TAS_DEFAULT_PORT = "8080";
    public static String TAS_DEFAULT_USER = "admin";
    public static String TAS_DEFAULT_PASSWORD = "admin";

    public static String TAS_DEFAULT_MODULENAME = "TAS-X68";

    public static String TAS_DEVICE = "TAS-";
    private static boolean isTASDevice = false;
    /**
     * Written only through setTASServer; isSameBoxServer compares against it and treats null as
     * never matching.
     */
    private static Server qTASServer = null;
    private static boolean inited = false;
    private static boolean alreadyGetTASServer = false;
    private static String strTASLocalPath = "";
    private static String strTASAndroidLocalPath = "";
    public static String TAS_DOWNLOAD_FOLDER_PATH = "/mnt/media_rw/QTS/Download/";
    /**
     * Starts at the default volume prefix; setTASpreLocalPath changes it only to values starting
     * with "/share".
     */
    private static String strTASpreLocalPath = TAS_DEFAULT_PRE_LOCAL_PATH;

    public static boolean isTASDevice(){
        // If initTASInfo throws before setting inited, the flag stays false, so the next call runs
        // detection again.
        if(!inited) {
            initTASInfo();
        }
        return isTASDevice;
    }

    /**
     * 判斷兩個 server 是否為同一台
     * @param serverNew 要比較的 server
     * @return 是否為同一台
     */
    public static boolean isSameBoxServer(Server serverNew) {
        // Only the password and username are compared, not the host. Two servers with the same
        // credentials count as the same box, and a null on either side gives false.
        boolean ret = false;
        if (qTASServer == null || serverNew == null) {
            ret = false;
        }
        else if (qTASServer.getPassword().equals(serverNew.getPassword()) && qTASServer.getUsername().equals(serverNew.getUsername())) {
            ret = true;
        }
        return ret;
    }

    public static String transferHostNameToIP(String inputHost){
        String outputHost = inputHost;
        // The match is exact and case-sensitive. Null, empty or any other host is returned as
        // given.
        if (inputHost != null && (!inputHost.isEmpty()) && inputHost.equals(QTS_HOST))
            outputHost = QTS_HOSTIP;
        return outputHost;
    }

    public static String transferIPToHost(String inputHost){
        String outputHost = inputHost;
        // Unlike transferHostNameToIP, this calls equals on the input directly, so inputHost must
        // not be null.
        if (inputHost.equals(QTS_HOSTIP))
            outputHost = QTS_HOST;
        return outputHost;
    }

    public static int getBoxServerType(){
        return boxServerType;
    }

    private static void setTASServer(Server qTASServer) {
        BoxServerHelper.qTASServer = qTASServer;
    }

    private static void initTASInfo() {
        try {
            String brand = Build.BRAND;
            String modelName = Build.MODEL;
            if (modelName != null && !modelName.isEmpty())
            {
                // Both checks ignore case: lower-casing the model accepts "TAS-" in any case, and
                // the brand comparison uses equalsIgnoreCase.
                if (modelName.toLowerCase().startsWith("tas-"))
                {
                    if (brand != null && !brand.isEmpty())
                    {
                        if (brand.toLowerCase().equalsIgnoreCase("qnap"))
                        {
                            isTASDevice = true;
                            boxServerType = BOX_SERVER_TYPE_TAS;
                        }
                    }
                }
            }
            // Reached even when the device is not a TAS box, so detection runs at most once after
            // a successful pass.
            inited = true;
        }
        catch (Exception e)
        {
            DebugLog.log("Exception: " + e.toString());
        }
    }

    private static String getSystemProp(String key, String defaultValue)
    {
        String value = "";
        try
        {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            // An empty or null default selects the one-argument get. Otherwise the two-argument
            // get returns the default when the property is unset. Any reflection failure leaves
            // the result as "".
            if(defaultValue == null || defaultValue.length() == 0)
            {
                Method method = classType.getDeclaredMethod("get", String.class);
                // The method is static, so the receiver argument passed to invoke is ignored.
                value = (String)method.invoke(classType, key);
            }
            else
            {
                Method method = classType.getDeclaredMethod("get", String.class, String.class);
                value = (String)method.invoke(classType, key, defaultValue);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return value;
    }

    public static String getQsyncLocalPath()
    {
       // The username property fills the %s in the Qsync template. With the default prefix and
       // default user this gives "/share/CACHEDEV1_DATA/homes/<user>/.Qsync".
       return strTASpreLocalPath + String.format(TAS_QSYNC_LOCAL_PATH,getSystemProp(TAS_SYSTEMKEY_USERNAME, TAS_DEFAULT_USER));
    }

    public static String getTASpreLocalPath() {
        return strTASpreLocalPath;
    }

    public static void setTASpreLocalPath(String taspreLocalPath) {
        if (taspreLocalPath != null && taspreLocalPath.startsWith(TAS_SHARE_PATH)) {
            strTASpreLocalPath = taspreLocalPath;
        }

    }

    public static String getTASLocalPath()
    {
        // The value is cached after the first non-empty lookup. An empty result is looked up again
        // on the next call.
        if(strTASLocalPath == null || strTASLocalPath.isEmpty())
            strTASLocalPath = getSystemProp(TAS_SYSTEMKEY_QTSFOLDER, TAS_LOCAL_PATH);
        // Only one trailing slash is removed, so the default "/storage/QTS/" becomes
        // "/storage/QTS" and callers can append "/..." paths.
        if (strTASLocalPath != null && strTASLocalPath.endsWith("/"))
            strTASLocalPath = strTASLocalPath.substring(0,strTASLocalPath.length() -1);
        return strTASLocalPath;
    }

    public static String getTASAndroidLocalPath()
    {
        if(strTASAndroidLocalPath == null || strTASAndroidLocalPath.isEmpty())
            strTASAndroidLocalPath = getSystemProp(TAS_SYSTEMKEY_ANDROIDFOLDER, TAS_ANDROID_LOCAL_PATH);
        // Removes one trailing slash, so the default "/mnt/sdcard/" becomes "/mnt/sdcard".
        if (strTASAndroidLocalPath != null && strTASAndroidLocalPath.endsWith("/"))
            strTASAndroidLocalPath = strTASAndroidLocalPath.substring(0,strTASAndroidLocalPath.length() -1);
        return strTASAndroidLocalPath;

    }
    private static String getRealTransferLocalPath(String path)
    {
        String newPath = path;
        String tempPath = path;
        int pos = -1;
        if (path != null && (!path.isEmpty()))
        {
            // A leading slash is added only to the working copy. Paths outside /share are returned
            // exactly as passed in.
            if (path != null && !path.startsWith("/"))
                tempPath = "/" + path;
            if (tempPath.startsWith(TAS_SHARE_PATH))
            {
                // drop the first two path segments (share name and volume)
                for (int i = 0; i < 2; i++) {
                    // Example: "/share/CACHEDEV1_DATA/Multimedia/a.mp4" has its first '/' after
                    // index 0 at 6, giving "/CACHEDEV1_DATA/Multimedia/a.mp4". The next pass finds
                    // it at 15, giving "/Multimedia/a.mp4". If no later slash exists, the string
                    // is left unchanged.
                    pos = tempPath.indexOf("/", 1);
                    if (pos > 0 && pos < tempPath.length()) {
                        tempPath = tempPath.substring(pos, tempPath.length());
                    }
                }
                if (tempPath.startsWith("/androiddata/media/0"))
                {
                    // The first '0' here is the one in the "/0" segment, because
                    // "/androiddata/media/" contains none. Example:
                    // "/androiddata/media/0/DCIM/x.jpg" has it at 19, leaving "/DCIM/x.jpg" under
                    // the Android local root.
                    pos = tempPath.indexOf("0");
                    if(pos > 0 && pos < tempPath.length())
                    {
                        tempPath = tempPath.substring(pos+1,tempPath.length());
                        newPath = getTASAndroidLocalPath() + tempPath;
                    }
                }
                else
                    newPath = getTASLocalPath() + tempPath;
            }
        }
        return newPath;
    }


    private static HashMap<Integer, Integer> char62HashMap = null;
    private static long[] golden_Prime_Key = {1L, 41L, 2377L, 147299L, 9132313L, 566201239L,
            35104476161L, 2176477521929L, 134941606358731L, 8366379594239857L, 518715534842869223L};
    private static long[] golden_Prime_Value = {1L, 59L, 1677L, 187507L, 5952585L, 643566407L,
            22071637057L, 294289236153L, 88879354792675L, 7275288500431249L, 280042546585394647L};

    private static int[] char62Tranform = new int[]{
            0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39,
            0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4a,
            0x4b, 0x4c, 0x4d, 0x4e, 0x4f, 0x50, 0x51, 0x52, 0x53, 0x54,
            0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x61, 0x62, 0x63, 0x64,
            0x65, 0x66, 0x67, 0x68, 0x69, 0x6a, 0x6b, 0x6c, 0x6d, 0x6e,
            0x6f, 0x70, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78,
            0x79, 0x7a};

    static {
        // Maps each character code in the table to its position, which is the digit value used by
        // unbase62.
        char62HashMap = new HashMap<>();
        for (int x = 0; x < char62Tranform.length; x++) {
            char62HashMap.put(char62Tranform[x], x);
        }
    }

    /**
     * @param mediaID mediaID
     * @return decoded number
     */
    public static long unHash(String mediaID) {
        // The modulus is 62 raised to the ID length. BigInteger keeps num times the multiplier
        // from overflowing long before the mod is taken.
        long ceil = (long) Math.pow(62, mediaID.length());
        long mmi = golden_Prime_Value[6];
        long num = unbase62(mediaID);
        BigInteger Bmmi = BigInteger.valueOf(mmi);
        BigInteger Bceil = BigInteger.valueOf(ceil);
        BigInteger Bnum = BigInteger.valueOf(num);
        return Bnum.multiply(Bmmi).mod(Bceil).longValue();
    }
    /**
     * transform string base62 code to decimal
     * @param mediaID
     * @return decimal number
     */
    public static long unbase62(String mediaID) {
        long result = 0;
        // Reversing the string lets index x carry weight 62^x. For a two-character ID with digit
        // values d1 then d0, the result is d1*62 + d0.
        String revID = new StringBuilder(mediaID).reverse().toString();

        for (int x = 0; x < revID.length(); x++) {
            // A character missing from the table makes get return null, and unboxing it throws
            // NullPointerException.
            long dec = char62HashMap.get((int) revID.charAt(x));
            result += (long) Math.pow(62, x) * dec;
        }
        return result;
    }

    public static String getTASstoragePath(String localPath) {
        String temp;
        int pos = 0;
        String newLocalPath = localPath;
        if (localPath.contains("/mnt/media_rw"))
        {
            temp = localPath;
            // 8 is the length of "media_rw". Example: "/mnt/media_rw/QTS/Download/x" has
            // "media_rw" at 5, so the tail "/QTS/Download/x" becomes "/storage/QTS/Download/x".
            pos = temp.indexOf("media_rw");
            temp = localPath.substring(pos+8,localPath.length());
            newLocalPath = "/storage" + temp;
        }

        return newLocalPath;

    }

    public static String getTasLocalRealTransferPath(Server server,String localPath,boolean appendFile) {
        String localTransferPath = "";
        if (appendFile)
            localTransferPath = "file://";
        if (BoxServerHelper.isTASDevice() && server != null && server.isTVRemoteByAuto() && localPath != null && (!localPath.isEmpty())) {
            if (localPath != null && !localPath.startsWith("/"))
                localPath = "/" + localPath;
            // Share paths are mapped to the matching local mount. Paths outside /share keep the
            // slash-prefixed form.
            localPath = getRealTransferLocalPath(localPath);
            localTransferPath += localPath;
        } else
            localTransferPath = localPath;
        return localTransferPath;
    }

    public static String getTasLocalTransferPath(Server server,String localPath, boolean appendFile) {
        String localTransferPath = "";
        if (appendFile)
            localTransferPath = "file://";
        if (BoxServerHelper.isTASDevice() && server != null && server.isTVRemoteByAuto() && localPath != null && (!localPath.isEmpty())) {
            if (localPath != null && !localPath.startsWith("/"))
                localPath = "/" + localPath;
            localTransferPath += getTASLocalPath() + localPath;
        } else
            localTransferPath = localPath;
        return localTransferPath;
    }
}
