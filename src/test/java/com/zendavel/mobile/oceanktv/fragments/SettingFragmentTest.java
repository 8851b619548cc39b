/*
 * Opens the settings fragment the way a user does, through the left drawer's settings popup. It
 * checks that two switches and the region are stored, shown and still set on a new KaraokeScreen.
 * openSettings opens the drawer, clicks the settings image, fires the popup's first item through
 * the shadow's listener and returns the fragment now in the container. The region is written with
 * QCL_RegionUtil, then the main activity is paused and resumed so the fragment shows the new
 * value. Last, a LandingActivity started with the post-check action must start MainActivity,
 * because skip-home was switched on.
 */
package com.zendavel.mobile.oceanktv.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanmetro.base.ui.activity.region.RegionSettingActivity;
import com.lanmetro.common.library.util.QCL_RegionUtil;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.oceanktv.LandingActivity;
import com.zendavel.mobile.oceanktv.oceanktv.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** Settings from the left menu's popup: switches and region are stored, read where the app reads them, and kept. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * Replaced partway through the test to model a restart, so close() acts on whichever screen is
     * current.
     */
    private KaraokeScreen screen;

    @After
    public void close() {
        screen.close();
    }

    private SettingFragment openSettings() {
        ((DrawerLayout) screen.main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        screen.main.findViewById(R.id.frame_left_drawer).findViewById(R.id.img_settings).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow exposes the popup's listener, so item 0 is fired directly instead of by a
        // touch.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        KaraokeScreen.idle();
        return (SettingFragment) screen.main.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
    }

    @Test
    public void entriesAreStoredReadAndKept() throws Exception {
        screen = new KaraokeScreen();
        View settings = openSettings().getView();
        TextView region = settings.findViewById(R.id.region_name);
        // Before any change the region reads as global.
        assertEquals(screen.main.getString(R.string.qbu_region_global), region.getText().toString());
        // Each click turns a switch on, and after the restart both are expected checked.
        settings.findViewById(R.id.switch_remeber_me).performClick();
        settings.findViewById(R.id.switch_skip_home).performClick();

        // region: its screen opens; the region chosen there shows on return
        settings.findViewById(R.id.ll_region).performClick();
        // Only the started intent is checked here; the region activity itself never runs.
        assertEquals(RegionSettingActivity.class.getName(), shadowOf(screen.main).getNextStartedActivity().getComponent().getClassName());
        QCL_RegionUtil.setCurrentSelectRegionToDB(screen.main, 1); // what the region screen stores (RegionSettingActivityTest)
        // The fragment shows the stored region only after the activity goes through pause and
        // resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen.main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen.main);
        KaraokeScreen.idle();
        assertEquals(screen.main.getString(R.string.qbu_region_china), region.getText().toString());

        // a restart keeps all three
        screen.close();
        // A new screen has to read all three values back from storage.
        screen = new KaraokeScreen();
        settings = openSettings().getView();
        assertTrue(((Switch) settings.findViewById(R.id.switch_remeber_me)).isChecked());
        assertTrue(((Switch) settings.findViewById(R.id.switch_skip_home)).isChecked());
        assertEquals(screen.main.getString(R.string.qbu_region_china), ((TextView) settings.findViewById(R.id.region_name)).getText().toString());

        // skip-home: after the package check the landing screen goes straight to the karaoke room
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class,
                new Intent("qnap.mobile.oceanktv.action.after.installcheck")).setup().get();
        // With skip-home on, the landing screen starts MainActivity itself instead of showing its
        // choices.
        assertEquals(MainActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }
}
