package com.zendavel.mobile.oceanktv.fragments;

import static com.zendavel.mobile.oceanktv.fragments.KaraokeScreen.idle;
import static com.zendavel.mobile.oceanktv.fragments.KaraokeScreen.menu;
import static com.zendavel.mobile.oceanktv.fragments.KaraokeScreen.rows;
import static com.zendavel.mobile.oceanktv.fragments.KaraokeScreen.toast;
import static com.zendavel.mobile.oceanktv.fragments.KaraokeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.oceanktv.SearchActivity;
import com.zendavel.mobile.oceanktv.service.DownloadingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The song book's lists, search and a song's menu (YouTube song, new playlist) against the NAS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SongBookAndSearchTest {
    /**
     * Created anew in login before each test and closed in stop after it, so no test sees
     * another's queue or data.
     */
    private KaraokeScreen screen;
    /**
     * Set only by search; a test uses it to pause, stop and destroy the search screen.
     */
    private ActivityController<SearchActivity> searchScreen;

    @Before
    public void login() throws Exception {
        screen = new KaraokeScreen();
    }

    @After
    public void stop() {
        screen.close();
    }

    /**
     * The fragment in the container changes as lists open and close, so the list is looked up
     * again on each call instead of being kept.
     */
    private ListView songBookList() {
        return screen.main.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container).getView().findViewById(R.id.listview_all_songs);
    }

    /** From the song book's start: a button's list (n rows), then, if row >= 0, that row's list (m rows); back to the start. */
    private String walk(int button, int n, int row, int m) throws Exception {
        // A button of 0 clicks nothing and reads whatever list is showing, which is how an artist
        // type's own artist list is walked.
        if (button != 0) screen.main.findViewById(R.id.frame_layout_fragment_container).findViewById(button).performClick();
        idle();
        ListView lv = songBookList();
        String out = rows(lv, n).toString();
        if (row >= 0) {
            // The row's view comes from the adapter, and the click passes that row as both
            // position and id.
            lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
            idle();
            out += " > " + rows(songBookList(), m);
            // This pops the row's list and the next pop removes the button's list; with row below
            // 0 only the second pop runs. For walk(btn_artists, 3, 2, 2), row 2 is The Tide, and
            // its two songs follow the " > ".
            screen.main.getSupportFragmentManager().popBackStack();
        }
        screen.main.getSupportFragmentManager().popBackStack();
        idle();
        return out;
    }

    @Test
    public void songBookListsOpenTheirSongs() throws Exception {
        screen.api("POST", "player/", "{\"song_id_collection\": [4]}");
        screen.api("POST", "player/playback_control", "{\"mode\":\"cut\"}");
        // Adds a fourth artist type, Duo with id 4, that no artist has; the end of the test opens
        // it to reach the empty message.
        screen.nas.data.getAsJsonArray("singertypes").add(JsonParser.parseString("{\"id\": 4, \"name\": \"Duo\"}"));
        screen.main.findViewById(R.id.frame_left_drawer).findViewById(R.id.img_songbook).performClick();
        idle();
        assertEquals("[Anna Lark, Ben Stone, The Tide] > [Night Tide, Locked Door]", walk(R.id.btn_artists, 3, 2, 2));
        assertEquals("[English, Mandarin] > [River Song, Solo Moon]", walk(R.id.btn_language, 2, 1, 2));
        assertEquals("[Pop, Rock, Ballad] > [Stone Road, Locked Door]", walk(R.id.btn_genres, 3, 1, 2));
        assertEquals("[Cloud Waltz, Locked Door, Solo Moon, Night Tide, Stone Road, River Song, Morning Light]", walk(R.id.btn_imports, 7, -1, 0));
        assertEquals("[Night Tide, Morning Light, River Song, Stone Road, Solo Moon, Locked Door, Cloud Waltz]", walk(R.id.btn_frequent, 7, -1, 0));
        // artist types open the artists of a type, and those their songs
        screen.main.findViewById(R.id.btn_artists_type).performClick();
        idle();
        ListView types = songBookList();
        assertEquals("[Male, Female, Group, Duo]", rows(types, 4).toString());
        // Position 1 is Female; walk(0, 1, 0, 3) then reads that type's single artist and her
        // songs, and its two pops come back to this types list.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        idle();
        assertEquals("[Anna Lark] > [Morning Light, River Song, Cloud Waltz]", walk(0, 1, 0, 3));
        // a type without artists shows its empty message
        types.performItemClick(types.getAdapter().getView(3, null, types), 3, 3);
        idle();
        TextView empty = screen.main.findViewById(R.id.frame_layout_fragment_container).findViewById(R.id.txt_error_message);
        // The empty message is polled for because the artist list loads asynchronously.
        waitFor("empty message", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(screen.main.getString(R.string.str_error_no_artist), empty.getText().toString());
    }

    @Test
    public void allSongsPageInAsTheListScrolls() throws Exception {
        for (int i = 1; i <= 18; i++) // 25 songs: a full page of 20, then 5
            screen.api("POST", "songs/", "{\"name\":\"Extra " + i + "\",\"url\":\"yt:extra-" + i + "\",\"url_source\":\"Yt\",\"guide_track\":\"U\"}");
        screen.open(new SongsBookFragment()).getView().findViewById(R.id.btn_all_songs).performClick();
        idle();
        ListView lv = songBookList();
        rows(lv, 20);
        // Position 20, just past the first page of 20 rows, is the "load more" footer.
        View footer = lv.getAdapter().getView(20, null, lv);
        assertEquals(View.VISIBLE, footer.getVisibility());
        lv.performItemClick(footer, 20, 20); // a tap on "load more" itself
        lv.setSelection(lv.getCount() - 1);
        // Advancing the main looper by 50 ms lets the scroll trigger the next page's load and the
        // result be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("Extra 18", rows(lv, 25).get(24));
        // Scrolling to the end again after the short page must not load more: the count, less the
        // footer, stays at 25.
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(25, lv.getAdapter().getCount() - lv.getFooterViewsCount());
        assertEquals(View.GONE, footer.getVisibility()); // a short page: no more to load
        // another client's queue change reloads the list's first page (with a song renamed meanwhile)
        screen.nas.data.getAsJsonArray("songs").get(0).getAsJsonObject().addProperty("name", "Morning Light II");
        screen.api("POST", "player/", "{\"song_id_collection\": [1]}");
        waitFor("reloaded", () -> ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.txt_song_name)).getText().toString().equals("Morning Light II"));
    }

    /** Opens the search screen from the main screen's search action, with a word typed and searched. */
    private SearchActivity search(String word) {
        // the download service binds as on a device
        shadowOf(screen.main.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(screen.main, DownloadingService.class),
                Robolectric.setupService(DownloadingService.class).onBind(null));
        // The search action starts SearchActivity by intent, and that intent is taken from the
        // shadow to build and set up the activity.
        shadowOf(screen.main).clickMenuItem(R.id.action_search);
        searchScreen = Robolectric.buildActivity(SearchActivity.class, shadowOf(screen.main).getNextStartedActivity()).setup();
        SearchActivity search = searchScreen.get();
        type(search, word);
        return search;
    }

    private static void type(SearchActivity search, String word) {
        EditText edit = search.findViewById(R.id.edt_search);
        edit.setText(word);
        // The search runs from the keyboard's search action, not from typing, so setText on its
        // own would not trigger it.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /**
     * The fragment in frame_search changes when the singer or playlist tab is clicked, so it is
     * looked up on each call.
     */
    private static SearchFragment tab(SearchActivity search) {
        return (SearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.frame_search);
    }

    private static ListView list(Fragment f) {
        return f.getView().findViewById(R.id.listview_searchlist);
    }

    @Test
    public void searchSongsArtistsAndYouTubePlaylists() throws Exception {
        // "stone" matches the song Stone Road and the artist Ben Stone, so both tabs have one row.
        SearchActivity search = search("stone");
        assertEquals("[Stone Road]", rows(list(tab(search)), 1).toString());
        search.findViewById(R.id.txt_singer).performClick();
        idle();
        ListView artists = list(tab(search));
        assertEquals("[Ben Stone]", rows(artists, 1).toString());
        artists.performItemClick(artists.getAdapter().getView(0, null, artists), 0, 0);
        idle();
        // An artist's songs open in a child fragment of the tab, found by the tag ARTISTS_SONGS.
        Fragment songs = tab(search).getChildFragmentManager().findFragmentByTag("ARTISTS_SONGS");
        assertEquals("[Stone Road, Solo Moon]", rows(list(songs), 2).toString());

        // nothing found: the empty view
        type(search, "zzz");
        waitFor("empty view", () -> tab(search).getView().findViewById(R.id.txt_error_message).getVisibility() == View.VISIBLE);

        // a YouTube playlist is added once; the second time it is already there (409)
        type(search, "waltz");
        search.findViewById(R.id.txt_playlist).performClick();
        idle();
        ListView playlists = list(tab(search));
        assertEquals("[Waltz classics]", rows(playlists, 1).toString());
        for (int i = 0; i < 2; i++) {
            playlists.getAdapter().getView(0, null, playlists).findViewById(R.id.rlt_main_layout).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            String expected = i == 0 ? "Added to playlist Waltz classics" : search.getString(R.string.playlist_add_conflict);
            waitFor("playlist added or refused", () -> toast().contains(expected));
        }
        assertEquals("[Waltz classics]", screen.names("cloud_playlists/"));

        // closing the search lets go of the download service it bound
        int bound = shadowOf(search.getApplication()).getBoundServiceConnections().size();
        searchScreen.pause().stop().destroy();
        assertEquals(bound - 1, shadowOf(search.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void songMenuRegistersAYouTubeSongAndCreatesAPlaylist() throws Exception {
        SearchActivity search = search("waltz");
        ListView songs = list(tab(search));
        assertEquals("[Cloud Waltz]", rows(songs, 1).toString());
        menu(songs, 0, R.id.menu_add_song);
        waitFor("queued", () -> toast().contains("Cloud Waltz"));
        assertEquals("[Cloud Waltz]", screen.names("kqueue/"));

        // "create a playlist" from the menu makes it and adds the song; the same name again is refused
        for (int i = 0; i < 2; i++) {
            menu(songs, 0, R.id.menu_add_to_playlist);
            waitFor("playlist choice", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // Item 0 of the choice dialog is the one that opens the name input.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            idle();
            AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(input).getView()).setText("Party");
            input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // The second pass reuses the name "Party", so the conflict message is expected.
            String expected = i == 0 ? "Cloud Waltz" : search.getString(R.string.playlist_conflict);
            waitFor("added or refused", () -> toast().contains(expected));
        }
        // The greedy leading .* keeps the last "id": in the response, which is the playlist's id
        // when only one exists. For example, [{"id":3,"name":"Party"}] gives 3 and the path
        // playlists/3/songs.
        assertEquals("[Cloud Waltz]", screen.names("playlists/" + screen.api("GET", "playlists/", null).replaceAll(".*\"id\":(\\d+).*", "$1") + "/songs"));
    }
}
