package com.zendavel.mobile.oceanktv.oceanktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.oceanktv.activity.MainActivity;
import com.zendavel.mobile.oceanktv.service.NasSession;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;

import java.util.Arrays;

import nasstub.NasStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Guest login from the app's start: "guest" asks for the camera, the scan screen reads the console's QR code from preview frames. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    /**
     * This is the JSON a console's QR code carries. Port 5603 is where guestRoom's callers start
     * the NasStub.
     */
    private static final String CONSOLE = "{\"ip\":\"127.0.0.1\",\"port\":5603,\"name\":\"Room 1\"}";

    /** An NV21 preview frame of the camera's size showing a QR code of the text. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR square uses the shorter side so it fits inside the frame. It is drawn from the
        // top-left corner.
        int side = Math.min(size.width, size.height);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // An NV21 frame is a width*height Y plane followed by interleaved VU at quarter
        // resolution. For example, 640x480 gives 307 200 + 153 600 = 460 800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // A value of 128 is neutral chroma, so the frame is grey. The loop below then overwrites
        // only the Y plane.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                nv21[y * size.width + x] = x < side && y < side && qr.get(x, y) ? 0 : (byte) 255;
        return nv21;
    }

    private static LoginUserSelection guest(LoginUserSelection selection, int grant) {
        selection.findViewById(R.id.rl_geust).performClick();
        // Robolectric does not answer permission requests, so the result is fed back with the same
        // request code 13 the guest button asked with.
        assertEquals(13, shadowOf(selection).getLastRequestedPermission().requestCode);
        selection.onRequestPermissionsResult(13, new String[]{Manifest.permission.CAMERA}, new int[]{grant});
        return selection;
    }

    /** From the app's start (first launch): "guest", the camera granted, and the scan screen it opens. */
    private static ScanActivity scanScreen() {
        LoginUserSelection selection = guest(NasSession.users(NasSession.launch()), PackageManager.PERMISSION_GRANTED);
        return Robolectric.buildActivity(ScanActivity.class, shadowOf(selection).getNextStartedActivity()).setup().get();
    }

    /** The scan screen shown a code by the camera; returns the screen it opens (none for a code that names no console). */
    private static Intent show(ScanActivity scan, String code) throws Exception {
        // Robolectric's camera delivers no preview frames on its own, so onPreviewFrame is called
        // directly with a built frame.
        Camera camera = Camera.open();
        scan.onPreviewFrame(frame(camera, code), camera);
        // getNextStartedActivity removes the intent it returns, and returns null if nothing was
        // started.
        return shadowOf(scan).getNextStartedActivity();
    }

    /** A guest from the app's start with the console's code scanned, in its karaoke room (the console: a stand-in on the guest port 5603). */
    public static MainActivity guestRoom() throws Exception {
        // "start singing" is chosen on the landing that the scan opened.
        return NasSession.choose(show(scanScreen(), CONSOLE), R.id.img_start_singing);
    }

    /** From the app's start (first launch) to the karaoke room of the console the code names: the stand-in at the guest port. */
    @Test
    public void guestFromStartScansConsoleCodeAndSingsThere() throws Exception {
        ScanActivity activity = scanScreen();
        assertEquals(ScanActivity.class.getName(), activity.getIntent().getComponent().getClassName());
        assertEquals("splash_activity", activity.getIntent().getStringExtra("last_activity"));

        // This is a readable QR code whose text is not console JSON. The screen shows the
        // invalid-code message and stays open.
        show(activity, "https://example.org/not-a-console");
        assertEquals(activity.getString(R.string.scan_invalid_code), ((TextView) activity.findViewById(R.id.txt_scan_message)).getText().toString());
        assertFalse(activity.isFinishing());

        Intent landing = show(activity, CONSOLE);
        AppPreferences prefs = AppPreferences.getAppPreferences(activity);
        assertEquals("127.0.0.1", prefs.getString(AppPreferences.IP, null));
        assertEquals(5603, prefs.getInt(AppPreferences.PORT, 0));
        assertEquals("Room 1", prefs.getString(AppPreferences.NAS_NAME, null));
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
        LandingActivity guestLanding = Robolectric.buildActivity(LandingActivity.class, landing).setup().get();
        assertEquals(View.GONE, guestLanding.findViewById(R.id.ll_stand_alone).getVisibility());

        // "start singing": the console's karaoke service at http://IP:5603/api/v1/, its socket.io at /socket.io
        NasStub console = new NasStub();
        console.start(5603);
        try {
            MainActivity main = NasSession.choose(landing, R.id.img_start_singing);
            ListView leaderboards = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container).getView().findViewById(R.id.listview_playlist);
            // Footer views count toward the adapter's count, so they are subtracted to get the 2
            // songs.
            NasSession.idleUntil(() -> leaderboards.getAdapter() != null && leaderboards.getAdapter().getCount() - leaderboards.getFooterViewsCount() == 2);
            assertEquals(2, leaderboards.getAdapter().getCount() - leaderboards.getFooterViewsCount());
        } finally {
            console.stop();
        }
    }

    @Test
    public void declinedCameraOffersRetry() {
        LoginUserSelection selection = guest(Robolectric.buildActivity(LoginUserSelection.class).setup().get(), PackageManager.PERMISSION_DENIED);
        // Idling lets the snackbar posted after the denial be shown.
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar's action is looked up from the decor view.
        View retry = selection.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(selection.getString(R.string.retry), ((TextView) retry).getText().toString());
        Object asked = shadowOf(selection).getLastRequestedPermission();
        retry.performClick();
        // A new request object shows a second request was made, not the first one seen again.
        assertNotSame(asked, shadowOf(selection).getLastRequestedPermission()); // asked again
        assertEquals(13, shadowOf(selection).getLastRequestedPermission().requestCode);
    }
}
