/*
 * Runs one APIClient request off the main thread and hands the ApiResponseModel to an
 * ApiCallAsyncTaskDelegate on the main thread. onPreExecute builds a ProgressDialog when there is
 * an Activity. doInBackground checks connectivity, sends the request and turns a 504 into a
 * timeout error model. onPostExecute then either shows an alert for 504 or forwards the result to
 * the delegate, and dismisses the dialog. The dismiss listener and onPostExecute share
 * isPostExceuted and isDismmissed, so a dismissal before the result arrives disconnects the client
 * and reports a cancellation instead of the result.
 */
package com.zendavel.mobile.oceanktv.networking;

import network.mobile.qnap.com.networklibrary.APIClient;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.models.MessageModel;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.mobile.oceanktv.utils.AppConstants;
import com.zendavel.mobile.oceanktv.utils.CommonUtils;
import com.zendavel.mobile.oceanktv.utils.CustomProgress;
import com.zendavel.mobile.oceanktv.utils.NetworkUtils;



/**
 * Implements CustomProgress.LoginCancelClick so that a custom progress view can cancel this task
 * through onCancelLogin.
 */
public class ApiCallAsyncTask extends AsyncTask<Void, Void, ApiResponseModel> implements AppConstants, CustomProgress.LoginCancelClick {

    private ApiCallAsyncTaskDelegate delegate;
    /**
     * False by default. When set true, the back key can dismiss the dialog, which the dismiss
     * listener treats as a user cancel.
     */
    private boolean isProgressBarCancellable;
    private AbstractApiModel requestModel;
    private Context context;
    private String progressBarMsg;
    private String progressBarTitle;
    private Activity activity;
    private int httpMethod;
    private ProgressDialog progressDialog;
    private APIClient javaAPICall;
    /**
     * Set at the start of onPostExecute. After that, the dialog's own dismissal no longer counts
     * as a cancel.
     */
    private boolean isPostExceuted;
    /**
     * Set only by the dismiss listener, and only before onPostExecute has run.
     */
    private boolean isDismmissed;
    /**
     * When true, the ProgressDialog is still built and later dismissed, but it is never shown.
     */
    private boolean isCustomProgress;

    /**
     * Leaves the delegate and request model unset. setApiCallAsyncTaskDelegate and setApiModel
     * must be called before execution.
     */
    public ApiCallAsyncTask(Activity activity) {
        this.context = activity;
        this.activity = activity;
        progressBarTitle = "";
        progressBarMsg = "Loading...";
        isProgressBarCancellable = false;
        javaAPICall = new APIClient();
    }

    /**
     * activity stays null here, so onPreExecute builds no dialog. onPostExecute reaches the
     * delegate only through the context-based else branches.
     */
    public ApiCallAsyncTask(Context context) {
        this.context = context;
        progressBarTitle = "";
        progressBarMsg = "Loading...";
        isProgressBarCancellable = false;
        javaAPICall = new APIClient();
    }

    public void setProgressBarTitle(String progressBarTitle) {
        this.progressBarTitle = progressBarTitle;
    }

    /**
     * Casts the context to Activity, so a non-Activity context throws ClassCastException here.
     * isProgressBarCancellable keeps its default of false.
     */
    public ApiCallAsyncTask(ApiCallAsyncTaskDelegate delegate, AbstractApiModel requestModel, Context context, String progrssBarTitle, String progrssBarMsg, int httpMethod, boolean isCustomProgress) {
        this.delegate = delegate;
        this.requestModel = requestModel;
        this.context = context;
        this.activity = (Activity) context;
        progressBarTitle = progrssBarTitle;
        progressBarMsg = progrssBarMsg;
        this.httpMethod = httpMethod;
        this.isCustomProgress = isCustomProgress;
        javaAPICall = new APIClient();
    }

    public void setProgressBarMessage(String progressBarMessage) {
        progressBarMsg = progressBarMessage;
    }

    public void setProgressBarCancellable(boolean isCancellable) {
        isProgressBarCancellable = isCancellable;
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
        // Both the message and an Activity are needed before a dialog is created. Setting the
        // message to null turns the dialog off.
        if (progressBarMsg != null && activity != null) {
            progressDialog = new ProgressDialog(activity);
            if (progressBarTitle != null) {
                progressDialog.setTitle(progressBarTitle);
            }
            progressDialog.setMessage(progressBarMsg);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(isProgressBarCancellable);
            // This listener is the only place isDismmissed becomes true.
            progressDialog.setOnDismissListener(new ProgressBarOnDismissListener());
            if(!isCustomProgress)
                progressDialog.show();

        }
    }

    @Override
    protected ApiResponseModel doInBackground(Void... params) {
        ApiResponseModel httpResponse;
        // Raises the worker thread's priority slightly above normal background work.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
        // With the Context-only constructors activity is null, so the context is checked instead.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            httpResponse = CommonUtils.getErrorReponceModel("Please check your internet connection.");
        } else {
            // Placeholder, so that a Throwable caught by the outer handler still returns a
            // non-null model to onPostExecute.
            httpResponse = new ApiResponseModel();
            try {
                try {
                    httpResponse = javaAPICall.requestApi(requestModel);
                    // APIClient reports any IOException (no connection, timeout) as 504 without a body.
                    if (httpResponse.getStatusCode() == 504) {
                        httpResponse = CommonUtils.getErrorReponceModel(context.getString(R.string.timeout), 504);
                    }
                } catch (Exception e) {
                    // Any Exception from the request, such as a runtime error inside APIClient,
                    // becomes a generic "Network error" model.
                    e.printStackTrace();
                    httpResponse = CommonUtils.getErrorReponceModel("Network error");
                }
            } catch (Throwable e) {
                // any other failure leaves the empty response in place
            }
        }
        return httpResponse;
    }

    @Override
    protected void onPostExecute(ApiResponseModel apiResponseModel) {
        // Set before any dismiss call below. Otherwise the listener would see a pending task and
        // mark it as cancelled.
        isPostExceuted = true;
        // The 504 body, built by getErrorReponceModel, is parsed as a MessageModel and shown as an
        // alert. The delegate is not called in this branch.
        if (apiResponseModel.getStatusCode() == 504) {
            Gson gson = new Gson();
            MessageModel errorModel = gson.fromJson(apiResponseModel.getResponseData(), MessageModel.class);
            AlertMessage.showAlert(activity, null, errorModel.getMessage(), true);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } else {
            // A user dismissal that came before the result turns the outcome into onApiCancelled,
            // and the response is dropped.
            if (isDismmissed) {
                if (delegate != null && activity != null && !activity.isFinishing()) {
                    delegate.onApiCancelled();
                } else if (delegate != null && context != null) {
                    delegate.onApiCancelled();
                }
            } else {
                // These four exception types, thrown while the delegate handles the result, are
                // printed and swallowed so that the dialog is still dismissed below.
                try {
                    if (delegate != null && activity != null && !activity.isFinishing()) {
                        delegate.apiCallResult(apiResponseModel);
                    } else if (delegate != null && context != null) {
                        delegate.apiCallResult(apiResponseModel);
                    }
                } catch (JsonSyntaxException jsonSyntaxException) {
                    jsonSyntaxException.printStackTrace();
                } catch (IllegalArgumentException illegarArgumentException) {
                    illegarArgumentException.printStackTrace();
                } catch (WindowManager.BadTokenException badTokenException) {
                    badTokenException.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * After cancel(true), AsyncTask calls this instead of onPostExecute, so the delegate is not
     * notified. Dismissing here runs the listener while isPostExceuted is false, which requests
     * disconnection.
     */
    @Override
    protected void onCancelled() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onCancelled();
    }

    /**
     * On API 11 and below, plain execute() is used. Later versions use THREAD_POOL_EXECUTOR so
     * that several tasks can run in parallel rather than one after another.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void execute(AsyncTask<Void, Void, ApiResponseModel> asyncTask) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            this.execute();
        } else {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onCancelLogin() {
        // cancel(true) also interrupts the worker thread, which may be blocked in requestApi.
        ApiCallAsyncTask.this.cancel(true);
    }

    private class ProgressBarOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Only a dismissal before onPostExecute counts. Calls to dismiss() from onPostExecute
            // come after isPostExceuted is set, so they are ignored here.
            if (!isPostExceuted) {
                isDismmissed = true;
                // Calls requestDisconnection on the same APIClient instance that doInBackground is
                // using.
                javaAPICall.requestDisconnection();
            }
        }
    }
}
