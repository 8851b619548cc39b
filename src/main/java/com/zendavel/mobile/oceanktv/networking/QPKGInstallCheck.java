/*
 * Decides, after a NAS login, whether the OceanKTVConsole package on the server is installed and
 * enabled, and opens LandingActivity when it is. checkQPKG starts a chain of QPKGApiCallAsyncTask
 * calls that show no progress dialog: a JSON volume list request, then, if any volume came back,
 * an XML package list request. The package-list delegate stores the package version in preferences
 * and then shows an install dialog listing the fetched volumes, shows a not-enabled dialog, or
 * moves on. A separate delegate polls the install status and updates a horizontal ProgressDialog
 * until the download reaches 100 percent.
 */
package com.zendavel.mobile.oceanktv.networking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendavel.common.debug.DebugToast;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.util.DialogManager;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;
import com.zendavel.mobile.oceanktv.oceanktv.LandingActivity;
import com.zendavel.mobile.oceanktv.utils.Constants;
import com.zendavel.mobile.oceanktv.utils.installcheck.InstallStatusResponse;
import com.zendavel.mobile.oceanktv.utils.installcheck.NASVolume;
import com.zendavel.mobile.oceanktv.utils.installcheck.QpkgListResponse;
import com.zendavel.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import network.mobile.qnap.com.networklibrary.ApiResponseModel;

public class QPKGInstallCheck {
    private Activity mActivity;
    private static final String TAG = "QPKGInstallCheck";
    private Server mServer;
    private ProgressDialog mProgressDialog;
    /**
     * Volume picked in the not-installed dialog, copied from DialogManager's static selection when
     * a button there is clicked.
     */
    private NASVolume mSelectedVol;
    /**
     * Filled by the volume request and reused as the choices in the not-installed dialog; it is
     * only assigned when that request returns Constants.STATUS_CODE.
     */
    private ArrayList<NASVolume> mVolumeRows;
    /**
     * Passed through to LandingActivity as the from_notification extra.
     */
    private boolean isFromNotification;
    /**
     * Handles the package list. Responses with another status code, XML that fails to parse, or a
     * missing func, own content or list are dropped with no dialog and no navigation.
     */
    private final ApiCallAsyncTaskDelegate mQpkgInstallCheckApiCallAsyncTaskDelegate = new ApiCallAsyncTaskDelegate() {
        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            if (apiResponseModel.getStatusCode() == Constants.STATUS_CODE) {
                Serializer serializer = new Persister();
                QpkgListResponse qpkgItemResponse = null;
                try {
                    qpkgItemResponse = serializer.read(QpkgListResponse.class, apiResponseModel.getResponseData());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (qpkgItemResponse != null) {
                    if (qpkgItemResponse.getFunc() != null && qpkgItemResponse.getFunc().getOwnContent() != null) {
                        if (qpkgItemResponse.getFunc().getOwnContent().getList() != null) {
                            boolean isInstalled = false;
                            boolean isDJ2StationEnabled = false;
                            // Every item is scanned, so if the name matched more than once, the
                            // last match would decide the enabled flag and the stored version.
                            for (QpkgListResponse.Func.OwnContent.QItem qItem : qpkgItemResponse.getFunc().getOwnContent().getList()) {
                                // The match ignores case, and it calls getName() on each item, so
                                // every item needs a non-null name.
                                if (qItem.getName().equalsIgnoreCase("OceanKTVConsole")) {
                                    isDJ2StationEnabled = qItem.getAttr().isEnable();
                                    isInstalled = true;
                                    // The version LandingActivity.checkAppVersion reads.
                                    if (qItem.getAttr().getVersion() != null && !qItem.getAttr().getVersion().isEmpty()) {
                                        AppPreferences.getAppPreferences(mActivity).putString("version_code", qItem.getAttr().getVersion());
                                    }
                                }
                            }

                            // The checks run in order: not installed wins over not enabled, and
                            // navigation happens only when both pass. For example, an item that is
                            // present but has enable false leads to the not-enabled dialog.
                            if (!isInstalled) {
                                Logger.debug(TAG, "isInstalled:" + isInstalled);
                                showQPKGNotInstalledDialog();
                            } else if (!isDJ2StationEnabled) {
                                Logger.debug(TAG, "isDJ2StationEnabled:" + isDJ2StationEnabled);
                                showQPKGNotEnabledDialog();
                            } else {
                                navigateToMainActivity();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onApiCancelled() {

        }
    };
    /**
     * Last reported download percentage, kept across polls so that a response without func or own
     * content leaves the bar where it was.
     */
    private int mDownloadPercent = 0;
    private final ApiCallAsyncTaskDelegate mQpkgInstallStatusApiCallAsyncTaskDelegate = new ApiCallAsyncTaskDelegate() {
        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            if (apiResponseModel.getStatusCode() == Constants.STATUS_CODE) {
                Serializer serializer = new Persister();
                InstallStatusResponse installStatusResponse = null;
                try {
                    installStatusResponse = serializer.read(InstallStatusResponse.class, apiResponseModel.getResponseData());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (installStatusResponse != null) {

                    // Only an authenticated status of 1 updates the bar or continues polling.
                    if (installStatusResponse.getAuthPassed() == 1) {
                        // For example, if the first poll reads 40 and the next has no own content,
                        // mDownloadPercent stays 40 and the poll repeats.
                        mDownloadPercent = installStatusResponse.getFunc() != null ?
                                installStatusResponse.getFunc().getOwnContent() != null ?
                                        installStatusResponse.getFunc().getOwnContent().getDownloadPercent()
                                        : mDownloadPercent : mDownloadPercent;

                        mProgressDialog.setProgress(mDownloadPercent);
                        // keep polling until the download is complete
                        if (mDownloadPercent < 100) {
                            fetchInstallStatus();
                        } else {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onApiCancelled() {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    };
    /**
     * Parses the body as a JSON array of NASVolume using Gson. Any exception in parsing or in the
     * empty check is caught and stops the chain.
     */
    private final ApiCallAsyncTaskDelegate mNASVolumeApiCallAsyncTaskDelegate = new ApiCallAsyncTaskDelegate() {
        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            if (apiResponseModel.getStatusCode() == Constants.STATUS_CODE) {
                Gson gson = new Gson();
                try {
                    mVolumeRows = gson.fromJson(apiResponseModel.getResponseData(), new TypeToken<List<NASVolume>>() {
                    }.getType());
                    // The package check runs only when at least one volume exists, because the
                    // not-installed dialog needs these volumes as its choices.
                    if (!mVolumeRows.isEmpty()) {
                        checkQPKGInstallOrNot();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onApiCancelled() {

        }
    };

    /**
     * Stores the activity that navigation later finishes; nothing is requested until checkQPKG is
     * called.
     */
    public QPKGInstallCheck(Activity activity, Server server, boolean isFromNotification) {
        this.mActivity = activity;
        this.mServer = server;
        this.isFromNotification = isFromNotification;
    }

    private void fetchNASVolumeInfo() {
        ApiModelForRequest apiModelForRequest = ApiModelForRequest.getInstance();
        // The URLs come from the utility class of the same name in utils.installcheck, built from
        // the logged-in Server.
        AbstractApiModel abstractApiModel = apiModelForRequest.getNASVolumeCheckApiCallModel(com.zendavel.mobile.oceanktv.utils.installcheck.QPKGInstallCheck.getNasVolumeAPIUrl(mServer));

        // Null title and message mean this task shows no progress dialog and cannot be cancelled
        // by dismissal.
        QPKGApiCallAsyncTask apiCallAsyncTask = new QPKGApiCallAsyncTask(mNASVolumeApiCallAsyncTaskDelegate, abstractApiModel, mActivity, null, null, false);
        apiCallAsyncTask.execute();
    }

    /**
     * Entry point. Every later step happens asynchronously in the delegates above.
     */
    public void checkQPKG() {
        fetchNASVolumeInfo();
    }

    private void checkQPKGInstallOrNot() {
        ApiModelForRequest apiModelForRequest = ApiModelForRequest.getInstance();
        AbstractApiModel abstractApiModel = apiModelForRequest.getQPKGInstallCheckApiCallModel(com.zendavel.mobile.oceanktv.utils.installcheck.QPKGInstallCheck.getHostUrl(mServer));

        QPKGApiCallAsyncTask apiCallAsyncTask = new QPKGApiCallAsyncTask(mQpkgInstallCheckApiCallAsyncTaskDelegate, abstractApiModel, mActivity, null, null, false);
        apiCallAsyncTask.execute();
    }

    private void fetchInstallStatus() {
        ApiModelForRequest apiModelForRequest = ApiModelForRequest.getInstance();
        AbstractApiModel abstractApiModel = apiModelForRequest.getInstallStatusApiCallModel(com.zendavel.mobile.oceanktv.utils.installcheck.QPKGInstallCheck.getHostUrl(mServer));

        QPKGApiCallAsyncTask apiCallAsyncTask = new QPKGApiCallAsyncTask(mQpkgInstallStatusApiCallAsyncTaskDelegate, abstractApiModel, mActivity, null, null, false);
        apiCallAsyncTask.execute();
    }

    /**
     * CLEAR_TOP plus finish() leaves LandingActivity in place of this activity, and the action
     * string and last_activity extra tell it where the user came from. Putting Server into the
     * extras compiles only because Server is Serializable or Parcelable.
     */
    public void navigateToMainActivity() {
        final Intent goToNextActivity = new Intent();
        goToNextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        goToNextActivity.setClass(mActivity, LandingActivity.class);
        goToNextActivity.setAction("qnap.mobile.oceanktv.action.after.installcheck");
        goToNextActivity.putExtra("last_activity", "nas_login_activity");
        goToNextActivity.putExtra("server", mServer);
        goToNextActivity.putExtra("from_notification", isFromNotification);
        mActivity.startActivity(goToNextActivity);
        // The login toast is shown only when debug toasts are disabled.
        if (!DebugToast.getEnable()) {
            Toast.makeText(mActivity, mActivity.getString(R.string.loginOK),
                    Toast.LENGTH_SHORT).show();
        }
        mActivity.finish();

    }

    private void showQPKGNotInstalledDialog() {
        DialogManager.showQPKGInstallAlertDialog(mActivity, mActivity.getString(R.string.oceanktv_station_not_installed_msg), R.layout.qpkg_install_alert_dialog, mVolumeRows, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads DialogManager's static selected item at click time rather than anything
                // passed to this listener.
                mSelectedVol = DialogManager.mVolueSelectedItem;
            }
        });
    }

    private void showQPKGNotEnabledDialog() {
        // The button listener does nothing; the dialog only informs the user.
        DialogManager.showAlertDialogWithSingleButton(mActivity, mActivity.getString(R.string.oceanktv_station_is_not_enabled_msg), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * A horizontal bar with max 100 lets mDownloadPercent map straight to its progress. It cannot
     * be cancelled, so it closes only when polling reaches 100 or a poll reports cancellation; the
     * first poll starts right after it is shown.
     */
    private void showQPKGInstallStatusDialog() {
        if (mActivity != null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMax(100);
            mProgressDialog.show();
            fetchInstallStatus();
        }
    }
}
