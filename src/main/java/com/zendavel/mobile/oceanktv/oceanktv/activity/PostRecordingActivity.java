/*
 * Works as the passive view of a presenter. onCreate hands the intent extras to
 * PostRecordingPresenterImpl, and the PostRecordingView methods below are how the presenter drives
 * the screen. Clicks go straight to the presenter, and each slider reports its value as a fraction
 * from 0 to 1. initiateMerging stops playback, starts MergeService with the given bundle and
 * closes the screen.
 */
package com.zendavel.mobile.oceanktv.oceanktv.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.activity.AbstractActivity;
import com.zendavel.mobile.oceanktv.oceanktv.presenter.PostRecordingPresenter;
import com.zendavel.mobile.oceanktv.oceanktv.presenterImpl.PostRecordingPresenterImpl;
import com.zendavel.mobile.oceanktv.oceanktv.view.PostRecordingView;
import com.zendavel.mobile.oceanktv.service.MergeService;

/**
 * After recording: plays the recording back with separate music and voice volumes and hands the mix to MergeService.
 */
public class PostRecordingActivity extends AbstractActivity implements PostRecordingView, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * The starting slider value for both tracks, which the volume getters read as 0.8.
     */
    private static final int DEFAULT_VOLUME = 80;
    private PostRecordingPresenter presenter;
    private VideoView mVideoView;
    private View mBtnPlay;
    private TextView mTxtPosition, mTxtDuration;
    private SeekBar mSeekMusic, mSeekVoice;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_recording);
        presenter = new PostRecordingPresenterImpl(this);
        // The extras are passed on as they are, and they are null when the intent carries none.
        presenter.onCreate(getIntent().getExtras());
    }

    @Override
    public void initUI() {
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mBtnPlay = findViewById(R.id.btn_play);
        mTxtPosition = (TextView) findViewById(R.id.txt_position);
        mTxtDuration = (TextView) findViewById(R.id.txt_duration);
        mSeekMusic = (SeekBar) findViewById(R.id.seek_music_volume);
        mSeekVoice = (SeekBar) findViewById(R.id.seek_voice_volume);
        ((TextView) findViewById(R.id.txt_song_name)).setText(presenter.getSongName());
        for (int id : new int[]{R.id.ll_video_view, R.id.btn_play, R.id.btn_default, R.id.btn_cancel, R.id.btn_process}) {
            findViewById(id).setOnClickListener(this);
        }
        // setDefault runs before the listeners are attached, so setting the sliders to 80 does not
        // call setMusicVolume or setCamVolume.
        setDefault();
        mSeekMusic.setOnSeekBarChangeListener(this);
        mSeekVoice.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any seek bar other than the music bar is the voice bar, and progress 45 becomes 0.45.
        if (seekBar == mSeekMusic) presenter.setMusicVolume(progress / 100f);
        else presenter.setCamVolume(progress / 100f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void prepareVideo(String path) {
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The MediaPlayer exists only once preparation is done, so the presenter receives
                // it here.
                presenter.onVideoPrepared(mp);
            }
        });
        // The prepared listener is registered before the path is set, so preparation cannot finish
        // unnoticed.
        mVideoView.setVideoPath(path);
    }

    @Override
    public void startVideoPlayer() {
        mVideoView.start();
    }

    @Override
    public void setDuration(String duration) {
        mTxtDuration.setText(duration);
    }

    @Override
    public void setPosition(String position) {
        mTxtPosition.setText(position);
    }

    @Override
    public void showProgress() {
        // The dialog is indeterminate and cannot be cancelled, so only dismissProgress closes it.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.str_prepare_merge_msg), true, false);
    }

    @Override
    public void dismissProgress() {
        // Does nothing if showProgress never ran.
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }

    /** Brings back the play/stop button that fades out while playing. */
    @Override
    public void playPreview() {
        mBtnPlay.animate().alpha(1).setDuration(500);
    }

    @Override
    public void stop() {
        mVideoView.stopPlayback();
        // Puts the button back in its not-playing state at full opacity, undoing any fade.
        mBtnPlay.setActivated(false);
        mBtnPlay.setAlpha(1);
    }

    @Override
    public void setDefault() {
        mSeekMusic.setProgress(DEFAULT_VOLUME);
        mSeekVoice.setProgress(DEFAULT_VOLUME);
    }

    @Override
    public void initiateMerging(Bundle bundle) {
        // Playback stops before the merge begins, and the service keeps running after finish
        // closes this screen.
        presenter.stop();
        startService(new Intent(this, MergeService.class).putExtras(bundle));
        Toast.makeText(this, R.string.str_merge_started, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public float getMusicVolume() {
        // Uses the same 0 to 1 scale as the slider listener, so a slider at 80 reads as 0.8.
        return mSeekMusic.getProgress() / 100f;
    }

    @Override
    public float getCameraVolume() {
        return mSeekVoice.getProgress() / 100f;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The presenter is told about every pause, so it can react when the screen leaves the
        // foreground.
        presenter.onPause();
    }

    @Override
    public Activity getContext() {
        return this;
    }
}
