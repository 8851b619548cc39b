/*
 * Shows and edits two stored boolean preferences, auto login and skip home, and links to the
 * region setting screen. onActivityCreated sets the title and calls initUI, which sets each switch
 * from AppPreferences before setListener attaches the change listeners, so those first setChecked
 * calls write nothing back. onResume labels the region as China or global from the region stored
 * in the database, so the label is refreshed on return from RegionSettingActivity. A debug-log
 * toggle is wired up but hidden.
 */
package com.zendavel.mobile.oceanktv.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.fragment.AbstractFragment;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;
import com.lanmetro.base.ui.activity.region.RegionSettingActivity;
import com.lanmetro.common.library.util.QCL_RegionUtil;

public class SettingFragment  extends AbstractFragment {

    private static final String TAG = "SettingFragment";
    private Switch switchRememberMe;
    private Switch switchSkipHome;
    private AppPreferences mAppPreferences;
    private SettingFragment mFragment;
    private View mView;
    private TextView mTxtRegion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        // The instance survives configuration changes, but onCreateView still inflates a new view
        // each time and initUI rebinds it.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.setting_fragment, container, false);

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityInteraction.setActionBarTitle(activityInteraction.getActivity().getString(R.string.setting));
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mTxtRegion is assigned in initUI during onActivityCreated, which runs before onResume.
        mTxtRegion.setText(QCL_RegionUtil.isChinaByRegionNumber(QCL_RegionUtil.getCurrenttSelectRegionFromDB(getActivity()))?R.string.qbu_region_china:R.string.qbu_region_global);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initUI() {
        switchRememberMe = (Switch) mView.findViewById(R.id.switch_remeber_me);
        switchSkipHome = (Switch) mView.findViewById(R.id.switch_skip_home);
        mTxtRegion = (TextView) mView.findViewById(R.id.region_name);

        mAppPreferences = AppPreferences.getAppPreferences(activityInteraction.getActivity());


        // Both keys default to false when nothing has been stored yet.
        switchRememberMe.setChecked(mAppPreferences.getBoolean("is_auto_login", false));
        switchSkipHome.setChecked(mAppPreferences.getBoolean("is_skip_home", false));
        final ToggleButton start = (ToggleButton) mView.findViewById(R.id.ll_debug_toggle);
        start.setChecked(Logger.writeLogsToFile);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.setToggle(((ToggleButton) view), getContext());
            }
        });
        // The toggle keeps its state and listener but is never shown.
        start.setVisibility(View.GONE);
        setListener();
    }

    private void setListener() {
        switchRememberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchRememberMe.setChecked(isChecked);
                // Each change is written to preferences at once, with no separate save step.
                mAppPreferences.putBoolean("is_auto_login", isChecked);
                Logger.debug(TAG, "Switch IS_AUTO_LOGIN status : " + isChecked);
            }
        });

        switchSkipHome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchSkipHome.setChecked(isChecked);
                mAppPreferences.putBoolean("is_skip_home", isChecked);
                Logger.debug(TAG, "Switch IS_SKIP_HOME status : " + isChecked);
            }
        });

        mView.findViewById(R.id.ll_region).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the region screen; the new choice appears in the label when onResume runs
                // after returning.
                Intent i = new Intent(getActivity(), RegionSettingActivity.class);
                startActivity(i);
            }
        });

    }
}
