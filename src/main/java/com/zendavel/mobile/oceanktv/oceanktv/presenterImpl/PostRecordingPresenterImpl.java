/*
 * Previews a finished recording and prepares it for merging: the recorded or music video plays
 * next to two separately prepared audio tracks, one from the camera and one from the music.
 * onCreate must run first, because it makes sure a Merged folder exists under external storage,
 * keyed by the saved IP, and reads paths, the camera flag and the duration from the bundle. The
 * play button switches between preparing the video and both audio tracks and stopping them. When
 * the view reports the video prepared, the video is muted and the interactor's players start. The
 * process button adds the chosen volumes to the same bundle and hands it on for merging.
 */
package com.zendavel.mobile.oceanktv.oceanktv.presenterImpl;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.oceanktv.interactor.PostRecordingInteractor;
import com.zendavel.mobile.oceanktv.oceanktv.interactorImpl.PostRecordingInteractorImpl;
import com.zendavel.mobile.oceanktv.oceanktv.presenter.PostRecordingPresenter;
import com.zendavel.mobile.oceanktv.oceanktv.view.PostRecordingView;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;

import java.io.File;
import java.io.IOException;

public class PostRecordingPresenterImpl implements PostRecordingPresenter{

    private final String TAG = getClass().getName();

    private PostRecordingView postRecordingView;

    private PostRecordingInteractor postRecordingInteractor;

    private Context context;

    private Bundle bundle;

    private boolean isCameraAvailable;

    private String mVideoPath, mCameraAudioPath, mDuration ,mMusicAudioPath;

    private AppPreferences appPreferences;

    public PostRecordingPresenterImpl(PostRecordingView postRecordingView) {
        this.postRecordingView = postRecordingView;
        postRecordingInteractor = new PostRecordingInteractorImpl(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        String mDirBasePath;
        context = postRecordingView.getContext();
        appPreferences = AppPreferences.getAppPreferences(context);
        this.bundle = bundle;
        // The folder path is built as external storage, then OceanKtv, then the stored IP, then
        // Merged, ending with a separator.
        mDirBasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "OceanKtv" + File.separator + appPreferences.getString(AppPreferences.IP, "") + File.separator + "Merged" + File.separator;
        final File dir2 = new File(mDirBasePath);
        if (!dir2.exists()) {
            // The result of mkdirs is only logged, so a failed create does not stop setup.
            Logger.debug(TAG, dir2.getName() + " doesn't exist. Creating file : " + (dir2.mkdirs()));
        }

        isCameraAvailable = bundle.getBoolean("is_camera_enabled", false);
        mCameraAudioPath = bundle.getString("camera_audio_path");
        // The camera flag picks which video is previewed and whether deleteFiles removes it; the
        // camera audio path is read either way.
        if (isCameraAvailable) {
            mVideoPath = bundle.getString("camera_video_path");
        } else {
            mVideoPath = bundle.getString("music_video_path");
        }
        mDuration = bundle.getString("recorded_duration");
        mMusicAudioPath = bundle.getString("music_audio_path");
        postRecordingView.initUI();
        postRecordingView.setDuration(mDuration);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_video_view:
                postRecordingView.playPreview();
                break;
            case R.id.btn_play:
                try {
                    // The button's activated state tracks playback and is flipped before acting,
                    // so the next tap takes the other branch.
                    if (view.isActivated()) {
                        view.setActivated(false);
                        stop();
                    } else {
                        view.setActivated(true);
                        postRecordingView.prepareVideo(mVideoPath);
                        postRecordingInteractor.prepareMusicAudio(mMusicAudioPath);
                        postRecordingInteractor.prepareCamAudio(mCameraAudioPath);
                        // Fades the play button out over 500 ms once playback has been prepared.
                        view.animate().alpha(0).setDuration(500);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_default:
                postRecordingView.setDefault();
                break;
            case R.id.btn_cancel:
                postRecordingView.onBackPressed();
                break;
            case R.id.btn_process:
                // The volumes are written into the bundle received in onCreate, so merging sees
                // the original paths together with the chosen levels.
                bundle.putFloat("camera_volume", postRecordingView.getCameraVolume());
                bundle.putFloat("music_volume", postRecordingView.getMusicVolume());
                postRecordingView.initiateMerging(bundle);
                break;
        }
    }

    @Override
    public void deleteFiles() {
        // The video is deleted only when it came from the camera; a music video is left in place,
        // while both audio files are always deleted.
        if (isCameraAvailable) {
            Logger.debug(TAG, "Deleting recorded video :" + new File(mVideoPath).delete());
        }
        Logger.debug(TAG, "Deleting recorded audio :" + new File(mCameraAudioPath).delete());
        Logger.debug(TAG, "Deleting music audio :" + new File(mMusicAudioPath).delete());
    }

    @Override
    public void stop() {
        postRecordingInteractor.stop();
        postRecordingView.stop();
    }

    @Override
    public void onPause() {
        stop();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setPosition(String currentPosition) {
        postRecordingView.setPosition(currentPosition);
    }

    @Override
    public void onVideoPrepared(MediaPlayer mediaPlayer) {
        try {
            // Muting the video player leaves the sound to the separately prepared camera and music
            // tracks, whose levels are set by setCamVolume and setMusicVolume.
            mediaPlayer.setVolume(0, 0);
            postRecordingView.startVideoPlayer();
            postRecordingInteractor.startPlayers();
        } catch (Exception e) {
            e.printStackTrace();
            // Any start failure stops the players and keeps the recorded files, so the user can
            // retry the preview or the merge afterwards.
            postRecordingInteractor.stop();
            postRecordingView.stop();
        }
    }

    @Override
    public void setCamVolume(float volume) {
        postRecordingInteractor.setCamVolume(volume);
    }

    @Override
    public void setMusicVolume(float volume) {
        postRecordingInteractor.setMusicVolume(volume);
    }

    @Override
    public void onMusicTrackCreated() {

    }

    @Override
    public void onMusicTrackFailed() {

    }

    @Override
    public String getSongName() {
        // Reads from the bundle stored in onCreate, so this works only after onCreate has run.
        return bundle.getString("song_name");
    }

    @Override
    public void showProgress() {
        postRecordingView.showProgress();
    }

    @Override
    public void dismissProgress() {
        postRecordingView.dismissProgress();
    }
}
