/*
 * Acts as the passive view for PreRecordingPresenterImpl. Clicks, video callbacks and
 * camera-surface callbacks are forwarded to the presenter, which calls back into the view methods
 * here to change widgets, start playback or move on. The VideoView's MediaPlayer is kept once the
 * video is prepared and is later used for audio-track selection and pitch. The camera preview
 * opens only once the TextureView's surface exists, either at once in startPreview or later from
 * onSurfaceTextureAvailable. switchToRecording hands a Bundle to RecordingActivity and finishes
 * this screen.
 */
package com.zendavel.mobile.oceanktv.oceanktv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.activity.AbstractActivity;
import com.zendavel.mobile.oceanktv.oceanktv.presenter.PreRecordingPresenter;
import com.zendavel.mobile.oceanktv.oceanktv.presenterImpl.PreRecordingPresenterImpl;
import com.zendavel.mobile.oceanktv.oceanktv.view.PreRecordingView;

/**
 * Before recording: plays the downloaded song's video with the chosen audio track, sets the key,
 * optionally shows the camera, and starts the recording screen.
 */
public class PreRecordingActivity extends AbstractActivity implements PreRecordingView, View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, TextureView.SurfaceTextureListener {

    private PreRecordingPresenter presenter;
    private VideoView mVideoView;
    private TextureView mCameraPreview;
    private View mControlBar, mBtnCamera, mBtnFlip, mBtnVocal;
    private TextView mTxtPitch, mTxtTimer;
    /**
     * The VideoView's internal player, null until onPrepared or startVideoM sets it;
     * switchTrack(int) and setPitchScale dereference it, so they must not run earlier.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * UI-side flags that track button state only; the presenter reads them through isCamActivated
     * and isVocalActivated.
     */
    private boolean mCamActivated, mVocalActivated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the presenter runs, because initUI and setListeners look
        // up views in it.
        setContentView(R.layout.activity_pre_recording);
        presenter = new PreRecordingPresenterImpl(this);
        presenter.onCreate(getIntent().getExtras());
    }

    @Override
    public void initUI() {
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mCameraPreview = (TextureView) findViewById(R.id.camera_preview);
        mControlBar = findViewById(R.id.ll_control_bar);
        mBtnCamera = findViewById(R.id.btn_camera_control);
        mBtnFlip = findViewById(R.id.btn_camera_flip);
        mBtnVocal = findViewById(R.id.btn_vocal);
        mTxtPitch = (TextView) findViewById(R.id.txt_pitch);
        mTxtTimer = (TextView) findViewById(R.id.txt_timer);
        ((TextView) findViewById(R.id.txt_song_name)).setText(presenter.getSongName());
        // The pitch is cast to int for display, so a fractional value is truncated: 2.7 shows as 2
        // and -1.5 as -1.
        mTxtPitch.setText(String.valueOf((int) presenter.getPitch()));
        mBtnVocal.setEnabled(presenter.isVocalsEnabled());
        mBtnFlip.setVisibility(presenter.getFlipVisibility());
        // With no camera at all, the presenter is told to drop the camera features.
        if (Camera.getNumberOfCameras() == 0) {
            presenter.removeCameraOperation();
        }
    }

    @Override
    public void setListeners() {
        // Each of these views routes its clicks through onClick to the presenter, which tells them
        // apart.
        for (int id : new int[]{R.id.ll_video_view, R.id.btn_close, R.id.btn_camera_control, R.id.btn_camera_flip,
                R.id.btn_vocal, R.id.btn_pitch_minus, R.id.btn_pitch_add, R.id.btn_play}) {
            findViewById(id).setOnClickListener(this);
        }
        // Without this listener onSurfaceTextureAvailable never fires, and a preview requested
        // before the surface existed would never open.
        mCameraPreview.setSurfaceTextureListener(this);
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    public void prepareVideo(String path) {
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setVideoPath(path);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mMediaPlayer = mp;
        // If validateTracks rejects the player, onVideoPrepared is skipped and nothing starts
        // playing from here.
        if (presenter.validateTracks(mp)) {
            presenter.onVideoPrepared(mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        presenter.onCompletion(mp);
    }

    @Override
    public void startVideoM(MediaPlayer mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }

    @Override
    public void startVideoX86(boolean fromStart, int position) {
        // A false result from switchTrack (track not selectable) does not stop the video from
        // starting.
        switchTrack(position);
        if (fromStart) mVideoView.seekTo(0);
        mVideoView.start();
    }

    @Override
    public void startVideo() {
        mVideoView.start();
    }

    /** Selects audio track trackIndex of the video (track 0 is the picture). */
    @Override
    public boolean switchTrack(int trackIndex) {
        try {
            // Any RuntimeException from selectTrack, such as an invalid index or a wrong player
            // state, becomes a false return instead of a crash.
            mMediaPlayer.selectTrack(trackIndex);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Plays the other downloaded track beside the muted video. */
    @Override
    public void switchTrack() {
        presenter.stopAudio();
        presenter.setUpMediaPlayer();
    }

    @Override
    public void changeVocalStatus() {
        mVocalActivated = !mVocalActivated;
        mBtnVocal.setActivated(mVocalActivated);
    }

    @Override
    public boolean isVocalActivated() {
        return mVocalActivated;
    }

    @Override
    public boolean isCamActivated() {
        return mCamActivated;
    }

    /** Shows the preview; the camera opens once its surface exists. */
    @Override
    public void startPreview() {
        mCameraPreview.setVisibility(View.VISIBLE);
        // If the surface already exists, no availability callback will follow, so the camera is
        // opened now; otherwise onSurfaceTextureAvailable opens it.
        if (mCameraPreview.isAvailable()) {
            presenter.prepareVideoRecorder(0, mCameraPreview);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Camera 0 is opened whenever the surface becomes available.
        presenter.prepareVideoRecorder(0, mCameraPreview);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void OnCameraActivated() {
        mCamActivated = true;
        mBtnCamera.setActivated(true);
    }

    @Override
    public void stopPreview() {
        // Only the flag, the button state and the visibility change here; this method touches no
        // Camera object.
        mCamActivated = false;
        mBtnCamera.setActivated(false);
        mCameraPreview.setVisibility(View.GONE);
    }

    @Override
    public void disableCamera() {
        mBtnCamera.setEnabled(false);
        mBtnFlip.setVisibility(View.GONE);
    }

    @Override
    public void stop() {
        mVideoView.stopPlayback();
    }

    @Override
    public void setPitchValue(String text) {
        mTxtPitch.setText(text);
    }

    @Override
    public void setPitchScale(double pitchScale) {
        // getPlaybackParams and setPlaybackParams need API 23 and a prepared player; only the
        // pitch is changed, and the other parameters are kept from the current ones.
        mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setPitch((float) pitchScale));
    }

    @Override
    public void showAlertAndFinish(String title, String content) {
        // Non-cancelable, so the only way out is OK, which finishes the activity.
        new AlertDialog.Builder(this).setTitle(title).setMessage(content).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    @Override
    public void toggleControlBar() {
        mControlBar.setVisibility(mControlBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void OnTimerTicked() {
        // The timer text follows the video's current playback position rather than a separate
        // counter.
        mTxtTimer.setText(presenter.getTimeString(mVideoView.getCurrentPosition()));
    }

    @Override
    public void switchToRecording(Bundle bundle) {
        startActivity(new Intent(this, RecordingActivity.class).putExtras(bundle));
        // finish removes this screen, so Back from the recording screen does not return here.
        finish();
    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded after super.onPause so the presenter can react when the screen leaves the
        // foreground.
        presenter.onPause();
    }
}
