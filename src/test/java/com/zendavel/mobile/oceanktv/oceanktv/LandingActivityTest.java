/*
 * Covers what follows a NAS login: the package check run from the login screen, then the landing
 * screen and its choices. The @Before method logs into a NasStub through
 * ResultController.Authentication, stores the resulting session in CommonResource and sets
 * login_type in AppPreferences. checkPackage builds a ServerLoginActivity, runs QPKGInstallCheck
 * and drains the main looper until the activity finishes or an alert shows, failing after 20 s.
 * Each test then reads the started intent, the preferences and the latest dialog to learn which
 * path was taken.
 */
package com.zendavel.mobile.oceanktv.oceanktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.musicstation.AuthLoginResultInfo;
import com.zendavel.common.qtshttpapi.musicstation.ResultController;
import com.zendavel.mobile.login.about.AboutActivity;
import com.zendavel.mobile.login.naslogin.TutorialActivity;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.common.CommonResource;
import com.zendavel.mobile.oceanktv.login.ServerLoginActivity;
import com.zendavel.mobile.oceanktv.networking.QPKGInstallCheck;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;

import java.time.Duration;

import nasstub.NasStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** After a NAS login: the package check, then the landing screen and its choices. */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {
    private NasStub nas;
    private AppPreferences prefs;

    /** What a successful NAS login leaves: the session (with the stand-in's sid) and login_type "nas". */
    @Before
    public void login() throws Exception {
        nas = new NasStub();
        nas.start(0);
        String port = String.valueOf(nas.httpPort());
        Server server = new Server("nas", "127.0.0.1", "", "admin", "admin123", "0", "1", port);
        // The returned login info carries the sid that the session stores below.
        AuthLoginResultInfo info = (AuthLoginResultInfo) new ResultController(RuntimeEnvironment.getApplication())
                .Authentication("127.0.0.1", port, server, 5000, new CommandResultController()).getResultData();
        Session session = new Session();
        session.setServer(server);
        session.setSid(info.getSid());
        session.setServerHost("127.0.0.1");
        session.setPortInt(nas.httpPort());
        CommonResource.setSessionInfo(session);
        // The same preferences object is read by the assertions and changed by later tests to
        // steer the landing screen.
        prefs = AppPreferences.getAppPreferences(RuntimeEnvironment.getApplication());
        prefs.putString("login_type", "nas");
    }

    @After
    public void stopNas() {
        nas.stop();
    }

    /** The login screen's step after a successful login, run until the screen closes or an alert shows. */
    private ServerLoginActivity checkPackage() throws Exception {
        ServerLoginActivity login = Robolectric.buildActivity(ServerLoginActivity.class).setup().get();
        new QPKGInstallCheck(login, CommonResource.getSessionInfo().getServer(), false).checkQPKG();
        // The check completes asynchronously, so the loop sleeps 20 ms per round and idles the
        // main looper, stopping at either outcome.
        for (long end = System.currentTimeMillis() + 20000; !login.isFinishing() && ShadowAlertDialog.getLatestAlertDialog() == null; Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("no result from the package check");
            shadowOf(Looper.getMainLooper()).idle();
        }
        return login;
    }

    @Test
    public void enabledPackageOpensLandingWithItsVersion() throws Exception {
        ServerLoginActivity login = checkPackage();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("qnap.mobile.oceanktv.action.after.installcheck", next.getAction());
        // The package check stores the package's version, 2.1.0, in the preferences.
        assertEquals("2.1.0", prefs.getString("version_code", null));
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, landing.findViewById(R.id.ll_stand_alone).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // 2.1.0 passes the console version check
        // The landing screen also saves the stub's HTTP port in the preferences.
        assertEquals(nas.httpPort(), prefs.getInt(AppPreferences.PORT, 0));

        // with "skip home" set in the settings, the same arrival goes straight to karaoke room mode
        prefs.putBoolean("is_skip_home", true);
        // The same intent is reused with skip-home set, so the changed preference alone explains
        // the different start.
        landing = Robolectric.buildActivity(LandingActivity.class, next).setup().get();
        assertEquals("action_karaoke_room_mode", shadowOf(landing).getNextStartedActivity().getAction());
    }

    @Test
    public void missingPackageShowsInstallAlertAndStays() throws Exception {
        // Dropping the first package entry from the server's data makes the check find the package
        // missing.
        nas.data.getAsJsonArray("packages").remove(0);
        ServerLoginActivity login = checkPackage();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.oceanktv_station_not_installed_msg), shadowOf(alert).getMessage().toString());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Clicks a view and reports what it started: for an explicit intent the short class name and
     * action, otherwise the action and data URI. For example, img_about gives the class name
     * followed by null. The pause and resume bring the activity back to the foreground before the
     * next click.
     */
    private static String opened(ActivityController<LandingActivity> c, int id) {
        c.get().findViewById(id).performClick();
        Intent i = shadowOf(c.get()).getNextStartedActivity();
        c.pause().resume();
        return i.getComponent() == null ? i.getAction() + " " + i.getData() : i.getComponent().getShortClassName() + " " + i.getAction();
    }

    /** The choices besides the two modes (those: ServerLoginTest's journey from the app's start). */
    @Test
    public void landingChoices() {
        ActivityController<LandingActivity> c = Robolectric.buildActivity(LandingActivity.class).setup();
        c.get().findViewById(R.id.img_introduce).performClick();
        Intent intro = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("landing_activity", intro.getStringExtra("last_activity"));
        // Brings the activity back to the foreground after the tutorial start, as opened does.
        c.pause().resume();
        assertEquals(AboutActivity.class.getName() + " null", opened(c, R.id.img_about));
        assertEquals(Intent.ACTION_VIEW + " http://www.vendor.example/ktv", opened(c, R.id.img_qnap_market));

        // back twice within 2 s logs out to the NAS login; a second press after 2 s only warns again
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // The first press only warns; 2.1 s then passes, beyond the 2 s window, so the second
        // press only warns again.
        landing.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        landing.onBackPressed();
        assertNull(shadowOf(landing).getNextStartedActivity());
        // This third press comes within 2 s of the second one, so it logs out and clears isLogin.
        landing.onBackPressed();
        assertEquals(ServerLoginActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.getBoolean("isLogin", true));
    }

    @Test
    public void oldConsoleOffersOnlyLogout() {
        // A scan login with console version 2.0.9 fails the version check, so the update dialog
        // shows on start.
        prefs.putString("login_type", "scan");
        prefs.putString("version_code", "2.0.9");
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(landing.getString(R.string.update_ocean_console), shadowOf(dialog).getMessage().toString());
        // The negative button is hidden, leaving logout as the only way on.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginUserSelection.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        // Logging out here also removes the stored IP.
        assertNull(prefs.getString(AppPreferences.IP, null));
    }
}
