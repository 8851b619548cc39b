/*
 * Exercises NowPlayingActivity opened from a guest's main screen while the NasStub player holds
 * songs 1 and 2, with the first one minute in. Setup starts the server on port 5603, gives the
 * cache directory free space, binds CachingService, queues the songs, and sets the stub's private
 * played time through reflection. It then clicks "We are singing" until an activity is started.
 * The tests advance the looper through waitFor, so the screen's polls pick up the server changes
 * made through api.
 */
package com.zendavel.mobile.oceanktv.oceanktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.oceanktv.activity.MainActivity;
import com.zendavel.mobile.oceanktv.service.CachingService;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import nasstub.NasStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** "We are singing" from the left menu (portrait: NowPlayingActivity) of a guest from the app's start, against the stand-in with two songs queued. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingActivityTest {
    private final NasStub nas = new NasStub();
    private NowPlayingActivity screen;
    private VideoView video;

    @Before
    public void openWhileTheFirstSongIsOneMinuteIn() throws Exception {
        // Port 5603 is fixed rather than any free port.
        nas.start(5603); // a guest's console, at the guest port: the guest route, songs/{id}/download_link
        MainActivity main = ScanActivityTest.guestRoom();
        Application app = RuntimeEnvironment.getApplication();
        // The cache directory gets 1000 blocks, all free and available, for any free-space check.
        ShadowStatFs.registerStats(app.getCacheDir(), 1000, 1000, 1000);
        // Binding to CachingService hands back the binder of a service built by setupService, so
        // the screen gets a working service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CachingService.class),
                Robolectric.setupService(CachingService.class).onBind(null));
        api("POST", "player/", "{\"is_prioritized\": false, \"song_id_collection\": [1, 2]}");
        // Reaches into the stub's private ktv object and sets played to 60,000 ms; the video is
        // expected to start from that point.
        Object ktv = field(nas, "ktv");
        Field played = ktv.getClass().getDeclaredField("played");
        played.setAccessible(true);
        played.setLong(ktv, 60_000);

        View weAreSinging = main.findViewById(R.id.btn_we_are_singing);
        waitFor(() -> {
            weAreSinging.performClick(); // opens once the left menu knows the queue is not empty
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        // The activity is built from the intent main started, so it gets the same extras.
        screen = Robolectric.buildActivity(NowPlayingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        video = screen.findViewById(R.id.player_surface);
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    /**
     * Reads a private field through reflection; getDeclaredField only sees fields declared on the
     * object's own class.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Sends the JSON body to the server's KTV API and fails on any status of 400 or above; an
     * empty body still opens the output stream.
     */
    private void api(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + nas.httpPort() + "/ktvstation/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(json.getBytes("UTF-8"));
        }
        assertTrue(c.getResponseCode() < 400);
    }

    /** Runs the screen's 2-second polls until done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 600 rounds, each 100 ms of looper time, 60 s in all, which is about 30 of the
        // screen's 2-second polls.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void showsThePlayingSongAndStartsItsVideoAtThePlayersPosition() throws Exception {
        File file = new File(screen.getCacheDir(), "OceanKTV/1.mpeg");
        // The video must use the cached file and reach at least 60 s, the played time set in
        // setup.
        waitFor(() -> file.getPath().equals(shadowOf(video).getVideoURIString()) && video.getCurrentPosition() >= 60_000);
        // Staying below 65 s shows playback started at the player's position, not that it ran on
        // to it.
        assertTrue(video.getCurrentPosition() < 65_000);
        assertTrue(file.length() > 0);
        assertEquals("Anna Lark - Morning Light", ((TextView) screen.findViewById(R.id.txt_now_playing_title)).getText().toString());
    }

    @Test
    public void minimizeBeforeMaximizeKeepsTheScreen() {
        View minimize = screen.findViewById(R.id.fullscreen_minimum_button);
        // Minimizing before any maximize must leave the video on screen.
        assertTrue(minimize.isShown());
        minimize.performClick();
        assertEquals(View.VISIBLE, video.getVisibility());
    }

    @Test
    public void stoppedShowsTheStopScreenAndAnEmptyQueueLeaves() throws Exception {
        File file = new File(screen.getCacheDir(), "OceanKTV/1.mpeg");
        waitFor(() -> file.getPath().equals(shadowOf(video).getVideoURIString()));
        api("DELETE", "player/playback", ""); // TV home: song 2 waits, stopped
        LinearLayout progress = screen.findViewById(R.id.ll_layout_progress);
        waitFor(() -> progress.getVisibility() == View.VISIBLE
                && ((TextView) progress.getChildAt(1)).getText().toString().equals(screen.getString(R.string.stop_playing)));
        api("POST", "player/playback_control", "{\"mode\": \"cut\"}"); // the queue is empty now
        // Once the queue is empty, the screen closes itself.
        waitFor(() -> screen.isFinishing());
    }
}
