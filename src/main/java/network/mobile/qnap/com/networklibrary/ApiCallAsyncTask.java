/*
 * Runs one APIClient request in the background and hands the result to a delegate on the main
 * thread. An optional progress dialog is shown before the request; dismissing it cancels the task.
 * Before calling the network, the task checks for cancellation and connectivity and returns
 * synthetic error codes from ErrorCodeHandler. Results can be filtered through ErrorCodeHandler,
 * which shows alerts and decides whether the delegate receives the result. Cancelling the task
 * aborts the connection and calls onApiCancelled.
 */
package network.mobile.qnap.com.networklibrary;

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
    private Activity activity;

    /**
     * Each task owns its client, so requestDisconnection in onCancelled aborts only this task's
     * connection.
     */
    private APIClient mApiClient = new APIClient();

    private BaseAbstractApiModel requestModel;

    private ApiCallAsyncTaskDelegate delegate;

    private boolean isProgressBarCancellable;

    private String progressBarMsg;
    private String progressBarTitle;
    /**
     * Defaults to true, so results go through ErrorCodeHandler unless setHandleError(false) is
     * called.
     */
    private boolean isHandleError = true;

    private ProgressDialog progressDialog;

    /**
     * With this constructor no defaults are set, so progressBarMsg stays null and no dialog is
     * shown unless a message is set.
     */
    public ApiCallAsyncTask(Context context, BaseAbstractApiModel requestModel, ApiCallAsyncTaskDelegate delegate) {
        this.context = context;
        this.requestModel = requestModel;
        this.delegate = delegate;
    }

    /**
     * The Activity constructor also sets defaults: an empty title, the loading string as message,
     * and a dialog that cannot be cancelled.
     */
    public ApiCallAsyncTask(Activity activity, BaseAbstractApiModel requestModel, ApiCallAsyncTaskDelegate delegate) {
        this((Context) activity, requestModel, delegate);
        this.activity = activity;
        setDefaults();
    }

    private void setDefaults() {
        setProgressBarTitle("");
        setProgressBarMessage(activity.getString(R.string.loading));
        setProgressBarCancellable(false);
    }

    public ApiCallAsyncTask setHandleError(boolean handleError) {
        isHandleError = handleError;
        return this;
    }

    public void setProgressBarTitle(String progressBarTitle) {
        this.progressBarTitle = progressBarTitle;
    }

    public ApiCallAsyncTask setProgressBarMessage(String progressBarMessage) {
        this.progressBarMsg = progressBarMessage;
        return this;
    }

    public void setProgressBarCancellable(boolean isCancellable) {
        this.isProgressBarCancellable = isCancellable;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A dialog is created only when there is both an Activity and a message.
        if (!isCancelled() && progressBarMsg != null && activity != null) {
            progressDialog = new ProgressDialog(activity);
            if (progressBarTitle != null) {
                progressDialog.setTitle(progressBarTitle);
            }
            progressDialog.setMessage(progressBarMsg);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(isProgressBarCancellable);
            // Dismissing the dialog calls cancel(true) on the task, so if the dialog is
            // cancellable, dismissing it with back aborts the request.
            progressDialog.setOnDismissListener(new ProgressBarOnDismissListener());
            progressDialog.show();
        }
    }

    @Override
    protected ApiResponseModel doInBackground(Void... params) {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);

        ApiResponseModel apiResponseModel;

        // The order matters: a cancelled task reports status 0 and an offline device reports 888,
        // and in both cases no connection is opened.
        if (isCancelled()) {
            apiResponseModel = returnErrorModel(context.getString(R.string.task_cancelled), ErrorCodeHandler.STATUS_CANCELLED);
        } else if (!isNetworkAvailable()) {
            apiResponseModel = returnErrorModel(context.getString(R.string.internet_error), ErrorCodeHandler.STATUS_INTERNET_UNAVAILABLE);
        } else {
            apiResponseModel = mApiClient.requestConnection(requestModel);
            // The endpoint is copied onto the response so a delegate shared by several requests
            // can tell them apart.
            apiResponseModel.setEndPoint(requestModel.getEndPoint());
        }
        return apiResponseModel;
    }

    @Override
    protected void onPostExecute(ApiResponseModel apiResponseModel) {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();

        }
        if (isHandleError) {
            // With error handling on, the delegate gets the result only when handleError returns
            // true. That happens for 200 and for any code the handler does not list.
            if (ErrorCodeHandler.getInstance(context).setApiCallAsyncTaskDelegate(delegate).handleError(apiResponseModel.getStatusCode())) {
                delegate.apiCallResult(apiResponseModel);
            }
        } else {
            delegate.apiCallResult(apiResponseModel);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Closes the connection so a doInBackground call still blocking in APIClient ends with an
        // IOException.
        mApiClient.requestDisconnection();
        delegate.onApiCancelled();
    }

    private class ProgressBarOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            cancel(true);
        }
    }

    private ApiResponseModel returnErrorModel(String msg, int errorCode) {
        ApiResponseModel apiResponseModel = new ApiResponseModel();
        apiResponseModel.setErrorMsg(msg);
        apiResponseModel.setStatusCode(errorCode);
        return apiResponseModel;
    }


    /**
     * Returns false when there is no active network or it is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public interface ApiCallAsyncTaskDelegate {
        void apiCallResult(ApiResponseModel apiResponseModel);

        void onApiCancelled();
    }

    public void executeTask() {
        // Up to HONEYCOMB_MR1 plain execute() is used; later versions use the thread pool executor
        // so several tasks can run at once.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            execute();
        } else {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}
