/*
 * Checks the selected server for an installed package named OceanKTVConsole and reports the
 * outcome as the Activity result. onCreate shows a progress layout and sends a package-list
 * request, whose delegate parses the XML reply into QpkgListResponse and finishes with RESULT_OK
 * when the package is listed. A non-200 status, a cancelled call, a parse failure or a list
 * without the package instead shows the not-installed message in an inline popup and an alert
 * dialog, and either button finishes with RESULT_CANCELED. Host and port for every URL come from
 * CommonResource.selectedSession, which must be set before launch.
 */
package com.zendavel.mobile.oceanktv.utils.installcheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendavel.logger.Logger;
import com.zendavel.mobile.login.common.CommonResource;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.debug.DebugLog;

import network.mobile.qnap.com.networklibrary.ApiCallAsyncTask;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import java.net.HttpURLConnection;

public class QPKGInstallCheck extends Activity
{

    /**
     * Fixed file-manager path for the volume request; the query string is part of the constant, so
     * getNasVolumeAPIUrl only prepends scheme, host and port.
     */
    private static final String NAS_FILE_STATION_APIPATH = "/cgi-bin/filemanager/utilRequest.cgi?func=get_tree&hidden_file=1&is_iso=0&node=vol_root";
    private static final String APIPATH = "/cgi-bin/application";
    private static final String APIAPPREQUEST = "/appRequest.cgi?";
    /**
     * Set in onCreate from getBaseContext; used for the requests and for string lookups.
     */
    private Context context;
    /**
     * Session server whose isSSL flag picks the scheme in both URL builders.
     */
    private Server mServer;



    /**
     * Handles the package-list reply. A non-200 status or a reply that fails to parse shows the
     * not-installed UI.
     */
    private ApiCallAsyncTask.ApiCallAsyncTaskDelegate mQpkgInstallCheckApiCallAsyncTaskDelegate = new ApiCallAsyncTask.ApiCallAsyncTaskDelegate()
    {
        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel)
        {
            if (apiResponseModel.getStatusCode() == HttpURLConnection.HTTP_OK)
            {
                Serializer serializer = new Persister();

                QpkgListResponse qpkgItemResponse = null;

                try
                {
                    // A parse failure is only printed; the null checks below then show the
                    // not-installed UI.
                    qpkgItemResponse = serializer.read(QpkgListResponse.class, apiResponseModel.getResponseData());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (qpkgItemResponse != null && qpkgItemResponse.getFunc() != null && qpkgItemResponse.getFunc().getOwnContent() != null &&
                        qpkgItemResponse.getFunc().getOwnContent().getList() != null)
                {
                    boolean isInstalled = false;
                    boolean isStationEnabled = false;

                    // Names match case-insensitively, so oceanktvconsole also counts. The loop
                    // does not stop at a match, and each matching entry calls onInstalled again.
                    for (QpkgListResponse.Func.OwnContent.QItem qItem : qpkgItemResponse.getFunc().getOwnContent().getList())
                    {
                        if (qItem.getName().equalsIgnoreCase("OceanKTVConsole"))
                        {
                            isStationEnabled = qItem.getAttr().isEnable();
                            isInstalled = true;
                            // The stored version_code is replaced only by a non-empty version, so
                            // a blank or missing one keeps whatever was saved earlier.
                            if (qItem.getAttr().getVersion() != null && !qItem.getAttr().getVersion().isEmpty())
                            {
                                AppPreferences.getAppPreferences(QPKGInstallCheck.this).putString("version_code", qItem.getAttr().getVersion());
                                Logger.debug("QPKGInstallCheck", "Version code = " + qItem.getAttr().getVersion());
                            }
                            onInstalled();
                        }
                    }

                    // An empty list, or one without the package, reaches here and shows the same
                    // UI as onNotInstalled.
                    if (!isInstalled)
                    {
                        showQPKGNotInstalledDialog();
                    }
                }
                else
                {
                    // Reached when the parse failed or the reply lacks func, ownContent or the
                    // list.
                    onNotInstalled();
                }
            }
            else
            {
                onNotInstalled();
            }
        }

        @Override
        public void onApiCancelled()
        {
            onNotInstalled();
        }
    };
    private int mDownloadPercent = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_dialog);

        // Requests below use this base context rather than the Activity.
        context = getBaseContext();


        // Reads the server from the shared session, so a session must be selected before this
        // Activity starts; a null session throws here.
        mServer = CommonResource.selectedSession.getServer();
        // The progress layout stays shown until a reply replaces it with the popup or the Activity
        // finishes.
        findViewById(R.id.ll_layout_progress).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_layout_pop).setVisibility(View.GONE);

        checkQPKG();
    }

    /**
     * RESULT_OK tells the caller the package is present.
     */
    void onInstalled()
    {
        setResult(Activity.RESULT_OK);
        finish();
    }

    void onNotInstalled()
    {
        showQPKGNotInstalledDialog();
    }

    /**
     * Mixes two sources: the scheme comes from the passed server, while host and port come from
     * the global session.
     */
    public static String getNasVolumeAPIUrl(Server mServer)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(mServer.isSSL() ? "https://" : "http://");
        builder.append(CommonResource.selectedSession.getServerHost());
        builder.append(":").append(CommonResource.selectedSession.getPortInt());
        builder.append(NAS_FILE_STATION_APIPATH);

        return builder.toString();
    }

    public static String getHostUrl(Server mServer)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(mServer.isSSL() ? "https://" : "http://");
        builder.append(CommonResource.selectedSession.getServerHost());
        builder.append(":").append(CommonResource.selectedSession.getPortInt());
        builder.append(APIPATH).append(APIAPPREQUEST);

        return builder.toString();
    }

    private ApiCallAsyncTask.ApiCallAsyncTaskDelegate mNASVolumeApiCallAsyncTaskDelegate = new ApiCallAsyncTask.ApiCallAsyncTaskDelegate()
    {
        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel)
        {
            // Only a 200 reply leads on to the package-list request; the volume reply body is not
            // read.
            if (apiResponseModel.getStatusCode() == HttpURLConnection.HTTP_OK)
            {
                checkQPKGInstallOrNot();
            }
        }

        @Override
        public void onApiCancelled()
        {
            onNotInstalled();
        }
    };

    /**
     * Sends the volume request through mNASVolumeApiCallAsyncTaskDelegate, which goes on to
     * checkQPKGInstallOrNot on success.
     */
    private void fetchNASVolumeInfo()
    {

        ApiModelForRequest apiModelForRequest = ApiModelForRequest.getInstance();
        AbstractApiModel abstractApiModel = apiModelForRequest.getNASVolumeCheckApiCallModel(getNasVolumeAPIUrl(mServer));
        new ApiCallAsyncTask(context, abstractApiModel, mNASVolumeApiCallAsyncTaskDelegate).setProgressBarMessage(null).executeTask();
    }


    /**
     * Entry point from onCreate; it goes straight to the package-list request without the volume
     * request.
     */
    public void checkQPKG()
    {
        checkQPKGInstallOrNot();
    }

    /**
     * Each call starts a new async request, and its reply arrives in
     * mQpkgInstallCheckApiCallAsyncTaskDelegate.
     */
    private void checkQPKGInstallOrNot()
    {
        ApiModelForRequest apiModelForRequest = ApiModelForRequest.getInstance();
        AbstractApiModel abstractApiModel = apiModelForRequest.getQPKGInstallCheckApiCallModel(getHostUrl(mServer));

        new ApiCallAsyncTask(context, abstractApiModel, mQpkgInstallCheckApiCallAsyncTaskDelegate).setProgressBarMessage(null).executeTask();
    }

    /**
     * Shows the not-installed message twice: in a modal alert and in the inline popup that
     * replaces the progress layout. Both buttons finish with RESULT_CANCELED, so whichever is
     * pressed first ends the Activity.
     */
    private void showQPKGNotInstalledDialog()
    {
        showQPKGInstallAlertDialog(context, context.getString(R.string.error_ocean_ktv_server_not_installed));

        findViewById(R.id.ll_layout_progress).setVisibility(View.GONE);
        findViewById(R.id.ll_layout_pop).setVisibility(View.VISIBLE);
        TextView txt_popup = (TextView) findViewById(R.id.txt_popup);
        txt_popup.setText(context.getString(R.string.error_ocean_ktv_server_not_installed));

        Button button = (Button) findViewById(R.id.btn_popup);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    public void showQPKGInstallAlertDialog(Context ct, String title)
    {
        final Context cxt = ct;
        final String t = title;

        try
        {

            // A null context skips the dialog; the inline popup set up by the caller still
            // appears.
            if (cxt != null)
            {
                // The dialog is built inside runOnUiThread, so this method can be called from any
                // thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Context calledCxt = cxt.getApplicationContext();

                        if (calledCxt != null)
                        {


                            // The builder uses the Activity so the dialog has a window token.
                            AlertDialog.Builder builder = new AlertDialog.Builder(QPKGInstallCheck.this);
                            // Neither the back button nor a touch outside closes it, so only OK
                            // does.
                            builder.setCancelable(false);
                            builder.setMessage(t);
                            builder.setTitle(null);
                            builder.setPositiveButton(calledCxt.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which)
                                {
                                    dialog.dismiss();
                                    // Pressing OK finishes the Activity, as the inline popup
                                    // button does.
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            });

                            final AlertDialog alertDialog = builder.create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        }

                    }
                });
            }
        }
        catch (Exception e)
        {
            // Exceptions thrown while the dialog is posted are logged through DebugLog and not
            // rethrown.
            DebugLog.log(e);
        }
    }
}
