/*
 * Checks the remote in the main screen's right drawer. Every button tap is followed by polling the
 * NasStub player state over its API until a predicate holds. tap is the only driver: it advances
 * the looper 200 ms, clicks the button unless the id is 0, then rereads player/ up to 300 times at
 * 10 ms intervals, and fails with the last state as its message. One test walks the buttons in
 * sequence, because each expected value builds on the one before, for example pitch 1 and then
 * back to 0.
 */
package com.zendavel.mobile.oceanktv.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendavel.mobile.oceanktv.R;

import java.time.Duration;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The remote (right drawer of the main screen, logged in from the app's start) against the NAS stand-in with two songs queued. */
@RunWith(RobolectricTestRunner.class)
public class RightMenuFragmentTest {
    /**
     * Built inside the test itself, so the close after it assumes the test got that far.
     */
    private KaraokeScreen screen;
    private View remote;

    @After
    public void stopNas() {
        screen.close();
    }

    /** Taps a remote button and waits until the stand-in's player state passes the check. */
    private JsonObject tap(int button, Predicate<JsonObject> state) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // taps closer than 100 ms are ignored
        // An id of 0 sends no tap and only waits for the state.
        if (button != 0) remote.findViewById(button).performClick();
        JsonObject player = null;
        // Up to 300 rounds of about 10 ms, roughly 3 s; each round drains the main looper before
        // rereading the player from the server.
        for (int i = 0; i < 300 && (player == null || !state.test(player)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            player = JsonParser.parseString(screen.api("GET", "player/", null)).getAsJsonObject();
        }
        assertTrue(String.valueOf(player), state.test(player));
        return player;
    }

    private static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    @Test
    public void eachButtonDrivesThePlayerAndShowsItsState() throws Exception {
        screen = new KaraokeScreen();
        remote = screen.main.findViewById(R.id.frame_right_drawer);
        tap(R.id.ibtn_play_pause, p -> KaraokeScreen.toast().contains("Play / pause The request failed.")); // nothing queued: refused
        screen.api("POST", "player/", "{\"is_prioritized\": false, \"song_id_collection\": [1, 2]}");
        tap(0, p -> remote.findViewById(R.id.ibtn_eco_small).isActivated()); // the echo read at start: SHORT

        tap(R.id.ibtn_play_pause, p -> s(p, "state").equals("PAUSED"));
        tap(R.id.ibtn_play_pause, p -> s(p, "state").equals("PLAYING"));
        tap(R.id.ibtn_pitch_plus, p -> s(p, "pitch").equals("1"));
        tap(R.id.ibtn_pitch_minus, p -> s(p, "pitch").equals("0"));
        // Volume moves in steps of 10, so music goes from 50 to 60 and back.
        tap(R.id.ibtn_volume_plus, p -> s(p, "music").equals("60"));
        tap(R.id.ibtn_volume_minus, p -> s(p, "music").equals("50"));
        // Only the first entry of the mic array is checked.
        tap(R.id.ibtn_mic_plus, p -> p.getAsJsonArray("mic").get(0).getAsInt() == 60);
        tap(R.id.ibtn_mic_minus, p -> p.getAsJsonArray("mic").get(0).getAsInt() == 50);
        tap(R.id.ibtn_volume_mute, p -> p.get("mute").getAsBoolean());
        assertTrue(remote.findViewById(R.id.ibtn_volume_mute).isActivated());
        tap(R.id.ibtn_eco_large, p -> s(p, "echo_mode").equals("LONG") && remote.findViewById(R.id.ibtn_eco_large).isActivated());
        assertFalse(remote.findViewById(R.id.ibtn_eco_small).isActivated());
        tap(R.id.rl_guide_button, p -> s(p, "audiompx").equals("vocal"));
        // The predicate true only lets the tap take effect; the SFX list dialog is then answered
        // with item 1, and boo must be read back.
        tap(R.id.rl_sfx_button, p -> true);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        tap(0, p -> s(p, "sfx").equals("boo"));
        // Repeat restarts the song, so the reported position must drop below 0.5.
        tap(R.id.rl_repeat_button, p -> p.getAsJsonObject("current_song").get("position").getAsFloat() < 0.5f);
        tap(R.id.rl_next_button, p -> p.getAsJsonObject("current_song").get("id").getAsInt() == 2);
        tap(R.id.rl_tvhome_button, p -> s(p, "state").equals("STOPPED"));
    }
}
