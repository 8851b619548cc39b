package com.zendavel.mobile.oceanktv.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.oceanktv.activity.MainActivity;
import com.zendavel.mobile.oceanktv.service.NasSession;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;

import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nasstub.NasStub;

/** The main screen in karaoke-room mode, reached from the app's start by logging in to the NAS stand-in (NasSession), and the steps the song-list tests take on it. */
class KaraokeScreen {
    /**
     * Each screen gets its own stub, and close() stops it.
     */
    final NasStub nas = new NasStub();
    final MainActivity main;

    KaraokeScreen() throws Exception {
        // a restart within a test finds the NAS at the address the app saved
        nas.start(AppPreferences.getAppPreferences(org.robolectric.RuntimeEnvironment.getApplication()).getInt(AppPreferences.PORT, 0));
        // Logs in through the landing screen and picks the karaoke room entry, which yields the
        // main activity.
        main = NasSession.choose(NasSession.landing(nas), R.id.img_start_singing);
        idle();
        ShadowToast.reset(); // the login's own toasts
    }

    /**
     * Runs only what is due on the main looper now. Posted-later work needs idleFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 x 10 ms, about 5 s. It idles each round because results reach the UI only
     * when the main looper runs. The final assert names what timed out.
     */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    <T extends Fragment> T open(T fragment) {
        // Idles so the transaction commits and the fragment has a view before callers use
        // getView().
        main.replaceFragment(fragment);
        idle();
        return fragment;
    }

    /** The first column of each row of a fragment's list (song, artist or playlist name), once it has n rows. */
    static List<String> rows(ListView list, int n) throws InterruptedException {
        // Footer rows are left out, and the count must equal n exactly, so extra rows also time
        // out.
        waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == n);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Rows are built fresh from the adapter with no convert view, independent of what is
            // on screen.
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.txt_song_name);
            // Song rows use txt_song_name and other rows fall back to android.R.id.text1. A row
            // with neither throws.
            names.add(String.valueOf((name != null ? name : (TextView) row.findViewById(android.R.id.text1)).getText()));
        }
        return names;
    }

    /** Opens the menu of row i of a song list and picks an entry. */
    static void menu(ListView list, int i, int itemId) {
        // Clicks the row's more button, then calls the latest popup's listener directly instead of
        // showing the popup.
        list.getAdapter().getView(i, null, list).findViewById(R.id.ibtn_more_song_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** The text of the app's last toast (both lines). */
    static String toast() {
        // With no toast since the last reset, the result is "".
        if (ShadowToast.getLatestToast() == null) return "";
        View v = ShadowToast.getLatestToast().getView();
        return ((TextView) v.findViewById(R.id.txt_toast)).getText() + " " + ((TextView) v.findViewById(R.id.txt_success)).getText();
    }

    /** A call on the stand-in's karaoke API, as another client would make it; returns the body. */
    String api(String method, String path, String json) throws Exception {
        // Goes straight to the stub's HTTP port, bypassing the app.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + nas.httpPort() + "/ktvstation/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes("UTF-8"));
            }
        }
        // Bodies of responses at 400 and above are read from the error stream so they are still
        // returned. A missing stream gives "".
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Names of the songs in a list of the stand-in (queue entries hold theirs under "song"), in order. */
    String names(String path) throws Exception {
        List<String> names = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(api("GET", path, null)).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            names.add((o.has("song") ? o.getAsJsonObject("song") : o).get("name").getAsString());
        }
        // Returned in List.toString form, e.g. "[Stone Road, Night Tide]", to compare with the
        // tests' strings.
        return names.toString();
    }

    void close() {
        nas.stop();
    }
}
