/*
 * Keeps the app's saved server entries in step with the cloud devices listed for an account id
 * (qid), and stores those devices and each qid's access and refresh tokens in tables of the
 * "qvideo_db" SQLite database. The stored device rows come from writeCloudDeviceIntoDB, and the
 * reconcile methods read them back when no fresh list is passed. Matching runs in three steps:
 * calculateSimilarScore rates a server against each device, maxScoreIndex keeps the best rating
 * only if it is above 1, and the private three-argument updateSimilarCloudDeviceToServer merges
 * that device into the server. Devices that no server claims become new servers through
 * copyCloudDeviceToServer. Each database method opens its own manager on "qvideo_db" for the
 * length of the call.
 */
package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zendavel.tutkcontroller.VlinkController1_1;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;
import com.lanmetro.common.library.database.QCL_CloudDeviceListDatabaseManager;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.common.debug.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;

public class QBW_QidController {
    public final static String DEBUG_TAG = "[QBW]---";
    /**
     * Passed to every database manager and to the server controller; the class holds no other
     * long-lived state.
     */
    private Context context;

    /**
     * Source of the current server list and the sink for the rewritten list at the end of the
     * qid-based reconcile.
     */
    protected QBW_ServerController mServerController;

    public QBW_QidController(Context context) {
        this.context = context;
        mServerController = new QBW_ServerController(context);
    }

    /**
     * Matches one server against every stored device row of any qid and merges the best match into
     * it, leaving its IP and port fields untouched (flag false). The same server object is
     * returned whether or not a match was found; a null result from the read is treated like an
     * empty table.
     */
    public QCL_Server updateSimilarCloudDeviceToServer(QCL_Server server) {
        ArrayList<CloudDeviceInfo> allCloudDeviceList = getDeviceListFromDB();
        if (allCloudDeviceList != null && allCloudDeviceList.size() != 0) {
            ArrayList<Integer> scoreList = new ArrayList<>();

            for (int i = 0; i < allCloudDeviceList.size(); i++) {
                scoreList.add(calculateSimilarScore(server, allCloudDeviceList.get(i)));
            }
            int matchIndex = maxScoreIndex(scoreList);
            if (matchIndex > -1) {
                updateSimilarCloudDeviceToServer(server, allCloudDeviceList.get(matchIndex), false);
            }
        }
        return server;
    }
    /**
     * Rebuilds the whole stored server list for one qid. With a null list, the device rows for
     * that qid are read from the database and only identity and tokens are merged; with a given
     * list, IP and port data are merged as well. Servers whose qid is neither this one nor empty
     * are scored all zeros, so they never match and are kept unchanged. For example, with servers
     * A (this qid), B (another qid) and C (empty qid) and devices D1 and D2, where A scores [6,0]
     * and C scores [0,0], the result is A merged with D1, then B, then C, then a new server built
     * from D2.
     */
    public void updateSimilarCloudDeviceToServer(String qid,ArrayList<CloudDeviceInfo> newCloudDeviceList) {
        int i, j;
        ArrayList<QCL_Server> serverList = mServerController.getServerList();
        ArrayList<QCL_Server> finalServerList = new ArrayList();
        ArrayList<CloudDeviceInfo> allCloudDeviceList;
        if(newCloudDeviceList == null) {
            allCloudDeviceList = getDeviceListFromDB(qid);
        }else
            allCloudDeviceList = newCloudDeviceList;
        // With no devices for this qid, its servers lose their qid data through resetQIDInfo, and
        // every server, of any qid, is still kept in the final list.
        if (allCloudDeviceList == null || allCloudDeviceList.size() == 0) {
            for (i = 0; i < serverList.size(); i++) {
                if (serverList.get(i).getQid().equals(qid)) {
                    serverList.get(i).resetQIDInfo();
                }
                finalServerList.add(serverList.get(i));
            }
        }else {
            if (serverList.size() == 0)
                for (i = 0; i < allCloudDeviceList.size(); i++) {
                    finalServerList.add(copyCloudDeviceToServer(new QCL_Server(), allCloudDeviceList.get(i)));
                }
            else {
                // Marks which devices some server claimed, so that the rest can be added as new
                // servers afterwards. A device can still be chosen by several servers, because
                // being picked does not remove it from later scoring.
                Boolean[] isPickedCloudDeviceList = new Boolean[allCloudDeviceList.size()];
                Arrays.fill(isPickedCloudDeviceList, Boolean.FALSE);
                ArrayList<Integer> scoreList = new ArrayList<>();
                for (i = 0; i < serverList.size(); i++) {
                    scoreList.clear();
                    for (j = 0; j < allCloudDeviceList.size(); j++) {
                        if(!serverList.get(i).getQid().equals(qid) && !serverList.get(i).getQid().equals(""))
                            scoreList.add(0);
                        else
                            scoreList.add(calculateSimilarScore(serverList.get(i), allCloudDeviceList.get(j)));
                    }
                    int matchIndex = maxScoreIndex(scoreList);
                    if (matchIndex > -1) {
                        isPickedCloudDeviceList[matchIndex] = true;
                        // The flag is true only when the caller passed a list, so that IP and port
                        // values are copied only from a live list and not from the database rows,
                        // which do not store them.
                        finalServerList.add(updateSimilarCloudDeviceToServer(serverList.get(i), allCloudDeviceList.get(matchIndex), newCloudDeviceList!=null));
                    } else {
                        if (serverList.get(i).getQid().equals(qid)) {
                            serverList.get(i).resetQIDInfo();
                        }
                        finalServerList.add(serverList.get(i));
                    }
                }
                for (i = 0; i < allCloudDeviceList.size(); i++) {
                    if (!isPickedCloudDeviceList[i])
                        finalServerList.add(copyCloudDeviceToServer(new QCL_Server(), allCloudDeviceList.get(i)));
                }
            }
        }
        //Update DB old -> new
        for (i = 0; i < serverList.size(); i++) {
            mServerController.deleteServer(serverList.get(i).getUniqueID());
        }
        for (i = finalServerList.size() - 1; i >= 0; i--) {
            mServerController.newServer(finalServerList.get(i));
        }
    }

    /**
     * Removes the stored device rows for the given qid through the manager's delete.
     */
    public void deleteCloudDeviceListFromDB(String qid) {
        QCL_CloudDeviceListDatabaseManager sqliteCloudDeviceList = new QCL_CloudDeviceListDatabaseManager(context, "qvideo_db", null, 1);
        sqliteCloudDeviceList.delete(qid);
        sqliteCloudDeviceList.close();
    }

    /**
     * Appends one row per device, each with the same qid and tokens; rows already stored for the
     * qid are not removed here. An empty or null qid only logs and writes nothing. Synchronized
     * with writeQidInfoIntoDB on this controller instance.
     */
    public synchronized void writeCloudDeviceIntoDB(String qid, String accessToken, String refreshToken, ArrayList<CloudDeviceInfo> cloudDeviceInfoArrayList) {
        if (qid != null && !qid.equals("")) {
            QCL_CloudDeviceListDatabaseManager sqliteCloudDeviceList = new QCL_CloudDeviceListDatabaseManager(context, "qvideo_db", null, 1);
            for (int i = 0; i < cloudDeviceInfoArrayList.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("qid", qid);
                values.put("access_token", accessToken);
                values.put("refresh_token", refreshToken);
                values.put("model_name", cloudDeviceInfoArrayList.get(i).getModelName());
                values.put("display_model_name", cloudDeviceInfoArrayList.get(i).getDisplayModelName());
                values.put("device_name", cloudDeviceInfoArrayList.get(i).getDeviceName());
                values.put("device_id", cloudDeviceInfoArrayList.get(i).getDeviceId());
                values.put("mac0", cloudDeviceInfoArrayList.get(i).getMac0());
                // Fills in an empty cloud address before it is stored, changing the caller's
                // device object as well.
                checkMyQnapCloudExist(cloudDeviceInfoArrayList.get(i));
                values.put("myqnapcloud", cloudDeviceInfoArrayList.get(i).getMyQNAPcloudAddress());
                values.put("belongtype", cloudDeviceInfoArrayList.get(i).getBelongType());

                sqliteCloudDeviceList.insert(values);
            }
        } else DebugLog.log("qid is null or empty");
    }

    /**
     * Derives a cloud address from the device name only when the stored address is an empty
     * string, not null, and the name is non-empty. Site type 2 and site type 3 each append their
     * own domain suffix to the name; any other site type leaves the address empty.
     */
    public void checkMyQnapCloudExist(CloudDeviceInfo cloudDeviceInfo){
        if(cloudDeviceInfo.getMyQNAPcloudAddress()!=null) {
            if (cloudDeviceInfo.getMyQNAPcloudAddress().equals("")) {
                if(cloudDeviceInfo.getDeviceName()!=null && !cloudDeviceInfo.getDeviceName().equals("")) {
                    if (VlinkController1_1.mCloudServerSiteType == 2)
                        cloudDeviceInfo.setMyQNAPcloudAddress(cloudDeviceInfo.getDeviceName() + ".alpha-myqnapcloud.com");
                    else if (VlinkController1_1.mCloudServerSiteType == 3)
                        cloudDeviceInfo.setMyQNAPcloudAddress(cloudDeviceInfo.getDeviceName() + ".myqnapcloud.com");
                }
            }
        }
    }

    /**
     * Reads every device row regardless of qid. Returns null when the manager gives no cursor and
     * an empty list when the table has no rows; if reading throws, the error is logged and the
     * rows read so far are returned.
     */
    private ArrayList<CloudDeviceInfo> getDeviceListFromDB() {
        ArrayList<CloudDeviceInfo> cloudDeviceInfoArrayList = null;
        QCL_CloudDeviceListDatabaseManager sqliteCloudDeviceList = new QCL_CloudDeviceListDatabaseManager(context, "qvideo_db", null, 1);
        Cursor cursor = sqliteCloudDeviceList.query();
        if (cursor != null) {
            cloudDeviceInfoArrayList = new ArrayList<CloudDeviceInfo>();
            try {
                if (cursor.moveToFirst()) {
                    do {
                        cloudDeviceInfoArrayList.add(getCloudDeviceInfo(cursor));
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
            cursor.close();
        }

        sqliteCloudDeviceList.close();
        return cloudDeviceInfoArrayList;
    }

    /**
     * Same read as the method above, keeping only rows whose qid equals the given one, compared
     * case-sensitively.
     */
    private ArrayList<CloudDeviceInfo> getDeviceListFromDB(String qid) {
        ArrayList<CloudDeviceInfo> cloudDeviceInfoArrayList = null;
        CloudDeviceInfo cloudDeviceInfo;
        QCL_CloudDeviceListDatabaseManager sqliteCloudDeviceList = new QCL_CloudDeviceListDatabaseManager(context, "qvideo_db", null, 1);
        Cursor cursor = sqliteCloudDeviceList.query();
        if (cursor != null) {
            cloudDeviceInfoArrayList = new ArrayList<CloudDeviceInfo>();
            try {
                if (cursor.moveToFirst()) {
                    do {
                        cloudDeviceInfo = getCloudDeviceInfo(cursor);
                        if (cloudDeviceInfo.getQid().equals(qid))
                            cloudDeviceInfoArrayList.add(getCloudDeviceInfo(cursor));
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
            cursor.close();
        }

        sqliteCloudDeviceList.close();
        return cloudDeviceInfoArrayList;
    }

    /**
     * Each column is read only if the cursor has it, so missing columns leave that field at its
     * default. If an exception is thrown, it is logged, the fields after it stay unset and the
     * partly filled object is still returned.
     */
    private CloudDeviceInfo getCloudDeviceInfo(Cursor cursor) {
        CloudDeviceInfo cloudDeviceInfo = new CloudDeviceInfo();
        try {
            //check qid
            if (cursor.getColumnIndex("qid") != -1) {
                String temp = cursor.getString(cursor.getColumnIndex("qid"));
                cloudDeviceInfo.setQid(temp);
            }
            //check accessToken
            if (cursor.getColumnIndex("access_token") != -1) {
                String temp = cursor.getString(cursor.getColumnIndex("access_token"));
                cloudDeviceInfo.setAccessToken(temp);
            }
            //check refreshToken
            if (cursor.getColumnIndex("refresh_token") != -1) {
                String temp = cursor.getString(cursor.getColumnIndex("refresh_token"));
                cloudDeviceInfo.setRefreshToken(temp);
            }
            //check modelName
            if (cursor.getColumnIndex("model_name") != -1) {
                String temp = cursor.getString(cursor.getColumnIndex("model_name"));
                cloudDeviceInfo.setModelName(temp);
            }
            //check displayModelName
            if (cursor.getColumnIndex("display_model_name") != -1) {
                String temp = cursor.getString(cursor.getColumnIndex("display_model_name"));
                cloudDeviceInfo.setDisplayModelName(temp);
            }
            //check deviceName
            if (cursor.getColumnIndex("device_name") != -1) {
                String temp = cursor.getString(cursor.getColumnIndex("device_name"));
                cloudDeviceInfo.setDeviceName(temp);
            }
            //check deviceId
            if (cursor.getColumnIndex("device_id") != -1) {
                String temp = cursor.getString(cursor.getColumnIndex("device_id"));
                cloudDeviceInfo.setDeviceId(temp);
            }
            //check mac0
            if (cursor.getColumnIndex("mac0") != -1) {
                String temp = cursor.getString(cursor.getColumnIndex("mac0"));
                cloudDeviceInfo.setMac0(temp);
            }
            //check myqnapcloud
            if (cursor.getColumnIndex("myqnapcloud") != -1) {
                String temp = cursor.getString(cursor.getColumnIndex("myqnapcloud"));
                cloudDeviceInfo.setMyQNAPcloudAddress(temp);
            }
            //check belongType
            if (cursor.getColumnIndex("belongtype") != -1) {
                int temp = cursor.getInt(cursor.getColumnIndex("belongtype"));
                cloudDeviceInfo.setBelongType(temp);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return cloudDeviceInfo;
    }

    /**
     * Merges a matched device into an existing server while keeping the server's own name and
     * host. The cloud address is taken from the device, or else derived from its name by site type
     * as in checkMyQnapCloudExist, and here a null address is derived too.
     */
    private QCL_Server updateSimilarCloudDeviceToServer(QCL_Server server, CloudDeviceInfo device, boolean isUpdateIpPortInfo) {
        int i;
        String temp;
        server.setModelName(device.getModelName());
        server.setDisplayModelName(device.getDisplayModelName());
        server.setMAC0(device.getMac0());
        if (device.getMyQNAPcloudAddress() != null && !device.getMyQNAPcloudAddress().equals(""))
            server.setMycloudnas(device.getMyQNAPcloudAddress());
        else if (device.getDeviceName() != null && !device.getDeviceName().equals("")) {
            if (VlinkController1_1.mCloudServerSiteType == 2)
                server.setMycloudnas(device.getDeviceName() + ".alpha-myqnapcloud.com");
            else if (VlinkController1_1.mCloudServerSiteType == 3)
                server.setMycloudnas(device.getDeviceName() + ".myqnapcloud.com");
        }
        server.setQid(device.getQid());
        server.setCloudDeviceBelongType(device.getBelongType());
        server.setAccessToken(device.getAccessToken());
        server.setRefreshToken(device.getRefreshToken());
        server.setDeviceId(device.getDeviceId());
        if (isUpdateIpPortInfo) {
            server.setInternalHttpPort(device.getInternalPort());
            server.setInternalHttpsPort(device.getInternalSslPort());
            server.setExternalHttpPort(device.getExternalPort());
            server.setExternalHttpsPort(device.getExternalSslPort());
            temp = "";
            // Joins the LAN addresses with ";" and no trailing separator, so ["a","b"] becomes
            // "a;b", one address gives just "a", and an empty list gives "".
            for (i = 0; i < device.getLanIpV4List().size(); i++) {
                if (i == device.getLanIpV4List().size() - 1)
                    temp += device.getLanIpV4List().get(i);
                else
                    temp += device.getLanIpV4List().get(i) + ";";
            }
            server.setLocalIPstring(temp);
            // Each WAN address is passed to setExternalIP in turn, ending with the last one. An
            // empty list makes no call, so the server keeps its previous external IP.
            for (i = 0; i < device.getWanIpV4List().size(); i++) {
                server.setExternalIP(device.getWanIpV4List().get(i));
            }
        }
        return server;
    }

    /**
     * Builds a new server from a device. Name and host are both the device name, the
     * remember-password field is set to "1", and ports and IP lists are always copied, unlike in
     * the merge method above.
     */
    private QCL_Server copyCloudDeviceToServer(QCL_Server server, CloudDeviceInfo device) {
        int i;
        String temp;
        server.setName(device.getDeviceName());
        server.setHost(device.getDeviceName());
        server.setModelName(device.getModelName());
        server.setDisplayModelName(device.getDisplayModelName());
        server.setMAC0(device.getMac0());
        if (device.getMyQNAPcloudAddress() != null && !device.getMyQNAPcloudAddress().equals(""))
            server.setMycloudnas(device.getMyQNAPcloudAddress());
        else if (device.getDeviceName() != null && !device.getDeviceName().equals("")) {
            if (VlinkController1_1.mCloudServerSiteType == 2)
                server.setMycloudnas(device.getDeviceName() + ".alpha-myqnapcloud.com");
            else if (VlinkController1_1.mCloudServerSiteType == 3)
                server.setMycloudnas(device.getDeviceName() + ".myqnapcloud.com");
        }
        server.setQid(device.getQid());
        server.setCloudDeviceBelongType(device.getBelongType());
        server.setAccessToken(device.getAccessToken());
        server.setRefreshToken(device.getRefreshToken());
        server.setRememberPassword("1");
        server.setDeviceId(device.getDeviceId());
        server.setInternalHttpPort(device.getInternalPort());
        server.setInternalHttpsPort(device.getInternalSslPort());
        server.setExternalHttpPort(device.getExternalPort());
        server.setExternalHttpsPort(device.getExternalSslPort());
        temp = "";
        for (i = 0; i < device.getLanIpV4List().size(); i++) {
            if (i == device.getLanIpV4List().size() - 1)
                temp += device.getLanIpV4List().get(i);
            else
                temp += device.getLanIpV4List().get(i) + ";";
        }
        server.setLocalIPstring(temp);
        for (i = 0; i < device.getWanIpV4List().size(); i++) {
            server.setExternalIP(device.getWanIpV4List().get(i));
        }
        return server;
    }

    /**
     * Weights the evidence so that a MAC match (4) beats a cloud address match (2), which beats a
     * shared qid where both sides have belong type 1 (1). Comparisons ignore case, and the total
     * ranges from 0 to 7. A server with neither a MAC nor a cloud address always scores 0.
     */
    public int calculateSimilarScore(QCL_Server server, CloudDeviceInfo cloudDevice) {
        int score = 0;
        // Only one of MAC0 or Mycloudnas has to be non-empty to enter, so each getter is checked
        // for null below.
        if((server.getMAC0()!=null&&!server.getMAC0().isEmpty()) || (server.getMycloudnas()!=null && !server.getMycloudnas().isEmpty())) {
            if (server.getMAC0() != null && server.getMAC0().equalsIgnoreCase(cloudDevice.getMac0()))
                score += 4;
            if (server.getMycloudnas() != null && server.getMycloudnas().equalsIgnoreCase(cloudDevice.getMyQNAPcloudAddress()))
                score += 2;
            if (server.getQid().equalsIgnoreCase(cloudDevice.getQid()) && server.getCloudDeviceBelongType() == 1 && cloudDevice.getBelongType() == 1)
                score += 1;
        }
        return score;
    }

    /**
     * Returns the first index holding the highest score, so ties go to the earliest device. The
     * result is -1 when that score is 1 or less, so at least a MAC or cloud address match is
     * needed. For example, [1,6,6] gives 1, [1,0] gives -1, and [0,0] stays at index 0 with score
     * 0 and gives -1. Expects a non-empty list, which both callers here ensure.
     */
    public int maxScoreIndex(ArrayList<Integer> scoreList) {
        int currentIndex = 0;
        int currentMaxScore = 0;
        int i;
        for (i = 0; i < scoreList.size(); i++) {
            if (scoreList.get(i) > currentMaxScore) {
                currentIndex = i;
                currentMaxScore = scoreList.get(i);
            }
        }
        if (scoreList.get(currentIndex) <= 1) {
            currentIndex =  -1;
        }
        return currentIndex;
    }

    /**
     * Returns the number of device rows as the manager's getCount reports it.
     */
    public int getCloudDeviceListCount() {
        QCL_CloudDeviceListDatabaseManager sqliteCloudDeviceList =
                new QCL_CloudDeviceListDatabaseManager(context, "qvideo_db", null, 1);
        int count = sqliteCloudDeviceList.getCount();
        return count;
    }

    /**
     * Stores the tokens for a qid as an insert when getCount finds no row for it, and as an update
     * otherwise. An empty or null qid only logs.
     */
    public synchronized void writeQidInfoIntoDB(String qid, String accessToken, String refreshToken) {
        DebugLog.log(DEBUG_TAG + "QBW_QidController writeFileInfoIntoDB()");
        if (qid != null && !qid.equals("")) {
            DebugLog.log(DEBUG_TAG + "QBW_QidController writeFileInfoIntoDB() qid:" + qid);
            ContentValues values = new ContentValues();
            values.put("qid", qid);
            values.put("access_token", accessToken);
            values.put("refresh_token", refreshToken);
            QCL_QidInfoDatabaseManager sqliteQidList = new QCL_QidInfoDatabaseManager(context, "qvideo_db", null, 1);
            int count = sqliteQidList.getCount(qid);
            if (count == 0)/*new*/ {
                sqliteQidList.insert(values);
            } else/*update*/ {
                sqliteQidList.update(values, qid, true);
            }
            sqliteQidList.close();
        } else DebugLog.log(DEBUG_TAG + "QBW_QidController writeFileInfoIntoDB(): qid is null or empty");
    }

    /**
     * Collects the qid column of every stored token row. The result is never null; it is empty
     * when there is no cursor or there are no rows.
     */
    public ArrayList<String> getQidListFromDB() {
        ArrayList<String> qidArrayList = new ArrayList<String>();
        QCL_QidInfoDatabaseManager sqliteQidList = new QCL_QidInfoDatabaseManager(context, "qvideo_db", null, 1);
        Cursor cursor = sqliteQidList.query();
        if (cursor != null) {
            cursor.moveToFirst();
            int count = cursor.getCount();
            if (count > 0) {
                do {
                    qidArrayList.add(cursor.getString(cursor.getColumnIndex("qid")));
                    cursor.moveToNext();
                } while (cursor.isAfterLast() == false);
            }
            cursor.close();
        }
        sqliteQidList.close();
        return qidArrayList;
    }

    /**
     * Returns a ContentValues holding only "access_token" and "refresh_token" from the first row
     * the qid query yields, or null when no row is found.
     */
    public ContentValues getQidInfoFromDB(String qid) {
        ContentValues values = new ContentValues();
        QCL_QidInfoDatabaseManager sqliteQidList = new QCL_QidInfoDatabaseManager(context, "qvideo_db", null, 1);
        Cursor cursor = sqliteQidList.query(qid);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                values.put("access_token", cursor.getString(cursor.getColumnIndex("access_token")));
                values.put("refresh_token", cursor.getString(cursor.getColumnIndex("refresh_token")));
                cursor.close();
                sqliteQidList.close();
                return values;
            }
            cursor.close();
        }
        sqliteQidList.close();
        return null;
    }

    /**
     * Always calls update without checking a count first and never calls insert, unlike
     * writeQidInfoIntoDB; the manager decides what the true flag does.
     */
    public void updateQidInfoIntoDB(String qid, String accessToken, String refreshToken) {
        QCL_QidInfoDatabaseManager sqliteQidList = new QCL_QidInfoDatabaseManager(context, "qvideo_db", null, 1);
        ContentValues values = new ContentValues();
        values.put("qid", qid);
        values.put("access_token", accessToken);
        values.put("refresh_token", refreshToken);
        sqliteQidList.update(values, qid, true);
        sqliteQidList.close();
    }
}
