/*
 * Drives DownloadingService against a NasStub server that each test starts and logs in to through
 * NasSession. Every ACTION_SONG_DOWNLOAD_COMPLETE broadcast lands in statuses, and the tests
 * compare that whole list, so a second broadcast for one download makes them fail. The download
 * helper starts one service command, waits for the first status and reads the row back through
 * OceanKTVDao. The UI test binds a service instance by hand and forwards the screens' started
 * intents to it, because Robolectric only records started services and never runs them.
 */
package com.zendavel.mobile.oceanktv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.zendavel.mobile.oceanktv.R;

import com.zendavel.mobile.oceanktv.dao.DbHelper;
import com.zendavel.mobile.oceanktv.dao.OceanKTVDao;
import com.zendavel.mobile.oceanktv.fragments.DownloadFragment;
import com.zendavel.mobile.oceanktv.fragments.SongsBookFragment;
import com.zendavel.mobile.oceanktv.fragments.StandAloneFragment;
import com.zendavel.mobile.oceanktv.oceanktv.LandingActivity;
import com.zendavel.mobile.oceanktv.oceanktv.activity.MainActivity;
import com.zendavel.mobile.oceanktv.models.DownloadDBModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import nasstub.NasStub;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** DownloadingService's branches, driven by the ADD_SONG_ID intent the song lists send. */
@RunWith(RobolectricTestRunner.class)
public class DownloadingServiceTest {
    /**
     * The one Application used for login, the database, the receiver and the bound service, so
     * broadcasts sent from any of them reach the receiver registered in login.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * KEY_MESSAGE of each completion broadcast, in arrival order; a broadcast without the extra
     * adds 0.
     */
    private final List<Integer> statuses = new ArrayList<>();
    /**
     * A new server per test, started in login and stopped in stop, so queue and song state never
     * carry over between tests.
     */
    private NasStub nas;

    /**
     * Order matters: the session must exist before the service talks to the server, and
     * DbHelper.init must run before any DbHelper.sharedDbHelper call in the helpers and tests.
     */
    @Before
    public void login() throws Exception {
        nas = new NasStub();
        nas.start(0);
        NasSession.login(app, nas);
        DbHelper.init(app); // as the main screen does before its lists and services run
        // Robolectric delivers this receiver's broadcasts only when the main looper runs, which is
        // why the helpers idle it before reading statuses.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra(DownloadingService.KEY_MESSAGE, 0));
            }
        }, new IntentFilter(DownloadingService.ACTION_SONG_DOWNLOAD_COMPLETE));
    }

    @After
    public void stop() {
        nas.stop();
    }

    /**
     * Runs one download for songId and returns its stored row; tests read the resulting status
     * from statuses, not from the return value.
     */
    private DownloadDBModel download(int songId) throws Exception {
        Intent add = new Intent(app, DownloadingService.class).setAction(DownloadingService.ACTION_ADD_SONGID).putExtra("songId", songId);
        // create() runs onCreate and startCommand(0, 1) runs onStartCommand with flags 0 and start
        // id 1, both on the test thread.
        Robolectric.buildService(DownloadingService.class, add).create().startCommand(0, 1);
        // Polls for up to 20 s while running the main looper, so the work the command starts can
        // post its result.
        NasSession.idleUntil(() -> !statuses.isEmpty());
        Thread.sleep(300); // a second (wrong) broadcast would come by now
        // Runs anything still queued so a late broadcast is already in statuses when the caller
        // asserts.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // When nothing was stored, the refused-song test expects a model whose song id is 0 rather
        // than null.
        DownloadDBModel row = new OceanKTVDao(DbHelper.sharedDbHelper().openDatabase()).getDownloadDB(String.valueOf(songId));
        // Each openDatabase in this class is followed by closeDatabase before the next one.
        DbHelper.sharedDbHelper().closeDatabase();
        return row;
    }

    @Test
    public void soloSongGivesOneTrack() throws Exception {
        // Song 5 has a single audio track: the row still names an audio_01 path, but no file is
        // written there.
        DownloadDBModel row = download(5);
        assertEquals("[" + DownloadingService.SUCCESS + "]", statuses.toString());
        assertTrue(new File(row.getVideoPath()).length() > 0);
        assertTrue(new File(row.getAudioPath()).getName().equals("5.wav") && new File(row.getAudioPath()).length() > 0);
        assertFalse(new File(row.getAudioPath1()).exists());
    }

    @Test
    public void guideTrackOneSwapsTheTracks() throws Exception {
        // Song 1 sets guide track one, so the two extracted audio files end up in swapped columns.
        DownloadDBModel row = download(1);
        assertEquals("[" + DownloadingService.SUCCESS + "]", statuses.toString());
        // the vocal guide is the song's second audio track: audio_path is 1_1.wav (0:2), audio_01_path 1.wav (0:1)
        assertEquals("1_1.wav", new File(row.getAudioPath()).getName());
        assertEquals("1.wav", new File(row.getAudioPath1()).getName());
        assertTrue(new File(row.getAudioPath()).length() > 0 && new File(row.getAudioPath1()).length() > 0);
    }

    @Test
    public void refusedSongIsReportedOnceAndStoresNothing() throws Exception {
        // The server refuses song 6's streams; exactly one FAILED_UNSUPPORTED broadcast must
        // arrive and neither a row nor a video file may be left.
        DownloadDBModel row = download(6);
        assertEquals("[" + DownloadingService.FAILED_UNSUPPORTED + "]", statuses.toString());
        assertEquals(0, row.getSongId());
        assertFalse(new File(DownloadingService.BASE_PATH + "Downloaded", "6.mp4").exists());
    }

    /**
     * Finds the adapter position whose item id equals songId (getAsInt throws if there is none)
     * and binds a fresh view with no convertView, so the returned row shows the adapter's current
     * state.
     */
    private static View row(ListView list, int songId) {
        int i = IntStream.range(0, list.getAdapter().getCount()).filter(n -> list.getAdapter().getItemId(n) == songId).findFirst().getAsInt();
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Clicks the positive button of the newest dialog; idleUntil with an always-true condition
     * skips its loop and runs the main looper exactly once.
     */
    private static void ok() throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        NasSession.idleUntil(() -> true);
    }

    /**
     * Casts every adapter item to DownloadDBModel, so it only works on the downloaded list, whose
     * items are rows of that model.
     */
    private static String downloadedNames(ListView list) {
        return IntStream.range(0, list.getAdapter().getCount()).mapToObj(i -> ((DownloadDBModel) list.getAdapter().getItem(i)).getSongName()).collect(Collectors.toList()).toString();
    }

    @Test
    public void downloadFromTheStandAloneSongBookAndDeleteOne() throws Exception {
        // Registered before any activity is built, so MainActivity's bindService receives this
        // same instance whose song ids the test reads later.
        DownloadingService service = NasSession.boundDownloadService(app);
        // the landing screen's stand-alone choice
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.ll_stand_alone).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_left_drawer) instanceof StandAloneFragment);
        main.findViewById(R.id.btn_all_songs).performClick();
        NasSession.idleUntil(() -> true);
        ListView songs = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container).getView().findViewById(R.id.listview_all_songs);
        // Waits until the song book has loaded more than five rows, enough to contain songs 3, 4
        // and 6.
        NasSession.idleUntil(() -> songs.getAdapter() != null && songs.getAdapter().getCount() > 5);

        // the stand-in refuses Locked Door's (6) streams: after the first tap's notice the list says so and starts nothing
        row(songs, 6).findViewById(R.id.ibtn_more_song_menu).performClick();
        // Dismisses the first notice; the unsupported message arrives afterwards in a new dialog,
        // hence the wait on the latest dialog's text.
        ok();
        String unsupported = main.getString(R.string.str_unsupported);
        NasSession.idleUntil(() -> unsupported.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(unsupported, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // "download" Stone Road (3) and Night Tide (4): both go to the service, each row shows its progress
        row(songs, 3).findViewById(R.id.ibtn_more_song_menu).performClick();
        // Both taps only start service intents; nothing is downloaded until the loop below
        // forwards them.
        row(songs, 4).findViewById(R.id.ibtn_more_song_menu).performClick();
        for (Intent started; (started = shadowOf(main).getNextStartedService()) != null; ) // the first is the screen's bindService
            if (started.getAction() != null) service.onStartCommand(started, 0, 1);
        // The service keeps the ids in tap order, and songs 6 was not added after its refusal.
        assertEquals("[3, 4]", service.getSongIds().toString());
        // row() rebinds the view, so these checks see each row's progress bar as the adapter
        // reports it while both downloads run.
        assertEquals(View.VISIBLE, row(songs, 3).findViewById(R.id.pb_downloading).getVisibility());
        assertEquals(View.VISIBLE, row(songs, 4).findViewById(R.id.pb_downloading).getVisibility());

        // the drawer's downloaded list, opened meanwhile, fills in as the downloads complete
        main.findViewById(R.id.img_downloaded).performClick();
        // Waits for both completion broadcasts, up to 20 s; statuses is empty at this point
        // because song 6 was refused through the dialog, not through a broadcast.
        NasSession.idleUntil(() -> statuses.size() == 2);
        DownloadFragment downloaded = (DownloadFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
        ListView list = downloaded.getView().findViewById(R.id.listview_history);
        assertEquals("[" + DownloadingService.SUCCESS + ", " + DownloadingService.SUCCESS + "]", statuses.toString());
        // Passing the names as the message prints the whole list when the check fails.
        assertTrue(downloadedNames(list), downloadedNames(list).contains("Stone Road") && downloadedNames(list).contains("Night Tide"));
        assertFalse(downloadedNames(list).contains("Locked Door"));
        DownloadDBModel stone = new OceanKTVDao(DbHelper.sharedDbHelper().openDatabase()).getDownloadDB("3");
        DbHelper.sharedDbHelper().closeDatabase();
        // Kept before the delete so the same three paths can be checked for removal afterwards.
        List<File> files = List.of(new File(stone.getVideoPath()), new File(stone.getAudioPath()), new File(stone.getAudioPath1()));
        for (File f : files) assertTrue(f.getName(), f.length() > 0);

        // delete Stone Road from the downloaded list: its files and row go
        int count = list.getAdapter().getCount();
        row(list, 3).findViewById(R.id.ibtn_more_song_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item at index 1, the entry this test uses
        // to delete.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        // Confirms the deletion dialog; ok() also runs the looper so the adapter refresh is
        // visible.
        ok();
        assertEquals(count - 1, list.getAdapter().getCount());
        assertFalse(downloadedNames(list).contains("Stone Road"));
        for (File f : files) assertFalse(f.getName(), f.exists());
        // A song id of 0 means no stored row is left for song 3.
        assertEquals(0, new OceanKTVDao(DbHelper.sharedDbHelper().openDatabase()).getDownloadDB("3").getSongId());
        DbHelper.sharedDbHelper().closeDatabase();
    }
}
