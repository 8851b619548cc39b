package com.zendavel.mobile.oceanktv.service;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.zendavel.mobile.login.naslogin.SplashActivity;
import com.zendavel.mobile.login.naslogin.TutorialActivity;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.login.EditServerActivity;
import com.zendavel.mobile.oceanktv.login.ServerLoginActivity;
import com.zendavel.mobile.oceanktv.login.ServerSearchActivity;
import com.zendavel.mobile.oceanktv.oceanktv.LandingActivity;
import com.zendavel.mobile.oceanktv.oceanktv.LoginUserSelection;
import com.zendavel.mobile.oceanktv.oceanktv.activity.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import nasstub.NasStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A NAS login as a user makes it, from the app's start (launcher -> splash) against the stand-in, and the main screen it leads to. */
public final class NasSession {
    /**
     * Only static helpers; never instantiated.
     */
    private NasSession() {
    }

    /** The state a NAS login leaves (session with its sid, IP, port, login type), reached from the launcher. */
    public static void login(Context context, NasStub nas) throws InterruptedException {
        landing(nas);
    }

    /** The screen the splash opens when the app is started from the launcher. */
    public static Intent launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Advances the paused main looper by 2 s, so the splash's delayed start has run; a longer
        // delay would leave nothing started and return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(splash).getNextStartedActivity();
    }

    /** At the first start: the tutorial the splash opened, paged through, and the user selection it leads to. */
    public static LoginUserSelection users(Intent tutorialIntent) {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup().get();
        // Two taps page through to the tutorial's end, which opens the user selection.
        tutorial.findViewById(R.id.tutorial_next).performClick();
        tutorial.findViewById(R.id.tutorial_next).performClick();
        LoginUserSelection users = Robolectric.buildActivity(LoginUserSelection.class, shadowOf(tutorial).getNextStartedActivity()).setup().get();
        shadowOf(users).clearNextStartedActivities(); // the one-time region setting
        return users;
    }

    /**
     * Starts the app and logs in to the stand-in (admin) the way the screens lead: at the first start the tutorial,
     * "NAS user", the NAS search's "add manually" and the add form (login immediately); later the NAS list, which logs
     * in by itself with auto-login on, else on a tap of its entry. Returns what the package check opens the landing with.
     */
    public static Intent landing(NasStub nas) throws InterruptedException {
        Intent next = launch();
        Activity at;
        // The splash opens the tutorial only at the first start; any other screen is taken to be
        // the NAS list.
        if (next.getComponent().getClassName().equals(TutorialActivity.class.getName())) {
            LoginUserSelection users = users(next);
            users.findViewById(R.id.rl_nas_user).performClick();
            ServerSearchActivity search = Robolectric.buildActivity(ServerSearchActivity.class, shadowOf(users).getNextStartedActivity()).setup().get();
            search.findViewById(R.id.manualAddServerButton).performClick();
            EditServerActivity form = Robolectric.buildActivity(EditServerActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
            ((EditText) form.findViewById(R.id.server_host_edit)).setText("127.0.0.1");
            ((EditText) form.findViewById(R.id.user_password_edit)).setText("admin123");
            ((EditText) form.findViewById(R.id.port_simple)).setText(String.valueOf(nas.httpPort()));
            // The done action saves the entry and logs in at once.
            shadowOf(form).clickMenuItem(R.id.action_done);
            at = form;
        } else {
            ServerLoginActivity list = Robolectric.buildActivity(ServerLoginActivity.class, next).setup().get();
            // useAutoLogin is static; when it is off, the first entry (position 0) is tapped.
            if (!ServerLoginActivity.useAutoLogin) {
                ListView entries = list.findViewById(R.id.listView_mainmenu_commonlist);
                entries.getAdapter().getView(0, null, entries).performClick();
            }
            at = list;
        }
        // The login runs in the background, so this waits up to about 20 s for a started activity.
        // Anything other than LandingActivity, or nothing at all, fails with that intent in the
        // message.
        idleUntil(() -> shadowOf(at).peekNextStartedActivity() != null);
        Intent landing = shadowOf(at).getNextStartedActivity();
        if (landing == null || !LandingActivity.class.getName().equals(landing.getComponent().getClassName())) throw new AssertionError("not logged in: " + landing);
        return landing;
    }

    /** The landing screen, a choice tapped (R.id.img_start_singing or R.id.ll_stand_alone, permissions granted): the main screen it opens. */
    public static MainActivity choose(Intent landing, int choice) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // Clears earlier starts, so the next lookup sees only what the landing screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LandingActivity screen = Robolectric.buildActivity(LandingActivity.class, landing).setup().get();
        Intent main = shadowOf(screen).getNextStartedActivity(); // with "skip home" set it opens the karaoke room itself
        if (main == null) {
            screen.findViewById(choice).performClick();
            main = shadowOf(screen).getNextStartedActivity();
        }
        // Registered before MainActivity is built, because its bindService runs during setup.
        boundDownloadService(RuntimeEnvironment.getApplication()); // the service the main screen binds
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** A DownloadingService, handed to the screens' bindService as the system would; started intents go to it by hand. */
    public static DownloadingService boundDownloadService(Application app) {
        DownloadingService service = Robolectric.buildService(DownloadingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadingService.class), service.onBind(null));
        return service;
    }

    /** Runs the main looper until done (background work: downloads, ffmpeg) or 20 s pass. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 2000 passes of 10 ms give about 20 s. The condition is checked before each pass. A
        // timeout does not fail here, so callers assert afterwards. The final idle always runs,
        // even when the condition already holds.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
