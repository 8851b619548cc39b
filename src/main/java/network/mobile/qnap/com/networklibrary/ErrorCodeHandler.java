/*
 * Turns a response status code into a decision on whether the delegate should receive the result.
 * For known failure codes it logs a message and, when the context is an Activity, shows a shared
 * alert dialog. Most failure cases also call the delegate's onApiCancelled. One instance is
 * shared; each getInstance call swaps in the caller's context, and the delegate must be set before
 * handleError runs.
 */
package network.mobile.qnap.com.networklibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zendavel.logger.Logger;

public class ErrorCodeHandler {

    public final static String TAG = ErrorCodeHandler.class.getCanonicalName();
    /**
     * Codes produced by ApiCallAsyncTask itself: 888 for no connectivity and 0 for a cancelled
     * task, neither of which comes from a server.
     */
    public final static int STATUS_INTERNET_UNAVAILABLE = 888;
    public final static int STATUS_CANCELLED = 0;

    private Context mContext;
    private static ErrorCodeHandler mErrorCodeHandler;
    private ApiCallAsyncTask.ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate;

    /**
     * Returns the shared instance so it can be chained straight into handleError.
     */
    public ErrorCodeHandler setApiCallAsyncTaskDelegate(ApiCallAsyncTask.ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        this.apiCallAsyncTaskDelegate = apiCallAsyncTaskDelegate;
        return mErrorCodeHandler;
    }

    public ErrorCodeHandler(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Creates the instance once; later calls replace the stored context, so alerts use the most
     * recent caller's context.
     */
    public static ErrorCodeHandler getInstance(Context context) {
        if (mErrorCodeHandler == null) {
            mErrorCodeHandler = new ErrorCodeHandler(context);
        } else {
            mErrorCodeHandler.mContext = context;
        }
        return mErrorCodeHandler;
    }

    /**
     * Returns true only for 200 and for unlisted codes; 504, 404, 503, 888 and 0 return false. For
     * example, 500 returns true and the delegate gets the result, while 503 shows an alert and
     * calls onApiCancelled instead.
     */
    public boolean handleError(int statusCode) {
        boolean result = false;
        String msg = "";
        switch (statusCode) {
            case 200:
                result = true;
                break;
            case 504:
                msg = mContext.getString(R.string.timeout);
                Logger.error(TAG, msg);
                if (mContext instanceof Activity) {
                    showAlert(mContext, msg, true);
                }
                //callback for hide progressbar
                apiCallAsyncTaskDelegate.onApiCancelled();
                break;
            // Unlike the other failure cases, 404 shows the alert but does not call
            // onApiCancelled.
            case 404:
                msg = mContext.getString(R.string.unreachable);
                Logger.error(TAG, msg);
                if (mContext instanceof Activity) {
                    showAlert(mContext, msg, true);
                }
                break;
            case 503:
                msg = mContext.getString(R.string.unreachable);
                Logger.error(TAG, msg);
                if (mContext instanceof Activity) {
                    showAlert(mContext, msg, true);
                }
                //callback for hide progressbar
                apiCallAsyncTaskDelegate.onApiCancelled();
                break;
            case STATUS_INTERNET_UNAVAILABLE:
                msg = mContext.getString(R.string.internet_error);
                Logger.error(TAG, msg);
                if (mContext instanceof Activity) {
                    showAlert(mContext, msg, true);
                }
                //callback for hide progressbar
                apiCallAsyncTaskDelegate.onApiCancelled();
                break;
            case STATUS_CANCELLED:
                msg = mContext.getString(R.string.task_cancelled);
                Logger.error(TAG, msg);
                if (mContext instanceof Activity) {
                    showAlert(mContext, msg, true);
                }
                //callback for hide progressbar
                apiCallAsyncTaskDelegate.onApiCancelled();
                break;
            default:
                result = true;
        }
        return result;
    }

    /**
     * Static, so one dialog is shared by all calls: while it is showing, later errors only change
     * its text.
     */
    static AlertDialog alertDialog;

    /**
     * The context must be an Activity; handleError checks this before calling. The OK button just
     * cancels the dialog.
     */
    public AlertDialog showAlert(Context context, String msg, final boolean isCancellable) {
        final Activity activity = (Activity) context;
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.setMessage(msg);
            return alertDialog;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
            builder.setMessage(msg);
            builder.setCancelable(isCancellable);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            alertDialog = builder.create();
            // A finishing Activity cannot show a window, so the dialog is created and stored but
            // not shown.
            if (!activity.isFinishing()) {
                alertDialog.show();
            }
            return alertDialog;
        }

    }

}
