package com.zendavel.mobile.oceanktv.oceanktv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.zendavel.mobile.oceanktv.R;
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
import org.robolectric.RobolectricTestRunner;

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
}
