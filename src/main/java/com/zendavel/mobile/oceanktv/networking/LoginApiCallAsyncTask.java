/*
 * Runs the login request through APIClient on a worker thread while a CustomProgress dialog is
 * shown, then passes the ApiResponseModel to an ApiCallAsyncTaskDelegate. The flow matches
 * ApiCallAsyncTask: a connectivity check and request in doInBackground, a 504 turned into a
 * timeout alert, and any other result handed to the delegate before the dialog is dismissed.
 * Unlike that class, the progress view here is always built from the Activity, with this task as
 * its cancel listener. The request's duration is also logged. Tapping cancel leads through
 * onCancelLogin to cancel(true) and onCancelled, which dismisses the dialog without calling the
 * delegate.
 */
package com.zendavel.mobile.oceanktv.networking;

import network.mobile.qnap.com.networklibrary.APIClient;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.utils.NetworkUtils;



/**
 * Passes itself to CustomProgress as the LoginCancelClick listener, so the dialog's cancel control
 * cancels this task.
 */
public class LoginApiCallAsyncTask extends AsyncTask<Void, Void, ApiResponseModel> implements AppConstants, CustomProgress.LoginCancelClick {

    private ApiCallAsyncTaskDelegate delegate;
    private AbstractApiModel requestModel;
    private Context context;
    private Activity activity;
    private int httpMethod;
    private ProgressDialog progressDialog;
    private APIClient javaAPICall;
    private boolean isPostExceuted;
    private boolean isDismmissed;

    /**
     * No delegate or request model is set, and this class has no setters for them, so
     * onPostExecute gives results to nobody.
     */
    public LoginApiCallAsyncTask(Activity activity) {
        this.context = activity;
        this.activity = activity;
        javaAPICall = new APIClient();
    }

    /**
     * activity stays null. onPreExecute, the connectivity check and the 504 alert all use
     * activity.
     */
    public LoginApiCallAsyncTask(Context context) {
        this.context = context;
        javaAPICall = new APIClient();
    }

    /**
     * Casts the context to Activity, so a non-Activity context throws ClassCastException here.
     */
    public LoginApiCallAsyncTask(ApiCallAsyncTaskDelegate delegate, AbstractApiModel requestModel, Context context, int httpMethod) {
        this.delegate = delegate;
        this.requestModel = requestModel;
        this.context = context;
        this.activity = (Activity) context;
        this.httpMethod = httpMethod;
        javaAPICall = new APIClient();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shown every time, with no title, message or cancellable settings to configure it.
        progressDialog = new CustomProgress(activity, this);
        progressDialog.show();
    }

    @Override
    protected ApiResponseModel doInBackground(Void... params) {
        ApiResponseModel httpResponse;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
        // Connectivity is checked with the Activity rather than the stored context.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            httpResponse = CommonUtils.getErrorReponceModel("Please check your internet connection.");
        } else {
            httpResponse = new ApiResponseModel();
            try {
                try {
                    // Start time for the debug log below.
                    long start = System.currentTimeMillis();
                    httpResponse = javaAPICall.requestApi(requestModel);
                    // APIClient reports any IOException (no connection, timeout) as 504 without a body.
                    if (httpResponse.getStatusCode() == 504) {
                        httpResponse = CommonUtils.getErrorReponceModel(activity.getString(R.string.timeout), 504);
                    }
                    // Logs elapsed milliseconds as a string, for example start 1000 and end 1350
                    // gives "350". It runs only when requestApi returns normally, after any 504
                    // remapping.
                    Logger.debug("Response Time", "" + (System.currentTimeMillis() - start));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any Exception thrown during the request, including one from the logger,
                    // replaces the response with a generic "Network error" model.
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
        // Set first, matching ApiCallAsyncTask, so later code can tell that the result has already
        // arrived.
        isPostExceuted = true;
        // A 504 body is parsed as a MessageModel and shown as an alert, and the delegate is
        // skipped.
        if (apiResponseModel.getStatusCode() == 504) {
            Gson gson = new Gson();
            MessageModel errorModel = gson.fromJson(apiResponseModel.getResponseData(), MessageModel.class);
            AlertMessage.showAlert(activity, null, errorModel.getMessage(), true);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } else {
            if (isDismmissed) {
                if (delegate != null && activity != null && !activity.isFinishing()) {
                    delegate.onApiCancelled();
                } else if (delegate != null && context != null) {
                    delegate.onApiCancelled();
                }
            } else {
                try {
                    // When activity is null or finishing, the else branch still calls the delegate
                    // as long as context is set.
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
     * Reached after onCancelLogin's cancel(true). It replaces onPostExecute, so only the dialog is
     * dismissed and the delegate hears nothing.
     */
    @Override
    protected void onCancelled() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onCancelled();
    }

    /**
     * On API 11 and below, plain execute() is used. Later versions run on THREAD_POOL_EXECUTOR, in
     * parallel with other tasks.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void execute(AsyncTask<Void, Void, ApiResponseModel> asyncTask) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            this.execute();
        } else {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Called by CustomProgress's cancel control. cancel(true) interrupts the worker thread and
     * routes completion to onCancelled.
     */
    @Override
    public void onCancelLogin() {
        LoginApiCallAsyncTask.this.cancel(true);
    }
}
