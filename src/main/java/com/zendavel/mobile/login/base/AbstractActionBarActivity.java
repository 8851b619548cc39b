package com.zendavel.mobile.login.base;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the about screens: title and Up arrow on the action bar (the manifest gives them a theme
 * with one); Up closes the screen.
 */
public abstract class AbstractActionBarActivity extends AppCompatActivity {

    /**
     * Both helpers need the theme's action bar; without one, getSupportActionBar is null and they
     * throw.
     */
    protected void setDisplayHomeAsUpEnabled(boolean enabled) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
    }

    protected void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes only this screen, and any other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
