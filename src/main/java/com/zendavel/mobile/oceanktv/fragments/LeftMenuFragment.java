/*
 * Drives the navigation drawer. Taps on its entries mark one section as activated, clear the back
 * stack and swap the main fragment through activityInteraction. A badge shows how many songs are
 * ready to play. That count comes from two sources: a song-count request started in onCreate,
 * whose 204 reply carries it in a header, and an "action_playlist_changed" broadcast, whose
 * receiver is registered in onResume and unregistered in onPause. The settings popup leads to
 * settings, the landing screen or sign-out. Sign-out routes NAS users and guests to different
 * login screens.
 */
package com.zendavel.mobile.oceanktv.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.logger.Logger;
import com.zendavel.mobile.login.common.CommonResource;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.fragment.AbstractFragment;
import com.zendavel.mobile.oceanktv.login.ServerLoginActivity;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import com.zendavel.mobile.oceanktv.oceanktv.LandingActivity;
import com.zendavel.mobile.oceanktv.oceanktv.LoginUserSelection;
import com.zendavel.mobile.oceanktv.oceanktv.NowPlayingActivity;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;
import com.zendavel.mobile.oceanktv.utils.CommonUtils;
import com.zendavel.mobile.oceanktv.utils.NetworkUtils;
import com.zendavel.common.boxremotesercer.BoxServerHelper;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.debug.DebugLog;
import com.readystatesoftware.viewbadger.BadgeView;

import java.net.HttpURLConnection;

import network.mobile.qnap.com.networklibrary.ApiCallAsyncTask;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;

public class LeftMenuFragment extends AbstractFragment implements View.OnClickListener, AlertMessage.ConfirmDelegate, PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener {
    private static final String TAG = "LeftMenuFragment";

    /**
     * Interval constant kept as a long, in milliseconds.
     */
    private static final long DELAY_MILLIS = 2000;
    private ImageView mImgFavorites, mImgPlaylist, mImgRecommend, mImgSongbook, mImgSetting, mImgUserAvtar;
    private RelativeLayout mRelativeFavorites, mRelativeRecommend;
    public RelativeLayout mRelativeSongbook;
    private LinearLayout mLinearPlaylist;
    private Activity mActivity;

    private TextView mTxtUserName, mTxtNASid, mTxtNASip, mTxtMySongbook, mTxtFavorites, mTxtPlaylist, mTxtRecommend;
    private View view;
    /**
     * True for every login type other than "nas", including a missing one (the default ""). It
     * picks the screen performLogout opens.
     */
    private boolean isGuest;
    private String[] moreOption;
    private PlayListChangedReceiver mPlayListChangedReceiver;
    protected Button mBtnWeAreSinging;
    private Button mBtnOrderList;
    /**
     * Last known number of songs ready to play. displayCount sets it, and the "we are singing"
     * button refuses to open the player while it is 0.
     */
    public int totalReadyToPlayCount;
    AppPreferences appPreferences;
    /**
     * Points to the most recently created instance, because onCreate overwrites it on every
     * creation; other classes reach the menu through getCurrentInstance.
     */
    private static LeftMenuFragment leftMenuFragment;

    public static LeftMenuFragment getCurrentInstance() {
        return leftMenuFragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        leftMenuFragment = this;
        mActivity = getActivity();
        appPreferences = AppPreferences.getAppPreferences(mActivity);
        // For example a stored login_type of "nas" gives isGuest false, and any other value gives
        // true.
        isGuest = !appPreferences.getString("login_type", "").equals("nas");
        mPlayListChangedReceiver = new PlayListChangedReceiver();
        // Starts the count request while the fragment is being created, so the badge can be filled
        // once the view exists.
        updateSongCount();
    }

    @Override
    public void updateSongCount() {
        super.updateSongCount();
        // executeAPI sends the same song-count request whatever string it receives.
        executeAPI("current");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must stay paired with the unregisterReceiver call in onPause. Unregistering a receiver
        // that is not registered throws IllegalArgumentException, so moving either call to another
        // lifecycle method breaks the pairing.
        mActivity.registerReceiver(mPlayListChangedReceiver, new IntentFilter("action_playlist_changed"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.left_menu_fragment, container, false);
        initUI(view);
        setListners();
        // The option labels are built after inflation because getString needs the fragment
        // attached to its context.
        moreOption = new String[]{getString(R.string.setting), getString(R.string.about), getString(R.string.sign_out)};
        return view;
    }

    private void setListners() {
        mImgFavorites.setOnClickListener(this);
        mImgSongbook.setOnClickListener(this);
        mImgPlaylist.setOnClickListener(this);
        mImgRecommend.setOnClickListener(this);
        mImgSetting.setOnClickListener(this);
        mBtnWeAreSinging.setOnClickListener(this);
        mBtnOrderList.setOnClickListener(this);
    }


    private void initUI(View mView) {

        mRelativeFavorites = mView.findViewById(R.id.rl_favorites);
        mRelativeSongbook = mView.findViewById(R.id.rl_songbook);
        mRelativeRecommend = mView.findViewById(R.id.rl_recommended);
        mLinearPlaylist = mView.findViewById(R.id.rl_playlist);
        mImgUserAvtar = mView.findViewById(R.id.img_user_avatar);
        mImgFavorites = mView.findViewById(R.id.img_favorites);
        mImgSongbook = mView.findViewById(R.id.img_songbook);
        mImgPlaylist = mView.findViewById(R.id.img_playlist);
        mImgRecommend = mView.findViewById(R.id.img_recommended);
        mImgSetting = mView.findViewById(R.id.img_settings);
        mTxtUserName = mView.findViewById(R.id.txt_logged_user_name);
        mTxtNASid = mView.findViewById(R.id.txt_user_nas_id);
        mTxtNASip = mView.findViewById(R.id.txt_user_nas_ip1);
        mTxtMySongbook = mView.findViewById(R.id.txt_favorites);
        mTxtFavorites = mView.findViewById(R.id.txt_songbook);
        mTxtPlaylist = mView.findViewById(R.id.txt_playlist);
        mTxtRecommend = mView.findViewById(R.id.txt_recommended);
        mBtnWeAreSinging = mView.findViewById(R.id.btn_we_are_singing);
        mBtnOrderList = mView.findViewById(R.id.btn_order_list);

        // Recommend is the section shown as activated when the menu first appears, and
        // onBackPressed returns to it.
        mRelativeRecommend.setActivated(true);
        // An empty argument means the override branch in getCurrentDisplayConnect is skipped, so
        // the stored or session address is shown.
        mTxtNASip.setText(getCurrentDisplayConnect(""));
        mTxtNASid.setText(appPreferences.getString(AppPreferences.NAS_NAME,"NAS"));

        // The badge attaches to the order-list container, and displayCount later shows, hides or
        // relabels it.
        badge = new BadgeView(mActivity, mView.findViewById(R.id.ll_order_list));

    }


    /**
     * Chooses the address to show. With no selected session it returns the stored IP preference,
     * which is null if none is saved. With a session it starts from the server host ("" when there
     * is no server). A non-empty argument overrides it; otherwise a non-empty last connect address
     * does. When the server uses auto TV remote and the device is a TAS device, the QTS_HOST value
     * is swapped for QTS_HOSTIP. An exception in these steps is logged, and the value chosen up to
     * that point is returned.
     */
    private String getCurrentDisplayConnect(
            String currentConnectAddress){
        String displayConnecct;
        if (CommonResource.selectedSession == null) {
            displayConnecct = appPreferences.getString(AppPreferences.IP, null);
        } else {
            Server SelServer = CommonResource.selectedSession.getServer();
            if(SelServer!=null){
                displayConnecct = SelServer.getHost();
            }else{
                displayConnecct="";
            }
            try {
                if (currentConnectAddress != null &&!currentConnectAddress.isEmpty()) {
                    displayConnecct = currentConnectAddress;
                } else if (SelServer != null && SelServer.getLastConnectAddr() != null && !SelServer.getLastConnectAddr().isEmpty()) {
                    displayConnecct = SelServer.getLastConnectAddr();
                }

                if(SelServer.isTVRemoteByAuto() && BoxServerHelper.isTASDevice()) {
                    if (displayConnecct.equals(Server.QTS_HOST)) {
                        displayConnecct = BoxServerHelper.QTS_HOSTIP;
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return displayConnecct;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration in onResume, so no broadcasts reach this fragment while it is
        // paused.
        mActivity.unregisterReceiver(mPlayListChangedReceiver);
    }

    @Override
    public void onClick(View v) {
        // An activated view is ignored, so tapping the section already on screen neither reloads
        // it nor adds haptic feedback.
        if (!v.isActivated()) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            switch (v.getId()) {

                case R.id.img_settings:
                    CommonUtils.showPopupMenu(mActivity, v, R.menu.settings_menu, this);
                    break;
                case R.id.img_recommended:
                    // Each section switch follows the same order: close the drawer, clear the old
                    // highlight, highlight the new section, empty the back stack, then replace the
                    // fragment. Back navigation therefore never returns to an earlier section.
                    activityInteraction.closeDrawer(Gravity.START);
                    clearActivatedViews();
                    mRelativeRecommend.setActivated(true);
                    activityInteraction.clearBackStack();
                    RecommendFragment frag = new RecommendFragment();
                    Bundle arg = new Bundle();
                    // Recommend and Playlist both receive an "actions" argument of 2.
                    arg.putInt("actions", 2);
                    frag.setArguments(arg);
                    activityInteraction.replaceFragment(frag);
                    break;

                case R.id.img_favorites:
                    activityInteraction.closeDrawer(Gravity.START);
                    clearActivatedViews();
                    mRelativeFavorites.setActivated(true);
                    activityInteraction.clearBackStack();
                    activityInteraction.replaceFragment(new FavoritesFragment());
                    break;
                case R.id.img_playlist:
                    activityInteraction.closeDrawer(Gravity.START);
                    clearActivatedViews();
                    mLinearPlaylist.setActivated(true);
                    activityInteraction.clearBackStack();
                    PlayListFragment fragment = new PlayListFragment();
                    Bundle args = new Bundle();
                    args.putInt("actions", 2);
                    fragment.setArguments(args);
                    activityInteraction.replaceFragment(fragment);
                    break;
                case R.id.img_songbook:
                    activityInteraction.closeDrawer(Gravity.START);
                    clearActivatedViews();
                    mRelativeSongbook.setActivated(true);
                    activityInteraction.clearBackStack();
                    activityInteraction.replaceFragment(new SongsBookFragment());
                    break;
                case R.id.btn_order_list:
                    activityInteraction.closeDrawer(Gravity.START);
                    clearActivatedViews();
                    activityInteraction.clearBackStack();
                    activityInteraction.replaceFragment(new DemandSelectFragment());
                    break;
                case R.id.btn_we_are_singing:
                    if (NetworkUtils.isNetworkAvailable(mActivity)) {
                        // Needs a network connection and a ready-to-play count above zero. In
                        // portrait the player opens as a separate NowPlayingActivity; otherwise it
                        // replaces the main fragment like any other section.
                        if(totalReadyToPlayCount > 0) {
                            activityInteraction.closeDrawer(Gravity.START);
                            if (activityInteraction.isPortrait()) {
                                mActivity.startActivity(new Intent(mActivity, NowPlayingActivity.class));
                            } else {
                                clearActivatedViews();
                                activityInteraction.clearBackStack();
                                activityInteraction.replaceFragment(new WeAreSingingFragment());
                            }
                        } else {
                            AlertMessage.showAlert(mActivity, "",mActivity.getResources().getString(R.string.Sorry_no_songs_to_play), true);
                        }
                    } else {
                        AlertMessage.showAlert(mActivity, "",mActivity.getResources().getString(R.string.please_check_connection_settings), true);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public void clearActivatedViews() {
        mRelativeSongbook.setActivated(false);
        mRelativeRecommend.setActivated(false);
        mRelativeFavorites.setActivated(false);
        mLinearPlaylist.setActivated(false);
        // Besides clearing every highlight, this turns the "we are singing" button back on.
        mBtnWeAreSinging.setEnabled(true);
        mBtnOrderList.setActivated(false);
    }

    public void setActivatedViews() {
        mRelativeRecommend.setActivated(true);
    }

    /**
     * Clears the logged-in flag and drops the saved IP unless auto login is on. It then opens the
     * server login screen for NAS users or the user selection screen for guests, and finishes the
     * current activity in both cases.
     */
    private void performLogout() {

        appPreferences.putBoolean("isLogin", false);
        if (!appPreferences.getBoolean("is_auto_login", false)) {
            appPreferences.remove(AppPreferences.IP);
        }

        if (!isGuest) {
            activityInteraction.switchToActivity(mActivity, ServerLoginActivity.class, null);
            mActivity.finish();
        } else {
            activityInteraction.switchToActivity(mActivity, LoginUserSelection.class, null);
            mActivity.finish();
        }
    }

    @Override
    public void onAccept() {
        performLogout();
    }

    @Override
    public void onReject() {

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String selection = item.getTitle().toString();
        if (selection.equalsIgnoreCase(getResources().getString(R.string.setting))) {
            activityInteraction.replaceFragment(new SettingFragment());
            // In portrait the back press follows the switch to settings.
            if (activityInteraction.isPortrait()) {
                mActivity.onBackPressed();
            }
        } else if (selection.equalsIgnoreCase(getResources().getString(R.string.setting_home_page)))
        {
            // The landing screen is started and this activity is finished, so back does not return
            // to the menu.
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

    BadgeView badge ;
    private class PlayListChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "count" extra is read as 0, which hides the badge.
            int count = intent.getIntExtra("count", 0);
            displayCount(count);
        }
    }

    /**
     * Sets the stored count and updates the badge. A count of 0 hides it, 1 to 99 shows the number
     * (42 shows "42"), and anything above 99 shows "99+" (150 shows "99+"). A negative count
     * matches no branch, so the badge keeps its previous state.
     */
    public void displayCount(int count) {
        Logger.debug(TAG, "Song count : " + count);
        badge.bringToFront();
        totalReadyToPlayCount = count;
        if(totalReadyToPlayCount == 0) {
            badge.hide();
        } else if (totalReadyToPlayCount > 0 && totalReadyToPlayCount < 100) {
            badge.setText("" + totalReadyToPlayCount);
            badge.show();
        } else if (totalReadyToPlayCount > 99) {
            badge.setText("99+");
            badge.show();
        }
    }


    public void executeAPI(String string) {
        // The request needs no parameters; its result goes to CountAsynctaskResultHandler.
        AbstractApiModel apiModel = ApiModelForRequest.getInstance().getSongCountApiCallModel(mActivity);
        ApiCallAsyncTask asyncTask = new ApiCallAsyncTask(mActivity, apiModel, new CountAsynctaskResultHandler());
        asyncTask.setProgressBarMessage(null);
        asyncTask.executeTask();
    }

    private class CountAsynctaskResultHandler implements ApiCallAsyncTask.ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            // Only a 204 reply is used, with the count read from its X-Result-Count header rather
            // than a body. Any other status leaves the count and the badge as they were.
            if (apiResponseModel.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                String count = (String) apiResponseModel.getResponseHeaderMap().get("X-Result-Count");
                // Integer.valueOf parses the header text, so the header must hold a decimal
                // integer.
                totalReadyToPlayCount = Integer.valueOf(count);
                displayCount(totalReadyToPlayCount);
            }
        }

        @Override
        public void onApiCancelled() {

        }
    }

    @Override
    public void onBackPressed() {
        clearActivatedViews();
        setActivatedViews();
    }

}
