/*
 * Runs one API request described by an AbstractApiModel on a background thread and hands the
 * resulting ApiResponseModel to an ApiCallAsyncTaskDelegate on the UI thread. onPreExecute shows a
 * ProgressDialog only when a message is set. doInBackground checks connectivity and turns the
 * offline, 504 and thrown-exception cases into error response models. onPostExecute either shows
 * an alert for a 504 or calls the delegate. Dismissing the dialog before the result arrives sets a
 * shared flag and asks the APIClient to disconnect, so onPostExecute then reports onApiCancelled
 * instead of a result.
 */
package com.zendavel.mobile.oceanktv.networking;

import network.mobile.qnap.com.networklibrary.APIClient;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.models.MessageModel;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.mobile.oceanktv.utils.AppConstants;
import com.zendavel.mobile.oceanktv.utils.CommonUtils;
import com.zendavel.mobile.oceanktv.utils.NetworkUtils;


import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class QPKGApiCallAsyncTask extends AsyncTask<Void, Void, ApiResponseModel> implements AppConstants {
    private Context context;
    private Activity activity;
    private AbstractApiModel requestModel;
    private ProgressDialog progressDialog;
    private ApiCallAsyncTaskDelegate delegate;
    private String progressBarTitle;
    private String progressBarMsg;
    private APIClient javaAPICall;
    private boolean isProgressBarCancellable;
    /**
     * Set by the dismiss listener only while the request is still running; once set, onPostExecute
     * calls onApiCancelled instead of apiCallResult.
     */
    private boolean isDismmissed;
    /**
     * Set at the very start of onPostExecute so the dialog dismissals that method performs are not
     * mistaken for the user cancelling.
     */
    private boolean isPostExceuted;


    /**
     * Activity-only setup leaves the request model and delegate null, so setApiModel and
     * setApiCallAsyncTaskDelegate must be called before executing; the defaults give an untitled,
     * non-cancellable Loading... dialog.
     */
    public QPKGApiCallAsyncTask(Activity targetActivity) {
        this.context = targetActivity;
        this.activity = targetActivity;
        this.progressBarTitle = "";
        this.progressBarMsg = "Loading...";
        this.isProgressBarCancellable = false;
        this.javaAPICall = new APIClient();
    }

    public void setProgressBarTitle(String title) {
        this.progressBarTitle = title;
    }

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException
     * here. A null progrssBarMsg means no progress dialog at all, and cancellability keeps its
     * false default.
     */
    public QPKGApiCallAsyncTask(ApiCallAsyncTaskDelegate delegate, AbstractApiModel requestModel, Context activityContext, String progrssBarTitle, String progrssBarMsg, boolean isCustomProgress) {
        this.delegate = delegate;
        this.requestModel = requestModel;
        this.context = activityContext;
        this.activity = (Activity) activityContext;
        this.progressBarTitle = progrssBarTitle;
        this.progressBarMsg = progrssBarMsg;
        this.javaAPICall = new APIClient();
    }

    public void setProgressBarMessage(String message) {
        this.progressBarMsg = message;
    }

    public void setProgressBarCancellable(boolean cancelable) {
        this.isProgressBarCancellable = cancelable;
    }

    public void setApiModel(AbstractApiModel requestModel) {
        this.requestModel = requestModel;
    }

    public void setApiCallAsyncTaskDelegate(ApiCallAsyncTaskDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A null message suppresses the dialog, and with no dialog the dismiss listener can never
        // mark the task as cancelled.
        if (progressBarMsg != null) {
            progressDialog = new ProgressDialog(this.activity);
            if (progressBarTitle != null) {
                progressDialog.setTitle(progressBarTitle);
            }
            progressDialog.setMessage(progressBarMsg);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(isProgressBarCancellable);
            // Any dismissal that happens before onPostExecute runs aborts the connection through
            // this listener.
            progressDialog.setOnDismissListener(new QPKGApiCallAsyncTask.ProgressBarOnDismissListener());
            progressDialog.show();
        }
    }

    @Override
    protected ApiResponseModel doInBackground(Void... params) {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
        ApiResponseModel responceModel;
        // When offline, no request is sent and the returned model carries the no-network message.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            responceModel = CommonUtils.getErrorReponceModel(activity.getString(R.string.str_no_network));
        } else {
            responceModel = new ApiResponseModel();
            try {
                // Connection failures and timeouts all map to 504 so onPostExecute shows the
                // server message.
                try {
                    responceModel = javaAPICall.requestApi(requestModel);
                    // APIClient reports any IOException (no connection, timeout) as 504 without a body.
                    if (responceModel.getStatusCode() == 504) {
                        // Replaces the bodiless 504 with a model built from the timeout string
                        // while keeping status 504, which routes onPostExecute to its alert branch
                        // rather than to the delegate.
                        responceModel = CommonUtils.getErrorReponceModel(activity.getString(R.string.timeout), 504);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    responceModel = CommonUtils.getErrorReponceModel(activity.getString(R.string.str_network_error));
                }
            } catch (Throwable e) {
                // anything else is ignored and the last response model is returned
            }
        }
        return responceModel;
    }

    @Override
    protected void onPostExecute(ApiResponseModel apiResponseModel) {
        isPostExceuted = true;
        // On a 504 the body is parsed as an XML MessageModel and its message is shown. The
        // delegate is not called, so callers receive neither apiCallResult nor onApiCancelled for
        // a timeout.
        if (apiResponseModel.getStatusCode() == 504) {
            Serializer serializer = new Persister();
            MessageModel messageModel = null;
            try {
                messageModel = serializer.read(MessageModel.class, apiResponseModel.getResponseData());

            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the body does not parse, no alert appears, but the dialog below is still
            // dismissed.
            if (messageModel != null)
                AlertMessage.showAlert(activity, null, messageModel.getMessage(), true);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } else {
            // In each pair the second condition only relaxes the Activity check to a non-null
            // context, so the same callback is reached whenever the delegate and context are set.
            if (isDismmissed) {
                if (delegate != null && activity != null && !activity.isFinishing())
                    delegate.onApiCancelled();
                else {
                    if (delegate != null && context != null)
                        delegate.onApiCancelled();
                }
            } else {
                if (delegate != null && activity != null && !activity.isFinishing())
                    delegate.apiCallResult(apiResponseModel);
                else {
                    if (delegate != null && context != null)
                        delegate.apiCallResult(apiResponseModel);
                }

                // Dismissed only after the delegate has run; isPostExceuted is already true, so
                // the listener ignores this dismissal.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }


    }

    @Override
    protected void onCancelled() {
        // A cancelled task skips onPostExecute, so the dialog is closed here; the listener then
        // still sees isPostExceuted as false and also requests disconnection.
        if (progressDialog != null) {
            progressDialog.dismiss();

        }
        super.onCancelled();
    }

    /**
     * The argument is ignored and the task runs itself. Up to API 12 it uses plain execute; later
     * versions use THREAD_POOL_EXECUTOR, so several tasks can run in parallel instead of queuing
     * on the default serial executor.
     */
    public void execute(AsyncTask<Void, Void, ApiResponseModel> asyncTask) {

        if (Build.VERSION.SDK_INT <= 12) {
            this.execute();
        } else {
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Shares the isPostExceuted and isDismmissed flags with the task. Dialog callbacks and
     * onPostExecute both run on the UI thread, so the two never interleave.
     */
    private class ProgressBarOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!isPostExceuted) {
                isDismmissed = true;
                javaAPICall.requestDisconnection();
            }
        }
    }
}
