package com.zendavel.mobile.oceanktv.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupMenu;

import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.oceanktv.LoginUserSelection;
import com.zendavel.mobile.oceanktv.oceanktv.ScanActivityTest;
import com.zendavel.mobile.oceanktv.oceanktv.activity.MainActivity;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * A guest (QR login from the app's start, no NAS session) signs out from the karaoke room's menu (NAS logout: MainActivityTest).
 * A guest's landing offers no stand-alone mode, so the guest reaches only this menu.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void guestSignOutFromTheMenuReturnsToUserSelection() throws Exception {
        MainActivity main = ScanActivityTest.guestRoom(); // its console need not answer for the menu
        AppPreferences prefs = AppPreferences.getAppPreferences(RuntimeEnvironment.getApplication());
        // The guest starts logged in, so the later false shows that the sign-out cleared it.
        assertTrue(prefs.getBoolean("isLogin", false));

        main.findViewById(R.id.frame_left_drawer).findViewById(R.id.img_settings).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The entry is found by its fixed position 2, so reordering the menu changes which entry
        // this clicks.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(2));
        assertEquals(LoginUserSelection.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The default here is true, so a removed key fails. Sign-out must store false.
        assertFalse(prefs.getBoolean("isLogin", true));
        // The saved address must be gone. An empty string would fail this check.
        assertNull(prefs.getString(AppPreferences.IP, null));
    }
}
