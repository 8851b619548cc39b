/*
 * Shows the song that a remote karaoke player is currently playing and keeps a local VideoView in
 * step with it. A Handler runs a poll every two seconds: it fetches the player state, then the
 * current song's details. It then pauses, stops, resyncs position or loads a new song. A new song
 * is loaded by reading the order list and either playing a cached "<songid>.mpeg" file or
 * downloading it first. The poll is started once the CachingService is bound and on resume, and
 * stopped on pause. A playlist-change broadcast forces an immediate poll. Click handling toggles a
 * full-screen layout and the progress and error overlay.
 */
package com.zendavel.mobile.oceanktv.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendavel.logger.Logger;
import com.zendavel.mobile.login.common.CommonResource;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.fragment.AbstractFragment;
import com.zendavel.mobile.oceanktv.models.PlayerCurrentStateModel;
import com.zendavel.mobile.oceanktv.models.QueueResponseModel;
import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import com.zendavel.mobile.oceanktv.networking.DownloadFileAsyncTask;
import com.zendavel.mobile.oceanktv.oceanktv.activity.MainActivity;
import com.zendavel.mobile.oceanktv.service.CachingService;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;
import com.zendavel.mobile.oceanktv.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import network.mobile.qnap.com.networklibrary.ApiCallAsyncTask;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment instance passed as its own click listener and as the download task's delegate, so all
 * callbacks land on the fields below.
 */
public class WeAreSingingFragment extends AbstractFragment implements View.OnClickListener, DownloadFileAsyncTask.PostDownloadDelegate, MediaPlayer.OnPreparedListener {

    private final static String TAG = "WearesingingFragment ";
    /**
     * Allowed drift, in seconds, between the server player position and the local video before a
     * same-song poll seeks the video.
     */
    private static float VIDEO_TIME_THRESHOLD = 5;
    /**
     * Interval between polls: 2 * 1000 = 2000 ms.
     */
    private static final long DELAY_MILLIS = 2 * 1000;
    /**
     * Set to the latest instance in onCreate and used by setListener and by the
     * DownloadFileAsyncTask constructors.
     */
    private static WeAreSingingFragment mFragment;

    private TextView txtScreenTitle, txtAboutToPlay, txtVideoInfo, txtVideoInfoNowPlaying, txtCarryOut;
    private View mView;
    private ImageButton ibtnMaximize;
    private RelativeLayout flMultimediaVideo;
    private LinearLayout llLayoutProgress;
    private RelativeLayout controlPlayerLayout;
    private RelativeLayout fullscreenControlActionbar;
    private ImageButton fullscreenCloseButton;
    public ImageButton fullscreenMinimumButton;

    /**
     * Set true in onCreate and by the maximize and frame-tap branches; every other click clears it
     * first.
     */
    public boolean isFullScreen;

    private ApiCallAsyncTask nextSongAsynTask, playerStateAsynTask;
    /**
     * Millisecond offset last taken from the server during a resync; playNext seeks here after
     * starting a new file.
     */
    private float mSongPostion;
    /**
     * mSongStatus is 100 when playback is allowed and -4 after storageInsufficient. mSongSongid is
     * the server song id this view has loaded, and 0 means none, so the next poll treats any
     * server song as new.
     */
    private int mSongStatus = 100, mSongSongid;

    private ViewGroup.LayoutParams flMultimediaVideoLayoutParams;

    private VideoView mVideoView;
    private Handler mPlayerStateRefreshHandler;
    private PlayListChangedReceiver mPlayListChangedReceiver;
    private Activity mActivity;
    /**
     * Size of the video view saved before maximizing, stored as [height, width], so the minimize
     * branch can restore it.
     */
    private int[] normalVideosize;
    private PlayerCurrentStateModel playerCurrentStateModel;
    /**
     * Bound in onActivityCreated; until onServiceConnected sets it, the poll result handler cannot
     * query the current download.
     */
    private CachingService mCachingService;
    private DownloadFileAsyncTask downloadAsyncTask;

    public WeAreSingingFragment() {
        //Default constructor
    }

    /**
     * Undoes onResume: cancelTimer stops the poll loop, the playlist receiver is unregistered and
     * playback stops. On MainActivity the left menu, which the maximize branch may have hidden, is
     * shown again.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelTimer();
        mActivity.unregisterReceiver(mPlayListChangedReceiver);
        mVideoView.stopPlayback();
        if (mActivity instanceof MainActivity) {
            activityInteraction.getLeftMenu().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nulling the handler after removing pending callbacks makes every later sendHandlerMsg a
     * no-op, which is what actually ends the poll loop. Poll results still in flight then cannot
     * reschedule.
     */
    private void cancelTimer() {
        Logger.debug(TAG, "Timer canceled");
        if (mPlayerStateRefreshHandler != null) {
            mPlayerStateRefreshHandler.removeCallbacks(runnable);
        }
        mPlayerStateRefreshHandler = null;
    }

    /**
     * Balances the bindService call in onActivityCreated and restores the action bar hidden in
     * onCreate.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mActivity.unbindService(mConnection);
        if (activityInteraction.retrieveActionBar() != null) {
            activityInteraction.retrieveActionBar().show();
        }
    }

    /**
     * Captures the activity and hides its action bar. The receiver is created here but only
     * registered between onResume and onPause.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        mActivity = getActivity();
        isFullScreen = true;
        if (activityInteraction.retrieveActionBar() != null) {
            activityInteraction.retrieveActionBar().hide();
        }
        mPlayListChangedReceiver = new PlayListChangedReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        mView = inflater.inflate(!isTablet ? R.layout.we_are_singing_fragment : R.layout.we_are_singing_fragment_for_tablet, container, false);
        initUI();
        return mView;
    }

    /**
     * In portrait the full-screen control bar starts visible. Binding the caching service leads to
     * onServiceConnected, which also starts the poll.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activityInteraction.isPortrait()) {
            fullscreenControlActionbar.setVisibility(View.VISIBLE);
        }
        Intent service = new Intent(mActivity, CachingService.class);
        mActivity.bindService(service, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forgetting the loaded song makes the first poll after resume reload whatever the server
        // is playing.
        mSongSongid = 0;
        startTimer();
        mActivity.registerReceiver(mPlayListChangedReceiver, new IntentFilter("action_playlist_changed"));
    }

    /**
     * A fresh Handler is created on each start, because cancelTimer discards the previous one.
     */
    private void startTimer() {
        mPlayerStateRefreshHandler = new Handler();
        sendHandlerMsg();
    }

    private void initUI() {
        txtScreenTitle = (TextView) mView.findViewById(R.id.txt_title);
        txtAboutToPlay = (TextView) mView.findViewById(R.id.txt_about_to_play);
        txtVideoInfo = (TextView) mView.findViewById(R.id.txt_video_info);
        txtVideoInfoNowPlaying = (TextView) mView.findViewById(R.id.txt_now_playing_title);
        txtCarryOut = (TextView) mView.findViewById(R.id.txt_carry_out);

        ibtnMaximize = (ImageButton) mView.findViewById(R.id.ibtn_maximize);
        flMultimediaVideo = (RelativeLayout) mView.findViewById(R.id.fl_multimedia_video);

        mVideoView = (VideoView) mView.findViewById(R.id.player_surface);
        controlPlayerLayout = (RelativeLayout) mView.findViewById(R.id.control_player_Layout);
        fullscreenCloseButton = (ImageButton) mView.findViewById(R.id.fullscreen_close_button);
        fullscreenMinimumButton = (ImageButton) mView.findViewById(R.id.fullscreen_minimum_button);
        fullscreenControlActionbar = (RelativeLayout) mView.findViewById(R.id.fullscreen_control_actionbar);
        llLayoutProgress = (LinearLayout) mView.findViewById(R.id.ll_layout_progress);

        // No media controller is attached, so the user cannot seek locally; position only follows
        // the server through the poll.
        mVideoView.setMediaController(null);
        mVideoView.setOnPreparedListener(this);
        flMultimediaVideo.setOnClickListener(this);
        mVideoView.requestFocus();

        setListener();

    }

    /**
     * Registered on mFragment, which onCreate has already set to this instance before onCreateView
     * runs initUI.
     */
    private void setListener() {
        txtCarryOut.setOnClickListener(mFragment);
        ibtnMaximize.setOnClickListener(mFragment);
        fullscreenCloseButton.setOnClickListener(mFragment);
        fullscreenMinimumButton.setOnClickListener(mFragment);
        mVideoView.setOnClickListener(mFragment);
    }

    /**
     * Each click gives haptic feedback and clears isFullScreen before the branch for that view
     * decides whether to set it again.
     */
    @Override
    public void onClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        isFullScreen = false;
        switch (v.getId()) {

            case R.id.txt_carry_out:
            case R.id.fullscreen_close_button:
                controlPlayerLayout.setVisibility(View.VISIBLE);
                mActivity.onBackPressed();
                break;
            case R.id.fl_multimedia_video:
                // Tapping the video frame toggles the full-screen control bar only while the left
                // menu is hidden, which is the maximized state.
                if (activityInteraction.getLeftMenu().getVisibility() != View.VISIBLE) {
                    isFullScreen = true;
                    fullscreenControlActionbar.setVisibility(fullscreenControlActionbar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                }
                break;
            case R.id.ibtn_maximize:
                if (mVideoView != null) {
                    // The frame's layout params and the video's size are saved before resizing so
                    // that the minimize branch can put them back.
                    flMultimediaVideoLayoutParams = flMultimediaVideo.getLayoutParams();
                    flMultimediaVideo.setPadding(0, 0, 0, 0);
                    normalVideosize = new int[2];
                    normalVideosize[0] = mVideoView.getHeight();
                    normalVideosize[1] = mVideoView.getWidth();
                    DisplayMetrics metricsMethodTwo = getResources().getDisplayMetrics();
                    ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
                    // The video is sized to the full display in pixels, and the frame is switched
                    // to MATCH_PARENT.
                    lp.width = metricsMethodTwo.widthPixels;
                    lp.height = metricsMethodTwo.heightPixels;
                    flMultimediaVideo.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    activityInteraction.getLeftMenu().setVisibility(View.GONE);
                    mVideoView.setLayoutParams(lp);
                    mVideoView.invalidate();
                    controlPlayerLayout.setVisibility(View.INVISIBLE);
                    fullscreenControlActionbar.setVisibility(View.VISIBLE);
                    isFullScreen = true;
                }
                break;
            case R.id.fullscreen_minimum_button:
                // Minimizing does nothing unless a maximize has run first and saved its layout
                // params and size.
                if (mVideoView != null && flMultimediaVideoLayoutParams != null && normalVideosize != null) {
                    activityInteraction.getLeftMenu().setVisibility(View.VISIBLE);
                    controlPlayerLayout.setVisibility(View.VISIBLE);
                    flMultimediaVideo.setLayoutParams(flMultimediaVideoLayoutParams);
                    // 20 px padding is restored on every side, undoing the zero padding set when
                    // maximizing.
                    flMultimediaVideo.setPadding(20, 20, 20, 20);
                    ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
                    lp.width = normalVideosize[1];
                    lp.height = normalVideosize[0];
                    mVideoView.setLayoutParams(lp);
                    controlPlayerLayout.setVisibility(View.VISIBLE);
                    fullscreenControlActionbar.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Runs when a file is ready to play, both after a download and directly from
     * OrderResponseHandler when the cached file already exists. The progress overlay is hidden
     * once playback starts.
     */
    @Override
    public void playVideo(final String path) {
        playNext(path);
        hideProgressDialog();
    }

    /**
     * Called on the thread that calls playVideo. The video restarts from the given path and then
     * jumps to mSongPostion.
     */
    private void playNext(final String path) {
        // A playing or paused view is stopped and set back to 0 first, so playback restarts at
        // once. Otherwise this sleeps 500 ms on the calling thread and recurses until it does.
        if (mVideoView.isPlaying() || mVideoView.getCurrentPosition() != 0) {
            mVideoView.stopPlayback();
            mVideoView.seekTo(0);
        }
        if (mVideoView.getCurrentPosition() == 0) {
            Logger.info(TAG, "Playing next video, position 0");
            Uri uri = Uri.parse(path);
            mVideoView.setVideoURI(uri);
            mVideoView.start();
            // With mSongPostion at 42700, for example, the new file starts and seeks to 42.7 s.
            mVideoView.seekTo((int) (mSongPostion));
        } else {
            Logger.info(TAG, "Waiting to play next video, position not 0.");
            // Wait briefly and retry until the video view is back at the start
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                playNext(path);
            }
        }
    }

    @Override
    public void playVideoFailed(String path) {
        showError(R.string.unable_to_play_video_due_to_transcode_fail);
        Logger.error(TAG, "Transcode failure.");
    }

    @Override
    public void storageInsufficient() {
        // Setting status -4 blocks the same-song resync branch until a non-empty order list resets
        // it to 100.
        mSongStatus = -4;
        showError(R.string.insufficient_storage);
        Logger.error(TAG, "Insufficient storage.");
    }

    @Override
    public void downloadProgressUpdate(int value) {
        showDownloadingProgressDialog(value);
    }

    /**
     * First step of each poll tick. The player-state request runs only if no earlier one is still
     * running; a successful result chains into the song-detail request handled by
     * PlayerAsyncTaskResultHandler.
     */
    private void executeStateAPI() {
        AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().getPlayerStateApiCallModel(mActivity);
        if (playerStateAsynTask == null || playerStateAsynTask.getStatus() == AsyncTask.Status.FINISHED) {
            playerStateAsynTask = new ApiCallAsyncTask(mActivity, abstractApiModel, new ApiCallAsyncTask.ApiCallAsyncTaskDelegate() {
                @Override
                public void apiCallResult(ApiResponseModel apiResponseModel) {
                    // Results that arrive after the fragment has left the resumed state, or that
                    // fail, only schedule the next tick.
                    if (apiResponseModel.getStatusCode() == 200 && isResumed()) {
                        Gson gson = new Gson();
                        playerCurrentStateModel = gson.fromJson(apiResponseModel.getResponseData(), PlayerCurrentStateModel.class);
                        // The song details are requested by the song id that the server's player
                        // state reports as current.
                        AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().getSongDetailApiCallModel(mActivity, playerCurrentStateModel.getCurrentSong().getSongid());
                        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(mActivity, abstractApiModel, new PlayerAsyncTaskResultHandler());
                        apiCallAsyncTask.setProgressBarMessage(null);
                        apiCallAsyncTask.executeTask();
                    } else {
                        Logger.error(TAG, "API response failed.");
                        sendHandlerMsg();
                    }
                }

                @Override
                public void onApiCancelled() {

                }
            });
            playerStateAsynTask.setProgressBarMessage(null);
            playerStateAsynTask.executeTask();
        }
    }

    /**
     * Decides what to do with the song-detail response; every branch except the new-song branch
     * ends by scheduling the next tick. Checks run in order: paused or stopped, YouTube source,
     * song already being cached by the service, same song as loaded, and otherwise a new song.
     */
    private class PlayerAsyncTaskResultHandler implements ApiCallAsyncTask.ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            if (apiResponseModel.getStatusCode() == 200 && isResumed()) {
                Gson gson = new Gson();
                final SongsModel songsModel = gson.fromJson(apiResponseModel.getResponseData(), SongsModel.class);
                // setPlayerStatus returns true for PAUSED and STOPPED; then nothing else is done
                // this tick.
                if (setPlayerStatus()) {
                    sendHandlerMsg();
                } else {
                    txtVideoInfo.setText(playerCurrentStateModel.getCurrentSong().getArtistName() + " - " + playerCurrentStateModel.getCurrentSong().getSongName());
                    txtVideoInfoNowPlaying.setText(playerCurrentStateModel.getCurrentSong().getArtistName() + " - " + playerCurrentStateModel.getCurrentSong().getSongName());
                    // The first element is the song id the caching service is downloading; the
                    // second is shown as its percentage.
                    int[] songId = mCachingService.getCurrentDownloadingSongId();
                    Logger.debug(TAG, "Caching service current song : " + songId[0] + ", Current song on server : " + playerCurrentStateModel.getCurrentSong().getSongid());

                    // Songs whose source is "Yt" are not played here; an error is shown and
                    // polling continues.
                    if (songsModel.getUrlSource().equals("Yt")) {
                        hideProgressDialog();
                        Logger.verbose(TAG, "Youtube song playing.");
                        showError(R.string.not_support);
                        sendHandlerMsg();
                    } else if (songId[0] == Integer.valueOf(playerCurrentStateModel.getCurrentSong().getSongid())) {
                        Logger.verbose(TAG, "Caching service downloading same song.");
                        showDownloadingProgressDialog(Integer.valueOf(songId[1]));
                        sendHandlerMsg();
                    } else if (mSongSongid == playerCurrentStateModel.getCurrentSong().getSongid()) {
                        Logger.debug(TAG, "Same song playing on server. SongId : " + mSongSongid);
                        // Resync runs only when no storage error is set.
                        if (mVideoView != null && mSongStatus == 100) {
                            // Song ids are compared as strings, so the int id is turned into one
                            // by prefixing "".
                            if (downloadAsyncTask != null && !downloadAsyncTask.isCancelled() && downloadAsyncTask.getSongId() != null && downloadAsyncTask.getSongId().equals("" + mSongSongid)) {
                                Logger.info(TAG, "Foreground async task is downloading current song. id : " + downloadAsyncTask.getSongId());
                                sendHandlerMsg();
                            } else {
                                llLayoutProgress.setVisibility(View.GONE);
                                // The server position is in seconds, and the video position is in
                                // ms, divided as an integer. Example: server "42.7" and video at
                                // 36500 ms give |42.7 - 36| = 6.7.
                                float timeLag = Math.abs(Float.valueOf(playerCurrentStateModel.getCurrentSong().getPosition()) - mVideoView.getCurrentPosition() / 1000);
                                Logger.info(TAG, "Song NAS Player Position : " + playerCurrentStateModel.getCurrentSong().getPosition() + " Video Position : " + mVideoView.getCurrentPosition() / 1000f + " Difference : " + timeLag);
                                // A lag of 6.7 reaches the 5 s threshold, so the video seeks to
                                // 42.7 * 1000 = 42700 ms; a lag under 5 is left alone.
                                if (timeLag >= VIDEO_TIME_THRESHOLD) {
                                    mSongPostion = Float.valueOf(playerCurrentStateModel.getCurrentSong().getPosition()) * 1000;
                                    mVideoView.seekTo((int) mSongPostion);
                                    Logger.error(TAG, "Song position more than " + VIDEO_TIME_THRESHOLD + " secs");
                                } else {
                                    Logger.debug(TAG, "Song position less than " + VIDEO_TIME_THRESHOLD + " secs");
                                }
                                sendHandlerMsg();
                            }
                        } else {
                            Logger.error(TAG, "Video view not initialized or song status invalid.");
                            sendHandlerMsg();
                        }
                    } else {
                        Logger.info(TAG, "Different song playing on server. SongId : " + playerCurrentStateModel.getCurrentSong().getSongid());
                        // The new id is stored before loading, so the next tick takes the
                        // same-song branch.
                        mSongSongid = playerCurrentStateModel.getCurrentSong().getSongid();
                        // A download still running for the previous song is cancelled so its file
                        // does not start playing over the new one.
                        if (downloadAsyncTask != null && !downloadAsyncTask.isCancelled()) {
                            downloadAsyncTask.cancel(true);
                            Logger.info(TAG, "Download task with id : " + downloadAsyncTask.getSongId() + " cancelled.");
                        }
                        executeAPI();
                    }
                }

            } else {
                Logger.error(TAG, "API response failed.");
                sendHandlerMsg();
            }
        }

        /**
         * A cancelled song-detail call pauses local playback and keeps polling.
         */
        @Override
        public void onApiCancelled() {
            if (mVideoView != null && mVideoView.isPlaying())
                mVideoView.pause();
            sendHandlerMsg();
        }
    }

    private void executeAPI() {
        // Requests the order list; arguments 0, 1 and 20 are passed as given. Only one such
        // request runs at a time.
        AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().getOrderListApiModel(mActivity, 0, 1, 20);
        if (nextSongAsynTask == null || nextSongAsynTask.getStatus() == AsyncTask.Status.FINISHED) {
            nextSongAsynTask = new ApiCallAsyncTask(mActivity, abstractApiModel, new OrderResponseHandler());
            nextSongAsynTask.executeTask();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The local player's volume is set to 0 on both channels once prepared.
        mp.setVolume(0,0);
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                Logger.debug(TAG, "Seek complete, position : " + mp.getCurrentPosition());
            }
        });
    }

    /**
     * Loads the server's current song after a song change. The next tick is scheduled first, so
     * polling continues while the file loads.
     */
    private class OrderResponseHandler implements ApiCallAsyncTask.ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            sendHandlerMsg();
            if (apiResponseModel.getStatusCode() == 200) {
                Gson gson = new Gson();
                ArrayList<QueueResponseModel> queueResponseModels = gson.fromJson(apiResponseModel.getResponseData(), new TypeToken<List<QueueResponseModel>>() {
                }.getType());

                if (txtAboutToPlay != null) {
                    // The first queue entry is the song now playing, so the second is shown as the
                    // next song; with one entry or none the text is cleared.
                    if (queueResponseModels.size() > 1) {
                        txtAboutToPlay.setText(getString(R.string.next_song) + queueResponseModels.get(1).getSongsModel().getArtistName() + " - " + queueResponseModels.get(1).getSongsModel().getSongName());
                    } else {
                        txtAboutToPlay.setText("");
                    }
                }
                // An empty queue leaves the view as it is.
                if (!queueResponseModels.isEmpty()) {
                    SongsModel songsModel = queueResponseModels.get(0).getSongsModel();
                    mSongStatus = 100;
                    // Only the "nas" login type downloads directly with the session id; any other
                    // value, including a missing one, takes the guest path.
                    boolean isGuest = !AppPreferences.getAppPreferences(mActivity).getString("login_type", "").equals("nas");
                    if (!isGuest) {
                        String sourceFile = songsModel.getFileName();
                        // The source folder is the song URL with "/share" and the file name
                        // removed. Example: url "/share/Music/a.mp4" and file "a.mp4" give
                        // "/Music/".
                        String sourcePath = songsModel.getUrl().replace("/share", "");
                        sourcePath = sourcePath.replace(sourceFile, "");
                        String params = String.format("func=download&sid=%s&isfolder=0&compress=0&source_path=%s&source_file=%s&source_total=1", CommonResource.selectedSession.getSid(), Uri.encode(sourcePath), Uri.encode(sourceFile), "UTF-8");
                        String url = ApiModelForRequest.getDownloadUrl(mActivity) + params;
                        // Downloaded songs are cached as "<songid>.mpeg" in the app directory, so
                        // a song already on disk plays without downloading.
                        String path = (CommonUtils.createDirectory(mActivity)).getPath() + File.separator + mSongSongid + ".mpeg";
                        File file = new File(path);
                        if (file.exists()) {
                            playVideo(path);
                        } else {
                            showDownloadingProgressDialog(0);
                            downloadAsyncTask = new DownloadFileAsyncTask(getActivity(), mFragment, false);
                            downloadAsyncTask.setPath((CommonUtils.createDirectory(mActivity)).getPath() + File.separator + mSongSongid + ".mpeg");
                            downloadAsyncTask.execute(url, mSongSongid + "");
                        }
                    } else {
                        // Guest logins ask the server for a download link for the song id and then
                        // download the returned "url".
                        String localUrl = ApiModelForRequest.getBaseUrl(mActivity) + "songs/" + mSongSongid + "/download_link";
                        AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().getExecuteModel(localUrl);
                        final boolean finalIsGuest = isGuest;
                        ApiCallAsyncTask asyncTask = new ApiCallAsyncTask(mActivity, abstractApiModel, new ApiCallAsyncTask.ApiCallAsyncTaskDelegate() {
                            @Override
                            public void apiCallResult(ApiResponseModel apiResponseModel) {
                                if (apiResponseModel.getStatusCode() == 200) {
                                    String url = null;
                                    try {
                                        // If the JSON has no "url", the error is printed and the
                                        // download is started with a null url.
                                        url = new JSONObject(apiResponseModel.getResponseData()).getString("url");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    showDownloadingProgressDialog(0);
                                    downloadAsyncTask = new DownloadFileAsyncTask(getActivity(), mFragment, finalIsGuest);
                                    downloadAsyncTask.setPath((CommonUtils.createDirectory(mActivity)).getPath() + File.separator + mSongSongid + ".mpeg");
                                    downloadAsyncTask.execute(url, mSongSongid + "");
                                }
                            }

                            @Override
                            public void onApiCancelled() {

                            }
                        });

                        // The cached file is checked before the link request runs, so the link is
                        // fetched only when the file is missing.
                        String path = (CommonUtils.createDirectory(mActivity)).getPath() + File.separator + mSongSongid + ".mpeg";
                        File file = new File(path);
                        if (file.exists()) {
                            playVideo(path);
                        } else {
                            asyncTask.executeTask();
                        }

                    }
                }
            }
        }

        @Override
        public void onApiCancelled() {

        }
    }

    /**
     * Each poll result calls this to schedule the next tick. After cancelTimer the handler is null
     * and the loop stops.
     */
    private void sendHandlerMsg() {
        if (mPlayerStateRefreshHandler != null) {
            mPlayerStateRefreshHandler.postDelayed(runnable, DELAY_MILLIS);
        }
    }

    /**
     * Tick body; any exception thrown while starting the state request is caught so it does not
     * crash the handler's thread.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                Logger.debug(TAG, "Handler executed");
                executeStateAPI();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Keeps the bound CachingService and starts polling once it is available, because the result
     * handler queries it every tick.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Logger.debug(TAG, "Service Connected");
            CachingService.MyBinder b = (CachingService.MyBinder) binder;
            mCachingService = b.getService();
            startTimer();
        }

        public void onServiceDisconnected(ComponentName className) {
            Logger.debug(TAG, "Service disconnected");
        }
    };

    /**
     * When the left menu fragment reports no songs ready to play, the view closes itself through
     * the carry-out click, which calls onBackPressed.
     */
    private void closeVideoViewIfNoFutureSong() {
        if(LeftMenuFragment.getCurrentInstance().totalReadyToPlayCount == 0) {
            txtCarryOut.callOnClick();
        }
    }

    /**
     * Applies the server's player state to the local video. Returns true for PAUSED and STOPPED,
     * when the caller only reschedules, and false for any other state, which is treated as
     * playing.
     */
    private boolean setPlayerStatus() {
        boolean retry = true;
        if (playerCurrentStateModel.getState().equals("PAUSED")) {
            Logger.debug(TAG, "Player paused");
            if (mVideoView != null && mVideoView.isPlaying()) {
                mVideoView.pause();
            }
        } else if (playerCurrentStateModel.getState().equals("STOPPED")) {
            closeVideoViewIfNoFutureSong();
            mSongSongid = 0;
            if (mVideoView != null) {
                Logger.debug(TAG, "Player stopped");
                mVideoView.stopPlayback();
                mVideoView.seekTo(0);
                showStopScreen();
            }
        } else {
            // For a playing state, a video that is not running is started and moved to the server
            // position, converted from seconds to ms.
            retry = false;
            if (mVideoView != null && !mVideoView.isPlaying()) {
                mVideoView.start();
                mVideoView.seekTo((int) (Float.valueOf(playerCurrentStateModel.getCurrentSong().getPosition()) * 1000));
                Logger.debug(TAG, "Player playing");
            }
        }
        return retry;
    }

    /**
     * Stops polling and playback again; the action bar is taken from the activity directly here,
     * not through activityInteraction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimer();
        if (mActivity.getActionBar() != null) {
            mActivity.getActionBar().show();
        }
        mVideoView.stopPlayback();
        Logger.debug(TAG, "Fragment destroyed");
    }

    /**
     * Registered for "action_playlist_changed" while resumed.
     */
    private class PlayListChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mPlayerStateRefreshHandler != null) {
                // The pending delayed tick is dropped and one runs at once, so a playlist change
                // shows without waiting up to two seconds.
                mPlayerStateRefreshHandler.removeCallbacks(runnable);
                mPlayerStateRefreshHandler.post(runnable);
            }
        }
    }

    /**
     * Reuses the progress overlay: child 1 of the overlay shows the stop message and the
     * percentage inside child 0 is hidden.
     */
    private void showStopScreen() {
        Logger.debug(TAG, "Displaying stopped screen.");
        llLayoutProgress.setVisibility(View.VISIBLE);
        llLayoutProgress.getChildAt(0).setVisibility(View.VISIBLE);
        ((TextView) llLayoutProgress.getChildAt(1)).setText(R.string.stop_playing);
        ((RelativeLayout) llLayoutProgress.getChildAt(0)).getChildAt(1).setVisibility(View.INVISIBLE);
    }

    /**
     * Ignored when the fragment is not attached, since getString needs resources. The percentage
     * is written into the text view inside the overlay's first child.
     */
    private void showDownloadingProgressDialog(int progress) {
        if (isAdded()) {
            showProgressDialog();
            Logger.debug(TAG, progress + "% " + getString(R.string.downloading));
            ((TextView) ((RelativeLayout) llLayoutProgress.getChildAt(0)).getChildAt(1)).setText(progress + "%");
            // A playing video is stopped while a download is shown, so the old song does not
            // continue under the overlay.
            if (mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
                mVideoView.seekTo(0);
            }
        }
    }

    /**
     * Shows the overlay with both the spinner group and the percentage visible, and the
     * "downloading" message.
     */
    private void showProgressDialog() {
        llLayoutProgress.setVisibility(View.VISIBLE);
        llLayoutProgress.getChildAt(0).setVisibility(View.VISIBLE);
        ((RelativeLayout) llLayoutProgress.getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
        ((TextView) llLayoutProgress.getChildAt(1)).setText(getString(R.string.downloading));
    }

    /**
     * The percentage view is made visible again before hiding, so the next overlay does not keep
     * the stop screen's hidden state.
     */
    private void hideProgressDialog() {
        ((RelativeLayout) llLayoutProgress.getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
        llLayoutProgress.setVisibility(View.GONE);
    }

    private void showTransCodingDialog(int res) {
        showProgressDialog();
        ((TextView) llLayoutProgress.getChildAt(1)).setText(res);
    }

    /**
     * Errors reuse the overlay with the first child hidden, so only the message text shows.
     */
    private void showError(int res) {
        showProgressDialog();
        llLayoutProgress.getChildAt(0).setVisibility(View.GONE);
        ((TextView) llLayoutProgress.getChildAt(1)).setText(res);
    }
}
