/*
 * Static helpers that build an AlertDialog, show it and return it so the caller can dismiss it
 * later. Button presses reach the caller through DialogInterface listeners it passes in or through
 * the two callback interfaces declared here. Button texts come from R.string.ok and
 * R.string.cancel, except in showConfirmationAlertBox, where the caller supplies both texts.
 */
package com.zendavel.mobile.oceanktv.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.zendavel.mobile.oceanktv.R;

/**
 * The app's dialogs: messages, confirmations and a one-line text input.
 */
public class AlertMessage {

    /**
     * onSubmit gets the typed text from inputMsg and null from showCondition; onCancel follows the
     * Cancel button.
     */
    public interface ResultSubmit {
        void onSubmit(String text);

        void onCancel();
    }

    /**
     * Callback for getPermission: onAccept for OK, onReject for Cancel.
     */
    public interface ConfirmDelegate {
        void onAccept();

        void onReject();
    }

    public static AlertDialog showAlert(Context context, String title, String message, boolean isCancellable) {
        // The OK button has no listener, so pressing it only closes the dialog.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(isCancellable)
                .setPositiveButton(R.string.ok, null).show();
    }

    public static AlertDialog showConfirmationAlertBox(Activity activity, String title, String message,
                                                       String positiveText, DialogInterface.OnClickListener positiveListener,
                                                       String negativeText, DialogInterface.OnClickListener negativeListener,
                                                       boolean isCancellable) {
        // A null listener gives a button that just closes the dialog.
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(isCancellable)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).show();
    }

    /**
     * delegate must be non-null; when isCancellable is true, Back or a touch outside closes the
     * dialog without calling either method.
     */
    public static AlertDialog getPermission(Activity activity, String message, boolean isCancellable, final ConfirmDelegate delegate) {
        return new AlertDialog.Builder(activity).setMessage(message).setCancelable(isCancellable)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delegate.onAccept();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delegate.onReject();
                    }
                }).show();
    }

    public static AlertDialog showCondition(Activity activity, int message, ResultSubmit resultSubmit) {
        // Passes 0 as the title, so no title is shown.
        return showCondition(activity, 0, message, resultSubmit);
    }

    /** OK hands null to onSubmit; Cancel calls onCancel. A title of 0 shows none. */
    public static AlertDialog showCondition(Activity activity, int title, int message, final ResultSubmit resultSubmit) {
        // The builder keeps the default cancelable setting, so Back closes the dialog without
        // calling onCancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resultSubmit.onSubmit(null);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resultSubmit.onCancel();
                    }
                });
        if (title != 0) {
            builder.setTitle(title);
        }
        return builder.show();
    }

    /** Asks for one line of text, starting from text; OK hands what was typed to onSubmit. */
    public static AlertDialog inputMsg(Activity activity, int title, final ResultSubmit resultSubmit, String text) {
        // A fresh single-line field is built for each dialog and filled in with text.
        final EditText editText = new EditText(activity);
        editText.setSingleLine();
        editText.setText(text);
        // Cancelable by default, so Back closes the dialog without either callback.
        return new AlertDialog.Builder(activity).setTitle(title).setView(editText)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when OK is pressed, so edits count: starting from Song
                        // and typing 2 gives onSubmit("Song2").
                        resultSubmit.onSubmit(editText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resultSubmit.onCancel();
                    }
                }).show();
    }
}
