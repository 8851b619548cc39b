/*
 * Passive view for RecordingPresenterImpl: clicks are forwarded to the presenter, which calls the
 * view back to set up recorders, start the video, tick the timer and switch screens. Once the
 * video is prepared, its player is kept and muted and the presenter is asked to start recording.
 * The end of the video takes the same path as requestEndRecording. On a recorder failure
 * setUpPlayer shows a toast and closes the screen; otherwise the result Bundle reaches
 * PostRecordingActivity through switchActivity.
 */
package com.zendavel.mobile.oceanktv.oceanktv.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.activity.AbstractActivity;
import com.zendavel.mobile.oceanktv.oceanktv.presenter.RecordingPresenter;
import com.zendavel.mobile.oceanktv.oceanktv.presenterImpl.RecordingPresenterImpl;
import com.zendavel.mobile.oceanktv.oceanktv.view.RecordingView;

/**
 * Records the microphone (and the camera when chosen) while the song plays, with a timer and an end
 * button; the end of the song ends the recording too. Then the post-recording screen follows.
 */
public class RecordingActivity extends AbstractActivity implements RecordingView, View.OnClickListener {

    private RecordingPresenter presenter;
    private VideoView mVideoView;
    private TextureView mCameraPreview;
    private View mControlBar, mIndicator;
    private TextView mTxtTimer;
    /**
     * Set in onPrepared; setUpPlayerM uses it, so it must only run after the video is prepared.
     */
    private MediaPlayer mMediaPlayer;
    private ProgressDialog mProgressDialog;
    /**
     * Counts timer ticks; the interactor ticks once a second, so the elapsed time is mSeconds *
     * 1000 ms.
     */
    private int mSeconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);
        presenter = new RecordingPresenterImpl(this);
        presenter.onCreate(getIntent().getExtras());
    }

    @Override
    public void initUI() {
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mCameraPreview = (TextureView) findViewById(R.id.camera_preview);
        mControlBar = findViewById(R.id.ll_control_bar);
        mIndicator = findViewById(R.id.img_record_indicator);
        mTxtTimer = (TextView) findViewById(R.id.txt_timer);
        ((TextView) findViewById(R.id.txt_song_name)).setText(presenter.getSongName());
        // A missing extra counts as the camera being enabled.
        mCameraPreview.setVisibility(getIntent().getBooleanExtra("is_camera_enabled", true) ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_video_view).setOnClickListener(this);
        findViewById(R.id.btn_end).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    public void prepareVideo(String file) {
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                // Silent unless setUpPlayerM gives it the chosen track; else the interactor plays the pitched track.
                mp.setVolume(0, 0);
                presenter.startRecording();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reaching the end of the song ends the recording through the same method the
                // presenter can call.
                requestEndRecording();
            }
        });
        mVideoView.setVideoPath(file);
    }

    /** Prepares and starts the recorders; playback follows in onPostExecution. */
    @Override
    public void setUpPlayer() {
        // && short-circuits: the microphone recorder is prepared only after the video recorder
        // succeeded, and initiateRecording runs only if both did.
        if (presenter.prepareVideoRecorder(mCameraPreview) && presenter.prepareAudioRecorder()) {
            presenter.initiateRecording();
            presenter.onPostExecution();
        } else {
            // The dialog is dismissed before finish so it is not left attached to a closing
            // activity, and the recorders are released so the camera and microphone are freed.
            dismissProgressView();
            presenter.releaseMediaRecorder();
            Toast.makeText(this, R.string.str_recording_failed, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /** The chosen track (vocal guide on: the first audio track) at the chosen key. */
    @Override
    public void setUpPlayerM(double jPitchScaleD) {
        mMediaPlayer.setVolume(1, 1);
        mMediaPlayer.selectTrack(getIntent().getBooleanExtra("vocals", true) ? 1 : 2);
        // A scale of exactly 1.0 leaves the player's parameters untouched; any other value needs
        // API 23 for getPlaybackParams.
        if (jPitchScaleD != 1.0d) {
            mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setPitch((float) jPitchScaleD));
        }
    }

    @Override
    public void startVideo() {
        mVideoView.start();
    }

    @Override
    public void incrementTime() {
        mSeconds++;
        // The presenter formats milliseconds, so the tick count is multiplied by 1000: 75 ticks
        // become 75000 ms.
        mTxtTimer.setText(presenter.getTimeString(mSeconds * 1000));
    }

    @Override
    public void blinkIndicator() {
        // INVISIBLE rather than GONE keeps the layout still while the indicator blinks.
        mIndicator.setVisibility(mIndicator.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public String getRecordedDuration() {
        // The duration is read back from the timer text, so it is in the presenter's time format
        // and holds the last tick shown.
        return mTxtTimer.getText().toString();
    }

    @Override
    public void requestEndRecording() {
        // Recording is stopped before finishRecording hands on the result.
        presenter.stopRecording();
        presenter.finishRecording();
    }

    @Override
    public void stopAndRemoveViews() {
        mVideoView.stopPlayback();
        mCameraPreview.setVisibility(View.GONE);
    }

    @Override
    public void switchActivity(Bundle bundle) {
        startActivity(new Intent(this, PostRecordingActivity.class).putExtras(bundle));
        finish();
    }

    @Override
    public void showProgressDialog(String title) {
        // Indeterminate and not cancelable, so it stays until dismissProgressView.
        mProgressDialog = ProgressDialog.show(this, null, title, true, false);
    }

    @Override
    public void dismissProgressView() {
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }

    @Override
    public void toggleControlBar() {
        mControlBar.setVisibility(mControlBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** Back leaves without a recording. */
    @Override
    public void onBackPressed() {
        // Recording stops before super.onBackPressed finishes the activity.
        presenter.stopRecording();
        super.onBackPressed();
    }

    @Override
    public Activity getContext() {
        return this;
    }
}
