package com.zendavel.mobile.oceanktv.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.zendavel.common.qtshttpapi.loginmanager.FileController;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.ServerController;
import com.zendavel.mobile.login.common.CommonResource;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.fragments.RecommendFragment;
import com.zendavel.mobile.oceanktv.fragments.StandAloneFragment;
import com.zendavel.mobile.oceanktv.oceanktv.LandingActivity;
import com.zendavel.mobile.oceanktv.oceanktv.activity.MainActivity;
import com.zendavel.mobile.oceanktv.service.NasSession;
import com.zendavel.mobile.oceanktv.utils.AppConstants;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import nasstub.NasStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Adding NAS entries by hand and logging in to the NAS stand-in on 127.0.0.1 (its port typed in). */
@RunWith(RobolectricTestRunner.class)
public class ServerLoginTest {
    private NasStub nas;

    @Before
    public void startNas() throws Exception {
        nas = new NasStub();
        // Port 0 lets the system pick a free port, and the tests read it back with httpPort() for
        // the form and the saved preferences.
        nas.start(0);
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    /**
     * Polls until done holds, or fails after 20000 ms with the latest toast text in the message.
     * Each pass runs the main looper's posted work and then sleeps 20 ms so that HTTP threads can
     * answer.
     */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The view with that id must be an EditText, or the cast throws.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The list's add button, then the search screen's "add manually", then the add form saved. */
    void addServer(ServerLoginActivity list, String password) throws Exception {
        list.findViewById(R.id.add_server).performClick();
        ShadowActivity shadow = shadowOf(list);
        Intent search = shadow.getNextStartedActivity();
        assertEquals(ServerSearchActivity.class.getName(), search.getComponent().getClassName());
        // Feeding result code 2 back to the list makes it start the add form, whose intent is read
        // on the next line.
        shadow.receiveResult(search, 2, null);
        Intent add = shadow.getNextStartedActivity();
        EditServerActivity edit = Robolectric.buildActivity(EditServerActivity.class, add).setup().get();
        type(edit, R.id.server_host_edit, "127.0.0.1");
        type(edit, R.id.user_name_edit, "admin");
        type(edit, R.id.user_password_edit, password);
        type(edit, R.id.port_simple, String.valueOf(nas.httpPort()));
        ((android.widget.CheckBox) edit.findViewById(R.id.checkBox_LoginImmediately)).setChecked(false);
        shadowOf(edit).clickMenuItem(R.id.action_done);
        // The form finishes only after its save work has run, so the test polls for it before
        // handing the form's result code back to the list.
        waitFor("the add form to close", edit::isFinishing);
        shadow.receiveResult(add, shadowOf(edit).getResultCode(), null);
    }

    /** Taps the row of the first entry that matches. */
    static void tap(ServerLoginActivity list, Predicate<Server> entry) {
        // Goes through the adapter's entries in order and clicks the first that matches, or throws
        // if none does.
        ListView view = (ListView) list.findViewById(R.id.listView_mainmenu_commonlist);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (entry.test((Server) view.getAdapter().getItem(i))) {
                view.getAdapter().getView(i, null, view).performClick();
                return;
            }
        }
        throw new AssertionError("no such entry");
    }

    @Test
    public void wrongPasswordShowsErrorThenRightPasswordReachesPackageCheck() throws Exception {
        ServerLoginActivity list = Robolectric.buildActivity(ServerLoginActivity.class).setup().get();
        // The two entries share host, user and port and differ only in password, so a row is told
        // apart by password or stored id.
        addServer(list, "admin123");
        addServer(list, "nope");
        ListView view = (ListView) list.findViewById(R.id.listView_mainmenu_commonlist);
        assertEquals(2, view.getAdapter().getCount());

        // The right entry's id is read from the stored list before any tap, so it can be found
        // again after the failed login.
        String rightId = new ServerController(list).getServerList().stream().filter(x -> x.getPassword().equals("admin123")).findFirst().get().getID();
        tap(list, x -> x.getPassword().equals("nope"));
        waitFor("the login error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textView_error_info) != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.connect_fail_recommend_you_use_other_connection),
                ((TextView) error.findViewById(R.id.textView_error_info)).getText().toString());
        // Back closes the error dialog; the list must stay open and keep both entries.
        error.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.isFinishing());
        assertEquals(2, view.getAdapter().getCount());

        tap(list, x -> x.getID().equals(rightId));
        // The stand-in lists volumes and packages only for a session it issued: the landing screen
        // opens only after the package check ran with the logged-in session's sid.
        waitFor("the landing screen", () -> list.isFinishing());
        Intent landing = shadowOf(list).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
        assertNotNull(CommonResource.selectedSession);
        assertTrue(CommonResource.selectedSession.getSid().length() > 0);
        // A successful login saves the host, port and NAS name in the app's preferences.
        AppPreferences prefs = AppPreferences.getAppPreferences(list);
        assertEquals("127.0.0.1", prefs.getString(AppPreferences.IP, null));
        assertEquals(nas.httpPort(), prefs.getInt(AppPreferences.PORT, 0));
        assertEquals("127.0.0.1", prefs.getString(AppPreferences.NAS_NAME, null)); // the add form names a NAS after its host
    }

    /**
     * The app's start against the stand-in: the first start logs in through the add form; with auto-login set, the
     * next start logs in to the saved NAS by itself; its landing screen leads to the karaoke room and to stand-alone.
     */
    @Test
    public void startLogsInThenLandingOpensKaraokeRoomAndStandAlone() throws Exception {
        NasSession.landing(nas); // tutorial, "NAS user", the NAS search's "add manually", the add form
        // Set before the app starts, so the next start logs in to the saved NAS without a tap.
        AppPreferences.getAppPreferences(RuntimeEnvironment.getApplication()).putBoolean(AppConstants.IS_AUTO_LOGIN, true); // the settings' switch
        ServerLoginActivity list = Robolectric.buildActivity(ServerLoginActivity.class, NasSession.launch()).setup().get();
        waitFor("the landing screen", list::isFinishing);
        Intent landing = shadowOf(list).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());

        MainActivity room = NasSession.choose(landing, R.id.img_start_singing);
        RecommendFragment recommend = (RecommendFragment) room.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
        ListView leaderboards = recommend.getView().findViewById(R.id.listview_playlist);
        // Polls until the adapter exists and holds two rows besides its footers.
        waitFor("the stand-in's leaderboards", () -> leaderboards.getAdapter() != null
                && leaderboards.getAdapter().getCount() - leaderboards.getFooterViewsCount() == 2);

        MainActivity alone = NasSession.choose(landing, R.id.ll_stand_alone);
        assertTrue(alone.getSupportFragmentManager().findFragmentById(R.id.frame_left_drawer) instanceof StandAloneFragment);

        alone.findViewById(R.id.frame_left_drawer).findViewById(R.id.img_settings).performClick(); // sign out
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener of item 2 is called directly, not through a click on a shown menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(2));
        assertEquals(ServerLoginActivity.class.getName(), shadowOf(alone).getNextStartedActivity().getComponent().getClassName());
        assertTrue(alone.isFinishing());
    }

    @Test
    public void firmwareAndAppVersionsCompareByPart() throws Exception {
        nas.data.getAsJsonObject("system").addProperty("firmware", "4.3"); // above the 3.8.1 minimum
        nas.data.getAsJsonObject("system").addProperty("app_version", "5.12.0"); // below the 6.0 maximum
        assertEquals(LandingActivity.class.getName(), NasSession.landing(nas).getComponent().getClassName());
    }

    @Test
    public void autoLoginAndQsyncChoicesAndServerFilesReadBack() throws Exception {
        ServerController servers = new ServerController(RuntimeEnvironment.getApplication());
        // The two choices are stored on their own, so each reads back the id it was given.
        servers.setAutoLoginServerByServerID("7");
        servers.setQsyncServerByServerID("8");
        assertEquals("7", servers.getAutoLoginServerId());
        assertEquals("8", servers.getQsyncServerId());
        // the file store that other app packages keep their server list in
        FileController.write(RuntimeEnvironment.getApplication(), "servers.xml", "<ServerList><Name>K\u00fcche</Name></ServerList>");
        assertEquals("<ServerList><Name>K\u00fcche</Name></ServerList>", FileController.read(RuntimeEnvironment.getApplication(), "servers.xml"));
    }

    static ListView listOf(ServerLoginActivity list) {
        return (ListView) list.findViewById(R.id.listView_mainmenu_commonlist);
    }

    /**
     * Returns the latest alert dialog, which is the menu the long press opened on that row.
     */
    static AlertDialog longPress(ServerLoginActivity list, int position) {
        listOf(list).getAdapter().getView(position, null, listOf(list)).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void editAndDeleteSurviveRestartAndEmptyHostIsRefused() throws Exception {
        ServerLoginActivity list = Robolectric.buildActivity(ServerLoginActivity.class).setup().get();
        addServer(list, "admin123");
        addServer(list, "admin123");
        assertEquals(2, listOf(list).getAdapter().getCount());

        // Editing row 0 renames it; a new list activity then shows that the name was stored, not
        // just changed in memory.
        shadowOf(longPress(list, 0)).clickOnItem(ServerLoginActivity.ITEM_EDIT);
        EditServerActivity edit = Robolectric.buildActivity(EditServerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        type(edit, R.id.server_name_edit, "Living room");
        shadowOf(edit).clickMenuItem(R.id.action_done);
        waitFor("the edit form to close", edit::isFinishing);

        list = Robolectric.buildActivity(ServerLoginActivity.class).setup().get();
        assertEquals("Living room", ((Server) listOf(list).getAdapter().getItem(0)).getName());
        // Removing row 1 needs the confirm button; a second new list shows that one entry is left
        // and that it is still the renamed one.
        shadowOf(longPress(list, 1)).clickOnItem(ServerLoginActivity.ITEM_REMOVE);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        list = Robolectric.buildActivity(ServerLoginActivity.class).setup().get();
        assertEquals(1, listOf(list).getAdapter().getCount());
        assertEquals("Living room", ((Server) listOf(list).getAdapter().getItem(0)).getName());

        // The add form refuses an empty host with its own message and stays open.
        list.findViewById(R.id.add_server).performClick();
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), 2, null);
        edit = Robolectric.buildActivity(EditServerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // With an empty host, saving shows the form's message and the form stays open.
        type(edit, R.id.server_host_edit, "");
        shadowOf(edit).clickMenuItem(R.id.action_done);
        shadowOf(Looper.getMainLooper()).idle();
        // The message shown is the string followed by a newline.
        assertEquals(edit.getString(R.string.str_no_server_host) + "\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(edit.isFinishing());
        // The refused form stored nothing, so only the one entry remains.
        assertEquals(1, new ServerController(edit).getServerList().size());
    }
}
