/*
 * A left-hand navigation menu with three section rows (song book, downloaded, record history) and
 * a settings button. It marks the chosen section with setActivated and asks the host, through
 * activityInteraction, to close the drawer, clear the back stack and swap in the matching
 * fragment. The settings popup opens settings, returns to the landing screen or signs out, and a
 * text view shows the address of the selected server. onCreate must run before onCreateView,
 * because it fills the static instance that setListners registers and the activity used by the
 * popup and logout code.
 */
package com.zendavel.mobile.oceanktv.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.mobile.login.common.CommonResource;
import com.zendavel.mobile.oceanktv.login.ServerLoginActivity;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.fragment.AbstractFragment;
import com.zendavel.mobile.oceanktv.oceanktv.LandingActivity;
import com.zendavel.mobile.oceanktv.oceanktv.LoginUserSelection;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;
import com.zendavel.mobile.oceanktv.utils.CommonUtils;
import com.zendavel.common.boxremotesercer.BoxServerHelper;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.debug.DebugLog;

public class StandAloneFragment extends AbstractFragment implements View.OnClickListener, AlertMessage.ConfirmDelegate, PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener {


    private static final String TAG = "StandAloneFragment";
    private static final long DELAY_MILLIS = 2000;
    /**
     * Set in onCreate to the most recently created instance. getCurrentInstance returns it, and
     * setListners registers it as the click listener, so a later instance replaces an earlier one
     * here.
     */
    private static StandAloneFragment mLeftMenuFragment;
    public RelativeLayout mRelativeAllSongs;
    public LinearLayout mRelativeRecordHistory;
    private ImageView mImgSetting, mImgAllSongs, mImgDownloaded, mImgRecordHistory;
    private RelativeLayout mRelativerDownloaded;
    /**
     * Captured in onCreate and used for the popup, the preferences, starting activities and
     * finishing the host after navigation or logout.
     */
    private Activity mActivity;

    /**
     * Returns the instance stored by the latest onCreate, or null before any instance has been
     * created.
     */
    public static StandAloneFragment getCurrentInstance() {
        return mLeftMenuFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLeftMenuFragment = this;
        mActivity = getActivity();

    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // Reuses an already attached view, so inflation, initUI and listener setup run once per
        // layout rather than on each call.
        if (getView() != null) {
            view = getView();
        } else {
            view = inflater.inflate(R.layout.stand_alone_left_menu_fragment, container, false);
            initUI(view);
            setListners();
        }
        return view;
    }

    private void setListners() {
        // Registers the static instance, which is this fragment as long as no later instance has
        // run onCreate.
        mImgAllSongs.setOnClickListener(mLeftMenuFragment);
        mImgDownloaded.setOnClickListener(mLeftMenuFragment);
        mImgRecordHistory.setOnClickListener(mLeftMenuFragment);
        mImgSetting.setOnClickListener(mLeftMenuFragment);
    }

    private void initUI(View mView) {
        mRelativeAllSongs = (RelativeLayout) mView.findViewById(R.id.rl_songbook);
        mRelativerDownloaded = (RelativeLayout) mView.findViewById(R.id.rl_downloaded);
        mRelativeRecordHistory = (LinearLayout) mView.findViewById(R.id.rl_record_history);
        mImgSetting = (ImageView) mView.findViewById(R.id.img_settings);
        mImgAllSongs = (ImageView) mView.findViewById(R.id.img_songbook);
        mImgDownloaded = (ImageView) mView.findViewById(R.id.img_downloaded);
        mImgRecordHistory = (ImageView) mView.findViewById(R.id.img_record_history);
        // The song book row starts highlighted as the default section.
        mRelativeAllSongs.setActivated(true);
        TextView txtNasIp = (TextView) mView.findViewById(R.id.txt_user_nas_ip1);
        // Passing an empty string makes the lookup fall back to the server's last connect address
        // or its host.
        txtNasIp.setText(getCurrentDisplayConnect(""));
    }

    /**
     * Starts from the selected session server's host. A non-empty argument overrides it, otherwise
     * a non-empty last connect address does. For example, host "a", last address "b" and argument
     * "" give "b". On a TAS device with auto TV remote, a result equal to Server.QTS_HOST is
     * replaced by BoxServerHelper.QTS_HOSTIP. With no selected server the result is the empty
     * string.
     */
    private String getCurrentDisplayConnect(final String currentConnectAddress) {
        Server SelServer = CommonResource.selectedSession != null ? CommonResource.selectedSession.getServer() : null;
        String displayConnecct ="";
        if(SelServer!=null) displayConnecct = SelServer.getHost();
        try {
            if (currentConnectAddress != null && !currentConnectAddress.isEmpty())
                displayConnecct = currentConnectAddress;
            else if (SelServer != null && SelServer.getLastConnectAddr() != null && !SelServer.getLastConnectAddr().isEmpty())
                displayConnecct = SelServer.getLastConnectAddr();
            if (SelServer.isTVRemoteByAuto() && BoxServerHelper.isTASDevice()) {
                if (displayConnecct.equals(Server.QTS_HOST))
                    displayConnecct = BoxServerHelper.QTS_HOSTIP;
            }
        } catch (Exception e) {
            // Exceptions are only logged, and the address chosen so far is still returned.
            DebugLog.log(e);
        }

        return displayConnecct;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Back press resets the highlight so only the song book row is active again.
     */
    @Override
    public void onBackPressed() {
        clearActivatedViews();
        setActivatedViews();
    }

    @Override
    public void onClick(View v) {
        // Haptic feedback fires for every click, before the view id is checked.
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        switch (v.getId()) {

            case R.id.img_settings:
                CommonUtils.showPopupMenu(mActivity, v, R.menu.settings_menu, this);
                break;

            case R.id.img_songbook:

                // Each section branch runs the same order: close the drawer, clear all highlights,
                // set one, clear the back stack, replace the content. Clearing before setting
                // keeps exactly one row active.
                activityInteraction.closeDrawer(GravityCompat.START);
                clearActivatedViews();
                mRelativeAllSongs.setActivated(true);
                activityInteraction.clearBackStack();
                activityInteraction.replaceFragment(new SongsBookFragment());
                break;

            case R.id.img_downloaded:
                activityInteraction.closeDrawer(GravityCompat.START);
                clearActivatedViews();
                mRelativerDownloaded.setActivated(true);
                activityInteraction.clearBackStack();
                activityInteraction.replaceFragment(new DownloadFragment());
                break;
            case R.id.img_record_history:
                activityInteraction.closeDrawer(GravityCompat.START);
                clearActivatedViews();
                mRelativeRecordHistory.setActivated(true);
                activityInteraction.clearBackStack();
                activityInteraction.replaceFragment(new RecordedSongListFragment());
                break;

        }
    }


    /**
     * Turns off all three rows, and callers then activate the one they want.
     */
    public void clearActivatedViews() {
        mRelativeAllSongs.setActivated(false);
        mRelativerDownloaded.setActivated(false);
        mRelativeRecordHistory.setActivated(false);
    }

    public void setActivatedViews() {
        mRelativeAllSongs.setActivated(true);
    }

    /**
     * Marks the user as logged out and removes the stored IP unless auto login is on, so auto
     * login keeps its address. A login type of "nas" leads to ServerLoginActivity. Any other
     * value, including a missing one read as "", leads to LoginUserSelection. The host activity is
     * finished in both cases.
     */
    private void performLogout() {

        AppPreferences.getAppPreferences(mActivity).putBoolean("isLogin", false);
        if (!AppPreferences.getAppPreferences(mActivity).getBoolean("is_auto_login", false))
            AppPreferences.getAppPreferences(mActivity).remove(AppPreferences.IP);

        if (AppPreferences.getAppPreferences(mActivity).getString("login_type", "").equals("nas")) {
            activityInteraction.switchToActivity(mActivity, ServerLoginActivity.class, null);
            mActivity.finish();
        } else {
            activityInteraction.switchToActivity(mActivity, LoginUserSelection.class, null);
            mActivity.finish();
        }
    }

    /**
     * Accepting the confirm dialog logs out, while rejecting it does nothing.
     */
    @Override
    public void onAccept() {
        performLogout();
    }

    @Override
    public void onReject() {

    }


    /**
     * Matches the item by comparing its title case-insensitively with string resources, so the
     * menu titles must equal those strings. An unmatched title only closes the drawer and
     * vibrates. It always returns true to mark the click as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activityInteraction.closeDrawer(GravityCompat.START);
        activityInteraction.vibrate();
        String selection = item.getTitle().toString();
        if (selection.equalsIgnoreCase(getResources().getString(R.string.setting))) {
            activityInteraction.replaceFragment(new SettingFragment());

        } else if (selection.equalsIgnoreCase(getResources().getString(R.string.setting_home_page))) {
            // Finishing after the start keeps the current activity from staying behind the landing
            // screen.
            Intent intentAboutActivity = new Intent(mActivity, LandingActivity.class);
            startActivity(intentAboutActivity);
            mActivity.finish();

        } else if (selection.equalsIgnoreCase(getResources().getString(R.string.sign_out))) {
            performLogout();
        }


        return true;
    }

    @Override
    public void onDismiss(PopupMenu menu) {

    }
}
