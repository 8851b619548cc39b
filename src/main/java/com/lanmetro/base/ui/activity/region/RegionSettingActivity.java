/*
 * Shows the region setting screen by placing a RegionFragment in the activity's content view and
 * giving it the Intent that started the activity.
 */
package com.lanmetro.base.ui.activity.region;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanmetro.base.ui.R;

/**
 * Hosts RegionFragment; the starting Intent goes to it as the "Intent" argument.
 */
public class RegionSettingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.qbu_region_setting);
        // This runs only on a fresh start. After a recreation the fragment manager restores the
        // existing fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            RegionFragment fragment = new RegionFragment();
            Bundle args = new Bundle();
            args.putParcelable("Intent", getIntent());
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
