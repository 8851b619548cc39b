/*
 * Plays a recorded video full screen in landscape. The file path and title come from the
 * "video_name" and "song_name" intent extras. The screen closes when the video ends or when the
 * close button is tapped.
 */
package com.zendavel.mobile.oceanktv.oceanktv;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.activity.AbstractActivity;

import java.io.File;

public class PlayRecordedSongActivity extends AbstractActivity implements View.OnClickListener{

    private TextView txtTitle;
    private ImageButton ibntClose;
    private VideoView videoView;
    private Bundle mBundle;
    private String videoPath;
    private String songName;
    private PlayRecordedSongActivity mActivity;
    protected String mBasePath;
    /**
     * Built once when the class loads, from the external storage root followed by an OceanKtv
     * folder.
     */
    public static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"OceanKtv"+File.separator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isNowPlaying =true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_recorded_song);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mActivity = this;
        mBundle = getIntent().getExtras();
        mBasePath = BASE_PATH+"Downloaded"+File.separator;
        // When there are no extras, the path and title stay null.
        if (mBundle != null) {
            songName = mBundle.getString("song_name");
            videoPath = mBundle.getString("video_name");
        }
        initUI();
    }

    @Override
    public void initUI() {
        txtTitle = (TextView) findViewById(R.id.txt_now_playing_title);
        ibntClose = (ImageButton) findViewById(R.id.ibtn_close_button);
        videoView = (VideoView) findViewById(R.id.player_surface);
        videoView.setVideoPath(videoPath);
        // Passing null means no playback controls appear over the video.
        videoView.setMediaController(null);
        videoView.start();

        txtTitle.setText(songName);
        ibntClose.setOnClickListener(this);
        setListners();
    }

    private void setListners() {
        // Finishing on completion returns to the previous screen without any user action.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        vibrate();
        switch (v.getId()) {
            case R.id.ibtn_close_button:
                finish();
                break;
            default:
                break;
        }
    }
}
