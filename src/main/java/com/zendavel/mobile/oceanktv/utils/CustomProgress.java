/*
 * Shows a progress dialog with a custom layout, a title built from the connect_to_ip string, and a
 * cancel button. The button forwards clicks to the LoginCancelClick callback given to the
 * constructor. The view lookups happen in onCreate, so they run only once the dialog is first
 * shown.
 */
package com.zendavel.mobile.oceanktv.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendavel.mobile.oceanktv.R;

public class CustomProgress extends ProgressDialog {
    private Button btnCancelLogin;
    private TextView txtTitle;
    private String ipAddress;
    private LoginCancelClick loginCancelClick;

    public interface LoginCancelClick {
        void onCancelLogin();
    }

    public CustomProgress(Context context, LoginCancelClick loginCancelClick) {
        super(context);
        // Fixed value inserted into the connect_to_ip format string in onCreate.
        this.ipAddress = "KTVNAS";
        this.loginCancelClick = loginCancelClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_progress_dialog);
        txtTitle = (TextView) findViewById(R.id.connect_title);
        String formatStr = String.format(getContext().getResources().getString(R.string.connect_to_ip), ipAddress);
        txtTitle.setText(formatStr);
        btnCancelLogin = (Button) findViewById(R.id.btn_cancel_login);
        btnCancelLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking does not dismiss the dialog by itself; it stays open unless the
                // callback dismisses it.
                loginCancelClick.onCancelLogin();
            }
        });
    }

    /**
     * These overrides only call the superclass and add no behavior.
     */
    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
