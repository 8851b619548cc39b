package com.zendavel.mobile.oceanktv.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.oceanktv.activity.MainActivity;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.Predicate;

import nasstub.NasStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The remote (right drawer of the main screen) against the NAS stand-in with two songs queued. */
@RunWith(RobolectricTestRunner.class)
public class RightMenuFragmentTest {
    private final NasStub nas = new NasStub();
    private View remote;

    @After
    public void stopNas() {
        nas.stop();
    }

    private JsonObject api(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + nas.httpPort() + "/ktvstation/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(json.getBytes("UTF-8"));
            }
        }
        return c.getResponseCode() == 200 ? JsonParser.parseReader(new InputStreamReader(c.getInputStream())).getAsJsonObject() : null;
    }

    /** Taps a remote button and waits until the stand-in's player state passes the check. */
    private JsonObject tap(int button, Predicate<JsonObject> state) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // taps closer than 100 ms are ignored
        if (button != 0) remote.findViewById(button).performClick();
        JsonObject player = null;
        for (int i = 0; i < 300 && (player == null || !state.test(player)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            player = api("GET", "player/", null);
        }
        assertTrue(String.valueOf(player), state.test(player));
        return player;
    }

    private static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    @Test
    public void eachButtonDrivesThePlayerAndShowsItsState() throws Exception {
        nas.start(0);
        AppPreferences prefs = AppPreferences.getAppPreferences(RuntimeEnvironment.getApplication());
        prefs.putString(AppPreferences.IP, "127.0.0.1");
        prefs.putInt(AppPreferences.PORT, nas.httpPort());
        prefs.putString("login_type", "nas");
        api("POST", "player/", "{\"is_prioritized\": false, \"song_id_collection\": [1, 2]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent("action_karaoke_room_mode")).setup().get();
        remote = main.findViewById(R.id.frame_right_drawer);
        tap(0, p -> remote.findViewById(R.id.ibtn_eco_small).isActivated()); // the echo read at start: SHORT

        tap(R.id.ibtn_play_pause, p -> s(p, "state").equals("PAUSED"));
        tap(R.id.ibtn_play_pause, p -> s(p, "state").equals("PLAYING"));
        tap(R.id.ibtn_pitch_plus, p -> s(p, "pitch").equals("1"));
        tap(R.id.ibtn_pitch_minus, p -> s(p, "pitch").equals("0"));
        tap(R.id.ibtn_volume_plus, p -> s(p, "music").equals("60"));
        tap(R.id.ibtn_volume_minus, p -> s(p, "music").equals("50"));
        tap(R.id.ibtn_mic_plus, p -> p.getAsJsonArray("mic").get(0).getAsInt() == 60);
        tap(R.id.ibtn_mic_minus, p -> p.getAsJsonArray("mic").get(0).getAsInt() == 50);
        tap(R.id.ibtn_volume_mute, p -> p.get("mute").getAsBoolean());
        assertTrue(remote.findViewById(R.id.ibtn_volume_mute).isActivated());
        tap(R.id.ibtn_eco_large, p -> s(p, "echo_mode").equals("LONG") && remote.findViewById(R.id.ibtn_eco_large).isActivated());
        assertFalse(remote.findViewById(R.id.ibtn_eco_small).isActivated());
        tap(R.id.rl_guide_button, p -> s(p, "audiompx").equals("vocal"));
        tap(R.id.rl_sfx_button, p -> true);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        tap(0, p -> s(p, "sfx").equals("boo"));
        tap(R.id.rl_repeat_button, p -> p.getAsJsonObject("current_song").get("position").getAsFloat() < 0.5f);
        tap(R.id.rl_next_button, p -> p.getAsJsonObject("current_song").get("id").getAsInt() == 2);
        tap(R.id.rl_tvhome_button, p -> s(p, "state").equals("STOPPED"));
    }
}
