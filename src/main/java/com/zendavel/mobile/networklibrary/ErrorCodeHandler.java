/*
 * A process-wide singleton that maps status codes to user-facing alerts and decides whether a
 * response is passed on to the delegate. getInstance replaces the stored context on every call, so
 * alerts use the most recent Activity. setApiCallAsyncTaskDelegate must be called before
 * handleError, because codes 503, 504, 888 and 0 call the delegate's onApiCancelled. All alerts
 * share one static AlertDialog: while it is showing, a new message replaces the old text instead
 * of opening a second dialog.
 */
package com.zendavel.mobile.networklibrary;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class ErrorCodeHandler {

    public static final String TAG = ErrorCodeHandler.class.getCanonicalName();
    /**
     * The values 0 and 888 lie outside the HTTP status range; ApiCallAsyncTask uses them for a
     * cancelled task and for no network.
     */
    public static final int STATUS_CANCELLED = 0;
    public static final int STATUS_INTERNET_UNAVAILABLE = 888;
    static AlertDialog alertDialog;
    private Context mContext;
    private static ErrorCodeHandler mErrorCodeHandler;
    private ApiCallAsyncTask.ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate;

    public ErrorCodeHandler setApiCallAsyncTaskDelegate(ApiCallAsyncTask.ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {

        this.apiCallAsyncTaskDelegate = apiCallAsyncTaskDelegate;
        // Returns the shared instance, which is this handler only when it was created by
        // getInstance.
        return mErrorCodeHandler;

    }


    public ErrorCodeHandler(Context ctx) {
        this.mContext = ctx;
    }


    public static ErrorCodeHandler getInstance(Context ctx) {

        if (mErrorCodeHandler == null) {

            mErrorCodeHandler = new ErrorCodeHandler(ctx);

        } else {

            // Replacing the context on each call keeps alerts tied to the caller's current screen.
            mErrorCodeHandler.mContext = ctx;

        }
        return mErrorCodeHandler;
    }

    /**
     * Only 200 and unlisted codes return true, so 201 or 500 pass through, while 404 returns false
     * without calling onApiCancelled. An alert appears only when the context is an Activity.
     */
    public boolean handleError(int errorCode) {
        boolean result = false;
        switch (errorCode) {
            case 200:
                result = true;
                break;
            case 404: {
                String msg = mContext.getString(R.string.unreachable);
                ApiLog.error(TAG, msg);
                if (this.mContext instanceof Activity) {
                    showAlert(this.mContext, msg, true);
                }
                break;
            }
            case 503: {
                String msg = mContext.getString(R.string.unreachable);
                ApiLog.error(TAG, msg);
                if (this.mContext instanceof Activity) {
                    showAlert(this.mContext, msg, true);
                }
                this.apiCallAsyncTaskDelegate.onApiCancelled();
                break;
            }
            case 504: {
                String msg = mContext.getString(R.string.timeout);
                ApiLog.error(TAG, msg);
                if (this.mContext instanceof Activity) {
                    showAlert(this.mContext, msg, true);
                }
                this.apiCallAsyncTaskDelegate.onApiCancelled();
                break;
            }
            case 888: {
                String msg = mContext.getString(R.string.internet_error);
                ApiLog.error(TAG, msg);
                if (this.mContext instanceof Activity) {
                    showAlert(this.mContext, msg, true);
                }
                this.apiCallAsyncTaskDelegate.onApiCancelled();
                break;
            }
            case 0: {
                String msg = mContext.getString(R.string.task_cancelled);
                ApiLog.error(TAG, msg);
                if (this.mContext instanceof Activity) {
                    showAlert(this.mContext, msg, true);
                }
                this.apiCallAsyncTaskDelegate.onApiCancelled();
                break;
            }
            default: {
                result = true; //result is true for any status not handled above
            }
        }
        return result;
    }

    /**
     * The context must be an Activity, because of the cast; handleError calls this only after an
     * instanceof check.
     */
    public AlertDialog showAlert(Context context, String msg, boolean isCancelable) {

        final Activity activity = ((Activity) context);

        // The dialog is static, so a new error updates whichever alert is visible, even one opened
        // by an earlier call.
        if (alertDialog != null && alertDialog.isShowing()) {

            alertDialog.setMessage(msg);

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(msg);
            builder.setCancelable(isCancelable);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            alertDialog = builder.create();

            // A finishing Activity gets no dialog shown, but the dialog is still stored and
            // returned.
            if (!activity.isFinishing()) {

                alertDialog.show();

            }
        }
        return alertDialog;
    }

}
