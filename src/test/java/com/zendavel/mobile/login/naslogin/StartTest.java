/*
 * Follows the start from the launcher through SplashActivity. launch builds the splash from a
 * MAIN/LAUNCHER intent, advances the main looper two seconds and returns the intent the splash
 * started. reach checks that this intent targets the expected screen, builds that screen from it,
 * draws its window to a bitmap and saves it as target/start-<name>.png. The one test walks through
 * the first launch, a later launch, and the NAS-user entry before and after is_first_use is set to
 * false. State carries from step to step because every step shares one application and its
 * preferences.
 */
package com.zendavel.mobile.login.naslogin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lanmetro.base.ui.activity.region.RegionSettingActivity;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.login.ServerLoginActivity;
import com.zendavel.mobile.oceanktv.login.ServerSearchActivity;
import com.zendavel.mobile.oceanktv.oceanktv.LoginUserSelection;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start from the launcher: first launch -> tutorial -> LoginUserSelection; a later launch ->
 * ServerLoginActivity; "NAS user" -> the NAS search on first use, the NAS list afterwards. Also the
 * README's start command: it prints each screen reached and writes target/start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private Intent launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Advances the main looper's clock by two seconds, so work the splash posted with a delay
        // of up to that long runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(splash).getNextStartedActivity();
    }

    private static <T extends Activity> T reach(Class<T> screen, Intent intent) throws Exception {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        View v = activity.getWindow().getDecorView();
        // Needs a decor view that setup has already laid out, because createBitmap throws on a
        // zero width or height.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        String file = "target/start-" + screen.getSimpleName() + ".png";
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Start: reached " + screen.getSimpleName() + " (screenshot " + file + ")");
        return activity;
    }

    private static Intent nasUser(LoginUserSelection selection) {
        selection.findViewById(R.id.rl_nas_user).performClick();
        return shadowOf(selection).getNextStartedActivity();
    }

    @Test
    public void firstAndLaterLaunch() throws Exception {
        TutorialActivity tutorial = reach(TutorialActivity.class, launch());
        tutorial.findViewById(R.id.tutorial_next).performClick();
        tutorial.findViewById(R.id.tutorial_next).performClick();
        LoginUserSelection selection = reach(LoginUserSelection.class, shadowOf(tutorial).getNextStartedActivity());
        // The selection screen starts this intent itself when created. Reading it here takes it
        // off the queue so the next read returns the NAS-user click's intent.
        assertEquals(RegionSettingActivity.class.getName(), // once, before the first login choice
                shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ServerSearchActivity.class.getName(), nasUser(selection).getComponent().getClassName());

        Intent later = launch();
        assertEquals(ServerLoginActivity.ACTION_NAVIGATELOGIN, later.getAction());
        reach(ServerLoginActivity.class, later);

        // Once is_first_use is false, a newly built selection screen sends the NAS-user entry to
        // the login list instead of the search.
        AppPreferences.getAppPreferences(selection).putBoolean("is_first_use", false); // set by the landing screen
        selection = Robolectric.buildActivity(LoginUserSelection.class).setup().get();
        assertEquals(ServerLoginActivity.class.getName(), nasUser(selection).getComponent().getClassName());
    }
}
