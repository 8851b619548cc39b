/*
 * Plays back a finished recording with two MediaPlayers side by side, one for the camera audio and
 * one for the music track, each with its own volume. A Handler tick reports the camera player's
 * position to the presenter as mm:ss once a second. When either player completes, the presenter's
 * stop is called. It also loads the FFmpeg binary and then runs one command that writes a stream
 * of a video file to an audio path, reporting progress and the result through the presenter. The
 * prepare methods (or setDefaultMusicPlayer) must run before the start and pitch calls, which do
 * not null-check the players.
 */
package com.zendavel.mobile.oceanktv.oceanktv.interactorImpl;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.oceanktv.interactor.PostRecordingInteractor;
import com.zendavel.mobile.oceanktv.oceanktv.presenter.PostRecordingPresenter;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PostRecordingInteractorImpl implements PostRecordingInteractor {

    private final String TAG = getClass().getName();

    /**
     * Receives every callback from the players, the timer and FFmpeg; it is set once in the
     * constructor.
     */
    PostRecordingPresenter postRecordingPresenter;
    private MediaPlayer mCameraMediaPlayer;
    private MediaPlayer mMusicMediaPlayer;
    /**
     * The last accepted volumes are kept so each onPrepared can apply them to a newly created
     * player.
     */
    private float mCameraVolume = 0.8f;
    private float mMusicVolume = 0.8f;

    private FFmpeg ffmpeg;
    /**
     * Stays null until the camera player reports it is prepared, so stop checks it before use.
     */
    private Handler mTimeHandler;

    public PostRecordingInteractorImpl(PostRecordingPresenter postRecordingPresenter) {
        this.postRecordingPresenter = postRecordingPresenter;
    }

    @Override
    public void stop() {
        // Each player is null-checked because stop can run before either one is prepared.
        if (mCameraMediaPlayer != null)
            mCameraMediaPlayer.stop();
        if (mMusicMediaPlayer != null)
            mMusicMediaPlayer.stop();

        if (mTimeHandler != null) {
            // Cancels the pending tick so no position update reaches the presenter after stopping.
            mTimeHandler.removeCallbacks(mTimeCheckRunnable);
        }
    }

    @Override
    public void setDefaultMusicPlayer(MediaPlayer mediaPlayer) {
        // A later prepareMusicAudio releases this externally supplied player before replacing it.
        mMusicMediaPlayer = mediaPlayer;
    }

    @Override
    public void startPlayers() {
        // Music starts first, then camera; both fields must already hold prepared players.
        mMusicMediaPlayer.start();
        mCameraMediaPlayer.start();
    }

    @Override
    public void startCamMediaPlayer() {
        mCameraMediaPlayer.start();
    }

    @Override
    public void prepareMusicAudio(String musicAudio) throws IOException {
        // Releasing the old instance before replacing it lets this method be called repeatedly
        // without leaking players.
        if (mMusicMediaPlayer != null)
            mMusicMediaPlayer.release();
        mMusicMediaPlayer = new MediaPlayer();
        mMusicMediaPlayer.setDataSource(musicAudio);

        mMusicMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                postRecordingPresenter.stop();
            }
        });
        mMusicMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(mMusicVolume,mMusicVolume);
            }
        });
        // The prepare call is synchronous and throws IOException when the source cannot be read.
        mMusicMediaPlayer.prepare();
    }

    @Override
    public void prepareCamAudio(String CamAudioPath) throws IOException {
        if (mCameraMediaPlayer != null)
            mCameraMediaPlayer.release();
        mCameraMediaPlayer = new MediaPlayer();
        mCameraMediaPlayer.setDataSource(CamAudioPath);
        mCameraMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                postRecordingPresenter.stop();
            }
        });
        mCameraMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(mCameraVolume,mCameraVolume);
                // Each camera preparation replaces the handler, and the first tick runs 1000 ms
                // later.
                mTimeHandler = new Handler();
                mTimeHandler.postDelayed(mTimeCheckRunnable, 1000);
            }
        });
        mCameraMediaPlayer.prepare();
    }

    @Override
    public void setCamVolume(float volume) {
        if (mCameraMediaPlayer != null) {
            // Only an upper bound of 1 is checked; a larger value is ignored, and the previous
            // volume stays stored and applied.
            if (volume <= 1) {
                mCameraVolume = volume;
                mCameraMediaPlayer.setVolume(volume, volume);
            }
        }
    }

    @Override
    public void setMusicVolume(float volume) {
        if (mMusicMediaPlayer != null) {
            if (volume <= 1) {
                mMusicVolume = volume;
                mMusicMediaPlayer.setVolume(volume, volume);
            }
        }
    }

    @Override
    public void loadFfmpeg(String videoPath, String audioPath) {
        ffmpeg = FFmpeg.getInstance(postRecordingPresenter.getContext());
        try {
            // Loading is asynchronous, and extraction starts from LoadedResponse.onSuccess(). If
            // the library throws FFmpegNotSupportedException, the stack trace is printed and no
            // presenter callback fires.
            ffmpeg.loadBinary(new LoadedResponse(videoPath, audioPath));
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * One object serves as both the load handler and the execute handler, so the execute callbacks
     * reach the instance that holds the two paths.
     */
    private class LoadedResponse implements FFmpegLoadBinaryResponseHandler, FFmpegExecuteResponseHandler{

        /**
         * In FFmpeg, "-map 0:1" keeps only stream index 1, the second stream, of the first input.
         */
        private final static String EXTRACT_AUDIO_SOLO = "-i %s -map 0:1 %s";

        private String videoPath, audioPath;

        public  LoadedResponse(String videoPath, String audioPath){
            this.videoPath=videoPath;
            this.audioPath=audioPath;
        }

        @Override
        public void onFailure() {
            Logger.error(TAG , "Ffmpeg failed to load");
        }

        @Override
        public void onSuccess() {
            Logger.debug(TAG , "Ffmpeg loaded successfully");
            try {
                // Splitting gives ["-i","%s","-map","0:1","%s"]. Slots 1 and 4 are overwritten
                // rather than formatted, so a path containing spaces still stays one argument.
                String[] cmd = EXTRACT_AUDIO_SOLO.split(" ");
                cmd[1] = videoPath;
                cmd[4] = audioPath;
                // The same instance is passed as the execute handler, so onStart, onFinish and the
                // result callbacks below follow.
                ffmpeg.execute(cmd,this);
            } catch (FFmpegCommandAlreadyRunningException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onStart() {
            // The onStart and onFinish callbacks bracket the command run with the presenter's
            // progress indicator.
            postRecordingPresenter.showProgress();
        }

        @Override
        public void onFinish() {
            postRecordingPresenter.dismissProgress();
        }

        @Override
        public void onSuccess(String s) {
            Logger.debug(TAG,"onSuccess : " + s);
            // The audio file now exists at audioPath for the presenter to use.
            postRecordingPresenter.onMusicTrackCreated();

        }

        @Override
        public void onProgress(String s) {
        }

        @Override
        public void onFailure(String s) {
            Logger.error(TAG, "onFailure : " + s);
            postRecordingPresenter.onMusicTrackFailed();
        }
    }

    /**
     * Needs API level M for PlaybackParams, and the music player must already exist.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void setPitch(float pitch) {
        PlaybackParams playbackParams = mMusicMediaPlayer.getPlaybackParams();
        // When the player returns no params, a fresh set with allowDefaults is used, so only pitch
        // is changed.
        if (playbackParams == null) {
            playbackParams = new PlaybackParams();
            playbackParams.allowDefaults();
        }
        playbackParams.setPitch(pitch);
        mMusicMediaPlayer.setPlaybackParams(playbackParams);
    }

    /**
     * The tick reposts itself every 1000 ms only while the camera player is playing. Once that
     * player pauses or ends, the chain stops until a new camera preparation starts it again.
     * Exceptions, such as a state error from a released player, are printed rather than thrown.
     */
    Runnable mTimeCheckRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mCameraMediaPlayer != null && mCameraMediaPlayer.isPlaying()) {
                    postRecordingPresenter.setPosition(getTimeString(mCameraMediaPlayer.getCurrentPosition()));
                    mTimeHandler.postDelayed(this, 1000);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * The hours are dropped from the result. For example, 125000 ms gives minutes 2 − 0 = 2 and
     * seconds 125 − 120 = 5, which prints "02:05"; 3725000 ms also prints "02:05".
     */
    public String getTimeString(int millis) {
        return String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }
}
