/*
 * Runs a sign-in screen that hosts a web-view login fragment and, once the page finishes, swaps
 * the access token for a QID on a background thread. It then fetches the account's own and shared
 * cloud devices and reconciles them with the server records kept in the database. When
 * getTargetServer returns null, every cloud device is merged into the whole server list. Otherwise
 * only the target server is matched against the devices, and sign-in is recorded only if a similar
 * device exists. The app id and redirect URL come from an asset text file read at startup and are
 * handed to the fragment; the outcome is reported through setResult and a dialog posted back to
 * the UI thread.
 */
package com.lanmetro.base.wrapper.qid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zendavel.tutkcontroller.VlinkController1_1;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceInfo;
import com.lanmetro.base.ui.activity.qid.QBU_QidLogin;
import com.lanmetro.base.ui.activity.qid.QBU_QidLoginFragment;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.common.debug.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Overrides the parent activity's hooks initControl, initMainFrameControl, getTargetServer,
 * getAssignedQid and getQidLoginFragment; the two lookup hooks stay protected so a subclass can
 * supply a target server or a fixed QID.
 */
public class QBW_QidLogin extends QBU_QidLogin {

    public static final String   DEBUG_TAG             = "[QBW]---";

    /**
     * Passed to setResult: 10 after a sign-in whose QID owns a device similar to the target
     * server, 11 when the user cancels the server-not-match dialog.
     */
    public static final int      RESULT_CODE_TARGET_SERVER_MATCH      = 10;
    public static final int      RESULT_CODE_TARGET_SERVER_NOT_MATCH  = 11;

    /**
     * Filled from the asset file by loadDataFromAsset; each keeps its empty default if the file
     * cannot be opened or has no matching key.
     */
    protected String mAppPackageName = "";
    protected String mAppName        = "";
    protected String mAppId          = "";
    protected String mAppKey         = "";
    protected String mRedUrl         = "";
    /**
     * The QID and tokens are written on the worker thread, then copied into every server built or
     * updated here and into each database write.
     */
    protected String mAccessToken    = "";
    protected String mRefreshToken   = "";
    protected String mQid            = "";

    /**
     * A new thread is created and started each time onWebViewFinished fires, replacing the
     * previous reference.
     */
    private Thread   mGetQidThread   = null;

    /**
     * Created lazily, either in initControl or on the worker thread if it is still null there.
     */
    protected VlinkController1_1  mVlinkController  = null;
    /**
     * Rebuilt by mergeCloudDeviceListToServerList and then written back into the database as the
     * new server list.
     */
    private ArrayList<QCL_Server> mQclServerList    = null;
    protected QBW_ServerController mServerController  = null;
    /**
     * QIDs read from the database before the current QID is written, so isQidExistedInDb reflects
     * the state before this sign-in.
     */
    private ArrayList<String>     mQidInDbList      = null;
    protected QBW_QidController mQidController      = null;

    /**
     * Set by both device-fetch methods on the worker thread and read back on that thread right
     * after the fetch to choose which dialog to show.
     */
    private boolean  mIsTargetServerMatch        = false;
    private boolean  mIsFetchMyDeviceList        = false;
    private boolean  mIsFetchSharedDeviceList    = false;

    private AlertDialog mServerNotMatchDlg       = null;

    /**
     * The fragment returned by getQidLoginFragment, kept so the dialogs can cast it and call
     * reloadWebView.
     */
    private Fragment    mQidFragment             = null;

    /**
     * Called from the worker thread once a non-empty QID is fetched; the dialogs and database
     * helpers read these fields later.
     */
    private void setQid(String qid) {
        this.mQid = qid;
    }

    private void setAccessToken (String accessToken) {
        this.mAccessToken = accessToken;
    }

    private void setRefreshToken (String refreshToken) {
        this.mRefreshToken = refreshToken;
    }

    /**
     * Reads key=value lines from the asset file and fills the app fields; the site type decides
     * whether the alpha id and key or the plain ones are taken.
     */
    private void loadDataFromAsset(Context context)
    {
        InputStream inputStream = null;
        BufferedReader reader = null;

        try {
            // A missing asset throws an IOException, caught below, so the fields keep their empty
            // defaults.
            inputStream = context.getAssets().open("Vlink_Info_1_1.txt");

            if(inputStream != null) {
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line = reader.readLine();

                while(line != null) {
                    // The value is everything after the first '=': "app_name=Demo" gives "Demo". A
                    // line with no '=' makes indexOf return -1, so the whole line becomes the
                    // value.
                    String value = line.substring(line.indexOf("=")+1);
                    // Keys are matched with contains rather than equality, so a key anywhere in
                    // the line counts. This first chain and the id/key chain below are
                    // independent, so one line is tested against both.
                    if(line.contains("package_name")) {
                        mAppPackageName = value;
                    }
                    else if(line.contains("app_name")) {
                        mAppName = value;
                    }
                    else if(line.contains("redir_url")) {
                        mRedUrl = value;
                    }

                    //Site type 2 uses the alpha app id and key
                    if(VlinkController1_1.mCloudServerSiteType==2)
                    {
                        // The site type is read from the static field on every line, so it must be
                        // set before this runs. "app_alpha_id" does not contain "app_id", so
                        // neither branch picks up the other branch's keys.
                        if         (line.contains("app_alpha_id")) {
                            mAppId = value;
                        } else if(line.contains("app_alpha_key")) {
                            mAppKey = value;
                        }
                    }
                    else {
                        if         (line.contains("app_id")) {
                            mAppId = value;
                        } else if(line.contains("app_key")) {
                            mAppKey = value;
                        }
                    }

                    line = reader.readLine();
                }
            }
        } catch (IOException e) {
            DebugLog.log(e);
        } finally {
            // Both the stream and the reader are closed, each in its own try, so a failure closing
            // one still lets the other be closed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected boolean initControl() {
        // The parent's setup runs first; the fields below are created after it.
        super.initControl();

        // An existing controller is kept, so a second call reuses the same instance.
        if(mVlinkController==null){
            mVlinkController = new VlinkController1_1(this.getApplicationContext());
        }

        // Lists and controllers are recreated on every call, dropping anything built earlier.
        mQclServerList    = new ArrayList<>();
        mQidInDbList      = new ArrayList<>();
        mServerController = new QBW_ServerController(this);
        mQidController    = new QBW_QidController(this);

        return true;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        super.initMainFrameControl(savedInstanceState);

        // Uses the application context to reach the assets, so the values do not depend on this
        // activity's lifetime.
        loadDataFromAsset(this.getApplicationContext());

        return true;
    }

    @Override
    protected QCL_Server getTargetServer() {
        // The default of null sends the worker thread down the merge path, never the target-server
        // comparison.
        return null;
    }

    @Override
    protected String getAssignedQid() {
        // Returning empty makes the assigned-QID test on the worker thread false, and the fragment
        // receives "" as the QID email.
        return "";
    }

    @Override
    @SuppressLint("ValidFragment")
    protected Fragment getQidLoginFragment() {

        // Anonymous fragment subclass whose getters read the activity's current fields, so values
        // loaded later are still seen when the fragment asks for them.
        Fragment qidLoginFrag = new QBU_QidLoginFragment() {
            @Override
            public String getActionBarTitleString() {
                return getResources().getString(R.string.qbu_add_nas);
            }

            @Override
            protected String getAppId() {
                return QBW_QidLogin.this.mAppId;
            }

            @Override
            protected String getRedirectUrl() {
                return QBW_QidLogin.this.mRedUrl;
            }

            @Override
            protected String getQidEmail() {
                return QBW_QidLogin.this.getAssignedQid();
            }

            @Override
            protected int getCloudServerSiteType() {
                return VlinkController1_1.mCloudServerSiteType;
            }

            @Override
            protected void onWebViewFinished() {
                // Network calls run here, off the UI thread; every UI change below is posted back
                // with runOnUiThread.
                QBW_QidLogin.this.mGetQidThread = new Thread() {
                    @Override
                    public void run() {
                        // getActivity supplies the context when initControl has not created the
                        // controller yet.
                        if(mVlinkController==null) {
                            mVlinkController = new VlinkController1_1(getActivity().getApplicationContext());
                        }

                        // A false result from fetchQid skips all the device work and goes to the
                        // failure dialog in the else branch.
                        if(mVlinkController.fetchQid(mAccessToken))
                        {
                            mQid = mVlinkController.getQid();
                            DebugLog.log("[QBU]---mGetQidThread: " + mQid);
                            // A null or empty QID ends the thread with no dialog and no result
                            // set.
                            if(mQid != null && !mQid.equals("")) {
                                QBW_QidLogin.this.setQid(mQid);
                                QBW_QidLogin.this.setAccessToken(mAccessToken);
                                QBW_QidLogin.this.setRefreshToken(mRefreshToken);

                                boolean isQidExisted = false;

                                // No target server means adding servers for a newly signed-in
                                // account; a non-null target means checking that the account owns
                                // that server.
                                if(QBW_QidLogin.this.getTargetServer() == null) {
                                    //Fetch data from DB for checking if the QID is already signed in
                                    QBW_QidLogin.this.mQidInDbList = QBW_QidLogin.this.mQidController.getQidListFromDB();

                                    //Write QID, access token, and refresh token into DB
                                    QBW_QidLogin.this.mQidController.writeQidInfoIntoDB(mQid, mAccessToken, mRefreshToken);

                                    // The QID list was read before writeQidInfoIntoDB stored the
                                    // current QID, so this reports whether the QID was already
                                    // signed in before.
                                    isQidExisted = QBW_QidLogin.this.isQidExistedInDb();

                                    // Merge when the QID is new, or when an assigned QID exists
                                    // even if it is already stored; only an already-stored QID
                                    // with no assigned QID shows the exists dialog.
                                    if(!isQidExisted || !QBW_QidLogin.this.getAssignedQid().isEmpty()) {
                                        //Merge cloud device from the QID to the server list from the DB
                                        QBW_QidLogin.this.mergeCloudDeviceListToServerList();

                                        // Success here needs both fetches to succeed. If only one
                                        // succeeded, the merge has already rewritten the database
                                        // from that list, but the failure dialog is shown.
                                        if(QBW_QidLogin.this.mIsFetchMyDeviceList && QBW_QidLogin.this.mIsFetchSharedDeviceList) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if (null!=mProgressHandler)
                                                        mProgressHandler.sendEmptyMessage(2);

                                                    QBW_QidLogin.this.setResult(Activity.RESULT_OK);
                                                    QBW_QidLogin.this.showQidSigninSuccessDlg();
                                                }
                                            });
                                            // Returning here, as in the failure branch, keeps the
                                            // thread from reaching the shared finish block further
                                            // down.
                                            return;
                                        }
                                        else {
                                            //Do nothing when API fails
                                            getActivity().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if (null!=mProgressHandler)
                                                        mProgressHandler.sendEmptyMessage(2);

                                                    QBW_QidHelper.showGetCloudListFailedDlg(QBW_QidLogin.this);
                                                }
                                            });
                                            return;
                                        }
                                    }
                                    else {
                                        // After posting this dialog the thread continues, but
                                        // isQidExisted is true, so the finish block below is
                                        // skipped.
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (null!=mProgressHandler)
                                                    mProgressHandler.sendEmptyMessage(2);

                                                QBW_QidLogin.this.showQidExistDlg();
                                            }
                                        });
                                    }
                                }
                                else {
                                    //AppCenter sign in
                                    QBW_QidLogin.this.mIsTargetServerMatch = QBW_QidLogin.this.compareTargetServerWithCloudDeviceList();
                                    // The result also depends on the fetch flags set inside the
                                    // comparison; a true result means at least one list was
                                    // fetched and a similar device was found.
                                    if(!QBW_QidLogin.this.mIsTargetServerMatch) {
                                        //If server not match QID, sign out
                                        mVlinkController.signOutQid(mAccessToken);

                                        // Only a total fetch failure returns here. If one list was
                                        // fetched but nothing matched, the thread falls through
                                        // and the server-not-match dialog is shown.
                                        if(!QBW_QidLogin.this.mIsFetchMyDeviceList && !QBW_QidLogin.this.mIsFetchSharedDeviceList) {
                                            //Both list requests failed
                                            getActivity().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if (null!=mProgressHandler)
                                                        mProgressHandler.sendEmptyMessage(2);

                                                    QBW_QidHelper.showGetCloudListFailedDlg(QBW_QidLogin.this);
                                                }
                                            });
                                            return;
                                        }
                                    }
                                    else {
                                        //If server match QID, save data into DB
                                        QBW_QidLogin.this.mQidController.writeQidInfoIntoDB(mQid, mAccessToken, mRefreshToken);
                                    }
                                }

                                // Reached with isQidExisted false only from the target-server
                                // branch, because the no-target branch either returns or leaves
                                // isQidExisted true; at least one fetch must have succeeded.
                                if(!isQidExisted &&
                                        (QBW_QidLogin.this.mIsFetchMyDeviceList || QBW_QidLogin.this.mIsFetchSharedDeviceList)) {
                                    //Do something before activity finished
                                    QBW_QidLogin.this.beforeActivityFinished();

                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (null!=mProgressHandler)
                                                mProgressHandler.sendEmptyMessage(2);

                                            // getTargetServer is called again on the UI thread to
                                            // pick between the match result code and the not-match
                                            // dialog.
                                            if(QBW_QidLogin.this.getTargetServer() != null) {
                                                if (QBW_QidLogin.this.mIsTargetServerMatch) {
                                                    //AppCenter sign in
                                                    QBW_QidLogin.this.setResult(RESULT_CODE_TARGET_SERVER_MATCH);
                                                    QBW_QidLogin.this.showQidSigninSuccessDlg();
                                                } else {
                                                    //AppCenter sign in
                                                    QBW_QidLogin.this.showServerNotMatchDlg();
                                                }
                                            }
                                            else{
                                                QBW_QidLogin.this.setResult(Activity.RESULT_OK);
                                                QBW_QidLogin.this.showQidSigninSuccessDlg();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                        else {
                            // fetchQid failed; the handler message and the failure dialog are both
                            // inside the null check.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    if (null!=mProgressHandler) {
                                        mProgressHandler.sendEmptyMessage(2);
                                        QBW_QidHelper.showGetCloudServerFailedDlg(QBW_QidLogin.this);
                                    }
                                }
                            });
                        }
                    }
                };

                // Started here, after the web view reports it has finished; the thread then runs
                // the whole flow above.
                QBW_QidLogin.this.mGetQidThread.start();
            }
        };

        // Stored before returning so the dialogs can later reach this same instance.
        mQidFragment = (Fragment)qidLoginFrag;
        return (Fragment)qidLoginFrag;
    }

    /**
     * Not cancelable, so the user must press OK, which finishes the activity with the result set
     * by the caller. The message is formatted with the current QID.
     */
    private void showQidSigninSuccessDlg()
    {
        DebugLog.log(DEBUG_TAG + "QBW_QidLogin showQidSigninSuccessDlg()");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        builder.setTitle(getResources().getString(R.string.qid_signin_success));
        builder.setMessage(String.format(getResources().getString(R.string.qid_signin_success_message), mQid));

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Kept in mServerNotMatchDlg. It is not cancelable, so one of its two buttons decides what
     * happens next.
     */
    private void showServerNotMatchDlg()
    {
        DebugLog.log(DEBUG_TAG + "QBW_QidLogin showServerNotMatchDlg()");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.qid_server_not_match_qid);
        builder.setMessage(String.format(getResources().getString(R.string.qid_server_not_match_qid_message), mQid));
        builder.setCancelable(false);
        // OK reloads the login page through the stored fragment so another account can be tried;
        // the activity stays open with no result set.
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ((QBU_QidLoginFragment)mQidFragment).reloadWebView();
                    }
                });
        // Cancel gives up on this target and finishes with result code 11.
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        setResult(RESULT_CODE_TARGET_SERVER_NOT_MATCH);
                        finish();
                    }
                });
        mServerNotMatchDlg = builder.create();
        mServerNotMatchDlg.show();
    }

    /**
     * Yes reloads the login page to sign in with a different QID; No finishes without setting a
     * result here.
     */
    private void showQidExistDlg()
    {
        DebugLog.log(DEBUG_TAG + "QBW_QidLogin showExistQidDlg()");

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.qid_existed)
                .setMessage(R.string.qid_existed_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((QBU_QidLoginFragment)mQidFragment).reloadWebView();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create();
        // Only blocks dismissal by touching outside; the dialog itself is left cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    // Do something before activity finished
    protected void beforeActivityFinished() {
        // Empty hook a subclass may override; it is called on the worker thread, so UI work inside
        // it must be posted to the UI thread.
        DebugLog.log(DEBUG_TAG + "QBW_QidLogin beforeActivityFinished()");
    }

    /**
     * Linear scan of the snapshot taken before the current QID was written. mQid is non-null here
     * because the caller has already checked it.
     */
    private boolean isQidExistedInDb()
    {
        boolean ret = false;

        if(mQidInDbList.size() != 0) {
            for(int i=0; i<mQidInDbList.size(); i++) {
                if(mQid.equals(mQidInDbList.get(i))) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    //Compare target server with cloud devices list
    private boolean compareTargetServerWithCloudDeviceList()
    {
        // Fetches both device lists, scores each device against the target server, and if one is
        // similar enough rewrites that server and any other reconcilable servers from their best
        // devices. Returns true only when a match was found and stored; both fetch flags are left
        // set for the caller.
        DebugLog.log(DEBUG_TAG + "QBW_QidLogin compareTargetServerWithCloudDeviceList()");
        boolean ret = false;
        QCL_Server targetServer = getTargetServer();
        QCL_Server newTargetServer = null;
        ArrayList<CloudDeviceInfo> allCloudDeviceList = new ArrayList<>();

        // Each successful fetch adds its devices to one combined list, own devices first and then
        // shared ones, so an index into allCloudDeviceList identifies a device from either source.
        if(mVlinkController.fetchMyDeviceList(mAccessToken, mRefreshToken)) {
            mIsFetchMyDeviceList = true;

            //Update cloud devices into DB
            for(int i=0; i<mVlinkController.getMyDeviceList().size(); i++) {
                CloudDeviceInfo myDevice = mVlinkController.getMyDeviceList().get(i);
                mQidController.checkMyQnapCloudExist(myDevice);

                allCloudDeviceList.add(mVlinkController.getMyDeviceList().get(i));
            }
        }
        else {
            mIsFetchMyDeviceList = false;
        }

        if(mVlinkController.fetchSharedDeviceList(mAccessToken, mRefreshToken)) {
            mIsFetchSharedDeviceList = true;

            //Update shared devices into DB
            for(int i=0; i<mVlinkController.getSharedToMeDeviceList().size(); i++) {
                CloudDeviceInfo sharedDevice = mVlinkController.getSharedToMeDeviceList().get(i);
                mQidController.checkMyQnapCloudExist(sharedDevice);

                allCloudDeviceList.add(mVlinkController.getSharedToMeDeviceList().get(i));
            }
        }
        else {
            mIsFetchSharedDeviceList = false;
        }

        // Returns false without touching the database when both fetches fail or when they return
        // no devices at all.
        if(!mIsFetchMyDeviceList && !mIsFetchSharedDeviceList) {
            //Do nothing when the API failed
            return ret;
        }
        else {
            if(allCloudDeviceList.size() == 0) {
                //No cloud device, don't update the DB
                return ret;
            }
            else {
                // One flag per device, so devices claimed by no server can be added as new servers
                // at the end.
                Boolean[] isPickedCloudDeviceList = new Boolean[allCloudDeviceList.size()];
                Arrays.fill(isPickedCloudDeviceList, false);

                //Calculate the similar score between the target server and the cloud devices
                ArrayList<Integer> scoreList = new ArrayList<>();
                for(int i=0; i<allCloudDeviceList.size(); i++) {
                    // scoreList[i] is the score for device i; maxScoreIndex turns it into a device
                    // index, with -1 for no match.
                    scoreList.add(mQidController.calculateSimilarScore(targetServer, allCloudDeviceList.get(i)));
                }

                //Get the index of score to compare which is the index of the cloud device
                int matchIndex = mQidController.maxScoreIndex(scoreList);

                if(matchIndex > -1) {
                    //-1 means there is no similar cloud device,
                    //Also means the target server not match the QID

                    //Pick the similar cloud device to the target server
                    isPickedCloudDeviceList[matchIndex] = true;
                    // The belong type is copied onto the server. A device with any other type
                    // leaves newTargetServer null, so the target is not updated.
                    if(allCloudDeviceList.get(matchIndex).getBelongType() == 0) {
                        newTargetServer = updateSimilarCloudDeviceToServer(targetServer, allCloudDeviceList.get(matchIndex), 0);
                    }
                    else if(allCloudDeviceList.get(matchIndex).getBelongType() == 1) {
                        newTargetServer = updateSimilarCloudDeviceToServer(targetServer, allCloudDeviceList.get(matchIndex), 1);
                    }

                    if(newTargetServer != null) {
                        // updateServer is keyed by the unique ID of the server that was modified
                        // in place.
                        mServerController.updateServer(newTargetServer.getUniqueID(), newTargetServer);
                    }

                    //To avoid similar servers for a cloud device
                    ArrayList<QCL_Server> serverList = mServerController.getServerList();
                    //Compare other servers with the cloud devices
                    for(int i=0; i<serverList.size(); i++) {
                        // Only servers with no QID or this QID, and not the target itself, are
                        // rematched; servers owned by another QID are left alone.
                        if((serverList.get(i).getQid().isEmpty() ||
                                serverList.get(i).getQid().equals(mQid)) &&
                            !serverList.get(i).getUniqueID().equals(targetServer.getUniqueID())) {
                            //Reset the list
                            scoreList.clear();
                            //Calculate the similar score between the server and the cloud devices
                            for(int j=0; j<allCloudDeviceList.size(); j++) {
                                scoreList.add(mQidController.calculateSimilarScore(serverList.get(i), allCloudDeviceList.get(j)));
                            }

                            //Get the index of score to compare which is the index of the cloud device
                            matchIndex = mQidController.maxScoreIndex(scoreList);

                            if(matchIndex > -1) {
                                //-1 means there is no similar cloud device

                                //Pick the similar cloud device
                                isPickedCloudDeviceList[matchIndex] = true;
                                if(allCloudDeviceList.get(matchIndex).getBelongType() == 0) {
                                    newTargetServer = updateSimilarCloudDeviceToServer(serverList.get(i), allCloudDeviceList.get(matchIndex), 0);
                                }
                                else if(allCloudDeviceList.get(matchIndex).getBelongType() == 1) {
                                    newTargetServer = updateSimilarCloudDeviceToServer(serverList.get(i), allCloudDeviceList.get(matchIndex), 1);
                                }
                            }

                            if(newTargetServer != null) {
                                mServerController.updateServer(newTargetServer.getUniqueID(), newTargetServer);
                            }
                        }
                    }

                    //Add the cloud devices that not belong any server
                    for(int i=0; i<allCloudDeviceList.size(); i++) {
                        // Devices claimed by no server are stored as new servers; several servers
                        // can claim the same device, since a flag is only set.
                        if(!isPickedCloudDeviceList[i]) {
                            if(allCloudDeviceList.get(i).getBelongType() == 0) {
                                mServerController.newServer(copyCloudDeviceToServer(allCloudDeviceList.get(i), 0));
                            }
                            else if(allCloudDeviceList.get(i).getBelongType() == 1) {
                                mServerController.newServer(copyCloudDeviceToServer(allCloudDeviceList.get(i), 1));
                            }
                        }
                    }

                    // The full combined device list is stored under this QID after the servers are
                    // written.
                    mQidController.writeCloudDeviceIntoDB(mQid, mAccessToken, mRefreshToken, allCloudDeviceList);

                    ret = true;
                }
                else {
                    //Target server not match the QID
                    //Do nothing
                }
            }
        }

        return ret;
    }

    //Merge cloud devices list into the server list from DB
    private void mergeCloudDeviceListToServerList()
    {
        // Fetches both device lists, then rebuilds the whole stored server list: matched servers
        // are refreshed from their best device, the rest are kept as they are, and leftover
        // devices become new servers. Nothing changes if both fetches fail.
        DebugLog.log(DEBUG_TAG + "QBW_QidLogin mergeCloudDeviceListToServerList()");
        ArrayList<CloudDeviceInfo> allCloudDeviceList = new ArrayList<>();

        //Reset the list
        if(mQclServerList == null) {
            // Reused across calls, so it is cleared rather than appended to.
            mQclServerList = new ArrayList<>();
        }
        else {
            mQclServerList.clear();
        }

        // The same fetch pattern as the target comparison, including setting both flags that the
        // worker thread checks afterwards.
        if(mVlinkController.fetchMyDeviceList(mAccessToken, mRefreshToken)) {
            mIsFetchMyDeviceList = true;

            //Update cloud devices into DB
            for(int i=0; i<mVlinkController.getMyDeviceList().size(); i++) {
                CloudDeviceInfo myDevice = mVlinkController.getMyDeviceList().get(i);
                mQidController.checkMyQnapCloudExist(myDevice);

                allCloudDeviceList.add(mVlinkController.getMyDeviceList().get(i));
            }
        }
        else {
            mIsFetchMyDeviceList = false;
        }

        if(mVlinkController.fetchSharedDeviceList(mAccessToken, mRefreshToken)) {
            mIsFetchSharedDeviceList = true;

            //Update shared devices into DB
            for(int i=0; i<mVlinkController.getSharedToMeDeviceList().size(); i++) {
                CloudDeviceInfo sharedDevice = mVlinkController.getSharedToMeDeviceList().get(i);
                mQidController.checkMyQnapCloudExist(sharedDevice);

                allCloudDeviceList.add(mVlinkController.getSharedToMeDeviceList().get(i));
            }
        }
        else {
            mIsFetchSharedDeviceList = false;
        }

        if(!mIsFetchMyDeviceList && !mIsFetchSharedDeviceList) {
            //Do nothing when the API failed
        }
        else {
            // Unlike the target comparison, the device list is written even when it is empty.
            mQidController.writeCloudDeviceIntoDB(mQid, mAccessToken, mRefreshToken, allCloudDeviceList);

            //Delete all servers from DB
            ArrayList<QCL_Server> serverList = mServerController.getServerList();
            // Every stored server is deleted, but serverList still holds them in memory and is the
            // source for the rebuild below.
            for(int i=0; i<serverList.size(); i++) {
                mServerController.deleteServer(serverList.get(i).getUniqueID());
            }

            // With no devices, the old list is written back unchanged. With no stored servers,
            // each device becomes a new server.
            if(allCloudDeviceList.size() == 0) {
                //No cloud device, just get the servers from DB
                mQclServerList = serverList;
            }
            else {
                if(serverList.size() == 0) {
                    //No server, just get all cloud devices
                    for(int i=0; i<allCloudDeviceList.size(); i++) {
                        if(allCloudDeviceList.get(i).getBelongType() == 0) {
                            mQclServerList.add(copyCloudDeviceToServer(allCloudDeviceList.get(i), 0));
                        }
                        else if(allCloudDeviceList.get(i).getBelongType() == 1) {
                            mQclServerList.add(copyCloudDeviceToServer(allCloudDeviceList.get(i), 1));
                        }
                    }
                }
                else {
                    // Tracks which devices were matched to a stored server, as in the target
                    // comparison.
                    Boolean[] isPickedCloudDeviceList = new Boolean[allCloudDeviceList.size()];
                    Arrays.fill(isPickedCloudDeviceList, false);

                    //Calculate the similar score between the servers and the cloud devices
                    ArrayList<Integer> scoreList = new ArrayList<>();

                    for(int i=0; i<serverList.size(); i++) {
                        // Servers owned by another QID are never rescored and go back into the
                        // list untouched.
                        if(serverList.get(i).getQid().isEmpty() ||
                                serverList.get(i).getQid().equals(mQid)) {
                            //Reset the list
                            scoreList.clear();
                            //Calculate the similar score between the server and the cloud devices
                            for(int j=0; j<allCloudDeviceList.size(); j++) {
                                scoreList.add(mQidController.calculateSimilarScore(serverList.get(i), allCloudDeviceList.get(j)));
                            }

                            //Get the index of score to compare which is the index of the cloud device
                            int matchIndex = mQidController.maxScoreIndex(scoreList);

                            if(matchIndex > -1) {
                                //-1 means there is no similar cloud device to the server

                                //Pick the similar cloud device
                                isPickedCloudDeviceList[matchIndex] = true;
                                if(allCloudDeviceList.get(matchIndex).getBelongType() == 0) {
                                    // updateSimilarCloudDeviceToServer modifies the stored server
                                    // object and returns it, so its unique ID and name are kept. A
                                    // belong type other than 0 or 1 drops this server from the
                                    // rebuilt list.
                                    mQclServerList.add(updateSimilarCloudDeviceToServer(serverList.get(i), allCloudDeviceList.get(matchIndex), 0));
                                }
                                else if(allCloudDeviceList.get(matchIndex).getBelongType() == 1) {
                                    mQclServerList.add(updateSimilarCloudDeviceToServer(serverList.get(i), allCloudDeviceList.get(matchIndex), 1));
                                }
                            }
                            else {
                                //No similar cloud device, directly use the server from DB
                                mQclServerList.add(serverList.get(i));
                            }
                        }
                        else {
                            //Directly use the server from DB
                            mQclServerList.add(serverList.get(i));
                        }
                    }

                    //Add the cloud devices that not belong any server
                    for(int i=0; i<allCloudDeviceList.size(); i++) {
                        // Unmatched devices are appended after all the servers, so they come last
                        // in mQclServerList.
                        if(!isPickedCloudDeviceList[i]) {
                            if(allCloudDeviceList.get(i).getBelongType() == 0) {
                                mQclServerList.add(copyCloudDeviceToServer(allCloudDeviceList.get(i), 0));
                            }
                            else if(allCloudDeviceList.get(i).getBelongType() == 1) {
                                mQclServerList.add(copyCloudDeviceToServer(allCloudDeviceList.get(i), 1));
                            }
                        }
                    }
                }
            }

            //Write list into DB
            for(int i=mQclServerList.size()-1; i>=0; i--) {
                // Inserted from the last entry to the first, so the unmatched devices are written
                // before the servers they followed in the list.
                mServerController.newServer(mQclServerList.get(i));
            }
        }
    }

    //Create server by the similar cloud device
    private QCL_Server copyCloudDeviceToServer(CloudDeviceInfo device, int deviceBelongType)
    {
        // Builds a new server from a cloud device, using the device name for both name and host;
        // returns null for a null device. Shares the current QID and tokens.
        QCL_Server targetServer = null;

        if(device != null) {
            targetServer = new QCL_Server();

            targetServer.setName(device.getDeviceName());
            targetServer.setHost(device.getDeviceName());
            targetServer.setModelName(device.getModelName());
            targetServer.setDisplayModelName(device.getDisplayModelName());
            targetServer.setMAC0(device.getMac0());
            // The device's cloud address is used when present. Otherwise it is built from the
            // device name plus a domain that depends on site type 2 or 3; any other site type, or
            // an empty name, leaves the field unset.
            if (null==device.getMyQNAPcloudAddress() || device.getMyQNAPcloudAddress().equals("")) {
                if (null==device.getDeviceName() || device.getDeviceName().equals("")) {
                    //Do nothing
                }
                else {
                    if(VlinkController1_1.mCloudServerSiteType==2)
                    {
                        targetServer.setMycloudnas(device.getDeviceName() + ".alpha-myqnapcloud.com");
                    }
                    else if(VlinkController1_1.mCloudServerSiteType==3)
                    {
                        targetServer.setMycloudnas(device.getDeviceName() + ".myqnapcloud.com");
                    }
                }
            }
            else
            {
                targetServer.setMycloudnas(device.getMyQNAPcloudAddress());
            }
            // The current QID and tokens are attached so the server is tied to this sign-in.
            targetServer.setQid(mQid);
            targetServer.setDeviceId(device.getDeviceId());
            targetServer.setCloudDeviceBelongType(deviceBelongType);
            targetServer.setAccessToken(mAccessToken);
            targetServer.setRefreshToken(mRefreshToken);
            targetServer.setInternalHttpPort(device.getInternalPort());
            targetServer.setInternalHttpsPort(device.getInternalSslPort());
            targetServer.setExternalHttpPort(device.getExternalPort());
            targetServer.setExternalHttpsPort(device.getExternalSslPort());

            String localIPString = "";
            for (int i = 0; i < device.getLanIpV4List().size(); i++) {
                if(i == device.getLanIpV4List().size()-1) {
                    localIPString += device.getLanIpV4List().get(i);
                }
                else{
                    localIPString += device.getLanIpV4List().get(i) + ";";
                }
            }
            targetServer.setLocalIPstring(localIPString);

            // setExternalIP is called once for each WAN address, in list order.
            for (int i = 0; i < device.getWanIpV4List().size(); i++) {
                targetServer.setExternalIP(device.getWanIpV4List().get(i));
            }
        }

        return targetServer;
    }

    //Update the similar cloud device to the server
    private QCL_Server updateSimilarCloudDeviceToServer(QCL_Server server, CloudDeviceInfo device, int deviceBelongType)
    {
        // Copies the device's cloud fields onto the given server and returns that same object,
        // leaving its name and host as they were; returns null when the device is null.
        QCL_Server ret = null;

        if(device != null) {
            // No copy is made, so the caller's server, and any list holding it, sees these
            // changes.
            ret = server;

            ret.setModelName(device.getModelName());
            ret.setDisplayModelName(device.getDisplayModelName());
            ret.setMAC0(device.getMac0());
            // The same address rule as copyCloudDeviceToServer: the device address if set, else
            // the device name with a domain for site type 2 or 3.
            if (null==device.getMyQNAPcloudAddress() || device.getMyQNAPcloudAddress().equals("")) {
                if (null==device.getDeviceName() || device.getDeviceName().equals("")) {
                    //Do nothing
                }
                else {
                    if(VlinkController1_1.mCloudServerSiteType==2)
                    {
                        ret.setMycloudnas(device.getDeviceName() + ".alpha-myqnapcloud.com");
                    }
                    else if(VlinkController1_1.mCloudServerSiteType==3)
                    {
                        ret.setMycloudnas(device.getDeviceName() + ".myqnapcloud.com");
                    }
                }
            }
            else
            {
                ret.setMycloudnas(device.getMyQNAPcloudAddress());
            }
            ret.setQid(mQid);
            ret.setDeviceId(device.getDeviceId());
            ret.setCloudDeviceBelongType(deviceBelongType);
            ret.setAccessToken(mAccessToken);
            ret.setRefreshToken(mRefreshToken);
            ret.setInternalHttpPort(device.getInternalPort());
            ret.setInternalHttpsPort(device.getInternalSslPort());
            ret.setExternalHttpPort(device.getExternalPort());
            ret.setExternalHttpsPort(device.getExternalSslPort());

            // The LAN join is the same as when copying a device: semicolon-separated, with no
            // separator after the last address.
            String localIPString = "";
            for (int i = 0; i < device.getLanIpV4List().size(); i++) {
                if(i == device.getLanIpV4List().size()-1) {
                    localIPString += device.getLanIpV4List().get(i);
                }
                else{
                    localIPString += device.getLanIpV4List().get(i) + ";";
                }
            }
            ret.setLocalIPstring(localIPString);

            for (int i = 0; i < device.getWanIpV4List().size(); i++) {
                ret.setExternalIP(device.getWanIpV4List().get(i));
            }
        }

        return ret;
    }
}
