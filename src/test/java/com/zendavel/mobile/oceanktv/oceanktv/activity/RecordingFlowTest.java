/*
 * Drives singing over a downloaded song through the pre-recording, recording and post-recording
 * screens and into MergeService. Before each test, a NasStub is started and logged in to, and song
 * 2 is downloaded through DownloadingService. sing() builds the pre-recording intent from that
 * download, prepared() reports each screen's video ready, next() pops the intent each tap starts,
 * and mix() turns the post-recording intent into MergeService's request. Microphone and camera
 * output are written with the ffmpeg command-line tool, which must be on the PATH and exit with 0.
 * Results are read back from the shared recordings table and from the service's final
 * notification.
 */
package com.zendavel.mobile.oceanktv.oceanktv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;
import android.hardware.Camera;

import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.dao.DbHelper;
import com.zendavel.mobile.oceanktv.dao.OceanKTVDao;
import com.zendavel.mobile.oceanktv.fragments.RecordedSongListFragment;
import com.zendavel.mobile.oceanktv.media.CameraHelper;
import com.zendavel.mobile.oceanktv.models.DownloadDBModel;
import com.zendavel.mobile.oceanktv.models.RecordSongModel;
import com.zendavel.mobile.oceanktv.oceanktv.PlayRecordedSongActivity;
import com.zendavel.mobile.oceanktv.service.DownloadingService;
import com.zendavel.mobile.oceanktv.service.MergeService;
import com.zendavel.mobile.oceanktv.service.NasSession;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nasstub.NasStub;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/** Sing over a downloaded song: pre-recording, recording, post-recording, the ffmpeg mix in MergeService. */
@RunWith(RobolectricTestRunner.class)
public class RecordingFlowTest {
    /**
     * The Robolectric application that the services, receiver, notification manager and database
     * helper all run in.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started on port 0 so the system picks a free port; NasSession.login points the app at it.
     */
    private NasStub nas;
    /**
     * The database row for song 2 after its download, whose video and audio paths feed sing() and
     * the ffmpeg calls.
     */
    private DownloadDBModel song;

    /**
     * Runs before every test, so each one begins logged in with song 2's files already downloaded.
     */
    @Before
    public void downloadedSong() throws Exception {
        nas = new NasStub();
        nas.start(0);
        NasSession.login(app, nas);
        // The helper must be initialised before any OceanKTVDao is built on its database.
        DbHelper.init(app);
        // Gives the cache directory 1,000,000 blocks in total, free and available, so any
        // free-space query on it reports room.
        ShadowStatFs.registerStats(app.getCacheDir(), 1000000, 1000000, 1000000);
        // Any source opened by Robolectric's player reports a duration of 2000 ms and no
        // preparation delay, so players prepare without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // A one-element array, because locals used by the receiver and by the lambda below must be
        // effectively final.
        final boolean[] done = {false};
        // Registered before the download starts, so the completion broadcast cannot be sent before
        // anyone listens.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] = true;
            }
        }, new IntentFilter(DownloadingService.ACTION_SONG_DOWNLOAD_COMPLETE));
        // Queues song 2 the way the app does, with create() followed by one start command (flags
        // 0, start id 1).
        Robolectric.buildService(DownloadingService.class, new Intent(app, DownloadingService.class)
                .setAction(DownloadingService.ACTION_ADD_SONGID).putExtra("songId", 2)).create().startCommand(0, 1);
        NasSession.idleUntil(() -> done[0]);
        // The lookup takes the id as the string "2", while the download request carried the int 2.
        song = new OceanKTVDao(DbHelper.sharedDbHelper().openDatabase()).getDownloadDB("2");
        // Each openDatabase() is paired with closeDatabase(), as in recorded().
        DbHelper.sharedDbHelper().closeDatabase();
    }

    @After
    public void stop() {
        nas.stop();
    }

    /** The extras the downloaded list's "sing" puts. */
    private Intent sing() {
        // The song name and artist are fixed here; singRecordAndMix later expects "River Song" in
        // the stored row and the list.
        Bundle bundle = new Bundle();
        bundle.putInt("song_id", 2);
        bundle.putString("song_name", "River Song");
        bundle.putString("artist_name", "Ann Lee");
        bundle.putString("video_name", "2.mp4");
        bundle.putString("video_path", song.getVideoPath());
        bundle.putString("audio_path", song.getAudioPath());
        bundle.putString("audio_01_path", song.getAudioPath1());
        return new Intent(app, PreRecordingActivity.class).putExtras(bundle);
    }

    /** The device's player reports the video ready; returns it. Like a device's (not Robolectric's), it keeps its playback params. */
    private static MediaPlayer prepared(android.app.Activity activity) throws Exception {
        VideoView video = activity.findViewById(R.id.video_view);
        // This subclass keeps whatever params the screen sets, so a test can read back the applied
        // pitch, such as the 1.42 checked below.
        MediaPlayer player = new MediaPlayer() {
            private PlaybackParams params = new PlaybackParams();
            @Override public PlaybackParams getPlaybackParams() { return params; }
            @Override public void setPlaybackParams(PlaybackParams p) { params = p; }
        };
        // Uses the path the screen gave its VideoView, so the media info from setup and any
        // exception registered for that path apply to this player.
        player.setDataSource(shadowOf(video).getVideoPath());
        // Passes this player to the screen's own prepared listener, so the screen goes on with a
        // player whose params can be read back.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        return player;
    }

    /**
     * Robolectric removes each started intent from its queue as it is returned, so a second call
     * for the same start gives null.
     */
    private static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Counting these rows before and after an action shows what that action added or removed.
     */
    private List<RecordSongModel> recorded() {
        List<RecordSongModel> rows = new OceanKTVDao(DbHelper.sharedDbHelper().openDatabase()).getRecordSongDBList();
        DbHelper.sharedDbHelper().closeDatabase();
        return rows;
    }

    /** Runs MergeService on the post-recording screen's request; returns its final notification. */
    private Notification mergeAndWait(Intent merge) throws Exception {
        // Only create() runs here; the start command is delivered by hand below.
        MergeService service = Robolectric.buildService(MergeService.class, merge).create().get();
        // Runs a second of main-looper time so that anything create() posted runs before the start
        // command.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        service.onStartCommand(merge, 0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait ends once the first notification is no longer ongoing; only index 0 is checked.
        NasSession.idleUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty()
                && (shadowOf(nm).getAllNotifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) == 0);
        return shadowOf(nm).getAllNotifications().get(0);
    }

    /** Sings song 2 from the pre-recording screen to the post-recording screen; returns what that screen gets. */
    private Intent record(boolean camera) throws Exception {
        PreRecordingActivity pre = Robolectric.buildActivity(PreRecordingActivity.class, sing()).setup().get();
        prepared(pre);
        // With the camera on, the button is tapped and a 120×160 preview surface is reported, with
        // no texture passed.
        if (camera) {
            View button = pre.findViewById(R.id.btn_camera_control);
            Drawable off = button.getBackground().getCurrent();
            button.performClick();
            pre.onSurfaceTextureAvailable(null, 120, 160); // the device's preview surface is ready
            assertNotSame("CAMERA on is drawn unlike CAMERA off", off, button.getBackground().getCurrent());
        }
        View play = pre.findViewById(R.id.btn_play);
        // The width is only positive because setup() laid out the screen.
        assertTrue("RECORD is laid out with a width on a phone", play.getWidth() > 0);
        play.performClick();
        RecordingActivity recording = Robolectric.buildActivity(RecordingActivity.class, next(pre)).setup().get();
        prepared(recording);
        // 3500 ms of looper time; the timer shows whole seconds, so 3.5 s reads "00:03".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("00:03", ((TextView) recording.findViewById(R.id.txt_timer)).getText().toString());
        recording.findViewById(R.id.btn_end).performClick();
        return next(recording);
    }

    private static void ffmpeg(String... args) throws Exception {
        // "-y" lets ffmpeg overwrite an output left by an earlier test.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y"));
        cmd.addAll(Arrays.asList(args));
        // Output goes to target/ffmpeg-test.log, so that directory must exist; the exit code must
        // be 0.
        assertEquals(0, new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("target/ffmpeg-test.log")).start().waitFor());
    }

    private Intent mix(Intent post) {
        PostRecordingActivity postScreen = Robolectric.buildActivity(PostRecordingActivity.class, post).setup().get();
        postScreen.findViewById(R.id.btn_process).performClick();
        // Returns the service intent that PROCESS started, without running the service.
        return shadowOf(postScreen).getNextStartedService();
    }

    @Test
    public void singRecordAndMix() throws Exception {
        // Registers camera 0 as front-facing before recording, which enables the camera button;
        // the no-camera test registers none and finds the button disabled.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Intent post = record(true);
        // microphone and camera are devices: write the files their recorders would have made
        File voice = new File(post.getStringExtra("camera_audio_path"));
        // The voice file must be CameraHelper's audio output file for song id "2".
        assertEquals(CameraHelper.getOutputMediaFile(CameraHelper.MEDIA_TYPE_AUDIO, "2", app), voice);
        // A 2-second 440 Hz tone, the same length as the 2000 ms duration the players report.
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=2", voice.getPath());
        // Copies only the video stream of the downloaded song into the camera's video path.
        ffmpeg("-i", song.getVideoPath(), "-map", "0:v", "-c", "copy", post.getStringExtra("camera_video_path"));

        int before = recorded().size(); // the shared database helper outlives a test
        Intent merge = mix(post);
        assertEquals(MergeService.class.getName(), merge.getComponent().getClassName());
        Notification done = mergeAndWait(merge);
        List<RecordSongModel> rows = recorded();
        // The new row is appended, so it sits at index before.
        assertEquals(before + 1, rows.size());
        RecordSongModel row = rows.get(before);
        assertEquals("River Song", row.getSongName());
        File mixed = new File(row.getFilePath());
        assertTrue(mixed.getPath().contains("/127.0.0.1/Merged/2_oceanktv_") && mixed.length() > 0);
        assertTrue(done.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("was mixed successfully."));
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        // The content intent targets the app's own activity called NotificationManager, not the
        // system service.
        assertEquals(com.zendavel.mobile.oceanktv.oceanktv.NotificationManager.class.getName(), open.getComponent().getClassName());

        // the notification opens the main screen's recordings list, which shows the mix
        Intent record = next(Robolectric.buildActivity(com.zendavel.mobile.oceanktv.oceanktv.NotificationManager.class, open).setup().get());
        assertEquals("qnap_mobile_oceanktv_action_record", record.getAction());
        // The download service is bound first, so the main screen can be built in this state.
        NasSession.boundDownloadService(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, record).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecordedSongListFragment recordings = (RecordedSongListFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
        ListView list = recordings.getView().findViewById(R.id.listview_history);
        assertEquals(rows.size(), list.getAdapter().getCount());
        View item = list.getAdapter().getView(before, null, list);
        assertEquals("River Song", ((TextView) item.findViewById(R.id.txt_song_name)).getText().toString());

        // play it, share it, delete it (file and row)
        Intent play = menu(main, item, 0);
        assertEquals(PlayRecordedSongActivity.class.getName(), play.getComponent().getClassName());
        PlayRecordedSongActivity player = Robolectric.buildActivity(PlayRecordedSongActivity.class, play).setup().get();
        assertEquals(mixed.getPath(), shadowOf((VideoView) player.findViewById(R.id.player_surface)).getVideoPath());
        // A fresh row view is built for each menu, and the share intent is wrapped in
        // EXTRA_INTENT.
        Intent share = menu(main, list.getAdapter().getView(before, null, list), 2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(mixed, new File(((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        menu(main, list.getAdapter().getView(before, null, list), 1);
        // Deleting asks for confirmation; the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting removes the file, the row and the list entry, bringing both counts back to
        // before.
        assertFalse(mixed.exists());
        assertEquals(before, recorded().size());
        assertEquals(before, list.getAdapter().getCount());
    }

    /** Picks entry i of a list row's menu; returns the activity it starts, if any. */
    private static Intent menu(MainActivity main, View item, int i) {
        item.findViewById(R.id.ibtn_more_song_menu).performClick();
        // Takes whichever popup was shown last, so the row's more button must have opened one.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the i-th item, without showing the menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
        return next(main);
    }

    @Test
    public void withoutCameraTheVoiceGoesOverTheSongVideo() throws Exception {
        PreRecordingActivity pre = Robolectric.buildActivity(PreRecordingActivity.class, sing()).setup().get();
        // No camera info is registered in this test, so the camera button stays disabled.
        assertFalse(pre.findViewById(R.id.btn_camera_control).isEnabled());
        MediaPlayer player = prepared(pre);
        View vocal = pre.findViewById(R.id.btn_vocal);
        Drawable off = vocal.getBackground().getCurrent();
        vocal.performClick();
        assertNotSame("VOCAL on is drawn unlike VOCAL off", off, vocal.getBackground().getCurrent());
        // A second tap turns the vocal off again; only the drawables are compared.
        vocal.performClick();
        // Two ups and one down give a net step of 1, shown as "1"; the screen sets the player's
        // pitch to 1.42 for that step.
        for (int key : new int[]{R.id.btn_pitch_add, R.id.btn_pitch_add, R.id.btn_pitch_minus}) pre.findViewById(key).performClick();
        assertEquals("1", ((TextView) pre.findViewById(R.id.txt_pitch)).getText().toString());
        assertEquals(1.42f, player.getPlaybackParams().getPitch(), 0f);
        pre.findViewById(R.id.btn_play).performClick();
        // The same pitch reaches the recording screen as a double extra, compared here with no
        // tolerance.
        assertEquals(1.42, next(pre).getDoubleExtra("pitch", 1), 0);
        // A separate run through record(false), which builds a new pre-recording screen.
        Intent post = record(false);
        // Without a camera, no camera video path is sent, and the song's own video is given as the
        // music video.
        assertFalse(post.getBooleanExtra("is_camera_enabled", true));
        assertFalse(post.hasExtra("camera_video_path"));
        assertEquals(song.getVideoPath(), post.getStringExtra("music_video_path"));
    }

    @Test
    public void failedPreviewKeepsTheRecording() throws Exception {
        Intent post = record(false);
        File voice = new File(post.getStringExtra("camera_audio_path"));
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=2", voice.getPath()); // what the microphone recorded
        File music = new File(post.getStringExtra("music_audio_path"));
        // Reading the music audio path now throws an IOException in Robolectric's player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(music.getPath()), new IOException("unreadable"));
        PostRecordingActivity postScreen = Robolectric.buildActivity(PostRecordingActivity.class, post).setup().get();
        postScreen.findViewById(R.id.btn_play).performClick();
        // The preview cannot start, and neither input file may be deleted as a result.
        prepared(postScreen); // the preview cannot start
        assertTrue("the voice is kept", voice.exists());
        assertTrue("the song's audio is kept", music.exists());
    }

    @Test
    public void failedMergeStoresNothing() throws Exception {
        int before = recorded().size(); // the shared database helper outlives a test
        // No voice file is written before the merge runs.
        Intent merge = mix(record(false)); // no voice file was recorded
        Notification done = mergeAndWait(merge);
        // The text must name the song as a single word without spaces, as in "Song X could not be
        // mixed.".
        assertTrue(done.extras.getCharSequence(Notification.EXTRA_TEXT).toString().matches("Song \\S+ could not be mixed\\."));
        // A failed merge adds no row to the recordings table.
        assertEquals(before, recorded().size());
    }
}
