/*
 * Drives the karaoke fragments through KaraokeScreen and checks two things after each action: the
 * rows the UI shows, and what the NasStub server holds as read through screen.names. Each test
 * gets its own KaraokeScreen, built before it runs and closed after it. topThisWeek is the shared
 * entry path: it opens the recommendations, taps the first board and returns that board's song
 * list, and the song-menu tests then act on that list. Asynchronous results are awaited with
 * waitFor on a toast, a dialog or an adapter count, so no step depends on a fixed delay.
 */
package com.zendavel.mobile.oceanktv.fragments;

import static com.zendavel.mobile.oceanktv.fragments.KaraokeScreen.menu;
import static com.zendavel.mobile.oceanktv.fragments.KaraokeScreen.rows;
import static com.zendavel.mobile.oceanktv.fragments.KaraokeScreen.toast;
import static com.zendavel.mobile.oceanktv.fragments.KaraokeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zendavel.mobile.oceanktv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Recommendations, a song's menu, the queue, favourites and playlists against the NAS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QueueAndListsTest {
    /**
     * Holds the main activity (screen.main) and the server (screen.nas) for one test.
     */
    private KaraokeScreen screen;

    /**
     * Builds the screen anew for every test, so no test reuses another's activity.
     */
    @Before
    public void login() throws Exception {
        screen = new KaraokeScreen();
    }

    @After
    public void stop() {
        screen.close();
    }

    /**
     * The fragment must already be attached with its view created, otherwise getView() returns
     * null and the lookup throws.
     */
    private ListView list(android.support.v4.app.Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /** Opens the recommendations from the left menu's entry point and the songs of "Top this week". */
    private ListView topThisWeek() throws Exception {
        RecommendFragment boards = new RecommendFragment();
        Bundle args = new Bundle();
        args.putInt("actions", RecommendFragment.ACTION_RECOMMEND);
        boards.setArguments(args);
        // Pins the board list to its two initial entries, with Top this week first, because the
        // click below opens row 0.
        ListView lv = list(screen.open(boards), R.id.listview_playlist);
        assertEquals("[Top this week, Duets]", rows(lv, 2).toString());
        // Clicking row 0 opens that board's songs, and the replacing transaction only runs once
        // the main looper is idled.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        KaraokeScreen.idle();
        // Reads whichever fragment now sits in the container, which is the board's song list,
        // instead of keeping a reference to it.
        ListView songs = list(screen.main.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container), R.id.listview_playlist);
        assertEquals("[Stone Road, Morning Light, Night Tide]", rows(songs, 3).toString());
        return songs;
    }

    @Test
    public void recommendationsPageInAsTheListScrolls() throws Exception {
        for (int i = 3; i <= 23; i++) // 23 leaderboards: a full page of 20, then 3
            screen.nas.data.getAsJsonArray("leaderboards").add(JsonParser.parseString("{\"id\": " + i + ", \"name\": \"Board " + i + "\", \"song_ids\": [1]}"));
        RecommendFragment boards = new RecommendFragment();
        Bundle args = new Bundle();
        args.putInt("actions", RecommendFragment.ACTION_RECOMMEND);
        boards.setArguments(args);
        ListView lv = list(screen.open(boards), R.id.listview_playlist);
        // The first page holds 20 rows: the 2 initial boards plus Board 3 to Board 20, out of 23
        // boards in all.
        rows(lv, 20);
        // Selecting the last row scrolls to the end, which is what asks for the next page, and the
        // 50 ms idle lets the result be posted.
        lv.setSelection(lv.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        // Two initial boards plus the 21 added (Board 3 to Board 23) give 23 rows, so index 22 is
        // Board 23, the last one added.
        List<String> all = rows(lv, 23);
        assertEquals("[Top this week, Duets, Board 3]", all.subList(0, 3).toString());
        assertEquals("Board 23", all.get(22));
    }

    @Test
    public void recommendationsSongMenuAndQueue() throws Exception {
        ListView songs = topThisWeek();
        // Each add waits for its toast before the next is sent, so the server receives the three
        // requests in this order.
        menu(songs, 0, R.id.menu_add_song);
        waitFor("first song queued", () -> toast().contains("Stone Road"));
        menu(songs, 1, R.id.menu_add_song);
        waitFor("second song queued", () -> toast().contains("Morning Light"));
        // Play next inserts Night Tide right after the playing song, ahead of Morning Light, which
        // gives the order asserted below.
        menu(songs, 2, R.id.menu_add_play_next_song);
        waitFor("play next", () -> toast().contains("Night Tide"));
        assertEquals("[Stone Road, Night Tide, Morning Light]", screen.names("kqueue/"));

        // the queue: in order, the playing song marked
        DemandSelectFragment demand = screen.open(new DemandSelectFragment());
        // Idling lets the demand fragment attach its child list, which is then found through the
        // child fragment manager.
        KaraokeScreen.idle();
        ListView queue = list(demand.getChildFragmentManager().findFragmentById(R.id.frame_layout_demand_list), R.id.listview_demand_songs_list);
        assertEquals("[Stone Road, Night Tide, Morning Light]", rows(queue, 3).toString());
        // Only row 0, the playing song, has its name view selected.
        assertTrue(queue.getAdapter().getView(0, null, queue).findViewById(R.id.txt_song_name).isSelected());
        assertTrue(!queue.getAdapter().getView(1, null, queue).findViewById(R.id.txt_song_name).isSelected());

        // removing one removes it there and from the list; the playing one is refused
        menu(queue, 1, R.id.menu_remove_from_queue);
        // Footer views are subtracted, so a count of 2 means two song rows remain.
        waitFor("removed", () -> queue.getAdapter().getCount() - queue.getFooterViewsCount() == 2);
        assertEquals("[Stone Road, Morning Light]", screen.names("kqueue/"));
        assertEquals("[Stone Road, Morning Light]", rows(queue, 2).toString());
        // Row 0 is the playing song: its removal must end in the str_song_playing alert and leave
        // the server queue unchanged.
        menu(queue, 0, R.id.menu_remove_from_queue);
        waitFor("refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && screen.main.getString(R.string.str_song_playing).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("[Stone Road, Morning Light]", screen.names("kqueue/"));

        // already played shows what was cut
        screen.api("POST", "player/playback_control", "{\"mode\":\"cut\"}");
        // The cut was sent straight to the server, and the already-played tab must then list the
        // cut song, Stone Road.
        demand.getView().findViewById(R.id.btn_already_played).performClick();
        KaraokeScreen.idle();
        // The list is looked up again after the click rather than reusing queue.
        ListView played = list(demand.getChildFragmentManager().findFragmentById(R.id.frame_layout_demand_list), R.id.listview_demand_songs_list);
        assertEquals("[Stone Road]", rows(played, 1).toString());
    }

    @Test
    public void favouritesAddShowRemoveAndEmpty() throws Exception {
        ListView songs = topThisWeek();
        // Row 1 of Top this week is Morning Light.
        menu(songs, 1, R.id.menu_add_to_favorite);
        waitFor("favourite added", () -> toast().contains("Morning Light"));
        assertEquals("[Morning Light]", screen.names("favorite/"));

        FavoritesFragment favourites = screen.open(new FavoritesFragment());
        ListView lv = list(favourites, R.id.listview_playlist);
        assertEquals("[Morning Light]", rows(lv, 1).toString());
        menu(lv, 0, R.id.menu_remove_from_favorites);
        // The row disappears in place once the removal completes, and the server's favourite list
        // is checked as well.
        waitFor("removed", () -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == 0);
        assertEquals("[]", screen.names("favorite/"));
        // with no favourites the list shows its empty message
        FavoritesFragment none = screen.open(new FavoritesFragment());
        // The second fragment loads an empty favourite list, so the error text view must turn
        // visible.
        waitFor("empty view", () -> none.getView().findViewById(R.id.txt_error_message).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void playlistCreateOpenFillEmpty() throws Exception {
        PlayListFragment playlists = new PlayListFragment();
        Bundle args = new Bundle();
        // ACTION opens the fragment as the playlist list with its add button, which the loop below
        // clicks.
        args.putInt(PlayListFragment.ACTION, PlayListFragment.ACTION_PLAYLIST);
        playlists.setArguments(args);
        screen.open(playlists);
        for (int i = 0; i < 2; i++) { // the second time the name exists (409)
            playlists.getView().findViewById(R.id.ibtn_add_playlist).performClick();
            AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(input).getView()).setText("Party");
            // Both rounds enter Party, so the second creation meets an existing name.
            input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            KaraokeScreen.idle();
        }
        // After the conflict exactly one Party row must remain.
        waitFor("conflict message", () -> toast().contains(screen.main.getString(R.string.playlist_conflict)));
        ListView lv = list(playlists, R.id.listview_playlist);
        assertEquals("[Party]", rows(lv, 1).toString());
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0); // an empty playlist does not open
        waitFor("empty playlist", () -> toast().contains(screen.main.getString(R.string.str_playlist_empty)));

        // fill it from a song's menu, then open it
        ListView songs = topThisWeek();
        // topThisWeek pushes new fragments over the playlists; the song menu's add-to-playlist
        // item opens a list dialog to choose from.
        menu(songs, 2, R.id.menu_add_to_playlist);
        waitFor("playlist choice", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        // Item 1 of the choice dialog is taken, and the toast naming Night Tide confirms the add.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor("added to the playlist", () -> toast().contains("Night Tide"));
        // Two pops undo what topThisWeek pushed; the test keeps using lv afterwards, so the
        // playlists' view must still be live.
        screen.main.getSupportFragmentManager().popBackStack();
        screen.main.getSupportFragmentManager().popBackStack();
        KaraokeScreen.idle();
        // Advancing the clock by DELAY_MILLIS runs the fragment's delayed refresh, after which the
        // row's artist line starts with the song count, 1.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(PlayListFragment.DELAY_MILLIS));
        waitFor("count refreshed", () -> ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.txt_artist_name)).getText().toString().startsWith("1 "));
        // add all (and play) from the playlist's menu queues its songs
        menu(lv, 0, R.id.item_add_all_play);
        // Nothing was queued earlier in this test, so queuing the whole playlist leaves exactly
        // [Night Tide] on the server.
        waitFor("all added", () -> toast().contains(screen.main.getString(R.string.demand_success)));
        assertEquals("[Night Tide]", screen.names("kqueue/"));
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        KaraokeScreen.idle();
        // The opened playlist is the fragment in the container, found the same way topThisWeek
        // finds its song list.
        ListView in = list(screen.main.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container), R.id.listview_playlist);
        assertEquals("[Night Tide]", rows(in, 1).toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(PlayListFragment.DELAY_MILLIS)); // its refresh
        assertEquals("[Night Tide]", rows(in, 1).toString());
        menu(in, 0, R.id.menu_remove_from_playlist);
        waitFor("emptied", () -> in.getAdapter().getCount() - in.getFooterViewsCount() == 0);
        // The playlist id is read from the open fragment's arguments, so the check reads the songs
        // of that very playlist on the server.
        assertEquals("[]", screen.names("playlists/" + screen.main.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container).getArguments().getInt("id") + "/songs"));

        // back on the playlists, another one is added there
        screen.main.getSupportFragmentManager().popBackStack();
        // Back on the playlist list after the pop, the same lv is reused for the next add.
        KaraokeScreen.idle();
        playlists.getView().findViewById(R.id.ibtn_add_playlist).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("Duets");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new playlist is appended after Party.
        assertEquals("[Party, Duets]", rows(lv, 2).toString());
    }
}
