/*
 * Overrides setContentView so that, once any layout is set, its toolbar view is installed as the
 * support action bar. The title and Up helpers then change that bar.
 */
package com.zendavel.mobile.oceanktv.base;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.zendavel.mobile.oceanktv.R;

/**
 * Base of the login screens: their layout's toolbar (id toolbar) becomes the action bar.
 */
public class AbstractActionBarActivity extends AppCompatActivity {
    protected Toolbar toolbar;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // setContentView must run before either helper below, because both go through
        // getSupportActionBar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
}
