/*
 * Opened from the About screen's requirement row; it shows the requirement layout with Up
 * navigation on and a toolbar title read from resources.
 */
package com.zendavel.mobile.login.about;

import android.os.Bundle;

import com.zendavel.mobile.login.R;
import com.zendavel.mobile.login.base.AbstractActionBarActivity;

public class RequirementsActivity extends AbstractActionBarActivity {
    @Override // com.zendavel.mobile.login.base.AbstractActionBarActivity, android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_requirement);
        setDisplayHomeAsUpEnabled(true);
        setToolbarTitle(getString(R.string.qbu_requirement));
    }
}
