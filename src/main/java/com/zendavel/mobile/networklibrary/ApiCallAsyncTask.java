/*
 * Runs one API request off the main thread and delivers the result to a delegate on the main
 * thread. With the Activity constructor, a progress dialog is shown while the request runs, and
 * dismissing that dialog cancels the task. doInBackground returns status 0 if already cancelled,
 * 888 if no network is active, and otherwise the APIClient response. onPostExecute passes the
 * status through ErrorCodeHandler unless that is switched off, and calls apiCallResult only when
 * the handler returns true. Cancellation goes to onCancelled, which closes the connection and
 * calls onApiCancelled.
 */
package com.zendavel.mobile.networklibrary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

public class ApiCallAsyncTask extends AsyncTask<Void, Void, ApiResponseModel> {

    private Context context;
    private String progressBarTitle;
    private Activity activity;
    private String progressBarMsg;
    private ProgressDialog progressDialog;
    private boolean isProgressBarCancellable;

    /**
     * Each task owns its own client, so requestDisconnection only affects this task's connection.
     */
    private APIClient mApiClient = new APIClient();
    private BaseAbstractApiModel requestModel;
    private ApiCallAsyncTaskDelegate delegate;

    /**
     * Defaults to true, so every response goes through ErrorCodeHandler unless
     * setHandleError(false) is called.
     */
    private boolean isHandleError = true;

    /**
     * This constructor sets no activity, so onPreExecute shows no progress dialog.
     */
    public ApiCallAsyncTask(Context context, BaseAbstractApiModel requestModel, ApiCallAsyncTaskDelegate delegate) {
        this.context = context;
        this.requestModel = requestModel;
        this.delegate = delegate;
    }

    public ApiCallAsyncTask(Activity activity, BaseAbstractApiModel requestModel, ApiCallAsyncTaskDelegate delegate) {
        this(((Context) activity), requestModel, delegate);

        this.activity = activity;
        setDefaults();
    }

    /**
     * The loading string makes progressBarMsg non-null, which is one of the conditions for showing
     * the dialog.
     */
    private void setDefaults() {
        setProgressBarTitle("");
        setProgressBarMessage(activity.getString(R.string.loading));
        setProgressBarCancellable(false);
    }

    /**
     * Returns this so calls can be chained before executeTask.
     */
    public ApiCallAsyncTask setHandleError(boolean isHandleError) {
        this.isHandleError = isHandleError;
        return this;
    }

    public void setProgressBarTitle(String msg) {
        this.progressBarTitle = msg;
    }

    public ApiCallAsyncTask setProgressBarMessage(String msg) {
        this.progressBarMsg = msg;
        return this;
    }

    public void setProgressBarCancellable(boolean isCancellable) {
        this.isProgressBarCancellable = isCancellable;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Passing null to setProgressBarMessage turns the dialog off even when an activity was
        // given.
        if (!this.isCancelled() && this.progressBarMsg != null && this.activity != null) {

            this.progressDialog = new ProgressDialog(this.activity);

            if (this.progressBarTitle != null) {
                this.progressDialog.setTitle(this.progressBarTitle);
            }

            this.progressDialog.setMessage(this.progressBarMsg);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(this.isProgressBarCancellable);
            // Dismissing the dialog in any way, including the back key when it is cancellable,
            // calls cancel(true) on the task.
            this.progressDialog.setOnDismissListener(new ProgressBarOnDismissListener());
            this.progressDialog.show();

        }

    }

    @Override
    protected ApiResponseModel doInBackground(Void... voids) {

        // Raises the worker thread's priority slightly above the default for the length of the
        // request.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);

        ApiResponseModel resultModel;

        // Covers a cancel that happens before the background work starts; no request is sent.
        if (this.isCancelled()) {

            resultModel = returnErrorModel(this.context.getString(R.string.task_cancelled), ErrorCodeHandler.STATUS_CANCELLED);

        } else if (!isNetworkAvailable()) {

            resultModel = returnErrorModel(this.context.getString(R.string.internet_error), ErrorCodeHandler.STATUS_INTERNET_UNAVAILABLE);

        } else {

            resultModel = mApiClient.requestConnection(this.requestModel);
            // The endpoint label is copied onto the response; the error models built by
            // returnErrorModel carry none.
            resultModel.setEndPoint(this.requestModel.getEndPoint());

        }

        return resultModel;

    }

    @Override
    protected void onPostExecute(ApiResponseModel apiResponseModel) {

        try {

            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        boolean result = true;

        if (isHandleError) {

            ErrorCodeHandler errorCodeHandler = ErrorCodeHandler.getInstance(this.context);
            // Returns true for 200 and for any code the handler does not list, so 500 still
            // reaches apiCallResult. Codes 404, 503, 504, 888 and 0 return false; apart from 404,
            // those codes also make the handler call the delegate's onApiCancelled.
            result = errorCodeHandler.setApiCallAsyncTaskDelegate(delegate).handleError(apiResponseModel.getStatusCode());

        }

        if (result) {

            this.delegate.apiCallResult(apiResponseModel);

        }

    }

    /**
     * Runs instead of onPostExecute once cancel has been called.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (this.progressDialog != null) {

            this.progressDialog.dismiss();

        }

        this.mApiClient.requestDisconnection();

        this.delegate.onApiCancelled();

    }

    private ApiResponseModel returnErrorModel(String errorMsg, int statusCode) {

        ApiResponseModel resultModel = new ApiResponseModel();
        resultModel.setErrorMsg(errorMsg);
        resultModel.setStatusCode(statusCode);

        return resultModel;

    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as unavailable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connMgr =
                (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Up to HONEYCOMB_MR1 (API 12), plain execute is used. Later versions use THREAD_POOL_EXECUTOR
     * so several tasks can run at once instead of queueing on the default serial executor.
     */
    public void executeTask() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            super.execute();
        } else {
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    private class ProgressBarOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            ApiCallAsyncTask.this.cancel(true);
        }
    }

    /**
     * apiCallResult and onApiCancelled are called on the main thread, either from this task or
     * from ErrorCodeHandler.
     */
    public interface ApiCallAsyncTaskDelegate {

        void apiCallResult(ApiResponseModel apiResponseModel);

        void onApiCancelled();

    }

}
