/*
 * Shows a remote-control drawer for a karaoke player and turns each button press into an HTTP
 * command. A click passes through onClick, which drops rapid repeats and offline attempts, then
 * builds a small JSON body and hands it to executeControlAPI or executeStopAPI. Each request runs
 * through ApiCallAsyncTask, and PlayerAsynctaskResultHandler shows a toast with the outcome. After
 * a successful command it calls executeStateAPI, whose handler reads the player's echo mode back
 * into the three echo buttons. Two broadcast receivers, registered only between onResume and
 * onPause, keep the echo and mute buttons in step with changes from outside the fragment.
 */
package com.zendavel.mobile.oceanktv.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.fragment.AbstractFragment;
import com.zendavel.mobile.oceanktv.models.PlayerCurrentStateModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.mobile.oceanktv.utils.NetworkUtils;

import network.mobile.qnap.com.networklibrary.ApiCallAsyncTask;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for all of its own buttons, so every control in the layout is routed through the
 * single onClick switch.
 */
public class RightMenuFragment extends AbstractFragment implements View.OnClickListener {

    private static final String TAG = "RightMenuFragment";
    private View view;
    private Activity mActivity;
    /**
     * Holds the same object as this and is passed as the click listener in setListeners.
     */
    private RightMenuFragment mFragment;
    /**
     * Static, so it holds only the most recently created instance and outlives that fragment's
     * view.
     */
    private static RightMenuFragment mRightMenuFragment;
    private ImageButton ibtnPlay, ibtnPitchMinus, ibtnPitchPlus, ibtnVolumeMinus,
            ibtnVolumePlus, ibtnMicMinus, ibtnMicPlus, ibtnEchoSmall, ibtnEchoMedium,
            ibtnEchoLarge, ibtnCancel, ibtnMusicMute;
    private RelativeLayout rlNext, rlGuide, rlSoundEffects, rlRepeat, rlTvHome;
    /**
     * Filled in onCreateView in the order applause, boo; showAlertForEffects maps row 0 to
     * "applause" and any other row to "boo", so this order must match.
     */
    private String[] sfxOption;
    /**
     * Time of the last accepted click in elapsedRealtime milliseconds; it starts at 0, so the
     * first click always passes the debounce check.
     */
    private long mLastClickTime;
    private OnEchoReceiver mOnEchoReceiver;
    private MuteUnMuteReceiver mOnMuteUnMuteReceiver;

    private static final String VOLUME_SIZE = "volume/size/%s";
    private static final String SFX = "sfx/%s";
    private static final String PITCH_SIZE = "pitch/size/%s";
    private static final String MIC_VOLUME_SIZE = "mic/volume/size/%s";
    private static final String MUSIC_MUTE = "mute";
    private static final String PITCH_DOWN = "pitch/down";
    private static final String PITCH_UP = "pitch/up";
    private static final String MIC_VOLUME_DOWN = "mic/volume/down";
    private static final String MIC_VOLUME_UP = "mic/volume/up";
    private static final String ECO_MODE_SHORT_KEY = "short";
    private static final String ECO_MODE_MIDDLE_KEY = "middle";
    private static final String ECO_MODE_LONG_KEY = "long";
    private static final String PITCH_RESET = "effects/pitch/reset";
    private static final String MIC_MUTE = "mic/mute";
    private static final String PLAY = "playpause";
    private static final String REPLAY = "replay";
    private static final String NEXT = "cut";
    private static final String DOWN = "down";
    private static final String UP = "up";
    private static final String PAUSE = "pause";
    private static final String STOP = "stop";
    private static final String TVHOME = "stop";
    private static final String GUIDE = "guide";
    private static final String ECO_MODE_SHORT = "mic/echo/short";
    private static final String ECO_MODE_MIDDLE = "mic/echo/middle";
    private static final String RESUME = "resume";
    private static final String ECO_MODE_LONG = "mic/echo/long";
    private static final String PLAY_KEY = "Play Pause";
    private static final String NEXT_KEY = "Next";
    private static final String REPLAY_KEY = "Replay";
    private static final String PITCH_UP_KEY = "Pitch Up";
    private static final String PITCH_DOWN_KEY = "Pitch Down";
    private static final String VOLUME_UP_KEY = "Volume Up";
    private static final String VOLUME_DOWN_KEY = "Volume Down";
    private static final String MIC_VOLUME_UP_KEY = "Mic Volume Up";
    private static final String MIC_VOLUME_DOWN_KEY = "Mic volume Down";
    private static final String GUIDE_KEY = "Guide";
    private static final long DELAY_MILLIS = 2000;
    /**
     * Endpoint names passed to executeControlAPI; each is paired in onClick with a JSON body whose
     * single key is "mode" or "level", and the guide endpoint gets an empty body.
     */
    private static final String ENDPOINT_VOLUME = "volume";
    private static final String ENDPOINT_SFX = "sfx";
    private static final String ENDPOINT_MIC_VOLUME = "mic_volume";
    private static final String ENDPOINT_ECHO = "mic_echo";
    private static final String ENDPOINT_PLAYBACK_CONTROL = "playback_control";
    private static final String ENDPOINT_GUIDE = "guide";
    private static final String ENDPOINT_PITCH = "pitch";
    /**
     * Static, so the mute flag is shared by every instance and survives re-creation of the
     * fragment within the same process.
     */
    private static boolean musicMute, micMute;
    /**
     * Returns whichever instance ran onCreate last, or null if none has been created yet.
     */
    public static RightMenuFragment getCurrentInstance() {

        return mRightMenuFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned here rather than in a constructor, so getCurrentInstance sees the fragment only
        // once the framework has created it.
        mRightMenuFragment = this;
        mFragment = this;
        // Taken in onCreate because later requests, receivers and resource lookups all go through
        // this Activity reference.
        mActivity = getActivity();
        mOnEchoReceiver = new OnEchoReceiver();
        mOnMuteUnMuteReceiver = new MuteUnMuteReceiver();
        // Asks the player for its current state right away; the asynchronous reply sets the echo
        // buttons through PlayerStateAsynctaskResultHandler.
        executeStateAPI();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause so the pair stays balanced; Android throws
        // IllegalArgumentException when a receiver that isn't registered is unregistered.
        mActivity.registerReceiver(mOnEchoReceiver, new IntentFilter("action_echo_changed"));
        mActivity.registerReceiver(mOnMuteUnMuteReceiver, new IntentFilter("action_mute_unmute"));
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view already inflated, so initUI, setListeners and the sfxOption setup run
        // only on the first call. Button fields and their activated states then carry over when
        // the view is attached again.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.right_menu_fragment_layout, container, false);
        initUI(view);
        setListeners();
        // Built after the view exists, because the sound-effects dialog reads these labels both as
        // list rows and as the toast text for the chosen effect.
        sfxOption = new String[]{getString(R.string.applause), getString(R.string.boo)};
        return view;
    }


    private void setListeners() {
        ibtnPlay.setOnClickListener(mFragment);
        ibtnPitchMinus.setOnClickListener(mFragment);
        ibtnPitchPlus.setOnClickListener(mFragment);
        ibtnVolumeMinus.setOnClickListener(mFragment);
        ibtnVolumePlus.setOnClickListener(mFragment);
        ibtnMicMinus.setOnClickListener(mFragment);
        ibtnMicPlus.setOnClickListener(mFragment);
        ibtnEchoSmall.setOnClickListener(mFragment);
        ibtnEchoMedium.setOnClickListener(mFragment);
        ibtnEchoLarge.setOnClickListener(mFragment);
        rlNext.setOnClickListener(mFragment);
        rlGuide.setOnClickListener(mFragment);
        rlSoundEffects.setOnClickListener(mFragment);
        rlRepeat.setOnClickListener(mFragment);
        ibtnCancel.setOnClickListener(mFragment);
        ibtnMusicMute.setOnClickListener(mFragment);
        rlTvHome.setOnClickListener(mFragment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initUI(View mView) {
        ibtnPlay = (ImageButton) mView.findViewById(R.id.ibtn_play_pause);
        ibtnPitchMinus = (ImageButton) mView.findViewById(R.id.ibtn_pitch_minus);
        ibtnPitchPlus = (ImageButton) mView.findViewById(R.id.ibtn_pitch_plus);
        ibtnVolumeMinus = (ImageButton) mView.findViewById(R.id.ibtn_volume_minus);
        ibtnVolumePlus = (ImageButton) mView.findViewById(R.id.ibtn_volume_plus);
        ibtnMicMinus = (ImageButton) mView.findViewById(R.id.ibtn_mic_minus);
        ibtnMicPlus = (ImageButton) mView.findViewById(R.id.ibtn_mic_plus);
        ibtnEchoSmall = (ImageButton) mView.findViewById(R.id.ibtn_eco_small);
        ibtnEchoMedium = (ImageButton) mView.findViewById(R.id.ibtn_eco_medium);
        ibtnEchoLarge = (ImageButton) mView.findViewById(R.id.ibtn_eco_large);
        ibtnCancel = (ImageButton) mView.findViewById(R.id.ibtn_cancel);
        ibtnMusicMute = (ImageButton) mView.findViewById(R.id.ibtn_volume_mute);
        rlNext = (RelativeLayout) mView.findViewById(R.id.rl_next_button);
        rlGuide = (RelativeLayout) mView.findViewById(R.id.rl_guide_button);
        rlSoundEffects = (RelativeLayout) mView.findViewById(R.id.rl_sfx_button);
        rlRepeat = (RelativeLayout) mView.findViewById(R.id.rl_repeat_button);
        rlTvHome = (RelativeLayout) mView.findViewById(R.id.rl_tvhome_button);
        // Only the portrait layout gets a titled toolbar whose navigation icon acts like Back; in
        // other orientations the toolbar is left untouched, and a layout without one is skipped by
        // the null check.
        if (activityInteraction.isPortrait()) {
            Toolbar toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setTitle(R.string.remote_control);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
            }
        }

    }


   /**
    * Sends the player's dedicated stop request instead of a playback_control command; the result
    * still goes through PlayerAsynctaskResultHandler, so success shows displayMsg and refreshes
    * state.
    */
   private void executeStopAPI(String displayMsg) {
        AbstractApiModel playerModel = ApiModelForRequest.getInstance().getPlayerStopCallModel(mActivity);
        ApiCallAsyncTask mApiCallAsynctask = new ApiCallAsyncTask(mActivity, playerModel,
                new PlayerAsynctaskResultHandler(displayMsg));
        mApiCallAsynctask.setProgressBarMessage(null).executeTask();
    }

    /**
     * Builds the control request for endPoint with postBody as its body and runs it without a
     * progress message. If building the model throws JSONException, the trace is printed and
     * nothing is sent or shown.
     */
    private void executeControlAPI(String endPoint, String postBody, String displayMsg) {
        try {
            AbstractApiModel playerModel = ApiModelForRequest.getInstance().getPlayerControlApiCallModel(mActivity, endPoint, postBody);
            ApiCallAsyncTask mApiCallAsynctask = new ApiCallAsyncTask(mActivity, playerModel,
                    new PlayerAsynctaskResultHandler(displayMsg));
            mApiCallAsynctask.setProgressBarMessage(null).executeTask();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Haptic feedback fires before the debounce and network checks, so even clicks that are
        // dropped still vibrate.
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        JSONObject postJson = new JSONObject();
                try {
                    // Ignore clicks arriving within 100 ms of the previous one
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 100) {
                        return;
                    }
                    // Updated only for clicks that pass the debounce. For example, clicks at 5000,
                    // 5050 and 5120 ms: the second (50 ms gap) is dropped, and the third (120 ms
                    // after 5000) is accepted. The timestamp is set before the network check, so a
                    // click rejected for lack of connection still starts a new 100 ms window.
                    mLastClickTime = SystemClock.elapsedRealtime();
                    // With no network, an alert is shown and no request is built, so the echo and
                    // mute buttons keep their previous states.
                    if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                        AlertMessage.showAlert(mActivity, "", mActivity.getResources().getString(R.string.please_check_connection_settings), true);
                        return;
                    }

                    // Each case pairs an endpoint with a one-key JSON body and a localized
                    // message. That message becomes the toast text and also switches on the result
                    // handling in PlayerAsynctaskResultHandler.
                    switch (v.getId()) {
                        case R.id.ibtn_play_pause:
                            postJson.put("mode", PLAY);
                            executeControlAPI(ENDPOINT_PLAYBACK_CONTROL, postJson.toString(), mActivity.getResources().getString(R.string.play_pause_key));
                            break;
                        case R.id.ibtn_pitch_minus:
                            postJson.put("level", DOWN);
                            executeControlAPI(ENDPOINT_PITCH, postJson.toString(), mActivity.getResources().getString(R.string.key_decrease));
                            break;
                        case R.id.ibtn_pitch_plus:
                            postJson.put("level", UP);
                            executeControlAPI(ENDPOINT_PITCH, postJson.toString(), mActivity.getResources().getString(R.string.key_increase));
                            break;
                        case R.id.ibtn_volume_minus:
                            postJson.put("level", DOWN);
                            executeControlAPI(ENDPOINT_VOLUME, postJson.toString(), mActivity.getResources().getString(R.string.volume_decrease));
                            break;
                        case R.id.ibtn_volume_plus:
                            postJson.put("level", UP);
                            executeControlAPI(ENDPOINT_VOLUME, postJson.toString(), mActivity.getResources().getString(R.string.volume_increase));
                            break;
                        case R.id.ibtn_mic_minus:
                            postJson.put("level", DOWN);
                            executeControlAPI(ENDPOINT_MIC_VOLUME, postJson.toString(), mActivity.getResources().getString(R.string.mic_decrease));
                            break;
                        case R.id.ibtn_mic_plus:
                            postJson.put("level", UP);
                            executeControlAPI(ENDPOINT_MIC_VOLUME, postJson.toString(), mActivity.getResources().getString(R.string.mic_increase));
                            break;
                        case R.id.ibtn_eco_small:
                            postJson.put("mode", ECO_MODE_SHORT_KEY);
                            executeControlAPI(ENDPOINT_ECHO, postJson.toString(), mActivity.getResources().getString(R.string.echo_small));
                            // Highlights the chosen echo size at once, without waiting for the
                            // request. The later state refresh or an echo broadcast may set the
                            // buttons again through setEchoMode.
                            ibtnEchoSmall.setActivated(true);
                            ibtnEchoMedium.setActivated(false);
                            ibtnEchoLarge.setActivated(false);
                            break;
                        case R.id.ibtn_eco_medium:
                            postJson.put("mode", ECO_MODE_MIDDLE_KEY);
                            executeControlAPI(ENDPOINT_ECHO, postJson.toString(), mActivity.getResources().getString(R.string.echo_medium));
                            ibtnEchoSmall.setActivated(false);
                            ibtnEchoMedium.setActivated(true);
                            ibtnEchoLarge.setActivated(false);
                            break;
                        case R.id.ibtn_eco_large:
                            postJson.put("mode", ECO_MODE_LONG_KEY);
                            executeControlAPI(ENDPOINT_ECHO, postJson.toString(), mActivity.getResources().getString(R.string.echo_large));
                            ibtnEchoSmall.setActivated(false);
                            ibtnEchoMedium.setActivated(false);
                            ibtnEchoLarge.setActivated(true);
                            break;
                        case R.id.rl_next_button:
                            postJson.put("mode", NEXT);
                            executeControlAPI(ENDPOINT_PLAYBACK_CONTROL, postJson.toString(), mActivity.getResources().getString(R.string.next));
                            break;
                        case R.id.rl_guide_button:
                            // Sends an empty body, unlike the other control commands; the guide
                            // endpoint receives only the endpoint name.
                            executeControlAPI(ENDPOINT_GUIDE, "", mActivity.getResources().getString(R.string.guide));
                            break;
                        case R.id.rl_sfx_button:
                            // Opens the effect picker instead of sending a request; the command is
                            // sent only when a row is chosen in the dialog.
                            showAlertForEffects(mActivity, getString(R.string.sound), sfxOption, true);
                            break;
                        case R.id.rl_repeat_button:
                            postJson.put("mode", REPLAY);
                            executeControlAPI(ENDPOINT_PLAYBACK_CONTROL, postJson.toString(), mActivity.getResources().getString(R.string.repeat));
                            break;
                        case R.id.rl_tvhome_button:
                            executeStopAPI(mActivity.getResources().getString(R.string.tvhome_string));
                            break;
                        case R.id.ibtn_cancel:
                            // Only closes the end-side drawer through the host interaction; no
                            // request is made.
                            activityInteraction.closeDrawer(Gravity.END);
                            break;
                        case R.id.ibtn_volume_mute:
                            // Flips the local flag before sending. The body always carries level
                            // "mute" whichever way the flag goes, and only the toast text differs.
                            // The flag is also overwritten by MuteUnMuteReceiver whenever a mute
                            // broadcast arrives.
                            musicMute = !musicMute;
                            Logger.debug(TAG, "music mute = " + musicMute);
                            ibtnMusicMute.setActivated(musicMute);
                            postJson.put("level", MUSIC_MUTE);
                            executeControlAPI(ENDPOINT_VOLUME, postJson.toString(), mActivity.getResources().getString(musicMute ? R.string.music_mute_string : R.string.music_unmute_string));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
    }



    /**
     * Turns the outcome of one command into a toast labelled with the key given at construction,
     * and triggers a state refresh after success.
     */
    private class PlayerAsynctaskResultHandler implements ApiCallAsyncTask.ApiCallAsyncTaskDelegate {

        private String key;

        public PlayerAsynctaskResultHandler(String key) {
            this.key = key;
        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            // An empty or null key suppresses both the toast and the state refresh, so such a
            // request completes silently.
            if (!TextUtils.isEmpty(key)) {
                // Any status of 400 or above counts as failure. For example, a 404 for the "next"
                // message shows that text followed by the demand_failed string, with no refresh.
                // Lower codes show the plain message.
                if (apiResponseModel.getStatusCode() >= 400) {
                    activityInteraction.showToast(R.drawable.ic_notification_control, key + mActivity.getString(R.string.demand_failed), "");
                } else {
                    activityInteraction.showToast(R.drawable.ic_notification_control, key, "");
                    // Re-reads the player state after every successful command, so the echo
                    // buttons follow what the player actually reports.
                    executeStateAPI();
                }
            }
        }

        @Override
        public void onApiCancelled() {

        }
    }

    /**
     * Lists the effect labels in a dialog with a custom title view and sends the chosen effect to
     * the sfx endpoint. The dialog can also be dismissed by touching outside it.
     */
    public void showAlertForEffects(Activity mainActivity, String title,
                                  final String[] option, boolean isCancellable) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mainActivity,
                android.R.layout.select_dialog_item, option);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View dialogTitle = inflater.inflate(R.layout.sfx_dialog_title_layout, null);
        builder1.setCustomTitle(dialogTitle);
        builder1.setCancelable(isCancellable);
        builder1.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String selection;
                // Only row 0 maps to "applause", and every other index maps to "boo". With the
                // two-entry sfxOption, tapping the second row sends mode "boo" and uses option[1]
                // as the toast text.
                if (which == 0) {
                    selection = "applause";
                } else {
                    selection = "boo";
                }
                try {
                    JSONObject postJson = new JSONObject();
                    postJson.put("mode", selection);
                    executeControlAPI(ENDPOINT_SFX, postJson.toString(), option[which]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        AlertDialog alert11 = builder1.create();
        alert11.setCanceledOnTouchOutside(true);
        alert11.show();

    }

    /**
     * Fetches the player's current state without a progress message. It runs at creation and after
     * each successful command, and its handler updates only the echo buttons.
     */
    private void executeStateAPI() {
        AbstractApiModel playerStateModel = ApiModelForRequest.getInstance().getPlayerStateApiCallModel(mActivity);
        ApiCallAsyncTask mApiCallAsynctask = new ApiCallAsyncTask(mActivity, playerStateModel,
               new PlayerStateAsynctaskResultHandler());
        mApiCallAsynctask.setProgressBarMessage(null).executeTask();
    }

    private class PlayerStateAsynctaskResultHandler implements ApiCallAsyncTask.ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            Gson gson = new Gson();
            // Parses the raw response into PlayerCurrentStateModel with Gson.
            PlayerCurrentStateModel playerCurrentStateModel = gson.fromJson(apiResponseModel.getResponseData(), PlayerCurrentStateModel.class);
            String echo_mode = playerCurrentStateModel != null ? playerCurrentStateModel.getEcho_mode() : null;
            // When parsing yields no model, or the model has no echo mode, the buttons keep their
            // current states.
            if (playerCurrentStateModel != null && echo_mode != null) {
                setEchoMode(echo_mode);
            }
        }

        @Override
        public void onApiCancelled() {

        }
    }

    /**
     * Matches SHORT and MIDDLE without regard to case, so "short" and "Short" both select the
     * small button. Any other value, such as "LONG" or an unknown word, selects the large button.
     * Exactly one of the three buttons ends up activated.
     */
    private void setEchoMode(String echo_mode){
        if (echo_mode.equalsIgnoreCase("SHORT")) {
            ibtnEchoSmall.setActivated(true);
            ibtnEchoMedium.setActivated(false);
            ibtnEchoLarge.setActivated(false);
        } else if (echo_mode.equalsIgnoreCase("MIDDLE")) {
            ibtnEchoSmall.setActivated(false);
            ibtnEchoMedium.setActivated(true);
            ibtnEchoLarge.setActivated(false);
        } else {
            ibtnEchoSmall.setActivated(false);
            ibtnEchoMedium.setActivated(false);
            ibtnEchoLarge.setActivated(true);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registration in onResume, so broadcasts are ignored while the fragment is
        // paused.
        mActivity.unregisterReceiver(mOnEchoReceiver);
        mActivity.unregisterReceiver(mOnMuteUnMuteReceiver);
    }

    /**
     * Applies the "echo" string extra from an "action_echo_changed" broadcast through the same
     * setEchoMode mapping used for state replies.
     */
    private class OnEchoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String echo = intent.getStringExtra("echo");
            setEchoMode(echo);
        }
    }

    /**
     * Sets the shared mute flag from the boolean "mute" extra of an "action_mute_unmute"
     * broadcast, treating a missing extra as unmuted, and shows it on the mute button.
     */
    private class MuteUnMuteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            musicMute = intent.getBooleanExtra("mute", false);
            ibtnMusicMute.setActivated(musicMute);
        }
    }
}
