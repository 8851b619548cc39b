package com.zendavel.mobile.oceanktv.oceanktv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.fragments.DemandSelectFragment;
import com.zendavel.mobile.oceanktv.fragments.FavoritesFragment;
import com.zendavel.mobile.oceanktv.fragments.PlayListFragment;
import com.zendavel.mobile.oceanktv.fragments.RecommendFragment;
import com.zendavel.mobile.oceanktv.fragments.SongsBookFragment;
import com.zendavel.mobile.oceanktv.fragments.WeAreSingingFragment;
import com.zendavel.mobile.oceanktv.login.ServerLoginActivity;
import com.zendavel.mobile.oceanktv.service.CachingService;
import com.zendavel.mobile.oceanktv.service.NasSession;

import java.io.OutputStream;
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
import org.robolectric.annotation.Config;

/**
 * "Start singing" against the NAS stand-in, from the app's start: the main screen (its recommendations: ServerLoginTest), both drawers,
 * the queue badge following the stand-in's queue (socket.io playlist.change), an echo change reaching
 * the remote, back closing a drawer first, and logout from the left menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private NasStub nas;

    @Before
    public void start() throws Exception {
        nas = new NasStub();
        nas.start(0);
    }

    @After
    public void stop() {
        nas.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets a drawer slide to its end: the slide advances as the window is drawn. */
    private static void settle(View window) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            window.draw(canvas);
        }
    }

    private void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + nas.httpPort() + "/ktvstation/api/v1/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(json.getBytes("UTF-8"));
        }
        assertTrue(c.getResponseCode() < 400);
    }

    @Test
    public void startSinging() throws Exception {
        MainActivity main = NasSession.choose(NasSession.landing(nas), R.id.img_start_singing); // from the launcher, as ServerLoginTest
        assertEquals(CachingService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        // both drawers open and close; back closes an open drawer first
        DrawerLayout drawers = main.findViewById(R.id.drawer_layout);
        drawers.openDrawer(Gravity.START);
        settle(main.getWindow().getDecorView());
        assertTrue(drawers.isDrawerOpen(Gravity.START));
        main.onBackPressed();
        settle(main.getWindow().getDecorView());
        assertFalse(drawers.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());
        shadowOf(main).clickMenuItem(R.id.action_remote_control);
        settle(main.getWindow().getDecorView());
        assertTrue(drawers.isDrawerOpen(Gravity.END));
        drawers.closeDrawer(Gravity.END);
        settle(main.getWindow().getDecorView());
        assertFalse(drawers.isDrawerOpen(Gravity.END));

        // the queue badge follows the stand-in's queue
        View leftMenu = main.findViewById(R.id.frame_left_drawer);
        BadgeView badge = (BadgeView) ((android.view.ViewGroup) leftMenu.findViewById(R.id.ll_order_list).getParent()).getChildAt(1);
        waitFor(() -> badge.getVisibility() == View.GONE);
        post("player/", "{\"is_prioritized\": false, \"song_id_collection\": [1, 2]}");
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "2".equals(((TextView) badge).getText().toString()));

        // an echo change on the stand-in reaches the remote
        View remote = main.findViewById(R.id.frame_right_drawer);
        post("player/mic_echo", "{\"mode\": \"middle\"}");
        waitFor(() -> remote.findViewById(R.id.ibtn_eco_medium).isActivated());
        assertFalse(remote.findViewById(R.id.ibtn_eco_small).isActivated());

        // logout from the left menu returns to the login screen
        leftMenu.findViewById(R.id.img_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServerLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** On a tablet (landscape) the left menu sits beside the content: each entry opens its screen there, the remote shifts both. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void tabletLeftMenuOpensEachScreenBesideIt() throws Exception {
        post("player/", "{\"is_prioritized\": false, \"song_id_collection\": [1, 2]}");
        MainActivity main = NasSession.choose(NasSession.landing(nas), R.id.img_start_singing);
        View leftMenu = main.findViewById(R.id.frame_left_drawer);
        View content = main.findViewById(R.id.cordinator_layout);
        assertTrue(leftMenu.isShown());

        // the remote slides in from the end and pushes the menu and the content aside
        shadowOf(main).clickMenuItem(R.id.action_remote_control);
        settle(main.getWindow().getDecorView());
        DrawerLayout drawers = main.findViewById(R.id.drawer_layout);
        assertTrue(drawers.isDrawerOpen(Gravity.END));
        assertTrue(((LinearLayout.LayoutParams) content.getLayoutParams()).rightMargin > 0);
        assertTrue(((LinearLayout.LayoutParams) main.findViewById(R.id.left_menu_fragment).getLayoutParams()).leftMargin < 0);
        main.onBackPressed();
        settle(main.getWindow().getDecorView());
        assertFalse(drawers.isDrawerOpen(Gravity.END));

        int[] entries = {R.id.img_favorites, R.id.img_playlist, R.id.img_songbook, R.id.btn_order_list, R.id.img_recommended};
        Class<?>[] screens = {FavoritesFragment.class, PlayListFragment.class, SongsBookFragment.class, DemandSelectFragment.class, RecommendFragment.class};
        for (int i = 0; i < entries.length; i++) {
            leftMenu.findViewById(entries[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container).getClass());
        }

        // "We are singing" (songs queued) shows the singing view beside the menu, with the song now playing
        View badge = ((android.view.ViewGroup) leftMenu.findViewById(R.id.ll_order_list).getParent()).getChildAt(1);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(main, CachingService.class),
                Robolectric.setupService(CachingService.class).onBind(null)); // the service the singing view binds
        leftMenu.findViewById(R.id.btn_we_are_singing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment singing = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
        assertEquals(WeAreSingingFragment.class, singing.getClass());
        TextView nowPlaying = singing.getView().findViewById(R.id.txt_video_info);
        for (int i = 0; i < 300 && nowPlaying.getText().length() == 0; i++) { // the view polls the player every 2 s
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("Anna Lark - Morning Light", nowPlaying.getText().toString());
        assertTrue(leftMenu.isShown());

        // a video paused mid-song (a cancelled player request pauses it) gives way to the next song at once
        VideoView video = singing.getView().findViewById(R.id.player_surface);
        video.seekTo(5000);
        video.pause();
        Thread unstick = new Thread(() -> {
            try {
                Thread.sleep(3000);
                video.seekTo(0); // lets a view that waits for position 0 go on, so the case fails instead of hanging
            } catch (InterruptedException e) {
                // the next song started in time
            }
        });
        unstick.start();
        long began = System.nanoTime();
        ((WeAreSingingFragment) singing).playVideo("/songs/next.mpeg");
        unstick.interrupt();
        assertTrue(System.nanoTime() - began < Duration.ofSeconds(3).toNanos());
        assertEquals("/songs/next.mpeg", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
    }
}
