package com.zendavel.mobile.oceanktv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zendavel.mobile.oceanktv.dao.DbHelper;
import com.zendavel.mobile.oceanktv.dao.OceanKTVDao;
import com.zendavel.mobile.oceanktv.models.DownloadDBModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nasstub.NasStub;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DownloadingService's branches, driven by the ADD_SONG_ID intent the song lists send. */
@RunWith(RobolectricTestRunner.class)
public class DownloadingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> statuses = new ArrayList<>();
    private NasStub nas;

    @Before
    public void login() throws Exception {
        nas = new NasStub();
        nas.start(0);
        NasSession.login(app, nas);
        DbHelper.init(app); // as the main screen does before its lists and services run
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

    private DownloadDBModel download(int songId) throws Exception {
        Intent add = new Intent(app, DownloadingService.class).setAction(DownloadingService.ACTION_ADD_SONGID).putExtra("songId", songId);
        Robolectric.buildService(DownloadingService.class, add).create().startCommand(0, 1);
        NasSession.idleUntil(() -> !statuses.isEmpty());
        Thread.sleep(300); // a second (wrong) broadcast would come by now
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        DownloadDBModel row = new OceanKTVDao(DbHelper.sharedDbHelper().openDatabase()).getDownloadDB(String.valueOf(songId));
        DbHelper.sharedDbHelper().closeDatabase();
        return row;
    }

    @Test
    public void soloSongGivesOneTrack() throws Exception {
        DownloadDBModel row = download(5);
        assertEquals("[" + DownloadingService.SUCCESS + "]", statuses.toString());
        assertTrue(new File(row.getVideoPath()).length() > 0);
        assertTrue(new File(row.getAudioPath()).getName().equals("5.wav") && new File(row.getAudioPath()).length() > 0);
        assertFalse(new File(row.getAudioPath1()).exists());
    }

    @Test
    public void guideTrackOneSwapsTheTracks() throws Exception {
        DownloadDBModel row = download(1);
        assertEquals("[" + DownloadingService.SUCCESS + "]", statuses.toString());
        // the vocal guide is the song's second audio track: audio_path is 1_1.wav (0:2), audio_01_path 1.wav (0:1)
        assertEquals("1_1.wav", new File(row.getAudioPath()).getName());
        assertEquals("1.wav", new File(row.getAudioPath1()).getName());
        assertTrue(new File(row.getAudioPath()).length() > 0 && new File(row.getAudioPath1()).length() > 0);
    }

    @Test
    public void refusedSongIsReportedOnceAndStoresNothing() throws Exception {
        DownloadDBModel row = download(6);
        assertEquals("[" + DownloadingService.FAILED_UNSUPPORTED + "]", statuses.toString());
        assertEquals(0, row.getSongId());
        assertFalse(new File(DownloadingService.BASE_PATH + "Downloaded", "6.mp4").exists());
    }
}
